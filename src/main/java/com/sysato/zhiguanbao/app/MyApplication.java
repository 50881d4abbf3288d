/*
 * Sets up process-wide services when the app starts and exposes them through static fields.
 * onCreate first stores the application context and initialises the BLE manager and the logger. It
 * then opens the database through DevOpenHelper, keeping one DaoSession for every screen, and
 * finally installs LeakCanary. Because the statics are filled only in onCreate, they are null to
 * any code that reads them before the application object has been created.
 */
package com.sysato.zhiguanbao.app;

import android.app.Application;
import android.content.Context;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.rocky.downloader.greendao.DaoMaster;
import com.rocky.downloader.greendao.DaoSession;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.sysato.zhiguanbao.utils.Constants;

/**
 * Holds the app context, the database session and the connected device for the whole app.
 */
public class MyApplication extends Application {

    public static Context context;

    public static DaoSession daoSession;

    /**
     * The device connected from the list, set by MainPresenter.
     */
    public static BleDevice bleDevice;

    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        BleManager.getInstance().init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, Constants.INSTANCE.getDATABASE_NAME());
        // getWritableDb opens or creates the database file, running the helper's onCreate or
        // onUpgrade first when needed.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        refWatcher = LeakCanary.install(this);
    }

    public static Context getContext() {
        return context;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static BleDevice getBleDevice() {
        return bleDevice;
    }

    public static RefWatcher getRefWatcher(Context context) {
        // Works from any Context, because the application context of this app is this
        // MyApplication instance.
        return ((MyApplication) context.getApplicationContext()).refWatcher;
    }
}
