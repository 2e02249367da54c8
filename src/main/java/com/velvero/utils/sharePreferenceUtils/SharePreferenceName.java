/*
 * Holds the preference file name and the key names that SharePreferenceUtlis reads and writes
 * under.
 */
package com.velvero.utils.sharePreferenceUtils;

public class SharePreferenceName {
    public static final String SharePreferenceFileName = "FastGetBigTurtle";
    public static final String UserToken = "UserToken";
    public static final String JPushRegistrationId = "JPushRegistrationId";
    public static final String PublicKey = "PublicKey";
}
