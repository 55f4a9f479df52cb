/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.torlerio.whafflock;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torlerio.whafflock.permission.C2D_MESSAGE";
    }
}
