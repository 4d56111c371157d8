/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services), written
 * for this build; holds only what the app calls. It connects to nothing: connect and disconnect
 * only record the state.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {

        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * Builds a client even when no API was added, whereas the library's build throws
         * IllegalArgumentException in that case.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
