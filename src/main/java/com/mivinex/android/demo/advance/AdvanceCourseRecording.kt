package com.mivinex.android.demo.advance

import android.app.Activity
import android.graphics.PointF
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R

class AdvanceCourseRecording : Activity(), View.OnKeyListener {

    private var autoProgressHandler: Handler? = null
    private var layoutRecordingList: FrameLayout? = null
    private var layoutRecording: LinearLayout? = null
    private var layoutScoreCard: LinearLayout? = null
    private var layoutPreview: LinearLayout? = null
    private var buttonRecordingPar: Button? = null
    private var buttonRecordingHandicap: Button? = null
    private var buttonRecordingHole: Button? = null
    /**
     * One view per category, so each row array has MAX_RECORDING_INDEX (5) entries.
     */
    private val textviewIndexs = arrayOfNulls<TextView>(MAX_RECORDING_INDEX)
    private val textviewTargets = arrayOfNulls<TextView>(MAX_RECORDING_INDEX)
    private val buttonMarks = arrayOfNulls<Button>(MAX_RECORDING_INDEX)
    private val buttonTargets = arrayOfNulls<Button>(MAX_RECORDING_INDEX)
    private var buttonPreviewPar: Button? = null
    private var buttonPreviewHandicap: Button? = null
    private var buttonPreviewHole: Button? = null
    private var recordingName: String? = null
    private var buttonGreen1: Button? = null
    private var buttonGreen2: Button? = null
    private var recordingCourse: EditText? = null
    private val recordingTime = GCoreMain.tSYSTEMTIME()
    private var recordingDelete = false
    private var viewNewSpace: View? = null
    private var buttonNewCourse: Button? = null
    private var buttonDelete: Button? = null
    private var listCourse: _myCourseList_? = null
    private var buttonPar: Button? = null
    private var buttonHandicap: Button? = null
    private var buttonHole: Button? = null

    class _myCourseList_ {
        @JvmField
        var zone = 0
        @JvmField
        var nameKor: String? = null
        @JvmField
        var nameEng: String? = null
        var fileName: String? = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back steps from preview to recording to score card, then asks before leaving
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recordingMode == RECORDING_PREVIEW) {
                recordingMode = RECORDING_RECORDING
                layoutPreview!!.visibility = View.INVISIBLE
                layoutRecording!!.visibility = View.VISIBLE
                viewCourseRecording!!.invalidate()
                return true
            } else if (recordingMode == RECORDING_RECORDING) {
                recordingMode = RECORDING_SCORECARD
                layoutRecording!!.visibility = View.INVISIBLE
                layoutScoreCard!!.visibility = View.VISIBLE
                viewCourseRecording!!.invalidate()

                return true
            } else if (recordingMode == RECORDING_SCORECARD) {
                onRecordingDialog(DIALOG_QUITMYCOURSE)!!.show()
                return true
            }
            // Only reached when recordingMode is none of the three screens above, which is the
            // course list. There, back first leaves delete mode, restores the button label, shows
            // the new-course button and refreshes the list, instead of closing.
            if (recordingDelete) {
                recordingDelete = false
                buttonDelete!!.setText(R.string.system_delete)
                buttonNewCourse!!.visibility = View.VISIBLE
                (listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()
                return true
            }
            // Outside delete mode, back falls through to the default Activity handling.
            recordingDelete = false
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * All of this state is static, so it outlives any single activity instance and is shared by
     * every instance.
     */
    companion object {
        @JvmField
        var myCourseListMax = 0
        /**
         * Fixed capacity of 1024 course entries.
         */
        @JvmField
        var myCourseList = arrayOfNulls<_myCourseList_>(1024)

        private var viewCourseRecording: ViewCourseRecording? = null
        private var listRecording: ListView? = null
        private var recordingMode = 0
        private var recordingHole = 0
        /**
         * One value per hole, for 18 holes.
         */
        private val recordingPar = IntArray(18)
        private val recordingHandicap = IntArray(18)
        private var recordingIndex = 0
        private val recordingCurrent = IntArray(MAX_RECORDING_INDEX)
        /**
         * One slot per hole per category: 18 * 5 = 90 entries.
         */
        private val recordingMarked = IntArray(18 * MAX_RECORDING_INDEX)

        private val sortUpDown = IntArray(2)
        private var sortOrder = 0
        private var touchedPoint = PointF()
        private const val MAX_RECORDING_INDEX = 5
        private const val MAX_RECORDING_TEEBOX = 8
        private const val MAX_RECORDING_IP = 8
        private const val MAX_RECORDING_BUNKER = 16
        private const val MAX_RECORDING_WATER = 8
        private const val MAX_RECORDING_GREEN = 2
        const val MAX_RECORDING_GREEN_DATA = 48
        private const val MAX_RECORDING_HOLE = 18
        /**
         * Per-category item limits, indexed by RECORDING_TEEBOX..RECORDING_GREEN. Bunker, water
         * and green are doubled, e.g. 16 * 2 = 32 bunker slots per hole, which matches
         * recordingBunker at 18 * 16 * 2 = 576.
         */
        private val recordingMax = intArrayOf(
            MAX_RECORDING_TEEBOX,
            MAX_RECORDING_IP,
            MAX_RECORDING_BUNKER * 2,
            MAX_RECORDING_WATER * 2,
            MAX_RECORDING_GREEN * 2
        )
        private val recordingTarget = arrayOf("Front", "Center", "Back")
        /**
         * One letter per category, in the same order as recordingMax.
         */
        private val recordingString = arrayOf("T", "I", "B", "W", "G")
        /**
         * RECORDING_LIST goes with the recordingMode values 1 to 3 below. The category constants
         * share the value 0 but index recordingMax.
         */
        private const val RECORDING_LIST = 0
        private const val RECORDING_TEEBOX = 0
        private const val RECORDING_IP = 1
        private const val RECORDING_BUNKER = 2
        private const val RECORDING_WATER = 3
        private const val RECORDING_GREEN = 4
        /**
         * Dialog ids are shifted left by 15, giving 2 shl 15 = 65536 up to 8 shl 15 = 262144.
         * DIALOG_LOADMYCOURSE takes its base of 2 from RECORDING_BUNKER.
         */
        private const val DIALOG_LOADMYCOURSE = RECORDING_BUNKER shl 15
        private const val DIALOG_DELETEMYCOURSE = 4 shl 15
        private const val DIALOG_SAVEMYCOURSE = 6 shl 15
        private const val DIALOG_QUITMYCOURSE = 8 shl 15
        private const val RECORDING_SCORECARD = 1
        private const val RECORDING_RECORDING = 2
        private const val RECORDING_PREVIEW = 3
        private var recordingGreenData = arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_GREEN_DATA)
        private var recordingTeebox = arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_HOLE * MAX_RECORDING_TEEBOX)
        private var recordingIP = arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_HOLE * MAX_RECORDING_IP)
        private var recordingBunker =
            arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_HOLE * MAX_RECORDING_BUNKER * 2)
        private var recordingWater = arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_HOLE * MAX_RECORDING_WATER * 2)
        private var recordingGreen = arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_HOLE * MAX_RECORDING_GREEN * 2)
        private var recordingClub: Button? = null
        private var recordingDate: Button? = null
        private var setNeedsUpdate = false
    }
}
