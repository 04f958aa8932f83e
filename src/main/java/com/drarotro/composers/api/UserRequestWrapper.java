package com.drarotro.composers.api;

import com.drarotro.composers.UserComposer;

/**
 * Runs onHaveUser once a user is registered and logged in on the server, so the request is sent
 * with the session cookie. Building the wrapper starts the check; when the user can't be had,
 * the error goes to remoteServiceResults instead.
 */
public abstract class UserRequestWrapper {

    protected final RemoteServiceResults remoteServiceResults;
    protected final boolean skipProgressBar;

    public UserRequestWrapper(RemoteServiceResults remoteServiceResults, boolean skipProgressBar) {
        // Both fields are set before needUser, which may call onHaveUser right here when the user
        // is already logged in.
        this.remoteServiceResults = remoteServiceResults;
        this.skipProgressBar = skipProgressBar;
        // If onHaveUser runs now, inside this constructor, a subclass's own fields are not yet
        // set.
        UserComposer.getInstance().needUser(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                onHaveUser();
            }

            @Override
            public void onApiError(String result) {
                UserRequestWrapper.this.remoteServiceResults.onApiError(result);
            }

            @Override
            public void onNetworkError(String result) {
                UserRequestWrapper.this.remoteServiceResults.onNetworkError(result);
            }
        });
    }

    public abstract void onHaveUser();
}
