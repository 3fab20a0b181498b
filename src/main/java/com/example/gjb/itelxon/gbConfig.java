/*
 * Stores app settings as strings in the default SharedPreferences for the given context, with
 * typed getters and setters that convert through text. Integers and floats are parsed from the
 * stored string, and booleans are kept as "1" or "0".
 */
package com.example.gjb.itelxon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class gbConfig
{
    Context fContext;

    public gbConfig(Context inContext)
    {
        fContext = inContext;
    }

    /**
     * Returns defVal when the key is absent; values are read as strings, so a value stored under
     * the same key as another type makes getString throw ClassCastException.
     */
    public String getValue(String key, String defVal)
    {
        String keyVal;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(fContext);

        keyVal = sharedPref.getString(key, defVal);                 //Retrieve the value, defVal as default

        return keyVal;
    }

    /**
     * Parses the stored text, or the default as text, with Integer.parseInt, so non-numeric or
     * out-of-range text throws NumberFormatException; the result is widened to long.
     */
    public long getIntValue(String key, int val)
    {
        return Integer.parseInt(getValue(key, Integer.toString(val)));
    }

    public float getRealValue(String key, float val)
    {
        return Float.parseFloat(getValue(key, Float.toString(val)));
    }

    /**
     * Reads the setting as an integer: "1" or "2" give true, while "0" or "-1" give false. The
     * default is passed through as 1 or 0, and non-numeric text throws.
     */
    public boolean getBooleanValue(String key, boolean val)
    {
        int ii;

        if (val)
        {
            ii = 1;
        }
        else
        {
            ii = 0;
        }

        ii = Integer.parseInt(getValue(key, Integer.toString(ii)));

        if (ii <= 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public void setValue(String key, String keyVal)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(fContext);
        SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
        sharedPrefEdit.putString(key, keyVal);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getValue already sees the new value.
        sharedPrefEdit.apply();
    }

    public void setIntValue(String key, int keyVal)
    {
        setValue(key, Integer.toString(keyVal));
    }

    public void setRealValue(String key, float keyVal)
    {
        setValue(key, Float.toString(keyVal));
    }

    public void setBooleanValue(String key, boolean val)
    {
        if (val)
        {
            setValue(key, "1");
        }
        else
        {
            setValue(key, "0");
        }
    }

    public boolean valueExists (String key)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(fContext);

        return sharedPref.contains(key);
    }

    public void deleteValue (String key)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(fContext);

        // Absent keys are skipped, so deleting a missing setting opens no editor.
        if (sharedPref.contains(key))
        {
            SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
            sharedPrefEdit.remove(key);
            sharedPrefEdit.apply();
        }
    }
}
