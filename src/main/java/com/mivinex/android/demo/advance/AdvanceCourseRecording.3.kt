package com.mivinex.android.demo.advance

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R
import java.util.Locale

class AdvanceCourseRecording : Activity(), View.OnKeyListener {

    private var layoutScoreCard: LinearLayout? = null
    private var layoutRecording: LinearLayout? = null
    private var recordingCourse: EditText? = null
    private var layoutRecordingList: FrameLayout? = null
    private var buttonHole: Button? = null
    private var buttonPar: Button? = null
    private var buttonHandicap: Button? = null
    private var buttonRecordingHole: Button? = null
    private var buttonRecordingPar: Button? = null
    private var buttonRecordingHandicap: Button? = null

    private var listCourse: AdvanceCourseRecording._myCourseList_? = null
    private var recordingName: String? = null
    private val recordingTime = GCoreMain.tSYSTEMTIME()
    private var recordingDelete = false
    private var autoProgressHandler: Handler? = null
    private fun onCreateLambda4(activity: AdvanceCourseRecording, v: View) {
        activity.recordingDelete = false
        // Mode 1 goes with the score card layout shown below; onCreateLambda5 sets mode 2 along
        // with the recording layout.
        recordingMode = 1; recordingHole = 0
        // Clears all 90 masks so no marks carry over from a previous recording.
        for (i in 0..89) recordingMarked[i] = 0
        for (i in 1..17) {
            recordingPar[i] = 0; recordingHandicap[i] = 0
        }
        // Only hole 0 gets defaults here; holes 1 to 17 stay 0 until the hole buttons visit them.
        recordingPar[0] = 4; recordingHandicap[0] = 1
        GCoreMain.startListening(activity, null)
        GCoreMain.GetSystemTime(activity.recordingTime)
        activity.recordingCourse!!.setText(R.string.main_my_course)
        activity.recordingName = activity.getString(R.string.main_my_course)
        activity.listCourse = null
        activity.layoutRecordingList!!.visibility = View.INVISIBLE
        activity.layoutScoreCard!!.visibility = View.VISIBLE
        // Holes are shown 1-based, so index 0 displays "Hole: 1".
        activity.buttonHole!!.text = String.format(
            Locale.getDefault(),
            "Hole: %d",
            recordingHole + 1
        )
        activity.buttonPar!!.text = String.format(
            Locale.getDefault(),
            "Par: %d",
            recordingPar[recordingHole]
        )
        activity.buttonHandicap!!.text = String.format(
            Locale.getDefault(), "Handi: %d",
            recordingHandicap[recordingHole]
        )
        viewCourseRecording!!.invalidate()
    }

    private fun onCreateLambda5(activity: AdvanceCourseRecording, v: View) {
        recordingMode = 2
        // Rebuilds the five current values from this hole's stored masks, so the recording layout
        // opens on what was already marked, each kept within 0 .. recordingMax[n] - 1.
        for (n in 0..4) {
            recordingCurrent[n] = 0
            // count the bits set for this item on the current hole
            for (m in 0 until recordingMax[n]) if (recordingMarked[recordingHole * 5 + n] shr m and 1 == 1) recordingCurrent[n]++
            if (recordingCurrent[n] >= recordingMax[n]) recordingCurrent[n] =
                recordingMax[n] - 1
        }
        // Editing always restarts at item 0.
        recordingIndex = 0
        activity.layoutScoreCard!!.visibility = View.INVISIBLE
        activity.layoutRecording!!.visibility = View.VISIBLE
        setNeedsUpdate = true
        activity.buttonRecordingHole!!.text = String.format(
            Locale.getDefault(),
            "Hole: %d",
            recordingHole + 1
        )
        activity.buttonRecordingPar!!.text = String.format(
            Locale.getDefault(),
            "Par: %d",
            recordingPar[recordingHole]
        )
        activity.buttonRecordingHandicap!!.text = String.format(
            Locale.getDefault(), "Handi: %d",
            recordingHandicap[recordingHole]
        )
        viewCourseRecording!!.invalidate()
    }

    private fun onCreateLambda7(activity: AdvanceCourseRecording, v: View) {
        val dialog = activity.onRecordingDialog(196608)!!
        dialog.show()
        // SaveRecordingData runs off the main thread while the dialog is showing; afterwards an
        // empty message goes to autoProgressHandler before the dialog is dismissed.
        Thread { onCreateLambda7Lambda6(activity, dialog) }.start()
    }

    private fun onCreateLambda7Lambda6(activity: AdvanceCourseRecording, dialog: Dialog) {
        activity.SaveRecordingData()
        activity.autoProgressHandler!!.sendEmptyMessage(0)
        dialog.dismiss()
    }

    private fun onCreateLambda8(activity: AdvanceCourseRecording, v: View) {
        activity.recordingCourse!!.isCursorVisible = true
    }

    private fun onCreateLambda9(activity: AdvanceCourseRecording, v: View) {
        // Steps back with wrap-around, from hole 0 to hole 17.
        if (recordingHole > 0) recordingHole-- else recordingHole = 17
        // A zero marks a hole not yet set up; it gets par 4 and a handicap equal to its 1-based
        // hole number, e.g. hole index 5 gets handicap 6.
        if (recordingPar[recordingHole] == 0) {
            recordingPar[recordingHole] = 4
        }
        if (recordingHandicap[recordingHole] == 0) {
            recordingHandicap[recordingHole] = recordingHole + 1
        }
        activity.buttonHole!!.text = String.format(
            Locale.getDefault(),
            "Hole: %d",
            recordingHole + 1
        )
        activity.buttonPar!!.text = String.format(
            Locale.getDefault(),
            "Par: %d",
            recordingPar[recordingHole]
        )
        activity.buttonHandicap!!.text = String.format(
            Locale.getDefault(),
            "Handi: %d",
            recordingHandicap[recordingHole]
        )
        viewCourseRecording!!.invalidate()
    }

    private fun onCreateLambda10(activity: AdvanceCourseRecording, v: View) {
        // Steps forward with wrap-around, from hole 17 back to hole 0.
        if (recordingHole < 17) recordingHole++ else recordingHole = 0
        if (recordingPar[recordingHole] == 0) {
            recordingPar[recordingHole] = 4
        }
        if (recordingHandicap[recordingHole] == 0) {
            recordingHandicap[recordingHole] = recordingHole + 1
        }
        activity.buttonHole!!.text = String.format(
            Locale.getDefault(),
            "Hole: %d",
            recordingHole + 1
        )
        activity.buttonPar!!.text = String.format(
            Locale.getDefault(),
            "Par: %d",
            recordingPar[recordingHole]
        )
        activity.buttonHandicap!!.text = String.format(
            Locale.getDefault(),
            "Handi: %d",
            recordingHandicap[recordingHole]
        )
        viewCourseRecording!!.invalidate()
    }

    private fun onCreateLambda11(activity: AdvanceCourseRecording, v: View) {
        // Par is kept within 3..7; at the bound the press does nothing, not even a redraw.
        if (recordingPar[recordingHole] > 3) {
            recordingPar[recordingHole]--
            activity.buttonPar!!.text = String.format(
                Locale.getDefault(), "Par: %d",
                recordingPar[recordingHole]
            )
            viewCourseRecording!!.invalidate()
        }
    }

    private fun onCreateLambda12(activity: AdvanceCourseRecording, v: View) {
        if (recordingPar[recordingHole] < 7) {
            recordingPar[recordingHole]++
            activity.buttonPar!!.text = String.format(
                Locale.getDefault(), "Par: %d",
                recordingPar[recordingHole]
            )
            viewCourseRecording!!.invalidate()
        }
    }

    private fun onCreateLambda13(activity: AdvanceCourseRecording, v: View) {
        // Handicap is kept within 1..18.
        if (recordingHandicap[recordingHole] > 1) {
            recordingHandicap[recordingHole]--
            activity.buttonHandicap!!.text = String.format(
                Locale.getDefault(), "Handi: %d",
                recordingHandicap[recordingHole]
            )
            viewCourseRecording!!.invalidate()
        }
    }

    private fun onCreateLambda14(activity: AdvanceCourseRecording, v: View) {
        if (recordingHandicap[recordingHole] < 18) {
            recordingHandicap[recordingHole]++
            activity.buttonHandicap!!.text = String.format(
                Locale.getDefault(), "Handi: %d",
                recordingHandicap[recordingHole]
            )
            viewCourseRecording!!.invalidate()
        }
    }

    private fun onCreateLambda15(v: View) {
        // An item's current value never drops below 0.
        if (recordingCurrent[recordingIndex] > 0) {
            recordingCurrent[recordingIndex]--
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }
    }

    /**
     * Recording state lives in the companion, so every instance of this activity shares it and it
     * outlives any single instance.
     */
    companion object {
        private var recordingHole: Int = 0
        private var recordingIndex: Int = 0
        private var recordingMode: Int = 0
        private var setNeedsUpdate = false
        private var viewCourseRecording: ViewCourseRecording? = null
        private val recordingPar = IntArray(18)
        private val recordingHandicap = IntArray(18)
        private val recordingCurrent = IntArray(5)
        /**
         * One bit mask per hole and item: 18 holes times 5 items, indexed as hole * 5 + item, so
         * hole 2, item 3 is entry 13.
         */
        private val recordingMarked = IntArray(90)
        /**
         * Per-item limit on how many mask bits are counted; the current value is clamped to limit
         * - 1, so item 4 with all four low bits set gives 3.
         */
        private val recordingMax = intArrayOf(8, 8, 32, 16, 4)
    }

}
