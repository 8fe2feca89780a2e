/*
 * Replacement of LitePal's org.litepal.LitePalApplication (not served): remembers the application
 * context that the database (tablemanager.Connector) is opened with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

import org.litepal.tablemanager.Connector;

/**
 * Unlike LitePal's, being the app class sets no context; initialize must be called.
 */
public class LitePalApplication extends Application {

    private static Context context;

    public static void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (context != app) {
            Connector.close();
        }
        context = app;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePalApplication.initialize(Context) was not called");
        }
        return context;
    }
}
