/*
 * Shows the in-round play menu as an icon list and carries out the chosen entry. onCreate fills
 * the shared icon table and binds a SimpleAdapter over getData, which pairs each string of
 * R.array.str_play_menu with the icon at the same index. onListItemClick dispatches on list
 * position using the PLAY_ constants. Some entries edit GCoreMain.courseData directly, set
 * PlayPlayMode.setNeedsUpdate, restart listening on PlayPlayMode.viewPlayMode and finish. Others
 * open a sub-activity; three of them start it for a result, and an OK result closes the menu the
 * same way. The result-mode entry chains AlertDialogs built by onPlayMenuDialog, which store the
 * choice both in PlayPlayMode.resultManual and in the "GCore_Pref" preferences.
 */
package com.mivinex.android.demo.play

import android.app.AlertDialog
import android.app.Dialog
import android.app.ListActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.SimpleAdapter

import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.R

class PlayPlayMenu : ListActivity() {

    /**
     * Back restarts listening on the play-mode view and then still passes the key to the default
     * handling, so the menu closes as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GCoreMain.startListening(this, PlayPlayMode.viewPlayMode)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is not checked because every child is started with 0. Only RESULT_OK
        // closes the menu; a cancelled child leaves it open.
        if (resultCode == RESULT_OK) {
            GCoreMain.startListening(this, PlayPlayMode.viewPlayMode)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.play_menu)

        // Icons for the menu entries, in the order of R.array.str_play_menu
        imageNumber[0] = R.drawable.icon_delmark
        imageNumber[1] = R.drawable.icon_holenote
        imageNumber[2] = R.drawable.icon_courseinfo
        imageNumber[3] = R.drawable.icon_greenslope
        imageNumber[4] = R.drawable.icon_getdist
        imageNumber[5] = R.drawable.icon_holeadjust
        imageNumber[6] = R.drawable.icon_setpin
        imageNumber[7] = R.drawable.icon_deladjust
        imageNumber[8] = R.drawable.icon_resetpin
        imageNumber[9] = R.drawable.icon_result
        imageNumber[10] = R.drawable.icon_help
        // Entries 10 and 11 share the help icon.
        imageNumber[11] = R.drawable.icon_help

        // The cast is needed because getData returns List<*>. The adapter binds the "icon" key to
        // R.id.menu_icon and "title" to R.id.menu_text.
        @Suppress("UNCHECKED_CAST")
        val adapter = SimpleAdapter(this,
                getData() as MutableList<Map<String, *>>, R.layout.gcore_iconmenu_list,
                arrayOf("icon", "title"),
                intArrayOf(R.id.menu_icon, R.id.menu_text))
        listAdapter = adapter
        listView.isTextFilterEnabled = true

    }

    /**
     * Builds one map per string in R.array.str_play_menu, with entry i taking imageNumber[i]. The
     * string array must therefore not be longer than imageNumber (13 slots), and its order must
     * match the PLAY_ position constants.
     */
    protected fun getData(): List<*> {
        val myData = mutableListOf<MutableMap<String, Any>>()

        val entry = resources.getTextArray(R.array.str_play_menu)
        val len = entry.size
        for (i in 0 until len) {
            val map = HashMap<String, Any>()
            map.put("icon", imageNumber[i])
            map.put("title", entry[i].toString())
            myData.add(map)
        }
        return myData
    }

    /**
     * The position is used directly as the menu index, so it relies on str_play_menu being in
     * PLAY_ constant order.
     */
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {

        val cd = GCoreMain.courseData

        when (position) {
            PLAY_DELETEMARK -> {
                // Passes the sum of h_offset and f_second as the mark to delete.
                GCoreUserData.DeleteMark(cd.h_offset + cd.f_second)
                PlayPlayMode.setNeedsUpdate = true
                GCoreMain.startListening(this, PlayPlayMode.viewPlayMode)
                finish()

            }

            PLAY_HOLENOTE -> {
                val iNote = Intent(baseContext, PlayHoleNote::class.java)
                startActivity(iNote)
            }

            PLAY_COURSEINFO -> {
                val iPinfo = Intent(baseContext, PlayCourseInformation::class.java)
                startActivity(iPinfo)
            }

            PLAY_GREENSLOPE -> {
                val iSlope = Intent(baseContext, PlayGreenSlope::class.java)
                startActivity(iSlope)
            }

            // These three entries are started for a result so that an OK from the child also
            // closes this menu in onActivityResult.
            PLAY_PINDISTANCE -> {
                val iDistance = Intent(baseContext, PlayPinDistance::class.java)
                startActivityForResult(iDistance, 0)
            }

            PLAY_ADJUSTHOLE -> {
                // When cd.area equals 99999999, the click does nothing and the menu stays open.
                if (cd.area == 99999999) return
                val iAdjust = Intent(baseContext, PlayAdjustHole::class.java)
                startActivityForResult(iAdjust, 0)
            }

            PLAY_SETPIN -> {
                val iSetPin = Intent(baseContext, PlaySetPin::class.java)
                startActivityForResult(iSetPin, 0)
            }

            PLAY_DELADJUST -> {
                if (cd.area == 99999999) return
                // move holds the negation of the stored offset. For example, a stored (3.5, -2.0)
                // gives (-3.5, 2.0), which is passed to PlayAdjustHole.adjustCourseData.
                val move = GCoreMain.TypeData_()
                val off = cd.h_offset

                // Undo the adjustment stored for the current hole
                if (cd.adjust.one_f != 0) {
                    // The undo only happens when the adjustment count is nonzero and the slot at
                    // h_offset belongs to the current hole. Otherwise nothing is changed, but the
                    // backup reset and the return to play mode below still run.
                    if (cd.adjust.one[off]?.hole == cd.curr_hole) {
                        cd.adjust.one_f--

                        move.x = -cd.adjust.one[off]?.data?.x!!
                        move.y = -cd.adjust.one[off]?.data?.y!!
                        cd.adjust.one[off]?.hole = -1
                        cd.adjust.one[off]?.course = 0
                        cd.adjust.one[off]?.data?.x = 0.0
                        cd.adjust.one[off]?.data?.y = 0.0

                        // Saving after the slot is cleared means the stored data no longer
                        // contains this adjustment.
                        PlayAdjustHole.saveAdjustData(cd)
                        PlayAdjustHole.adjustCourseData(move)

                        // A NullPointerException from InitHole is caught and ignored, so
                        // SetHoleNumber and the update flag still run.
                        try {
                            GCoreMapDisplay.InitHole(cd, cd.curr_course, cd.curr_hole)
                        } catch (e: NullPointerException) {
                        }

                        PlayPlayMode.SetHoleNumber(cd)

                        PlayPlayMode.setNeedsUpdate = true
                    }
                }

                // GCoreMapDisplay Backup Value Reset
                GCoreMapDisplay.resetBackupValue()

                GCoreMain.startListening(this, PlayPlayMode.viewPlayMode)
                finish()
            }

            PLAY_RESETPIN -> {
                // Sets the current green's pin to 0,0 and moves currCenter to that green's center.
                // If the hole or center entry is null, the coordinate becomes 0.0.
                val green = GCoreMapDisplay.GetCurrentGreen()
                cd.hole[cd.h_offset]?.pin_x?.set(green, 0)
                cd.hole[cd.h_offset]?.pin_y?.set(green, 0)
                GCoreMapDisplay.currCenter.x = (cd.hole[cd.h_offset]?.center?.get(green))?.x ?: 0.0
                GCoreMapDisplay.currCenter.y = (cd.hole[cd.h_offset]?.center?.get(green))?.y ?: 0.0
                PlayPlayMode.setNeedsUpdate = true
                GCoreMain.startListening(this, PlayPlayMode.viewPlayMode)
                finish()
            }

            PLAY_RESULTMODE -> {
                onPlayMenuDialog(DIALOG_RESULTMODE)!!.show()
            }

            PLAY_MENUHELP -> {
                val iHelp = Intent(baseContext, PlayMenuHelp::class.java)
                startActivity(iHelp)
            }

            PLAY_SCREENHELP -> {
                val iScreen = Intent(baseContext, PlayScreenHelp::class.java)
                startActivity(iScreen)
            }
        }
    }

    /**
     * Returns null for any id other than the three DIALOG_ constants, and callers apply !!, so
     * only those ids may be passed.
     */
    protected fun onPlayMenuDialog(id: Int): Dialog? {
        val dialog: Dialog?

        when (id) {
            DIALOG_RESULTMODE -> {
                val auto: String
                val manual: String
                // The "1" variant of a label goes to the button of the mode that is currently
                // selected. For example, resultManual = true uses result_auto with result_manual1.
                if (PlayPlayMode.resultManual) {
                    auto = getString(R.string.result_auto)
                    manual = getString(R.string.result_manual1)
                } else {
                    auto = getString(R.string.result_auto1)
                    manual = getString(R.string.result_manual)
                }
                dialog = AlertDialog.Builder(this@PlayPlayMenu)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.result_mode)
                        .setMessage(R.string.result_message)
                        .setPositiveButton(auto) { dialog1, which ->

                            PlayPlayMode.resultManual = false

                            // Stores the choice under key_resultmode (false means auto, true means
                            // manual). apply writes it to disk asynchronously.
                            val pref = getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE)
                            val editor = pref.edit()
                            editor.putBoolean("key_resultmode", false)
                            editor.apply()

                            dialog1.dismiss()
                            // After the choice dialog closes, a confirmation dialog for the
                            // selected mode is shown.
                            onPlayMenuDialog(DIALOG_RESULTAUTO)!!.show()
                        }
                        .setNegativeButton(manual) { dialog1, whichButton ->

                            PlayPlayMode.resultManual = true

                            val pref = getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE)
                            val editor = pref.edit()
                            editor.putBoolean("key_resultmode", true)
                            editor.apply()

                            dialog1.dismiss()
                            onPlayMenuDialog(DIALOG_RESULTMANUAL)!!.show()
                        }
                        .setOnCancelListener { dialog1 ->
                            // Nothing to do
                        }
                        .create()
            }
            // The confirmation dialogs take no action; the OK button and cancel simply dismiss
            // them.
            DIALOG_RESULTAUTO -> dialog = AlertDialog.Builder(this@PlayPlayMenu)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.selected_auto)
                    .setMessage(R.string.auto_message)
                    .setPositiveButton(R.string.alert_dialog_ok) { dialog1, whichButton ->
                        // Nothing to do
                    }
                    .setOnCancelListener { dialog1 ->
                        // Nothing to do
                    }
                    .create()
            DIALOG_RESULTMANUAL -> dialog = AlertDialog.Builder(this@PlayPlayMenu)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.selected_manual)
                    .setMessage(R.string.manual_message)
                    .setPositiveButton(R.string.alert_dialog_ok) { dialog1, whichButton ->
                        // Nothing to do
                    }
                    .setOnCancelListener { dialog1 ->
                        // Nothing to do
                    }
                    .create()
            else -> dialog = null
        }

        return dialog
    }

    /**
     * PLAY_ values are list positions 0 to 11 in menu order. The DIALOG_ ids are used only by
     * onPlayMenuDialog.
     */
    companion object {
        const val PLAY_DELETEMARK = 0
        const val PLAY_HOLENOTE = 1
        const val PLAY_COURSEINFO = 2
        const val PLAY_GREENSLOPE = 3
        const val PLAY_PINDISTANCE = 4
        const val PLAY_ADJUSTHOLE = 5
        const val PLAY_SETPIN = 6
        const val PLAY_DELADJUST = 7
        const val PLAY_RESETPIN = 8
        const val PLAY_RESULTMODE = 9
        const val PLAY_MENUHELP = 10
        const val PLAY_SCREENHELP = 11

        /**
         * Shared by every instance of the activity and refilled on each onCreate. Only indices 0
         * to 11 are set.
         */
        private val imageNumber = IntArray(13)
        private const val DIALOG_RESULTMODE = 1
        private const val DIALOG_RESULTAUTO = 2
        private const val DIALOG_RESULTMANUAL = 3
    }

}
