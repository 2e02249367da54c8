/*
 * Saves, reads and removes the user token in shared preferences under the key "UserToken". Saving
 * and reading share one static lock, so a read never overlaps a save.
 */
package com.velvero.manager;

import com.velvero.utils.sharePreferenceUtils.SharePreferenceUtlis;

import java.util.concurrent.locks.ReentrantLock;

public class TokenManager {

    private static TokenManager Instance;
    private static ReentrantLock reentrantLock = new ReentrantLock();

    private TokenManager(){}

    public static TokenManager getInstance(){
        if(Instance == null) {
            Instance = new TokenManager();
        }
        return Instance;
    }

    public void SaveToken(String token){
        reentrantLock.lock();
        SharePreferenceUtlis.SaveString("UserToken", token);
        reentrantLock.unlock();
    }

    public String UserToken(){
        reentrantLock.lock();
        String Token = SharePreferenceUtlis.GetString("UserToken");
        reentrantLock.unlock();
        return Token;
    }

    /**
     * Removes the same "UserToken" entry that SaveToken writes and UserToken reads.
     */
    public void ClearAccessToken(){
        SharePreferenceUtlis.RemoveKey("UserToken");
    }
}
