// Stand-in for the installer tamper check (com.mukesh:tamperdetector), not served by any registry
// here: it really asks the package manager which store installed this app.
package com.mukesh.tamperdetector

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

enum class Installer(val packageName: String) {
    GOOGLE_PLAY_STORE("com.android.vending"),
}

/** True when [installer] installed this app, false for any other or no installer, null when the lookup fails. */
fun Context.verifyInstaller(installer: Installer): Boolean? = try {
    installingPackage() == installer.packageName
} catch (e: Exception) {
    null
}

@JvmName("verifyInstallerFor")
fun verifyInstaller(context: Context, installer: Installer): Boolean? = context.verifyInstaller(installer)

private fun Context.installingPackage(): String? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        try {
            packageManager.getInstallSourceInfo(packageName).installingPackageName
        } catch (e: PackageManager.NameNotFoundException) {
            // A package with no install record has no installer; an unknown package throws again here.
            packageManager.getPackageInfo(packageName, 0)
            null
        }
    } else {
        @Suppress("DEPRECATION") packageManager.getInstallerPackageName(packageName)
    }
