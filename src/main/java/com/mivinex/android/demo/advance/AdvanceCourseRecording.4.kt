package com.mivinex.android.demo.advance

import android.app.Activity
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R
import java.util.Locale
import java.util.Objects
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Recording state lives in the companion object, so it outlives any single activity instance and
 * is shared by all of them.
 */
class AdvanceCourseRecording : Activity(), View.OnKeyListener {

    companion object {
        private var viewCourseRecording: ViewCourseRecording? = null
        private var setNeedsUpdate: Boolean = false

        private var recordingMode = 0
        private var recordingHole = 0
        private var recordingIndex = 0     // {teebox: 0, IP: 1, bunker: 2, water: 3, green: 4}
        private val recordingPar = IntArray(18)
        private val recordingHandicap = IntArray(18)
        /**
         * Next slot to fill for each category, indexed like recordingIndex; it stays in 0 until
         * recordingMax - 1.
         */
        private val recordingCurrent = IntArray(5)
        /**
         * Five bitmasks per hole at hole * 5 + category; bit n means slot n holds a point. Bunker
         * uses up to 32 slots, so bit 31 is the sign bit.
         */
        private val recordingMarked = IntArray(18 * 5)
        private val recordingMax = intArrayOf(8, 8, 32, 16, 4)
        /**
         * 48 ring points around the selected green, filled by SetGreenData.
         */
        private var recordingGreenData: Array<GCoreMain.TypeData_?> = arrayOfNulls(8 * 6)
        private var recordingTeebox: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * recordingMax[0])
        private var recordingIP: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * recordingMax[1])
        private var recordingBunker: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * recordingMax[2])
        private var recordingWater: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * recordingMax[3])
        /**
         * Four slots per hole, the same count as recordingMax[4]. Slots 0 and 1 are front and
         * center of the first green; slots 2 and 3 are those of the second.
         */
        private var recordingGreen: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 4)

        /** Mark Action Listener **/
        private fun onCreateLambda20(me: AdvanceCourseRecording, view: View) {me.OnMarkAction(recordingTeebox, 8)}
        private fun onCreateLambda21(me: AdvanceCourseRecording, view: View) {me.OnMarkAction(recordingIP, 8)}
        private fun onCreateLambda22(me: AdvanceCourseRecording, view: View) {me.OnMarkAction(recordingBunker, 32)}
        private fun onCreateLambda23(me: AdvanceCourseRecording, view: View) {me.OnMarkAction(recordingWater, 16)}
        private fun onCreateLambda24(me: AdvanceCourseRecording, view: View) {me.OnMarkAction(recordingGreen, 4)}
        private fun onCreateLambda25(view: View) {
            recordingIndex = 0
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }
        private fun onCreateLambda26(view: View) {
            recordingIndex = 1
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }
        private fun onCreateLambda27(view: View) {
            recordingIndex = 2
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }
        private fun onCreateLambda28(view: View) {
            recordingIndex = 3
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }
        private fun onCreateLambda29(view: View) {
            recordingIndex = 4
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }

        /** Next Slot and Green Action Listeners **/
        private fun onCreateLambda16(view: View) {
            // Stops at the last slot, so later marks overwrite that slot instead of running into
            // the next hole.
            if (recordingCurrent[recordingIndex] < recordingMax[recordingIndex] - 1) {
                recordingCurrent[recordingIndex]++
                setNeedsUpdate = true
                viewCourseRecording!!.invalidate()
            }
        }
        private fun onCreateLambda17(me: AdvanceCourseRecording, view: View) {
            // 0x3 requires green slots 0 and 1 both marked, so SetGreenData never gets an unset
            // front or center.
            if (recordingMarked[recordingHole * 5 + 4] and 0x3 == 0x3) {
                me.SetGreenData(recordingGreen[recordingMax[4] * recordingHole], recordingGreen[recordingMax[4] * recordingHole + 1])
                me.buttonGreen1!!.setTextColor(Color.RED)
                me.buttonGreen2!!.setTextColor(Color.BLUE)

                recordingMode = 3
                me.layoutRecording!!.visibility = View.INVISIBLE
                me.layoutPreview!!.visibility = View.VISIBLE

                // recordingHole is zero-based, so one is added for display.
                me.buttonPreviewHole!!.text = String.format(Locale.getDefault(), "Hole: %d", recordingHole + 1)
                me.buttonPreviewPar!!.text = String.format(Locale.getDefault(), "Par: %d", recordingPar[recordingHole])
                me.buttonPreviewHandicap!!.text = String.format(Locale.getDefault(), "Handi: %d", recordingHandicap[recordingHole])

                viewCourseRecording!!.invalidate()
            }
        }
        private fun onCreateLambda18(me: AdvanceCourseRecording, view: View) {
            if (recordingMarked[recordingHole * 5 + 4] and 0x3 == 0x3) {
                me.SetGreenData(recordingGreen[recordingMax[4] * recordingHole], recordingGreen[recordingMax[4] * recordingHole + 1])
                me.buttonGreen1!!.setTextColor(Color.RED)
                me.buttonGreen2!!.setTextColor(Color.BLUE)
                viewCourseRecording!!.invalidate()
            }
        }
        private fun onCreateLambda19(me: AdvanceCourseRecording, view: View) {
            // 0xC requires green slots 2 and 3, the second green's front and center.
            if (recordingMarked[recordingHole * 5 + 4] and 0xC == 0xC) {
                me.SetGreenData(recordingGreen[recordingMax[4] * recordingHole + 2], recordingGreen[recordingMax[4] * recordingHole + 3])
                me.buttonGreen1!!.setTextColor(Color.BLUE)
                me.buttonGreen2!!.setTextColor(Color.RED)
                viewCourseRecording!!.invalidate()
            }
        }
    }

    class _myCourseList_ {
        @JvmField var zone = 0
        @JvmField var nameEng: String? = null
        @JvmField var nameKor: String? = null
        var fileName: String? = null
    }

    private var listCourse: _myCourseList_? = null
    private var recordingCourse: EditText? = null
    private var recordingName: String? = null
    private var buttonGreen1: Button? = null
    private var buttonGreen2: Button? = null

    private var layoutRecording: LinearLayout? = null
    private var layoutPreview: LinearLayout? = null

    private var buttonPreviewHole: Button? = null
    private var buttonPreviewPar: Button? = null
    private var buttonPreviewHandicap: Button? = null

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            val inputMethodManager = Objects.requireNonNull(getSystemService(INPUT_METHOD_SERVICE), "null cannot be cast to non-null type android.view.inputmethod.InputMethodManager") as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(recordingCourse!!.windowToken, 0)
            // An empty name is replaced by the default course name.
            if (recordingCourse!!.text.toString() == "")
                recordingCourse!!.setText(R.string.main_my_course)
            recordingName = recordingCourse!!.text.toString()
            recordingCourse!!.isCursorVisible = false
            if (listCourse != null) {
                listCourse!!.nameKor = recordingName
                UpdateMyCourseList()
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            recordingCourse!!.setText(recordingName)
            recordingCourse!!.isCursorVisible = false
        }
        return false
    }

    /**
     * Stores the current position in the slot chosen by recordingIndex. max must equal that
     * category's per-hole slot count. A position of exactly 0,0 is treated as no fix and ignored.
     */
    private fun OnMarkAction(buffer: Array<GCoreMain.TypeData_?>, max: Int) {
        val longitude = GCoreMain.longitude
        val latitude = GCoreMain.latitude
        if (longitude == 0.0 && latitude == 0.0) return
        val index = recordingHole * max + recordingCurrent[recordingIndex]
        buffer[index] = GCoreMain.TypeData_()
        buffer[index]!!.x = longitude
        buffer[index]!!.y = latitude
        recordingMarked[recordingHole * 5 + recordingIndex] = recordingMarked[recordingHole * 5 + recordingIndex] or (1 shl recordingCurrent[recordingIndex])
        // The cursor stays on the last slot once it is full, so repeated marks replace it.
        if (recordingCurrent[recordingIndex] < recordingMax[recordingIndex] - 1)
            recordingCurrent[recordingIndex]++
        setNeedsUpdate = true
        viewCourseRecording!!.invalidate()
    }

    /**
     * Places 48 points on a circle around center, whose radius R is the front-to-center distance.
     * Math is done in micro-degrees (x1e6). Each entry of recordingGreenData must already be
     * allocated, or the !! accesses throw.
     */
    fun SetGreenData(front: GCoreMain.TypeData_?, center: GCoreMain.TypeData_?) {
        val R = sqrt(((center!!.x - front!!.x) * 1e6).pow(2) + ((center.y - front.y) * 1e6).pow(2))
        // Example: R = 600 gives interval 70. At i = 5 the offsets are 350 and sqrt(600² - 350²) ≈
        // 487.3, so every point lies R from center. interval * i never exceeds 0.7 * 5/6 of R, so
        // the sqrt argument stays positive.
        val interval = 0.7 * R / 6
        for (i in 0..5) {
            val front_X0 = sqrt(R.pow(2) - (interval * i).pow(2)) / 1e6
            val front_Y0 = interval * i / 1e6
            // Each pair fills mirrored indices: i and 47 - i, 12 + i and 11 - i, 24 + i and 23 -
            // i, 36 + i and 35 - i. Together they cover 0..47 exactly once.
            recordingGreenData[i]!!.x = center.x - front_X0; recordingGreenData[i]!!.y = center.y - front_Y0
            recordingGreenData[48 - i - 1]!!.x = center.x - front_X0; recordingGreenData[48 - i - 1]!!.y = center.y + front_Y0
            val left_X0  = interval * i / 1e6
            val left_Y0  = sqrt(R.pow(2) - (interval * i).pow(2)) / 1e6
            recordingGreenData[12 + i]!!.x = center.x + left_X0;  recordingGreenData[12 + i]!!.y = center.y - left_Y0
            recordingGreenData[12 - i - 1]!!.x = center.x - left_X0;  recordingGreenData[12 - i - 1]!!.y = center.y - left_Y0
            val right_X0 = sqrt(R.pow(2) - (interval * i).pow(2)) / 1e6
            val right_Y0 = interval * i / 1e6
            recordingGreenData[24 + i]!!.x = center.x + right_X0; recordingGreenData[24 + i]!!.y = center.y + right_Y0
            recordingGreenData[24 - i - 1]!!.x = center.x + right_X0; recordingGreenData[24 - i - 1]!!.y = center.y - right_Y0
            val back_X0 = interval * i / 1e6
            val back_Y0 = sqrt(R.pow(2) - (interval * i).pow(2)) / 1e6
            recordingGreenData[36 + i]!!.x = center.x - back_X0; recordingGreenData[36 + i]!!.y = center.y + back_Y0
            recordingGreenData[36 - i - 1]!!.x = center.x + back_X0; recordingGreenData[36 - i - 1]!!.y = center.y + back_Y0
        }
    }

}
