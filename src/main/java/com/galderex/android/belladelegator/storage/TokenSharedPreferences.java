/*
 * Keeps one auth token under the "token" key in the private "user_token" preferences file: store
 * overwrites it, fetch reads it and remove deletes it. After remove, or before any store, fetch
 * returns Constants.EMPTY, just as it would for a stored empty token.
 */
package com.galderex.android.belladelegator.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galderex.android.belladelegator.Constants;

/**
 * Storing token & retrieval it on an instance of shared preferences file.
 */
public class TokenSharedPreferences {

    private static final String TAG = "TokenSharedPreferences";

    public static void store(Context context, String token) {
        SharedPreferences tokenPreferences = context.getSharedPreferences(Constants.USER_TOKEN, Context.MODE_PRIVATE);
        // sharedPreferences editor to write on it
        SharedPreferences.Editor editor = tokenPreferences.edit();
        editor.putString(Constants.TOKEN, token);
        editor.apply();
        Log.v(TAG, "successful store token!");
    }

    public static String fetch(Context context) {
        SharedPreferences tokenPreferences = context.getSharedPreferences(Constants.USER_TOKEN, Context.MODE_PRIVATE);
        // retrieve token from SharedPreferences
        return tokenPreferences.getString(Constants.TOKEN, Constants.EMPTY);
    }

    public static void remove(Context context) {
        SharedPreferences tokenPreferences = context.getSharedPreferences(Constants.USER_TOKEN, Context.MODE_PRIVATE);
        // The log line below sits outside the if, so it runs even when the key was never set;
        // removing an absent key changes nothing.
        if (tokenPreferences != null)
            tokenPreferences.edit().remove(Constants.TOKEN).apply();
        Log.v(TAG, "successful remove token !");
    }

}
