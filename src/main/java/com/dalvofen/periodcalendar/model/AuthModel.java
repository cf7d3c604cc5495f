/*
 * Extends AuthToken with an AppUser read and written under the JSON key user; the no-argument
 * constructor leaves it null.
 */
package com.dalvofen.periodcalendar.model;

import com.google.gson.annotations.SerializedName;

public class AuthModel extends AuthToken {

    @SerializedName("user")
    private AppUser mUser;

    public AuthModel(AppUser user) {
        super();
        mUser = user;
    }

    public AuthModel() {
    }


    public AppUser getAppUser() {
        return mUser;
    }
}
