package com.drarotro.models;

/**
 * One running task shown by the progress bar; "what" and "details" form its text.
 */
public class ProgressModel {

    public enum Type {
        SIMPLE
    }

    private Type type;
    /**
     * what and details start as empty strings, so joining them never prints "null" unless a setter
     * stores null.
     */
    private String what = "";
    private String details = "";

    public void setType(Type type) {
        this.type = type;
    }

    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
