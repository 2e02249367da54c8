package com.velvero.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.velvero.manager.PublicKeyManager;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 请求参数加密: the values, as a JSON array of strings, encrypted with the server's RSA public key
 * (X.509, PKCS#1 padding) and Base64 encoded. "" when there is no key or anything fails.
 */
public class RSAEncryptUtils {

    public static String GenerateEncryptParamas(String... params) {
        try {
            String key = PublicKeyManager.getInstance().GetPublicKey();
            if (key == null || key.isEmpty())
                key = PublicKeyManager.getInstance().UpdatePublicKey();
            if (key == null || key.isEmpty())
                return "";
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(new Gson().toJson(params).getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.d("参数加密发生错误:" + e.getMessage());
            return "";
        }
    }
}
