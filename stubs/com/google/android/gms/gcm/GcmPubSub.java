// Stand-in for com.google.android.gms.gcm.GcmPubSub (Google Cloud Messaging topic subscriptions,
// play-services-gcm, which no registry serves). There is no push service here: subscriptions are
// recorded per registration token in this process and can be read back with getTopics.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GcmPubSub {

    private static GcmPubSub instance;

    private static final Map<String, Set<String>> topicsByToken = new HashMap<String, Set<String>>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        synchronized (topicsByToken) {
            Set<String> topics = topicsByToken.get(token);
            if (topics == null) {
                topics = new LinkedHashSet<String>();
                topicsByToken.put(token, topics);
            }
            topics.add(topic);
        }
    }

    public void unsubscribe(String token, String topic) throws IOException {
        synchronized (topicsByToken) {
            Set<String> topics = topicsByToken.get(token);
            if (topics != null) {
                topics.remove(topic);
            }
        }
    }

    /**
     * The topics currently subscribed with this token (a copy).
     */
    public static Set<String> getTopics(String token) {
        synchronized (topicsByToken) {
            Set<String> topics = topicsByToken.get(token);
            return topics == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(topics);
        }
    }
}
