/*
 * Serializable user record with snake_case fields, whose getters fall back between alternative
 * fields and cache the one they pick.
 */
package com.fennenor.app.model;

import java.io.Serializable;

public class User implements Serializable {

    private String facebook_id;

    private String name;
    private String public_token;

    private String token;
    private String user_photo;
    private String photo_url;

    private String thumb;

    public String getFacebookId() {
        return facebook_id;
    }
    
    public String getName() {
        // Returns an empty string instead of null.
        if((name) == null) {
            return "";
        }

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prefers token, then public_token, and copies public_token into token when it is used.
     * setPublic_token writes token directly, so a value set there wins. Returns null when both
     * fields are null.
     */
    public String getPublicToken() {
        if (token != null) {
            return token;
        }

        if(public_token != null) {
            token = public_token;
        }

        return token;
    }

    public void setFacebook_id(String facebook_id) {
		this.facebook_id = facebook_id;
	}
    
    public void setPublic_token(String public_token) {
		this.token = public_token;
	}

    /**
     * Picks user_photo, then thumb, then photo_url, and caches the pick in user_photo. For
     * example, with only thumb set, the first call returns thumb and stores it.
     */
    public String getPhoto_url() {
        if(user_photo != null) {
            return user_photo;
        }

        if(thumb != null) {
            user_photo = thumb;
            return thumb;
        }

        user_photo = photo_url;
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.user_photo = photo_url;
    }
}
