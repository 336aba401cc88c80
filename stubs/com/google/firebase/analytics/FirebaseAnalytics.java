// Stand-in for Firebase's FirebaseAnalytics (com.google.firebase.analytics.FirebaseAnalytics): only the Param names the app uses.
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }
}
