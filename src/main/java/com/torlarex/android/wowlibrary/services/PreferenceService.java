/*
 * Wraps one private shared preferences file and saves every write at once with commit(). setString
 * and setDate remove the key when given null (setString also on an empty string), so absence is
 * how "no value" is stored. The getters never throw for a missing or wrong-typed key; each returns
 * its own fallback instead. AppSetupService writes setup results here, and callers read them back
 * by the same keys.
 */
package com.torlarex.android.wowlibrary.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

/**
 * Class to store and retrieve information related to the app from setup and login.
 */

public class PreferenceService {

    /** Tag for Logcat */
    private static final String  TAG = PreferenceService.class.getSimpleName();

    /** Object to store information in and retrieve from */
    private SharedPreferences _sharedPreferences;

    /**
     * All values live in one shared preferences file named "PREFERENCES".
     */
    public PreferenceService(Context context) {_sharedPreferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);}

    /**
     * A null or empty value removes the key, so getString later returns "" in both cases.
     */
    public void setString(String key, String value){
        if (value != null && value.length() >0)
            _sharedPreferences.edit().putString(key, value).commit();
        else
            _sharedPreferences.edit().remove(key).commit();
    }

    /**
     * Dates are stored as epoch milliseconds, which getDate turns back into a Date.
     */
    public void setDate(String key, Date value){
        if (value != null)
            _sharedPreferences.edit().putLong(key, value.getTime()).commit();
        else
            _sharedPreferences.edit().remove(key).commit();
    }

    public void setBool(String key, boolean value){
        _sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key) {

        // A missing key yields "" rather than null.
        if (_sharedPreferences != null && _sharedPreferences.contains(key))
            try {
                String str =  _sharedPreferences.getString(key, "");
                // Only the usernameHint key is logged, at verbose level.
                if (key.equals("usernameHint"))
                    Log.v(TAG, str);
                if (str == null) {
                    if (key.equals("usernameHint"))
                        Log.v(TAG, "Returning blank");
                    str = "";
                }
                return str;
            }
            catch (ClassCastException e) {
                // A value stored under another type, such as a long written by setDate, also
                // yields "".
                return "";
            }
        else
            return "";
    }

        /**
         * A missing key gives false, but a value of the wrong type gives null, so callers can see
         * three outcomes.
         */
        public Boolean getBool(String key) {

        if (_sharedPreferences != null && _sharedPreferences.contains(key))
            try { return _sharedPreferences.getBoolean(key, false); }
            catch (ClassCastException e) { return null; }
        else
            return false;
    }

    public Date getDate(String key) {

        if (_sharedPreferences != null && _sharedPreferences.contains(key))
            try { return new Date(_sharedPreferences.getLong(key, 0)); }
            catch (ClassCastException e) { return null; }
        else
            return null;
    }
}
