/*
 * Shows each club's stored average shot distance and lets the user clear every average. onCreate
 * reloads lengths and counts for club slots 1 to 21 from the GCore_Pref preferences into the
 * shared GCoreUserData arrays. It then copies the lengths into the matching text fields and labels
 * the unit. The delete button opens the dialog from onAverageDialog. Its OK button zeroes both
 * arrays, saves the zeros and closes the screen.
 */
package com.mivinex.android.demo.advance

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.GCoreUtils
import com.mivinex.android.demo.R
import java.util.Locale

/**
 * This class displays the user-modified average shot distance by the golf club
 * GCoreUserData.userAverageLength[n]: Storing the average shot distance per club.
 * GCoreUserData.userAverageCount[n]: Storing the shot counts per club.
 */

class AdvanceAverageDistance : Activity() {

    /**
     * Called when the activity is first created. This is where we calls setContentView()
     * to declare the user interface (using a layout XML file), and initializing the user's
     *  average shot distance variables.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate our UI from its XML layout description.
        setContentView(R.layout.gcore_averagedistance)

        // Init Edit Text
        var aclub = Array<EditText?>(22) { null }

        // Each index matches a club slot from 1 to 21 in the preference key arrays. Slot 0 stays
        // null, and every loop below skips it by starting at 1.
        aclub[1] = findViewById(R.id.et_aclub_d1)
        aclub[2] = findViewById(R.id.et_aclub_w3)
        aclub[3] = findViewById(R.id.et_aclub_w5)
        aclub[4] = findViewById(R.id.et_aclub_w7)
        aclub[5] = findViewById(R.id.et_aclub_w9)
        aclub[6] = findViewById(R.id.et_aclub_u3)
        aclub[7] = findViewById(R.id.et_aclub_u4)
        aclub[8] = findViewById(R.id.et_aclub_u5)
        aclub[9] = findViewById(R.id.et_aclub_i2)
        aclub[10] = findViewById(R.id.et_aclub_i3)
        aclub[11] = findViewById(R.id.et_aclub_i4)
        aclub[12] = findViewById(R.id.et_aclub_i5)
        aclub[13] = findViewById(R.id.et_aclub_i6)
        aclub[14] = findViewById(R.id.et_aclub_i7)
        aclub[15] = findViewById(R.id.et_aclub_i8)
        aclub[16] = findViewById(R.id.et_aclub_i9)
        aclub[17] = findViewById(R.id.et_aclub_pw)
        aclub[18] = findViewById(R.id.et_aclub_aw)
        aclub[19] = findViewById(R.id.et_aclub_sw)
        aclub[20] = findViewById(R.id.et_aclub_58)
        aclub[21] = findViewById(R.id.et_aclub_60)

        // Mode 0 is private mode. The delete dialog opens the same file name, so both code paths
        // read and write one store.
        val sp = getSharedPreferences("GCore_Pref", 0)
        val str_average_length = resources.getTextArray(R.array.str_average_length)
        // str_average_length is indexed by club slot, so the resource array needs at least 22
        // entries. A key that was never written reads back as 0.
        for (loop in 1..21) {
            GCoreUserData.userAverageLength[loop] = sp.getInt(str_average_length[loop].toString(), 0)
        }

        // Counts are only loaded into GCoreUserData here and are never shown on this screen.
        val str_average_count = resources.getTextArray(R.array.str_average_count)
        for (loop in 1..21) {
            GCoreUserData.userAverageCount[loop] = sp.getInt(str_average_count[loop].toString(), 0)
        }

        // The null check skips any id the layout lacks. A stored length of 215 appears as 215,
        // formatted with the device locale.
        for (loop in 1..21) {
            if (aclub[loop] != null) {
                val dist = String.format(Locale.getDefault(), "%d", GCoreUserData.userAverageLength[loop])
                aclub[loop]!!.setText(dist)
            }
        }

        //Set up unit
        var tv_meteryard: TextView = findViewById(R.id.tv_meteryard)
        // A GetUnit result of 1 labels distances in yards; any other value falls back to meters.
        val resource =
        if (GCoreUtils.GetUnit() == 1) {
            R.string.system_yard
        } else {
            R.string.system_meter
        }

        tv_meteryard.setText(resource)

        val btDeleteDistance = findViewById<Button>(R.id.bt_deletedistance)
        // Each tap builds a new dialog instead of reusing one.
        btDeleteDistance.setOnClickListener { onAverageDialog().show() }
    }

    /**
     * Only the OK button changes any data. Cancel or backing out of the dialog leaves everything
     * as it was.
     */
    protected fun onAverageDialog(): Dialog {
        val dialog = AlertDialog.Builder(this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(R.string.delete_averageq)
            .setPositiveButton(R.string.alert_dialog_ok) { _, _ ->

                val sp = getSharedPreferences("GCore_Pref", 0)
                val editor = sp.edit()

                val str_average_length = resources.getTextArray(R.array.str_average_length)
                val str_average_count = resources.getTextArray(R.array.str_average_count)

                // Delete the user average shot distance and shot counts
                for (i in 1..21) {
                    // The in-memory arrays are cleared along with the preferences, so other code
                    // reading GCoreUserData sees zeros without reloading.
                    GCoreUserData.userAverageLength[i] = 0
                    GCoreUserData.userAverageCount[i] = 0
                    editor.putInt(str_average_length[i].toString(), GCoreUserData.userAverageLength[i])
                    editor.putInt(str_average_count[i].toString(), GCoreUserData.userAverageCount[i])
                }
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply()

                // The screen closes rather than refreshing, so the cleared values are never
                // displayed here.
                finish()
            }
            .setNegativeButton(R.string.alert_dialog_cancel) { _, _ ->
            }
            .setOnCancelListener { }
            .create()

        return dialog
    }
}
