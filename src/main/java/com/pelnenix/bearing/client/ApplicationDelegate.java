/*
 * Keeps the application context in a static field set during onCreate, and installs a default
 * uncaught-exception handler that saves a crash report and then passes the exception on to
 * whatever handler was installed before.
 */
package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.util.CrashReporter;

/**
 * The app's Application: keeps the application context for the app's classes and saves a crash
 * report for every uncaught exception.
 */
public class ApplicationDelegate extends Application {

    /**
     * Null until onCreate runs, so getContext returns null if called earlier.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // Captured before it is replaced so that the earlier handler still receives every
        // exception after the report has been saved.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashReporter.getInstance().saveCrashReportToFile(throwable);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        });
    }
}
