/*
 * Sets up process-wide state at launch: it stores the application as the shared context,
 * initialises storage, logging, push, analytics and fonts, then creates and starts one location
 * service. The service is held in a public field, so other code can reach it through the
 * Application.
 */
package com.velvero;

import android.app.Application;

import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.velvero.service.LocationService.LocationService;
import com.velvero.utils.Constant;
import com.velvero.utils.sqliteUtil.DBHelper;

import cn.jpush.android.api.JPushInterface;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class UniqueApplication extends Application {

    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs first because other code builds SDK objects from Constant.AppContext, for
        // example WXEntryManager's constructor.
        Constant.AppContext = this;
        DBHelper.init(this);
        Logger.init("velvero");
        JPushInterface.init(this);
        //页面统计由各个 Fragment 自己做
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().build());
        // start() does nothing without a location permission; LocationService.GetLocationInfo
        // tries it again later.
        locationService = new LocationService(this);
        locationService.start();
    }
}
