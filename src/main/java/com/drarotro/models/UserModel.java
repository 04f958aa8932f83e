/*
 * Holds the user's uid, name and moderator flag as plain mutable fields with no checks; moderator
 * is false until it is set.
 */
package com.drarotro.models;

/**
 * The registered user of this install.
 */
public class UserModel {

    private String uid;
    private String name;
    private boolean moderator;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isModerator() {
        return moderator;
    }

    public void setModerator(boolean moderator) {
        this.moderator = moderator;
    }
}
