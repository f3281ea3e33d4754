/*
 * Lets the user pick one of 21 club buttons and marks the current choice with the text "O". The
 * starting choice is previousClub when selectOnly is set, otherwise GCoreUserData.club_number.
 * selectOnly is read from the companion object, so it must be set before the activity starts. Each
 * button click goes through SetSelectingClub, which moves the mark. The OK button then either
 * keeps the choice in previousClub and returns RESULT_OK, or saves it with
 * GCoreUserData.SetSelectedClub and repaints PlayPlayMode.buttonSelectedClub.
 */
package com.mivinex.android.demo.play

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R

class PlaySelectClub : Activity() {
    /**
     * Array index of the marked club; buttons sit at 1 to 21, and index 0 has no button, so the
     * null-safe calls skip it.
     */
    private var selectingClub = 0
    var buttonClubs = arrayOfNulls<Button>(GCoreUserData.CLUB_MAX)

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears the mark and resets previousClub to 0, so the next select-only launch
            // starts with no club marked.
            buttonClubs[selectingClub]?.text = ""
            previousClub = 0
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.select_club)
        setContentView(R.layout.gcore_selectclub)
        selectingClub = if (selectOnly) previousClub else GCoreUserData.club_number
        // Slot 0 stays null, and index 21 is written, so CLUB_MAX must be at least 22.
        buttonClubs[1] = findViewById(R.id.bt_club_d1)
        buttonClubs[2] = findViewById(R.id.bt_club_w3)
        buttonClubs[3] = findViewById(R.id.bt_club_w5)
        buttonClubs[4] = findViewById(R.id.bt_club_w7)
        buttonClubs[5] = findViewById(R.id.bt_club_w9)
        buttonClubs[6] = findViewById(R.id.bt_club_u3)
        buttonClubs[7] = findViewById(R.id.bt_club_u4)
        buttonClubs[8] = findViewById(R.id.bt_club_u5)
        buttonClubs[9] = findViewById(R.id.bt_club_i2)
        buttonClubs[10] = findViewById(R.id.bt_club_i3)
        buttonClubs[11] = findViewById(R.id.bt_club_i4)
        buttonClubs[12] = findViewById(R.id.bt_club_i5)
        buttonClubs[13] = findViewById(R.id.bt_club_i6)
        buttonClubs[14] = findViewById(R.id.bt_club_i7)
        buttonClubs[15] = findViewById(R.id.bt_club_i8)
        buttonClubs[16] = findViewById(R.id.bt_club_i9)
        buttonClubs[17] = findViewById(R.id.bt_club_pw)
        buttonClubs[18] = findViewById(R.id.bt_club_aw)
        buttonClubs[19] = findViewById(R.id.bt_club_sw)
        buttonClubs[20] = findViewById(R.id.bt_club_58)
        buttonClubs[21] = findViewById(R.id.bt_club_60)
        for (i in 1..21) {
            buttonClubs[i]?.setOnClickListener { v -> SetSelectingClub(v as Button) }
        }
        buttonClubs[selectingClub]?.text = "O"
        findViewById<Button>(R.id.bt_selectok).setOnClickListener {
                if (selectOnly) {
                    previousClub = selectingClub
                    setResult(RESULT_OK)
                } else {
                    GCoreUserData.SetSelectedClub(selectingClub)
                    // Needs PlayPlayMode.buttonSelectedClub to be set already; the same club index
                    // picks the drawable from GCoreMain.drawableClub.
                    PlayPlayMode.buttonSelectedClub!!.setBackgroundResource(
                        GCoreMain.drawableClub[selectingClub]
                    )
                }
                finish()
            }
    }

    /**
     * Finds the clicked button's index by a linear search over 1 to 21, and nothing changes if it
     * isn't found (i reaches 22). Example: clicking the button at index 5 while 2 is marked clears
     * index 2 and marks 5.
     */
    private fun SetSelectingClub(button: Button) {
        var i = 1
        while (i < 22) {
            if (button == buttonClubs[i]) {
                break
            }
            i++
        }
        if (i >= 22) {
            return
        }
        buttonClubs[selectingClub]?.text = ""
        selectingClub = i
        buttonClubs[selectingClub]!!.text = "O"
    }

    companion object {
        var selectOnly = false
        var previousClub = 0
    }
}
