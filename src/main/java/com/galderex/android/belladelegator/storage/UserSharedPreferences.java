/*
 * Keeps the signed-in user in one private preferences file named Constants.USER_AUTHENTICATION.
 * store writes id, name, mobile, email and password in one edit, and fetch reads them back under
 * the same keys. Because both sides share the file name and keys, a change to either must be made
 * in both methods.
 */
package com.galderex.android.belladelegator.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galderex.android.belladelegator.Constants;
import com.galderex.android.belladelegator.model.User;

/**
 * Store ID, name, mobile, email and password of the signed-in user, to the shared preferences.
 */
public class UserSharedPreferences {

    private static final String TAG = "UserSP";

    public static void store(Context context, User user) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.USER_AUTHENTICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(Constants.ID, user.getId());
        editor.putString(Constants.NAME, user.getName());
        editor.putString(Constants.MOBILE, user.getMobile());
        editor.putString(Constants.EMAIL, user.getEmail());
        editor.putString(Constants.PASSWORD, user.getPassword());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a fetch right afterwards sees the new values.
        editor.apply();
        Log.v(TAG, "successful store user!");
    }

    /**
     * With nothing stored, this returns a user with id 0 and empty name and mobile.
     */
    public static User fetch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.USER_AUTHENTICATION, Context.MODE_PRIVATE);
        User user = new User(preferences.getLong(Constants.ID, 0),
                preferences.getString(Constants.NAME, Constants.EMPTY),
                preferences.getString(Constants.MOBILE, Constants.EMPTY));
        // Email and password default to null, unlike name and mobile, which default to
        // Constants.EMPTY.
        user.setEmail(preferences.getString(Constants.EMAIL, null));
        user.setPassword(preferences.getString(Constants.PASSWORD, null));
        return user;
    }
}
