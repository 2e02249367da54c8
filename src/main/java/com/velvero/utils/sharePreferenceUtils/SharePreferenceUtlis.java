/*
 * Static helpers that save, read, remove and clear string entries in one private preference file
 * named by SharePreferenceName. They all go through Constant.AppContext, so it must be set before
 * any call or the lookup throws NullPointerException.
 */
package com.velvero.utils.sharePreferenceUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvero.utils.Constant;

public class SharePreferenceUtlis {
    public static void SaveString(String Name,String Value)
    {
        SharedPreferences sp = Constant.AppContext.getSharedPreferences(SharePreferenceName.SharePreferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Name, Value);
        // commit writes synchronously and blocks the calling thread until the file is saved; its
        // boolean result is ignored.
        editor.commit();
    }

    public static String GetString(String Name)
    {
        SharedPreferences sp = Constant.AppContext.getSharedPreferences(SharePreferenceName.SharePreferenceFileName, Context.MODE_PRIVATE);

        // A missing key yields an empty string rather than null, so callers cannot tell an absent
        // key from a stored empty value.
        return sp.getString(Name,"");
    }

    public static void RemoveKey(String key)
    {
        SharedPreferences sp = Constant.AppContext.getSharedPreferences(SharePreferenceName.SharePreferenceFileName, Context.MODE_PRIVATE | Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();

    }

    public static void ClearFastGetBigTurtle()
    {
        SharedPreferences sp = Constant.AppContext.getSharedPreferences(SharePreferenceName.SharePreferenceFileName, Context.MODE_PRIVATE | Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every entry in the file at once, including all values saved under the
        // SharePreferenceName keys.
        editor.clear();
        editor.commit();
    }
}
