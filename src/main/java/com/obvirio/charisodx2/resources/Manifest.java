package com.obvirio.charisodx2.resources;

/**
 * Though nested under resources, the permission string still carries the charisodx2 prefix,
 * matching the other copies.
 */
public final class Manifest {
    public static final class permission {
        /** Permission to receive remote notifications from the Google
        Push Notification Service */
        public static final String C2D_MESSAGE="com.obvirio.charisodx2.permission.C2D_MESSAGE";
    }
}
