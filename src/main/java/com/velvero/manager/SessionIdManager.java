/*
 * Supplies a server session id as a "SESSION" cookie and keeps the latest id in the SQLite table
 * t_sessionid. InspectAndGetSesionId first tries the newest stored row. QuerySessionIdInSQLite
 * drops that row once it has gone unused for Constant.SessionExpireTime seconds, and a new id is
 * then fetched over HTTP and inserted. UpdateSessionIdLastUseTime restarts the expiry window. One
 * static lock serialises these calls, and every database access pairs getWritableDatabase with
 * close and DBHelper.Unlock.
 */
package com.velvero.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.velvero.utils.Constant;
import com.velvero.utils.httpUtil.HttpUtil;
import com.velvero.utils.sqliteUtil.DBHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Response;

public class SessionIdManager {

    private static SessionIdManager Instance;

    private static Gson mGson;
    private static ReentrantLock reentrantLock = new ReentrantLock();

    private SessionIdManager(){}

    public static SessionIdManager getInstance(){
        if(Instance == null)
        {
            Instance = new SessionIdManager();
            mGson = new Gson();
        }
        return Instance;
    }

    /**
     * Returns null rather than an empty map when no id can be obtained, so callers must check
     * before adding headers; the id "abc" gives {"Cookie": "SESSION=abc"}.
     */
    public Map<String,String> GetSessionMapCookie(){
        Map SessionHeaderMap = null;
        String SessionId = InspectAndGetSesionId();
        if(SessionId != null && !SessionId.isEmpty()) {
            SessionHeaderMap =  new HashMap<String, String>();
            SessionHeaderMap.put("Cookie", "SESSION=" + SessionId);
        }
        return SessionHeaderMap;
    }

    /**
     * The lock is held across both the local lookup and the remote request, so concurrent callers
     * on an empty table wait instead of each requesting and inserting their own id; each of the
     * three return paths unlocks first.
     */
    public String InspectAndGetSesionId() {
//        首先去本地查询SessionId,若找到即使用
        reentrantLock.lock();
        String SessionId = QuerySessionIdInSQLite();
        if( SessionId != null){
            reentrantLock.unlock();
            return SessionId;
        }
//        否则去远程请求服务器生成的SessionID
        SessionId = RequestSyncNewSessionId();
        if( SessionId != null){
//         将新的本地Session存入数据
            InsertSessionId(SessionId);
            reentrantLock.unlock();
            return SessionId;
        }
        else{
            reentrantLock.unlock();
            return null;
        }
    }

    public void UpdateSessionIdLastUseTime() {
        reentrantLock.lock();
        SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();
        // WHERE 1=1 stamps every row with the current Unix seconds; only the newest row's time
        // matters because that is the only row the query reads.
        db.execSQL("UPDATE t_sessionid SET LAST_USE_TIME = "+ (System.currentTimeMillis() / 1000) + " WHERE 1=1");
        db.close();
        DBHelper.Unlock();
        reentrantLock.unlock();
    }

    private String QuerySessionIdInSQLite(){
        SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();
        // Descending ID with LIMIT 0,1 selects the most recently inserted row.
        Cursor SessionIdCursor = db.rawQuery("SELECT * FROM t_sessionid ORDER BY ID DESC LIMIT 0,1", null);
        if (SessionIdCursor.moveToNext()) {
            String SessionId = SessionIdCursor.getString(SessionIdCursor.getColumnIndex("SESSION_ID"));
            long LastUseTime = SessionIdCursor.getLong(SessionIdCursor.getColumnIndex("LAST_USE_TIME"));
            SessionIdCursor.close();
            long CurrentTimeSecond = System.currentTimeMillis() / 1000;
            Logger.d("获取到的SessionId 最后使用时间:" + LastUseTime + " 当前时间:" + (CurrentTimeSecond));
            // Math.abs also treats a stored time in the future as stale; with an expiry of 1800,
            // last use 1000 and now 2800 differ by 1800, so the id expires.
            if (Math.abs( CurrentTimeSecond - LastUseTime) >= Constant.SessionExpireTime) {
                Logger.d("数据库中的SessionId已经失效");
                // Clearing the table makes the caller fall through to requesting a new id.
                db.execSQL("DELETE FROM t_sessionid");
                db.close();
                DBHelper.Unlock();
                return null;
            }
            db.close();
            DBHelper.Unlock();
            return SessionId;
        } else {
            Logger.d("数据库中没有SessionId");
            SessionIdCursor.close();
            db.close();
            DBHelper.Unlock();
            return null;
        }
    }

    private String RequestSyncNewSessionId(){
        try {
            Response response = HttpUtil.GetSync(Constant.domain + Constant.GetSessionId, null);
            if(!response.isSuccessful())
            {
                Logger.d("获取新的SeesionId的HTTP请求没有成功");
                response.close();
                return null;
            } else {
                JsonObject jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
                Logger.d("获取到了SessionId消息:"+ jsonObject);
                // The errCode value is read but not used; success is decided only by errMsg
                // equalling "success".
                jsonObject.get("errCode").getAsInt();
                String errMsg = jsonObject.get("errMsg").getAsString();
                // res is read before the success check, so a missing or non-string field throws
                // and is caught below as a RuntimeException, giving null.
                String res = jsonObject.get("res").getAsString();
                if(errMsg.equals("success"))
                {
                    Logger.d("获取SeeionId成功:"+res);
                    return res;
                }
                return null;
            }
        } catch (IOException e) {
            Logger.e(e,"获取新的SeesionId的HTTP请求抛出异常");
            e.printStackTrace();
        } catch (RuntimeException e) {
            Logger.e(e,"解析获取到的SessionId消息抛出异常");
        }
        return null;
    }

    private void InsertSessionId(String SessionId){
        SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();
        try {
            // LAST_USE_TIME is set to now so a new id starts a fresh window; a failed insert is
            // only printed, and the caller still returns the id unstored.
            db.execSQL("INSERT INTO t_sessionid (SESSION_ID,LAST_USE_TIME) VALUES (?,?)",
                    new Object[]{SessionId, System.currentTimeMillis() / 1000});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Close and unlock run after the try whether or not the insert succeeded.
        db.close();
        DBHelper.Unlock();
    }
}
