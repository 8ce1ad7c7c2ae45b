package com.pelnenix.util.security

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Process
import com.pelnenix.bearing.R

object AntiTamperingUtility {

    // The running package name must start with the expected application id
    fun verifyPackageNameValid(packageName: String) = packageName.startsWith("com.pelnenix.appLlEDURLT5S")

    // If the debuggable flag is on in application info, we're in debug mode
    fun verifyDebuggableFlagOff(applicationInfo: ApplicationInfo) = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0

    /**
     * Reports tampering when either check fails: the package name lacks the expected prefix, or
     * the build is debuggable.
     */
    private fun wasApplicationTamperedWith(context: Application) : Boolean
            = !(verifyPackageNameValid(context.packageName) && verifyDebuggableFlagOff(context.applicationInfo))

    private fun triggerTamperingAlert(activity: Activity) {
        // In the event of a suspected tamper, first explain to the user that we're going to shut down.
        val alertDialog = AlertDialog.Builder(activity)
            .setTitle(R.string.security_anti_tampering_alert_title)
            .setMessage(R.string.security_anti_tampering_alert_message)
            .setCancelable(false)
            .setNegativeButton(R.string.universal_ok) { _, _ ->
                // Dismissing the alert ends the process
                Process.killProcess(Process.myPid())
            }
            .setOnCancelListener {
                // A second exit, so any cancel path also ends the process, not only the button.
                Process.killProcess(Process.myPid())
            }
            .create()

        alertDialog.show()
    }

    /**
     * Lets Java callers invoke startDetection without going through INSTANCE.
     */
    @JvmStatic
    fun startDetection(activity: Activity?) {
        // A null activity skips detection entirely; no alert is shown.
        activity?.let {
            if (wasApplicationTamperedWith(it.application)) {
                triggerTamperingAlert(it)
            }
        }
    }
}
