/*
 * Holds the custom permission name that senders of page broadcasts must hold.
 */
package com.syrevia.shargeon;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.syrevia.shargeon.permission.C2D_MESSAGE";
    }
}
