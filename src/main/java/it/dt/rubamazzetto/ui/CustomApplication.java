/*
 * Application subclass that keeps the app-wide Context and MainActivity in static fields, prepares
 * stored settings at startup and owns an idle timer. onCreate sets appContext first, because
 * SettingsActivity.loadSettings reads it. It then applies a version check, animation settings and
 * the settings load, in that order. Callers switch the timer through setIdleTimerActive.
 */
package it.dt.rubamazzetto.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import unnamed.AnimationSettings;
import unnamed.GoogleGameManager;

public class CustomApplication extends MultiDexApplication {
    //Variabile per android.content.Context dell'applicazione
    public static Context appContext;
    //Variabile per riferimento a MainActivity
    public static MainActivity mainActivity;
    public CountDownTimer idleTimer;

    public static Context getAppContext() {
        return appContext;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * Ignored while idleTimer is still null, that is before onCreate builds it; true starts the
     * countdown and false cancels it.
     */
    public void setIdleTimerActive(boolean active) {
        if (idleTimer != null) {
            if (active)
                idleTimer.start();
            else
                idleTimer.cancel();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        //Controllo del numero versione dell'applicazione per decidere se mantenere le impostazioni o effettuare dei cambiamenti
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            int versionCodePreferences = sharedPref.getInt("version_code_app", 0);
            // Runs on first launch, where the stored default is 0, and after any version change,
            // e.g. stored 5 against installed 6: the new code is saved and Music is forced back to
            // true before loadSettings reads it.
            if (versionCodePreferences != versionCode) {
                sharedPref.edit().putInt("version_code_app", versionCode)
                        .putBoolean("Music", true)
                        .commit();
            }
        } catch (Exception e) {
            Log.d("RubaMazzetto", "Exception CustomApplication check versionCode");
        }

        AnimationSettings animationSettings = AnimationSettings.getInstance();
        animationSettings.applySettings();

        SettingsActivity.loadSettings(sharedPref);
        // Duration and tick interval are both 150000 ms (150 s), so onTick has nothing to do and
        // all the work is in onFinish.
        idleTimer = new CountDownTimer(150000, 150000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                //Stop le Google Games se non c'è attività
                GoogleGameManager.getInstance().onStop();
            }
        };
    }
}
