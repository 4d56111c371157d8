/*
 * Stand-in for com.google.android.gms.appindexing.Action (Google Play services App Indexing),
 * written for this build; holds only what the app calls.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String actionType, String objectName, Uri objectId, Uri objectAppUri) {
        // Ignores every argument and returns an empty Action, unlike the real one, which keeps
        // them.
        return new Action();
    }
}
