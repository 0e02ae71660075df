package com.ixsafen.twitterplugin;

/**
 * Holds the same C2D_MESSAGE string as the facebook plugin; a change must be matched in each copy.
 */
public final class Manifest {
    public static final class permission {
        /** Permission to receive remote notifications from the Google
        Push Notification Service */
        public static final String C2D_MESSAGE="com.obvirio.charisodx2.permission.C2D_MESSAGE";
    }
}
