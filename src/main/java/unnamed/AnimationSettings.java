/*
 * Keeps one shared settings object, created lazily, whose speed sets every animation duration. The
 * speed starts at the default 5 and takes the stored SpeedGame value only after applySettings or
 * reset runs. The cover and scale durations are both derived from the move duration.
 */
package unnamed;

import android.preference.PreferenceManager;

import it.dt.rubamazzetto.ui.CustomApplication;

/**
 * Animation durations from the SpeedGame setting: speed 1 is the slowest, 10 the fastest.
 */
public class AnimationSettings {

    public static AnimationSettings instance;

    public static final int DEFAULT_SPEED = 5;

    public int speed = DEFAULT_SPEED;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AnimationSettings getInstance() {
        if (instance == null)
            instance = new AnimationSettings();
        return instance;
    }

    /**
     * Reads the stored SpeedGame value; without an application context the speed is kept.
     */
    public void applySettings() {
        if (CustomApplication.getAppContext() != null)
            speed = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("SpeedGame", DEFAULT_SPEED);
    }

    /**
     * The speed the setting starts from.
     */
    public int getSpeed() {
        return DEFAULT_SPEED;
    }

    /**
     * Back to the durations that the stored setting gives.
     */
    public void reset() {
        applySettings();
    }

    public long getMoveDuration() {
        // 2000 divided by the speed, with speeds below 1 treated as 1. Speed 5 gives 400, speed 10
        // gives 200, and speed 0 gives 2000.
        return 2000 / Math.max(1, speed);
    }

    public long getCoverDuration() {
        // Half the move duration after integer division, so 200 at speed 5.
        return getMoveDuration() / 2;
    }

    public long getScaleDuration() {
        return getMoveDuration() / 2;
    }
}
