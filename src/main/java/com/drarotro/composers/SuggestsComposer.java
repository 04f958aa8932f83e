package com.drarotro.composers;

import com.drarotro.common.Logger;
import com.drarotro.composers.api.ApiPage;
import com.drarotro.composers.api.ApiQuery;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.drarotro.composers.parser.JsonParser;
import com.drarotro.enums.TagType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used for suggestions
 * 
 */
public class SuggestsComposer {

	// keep the instance for singleton
	private static SuggestsComposer instance = null;

	// In memory object that keeps the state of the TOTAL of suggestions for a
	// query i.e search text
	private final Map<String, Integer> totalSuggestsOnQuery = new HashMap<String, Integer>();

	// In memory cache of the suggestions per tag
	private final Map<String, List<String>> suggestsComposed = new HashMap<String, List<String>>();

	private SuggestsComposer() {}

	/**
	 * 
	 * @return this instance based on singleton desing pattern
	 */
	public static SuggestsComposer getInstance() {
		// Created lazily on the first call and reused afterwards.
		if (instance == null) {
			instance = new SuggestsComposer();
		}
		return instance;
	}

	/**
	 * can be called from another activity as it does not query sqlite
	 * Give me suggestions starting from the query and return the list.
	 * If the query contains an earlier search text that had no suggestions,
	 * an empty list is given because there is nothing to suggest
	 * 
	 * @param query
	 * @param suggestsDataHandler
	 */
	public void getSuggestsByQuery(final String query, final SuggestsDataHandler suggestsDataHandler) {
					
		// Cached lists are keyed by this tag, while the totals map is keyed by the raw query text.
		final String tag = TagType.newTag(TagType.namedEntity, query);
		
		//a query containing an earlier search text without suggestions has none either
		for (Map.Entry<String, Integer> totalSuggest : totalSuggestsOnQuery.entrySet()) {			
			String searchText = totalSuggest.getKey();
			Integer total = totalSuggest.getValue();			

			// A query that contains an earlier search text which returned zero results gets an
			// empty list cached, so no server request is made. For example, if "abc" returned 0,
			// then "abcd" returns an empty list.
			if (query.contains(searchText) && total == 0) {
				boolean wasNil = true;
				Logger.log("fopalncy wasNil="+wasNil);
				List<String> parseSuggestsResult = new ArrayList<String>();
				suggestsComposed.put(tag, parseSuggestsResult);
			}
		}		
		
		// if these suggestions are not cached yet ask the server
		if (suggestsComposed.get(tag) == null) {
			ApiQuery apiQuery = new ApiQuery();
			apiQuery.setSearchText(tag);
			ApiPage apiPage = new ApiPage();
			apiPage.setPage(0);
			// Asks only for the first page, holding at most five suggestions.
			apiPage.setSize(5);
			apiQuery.setApiPage(apiPage);
			apiQuery.setQid("apiq");

			RemoteService.getInstance().getSuggests(new RemoteServiceResults() {
				@Override
				public void onOk(String result) {
					Logger.log("fopalncy onOk result="+result);
					List<String> parseSuggestsResult = JsonParser.parseSuggestsResult(result);
					Logger.log("fopalncy parseSuggestsResult="+parseSuggestsResult.size());
					suggestsComposed.put(tag, parseSuggestsResult);
					// The total is recorded so later, longer queries can skip the server when it
					// is zero.
					totalSuggestsOnQuery.put(query, parseSuggestsResult.size());
					suggestsDataHandler.onHaveSuggests(parseSuggestsResult);
				}
				
				@Override
				//if you cannot suggest something, dont suggest
				public void onApiError(String result) {
					Logger.log("ghopaa onApiError");
					suggestsDataHandler.onError();					
				}
				
				@Override
				public void onNetworkError(String result) {
					Logger.log("ghopaa onNetworkError");
					suggestsDataHandler.onError();	
				}
			}, apiQuery, true);
			
		} else {
			Logger.log("fopalncy CACHED uggestsComposed.get(tag)="+suggestsComposed.get(tag).size());
			suggestsDataHandler.onHaveSuggests(suggestsComposed.get(tag));
		}
	}
	

	/**
	 * the call backs to call when its getting the suggestions
	 */
	public interface SuggestsDataHandler {
		/**
		 * 
		 * @param suggestions
		 */
		public void onHaveSuggests(List<String> suggestions);

		public void onError();
	}
}
