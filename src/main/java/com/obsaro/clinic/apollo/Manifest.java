/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time constant.
 */
package com.obsaro.clinic.apollo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obsaro.clinic.apollo.permission.C2D_MESSAGE";
    }
}
