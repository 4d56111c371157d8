/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services), written for this
 * build: only a named token for GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
