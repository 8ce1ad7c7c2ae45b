/*
 * Holds the selected event oid in one process-wide static field that any caller can read or
 * replace, with no locking.
 */
package com.pelnenix.bearing.client.model;

/**
 * The event the user has selected; its oid is empty until one is selected.
 */
public class Event {

    private static String selectedEventOid = "";

    public static String getSelectedEventOid() {
        return selectedEventOid;
    }

    public static void setSelectedEventOid(String eventOid) {
        selectedEventOid = eventOid;
    }
}
