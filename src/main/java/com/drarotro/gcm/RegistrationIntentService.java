package com.drarotro.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.GcmComposer;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Started by Indexisto when Play services answer SUCCESS: gets the GCM registration token for the
 * sender id, stores it where GcmComposer reads it, has GcmComposer subscribe the feeds' topics if
 * none are yet, and sends it to the server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        // The name labels the worker thread that IntentService runs onHandleIntent on.
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log("gcmak RegistrationIntentService onHandleIntent");
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken does network I/O and may block, so it has to stay off the main thread; this
            // service's worker thread provides that.
            String token = instanceID.getToken(SettingsProvider.getInstance().getGcmSenderId(),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Logger.log("gcmak token=" + token);
            // Stored before updateGcmTokensIfEmpty runs, because GcmComposer reads the token from
            // settings.
            SettingsProvider.getInstance().setGcmToken(token);
            GcmComposer.getInstance().updateGcmTokensIfEmpty();

            // Results are only logged; a failed send is not retried here.
            RemoteService.getInstance().updateGcmToken(new RemoteServiceResults() {
                @Override
                public void onOk(String result) {
                    Logger.log("gcmak token sent");
                }

                @Override
                public void onApiError(String result) {
                    Logger.log("gcmak token api error " + result);
                }

                @Override
                public void onNetworkError(String result) {
                    Logger.log("gcmak token network error " + result);
                }
            }, token, true);
        } catch (IOException e) {
            // A getToken failure ends the run before anything is stored or sent, so the previously
            // stored token stays as it was.
            Logger.log("gcmak token IOException " + e.getMessage());
        }
    }
}
