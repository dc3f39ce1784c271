/*
 * Holds the permission string that HistoryList requires of senders of its result broadcasts.
 */
package com.bellalix.alrolia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bellalix.alrolia.permission.C2D_MESSAGE";
    }
}
