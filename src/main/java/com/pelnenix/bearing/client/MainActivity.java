/*
 * On every launch, starts the tamper check and then, if a crash report from an earlier run exists,
 * offers it by email.
 */
package com.pelnenix.bearing.client;

import android.app.Activity;
import android.os.Bundle;

import com.pelnenix.util.CrashReporter;
import com.pelnenix.util.security.AntiTamperingUtility;

/**
 * The launcher: checks for tampering and offers the report of the last crash by email.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntiTamperingUtility.startDetection(this);
        // Checked on each launch, so a saved report is offered again on later launches until it is
        // removed.
        if (CrashReporter.getInstance().crashReportExists()) {
            CrashReporter.getInstance().sendCrashReportViaEmail();
        }
    }
}
