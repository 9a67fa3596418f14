// Plain stand-in for the push service: subscribing to a topic only keeps the topic.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    public static final Set<String> subscribedTopics = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
    }
}
