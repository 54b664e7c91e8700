/*
 * Sets up app-wide services once, when the application starts, and exposes them through static
 * getters for the rest of the app. onCreate gives WebView its own data directory in secondary
 * processes, starts ads, opens the skins database and builds a DAO session and an async session on
 * it, loads the default preferences, and activates analytics. It also routes saved-state handling
 * through Bridge to Icepick and clears the launcher badge. Every static getter returns null until
 * onCreate has run.
 */
package com.norlavik.hdskinseditorforminecraftpe;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.norlavik.hdskinseditorforminecraftpe.fragments.ads.AppOpenManager;
import com.norlavik.hdskinseditorforminecraftpe.model.DaoMaster;
import com.norlavik.hdskinseditorforminecraftpe.model.DaoSession;
import com.norlavik.hdskinseditorforminecraftpe.model.MySQLiteOpenHelper;
import com.norlavik.hdskinseditorforminecraftpe.utils.PicassoSkins;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import icepick.Icepick;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.database.Database;

public class MyApp extends MultiDexApplication {

    private static DaoSession mDaoSession;
    private static AppOpenManager appOpenManager;
    private static Context mAppContext;
    private static SharedPreferences mSharedPreferences;
    private static AsyncSession mAsyncSession;
    /**
     * Starts false and changes only through the on/off methods below; getPicassoHolderLocker reads
     * it.
     */
    private static boolean sHolderPicassoLocker;

    public static void onPicassoHolderLocker() { sHolderPicassoLocker = true;
    }
    public static void offPicassoHolderLocker() { sHolderPicassoLocker = false;
    }
    public static boolean getPicassoHolderLocker() { return sHolderPicassoLocker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android P, WebView needs a separate data directory in each process of an app. The
        // suffix is set only outside the main process, and before MobileAds starts, so it is in
        // place before any WebView in this process is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if(!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        appOpenManager = new AppOpenManager(this);

        // The database opens writable and synchronously, so the DAO session below is ready before
        // any activity asks for it.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this, "skins-db", null);
        Database nDB = helper.getWritableDb();
        mAppContext = this;

        PicassoSkins.init(this);

        // The async session comes from the same DaoSession, so queued operations use the same DAOs
        // and connection as synchronous calls.
        DaoMaster mDaoMaster = new DaoMaster(nDB);
        mDaoSession = mDaoMaster.newSession();
        mAsyncSession = mDaoSession.startAsyncSession();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        YandexMetricaConfig.Builder builder =
                YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY");

        YandexMetrica.activate(getApplicationContext(), builder.build());
        YandexMetrica.enableActivityAutoTracking(this);

        // Writing null through SharedPreferences.Editor.putString removes the key, so a color
        // copied in an earlier run is cleared on every launch. This must come after
        // mSharedPreferences is assigned.
        mSharedPreferences.edit().putString("copy_color", null).apply();

        // Bridge passes each save and restore to this handler, which hands the target to Icepick.
        // Icepick then copies the annotated fields using per-class injectors such as
        // SkinEditor$$Icepick.
        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void saveInstanceState(Object target, Bundle state) {
                Icepick.saveInstanceState(target, state);
            }

            @Override
            public void restoreInstanceState(Object target, Bundle state) {
                Icepick.restoreInstanceState(target, state);
            }
        });

        // Only launchers that support badge counters have their count removed.
        if (ShortcutBadger.isBadgeCounterSupported(this)) {
            ShortcutBadger.removeCount(this);
        }
    }

    /**
     * Finds this process's name by matching Process.myPid() against the running app processes. It
     * returns null when the context is null or when no entry matches.
     */
    private String getProcessName(Context context){
        if(context == null)
            return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()){
            if(processInfo.pid == Process.myPid()){
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * These getters return the values assigned in onCreate, and null if called before it.
     */
    public static DaoSession getDaoSession() { return mDaoSession; }

    public static AppOpenManager getOpenAds() {
        return appOpenManager;
    }

    public static Context getAppContext() { return mAppContext; }

    public static SharedPreferences getSharedPreferences() { return mSharedPreferences; }

    public static AsyncSession getAsyncSession() { return mAsyncSession; }
}
