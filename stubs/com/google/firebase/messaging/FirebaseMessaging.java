// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which is not served here: keeps the topics
// this install is subscribed to in memory, and sends nothing.
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging mInstance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return mInstance;
    }

    private final Set<String> mTopics = new HashSet<>();

    public void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    /**
     * Absent from the real class.
     */
    public Set<String> getTopics() {
        return mTopics;
    }
}
