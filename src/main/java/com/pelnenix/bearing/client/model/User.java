/*
 * Keeps one lazily created User per process, holding the app-level admin flag and the display
 * email. These start as false and null and change only through the setters.
 */
package com.pelnenix.bearing.client.model;

/**
 * The signed-in user. A new app has no admin and no email until the user's data fills them.
 */
public class User {

    private static User instance = null;

    private boolean adminAtAppLevel = false;
    private String displayEmail = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public boolean isAdminAtAppLevel() {
        return adminAtAppLevel;
    }

    public void setAdminAtAppLevel(boolean adminAtAppLevel) {
        this.adminAtAppLevel = adminAtAppLevel;
    }

    public String getDisplayEmail() {
        return displayEmail;
    }

    public void setDisplayEmail(String displayEmail) {
        this.displayEmail = displayEmail;
    }
}
