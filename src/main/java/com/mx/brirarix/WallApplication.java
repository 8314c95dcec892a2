package com.mx.brirarix;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import ad.AdManager;

/**
 * Initializes Fresco on create. The ad SDK is initialized through init once the user has agreed
 * to the rules, which SplashActivity checks.
 */
public class WallApplication extends Application {

    public static WallApplication instance;
    public boolean initialized = false;

    public static boolean isInitialized() {
        return instance != null && instance.initialized;
    }

    /**
     * Initializes the ad SDK once per process; later calls do nothing.
     */
    public static void init() {
        if (!instance.initialized) {
            AdManager.getInstance().init(instance);
            instance.initialized = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }
}
