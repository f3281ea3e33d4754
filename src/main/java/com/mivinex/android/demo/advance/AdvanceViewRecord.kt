package com.mivinex.android.demo.advance

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.PointF
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMapDisplay
import java.io.IOException

// Activity showing the saved play records; the back key steps back through its views
// (set score, view play, scorecard, record list).
class AdvanceViewRecord : Activity() {

    private var recordCourse: TextView? = null
    private var recordCurrHole = 0
    private var recordCurrCourse = 0
    private var recordDeleteCourse = 0
    private var playedCourseCount = 0
    private var secondCourse = false
    private var currPlayer = 0
    private var scoreMin = 0
    private var scoreMax = 0

    private var recordDate: Button? = null
    private var recordHole: Button? = null
    private var recordPar: Button? = null
    private var recordClub: Button? = null
    private var recordScore: Button? = null
    private var recordSaveAll: Button? = null
    private var recordScoreLabel: TextView? = null
    private var spinOB: Spinner? = null
    private var spinHazard: Spinner? = null

    /**
     * All these per-slot arrays hold MAX_RECORD_COURSE + 2 entries (6 with the current constant);
     * every index must stay below that.
     */
    private val recordPlayers = arrayOfNulls<Button>(MAX_RECORD_COURSE + 2)
    private val recordScores = arrayOfNulls<Button>(MAX_RECORD_COURSE + 2)
    private val recordDeleteIndex = IntArray(MAX_RECORD_COURSE + 2)
    private val countScore = IntArray(MAX_RECORD_COURSE + 2)
    private val totalPar = IntArray(MAX_RECORD_COURSE + 2)
    private val totalScore = IntArray(MAX_RECORD_COURSE + 2)
    private val totalPuts = IntArray(MAX_RECORD_COURSE + 2)
    private val totalOB = IntArray(MAX_RECORD_COURSE + 2)
    private val totalHazard = IntArray(MAX_RECORD_COURSE + 2)
    private val changedScore = BooleanArray(MAX_RECORD_COURSE + 2)
    private val changedPuts = BooleanArray(MAX_RECORD_COURSE + 2)
    private val changedOB = BooleanArray(MAX_RECORD_COURSE + 2)
    private val changedHazard = BooleanArray(MAX_RECORD_COURSE + 2)
    private val scorePuts = IntArray(MAX_RECORD_COURSE + 2)
    private val scoreOB = IntArray(MAX_RECORD_COURSE + 2)
    private val scoreHazard = IntArray(MAX_RECORD_COURSE + 2)
    private val scorePos = IntArray(MAX_RECORD_COURSE + 2)

    private var layoutSetScore: LinearLayout? = null
    private var layoutViewPlay: LinearLayout? = null
    private var layoutScroll: ScrollView? = null
    private var layoutDetailed: LinearLayout? = null
    private var layoutRecordList: LinearLayout? = null
    private var layoutScoreBase: LinearLayout? = null
    private var layoutScoreTitle: LinearLayout? = null
    private var layoutPlayerNames: LinearLayout? = null
    private var listRecord: ListView? = null
    private var paramsRecordView: ViewGroup.LayoutParams? = null

    private var scrollOffsetY = 0

    private var autoProgressDialog: ProgressDialog? = null

    var recordData = _record_()
    var recordCourseData = GCoreMain.TypeCourse_()
    /**
     * Passed to GCoreMapDisplay.setActiveTeebox when back is pressed in list mode.
     */
    private var backupTeebox = 0

    /**
     * Each back press steps one view back. Handled modes return true so the key is consumed and
     * the activity stays open.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when (viewRecordMode) {
                VIEWRECORD_SETSCORE -> {
                    viewRecordMode = VIEWRECORD_VIEWPLAY
                    layoutSetScore!!.visibility = View.INVISIBLE
                    layoutViewPlay!!.visibility = View.VISIBLE
                    return true
                }
                VIEWRECORD_VIEWPLAY -> {
                    viewRecordMode = VIEWRECORD_SCORECARD
                    layoutScoreBase!!.visibility = View.VISIBLE
                    layoutScoreTitle!!.visibility = View.INVISIBLE
                    layoutViewPlay!!.visibility = View.INVISIBLE
                    return true
                }
                VIEWRECORD_SCORECARD -> {
                    viewRecordMode = VIEWRECORD_LIST
                    // The list is reloaded only when recordModified is set. An IOException is
                    // printed and the adapter is still notified, so the list redraws with whatever
                    // was loaded.
                    if (recordModified) {
                        try {
                            LoadRecordList()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                        (listRecord!!.adapter as BaseAdapter).notifyDataSetChanged()
                    }
                    RemoveSubviews()
                    layoutRecordList!!.visibility = View.VISIBLE
                    layoutDetailed!!.visibility = View.INVISIBLE
                    return true
                }
                else -> GCoreMapDisplay.setActiveTeebox(backupTeebox)
            }
        }

        // Reached for other keys, and for back in list mode after the saved teebox is restored;
        // there the default back handling runs.
        return super.onKeyDown(keyCode, event)
    }


    companion object{
        private const val VIEWRECORD_LIST = 0
        private const val VIEWRECORD_SCORECARD = 1
        private const val VIEWRECORD_VIEWPLAY = 2
        private const val VIEWRECORD_SETSCORE = 3

        /**
         * Companion state is shared by every instance and outlives one activity, so a new instance
         * starts in whatever mode the last one left.
         */
        private var viewRecordMode = VIEWRECORD_LIST
        var recordModified = false

        const val MAX_RECORD_LIST = 1024

        const val MAX_RECORD_COURSE = 4
        const val MAX_RECORD_HOLE = 36

        private var viewRecordScore: ViewRecordScore? = null

        /**
         * Holds at most MAX_RECORD_LIST (1024) entries; unused slots stay null.
         */
        private val recordList = arrayOfNulls<_recordList_>(MAX_RECORD_LIST)
        private var recordListMax = 0

        // Record list sort
        private var sortOrder = 0
        private val sortUpDown = IntArray(3)
        private var setNeedsUpdate = false

        private var actCanceled = false
        private var autoProgressHandler: Handler? = null

        /**
         * Dialog ids are 65536 times 1 to 6, listed out of numeric order: DELETERECORD is 5 and
         * NOMORECOURSE is 6. A new id must not repeat one of them.
         */
        private const val DIALOG_LOADRECORD = 65536
        private const val DIALOG_DELETECOURSE = 131072
        private const val DIALOG_DELETEALLCOURSE = 196608
        private const val DIALOG_ADDCOURSE = 262144
        private const val DIALOG_NOMORECOURSE = 393216
        private const val DIALOG_DELETERECORD = 327680

        private var touchedPoint = PointF()

    }
}
