package com.mivinex.android.demo.advance

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.GCoreUtils
import com.mivinex.android.demo.R
import java.util.Locale

/**
 * This class displays the clubDistance-modified shot distance by the golf club
 * GCoreUserData.userClubLength[n]: Storing the user modification shot distance per club.
 * This class is used for entering and modifying user-defined values for the club fixed distance
 */
class AdvanceClubDistance : Activity() {

    /**
     * Called when the activity is first created. This is where we calls setContentView()
     * to declare the user interface (using a layout XML file), and initializing the user's
     * modified shot distance variables.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate our UI from its XML layout description.
        setContentView(R.layout.gcore_clubdistance)

        // init club distance edittext
        club[1] = findViewById(R.id.et_club_d1)
        club[2] = findViewById(R.id.et_club_w3)
        club[3] = findViewById(R.id.et_club_w5)
        club[4] = findViewById(R.id.et_club_w7)
        club[5] = findViewById(R.id.et_club_w9)
        club[6] = findViewById(R.id.et_club_u3)
        club[7] = findViewById(R.id.et_club_u4)
        club[8] = findViewById(R.id.et_club_u5)
        club[9] = findViewById(R.id.et_club_i2)
        club[10] = findViewById(R.id.et_club_i3)
        club[11] = findViewById(R.id.et_club_i4)
        club[12] = findViewById(R.id.et_club_i5)
        club[13] = findViewById(R.id.et_club_i6)
        club[14] = findViewById(R.id.et_club_i7)
        club[15] = findViewById(R.id.et_club_i8)
        club[16] = findViewById(R.id.et_club_i9)
        club[17] = findViewById(R.id.et_club_pw)
        club[18] = findViewById(R.id.et_club_aw)
        club[19] = findViewById(R.id.et_club_sw)
        club[20] = findViewById(R.id.et_club_58)
        club[21] = findViewById(R.id.et_club_60)

        //Set up Club Distance
        for (loop in 1..21) {
            if (club[loop] != null) {
                // Values come from GCoreUserData as held in memory and are not reloaded from
                // preferences here.
                val dist = String.format(Locale.getDefault(), "%d", GCoreUserData.userClubLength[loop])
                club[loop]!!.setText(dist)
            }
        }

        unitMeter = findViewById(R.id.bt_unitmeter)
        unitYard = findViewById(R.id.bt_unityard)

        //Set up Unit
        unitMeter.setOnClickListener {
            // The "O" text marks the selected unit. Saving checks only whether unitMeter shows
            // "O", so the two buttons must stay mutually exclusive.
            unitMeter.text = "O"
            unitYard.text = ""
        }
        unitYard.setOnClickListener {
            unitMeter.text = ""
            unitYard.text = "O"
        }

        // GetUnit() of 1 preselects yards. Any other value preselects meters.
        if (GCoreUtils.GetUnit() == 1) {
            unitMeter.text = ""
            unitYard.text = "O"
        } else {
            unitMeter.text = "O"
            unitYard.text = ""
        }

        //Set up Save Button
        val btClubModify = findViewById<Button>(R.id.bt_savedistance)
        btClubModify.setOnClickListener {
            val sp = getSharedPreferences("GCore_Pref", 0)
            val editor = sp.edit()
            val str_club_distance = resources.getTextArray(R.array.str_club_distance)
            for (loop in 1..21) {
                // An empty field is saved as 0, the same value a never-set preference reads back
                // as.
                if (club[loop]?.text.toString().length == 0) {
                    GCoreUserData.userClubLength[loop] = 0
                } else {
                    GCoreUserData.userClubLength[loop] = club[loop]?.text.toString().toInt()
                }
                editor.putInt(str_club_distance[loop].toString(), GCoreUserData.userClubLength[loop])
            }

            // Meter maps to 0 and yard to 1. unitYard and meterYard always end up equal, and only
            // meterYard is persisted.
            if (unitMeter.text.toString().equals("O")) {
                GCoreUtils.unitYard = 0
                GCoreUtils.meterYard = 0
            } else {
                GCoreUtils.unitYard = 1
                GCoreUtils.meterYard = GCoreUtils.unitYard
            }

            // The unit is stored under "key_unit" in the same preference file as the distances.
            editor.putInt("key_unit", GCoreUtils.meterYard)
            editor.apply()

            finish()
        }
    }

    private lateinit var unitMeter: Button
    private lateinit var unitYard: Button

    /**
     * These views belong to this screen, so they go with it when it is finished. Slot 0 is unused.
     */
    private val club = arrayOfNulls<EditText>(22)
}
