/*
 * Holds the app's custom permission name as a string constant.
 */
package com.ixrovio.magnetometer;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixrovio.magnetometer.permission.C2D_MESSAGE";
    }}
