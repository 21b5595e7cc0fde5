/*
 * Saves a delegator's id, name and active flag together in the private "delegator" preferences
 * file and reads them back as one Triple. store and fetch use the same file name and the same
 * three keys, so fetch returns what store last wrote. Before any store, fetch gives two
 * Constants.EMPTY strings and false.
 */
package com.galderex.android.belladelegator.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galderex.android.belladelegator.Constants;

import kotlin.Triple;

/**
 * Store ID, Name, and active status of a Delegator, to the shared preferences.
 */
public class DelegatorSharedPreferences {

    private static final String TAG = "DelegatorSP";

    public static void store(Context context, String id, String name, boolean isActive) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.DELEGATOR, Context.MODE_PRIVATE);
        // sharedPreferences editor to write on it
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.ID_NUMBER, id);
        editor.putString(Constants.NAME_AS_DELEGATOR, name);
        editor.putBoolean(Constants.IS_ACTIVE_DELEGATOR, isActive);
        // apply saves the new values in memory at once and writes them to disk in the background
        // without reporting failure, so a fetch made right afterwards already sees the new values.
        editor.apply();
        Log.v(TAG, "successful store user!");
    }

    public static Triple<String, String, Boolean> fetch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.DELEGATOR, Context.MODE_PRIVATE);
        // retrieve id from SharedPreferences
        String id = preferences.getString(Constants.ID_NUMBER, Constants.EMPTY);
        String name = preferences.getString(Constants.NAME_AS_DELEGATOR, Constants.EMPTY);
        boolean isActive = preferences.getBoolean(Constants.IS_ACTIVE_DELEGATOR, false);
        Log.v(TAG, "successful fetch user!");
        return new Triple<>(id, name, isActive);
    }
}
