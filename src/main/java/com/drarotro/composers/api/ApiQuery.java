/*
 * Holds the state of one paged query: the feeds or criteria it targets, the current and download
 * pages, progress flags, a database selection pointer, and optional search and date settings. The
 * class only stores these values; callers set and read them through the accessors. getName
 * combines the feed or criteria selection, the current page's sort type and direction and the
 * search type into a string key.
 */
package com.drarotro.composers.api;

import com.drarotro.models.CriteriaModel;
import com.drarotro.models.DateFilter;

import java.util.ArrayList;
import java.util.List;

public class ApiQuery {

	/**
	 * Starts as an empty list instead of null because getName calls size() on it without a null
	 * check.
	 */
	private List<String> feedIds =new ArrayList<>();
	private List<CriteriaModel> criterias=new ArrayList<>();
	private List<String> criteriaIds=new ArrayList<>();
	private ApiPage apiPage;
	private ApiPage apiPageDownload;
	private String firstArticleId=null;
	private boolean endReached,inProgress;
	private String qid;

	/**
	 * Both ints default to 0; this class only stores them and never reads them itself.
	 */
	private int pointerForDbSelection,zeroPageLoaded;
	private String dbPointerForSelection;
	private boolean onlyCriterias=false;
	private String feedId;
	private String searchText;
	private SearchType searchType;
	private DateFilter dateFilter;

	public List<String> getCriteriaIds() {
		return criteriaIds;
	}

	public void setCriteriaIds(List<String> criteriaIds) {
		this.criteriaIds = criteriaIds;
	}

	/**
	 * The key depends on apiPage, so apiPage must be set before any branch that uses it runs, or
	 * getSortType() throws.
	 */
	public String getName(){
		String fids="";
		String name="";
		// Branch order sets priority: feedIds first, then criterias, then criteriaIds; only the
		// first non-empty one shapes the name.
		if(feedIds.size()>0) {
			for (String feed_id : feedIds) {
				fids += feed_id + "_";
			}
			// Each id gets a trailing underscore and one more is added, so ids a and b with sort
			// type X and direction D give "qid_a_b__X_D".
			name="qid_"+fids+ "_" + apiPage.getSortType().name() + "_" + apiPage.getSortDir();
			// Prefixes "ALL_" only in the feedIds branch; the criteria branches never get it.
			if(feedId!=null && feedId.equals("ALL")) {
				name="ALL_"+name;
			}
		}else if (criterias!=null && criterias.size()>0) {
			// The criterias and criteriaIds branches build the same string from feedId, which
			// appears as "null" when feedId is unset.
			name="qid_"+feedId+ "_" + apiPage.getSortType().name() + "_" + apiPage.getSortDir();
		}else if (criteriaIds!=null && criteriaIds.size()>0) {
			name="qid_"+feedId+ "_" + apiPage.getSortType().name() + "_" + apiPage.getSortDir();
		}

		// The suffix is added even when no branch matched, so an empty query with searchType COUNT
		// returns "_COUNT".
		if(searchType!=null) {
			name+="_"+searchType.name();
		}
		return name;

	}


	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it change later getName
	 * results.
	 */
	public List<String> getFeedIds() {
		return feedIds;
	}

	public void setFeedIds(List<String> feedIds) {
		this.feedIds = feedIds;
	}

	public ApiPage getApiPage() {
		return apiPage;
	}

	public void setApiPage(ApiPage apiPage) {
		this.apiPage = apiPage;
	}

	public String getFirstArticleId() {
		return firstArticleId;
	}

	public void setFirstArticleId(String firstArticleId) {
		this.firstArticleId = firstArticleId;
	}

	public boolean isEndReached() {
		return endReached;
	}

	public void setEndReached(boolean endReached) {
		this.endReached = endReached;
	}


	public boolean isInProgress() {
		return inProgress;
	}

	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}

	public int getPointerForDbSelection() {
		return pointerForDbSelection;
	}

	public void setPointerForDbSelection(int pointerForDbSelection) {
		this.pointerForDbSelection = pointerForDbSelection;
	}

	public int getZeroPageLoaded() {
		return zeroPageLoaded;
	}

	public void setZeroPageLoaded(int zeroPageLoaded) {
		this.zeroPageLoaded = zeroPageLoaded;
	}

	public String getDbPointerForSelection() {
		return dbPointerForSelection;
	}

	public void setDbPointerForSelection(String dbPointerForSelection) {
		if(qid!=null){

		}
		this.dbPointerForSelection = dbPointerForSelection;
	}

	public boolean isOnlyCriterias() {
		return onlyCriterias;
	}

	public void setOnlyCriterias(boolean onlyCriterias) {
		this.onlyCriterias = onlyCriterias;
	}

	public List<CriteriaModel> getCriterias() {
		return criterias;
	}

	public void setCriterias(List<CriteriaModel> criterias) {
		this.criterias = criterias;
	}

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public ApiPage getApiPageDownload() {
		return apiPageDownload;
	}

	public void setApiPageDownload(ApiPage apiPageDownload) {
		this.apiPageDownload = apiPageDownload;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public SearchType getSearchType() {
		return searchType;
	}

	public void setSearchType(SearchType searchType) {
		this.searchType = searchType;
	}

	public DateFilter getDateFilter() {
		return dateFilter;
	}

	public void setDateFilter(DateFilter dateFilter) {
		this.dateFilter = dateFilter;
	}

	public enum SearchType{
		COUNT
	}
}
