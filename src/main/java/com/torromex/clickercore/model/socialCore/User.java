/*
 * Read-only profile that only the two JSON factories build, since the constructor is private and
 * there are no setters. getUserFromVk reads the VK users.get fields. getUserFromFb reads id and
 * name, derives the photo URL from the id, and leaves lastName null.
 */
package com.torromex.clickercore.model.socialCore;

import org.json.JSONObject;

public class User {
    private String id;
    private String firstName;
    private String lastName;
    private String photoUrl;

    private User() {
    }

    public static User getUserFromVk(JSONObject object) {
        User user = new User();
        // optString returns an empty string for a missing key, so a user built from VK data never
        // has null fields.
        user.id = object.optString("id");
        user.firstName = object.optString("first_name");
        user.lastName = object.optString("last_name");
        user.photoUrl = object.optString("photo_100");
        return user;
    }

    public static User getUserFromFb(JSONObject object) {
        User user = new User();
        user.id = object.optString("id");
        user.firstName = object.optString("name");
        // The photo URL is the Graph API picture address for this id, at large size.
        user.photoUrl = "http://graph.facebook.com/"+object.optString("id")+"/picture?type=large";
        return user;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String toString() {
        // For a user built by getUserFromFb, last_name prints as null.
        return String.format("{ id: %s; first_name: %s; last_name: %s; }", id, firstName,
                lastName);
    }
}
