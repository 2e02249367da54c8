/*
 * Fetches a public key from the server through Retrofit, saves it in shared preferences under
 * "PublicKey" and reads it back from there. UpdatePublicKey and GetPublicKey share one static
 * ReentrantLock, so a reader waits while a refresh is running and then sees the newly saved value.
 * getInstance must run first because it also creates the Gson that UpdatePublicKey uses to convert
 * the response.
 */
package com.velvero.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.velvero.enity.HttpResponse;
import com.velvero.utils.Retrofit2Utils.Retrofit2Utils;
import com.velvero.utils.sharePreferenceUtils.SharePreferenceUtlis;

import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;
import retrofit2.Response;

public class PublicKeyManager {

    private static PublicKeyManager Instance;

    private static Gson mGson;
    private static ReentrantLock reentrantLock = new ReentrantLock();

    private PublicKeyManager(){}

    /**
     * Creates the instance and the shared Gson together, only on the first call.
     */
    public static PublicKeyManager getInstance(){
        if(Instance == null){
            Instance = new PublicKeyManager();
            mGson = new Gson();
        }
        return Instance;
    }

    public String UpdatePublicKey(){
        try {
            // The lock is taken inside the try, so the finally block releases it on both early
            // null returns, on success and on any exception.
            reentrantLock.lock();
            Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().GetPublickey();
            Response<HttpResponse<Object>> result = call.execute();
//          判断https请求 当前是否获得了数据
            if (!result.isSuccessful())
                return null;
            if(result.body().errCode != 0)
                return null;
            // The response field res is an untyped Object; serialising it back to JSON and reading
            // that as a String gives plain text, e.g. a JSON string value comes out without its
            // quotes.
            String PublicKey = mGson.fromJson(mGson.toJson(result.body().res), new TypeToken<String>() {}.getType());
            SharePreferenceUtlis.SaveString("PublicKey", PublicKey);
            Logger.d("从本地存储中获取到的PublicKey:"+SharePreferenceUtlis.GetString("PublicKey"));
            // The value is read back from storage, so the caller gets what was actually persisted.
            return SharePreferenceUtlis.GetString("PublicKey");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("获取PublicKey的HTTPS请求抛出异常");
        }finally {
            reentrantLock.unlock();
        }
        // Reached only after an exception, which yields null like the other failure paths.
        return null;
    }

    public String GetPublicKey(){
        reentrantLock.lock();
        String PublicKey = SharePreferenceUtlis.GetString("PublicKey");
        reentrantLock.unlock();
        return PublicKey;
    }
}
