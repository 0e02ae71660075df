package com.obvirio.charisodx2;

/**
 * The C2D_MESSAGE value here is prefixed with this class's own package name.
 */
public final class Manifest {
    public static final class permission {
        /** Permission to receive remote notifications from the Google
        Push Notification Service */
        public static final String C2D_MESSAGE="com.obvirio.charisodx2.permission.C2D_MESSAGE";
    }
}
