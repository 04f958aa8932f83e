package com.drarotro.composers;

import android.content.Context;
import android.os.Build;

import com.drarotro.common.Logger;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.drarotro.composers.db.DBService;
import com.drarotro.composers.parser.JsonParser;
import com.drarotro.events.HaveUser;
import com.drarotro.models.UserModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's user: registered once on the server (the uid is stored in the user table),
 * then logged in once per process, which sets the session cookie every other call needs.
 * Requests that arrive while this runs wait for its outcome.
 */
public class UserComposer {

    private static UserComposer instance;

    private UserModel userModel = new UserModel();
    private boolean loggedIn = false;
    private boolean inProgress = false;
    /**
     * Callers waiting for the register or login run in progress; finish calls each of them back
     * once.
     */
    private final List<RemoteServiceResults> waiting = new ArrayList<>();

    private UserComposer() {
    }

    public static UserComposer getInstance() {
        if (instance == null) {
            instance = new UserComposer();
        }
        return instance;
    }

    /**
     * Loads the stored user, if any; the login is done by the first request that needs it.
     */
    public synchronized void init(Context context) {
        // Resets the login state: the next needUser logs in with the stored uid, or registers when
        // none is stored. Callers still waiting are dropped without a callback.
        UserModel storedUser = DBService.getInstance().getUser();
        userModel = storedUser != null ? storedUser : new UserModel();
        loggedIn = false;
        inProgress = false;
        waiting.clear();
    }

    /**
     * Never null: without a registered user it is an empty model with no uid.
     */
    public UserModel getUserModel() {
        return userModel;
    }

    public synchronized void clearUser() {
        // Stored and in-memory user both go, so the next needUser registers a new user.
        DBService.getInstance().deleteUsers();
        userModel = new UserModel();
        loggedIn = false;
    }

    /**
     * Calls userResults.onOk once the user is logged in, or its error callbacks when registering
     * or logging in fails.
     */
    public synchronized void needUser(RemoteServiceResults userResults) {
        // Already logged in: answers at once, on the calling thread, with the uid.
        if (loggedIn) {
            userResults.onOk(userModel.getUid());
            return;
        }
        waiting.add(userResults);
        // A run is already going; this caller is answered when it ends.
        if (inProgress) {
            return;
        }
        inProgress = true;
        // No uid yet: register first, which logs in on success.
        if (userModel.getUid() == null) {
            register();
        } else {
            login();
        }
    }

    private void register() {
        Logger.log("gunit09 register");
        RemoteService.getInstance().registerUser(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                UserModel registeredUser = JsonParser.parseUser(result);
                // A reply without a uid counts as an API error, and nothing is stored.
                if (registeredUser == null || registeredUser.getUid() == null) {
                    finish(false, result, false);
                    return;
                }
                // Stored before logging in, so after a failed login the uid stays and the next try
                // only logs in.
                DBService.getInstance().createUser(registeredUser);
                userModel = registeredUser;
                login();
            }

            @Override
            public void onApiError(String result) {
                finish(false, result, false);
            }

            @Override
            public void onNetworkError(String result) {
                finish(false, result, true);
            }
        }, Build.MODEL);
    }

    private void login() {
        Logger.log("gunit09 login");
        RemoteService.getInstance().loginUser(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                UserModel loggedUser = JsonParser.parseUser(result);
                // An unreadable login reply still counts as logged in; only the moderator flag
                // stays unchanged then.
                if (loggedUser != null) {
                    userModel.setModerator(loggedUser.isModerator());
                }
                finish(true, result, false);
                // Posted after the waiting callers have been answered.
                EventBus.getDefault().post(new HaveUser());
            }

            @Override
            public void onApiError(String result) {
                finish(false, result, false);
            }

            @Override
            public void onNetworkError(String result) {
                finish(false, result, true);
            }
        }, userModel.getUid(), true);
    }

    private synchronized void finish(boolean ok, String result, boolean networkError) {
        // A failure leaves loggedIn false, so the next needUser starts a new run.
        loggedIn = ok;
        inProgress = false;
        // Copied and cleared first, so a callback that calls needUser again joins a fresh list and
        // may start a new run.
        List<RemoteServiceResults> toCall = new ArrayList<>(waiting);
        waiting.clear();
        for (RemoteServiceResults userResults : toCall) {
            if (ok) {
                userResults.onOk(userModel.getUid());
            } else if (networkError) {
                userResults.onNetworkError(result);
            } else {
                userResults.onApiError(result);
            }
        }
    }
}
