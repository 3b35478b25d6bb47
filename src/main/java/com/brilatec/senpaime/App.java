package com.brilatec.senpaime;

import android.app.Application;

import com.facebook.FacebookSdk;

/**
 * A sub class of android Application for the purpose of easy getting application context or
 * something else globally.
 */

public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppData init. AppData.getInstance uses this instance as its context if it has
        // to create AppData itself.
        instance = this;

        AppData.initAppDataInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    // get app instance
    public static synchronized App getInstance() {
        return instance;
    }

}
