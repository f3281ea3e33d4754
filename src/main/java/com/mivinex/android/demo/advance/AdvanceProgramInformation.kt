/*
 * Shows a release line, the installed version and a device id, then on a button tap asks whether
 * to open the homepage. The version comes from the package manager, with a fixed string as
 * fallback. The device id text falls back to a retry message if building it throws
 * NullPointerException.
 */
package com.mivinex.android.demo.advance

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R

class AdvanceProgramInformation : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gcore_programinformation)

        // programinformation
        val releaseTextView = findViewById<TextView>(R.id.et_released)
        val releaseText = String.format("%s: %s", this.getString(R.string.sw_updated), "5 October 2021")
        releaseTextView.text = releaseText

        val versionTextView = findViewById<TextView>(R.id.et_swversion)
		var versionText: String
        try {
            // versionName is read from this app's own package info; if the package is not found,
            // the catch shows a fixed version instead.
            versionText = String.format(
                "%s: V%s",
                this.getString(R.string.sw_version),
                this.packageManager.getPackageInfo(
                    this.packageName,
                    0
                ).versionName
            )
            versionTextView.text = versionText
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionText = String.format("%s: V%s", this.getString(R.string.sw_version), "1.21.400.6")
            versionTextView.text = versionText
        }

		var deviceIDTextView = findViewById<TextView>(R.id.et_deviceid)
		var deviceIDText: String
        try {
            // Only a NullPointerException is caught here; any other exception from GetDeviceID
            // propagates out of onCreate.
            deviceIDText = String.format("deviceID:\n%s", GCoreMain.GetDeviceID())
            deviceIDTextView.text = deviceIDText
        } catch (e: NullPointerException) {
            deviceIDText = String.format("deviceID:\n%s", "No deviceID, try again !")
            deviceIDTextView.text = deviceIDText
        }

        // here is the button
		val button =
            findViewById<Button>(R.id.bt_gohome)
        // A new dialog is built on every tap.
        button.setOnClickListener {
            onProgramInformationDialog().show();
        }

    }

    /**
     * On OK, an ACTION_VIEW intent for the homepage address is started, so the system chooses an
     * app to open it. Cancel and dismissing the dialog do nothing.
     */
    private fun onProgramInformationDialog(): Dialog {
        return AlertDialog.Builder(this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(R.string.connect_homepageq)
            .setPositiveButton(
                R.string.alert_dialog_ok
            ) { dialog, whichButton ->
                /* User clicked OK: open the homepage */
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.homepage.example")
                )
                startActivity(intent)
            }
            .setNegativeButton(
                R.string.alert_dialog_cancel
            ) { dialog, whichButton ->
                /* User clicked Cancel */
            }.setOnCancelListener { dialog ->
                /* User clicked Cancel */
            }
            .create()
    }

}
