package com.ixsafen.facebookplugin;

/**
 * The permission string names the charisodx2 package, not this one, so every plugin resolves to
 * one shared value.
 */
public final class Manifest {
    public static final class permission {
        /** Permission to receive remote notifications from the Google
        Push Notification Service */
        public static final String C2D_MESSAGE="com.obvirio.charisodx2.permission.C2D_MESSAGE";
    }
}
