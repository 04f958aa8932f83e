// Stand-in for com.google.android.gms.iid.InstanceID (play-services-gcm, which no registry
// serves). There is no push service here: the token is made from the app package, the sender id
// and the scope, so the same app and sender always get the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private final String packageName;

    private InstanceID(String packageName) {
        this.packageName = packageName;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getPackageName());
    }

    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        return packageName + ":" + scope + ":" + senderId;
    }
}
