/*
 * Opens the app's SQLite database and creates its four tables when the file is first made, with
 * names taken from DBStringConstant. init must run once before GetInstance, because it builds the
 * shared helper and the ReentrantLock that guards it. Each GetInstance call that returns the
 * helper takes the lock. The caller then owns the lock and must call Unlock on the same thread
 * when done, or other threads block inside GetInstance. Before init, GetInstance returns null and
 * takes no lock.
 */
package com.velvero.utils.sqliteUtil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;
import com.velvero.utils.Constant;

import java.util.concurrent.locks.ReentrantLock;

public class DBHelper extends SQLiteOpenHelper{

    /**
     * The single shared helper; each call to init replaces it.
     */
    private static DBHelper instance = null;
    /**
     * Serialises use of the shared helper across threads and is held from GetInstance until
     * Unlock. Because it is reentrant, one thread may call GetInstance several times, but it must
     * then call Unlock the same number of times.
     */
    public static ReentrantLock reentrantLock;

    private Context mContext;

    /**
     * Uses the database name and version from Constant. Raising the version makes SQLiteOpenHelper
     * call onUpgrade instead of onCreate when the file already exists.
     */
    public DBHelper(Context context)
    {
        super(context, Constant.SQLiteName,null,Constant.SQLiteVersion);
        mContext = context;
    }

    /**
     * Must be called before any GetInstance. Calling it again installs both a new helper and a new
     * lock.
     */
    public static void init(Context context)
    {
        instance = new DBHelper(context);
        reentrantLock = new ReentrantLock();
    }

    /**
     * Returns the shared helper with the lock held, waiting while another thread holds it. Returns
     * null without locking if init has not run.
     */
    public static DBHelper GetInstance()
    {
        if (instance != null)
        {
            reentrantLock.lock();
            return instance;
        }
        return null;
    }

    /**
     * Releases one hold of the lock. The caller must be the thread that locked it in GetInstance,
     * otherwise ReentrantLock throws IllegalMonitorStateException.
     */
    public static void Unlock()
    {
        reentrantLock.unlock();
    }


    /**
     * Lets a caller choose its own database name, cursor factory and version; init does not use
     * it.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * Runs only when the database file is first created. IF NOT EXISTS lets each statement pass if
     * its table is already there. TIMESTAMP columns get whatever the inserting code writes;
     * WXEntryActivity writes seconds since the epoch.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.d("Create SessionId Table");
        // The session key column comes from the USER_ID constant, so it is named ID, like the key
        // of the user table.
        String CreateSessionTableSql= "CREATE TABLE IF NOT EXISTS "
                +  DBStringConstant.TableSession + " (" +
                DBStringConstant.USER_ID+" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                DBStringConstant.Session_ID +  " VARCHAR(100) NOT NULL" + "," +
                DBStringConstant.Session_LastUseTime +" TIMESTAMP NOT NULL" + ")";
        sqLiteDatabase.execSQL(CreateSessionTableSql);

        Logger.d("Create WeChat Token Table");
        // The token table has no primary key. WXEntryActivity keeps it to a single row by deleting
        // all rows before each insert.
        String CreateWXTokenTableSql = "CREATE TABLE IF NOT EXISTS " + DBStringConstant.TableWXToken +" (" +
                DBStringConstant.WX_TOKEN + " VARCHAR(200) NOT NULL" + "," +
                DBStringConstant.WX_TOKEN_VALIDTIME + " TIMESTAMP NOT NULL" + "," +
                DBStringConstant.WX_REFRESH_TOKEN + " VARCHAR(100) NOT NULL" + "," +
                DBStringConstant.WX_REFRESH_TOKEN_VALIDTIME + " TIMESTAMP NOT NULL" + "," +
                DBStringConstant.WX_OPENID + " VARCHAR(200) NOT NULL" + "," +
                DBStringConstant.WX_UNIONID + " VARCHAR(200) NOT NULL"+")";
        sqLiteDatabase.execSQL(CreateWXTokenTableSql);

        Logger.d("Create UserInfo Table");
        // ID is the local auto-increment key, and USER_ID is a separate nullable integer column.
        // The account type column is meant to hold the User_AccType_* ints from DBStringConstant.
        String CreateUserInfoTableSql="CREATE TABLE IF NOT EXISTS "+DBStringConstant.TableUserInfo+" ("+
                DBStringConstant.USER_ID+" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" + "," +
                DBStringConstant.USER_USER_ID+ " INTEGER"+ "," +
                DBStringConstant.User_AccType + " TINYINT NOT NULL" + "," +
                DBStringConstant.USER_Regtime + " VARCHAR(20)" + "," +
                DBStringConstant.USER_NoticePhone + " VARCHAR(20)" + "," +
                DBStringConstant.USER_ChannelId + " VARCHAR(20)" + "," +
                DBStringConstant.USER_PushId+ " VARCHAR(20)" + "," +
                DBStringConstant.USER_Password + " VARCHAR(20)" + "," +
                DBStringConstant.USER_LevelName + " VARCHAR(20)" + "," +
                DBStringConstant.USER_Level + " VARCHAR(20)" + "," +
                DBStringConstant.USER_UserName + " VARCHAR(200) NOT NULL"  + "," +
                DBStringConstant.USER_Balance + " INT DEFAULT 0"+ "," +
                DBStringConstant.USER_MealDiscount + " INT DEFAULT 0"+ "," +
                DBStringConstant.USER_HeadImgUrl + " VARCHAR(200)"+ "," +
                DBStringConstant.USER_NickName + " VARCHAR(20) NOT NULL"+ "," +
                DBStringConstant.USER_Sex + " VARCHAR(20)"+ "," +
                DBStringConstant.USER_IsNew + " VARCHAR(20)"+ "," +
                DBStringConstant.USER_TB + " INT DEFAULT 0"+ "," +
                DBStringConstant.USER_BurrencyBeansDiscount + " INT DEFAULT 0"+ "," +
                DBStringConstant.USER_Province + " VARCHAR(20)"+ "," +
                DBStringConstant.USER_Phone + " VARCHAR(20)"+ "," +
                DBStringConstant.USER_UnionId + " VARCHAR(200) NOT NULL"+ "," +
                DBStringConstant.User_LastActivityTime + " TIMESTAMP NOT NULL"+")";
        sqLiteDatabase.execSQL(CreateUserInfoTableSql);

        Logger.d("Create Location info Table");
        // Latitude and longitude are kept as VARCHAR(20) text. SQLite does not enforce that
        // length, so longer strings are still stored whole.
        String CreateLocationInfoTableSql="CREATE TABLE IF NOT EXISTS "+DBStringConstant.TableLocationInfo+" ("+
                DBStringConstant.LocationId + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" + "," +
                DBStringConstant.LocationLatitude + " VARCHAR(20)"+ "," +
                DBStringConstant.LocationLontitude + " VARCHAR(20)"+ "," +
                DBStringConstant.LocationCountry + " VARCHAR(20)"+ "," +
                DBStringConstant.LocationCity + " VARCHAR(20)"+ "," +
                DBStringConstant.LocationDistrict+ " VARCHAR(20)"+ "," +
                DBStringConstant.LocationAddr+ " VARCHAR(20)"+ "," +
                DBStringConstant.LocationTime + " TIMESTAMP NOT NULL"+")";
        sqLiteDatabase.execSQL(CreateLocationInfoTableSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
