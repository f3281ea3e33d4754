package com.mivinex.android.demo.play

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R

class PlaySelectClub : Activity() {
    private var selectingClub = 0
    /**
     * 22 slots so index equals club number 1..21; slot 0 stays null and means no club.
     */
    var clubNumber = arrayOfNulls<Button>(22)

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears the mark and resets previousClub, so the next selectOnly opening starts
            // with no club marked.
            clubNumber[selectingClub]?.text = ""
            previousClub = 0
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.select_club)
        setContentView(R.layout.gcore_selectclub)
        // selectOnly reopens on the club last chosen in this mode; otherwise it starts from the
        // club stored in GCoreUserData.
        selectingClub = if (selectOnly) previousClub else GCoreUserData.club_number
        clubNumber[1] = findViewById(R.id.bt_club_d1)
        clubNumber[2] = findViewById(R.id.bt_club_w3)
        clubNumber[3] = findViewById(R.id.bt_club_w5)
        clubNumber[4] = findViewById(R.id.bt_club_w7)
        clubNumber[5] = findViewById(R.id.bt_club_w9)
        clubNumber[6] = findViewById(R.id.bt_club_u3)
        clubNumber[7] = findViewById(R.id.bt_club_u4)
        clubNumber[8] = findViewById(R.id.bt_club_u5)
        clubNumber[9] = findViewById(R.id.bt_club_i2)
        clubNumber[10] = findViewById(R.id.bt_club_i3)
        clubNumber[11] = findViewById(R.id.bt_club_i4)
        clubNumber[12] = findViewById(R.id.bt_club_i5)
        clubNumber[13] = findViewById(R.id.bt_club_i6)
        clubNumber[14] = findViewById(R.id.bt_club_i7)
        clubNumber[15] = findViewById(R.id.bt_club_i8)
        clubNumber[16] = findViewById(R.id.bt_club_i9)
        clubNumber[17] = findViewById(R.id.bt_club_pw)
        clubNumber[18] = findViewById(R.id.bt_club_aw)
        clubNumber[19] = findViewById(R.id.bt_club_sw)
        clubNumber[20] = findViewById(R.id.bt_club_58)
        clubNumber[21] = findViewById(R.id.bt_club_60)
        for (i in 1..21) {
            clubNumber[i]?.setOnClickListener { v -> SetSelectingClub(v as Button) }
        }
        // Slot 0 is never filled, so a starting value of 0 marks no button.
        clubNumber[selectingClub]?.text = "O"
        findViewById<Button>(R.id.bt_selectok).setOnClickListener {
                // selectOnly only records the choice for the caller; otherwise the choice is
                // stored and the play-mode club button shows its drawable.
                if (selectOnly) {
                    previousClub = selectingClub
                    setResult(RESULT_OK)
                } else {
                    GCoreUserData.SetSelectedClub(selectingClub)
                    PlayPlayMode.buttonSelectedClub!!.setBackgroundResource(
                        GCoreMain.drawableClub[selectingClub]
                    )
                }
                finish()
            }
    }

    private fun SetSelectingClub(button: Button) {
        var i = 1
        // Linear scan of slots 1..21; i reaches 22 only when the button is not in the array.
        while (i < 22) {
            if (button == clubNumber[i]) {
                break
            }
            i++
        }
        if (i >= 22) {
            return
        }
        // Clear the old mark before moving it, so only one button ever shows "O".
        clubNumber[selectingClub]?.text = ""
        selectingClub = i
        clubNumber[selectingClub]!!.text = "O"
    }

    companion object {
        var selectOnly = false
        var previousClub = 0
    }
}
