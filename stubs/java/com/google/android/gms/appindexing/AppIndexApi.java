/*
 * Stand-in for com.google.android.gms.appindexing.AppIndexApi (Google Play services App
 * Indexing), written for this build. Nothing is reported anywhere: start and end do nothing.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
