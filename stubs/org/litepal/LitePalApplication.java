/*
 * Stand-in for the LitePal ORM library, written for this project: the Application the manifest
 * names. It keeps the application context that LitePal opens its database with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Context app = getApplicationContext();
        context = app != null ? app : this;
    }

    //当前应用的 Context
    public static Context getContext() {
        // Null before onCreate; the library throws instead.
        return context;
    }
}
