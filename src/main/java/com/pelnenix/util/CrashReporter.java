package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Keeps one crash report, from the latest crash, in the app's files directory and offers to send
 * it by email.
 */
public class CrashReporter {

    private static CrashReporter instance = null;

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * Write the current crash to a file.
     */
    public void saveCrashReportToFile(@NonNull Throwable throwable) {

        // Both the formatter and the calendar use UTC, so the stamp does not depend on the
        // device's zone.
        String utcTimeZone = "UTC";

        // Timestamp of the crash in UTC
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getTimeZone(utcTimeZone));
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(utcTimeZone));
        String timeStamp = sdf.format(c.getTime());

        Context context = ApplicationDelegate.getContext();

        // Include basic information about the app in the crash report
        String dateString = "CC App Crash Date: " + timeStamp;
        String appOidString = "CC App Oid: " + context.getString(R.string.cc_application_oid);
        String buildEnvironmentString = "CC Build Environment: " + context.getString(R.string.cc_environment);
        String buildShaString = "CC Build Sha: " + ErrorTracker.loadBuildVersionFromBundle(context);
        String releaseVersionString = "CC Release Version: " + context.getString(R.string.cc_release_version);
        String selectedEventString = "CC Event Oid: " + Event.getSelectedEventOid();

        // Write the crash to the crash file
        File crashReportFile = getCrashFile();
        // Only one report is kept; a new crash replaces the previous file.
        if (crashReportFile.exists()) {
            crashReportFile.delete();
        }
        // Parent directories must exist before createNewFile, or it throws IOException.
        if (crashReportFile.getParentFile() != null && !crashReportFile.getParentFile().exists()) {
            crashReportFile.getParentFile().mkdirs();
        }
        // If writing fails, the report is silently skipped.
        try {
            crashReportFile.createNewFile();
            PrintWriter printWriter = new PrintWriter(crashReportFile);
            printWriter.println(dateString);
            printWriter.println(appOidString);
            printWriter.println(buildEnvironmentString);
            printWriter.println(buildShaString);
            printWriter.println(releaseVersionString);
            // The event line is written only when an event is selected.
            if (!TextUtils.isEmpty(Event.getSelectedEventOid())) {
                printWriter.println(selectedEventString);
            }
            // println adds its own line break, so this leaves blank lines between the header and
            // the stack trace.
            printWriter.println("\n\n");
            throwable.printStackTrace(printWriter);
            printWriter.close();
        } catch (IOException ioException) {
            // Unable to write the crash report
        }
    }

    /**
     * Within this class the file is only ever replaced, never removed for good, so this stays true
     * after the report is sent.
     */
    public boolean crashReportExists() {
        return getCrashFile().exists();
    }

    /**
     * Get the file containing the crash report from the last time the app crashed.
     * @return the crash file (may not exist)
     */
    @NonNull
    private File getCrashFile() {
        // The files directory is private to the app, so mail apps reach the file only through the
        // FileProvider URI below.
        return new File(ApplicationDelegate.getContext().getFilesDir(), "crash_report.txt");
    }

    /**
     * Start a new email with the crash report file pre-attached.
     */
    public void sendCrashReportViaEmail() {
        Context context = ApplicationDelegate.getContext();

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getEmailRecipient()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getCrashReportEmailSubject());
        emailIntent.putExtra(Intent.EXTRA_TEXT, getCrashReportEmailBody());
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app read the attached content URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Attach the crash_report.txt file
        File crashReport = getCrashFile();
        if (crashReport.exists()) {
            // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
            // matches a declared FileProvider whose paths cover the files directory.
            Uri crashReportContentUri = FileProvider.getUriForFile(context, "com.pelnenix.appLlEDURLT5S.file.provider", crashReport);
            emailIntent.putExtra(Intent.EXTRA_STREAM, crashReportContentUri);
        }

        try {
            // Start the email activity
            Intent chooser = Intent.createChooser(emailIntent, context.getString(R.string.universal_action_chooser));
            // createChooser does not copy the inner intent's flags, and this is an application context.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without an app to handle the chooser, the user sees a toast instead of a crash.
            context.startActivity(chooser);
        } catch (ActivityNotFoundException anfe) {
            // No email app exists
            Toast.makeText(context, R.string.no_email_app_toast, Toast.LENGTH_SHORT).show();
        }
    }

    @CheckResult
    protected String getEmailRecipient() {
        // App-level admins receive the report at their own display email address.
        if (User.getInstance().isAdminAtAppLevel()) {
            return User.getInstance().getDisplayEmail();
        }
        // General support email.
        return "crash-support@example.com";
    }

    @CheckResult
    protected String getCrashReportEmailSubject() {
        // Get the app display name
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        // The subject string takes the app display name as its format argument; the body below
        // does the same.
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_subject, appName);
    }

    @CheckResult
    protected String getCrashReportEmailBody() {
        // Get the app display name
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_body, appName);
    }
}
