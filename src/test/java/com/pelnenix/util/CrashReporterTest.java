/*
 * Tests the crash path end to end under Robolectric. Calling the default uncaught-exception
 * handler writes crash_report.txt in the files directory, and a later crash replaces it. Launching
 * MainActivity afterwards starts an email chooser with the report attached through a FileProvider
 * URI. The @After hook resets the static Event and User state that the tests change, so later
 * tests start from the defaults.
 */
package com.pelnenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.MainActivity;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetUserAndEvent() {
        Event.setSelectedEventOid("");
        User.getInstance().setAdminAtAppLevel(false);
        User.getInstance().setDisplayEmail(null);
    }

    private void crash(String message) {
        // Invokes the installed default handler directly, so the test thread carries on after the
        // report is written.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(message));
    }

    private List<String> reportLines() throws Exception {
        return Files.readAllLines(new File(app.getFilesDir(), "crash_report.txt").toPath());
    }

    @Test
    public void uncaughtExceptionWritesReportAndNextCrashReplacesIt() throws Exception {
        crash("first");
        List<String> lines = reportLines();
        assertTrue(lines.get(0), lines.get(0).matches("CC App Crash Date: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d UTC"));
        assertEquals(List.of("CC App Oid: appLlEDURLT5S", "CC Build Environment: production",
                "CC Build Sha: local-build", "CC Release Version: 1.0.0", ""), lines.subList(1, 6));
        assertTrue(lines.contains("java.lang.IllegalStateException: first"));

        Event.setSelectedEventOid("event-42");
        crash("second");
        lines = reportLines();
        assertEquals("CC Event Oid: event-42", lines.get(5));
        assertTrue(lines.contains("java.lang.IllegalStateException: second"));
        // The first exception no longer appears, so each crash replaces the file rather than
        // appending to it.
        assertFalse(lines.contains("java.lang.IllegalStateException: first"));
    }

    private Intent launchAndGetEmail() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The email goes through a chooser, and the actual ACTION_SEND intent is carried in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * One test only: FileProvider caches its roots per authority for the JVM, and each Robolectric
     * test has a files directory of its own.
     */
    @Test
    public void launcherOffersReportByEmail() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without a saved report, launching starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        crash("boom");
        Intent email = launchAndGetEmail();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("crash-support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bearing crash report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Bearing stopped unexpectedly. The crash report is attached.", email.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI from the app's file provider, not a file path, and it
        // ends with the report's file name.
        assertEquals("content", stream.getScheme());
        assertEquals("com.pelnenix.appLlEDURLT5S.file.provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/crash_report.txt"));

        // For an app-level admin with a display email, the report is addressed to that email
        // instead of the default recipient.
        User.getInstance().setAdminAtAppLevel(true);
        User.getInstance().setDisplayEmail("admin@pelnenix.example");
        assertEquals("admin@pelnenix.example", launchAndGetEmail().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // checkActivities makes startActivity fail when nothing can handle the intent, as on a
        // device without an email app. The launcher is then expected to show this toast instead.
        shadowOf(app).checkActivities(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast());
    }
}
