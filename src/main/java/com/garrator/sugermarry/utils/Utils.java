package com.garrator.sugermarry.utils;

import android.app.Application;

/** Holds the Application for code that has no context of its own; App.onCreate calls {@link #init}. */
public final class Utils {

    private static Application app;

    private Utils() {
    }

    public static void init(Application application) {
        // A later call replaces the stored Application.
        app = application;
    }

    public static Application getApp() {
        // Reading before init fails here rather than handing out null.
        if (app == null) {
            throw new IllegalStateException("Utils.init was not called");
        }
        return app;
    }
}
