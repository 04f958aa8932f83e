/*
 * Builds the HTTP request descriptors that the app sends to its feed service, each as an
 * ApiRequest carrying a method, a full URL, a JSON body, a request-type tag, a human-readable
 * label and a send timestamp. Every endpoint URL starts from getApiUrl, which chooses the dev or
 * prod host from SettingsProvider on each call and appends the API path and version. The
 * package-private builders fill the body from model objects, and the public helpers
 * getQueryObject, createFeedObject, createQueryObject and createCriteriaObject turn queries, feeds
 * and criteria into nested JSON. Most builders catch JSONException, print it and still return the
 * request.
 */
package com.drarotro.composers.api;

import android.text.TextUtils;

import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.QueryModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Фабрика для создания запросов к веб api
 */
public class ApiRequestFactory {

	public static final String DEV_API_HOST = "http://dev.feedservice.example";
	public static final String PROD_API_HOST = "https://prod.feedservice.example";

	public static final String API_PATH = "/api";
	public static final String API_VERSION = "/1_0";

	public static final String ENDPOINT_LOBBY_DOCS = "/lobby/docs";
	public static final String ENDPOINT_CLIENTS = "/clients";
	public static final String ENDPOINT_DOCS = "/docs";
	public static final String ENDPOINT_FEED_TEMPLATES = "/feedTemplates";
	public static final String ENDPOINT_FEEDS = "/feeds";
	public static final String ENDPOINT_STREAMS = "/streams";
	public static final String ENDPOINT_QUERIES = "/queries";
	/**
	 * Resolves to "/queries/fast"; getQueryRequest picks it instead of "/queries" when isFast is
	 * true.
	 */
	public static final String ENDPOINT_QUERIES_FAST = ENDPOINT_QUERIES
			+ "/fast";
	public static final String ENDPOINT_SUGGESTS = "/suggests";
	public static final String ENDPOINT_PEEP_TO_STREAM = "/peep/toStream";
	public static final String ENDPOINT_PEEP_SCAN = "/peep/scan";
	public static final String ENDPOINT_FEEDBACK = "/feedback";

	/**
	 * Unlike the ENDPOINT_ constants, this suffix is appended to the clients endpoint rather than
	 * to the API root, giving "/clients/register".
	 */
	public static final String CLIENTS_REGISTER = "/register";
	public static final String CLIENTS_LOGIN = "/login";

	/**
	 * Settings are read again on every call and nothing is cached, so a change to the dev flag or
	 * the host override affects the next request that is built.
	 */
	public static String getApiUrl() {
		String url;
		if (SettingsProvider.getInstance().isDev())
			url = DEV_API_HOST;
		else
			url = PROD_API_HOST;
		url = SettingsProvider.getInstance().getApiHost(url);
		return url + API_PATH + API_VERSION;
	}

	public static String getLobbyDocsEndpoint() {
		return getApiUrl() + ENDPOINT_LOBBY_DOCS;
	}

	public static String getDocsEndpoint() {
		return getApiUrl() + ENDPOINT_DOCS;
	}

	public static String getClientsEndpoint() {
		return getApiUrl() + ENDPOINT_CLIENTS;
	}

	public static String getFeedsEndpoint() {
		return getApiUrl() + ENDPOINT_FEEDS;
	}

	public static String getStreamsEndpoint() {
		return getApiUrl() + ENDPOINT_STREAMS;
	}

	public static String getFeedTemplatesEndpoint() {
		return getApiUrl() + ENDPOINT_FEED_TEMPLATES;
	}

	public static String getFeedbackEndpoint() {
		return getApiUrl() + ENDPOINT_FEEDBACK;
	}

	public static String getQueriesEndpoint() {
		return getApiUrl() + ENDPOINT_QUERIES;
	}

	public static String getQueriesFastEndpoint() {
		return getApiUrl() + ENDPOINT_QUERIES_FAST;
	}

	public static String getSuggestEndpoint() {
		return getApiUrl() + ENDPOINT_SUGGESTS;
	}

	public static String getPeepToStreamEndpoint() {
		return getApiUrl() + ENDPOINT_PEEP_TO_STREAM;
	}

	public static String getPeepScanEndpoint() {
		return getApiUrl() + ENDPOINT_PEEP_SCAN;
	}

	/**
	 * Composes onto getClientsEndpoint, giving "<api>/clients/register".
	 */
	public static String getClientsRegisterEndpoint() {
		return getClientsEndpoint() + CLIENTS_REGISTER;
	}

	/**
	 * GET on "<api>/feeds" with an empty JSON object as the body.
	 */
	static ApiRequest getAllFeedsRequest() {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.GET);
		apiRequest.setUrl(getFeedsEndpoint());
		JSONObject jsonObject = new JSONObject();
		apiRequest.setBodyJson(jsonObject);

		apiRequest.setRequestType(ApiRequest.RequestType.ALL_FEEDS);
		apiRequest.setReadableExplanation("Получаем список фидов");
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.ALL_FEEDS);
		return apiRequest;
	}

	/**
	 * The uid is concatenated into the path as it is, giving "<api>/clients/<uid>/login". The body
	 * is an empty object.
	 */
	static ApiRequest getLoginUserRequest(String uid) {
		ApiRequest apiRequest = new ApiRequest();
		String url = getApiUrl() + ENDPOINT_CLIENTS + "/" + uid + CLIENTS_LOGIN;
		apiRequest.setType(ApiRequest.Type.POST);
		apiRequest.setReadableExplanation("Получаем пользователя");
		apiRequest.setUrl(url);
		// This builder and getRegisterNewUserRequest are the only ones here that set the
		// cookie-setter flag.
		apiRequest.setCookieSetter(true);
		JSONObject jsonObject = new JSONObject();
		apiRequest.setBodyJson(jsonObject);

		apiRequest.setRequestType(ApiRequest.RequestType.LOGIN_USER);
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.LOGIN_USER);
		return apiRequest;
	}

	/**
	 * POSTs {"name": userName} to the register endpoint. A JSONException from put is only printed,
	 * so the body can end up as an empty object.
	 */
	static ApiRequest getRegisterNewUserRequest(String userName) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.POST);
		apiRequest.setUrl(getClientsRegisterEndpoint());
		apiRequest.setCookieSetter(true);
		apiRequest.setReadableExplanation("Регисттируем пользователя");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		apiRequest.setBodyJson(jsonObject);

		apiRequest.setRequestType(ApiRequest.RequestType.REGISTER_NEW_USER);
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.REGISTER_NEW_USER);
		return apiRequest;
	}

	/**
	 * The document ids go into the path, and the params map becomes the body's "data" object.
	 */
	static ApiRequest getLobbyDocRequest(List<String> docIds,
			Map<String, Object> params) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.POST);
		// TextUtils.join puts commas between the ids. For example, ["a","b"] gives
		// "<api>/lobby/docs/a,b", and an empty list leaves a trailing "/".
		apiRequest.setUrl(getLobbyDocsEndpoint() + "/"
				+ TextUtils.join(",", docIds));
		apiRequest.setReadableExplanation("Пушим статью");
		// The JSONObject(Map) constructor wraps the map's entries, so the body has the shape
		// {"data": {...params}}.
		JSONObject docJsonObject = new JSONObject(params);
		JSONObject mainQueryObject = new JSONObject();
		try {
			mainQueryObject.put("data", docJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		apiRequest.setBodyJson(mainQueryObject);

		apiRequest.setRequestType(ApiRequest.RequestType.LOBBY_DOC);
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.LOBBY_DOC);
		return apiRequest;
	}

	/**
	 * PUT to the bare clients endpoint with the body {"update": {"gcmRegistrationIds": token}},
	 * where the token is a single string and not an array.
	 */
	static ApiRequest getUpdateGcmTokenRequest(String token) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.PUT);
		apiRequest.setUrl(getClientsEndpoint());
		apiRequest.setReadableExplanation("Апдейтим gcm token");
		JSONObject topJsonObject = new JSONObject();
		JSONObject updateJsonObject = new JSONObject();
		try {
			updateJsonObject.put("gcmRegistrationIds", token);
			topJsonObject.put("update", updateJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// the body carries the push token, so it is not logged
		Logger.log("gcmak topJsonObject built");
		apiRequest.setBodyJson(topJsonObject);

		apiRequest.setRequestType(ApiRequest.RequestType.UPDATE_GCM_TOKEN);
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.UPDATE_GCM_TOKEN);
		return apiRequest;
	}

	/**
	 * POSTs {"uri": uri} to "/peep/toStream"; getPeepScanRequest builds the same body for
	 * "/peep/scan".
	 */
	static ApiRequest getPeepToStreamRequest(String uri) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.POST);
		apiRequest.setUrl(getPeepToStreamEndpoint());

		JSONObject mainQueryObject = new JSONObject();
		try {
			mainQueryObject.put("uri", uri);
			// The body is set inside the try block, so it is attached only if the put succeeds.
			apiRequest.setBodyJson(mainQueryObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		apiRequest.setRequestType(ApiRequest.RequestType.PEEP_TO_STREAM);
		apiRequest.setReadableExplanation("Ищем RSS каналы");
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.PEEP_TO_STREAM);
		return apiRequest;
	}

	static ApiRequest getPeepScanRequest(String uri) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.POST);
		apiRequest.setUrl(getPeepScanEndpoint());

		JSONObject mainQueryObject = new JSONObject();
		try {
			mainQueryObject.put("uri", uri);
			apiRequest.setBodyJson(mainQueryObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		apiRequest.setRequestType(ApiRequest.RequestType.PEEP_SCAN);
		apiRequest.setReadableExplanation("Ищем RSS каналы");
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.PEEP_SCAN);
		return apiRequest;
	}

	/**
	 * Sends the criteria as an array of tag arrays. For example, criteria with tags [a,b] and [c]
	 * give "criterias": [["a","b"],["c"]].
	 */
	static ApiRequest getStreamsByCritera(List<CriteriaModel> criteriaModels) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.GET);
		apiRequest.setUrl(getStreamsEndpoint());

		JSONObject mainQueryObject = new JSONObject();
		try {
			JSONArray criteriasArray = new JSONArray();
			for (CriteriaModel criteriaModel : criteriaModels) {
				JSONArray criteriaTagsArray = new JSONArray();
				// Unlike getQueryObject, this loop does not check getTags for null, and a
				// criterion with empty tags still adds an empty inner array.
				for (String tag : criteriaModel.getTags()) {
					criteriaTagsArray.put(tag);
				}
				criteriasArray.put(criteriaTagsArray);
			}
			mainQueryObject.put("criterias", criteriasArray);

			JSONArray streamsFieldFilterArray = new JSONArray();
			streamsFieldFilterArray.put("tags");
			streamsFieldFilterArray.put("image");
			streamsFieldFilterArray.put("name");

			// Lists the stream fields tags, image and name under "StreamFieldFilter", alongside
			// the criteria.
			mainQueryObject.put("StreamFieldFilter", streamsFieldFilterArray);

			apiRequest.setBodyJson(mainQueryObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		apiRequest.setRequestType(ApiRequest.RequestType.STREAMS);
		apiRequest.setReadableExplanation("Получаем список сайтов");
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.STREAMS);
		return apiRequest;
	}

	/**
	 * GETs "<api>/docs" with the body {"ids": [...]}, where the array is built directly from the
	 * list by the JSONArray(Collection) constructor.
	 */
	static ApiRequest getDocsRequest(List<String> docIds) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.GET);
		apiRequest.setUrl(getDocsEndpoint());
		// Docs, suggests and query requests are the only builders here that set the
		// pause-images-download flag.
		apiRequest.setPauseImagesDownload(true);
		apiRequest.setReadableExplanation("Получаем статью!");

		JSONObject docMainBodyObject = new JSONObject();
		try {
			JSONArray docIdsJson = new JSONArray(docIds);
			Logger.log("roalf docIdsJson=" + docIdsJson);
			docMainBodyObject.put("ids", docIdsJson);

			apiRequest.setBodyJson(docMainBodyObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		apiRequest.setRequestType(ApiRequest.RequestType.DOCS);
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.DOCS);
		return apiRequest;
	}

	/**
	 * Uses the same {"queries": {qid: queryObject}} layout as getQueryRequest, but for a single
	 * query sent to the suggests endpoint.
	 */
	static ApiRequest getSuggestRequest(ApiQuery apiQuery) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.GET);
		apiRequest.setUrl(getSuggestEndpoint());
		apiRequest.setPauseImagesDownload(true);
		apiRequest.setReadableExplanation("Получаем саджесты!");

		JSONObject mainQueryObject = new JSONObject();
		try {
			JSONObject queryObjects = new JSONObject();
			JSONObject queryObject = getQueryObject(apiQuery);
			Logger.log("drta apiQuery.getQid()=" + apiQuery.getQid());
			queryObjects.put(apiQuery.getQid(), queryObject);
			mainQueryObject.put("queries", queryObjects);
			apiRequest.setBodyJson(mainQueryObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		apiRequest.setRequestType(ApiRequest.RequestType.SUGGESTS);
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.SUGGESTS);
		return apiRequest;
	}

	public static ApiRequest getNextFeedRequest(String feedId) {
		return null;
	}

	/**
	 * The isFast flag only selects the URL; the body has the same layout either way.
	 */
	static ApiRequest getQueryRequest(List<ApiQuery> apiQueries,
			boolean isFast) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.GET);
		if (isFast)
			apiRequest.setUrl(getQueriesFastEndpoint());
		else
			apiRequest.setUrl(getQueriesEndpoint());
		apiRequest.setPauseImagesDownload(true);
		apiRequest.setReadableExplanation("Выкачиваем статьи");

		JSONObject mainQueryObject = new JSONObject();
		try {
			JSONObject queryObjects = new JSONObject();
			// Each query object is keyed by its qid inside "queries". JSONObject.put replaces an
			// existing key, so if two queries share a qid, only the later one is sent.
			for (ApiQuery apiQuery : apiQueries) {
				JSONObject queryObject = getQueryObject(apiQuery);
				Logger.log("drta apiQuery.getQid()=" + apiQuery.getQid());
				queryObjects.put(apiQuery.getQid(), queryObject);
			}
			mainQueryObject.put("queries", queryObjects);
			apiRequest.setBodyJson(mainQueryObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		apiRequest.setRequestType(ApiRequest.RequestType.QUERY);
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.QUERY);
		return apiRequest;
	}

	/**
	 * Assembles one query: feedIds, criterias, criteriaIds, page (with an optional sort), text,
	 * params, searchType and dateFilter. Optional keys are added only when their source is
	 * present. A JSONException propagates to the caller, which then skips the whole "queries"
	 * body.
	 */
	public static JSONObject getQueryObject(ApiQuery apiQuery)
			throws JSONException {
		JSONObject queryObject = new JSONObject();

		// When the query is marked criteria-only, its feed ids are left out even if they are set.
		if (!apiQuery.isOnlyCriterias()) {
			if (apiQuery.getFeedIds() != null
					&& apiQuery.getFeedIds().size() > 0) {
				JSONArray feedIdsArray = new JSONArray();
				for (String fid : apiQuery.getFeedIds()) {
					feedIdsArray.put(fid);
				}
				queryObject.put("feedIds", feedIdsArray);
			}
		}

		if (apiQuery.getCriterias() != null
				&& apiQuery.getCriterias().size() > 0) {
			JSONArray criteriasMain = new JSONArray();
			for (CriteriaModel criteriaModel : apiQuery.getCriterias()) {
				JSONArray criteriasSub = new JSONArray();
				// A criterion whose tags are null or empty adds nothing. If every criterion is
				// skipped, "criterias" is still written as an empty array.
				if (criteriaModel.getTags() != null
						&& criteriaModel.getTags().size() > 0) {
					for (String criteria : criteriaModel.getTags()) {
						criteriasSub.put(criteria);
					}
					criteriasMain.put(criteriasSub);
				}
			}
			queryObject.put("criterias", criteriasMain);
		}

		Logger.log("huerka apiQuery.getCriteriaIds().size()="
				+ (apiQuery.getCriteriaIds() != null ? apiQuery
						.getCriteriaIds().size() : 0));
		if (apiQuery.getCriteriaIds() != null
				&& apiQuery.getCriteriaIds().size() > 0) {
			Logger.log("huerka");
			JSONArray criteriasIdsMain = new JSONArray();
			for (String criteriaId : apiQuery.getCriteriaIds()) {
				criteriasIdsMain.put(criteriaId);
			}
			Logger.log("huerka criteriasIdsMain=" + criteriasIdsMain);
			queryObject.put("criteriaIds", criteriasIdsMain);
		}

		JSONObject pageObject = new JSONObject();
		// A download page, when set, overrides page and size. Sorting always comes from
		// getApiPage, so getApiPage must be non-null even when a download page is used.
		if (apiQuery.getApiPageDownload() == null) {
			pageObject.put("page", apiQuery.getApiPage().getPage());
			pageObject.put("size", apiQuery.getApiPage().getSize());
		} else {
			Logger.log("srv901 ApiPageDownload!!!");
			pageObject.put("page", apiQuery.getApiPageDownload().getPage());
			pageObject.put("size", apiQuery.getApiPageDownload().getSize());
		}

		JSONArray sortsArray = new JSONArray();
		// With a sort type set, the sort direction must also be non-null. For example, a sort type
		// X with direction Y gives "sort": [{"X": "Y"}] inside the page object.
		if (apiQuery.getApiPage().getSortType() != null) {
			JSONObject sortObject = new JSONObject();
			sortObject.put(apiQuery.getApiPage().getSortType().name(), apiQuery
					.getApiPage().getSortDir().name());
			sortsArray.put(sortObject);

			pageObject.put("sort", sortsArray);
		}
		queryObject.put("page", pageObject);

		if (apiQuery.getSearchText() != null
				&& apiQuery.getSearchText().length() > 0) {
			queryObject.put("text", apiQuery.getSearchText());
		}

		JSONObject paramsObject = new JSONObject();
		// Every query carries the fixed params {"voteWeight": 2.0}.
		paramsObject.put("voteWeight", 2.0);
		queryObject.put("params", paramsObject);

		if (apiQuery.getSearchType() != null) {
			queryObject.put("searchType", apiQuery.getSearchType().name());
		}

		if (apiQuery.getDateFilter() != null) {
			JSONObject dateFilterObject = new JSONObject();
			dateFilterObject.put("disabled", apiQuery.getDateFilter()
					.isDisabled());
			dateFilterObject.put("resetDate", apiQuery.getDateFilter()
					.isResetDate());
			queryObject.put("dateFilter", dateFilterObject);
		}
		return queryObject;
	}

	/**
	 * The sign of vote picks the path segment and its absolute value goes into the URL; the body
	 * is an empty object.
	 */
	public static ApiRequest getVoteRequest(String articleId, int vote) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.POST);
		apiRequest.setRequestType(ApiRequest.RequestType.VOTE);
		apiRequest.setReadableExplanation("Голосуем!");
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.VOTE);

		String voteUrl = "voteUp";
		// Zero counts as an up vote. For example, vote = -3 gives
		// "<api>/feedback/<articleId>/voteDown/3?result=true", and vote = 0 gives
		// ".../voteUp/0?result=true".
		if (vote < 0)
			voteUrl = "voteDown";
		apiRequest.setUrl(getFeedbackEndpoint() + "/" + articleId + "/"
				+ voteUrl + "/" + Math.abs(vote) + "?result=true");
		JSONObject queryObject = new JSONObject();
		apiRequest.setBodyJson(queryObject);
		return apiRequest;
	}

	/**
	 * GETs "<api>/feedTemplates". Non-empty tag rows become "criterias" as an array of arrays, and
	 * non-empty templateIds become "ids"; with both null or empty, the body is an empty object.
	 */
	public static ApiRequest getFeedTemplates(List<List<String>> tags,
			List<String> templateIds) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.GET);
		// ??? как понять что будет по тэгам пусто с ответа сервера???
		apiRequest.setUrl(getFeedTemplatesEndpoint());
		JSONObject queryObject = new JSONObject();
		if (tags != null && tags.size() > 0) {

			JSONArray tagsArray = new JSONArray();
			for (List<String> tagsRow : tags) {
				JSONArray tagsRowArray = new JSONArray();
				for (String tag : tagsRow) {
					tagsRowArray.put(tag);
				}
				tagsArray.put(tagsRowArray);
			}
			try {
				queryObject.put("criterias", tagsArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The request type, the label and the timestamp are assigned only inside the tags
			// branch.
			apiRequest.setRequestType(ApiRequest.RequestType.FEED_TEMPLATES);
			apiRequest.setReadableExplanation("Получаем список интересов!");
			apiRequest.setTimeSended(new Date().getTime(),
					ApiRequest.RequestType.FEED_TEMPLATES);
		}

		if (templateIds != null && templateIds.size() > 0) {
			JSONArray templateIdsArray = new JSONArray();
			for (String templateId : templateIds) {
				templateIdsArray.put(templateId);
			}
			try {
				queryObject.put("ids", templateIdsArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		apiRequest.setBodyJson(queryObject);

		return apiRequest;
	}

	/**
	 * PUTs the given feeds as {"feeds": [...]}, each one serialized by createFeedObject.
	 */
	static ApiRequest putFeeds(List<FeedModel> feedModels) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.PUT);
		apiRequest.setUrl(getFeedsEndpoint());

		JSONObject queryObject = new JSONObject();
		try {
			JSONArray feedsArray = new JSONArray();
			for (FeedModel feedModel : feedModels) {
				feedsArray.put(createFeedObject(feedModel));
			}
			queryObject.put("feeds", feedsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		apiRequest.setBodyJson(queryObject);

		apiRequest.setRequestType(ApiRequest.RequestType.PUT_FEEDS);
		apiRequest.setReadableExplanation("Обновляем список фидов!");
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.PUT_FEEDS);
		return apiRequest;
	}

	/**
	 * DELETE sends only the feed ids, as {"feedIds": [...]}, not whole feed objects.
	 */
	static ApiRequest deleteFeeds(List<FeedModel> feedModels) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setType(ApiRequest.Type.DELETE);
		apiRequest.setUrl(getFeedsEndpoint());

		JSONObject queryObject = new JSONObject();
		try {
			JSONArray feedsArray = new JSONArray();
			for (FeedModel feedModel : feedModels) {
				feedsArray.put(feedModel.get_id());
			}
			queryObject.put("feedIds", feedsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		apiRequest.setReadableExplanation("Удаляем фиды");
		apiRequest.setBodyJson(queryObject);

		apiRequest.setRequestType(ApiRequest.RequestType.DELETE_FEEDS);
		apiRequest.setTimeSended(new Date().getTime(),
				ApiRequest.RequestType.DELETE_FEEDS);
		return apiRequest;
	}

	/**
	 * Each field sits in its own try block that catches any Exception, so a failure on one field,
	 * such as a null status or query throwing a NullPointerException, drops only that key and the
	 * others are still written.
	 */
	public static JSONObject createFeedObject(FeedModel feedModel) {
		JSONObject queryObject = new JSONObject();

		Logger.log("molya feedModel.get_id()=" + feedModel.get_id());
		try {
			queryObject.put("id", feedModel.get_id());
			Logger.log("molya put done!");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			queryObject.put("name", feedModel.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The query is serialized by createQueryObject, which in turn uses
			// createCriteriaObject for each criterion.
			queryObject.put("query", createQueryObject(feedModel.getQuery()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			queryObject.put("status", feedModel.getStatus().name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return queryObject;
	}

	/**
	 * A null list or a null templateId leaves its key out, but an empty list is still written as
	 * an empty array. This differs from getQueryObject, which leaves out empty criteriaIds.
	 */
	public static JSONObject createQueryObject(QueryModel queryModel) {
		JSONObject queryObject = new JSONObject();

		if (queryModel.getCriteriaIds() != null) {
			try {
				JSONArray criteriaIdsArray = new JSONArray();
				for (String criteriaId : queryModel.getCriteriaIds()) {
					criteriaIdsArray.put(criteriaId);
				}
				queryObject.put("criteriaIds", criteriaIdsArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Logger.log("nlaby queryModel.getCriterias()="
				+ queryModel.getCriterias());
		if (queryModel.getCriterias() != null) {
			try {
				JSONArray criteriasArray = new JSONArray();
				for (CriteriaModel criteriaModel : queryModel.getCriterias()) {
					Logger.log("nlaby criteriaModel=" + criteriaModel.getTags());
					// Each criterion is written as an object with "tags" and "status", not as the
					// bare tag array that getQueryObject uses.
					criteriasArray.put(createCriteriaObject(criteriaModel));
				}
				queryObject.put("criterias", criteriasArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (queryModel.getTemplateId() != null) {
			try {
				queryObject.put("templateId", queryModel.getTemplateId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return queryObject;
	}

	/**
	 * Writes {"tags": [...], "status": name}, leaving out tags when they are null and status when
	 * it is null.
	 */
	public static JSONObject createCriteriaObject(CriteriaModel criteriaModel) {
		JSONObject queryObject = new JSONObject();

		if (criteriaModel.getTags() != null) {
			try {
				JSONArray tagsArray = new JSONArray();
				for (String tag : criteriaModel.getTags()) {
					tagsArray.put(tag);
				}
				queryObject.put("tags", tagsArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (criteriaModel.getStatus() != null) {
			try {
				queryObject.put("status", criteriaModel.getStatus().name());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return queryObject;
	}
}
