/*
 * Holds one outgoing HTTP request: its URL, JSON body, method, request category, a readable
 * explanation and flags for pausing image downloads and setting cookies. A static map shared by
 * every instance keeps the latest send time for each request category. Callers record a send
 * through setTimeSended, which updates both this request and that shared map.
 */
package com.drarotro.composers.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {


    /**
     * Static, so all instances share it; each category keeps only the most recently recorded time.
     */
    public static Map<RequestType,Long> latestSends=new HashMap<>();
    private String url;
    private JSONObject bodyJson;
    private RequestType requestType;
    private long timeSended;
    private boolean pauseImagesDownload;
    private boolean cookieSetter=false;
    public boolean isPauseImagesDownload() {
        return pauseImagesDownload;
    }

    public void setPauseImagesDownload(boolean pauseImagesDownload) {
        this.pauseImagesDownload = pauseImagesDownload;
    }



    private Type type;

    public String getReadableExplanation() {
        return readableExplanation;
    }

    public void setReadableExplanation(String readableExplanation) {
        this.readableExplanation = readableExplanation;
    }

    /**
     * Starts as an empty string, so getReadableExplanation returns "" rather than null until it is
     * set.
     */
    private String readableExplanation="";
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public JSONObject getBodyJson() {
        return bodyJson;
    }
    public void setBodyJson(JSONObject bodyJson) {
        this.bodyJson = bodyJson;
    }
    public Type getType() {
        return type;
    }
    public void setType(Type type) {
        this.type = type;
    }

    public boolean isCookieSetter() {
        return cookieSetter;
    }

    public void setCookieSetter(boolean cookieSetter) {
        this.cookieSetter = cookieSetter;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public long getTimeSended() {
        return timeSended;
    }

    /**
     * The map entry is stored under the requestType argument, not this request's requestType
     * field, so the two can differ if callers pass another value.
     */
    public void setTimeSended(long time,RequestType requestType) {
        this.timeSended = time;
        latestSends.put(requestType,time);
    }

    /**
     * Package-private, so only code in this package can name these values.
     */
    enum Type{
        POST,PUT,GET,DELETE
    }

    enum RequestType{
        DOCS,ALL_FEEDS,LOGIN_USER,REGISTER_NEW_USER,UPDATE_GCM_TOKEN,QUERY,STREAMS,FEED_TEMPLATES,PUT_FEEDS,VOTE,DELETE_FEEDS,SUGGESTS,PEEP_SCAN,LOBBY_DOC,PEEP_TO_STREAM
    }
}
