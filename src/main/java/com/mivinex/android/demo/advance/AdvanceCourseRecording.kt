/*
 * Records a personal golf course from the device's current position and stores it as text files in
 * the app's private MyCourse directory. The screen moves through four modes kept in the companion
 * object. A list mode shows saved courses read from MyCourseList.dat. A score card mode sets par
 * and handicap per hole. A recording mode stores the current longitude and latitude into numbered
 * slots of tee, IP, bunker, water or green. A preview mode draws a green outline built from two
 * green points. Course state lives in companion arrays indexed by hole, so the activity, its
 * drawing view and the static loaders share one copy, which other classes reach through
 * LoadMyCourseList, GetMyCourseFileName and GetRecordingBound. Loading and saving run on
 * background threads under a progress dialog, and a main-thread Handler switches the layouts when
 * they finish.
 */
package com.mivinex.android.demo.advance

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.ListView
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.GCoreParsing
import com.mivinex.android.demo.R
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Locale
import java.util.StringTokenizer
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Hosts all four modes in one activity and also serves as the key listener of the course-name
 * field through onKey. Instance fields hold views and the course being edited; recording data sits
 * in the companion so static loaders see the same arrays.
 */
@Suppress("KDocUnresolvedReference", "KDocUnknownTag")
class AdvanceCourseRecording : Activity(), View.OnKeyListener {

    /**
     * Created at the end of onCreate on the main thread; background threads post message 0 through
     * it after a save and message 1 after a load.
     */
    private var autoProgressHandler: Handler? = null
    /**
     * Container of the saved-course list; shown in list mode and swapped with the score card by
     * message 1, onClickNewCourse and the quit dialog.
     */
    private var layoutRecordingList: FrameLayout? = null
    private var layoutRecording: LinearLayout? = null
    private var layoutScoreCard: LinearLayout? = null
    private var layoutPreview: LinearLayout? = null
    /**
     * Hole, par and handicap labels repeated on the recording panel; onClickStartRecording fills
     * them each time the panel opens.
     */
    private var buttonRecordingPar: Button? = null
    private var buttonRecordingHandicap: Button? = null
    private var buttonRecordingHole: Button? = null
    /**
     * One view per category, so each row array has MAX_RECORDING_INDEX (5) entries.
     * These four arrays share one index order: teebox, IP, bunker, water, green.
     */
    private val textviewIndexs = arrayOfNulls<TextView>(MAX_RECORDING_INDEX)
    private val textviewTargets = arrayOfNulls<TextView>(MAX_RECORDING_INDEX)
    private val buttonMarks = arrayOfNulls<Button>(MAX_RECORDING_INDEX)
    private val buttonTargets = arrayOfNulls<Button>(MAX_RECORDING_INDEX)
    /**
     * The same three labels on the preview panel, filled by onClickPreview.
     */
    private var buttonPreviewPar: Button? = null
    private var buttonPreviewHandicap: Button? = null
    private var buttonPreviewHole: Button? = null
    /**
     * Course name shown in the edit field; SaveRecordingData writes it as the quoted last field of
     * the list line, and Back in the field restores it after an edit.
     */
    private var recordingName: String? = null
    private var buttonGreen1: Button? = null
    private var buttonGreen2: Button? = null
    private var recordingCourse: EditText? = null
    /**
     * Creation time of the course being edited. Its six fields build both the data file name and
     * the 14-digit stamp stored as nameEng, so taking it from a loaded course makes a save
     * overwrite that course's file instead of adding a new one.
     */
    private val recordingTime = GCoreMain.tSYSTEMTIME()
    /**
     * Delete mode of the list; while true, a row tap asks to delete that course and rows render
     * with a red <Del> prefix.
     */
    private var recordingDelete = false
    private var viewNewSpace: View? = null
    private var buttonNewCourse: Button? = null
    private var buttonDelete: Button? = null
    /**
     * Entry of myCourseList for the loaded course, or null for a new course not yet in the list.
     * onKey renames through it, and SaveRecordingData points it at the entry it appends.
     */
    private var listCourse: _myCourseList_? = null
    /**
     * Hole, par and handicap labels on the score card; each handler that changes recordingHole,
     * recordingPar or recordingHandicap rewrites them.
     */
    private var buttonPar: Button? = null
    private var buttonHandicap: Button? = null
    private var buttonHole: Button? = null

    /**
     * One line of MyCourseList.dat: area zone, data file name, 14-digit time stamp (held in
     * nameEng) and the quoted display name (held in nameKor). LoadMyCourseList fills it and
     * UpdateMyCourseList writes it back in the same field order.
     */
    class _myCourseList_ {
        @JvmField
        var zone = 0
        @JvmField
        var nameKor: String? = null
        @JvmField
        var nameEng: String? = null
        /**
         * File name inside the MyCourse directory; its first eight characters give the date shown
         * in the list, and date sorting compares it as a string.
         */
        var fileName: String? = null
    }

    /**
     * when activity is created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // default method
        super.onCreate(savedInstanceState)

        // apply xml
        setContentView(R.layout.gcore_courserecording)

        // The drawing view is kept in the companion so the static click handlers can call
        // invalidate on it; each onCreate replaces it.
        val viewRecordingCourse: FrameLayout = findViewById(R.id.view_courserecording)
        viewCourseRecording = ViewCourseRecording(this)
        viewRecordingCourse.addView(
            viewCourseRecording,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        )

        // lookup views
        layoutRecordingList = findViewById(R.id.courserecording_list)
        layoutScoreCard = findViewById(R.id.recording_scorecard)
        layoutRecording = findViewById(R.id.recording_recordingview)
        layoutPreview = findViewById(R.id.recording_preview)

        // size the panels from the height left over after the fixed parts
        var layoutParams: LinearLayout.LayoutParams
        // Height left after the panels' fixed parts, in pixels; each panel below gets a fixed dp
        // part plus a share of it. For example, displayHeight 1920 and density 3 give dHeight =
        // 1920 - 1290 = 630, so the name row is 162 + 315 = 477 pixels tall.
        val dHeight = GCoreMain.displayHeight - 430 * GCoreMain.dispDensity
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            (54 * GCoreMain.dispDensity + dHeight * 0.5).toInt()
        )
        findViewById<LinearLayout>(R.id.recording_layoutname).setLayoutParams(
            layoutParams
        )
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            (12 * GCoreMain.dispDensity + dHeight * 0.1).toInt()
        )
        findViewById<View>(R.id.recording_layoutinout).setLayoutParams(layoutParams)
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            (12 * GCoreMain.dispDensity + dHeight * 0.75).toInt()
        )
        findViewById<View>(R.id.recording_layoutscore).setLayoutParams(layoutParams)
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            (12 * GCoreMain.dispDensity + dHeight * 0.1).toInt()
        )
        findViewById<View>(R.id.recording_layoutbutton).setLayoutParams(layoutParams)
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            (50 * GCoreMain.dispDensity + dHeight * 0.4).toInt()
        )
        findViewById<LinearLayout>(R.id.recording_layouthole).setLayoutParams(
            layoutParams
        )
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            (6 * GCoreMain.dispDensity + dHeight * 0.4).toInt()
        )
        findViewById<View>(R.id.recording_layoutobject).setLayoutParams(layoutParams)
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            (6 * GCoreMain.dispDensity + dHeight * 0.1).toInt()
        )
        findViewById<View>(R.id.recording_layoutsave).setLayoutParams(layoutParams)
        // Left spacer that centers a 304dp-wide row: (displayWidth - 304dp) / 2. The spacers below
        // follow the same pattern with the width of the row each one centers.
        layoutParams = LinearLayout.LayoutParams(
            ((GCoreMain.displayWidth - 304 * GCoreMain.dispDensity) / 2).toInt(),
            (12 * GCoreMain.dispDensity).toInt()
        )
        findViewById<View>(R.id.cr_leftspace).setLayoutParams(layoutParams)
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            (50 * GCoreMain.dispDensity + dHeight * 0.2).toInt()
        )
        findViewById<LinearLayout>(R.id.recording_layoutpreview).setLayoutParams(
            layoutParams
        )
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            (316 * GCoreMain.dispDensity + dHeight * 0.8).toInt()
        )
        findViewById<View>(R.id.recording_greenspace).setLayoutParams(
            layoutParams
        )
        layoutParams = LinearLayout.LayoutParams(
            ((GCoreMain.displayWidth - 308 * GCoreMain.dispDensity) / 2).toInt(),
            (48 * GCoreMain.dispDensity).toInt()
        )
        findViewById<View>(R.id.recording_rv_space4).setLayoutParams(layoutParams)
        layoutParams = LinearLayout.LayoutParams(
            ((GCoreMain.displayWidth - 248 * GCoreMain.dispDensity) / 2).toInt(),
            (48 * GCoreMain.dispDensity).toInt()
        )
        findViewById<View>(R.id.recording_rv_space5).setLayoutParams(layoutParams)
        // Sets a shared vertical base in GCoreMapDisplay to half the screen height before any
        // green is previewed.
        GCoreMapDisplay.GREEN_BASE_Y = GCoreMain.displayHeight / 2

        // initialize variables
        recordingMode = RECORDING_LIST

        // read my course list
        try {
            // Reads the list file into the companion array before the adapter is attached; an
            // IOException is printed and the list keeps the entries parsed up to that point.
            Companion.LoadMyCourseList()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        recordingDate = findViewById<Button>(R.id.bt_recordingdate)
        recordingDate!!.setOnClickListener { v -> onClickSortByDate(v) }
        recordingClub = findViewById<Button>(R.id.bt_recordingclub)
        recordingClub!!.setOnClickListener { v -> onClickSortByClub(v) }
        listRecording = findViewById<ListView>(R.id.lv_recordinglist)
        listRecording!!.setLayoutParams(
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                GCoreMain.displayHeight - 106
            )
        )
        listRecording!!.setItemsCanFocus(true)

        // The adapter draws rows straight from myCourseList and myCourseListMax, so each change to
        // them is followed by notifyDataSetChanged on this adapter.
        listRecording!!.setAdapter(RecordingAdapter(this,R.layout.gcore_recording_list))
        listRecording!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // In delete mode a row asks before deleting its course. Otherwise the course is
                // read in the background under the loading dialog, and message 1 opens it on the
                // score card at hole 1. Its time stamp (nameEng) is taken back as the recording
                // time, so a save rewrites the same file.
                if (recordingDelete) {
                    // The dialog id carries the row in its low 16 bits: row 5 gives
                    // DIALOG_DELETEMYCOURSE or 5 = 0x20005, and onRecordingDialog splits it back
                    // into 0x20000 and 5.
                    onRecordingDialog(DIALOG_DELETEMYCOURSE or position)!!.show()
                } else {
                    val dialog = onRecordingDialog(DIALOG_LOADMYCOURSE or position)!!
                    dialog.show()
                    // listCourse now points at the tapped entry, so a rename in onKey rewrites
                    // this list line.
                    listCourse = myCourseList[position]
                    recordingName = listCourse!!.nameKor
                    recordingCourse!!.setText(recordingName)
                    val stamp = listCourse!!.nameEng!!
                    // nameEng holds the stamp written by SaveRecordingData: four digits of year,
                    // then two each of month, day, hour, minute and second; a stamp shorter than
                    // 14 characters makes substring throw here.
                    recordingTime.wYear = stamp.substring(0, 4).toInt()
                    recordingTime.wMonth = stamp.substring(4, 6).toInt()
                    recordingTime.wDay = stamp.substring(6, 8).toInt()
                    recordingTime.wHour = stamp.substring(8, 10).toInt()
                    recordingTime.wMinute = stamp.substring(10, 12).toInt()
                    recordingTime.wSecond = stamp.substring(12, 14).toInt()
                    // Reset before the load so message 1 labels the score card with hole 1.
                    recordingHole = 0
                    // LoadRecordingData fills the shared companion arrays off the main thread;
                    // when it returns false no message is sent and the list stays visible after
                    // the dialog closes.
                    Thread {
                        if (LoadRecordingData(position)) autoProgressHandler!!.sendEmptyMessage(1)
                        dialog.dismiss()
                    }.start()
                }
            }
        })
        buttonDelete = findViewById<Button>(R.id.recording_delete)
        buttonDelete!!.setOnClickListener(
            object : OnClickListener {
                override fun onClick(v: View) {
                    // Turns delete mode on or off. In delete mode the rows show "<Del>", a tapped
                    // row is offered for deletion and the new-course button is hidden. With no
                    // personal course, the button is hidden below.
                    recordingDelete = !recordingDelete
                    if (recordingDelete) {
                        buttonDelete!!.setText(R.string.alert_dialog_cancel)
                        buttonNewCourse!!.visibility = View.INVISIBLE
                    } else {
                        buttonDelete!!.setText(R.string.system_delete)
                        buttonNewCourse!!.visibility = View.VISIBLE
                    }
                    (listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()
                }
            })
        buttonNewCourse = findViewById<Button>(R.id.recording_newcourse)
        buttonNewCourse!!.setOnClickListener { v -> onClickNewCourse(this, v) }
        viewNewSpace = findViewById(R.id.recording_newspace)
        // With no saved course the delete button is hidden and the spacer centers only the 148dp
        // new-course button; otherwise it centers the 280dp pair. The quit and delete dialogs
        // switch between these same two widths.
        if (myCourseListMax == 0) {
            viewNewSpace!!.setLayoutParams(
                LinearLayout.LayoutParams(
                    ((GCoreMain.displayWidth - 148 * GCoreMain.dispDensity) / 2).toInt(),
                    (60 * GCoreMain.dispDensity).toInt()
                )
            )
            buttonDelete!!.visibility = View.INVISIBLE
        } else {
            viewNewSpace!!.setLayoutParams(
                LinearLayout.LayoutParams(
                    ((GCoreMain.displayWidth - 280 * GCoreMain.dispDensity) / 2).toInt(),
                    (60 * GCoreMain.dispDensity).toInt()
                )
            )
        }
        findViewById<View>(R.id.recording_holespace).setLayoutParams(
            LinearLayout.LayoutParams(
                ((GCoreMain.displayWidth - 280 * GCoreMain.dispDensity) / 2).toInt(),
                (48 * GCoreMain.dispDensity).toInt()
            )
        )
        findViewById<View>(R.id.recording_parspace).setLayoutParams(
            LinearLayout.LayoutParams(
                ((GCoreMain.displayWidth - 280 * GCoreMain.dispDensity) / 2).toInt(),
                (48 * GCoreMain.dispDensity).toInt()
            )
        )
        findViewById<View>(R.id.recording_handispace).setLayoutParams(
            LinearLayout.LayoutParams(
                ((GCoreMain.displayWidth - 280 * GCoreMain.dispDensity) / 2).toInt(),
                (48 * GCoreMain.dispDensity).toInt()
            )
        )
        findViewById<View>(R.id.recording_recordingspace).setLayoutParams(
            LinearLayout.LayoutParams(
                ((GCoreMain.displayWidth - 148 * GCoreMain.dispDensity) / 2).toInt(),
                (48 * GCoreMain.dispDensity).toInt()
            )
        )
        findViewById<View>(R.id.recording_rv_space1).setLayoutParams(
            LinearLayout.LayoutParams(
                ((GCoreMain.displayWidth - 308 * GCoreMain.dispDensity) / 2).toInt(),
                (48 * GCoreMain.dispDensity).toInt()
            )
        )
        findViewById<View>(R.id.recording_rv_space2).setLayoutParams(
            LinearLayout.LayoutParams(
                ((GCoreMain.displayWidth - 268 * GCoreMain.dispDensity) / 2).toInt(),
                (48 * GCoreMain.dispDensity).toInt()
            )
        )
        findViewById<View>(R.id.recording_rv_space3).setLayoutParams(
            LinearLayout.LayoutParams(
                ((GCoreMain.displayWidth - 128 * GCoreMain.dispDensity) / 2).toInt(),
                (48 * GCoreMain.dispDensity).toInt()
            )
        )
        findViewById<View>(R.id.recording_recording).setOnClickListener { v -> onClickStartRecording(this, v) }
        findViewById<View>(R.id.recording_save).setOnClickListener { v -> onClickSave(this, v) }
        recordingCourse = findViewById<EditText>(R.id.et_recordingname)
        recordingCourse!!.setOnKeyListener(this)
        recordingCourse!!.setOnClickListener { v -> onClickCourseName(this, v) }
        buttonHole = findViewById<Button>(R.id.recording_hole)
        buttonRecordingHole = findViewById<Button>(R.id.recording_recordinghole)
        buttonPreviewHole = findViewById<Button>(R.id.recording_previewhole)
        findViewById<View>(R.id.recording_holeprev).setOnClickListener { v -> onClickPrevHole(this, v) }
        findViewById<View>(R.id.recording_holenext).setOnClickListener { v -> onClickNextHole(this, v) }
        buttonPar = findViewById<Button>(R.id.recording_par)
        buttonRecordingPar = findViewById<Button>(R.id.recording_recordingpar)
        buttonPreviewPar = findViewById<Button>(R.id.recording_previewpar)
        findViewById<View>(R.id.recording_pardown).setOnClickListener { v -> onClickParDown(this, v) }
        findViewById<View>(R.id.recording_parup).setOnClickListener { v -> onClickParUp(this, v) }
        buttonHandicap = findViewById<Button>(R.id.recording_handicap)
        buttonRecordingHandicap = findViewById<Button>(R.id.recording_recordinghandicap)
        buttonPreviewHandicap = findViewById<Button>(R.id.recording_previewhandicap)
        findViewById<View>(R.id.recording_handicapdown).setOnClickListener { v -> onClickHandicapDown(this, v) }
        findViewById<View>(R.id.recording_handicapup).setOnClickListener { v -> onClickHandicapUp(this, v) }
        findViewById<View>(R.id.recording_recordingprev).setOnClickListener { v -> onClickPrevSlot(v) }
        findViewById<View>(R.id.recording_recordingnext).setOnClickListener { v -> onClickNextSlot(v) }
        findViewById<View>(R.id.recording_recordingpreview).setOnClickListener { v -> onClickPreview(this, v) }
        // blue
        buttonGreen1 = findViewById<Button>(R.id.recording_green1)
        buttonGreen1!!.setOnClickListener { v -> onClickGreen1(this, v) }

        // red
        buttonGreen2 = findViewById<Button>(R.id.recording_green2)
        buttonGreen2!!.setOnClickListener { v -> onClickGreen2(this, v) }
        textviewIndexs[0] = findViewById<TextView>(R.id.recording_teeboxindex)
        textviewIndexs[1] = findViewById<TextView>(R.id.recording_ipindex)
        textviewIndexs[2] = findViewById<TextView>(R.id.recording_bunkerindex)
        textviewIndexs[3] = findViewById<TextView>(R.id.recording_waterindex)
        textviewIndexs[4] = findViewById<TextView>(R.id.recording_greenindex)
        textviewTargets[0] = findViewById<TextView>(R.id.recording_teeboxtarget)
        textviewTargets[1] = findViewById<TextView>(R.id.recording_iptarget)
        textviewTargets[2] = findViewById<TextView>(R.id.recording_bunkertarget)
        textviewTargets[3] = findViewById<TextView>(R.id.recording_watertarget)
        textviewTargets[4] = findViewById<TextView>(R.id.recording_greentarget)
        buttonMarks[0] = findViewById<Button>(R.id.recording_teeboxmark)
        // Each listener is set only if the layout has that view; the bound handlers are companion
        // functions that receive this activity.
        if (buttonMarks[0] != null) {
            buttonMarks[0]!!.setOnClickListener { v -> onClickMarkTeebox(this, v) }
        }
        buttonMarks[1] = findViewById<Button>(R.id.recording_ipmark)
        if (buttonMarks[1] != null) {
            buttonMarks[1]!!.setOnClickListener { v -> onClickMarkIP(this, v) }
        }
        buttonMarks[2] = findViewById<Button>(R.id.recording_bunkermark)
        if (buttonMarks[2] != null) {
            buttonMarks[2]!!.setOnClickListener { v -> onClickMarkBunker(this, v) }
        }
        buttonMarks[3] = findViewById<Button>(R.id.recording_watermark)
        if (buttonMarks[3] != null) {
            buttonMarks[3]!!.setOnClickListener { v -> onClickMarkWater(this, v) }
        }
        buttonMarks[4] = findViewById<Button>(R.id.recording_greenmark)
        if (buttonMarks[4] != null) {
            buttonMarks[4]!!.setOnClickListener { v -> onClickMarkGreen(this, v) }
        }
        buttonTargets[0] = findViewById<Button>(R.id.recording_teebox)
        if (buttonTargets[0] != null) {
            buttonTargets[0]!!.setOnClickListener { v -> onClickSelectTeebox(v) }
        }
        buttonTargets[1] = findViewById<Button>(R.id.recording_ip)
        if (buttonTargets[1] != null) {
            buttonTargets[1]!!.setOnClickListener { v -> onClickSelectIP(v) }
        }
        buttonTargets[2] = findViewById<Button>(R.id.recording_bunker)
        if (buttonTargets[2] != null) {
            buttonTargets[2]!!.setOnClickListener { v -> onClickSelectBunker(v) }
        }
        buttonTargets[3] = findViewById<Button>(R.id.recording_water)
        if (buttonTargets[3] != null) {
            buttonTargets[3]!!.setOnClickListener { v -> onClickSelectWater(v) }
        }
        buttonTargets[4] = findViewById<Button>(R.id.recording_green)
        if (buttonTargets[4] != null) {
            buttonTargets[4]!!.setOnClickListener { v -> onClickSelectGreen(v) }
        }
        // One LayoutParams object, taken from the tee button, gets a left margin that centers a
        // 306dp row and is then set on all five target buttons, so the five share it.
        var buttonLayoutParams: MarginLayoutParams =
            buttonTargets[0]?.getLayoutParams() as MarginLayoutParams
        buttonLayoutParams.leftMargin = ((GCoreMain.displayWidth - 306 * GCoreMain.dispDensity) / 2).toInt()
        buttonTargets[0]?.setLayoutParams(buttonLayoutParams)
        buttonTargets[1]?.setLayoutParams(buttonLayoutParams)
        buttonTargets[2]?.setLayoutParams(buttonLayoutParams)
        buttonTargets[3]?.setLayoutParams(buttonLayoutParams)
        buttonTargets[4]?.setLayoutParams(buttonLayoutParams)
        // Fills all 48 outline slots with objects, since SetGreenData only assigns fields of
        // existing entries and LoadRecordingData reads entry 0 after a green line.
        for (i in 0..47) {
            recordingGreenData[i] = GCoreMain.TypeData_()
        }
        // Handler() binds to the looper of the thread running onCreate, the main thread, so
        // handleMessage may touch views. Message 0 moves to the next hole and fills unset par and
        // handicap. Message 1 opens a loaded course on the score card, as the new-course button does.
        autoProgressHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // Message 0 follows a save; recordingHole stops at 17 rather than wrapping, so a
                // save on hole 18 returns to hole 18 on the score card.
                if (msg.what == 0) {
                    recordingMode = RECORDING_SCORECARD
                    if (recordingHole < 17) recordingHole++
                    if (recordingPar[recordingHole] == 0)
                        recordingPar[recordingHole] = 4
                    if (recordingHandicap[recordingHole] == 0)
                        recordingHandicap[recordingHole] = recordingHole + 1

                    layoutRecording!!.visibility = View.INVISIBLE
                    layoutScoreCard!!.visibility = View.VISIBLE
                    viewCourseRecording!!.invalidate()
                } else if (msg.what == 1) {
                    // Starts the position updates that OnMarkAction reads from GCoreMain.longitude
                    // and latitude; the quit dialog stops them.
                    GCoreMain.startListening(this@AdvanceCourseRecording, null)
                    recordingMode = RECORDING_SCORECARD
                    layoutRecordingList!!.visibility = View.INVISIBLE
                    layoutScoreCard!!.visibility = View.VISIBLE
                    viewCourseRecording!!.invalidate()
                }

                // Runs for both messages, so the score card labels match whatever hole the branch
                // above left.
                var str: String? =
                    String.format(Locale.getDefault(),"Hole: %d", recordingHole + 1)
                buttonHole!!.text = str

                str = String.format(
                    Locale.getDefault(),
                    "Par: %d",
                    recordingPar[recordingHole]
                )
                buttonPar!!.text = str

                str = String.format(
                    Locale.getDefault(),
                    "Handi: %d",
                    recordingHandicap[recordingHole]
                )
                buttonHandicap!!.text = str
            }
        }
    }

    /**
     * Back walks the modes one step: preview to recording, recording to score card, score card to
     * a quit question. In list mode it first leaves delete mode, and only otherwise reaches the
     * default Back handling in super.
     */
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
            // Reached only in list mode, as the three modes above return first.
            if (recordingDelete) {
                recordingDelete = false
                buttonDelete!!.setText(R.string.system_delete)
                buttonNewCourse!!.visibility = View.VISIBLE
                (listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()
                return true
            }
            recordingDelete = false
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Enter or the D-pad center ends an edit of the course name: the keyboard is hidden, an empty
     * name becomes the default name, and a loaded course is renamed in the list file at once. A
     * new course keeps the name only in recordingName until its first save writes the list line.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(recordingCourse!!.windowToken, 0)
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
            // Back restores the last committed name; returning false leaves the key to the other
            // handlers as well.
            recordingCourse!!.setText(recordingName)
            recordingCourse!!.isCursorVisible = false
        }
        return false
    }

    private fun onClickSortByDate(v: View) {
        // Sorts the list by date: a file name starts with its recording time. Each press flips
        // the direction: a stored 1 gives newest first and resets to 0, and 0 gives oldest first.
        sortOrder = 0
        // File names start with the zero-padded recording time, so comparing them as strings
        // orders by time; the sort covers only the first myCourseListMax slots and leaves the
        // unused tail of the 1024-entry array alone.
        val aCompare = Comparator<_myCourseList_> { first, second -> first.fileName!!.compareTo(second.fileName!!) }
        if (sortUpDown[0] == 1) {
            sortUpDown[0] = 0
            Arrays.sort(myCourseList, 0, myCourseListMax, aCompare.reversed())
        } else {
            sortUpDown[0] = 1
            Arrays.sort(myCourseList, 0, myCourseListMax, aCompare)
        }
        (listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()
    }

    private fun onClickSortByClub(v: View) {
        // Sorts the list by course name in the same way.
        sortOrder = 1
        // nameKor holds the display name, compared with String.compareTo, so order follows
        // character codes rather than a locale collation.
        val aCompare = Comparator<_myCourseList_> { first, second -> first.nameKor!!.compareTo(second.nameKor!!) }
        if (sortUpDown[1] == 1) {
            sortUpDown[1] = 0
            Arrays.sort(myCourseList, 0, myCourseListMax, aCompare.reversed())
        } else {
            sortUpDown[1] = 1
            Arrays.sort(myCourseList, 0, myCourseListMax, aCompare)
        }
        (listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()
    }

    /**
     * Starts an unsaved course on the score card at hole 1. Only hole 1 gets values now; other
     * holes stay 0 until the prev/next buttons or message 0 fill par 4 and handicap hole + 1 on
     * first visit.
     */
    private fun onClickNewCourse(activity: AdvanceCourseRecording, v: View) {
        activity.recordingDelete = false
        // Mode 1 goes with the score card layout shown below; onClickStartRecording sets mode 2 along
        // with the recording layout.
        recordingMode = RECORDING_SCORECARD; recordingHole = 0
        // Clearing all 90 masks is what empties the course: the point arrays keep their old
        // objects, but only slots whose bit is set are drawn as marked, counted or saved.
        for (i in 0..89) recordingMarked[i] = 0
        for (i in 1..17) {
            recordingPar[i] = 0; recordingHandicap[i] = 0
        }
        recordingPar[0] = 4; recordingHandicap[0] = 1
        GCoreMain.startListening(activity, null)
        // A fresh time stamp gives this course its own file name, so its first save takes the
        // new-file branch of SaveRecordingData.
        GCoreMain.GetSystemTime(activity.recordingTime)
        activity.recordingCourse!!.setText(R.string.main_my_course)
        activity.recordingName = activity.getString(R.string.main_my_course)
        // Null marks the course as not yet in the list, so the rename path in onKey skips the list
        // file.
        activity.listCourse = null
        activity.layoutRecordingList!!.visibility = View.INVISIBLE
        activity.layoutScoreCard!!.visibility = View.VISIBLE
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

    /**
     * Opens the recording panel for the current hole, placing each category's cursor after its
     * count of marked slots. For example, tee mask 0b0111 gives cursor 3, the fourth slot; all
     * eight tee bits give 8, clamped to slot 7.
     */
    private fun onClickStartRecording(activity: AdvanceCourseRecording, v: View) {
        recordingMode = RECORDING_RECORDING
        for (n in 0..4) {
            recordingCurrent[n] = 0
            // count the bits set for this item on the current hole
            for (m in 0 until recordingMax[n]) if (recordingMarked[recordingHole * 5 + n] shr m and 1 == 1) recordingCurrent[n]++
            if (recordingCurrent[n] >= recordingMax[n]) recordingCurrent[n] =
                recordingMax[n] - 1
        }
        // The tee row is selected first; setNeedsUpdate makes the next onDraw restyle all five
        // rows.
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

    /**
     * The dialog is shown here on the main thread before the save thread starts; that thread
     * dismisses it.
     */
    private fun onClickSave(activity: AdvanceCourseRecording, v: View) {
        val dialog = activity.onRecordingDialog(DIALOG_SAVEMYCOURSE)!!
        dialog.show()
        Thread { saveRecordingInBackground(activity, dialog) }.start()
    }

    /**
     * Runs off the main thread. SaveRecordingData writes the files and may reload the list, then
     * message 0 brings the UI back to the score card.
     */
    private fun saveRecordingInBackground(activity: AdvanceCourseRecording, dialog: Dialog) {
        activity.SaveRecordingData()
        activity.autoProgressHandler!!.sendEmptyMessage(0)
        dialog.dismiss()
    }

    private fun onClickCourseName(activity: AdvanceCourseRecording, v: View) {
        activity.recordingCourse!!.isCursorVisible = true
    }

    private fun onClickPrevHole(activity: AdvanceCourseRecording, v: View) {
        // Wraps, so from hole 1 it goes to hole 18. An unset par or handicap (0) is filled with 4
        // and the hole number, so a visited hole shows nonzero values.
        if (recordingHole > 0) recordingHole-- else recordingHole = 17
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

    private fun onClickNextHole(activity: AdvanceCourseRecording, v: View) {
        // Wraps from hole 18 to hole 1, with the same filling of unset values.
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

    private fun onClickParDown(activity: AdvanceCourseRecording, v: View) {
        // Par stays within 3 to 7; a press at either edge changes nothing and does not redraw.
        if (recordingPar[recordingHole] > 3) {
            recordingPar[recordingHole]--
            activity.buttonPar!!.text = String.format(
                Locale.getDefault(), "Par: %d",
                recordingPar[recordingHole]
            )
            viewCourseRecording!!.invalidate()
        }
    }

    private fun onClickParUp(activity: AdvanceCourseRecording, v: View) {
        if (recordingPar[recordingHole] < 7) {
            recordingPar[recordingHole]++
            activity.buttonPar!!.text = String.format(
                Locale.getDefault(), "Par: %d",
                recordingPar[recordingHole]
            )
            viewCourseRecording!!.invalidate()
        }
    }

    private fun onClickHandicapDown(activity: AdvanceCourseRecording, v: View) {
        // Handicap stays within 1 to 18 in the same way.
        if (recordingHandicap[recordingHole] > 1) {
            recordingHandicap[recordingHole]--
            activity.buttonHandicap!!.text = String.format(
                Locale.getDefault(), "Handi: %d",
                recordingHandicap[recordingHole]
            )
            viewCourseRecording!!.invalidate()
        }
    }

    private fun onClickHandicapUp(activity: AdvanceCourseRecording, v: View) {
        if (recordingHandicap[recordingHole] < 18) {
            recordingHandicap[recordingHole]++
            activity.buttonHandicap!!.text = String.format(
                Locale.getDefault(), "Handi: %d",
                recordingHandicap[recordingHole]
            )
            viewCourseRecording!!.invalidate()
        }
    }

    /**
     * Moves the selected category's cursor back one slot, stopping at 0. The slot keeps its point
     * and bit, so marking again overwrites it.
     */
    private fun onClickPrevSlot(v: View) {
        if (recordingCurrent[recordingIndex] > 0) {
            recordingCurrent[recordingIndex]--
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }
    }

    /**
     * Stores the current position in the selected category's current slot. buffer and max come
     * from the mark button of one category, and onDraw shows only the selected row's mark button,
     * so they match recordingIndex.
     */
    private fun OnMarkAction(buffer: Array<GCoreMain.TypeData_?>, max: Int) {
        val longitude = GCoreMain.longitude
        val latitude = GCoreMain.latitude
        // A position of exactly 0,0 is taken as no fix yet, and the press does nothing.
        if (longitude == 0.0 && latitude == 0.0) return
        // For example, bunker at hole 2 with cursor 5 gives index 2 * 32 + 5 = 69, and mask 2 * 5
        // + 2 = 12 gets bit 5.
        val index = recordingHole * max + recordingCurrent[recordingIndex]
        // A new object is stored, so whatever point was in this slot before is left unmodified.
        buffer[index] = GCoreMain.TypeData_()
        buffer[index]!!.x = longitude
        buffer[index]!!.y = latitude
        recordingMarked[recordingHole * 5 + recordingIndex] = recordingMarked[recordingHole * 5 + recordingIndex] or (1 shl recordingCurrent[recordingIndex])
        // At the last slot the cursor stays put, so further marks overwrite that slot.
        if (recordingCurrent[recordingIndex] < recordingMax[recordingIndex] - 1)
            recordingCurrent[recordingIndex]++
        setNeedsUpdate = true
        viewCourseRecording!!.invalidate()
    }

    /**
     * Builds a 48-point outline of a round green into recordingGreenData. Only the distance from
     * front to center is used, not its direction: R is that distance in millionths of a degree,
     * and each point lies R from center. For example, a front 0.0001 degrees left of center gives
     * R = 100 and interval 70 / 6, about 11.67.
     */
    fun SetGreenData(front: GCoreMain.TypeData_?, center: GCoreMain.TypeData_?) {
        val R = sqrt(((center!!.x - front!!.x) * 1e6).pow(2) + ((center.y - front.y) * 1e6).pow(2))
        val interval = 0.7 * R / 6
        // Each i adds eight points, two per quarter mirrored about an axis; the tangent offset
        // reaches 5 * interval, about 0.58R, so the root stays real. The indices run round the
        // circle: 0 to 11 from the -x side to the -y side, 12 to 23 on to +x, 24 to 35 on to +y,
        // 36 to 47 back to -x, with the axis points doubled at 11 and 12, 23 and 24, 35 and 36, 47
        // and 0.
        for (i in 0..5) {
            val front_X0 = sqrt(R.pow(2) - (interval * i).pow(2)) / 1e6
            val front_Y0 = interval * i / 1e6
            // With R = 100 and i = 5 the offset is about 58.3 and the root sqrt(10000 - 3403)
            // about 81.2, so point 5 sits at center minus (81.2, 58.3) millionths.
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

// Writes the recorded course data to the MyCourse directory, appending it to the course list file.
    /**
     * 녹화한 코스 데이터 파일 저장
     * @return  항상 true
     */
    fun SaveRecordingData(): Boolean {
        // Builds the data text in memory and writes it in one go after all 18 holes. The file name
        // comes from recordingTime, so a course loaded from the list maps to its existing file and
        // only its data is rewritten; a new stamp takes the branch below, which also appends a
        // list line.
        var stringBuilder = StringBuilder()
        val directory = GCoreMain.appContext.getDir("MyCourse", MODE_PRIVATE)
        // Fourteen zero-padded digits of year, month, day, hour, minute and second; stored in the
        // list as nameEng and read back by the list click.
        val datestamp = String.format(Locale.getDefault(),"%04d%02d%02d%02d%02d%02d", recordingTime.wYear, recordingTime.wMonth, recordingTime.wDay, recordingTime.wHour, recordingTime.wMinute, recordingTime.wSecond)
        // The name repeats the first ten digits, an underscore and the full stamp, then .dat; its
        // first eight characters are the date the list shows.
        val filename = String.format(Locale.getDefault(),"%04d%02d%02d%02d_%s.dat", recordingTime.wYear, recordingTime.wMonth, recordingTime.wDay, recordingTime.wHour, datestamp)
        var file = File(directory, filename)
        var tmp : Int
        var line : String?
        if(!file.exists()) {
            // The list line records the area zone of the position at the time of the save.
            var areaZone = GCoreParsing.GetAreaZone(GCoreMain.longitude, GCoreMain.latitude)
            val listFile = File(directory, "MyCourseList.dat")
            // The whole list file is read back with CRLF endings so the new line can be appended
            // before it is rewritten.
            if(listFile.exists()) {
                try {
                    val buffer = BufferedReader(FileReader(listFile), 64 * 1024)
                    try {
                        line = buffer.readLine()
                        while (line != null) {
                            line = String.format("%s\r\n", line)
                            stringBuilder.append(line)
                            try {
                                line = buffer.readLine()
                            } catch (ex: IOException) {
                                ex.printStackTrace()
                                line = null
                            }
                        }
                        buffer.close()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }
                } catch (ex: FileNotFoundException) {
                    ex.printStackTrace()
                }
            }
            // Line format shared with LoadMyCourseList and UpdateMyCourseList: zone, file name,
            // stamp and quoted name, separated by spaces.
            stringBuilder.append(String.format(Locale.getDefault(),"%d %s %s \"%s\"\r\n", areaZone, filename, datestamp, recordingName))
            try {
                val outputStream1 = FileOutputStream(listFile)
                try {
                    outputStream1.write(stringBuilder.toString().toByteArray())
                    outputStream1.close()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }
            } catch (ex: FileNotFoundException) {
                ex.printStackTrace()
            }
            try {
                // The reload puts the new line last in myCourseList, which the next statement
                // takes as listCourse; it also resets sortOrder to 0.
                LoadMyCourseList()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            // 리스트에 마지막으로 추가된 코스
            listCourse = myCourseList[myCourseListMax - 1]
            // Signals GCoreParsing that the course list has changed.
            GCoreParsing.myCourseChanged = true

            // 파일명 다시 생성.
            file = File(directory, filename)
        }
        var pSour : Array<GCoreMain.TypeData_?>
        var index : Int
        var idx : Int
        var x : Double
        var y : Double
        // Data block per hole, in order: tee and IP lines, bunker and water items, green outline
        // with its center, the A line with par and handicap, then EOF with the hole number.
        stringBuilder = StringBuilder()
        var hole = 0
        while (hole < 18) {
            // 타격 정보
            var type = 0
            while (type < 2) {
                // Start values above any longitude or latitude, so the loop below finds the
                // minimum over marked points.
                x = 180.0e2
                y = 90.0e2
                pSour = if (type == 0)  recordingTeebox else recordingIP
                // tmp counts the marked slots and unmarked slots are skipped, so a reload, which
                // marks the first count slots, packs the points into slots 0 upward.
                if ((recordingMax[type]).also { index = it } > 0) {
                    tmp = 0
                    idx = 0
                    while (idx < index) {
                        if ((recordingMarked[(hole * 5) + type] and (1 shl idx)) == (1 shl idx)) {
                            if(pSour[(recordingMax[type] * hole) + idx]!!.x < x) x = pSour[(recordingMax[type] * hole) + idx]!!.x
                            if(pSour[(recordingMax[type] * hole) + idx]!!.y < y) y = pSour[(recordingMax[type] * hole) + idx]!!.y
                            tmp++
                        }
                        idx++
                    }
                } else {
                    tmp = 0
                }
                if(tmp != 0) {
                    // Header: tag, item 1, point count and base (minimum x, y) at four decimals;
                    // the next line holds each point as integer offsets in millionths. For
                    // example, points (10.0001, 20.0007) and (10.0002, 20.0005) give base
                    // (10.0001, 20.0005) and offsets of about 0 200 and 100 0; toInt truncates, so
                    // floating error can lower a value by one.
                    stringBuilder.append(String.format(Locale.getDefault(), "%s 1 %d %.4f %.4f\r\n", recordingString[type], tmp, x, y))
                    if (recordingMax[type] > 0) {
                        var j = 0
                        while (j < recordingMax[type]) {
                            if ((recordingMarked[hole * 5 + type] and (1 shl j)) == (1 shl j)) {
                                stringBuilder.append(
                                    String.format(
                                        Locale.getDefault(), " %d %d",
                                        ((pSour[(recordingMax[type] * hole) + j]!!.x - x) * 1e6).toInt(),
                                        ((pSour[(recordingMax[type] * hole) + j]!!.y - y) * 1e6).toInt()
                                    )
                                )
                            }
                            j++
                        }
                    }
                    stringBuilder.append("\r\n")
                }
                type++
            }

            // 벙커, 워터
            type = 2
            // Bunker and water slots go in pairs (2k, 2k + 1), one item per pair, which onDraw
            // labels Front and Back. Items are numbered from 1 in the order written, skipping
            // empty pairs, so on reload item n returns to pair n - 1.
            while (type < 4) {
                pSour = if (type == 2) recordingBunker else recordingWater
                index = 1
                idx = 0
                tmp = 0
                while (tmp < recordingMax[type]) {
                    if ((recordingMarked[(hole * 5) + type] and (1 shl tmp)) == (1 shl tmp)) {
                        // Both ends marked: the base is the minimum of the two, and both offsets
                        // follow on one line.
                        if ((recordingMarked[(hole * 5) + type] and (1 shl (tmp + 1))) == (1 shl (tmp + 1))) {
                            x = pSour[(recordingMax[type] * hole) + tmp]!!.x
                            y = pSour[(recordingMax[type] * hole) + tmp]!!.y
                            if(pSour[(recordingMax[type] * hole) + tmp + 1]!!.x < x) x = pSour[(recordingMax[type] * hole) + tmp + 1]!!.x
                            if(pSour[(recordingMax[type] * hole) + tmp + 1]!!.y < y) y = pSour[(recordingMax[type] * hole) + tmp + 1]!!.y
                            stringBuilder.append(String.format(Locale.getDefault(),"%s %d 2 %.4f %.4f\r\n", recordingString[type], index, x, y))
                            stringBuilder.append(
                                String.format(
                                    Locale.getDefault(), " %d %d",
                                    ((pSour[(recordingMax[type] * hole) + tmp]!!.x - x) * 1e6).toInt(),
                                    ((pSour[(recordingMax[type] * hole) + tmp]!!.y - y) * 1e6).toInt()
                                )
                            )
                            stringBuilder.append(
                                String.format(
                                    Locale.getDefault(), " %d %d\r\n",
                                    ((pSour[(recordingMax[type] * hole) + tmp + 1]!!.x - x) * 1e6).toInt(),
                                    ((pSour[(recordingMax[type] * hole) + tmp + 1]!!.y - y) * 1e6).toInt()
                                )
                            )
                        } else {
                            stringBuilder.append(
                                String.format(
                                    Locale.getDefault(),
                                    "%s %d 2 %.4f %.4f\r\n",
                                    recordingString[type],
                                    index,
                                    pSour[(recordingMax[type] * hole) + tmp]!!.x,
                                    pSour[(recordingMax[type] * hole) + tmp]!!.y
                                )
                            )
                            // Only one end marked: that point is the base, the other point is
                            // written 5 millionths off in each axis, and a reload marks both slots
                            // of the pair.
                            stringBuilder.append(" 0 0 5 5\r\n")
                        }
                        index++
                    } else if ((recordingMarked[(hole * 5) + type] and (1 shl (tmp + 1))) == (1 shl (tmp + 1))) {
                        stringBuilder.append(
                            String.format(
                                Locale.getDefault(),
                                "%s %d 2 %.4f %.4f\r\n",
                                recordingString[type],
                                index,
                                pSour[(recordingMax[type] * hole) + tmp + 1]!!.x,
                                pSour[(recordingMax[type] * hole) + tmp + 1]!!.y
                            )
                        )
                        stringBuilder.append(" 0 0 5 5\r\n")
                        index++
                    }
                    // Steps by pair; for bunker tmp reaches 30, so bit 31 is the last one tested.
                    tmp += 2
                }
                type++
            }

            // 그린
            index = 1
            tmp = 0
            // Green slots come in pairs of front (even) and center (odd) for two greens, four
            // slots per hole. type is reused here as a flag: 1 means an outline for this pair was
            // built into recordingGreenData.
            while (tmp < recordingMax[4]) {
                type = 1
                if ((recordingMarked[(hole * 5) + 4] and (1 shl tmp)) == (1 shl tmp)) {
                    // Front and center give a circle whose radius is their distance.
                    if ((recordingMarked[(hole * 5) + 4] and (1 shl (tmp + 1))) == (1 shl (tmp + 1))) {
                        SetGreenData(
                            recordingGreen[(recordingMax[4] * hole) + tmp],
                            recordingGreen[(recordingMax[4] * hole) + tmp + 1]
                        )
                    } else {
                        // A front without a center writes nothing for this green.
                        type = 0
                    }
                } else if ((recordingMarked[(hole * 5) + 4] and (1 shl (tmp + 1))) == (1 shl (tmp + 1))) {
                    //  그린 중심에서 x 로 0.0005 떨어진 위치를 임의로 만들어 그린 데이터 생성.
                    val terrain = GCoreMain.TypeData_()
                    // The made-up front puts the outline at a radius of 500 in SetGreenData's
                    // millionth units.
                    terrain.x = recordingGreen[(recordingMax[4] * hole) + tmp+1]!!.x + 5.0 * 1.0e-4
                    terrain.y = recordingGreen[(recordingMax[4] * hole) + tmp+1]!!.y
                    SetGreenData(terrain, recordingGreen[(recordingMax[4] * hole) + tmp + 1])
                } else {
                    type = 0
                }
                if(type != 0) {
                    // The base is the minimum over all 48 outline points, starting from point 0.
                    x = recordingGreenData[0]!!.x
                    y = recordingGreenData[0]!!.y
                    var j = 1
                    while(j < 48) {
                        if(recordingGreenData[j]!!.x < x) x = recordingGreenData[j]!!.x
                        if(recordingGreenData[j]!!.y < y) y = recordingGreenData[j]!!.y
                        j++
                    }
                    // Header G, item number, point count 48 and base; a line break before points
                    // 0, 20 and 40 gives lines of 20, 20 and 8 pairs.
                    stringBuilder.append(String.format(Locale.getDefault(), "%s %d %d %.4f %.4f", recordingString[4], index, 48, x, y))
                    j = 0
                    while(j < 48) {
                        if (j % 20 == 0) stringBuilder.append("\r\n")
                        stringBuilder.append(String.format(Locale.getDefault(), " %d %d", ((recordingGreenData[j]!!.x - x) * 1e6).toInt(), ((recordingGreenData[j]!!.y - y) * 1e6).toInt()))
                        j++
                    }
                    stringBuilder.append("\r\n")

                    // The center follows as its own GC item with the same number, written as a
                    // base with one zero offset; LoadRecordingData puts it back into the odd slot
                    // of that green.
                    stringBuilder.append(String.format(Locale.getDefault(), "GC %d 1 %.4f %.4f\r\n", index, recordingGreen[(recordingMax[4] * hole) + tmp + 1]!!.x, recordingGreen[(recordingMax[4] * hole) + tmp + 1]!!.y))
                    stringBuilder.append(" 0 0\r\n")
                    index++
                }
                tmp += 2
            }

            // Par 등
            stringBuilder.append(String.format(Locale.getDefault(),"A %d %d 0\r\n \"NONE\"\r\n", recordingPar[hole], recordingHandicap[hole]))

            // Hole
            stringBuilder.append(String.format(Locale.getDefault(),"EOF 1 %d\r\n", hole + 1))
            hole++
        }
        // A write failure is only printed; the method still returns true, and the caller sends
        // message 0 either way.
        try {
            val outputStream = FileOutputStream(file)
            try {
                outputStream.write(stringBuilder.toString().toByteArray())
                outputStream.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        }
        return true
    }

	/**
	 * Rewrites MyCourseList.dat from the in-memory list in its current order, so after a sort the
	 * file takes the sorted order too.
	 */
	fun UpdateMyCourseList() {

		val listFileName = StringBuilder()
		for (index in 0..(myCourseListMax-1)) {
			listFileName.append(String.format(Locale.getDefault(), "%d %s %s \"%s\"\r\n", myCourseList[index]!!.zone, myCourseList[index]!!.fileName, myCourseList[index]!!.nameEng, myCourseList[index]!!.nameKor))
		}

		val courseDirectory: File = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE)
		val listFile = File(courseDirectory, "MyCourseList.dat")

		try {
			val ofs = FileOutputStream(listFile)
			try {
				ofs.write(listFileName.toString().toByteArray())
				ofs.close()
			} catch (ioe: IOException) {
				ioe.printStackTrace()
			}
		} catch (fnf: FileNotFoundException) {
			fnf.printStackTrace()
		}

		(listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()
		// Signals GCoreParsing that the list changed, as a save of a new course does.
		GCoreParsing.myCourseChanged = true
	}

	/**
	 * Deletes the data file, shifts later entries down one, parks the removed entry object in the
	 * freed last slot and rewrites the list file. For example, with 4 entries and index 1, entries
	 * 2 and 3 move to 1 and 2, and the old entry 1 sits at 3, beyond the new count.
	 */
	fun DeleteMyCourse(index: Int) {

		val courseDirectory: File = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE)

		val FileName = myCourseList[index]!!.fileName
		val deleteFile = File(courseDirectory, FileName)
		// The list entry is removed whether or not this file delete succeeds.
		deleteFile.delete()

		var tempList: _myCourseList_? = myCourseList[index]
		for (curIndex in index..(myCourseListMax-2)) {
			myCourseList[curIndex] = myCourseList[curIndex+1]
		}
		myCourseList[myCourseListMax-1] = tempList
		// The count drops before UpdateMyCourseList, so the rewritten file leaves out the parked
		// entry.
		myCourseListMax--
		UpdateMyCourseList()
	}

	/**
	 * Rows come from the companion list, not from the ArrayAdapter's own items: getCount and
	 * getView read myCourseList directly.
	 */
	private inner class RecordingAdapter(context: Context?, textViewResourceId: Int) : ArrayAdapter<Any>(context!!, textViewResourceId) {
		
		override fun getCount(): Int  {
			return myCourseListMax
		}
		
		/**
		 * Reuses convertView when given; the active sort column is coloured cyan, and delete mode
		 * turns the name red with a <Del> prefix.
		 */
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			var convertView = convertView

			if (convertView == null) {
				val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
				convertView = vi.inflate(R.layout.gcore_recording_list, null)
			}
			
			val recordingDate = convertView!!.findViewById(R.id.tv_recordingdate) as TextView
			if (sortOrder == 0) recordingDate.setTextColor(Color.CYAN) else recordingDate.setTextColor(Color.WHITE)
			// The first eight characters of the file name are the year, month and day digits.
			recordingDate.text = myCourseList[position]!!.fileName!!.substring(0, 8)
			
			val recordingClub = convertView.findViewById(R.id.tv_recordingclub) as TextView
			if (recordingDelete) {
				recordingClub.setTextColor(Color.RED)
				recordingClub.text = String.format("<Del> %s", myCourseList[position]!!.nameKor)
			} else {
				if (sortOrder == 1) recordingClub.setTextColor(Color.CYAN) else recordingClub.setTextColor(Color.WHITE)
				recordingClub.text = myCourseList[position]!!.nameKor
			}

			return convertView
		}
	}

	// The upper 16 bits of the id select the dialog, the lower 16 bits hold the course index.
	protected fun onRecordingDialog(id: Int): Dialog? {
		var dialog: Dialog? = null
		
		// Masks off the row index; the four DIALOG ids are 0x10000, 0x20000, 0x30000 and 0x40000,
		// each leaving the low 16 bits free. An id matching none of them returns null.
		when(id and 0xffff0000.toInt()) {
			DIALOG_LOADMYCOURSE -> {
				dialog = ProgressDialog(this)
				dialog.setTitle(myCourseList[0xffff and id]!!.nameKor)
				dialog.setMessage(getString(R.string.main_loading))
				dialog.setIndeterminate(true)
				dialog.setCancelable(false)
			}
			DIALOG_DELETEMYCOURSE -> {
				dialog = AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.delete_courseq)
						.setMessage(String.format("%s : %s", myCourseList[0xffff and id]!!.fileName!!.substring(0,8), myCourseList[0xffff and id]!!.nameKor))
						.setPositiveButton(R.string.alert_dialog_ok, object: DialogInterface.OnClickListener {
							override fun onClick(dialog: DialogInterface, whichButton: Int) {
								// Deletes by the row index held in id; the list is then reloaded
								// from the file just written, so the array matches the file.
								DeleteMyCourse(0xffff and id)
								
								try {
									LoadMyCourseList()
								} catch (e: IOException) {
									e.printStackTrace()
								}
								
								// When the last course is gone, delete mode ends and the layout
								// returns to the single centered new-course button, as onCreate
								// sets it for an empty list.
								if (myCourseListMax == 0) {
									recordingDelete = false
									buttonDelete!!.setText(R.string.system_delete)
									buttonNewCourse!!.setVisibility(View.VISIBLE)
									viewNewSpace!!.setLayoutParams(LinearLayout.LayoutParams(((GCoreMain.displayWidth - 148 * GCoreMain.dispDensity) / 2).toInt(), (60 * GCoreMain.dispDensity).toInt()))
									buttonDelete!!.setVisibility(View.INVISIBLE)
								}
								
								(listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()
								dialog.dismiss()
							} }).setNegativeButton(R.string.alert_dialog_cancel, object: DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface, whichButton: Int) { dialog.dismiss() } })
						.setOnCancelListener(object: DialogInterface.OnCancelListener {
					override fun onCancel(dialog: DialogInterface) { dialog.dismiss() } }) .create()

			}
			// Titled with the current recordingName and not cancellable; the background save
			// dismisses it.
			DIALOG_SAVEMYCOURSE -> {
				dialog = ProgressDialog(this)
				dialog.setTitle(recordingName)
				dialog.setMessage(getString(R.string.main_saving))
				dialog.setIndeterminate(true)
				dialog.setCancelable(false)
			}
			DIALOG_QUITMYCOURSE -> {
				dialog = AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.quit_mycourseq).setPositiveButton(R.string.alert_dialog_ok, object: DialogInterface.OnClickListener {
							override fun onClick(dialog: DialogInterface, whichButton: Int) {
								// Leaving the score card saves nothing: position updates stop, the
								// mode returns to the list and listCourse is cleared. With courses
								// present, the delete button is shown again with the 280dp spacer.
								GCoreMain.stopListening()
								recordingMode = RECORDING_LIST
								
								if (myCourseListMax != 0) {
									recordingDelete = false
									viewNewSpace!!.setLayoutParams(LinearLayout.LayoutParams(((GCoreMain.displayWidth - 280 * GCoreMain.dispDensity) / 2).toInt(), (60 * GCoreMain.dispDensity).toInt()))
									buttonDelete!!.setVisibility(View.VISIBLE)
								}
								
								(listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()

								listCourse = null
								layoutRecordingList!!.setVisibility(View.VISIBLE)
								layoutScoreCard!!.setVisibility(View.INVISIBLE)
								viewCourseRecording!!.invalidate()
							} }).setNegativeButton(R.string.alert_dialog_cancel, object: DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface, whichButton: Int) { } })
						.setOnCancelListener(object: DialogInterface.OnCancelListener {
					override fun onCancel(dialog: DialogInterface) { } })
						.create()
			}
		}
		return dialog
	}

	// course recording view

	inner class ViewCourseRecording(context: Context?) : View(context) {
		/**
		 * Touches are handled only on the recording panel, where they pick one of five 48dp rows
		 * between 106dp and 234dp across. For example, displayHeight 1600 and density 2 give top =
		 * 740 * 0.4 + 148 = 444, and a tap at y 600 selects row (600 - 444) / 96 = 1, the IP row.
		 */
		override fun onTouchEvent(event: MotionEvent): Boolean {
			if (recordingMode != RECORDING_RECORDING) {
				return super.onTouchEvent(event)
			}
			val x = event.x
			val y = event.y
			// top edge of the five target rows
			val top = ((GCoreMain.displayHeight - 430 * GCoreMain.dispDensity) * 0.4 + 74 * GCoreMain.dispDensity).toInt()
			when (event.action) {
				// Returning true for a press inside the rows keeps this view receiving the rest of
				// the gesture, including ACTION_UP.
				MotionEvent.ACTION_DOWN -> {
					touchedPoint.set(x, y)
					if (106 * GCoreMain.dispDensity < x && x < 234 * GCoreMain.dispDensity && top < y && y < top + 240 * GCoreMain.dispDensity) {
						return true
					}
				}
				// A tap counts only if it moved less than 8 pixels in each axis since the press
				// and ends inside the rows.
				MotionEvent.ACTION_UP -> if (Math.abs(x - touchedPoint.x) < 8 && Math.abs(y - touchedPoint.y) < 8 && (106 * GCoreMain.dispDensity < x && x < 234 * GCoreMain.dispDensity && top < y && y < top + 240 * GCoreMain.dispDensity)) {
					recordingIndex = ((y - top) / (48 * GCoreMain.dispDensity)).toInt()
					setNeedsUpdate = true
					invalidate()
				}
			}
			return super.onTouchEvent(event)
		}

		/**
		 * Score card mode draws the grid on the canvas, recording mode only restyles the row
		 * views, and preview mode draws the green outline; list mode draws nothing.
		 */
		override fun onDraw(canvas: Canvas) {
			var color: Int
			val paint = Paint()
			paint.isAntiAlias = true
			when (recordingMode) {
				RECORDING_SCORECARD -> DrawRecordingScoreBase(canvas, paint)
				RECORDING_RECORDING -> {
					// Rows are restyled only after a handler set setNeedsUpdate, and the flag is
					// cleared after this pass.
					if (setNeedsUpdate) {
						for (i in 0..4) {
							if (i == recordingIndex) {
								textviewIndexs[i]!!.setBackgroundColor(Color.BLUE)
								textviewTargets[i]!!.setBackgroundColor(Color.BLUE)
								buttonMarks[i]!!.visibility = VISIBLE
								buttonTargets[i]!!.setTextColor(Color.BLUE)
							} else {
								textviewIndexs[i]!!.setBackgroundColor(Color.LTGRAY)
								textviewTargets[i]!!.setBackgroundColor(Color.LTGRAY)
								buttonMarks[i]!!.visibility = INVISIBLE
								buttonTargets[i]!!.setTextColor(Color.BLACK)
							}
							// Red when the slot under the cursor already holds a point; otherwise
							// white on the selected blue row and black elsewhere.
							color = if (recordingMarked[recordingHole * 5 + i] shr recordingCurrent[i] and 1 == 1) {
								Color.RED
							} else {
								if (i == recordingIndex) Color.WHITE else Color.BLACK
							}
							textviewIndexs[i]!!.setTextColor(color)
							textviewTargets[i]!!.setTextColor(color)
							var text = ""
							var target = 0
							// Tee and IP show slot + 1 labelled Center. Bunker and water show item
							// slot / 2 + 1, with Front for even and Back for odd slots. Green
							// shows Front or Center. For example, bunker slot 5 shows item 3,
							// Back.
							when (i) {
								0, 1 -> {
									text = String.format(Locale.getDefault(), "%d", recordingCurrent[i] + 1)
									target = 1
								}
								2 -> {
									text = String.format(Locale.getDefault(), "%d", recordingCurrent[i] / 2 + 1)
									target = if (recordingCurrent[i] % 2 == 1) 2 else 0
								}
								3 -> {
									text = String.format(Locale.getDefault(), "%d", recordingCurrent[i] / 2 + 1)
									target = if (recordingCurrent[i] % 2 == 1) 2 else 0
								}
								4 -> {
									text = String.format(Locale.getDefault(), "%d", recordingCurrent[i] / 2 + 1)
									target = recordingCurrent[i] % 2
								}
							}
							textviewIndexs[i]!!.text = text
							textviewTargets[i]!!.text = recordingTarget[target]
						}
					}
					setNeedsUpdate = false
				}
				RECORDING_PREVIEW -> {
					// The green buttons appear only when all four green bits of this hole are set,
					// that is, both greens have a front and a center.
					if (recordingMarked[recordingHole * 5 + 4] == 15) {
						buttonGreen1!!.visibility = VISIBLE
						buttonGreen2!!.visibility = VISIBLE
					} else {
						buttonGreen1!!.visibility = INVISIBLE
						buttonGreen2!!.visibility = INVISIBLE
					}
					// Draws recordingGreenData as SetGreenData last filled it.
					GCoreMapDisplay.PreviewGreen(canvas, paint, recordingGreenData)
				}
				else -> {}
			}
		}

		// draw score card of course recording
		fun DrawRecordingScoreBase(c: Canvas, paint: Paint) {
			// Two tables, holes 1 to 9 and 10 to 18, each three 24dp rows (hole, par, handicap)
			// and 312dp wide: a 60dp label column, nine 24dp hole columns and a 36dp total column,
			// centered on the screen.
			val tox: Int
			val toy: Int
			val voff: Int
			val hoff: Int
			val mw: Int
			val mh: Int
			// tox is the top of the front table and toy the step down to the back table; both use
			// a share of the same leftover height plus a fixed dp part, matching the panels sized
			// in onCreate.
			tox = ((GCoreMain.displayHeight - 430 * GCoreMain.dispDensity) * 0.5 + 54 * GCoreMain.dispDensity).toInt()
			toy = ((GCoreMain.displayHeight - 430 * GCoreMain.dispDensity) * 0.1 + 84 * GCoreMain.dispDensity).toInt()
			mw = (24 * GCoreMain.dispDensity).toInt()
			mh = mw
			// hoff is the left edge of the first hole column and voff = hoff - 60dp the table's
			// left edge, so the right edge displayWidth - voff equals voff + 312dp.
			hoff = (60 * GCoreMain.dispDensity + (GCoreMain.displayWidth - 312 * GCoreMain.dispDensity) / 2).toInt()
			voff = (hoff - 60 * GCoreMain.dispDensity).toInt()
			paint.color = Color.YELLOW
			paint.style = Paint.Style.FILL
			// Highlights the current hole's par and handicap cells: column hole % 9 in table hole
			// / 9. For example, index 11 (hole 12) lights column 2 of the back table.
			c.drawRect((hoff + mw * (recordingHole % 9)).toFloat(), (tox + mh + toy * (recordingHole / 9)).toFloat(), (hoff + mw + mw * (recordingHole % 9)).toFloat(), (tox + mh * 3 + toy * (recordingHole / 9)).toFloat(), paint)
			paint.color = 0xFFD3BDDB.toInt()
			c.drawRect(voff.toFloat(), tox.toFloat(), (hoff + mw * 9 + 36 * GCoreMain.dispDensity).toFloat(), (tox + mh).toFloat(), paint) // front nine hole row
			c.drawRect(voff.toFloat(), (tox + mh).toFloat(), hoff.toFloat(), (tox + mh * 2).toFloat(), paint) // Par label
			c.drawRect(voff.toFloat(), (tox + mh * 2).toFloat(), hoff.toFloat(), (tox + mh * 3).toFloat(), paint) // Handi label
			c.drawRect(voff.toFloat(), (tox + toy).toFloat(), (hoff + mw * 9 + 36 * GCoreMain.dispDensity).toFloat(), (tox + toy + mh).toFloat(), paint) // back nine hole row
			c.drawRect(voff.toFloat(), (tox + toy + mh).toFloat(), hoff.toFloat(), (tox + toy + mh * 2).toFloat(), paint) // Par label
			c.drawRect(voff.toFloat(), (tox + toy + mh * 2).toFloat(), hoff.toFloat(), (tox + toy + mh * 3).toFloat(), paint) // Handi label
			paint.color = Color.BLACK
			paint.style = Paint.Style.STROKE
			c.drawRect(voff.toFloat(), tox.toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + mh * 3).toFloat(), paint)
			c.drawLine(voff.toFloat(), (tox + mh).toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + mh).toFloat(), paint)
			c.drawLine(voff.toFloat(), (tox + mh * 2).toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + mh * 2).toFloat(), paint)
			c.drawRect(voff.toFloat(), (tox + toy).toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + toy + mh * 3).toFloat(), paint)
			c.drawLine(voff.toFloat(), (tox + toy + mh).toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + toy + mh).toFloat(), paint)
			c.drawLine(voff.toFloat(), (tox + toy + mh * 2).toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + toy + mh * 2).toFloat(), paint)
			// Ten vertical lines bound the nine hole columns; the last one also separates the
			// total column.
			for (i in 0..9) {
				c.drawLine((hoff + mw * i).toFloat(), tox.toFloat(), (hoff + mw * i).toFloat(), (tox + mh * 3).toFloat(), paint)
				c.drawLine((hoff + mw * i).toFloat(), (tox + toy).toFloat(), (hoff + mw * i).toFloat(), (tox + toy + mh * 3).toFloat(), paint)
			}
			paint.textSize = 16 * GCoreMain.dispDensity
			paint.color = Color.BLACK
			paint.style = Paint.Style.FILL
			c.drawText("Hole", voff + 8 * GCoreMain.dispDensity, tox + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Tot", hoff + mw * 9 + 7 * GCoreMain.dispDensity, tox + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Par", voff + 8 * GCoreMain.dispDensity, tox + mh + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Handi", voff + 8 * GCoreMain.dispDensity, tox + mh * 2 + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Hole", voff + 8 * GCoreMain.dispDensity, tox + toy + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Tot", hoff + mw * 9 + 7 * GCoreMain.dispDensity, tox + toy + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Par", voff + 8 * GCoreMain.dispDensity, tox + toy + mh + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Handi", voff + 8 * GCoreMain.dispDensity, tox + toy + mh * 2 + 18 * GCoreMain.dispDensity, paint)
			var f_par = 0
			var b_par = 0
			var tmp: String
			for (i in 0..8) {
				tmp = String.format(Locale.getDefault(), "%d", i + 1)
				c.drawText(tmp, hoff + 8 * GCoreMain.dispDensity + i * mw, tox + 18 * GCoreMain.dispDensity, paint)
				tmp = String.format(Locale.getDefault(), "%d", i + 10)
				c.drawText(tmp, hoff + 3 * GCoreMain.dispDensity + i * mw, tox + 18 * GCoreMain.dispDensity + toy, paint)
			}
			// Holes with par 0 are unset: they stay blank and add nothing to the nine-hole totals.
			// Two-digit handicaps start 5dp further left to fit the cell.
			for (i in 0..8) {
				if (recordingPar[i] != 0) {
					f_par += recordingPar[i]
					tmp = String.format(Locale.getDefault(), "%d", recordingPar[i])
					c.drawText(tmp, hoff + 8 * GCoreMain.dispDensity + i * mw, tox + 42 * GCoreMain.dispDensity, paint)
				}
				if (recordingHandicap[i] != 0) {
					tmp = String.format(Locale.getDefault(), "%d", recordingHandicap[i])
					if (recordingHandicap[i] < 10)
						c.drawText(tmp, hoff + 8 * GCoreMain.dispDensity + i * mw, tox + 66 * GCoreMain.dispDensity, paint) else
						c.drawText(tmp, hoff + 3 * GCoreMain.dispDensity + i * mw, tox + 66 * GCoreMain.dispDensity, paint)
				}
				if (recordingPar[i + 9] != 0) {
					b_par += recordingPar[i + 9]
					tmp = String.format(Locale.getDefault(), "%d", recordingPar[i + 9])
					c.drawText(tmp, hoff + 8 * GCoreMain.dispDensity + i * mw, tox + 42 * GCoreMain.dispDensity + toy, paint)
				}
				if (recordingHandicap[i + 9] != 0) {
					tmp = String.format(Locale.getDefault(), "%d", recordingHandicap[i + 9])
					if (recordingHandicap[i + 9] < 10)
						c.drawText(tmp, hoff + 8 * GCoreMain.dispDensity + i * mw, tox + 66 * GCoreMain.dispDensity + toy, paint) else
						c.drawText(tmp, hoff + 3 * GCoreMain.dispDensity + i * mw, tox + 66 * GCoreMain.dispDensity + toy, paint)
				}
			}
			// Totals sit in the total column and move 4dp left once they reach two digits.
			tmp = String.format(Locale.getDefault(), "%d", f_par)
			c.drawText(tmp, hoff + 229 * GCoreMain.dispDensity - if (f_par >= 10) 4 * GCoreMain.dispDensity else 0f, tox + 42 * GCoreMain.dispDensity, paint)
			tmp = String.format(Locale.getDefault(), "%d", b_par)
			c.drawText(tmp, hoff + 229 * GCoreMain.dispDensity - if (b_par >= 10) 4 * GCoreMain.dispDensity else 0f, tox + 42 * GCoreMain.dispDensity + toy, paint)
		}
	}

    /**
     * Shared by every instance and by callers in other classes; holds the course list, the course
     * being edited and the UI flags that the static click handlers use.
     */
    companion object {
        @JvmField
        var myCourseListMax = 0
        /**
         * Fixed capacity of 1024 list lines; only indices below myCourseListMax hold entries of
         * the current list.
         */
        @JvmField
        var myCourseList = arrayOfNulls<_myCourseList_>(1024)

        private var viewCourseRecording: ViewCourseRecording? = null
        private var listRecording: ListView? = null
        /**
         * One of RECORDING_LIST, RECORDING_SCORECARD, RECORDING_RECORDING or RECORDING_PREVIEW;
         * onDraw, onTouchEvent and onKeyDown branch on it.
         */
        private var recordingMode = 0
        /**
         * Current hole from 0 to 17; prev/next wrap, while message 0 stops at 17.
         */
        private var recordingHole = 0
        /**
         * One value per hole, for 18 holes.
         * One entry per hole, index 0 to 17. A value of 0 means unset, which both the next-hole
         * check and the automatic advance depend on.
         */
        private val recordingPar = IntArray(18)
        private val recordingHandicap = IntArray(18)
        /**
         * Selected category row on the recording panel, 0 to 4 in the order tee, IP, bunker,
         * water, green.
         */
        private var recordingIndex = 0
        /**
         * Slot cursor per category, from 0 to that category's recordingMax minus 1.
         */
        private val recordingCurrent = IntArray(MAX_RECORDING_INDEX)
        /**
         * One slot per hole per category: 18 * 5 = 90 entries.
         * Five bitmasks per hole at hole * 5 + category; bit n means slot n holds a point. Bunker
         * uses up to 32 slots, so bit 31 is the sign bit.
         */
        private val recordingMarked = IntArray(18 * MAX_RECORDING_INDEX)

        /**
         * Direction toggle per sort key: entry 0 for date, 1 for name.
         */
        private val sortUpDown = IntArray(2)
        /**
         * Active sort key for row colouring, 0 date and 1 name; LoadMyCourseList resets it to 0.
         */
        private var sortOrder = 0
        /**
         * Position of the last ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
         */
        private var touchedPoint = PointF()
        private const val MAX_RECORDING_INDEX = 5
        private const val MAX_RECORDING_TEEBOX = 8
        private const val MAX_RECORDING_IP = 8
        private const val MAX_RECORDING_BUNKER = 16
        private const val MAX_RECORDING_WATER = 8
        private const val MAX_RECORDING_GREEN = 2
        /**
         * Size of the outline SetGreenData builds and of each G line's point list.
         */
        const val MAX_RECORDING_GREEN_DATA = 48
        private const val MAX_RECORDING_HOLE = 18
        /**
         * Per-category item limits, indexed by RECORDING_TEEBOX..RECORDING_GREEN. Bunker, water
         * and green are doubled, e.g. 16 * 2 = 32 bunker slots per hole, which matches
         * recordingBunker at 18 * 16 * 2 = 576.
         * Slots per hole in each point array. Hole w starts at w * h.
         */
        private val recordingMax = intArrayOf(
            MAX_RECORDING_TEEBOX,
            MAX_RECORDING_IP,
            MAX_RECORDING_BUNKER * 2,
            MAX_RECORDING_WATER * 2,
            MAX_RECORDING_GREEN * 2
        )
        /**
         * Labels indexed by the target value onDraw computes: 0 Front, 1 Center, 2 Back.
         */
        private val recordingTarget = arrayOf("Front", "Center", "Back")
        /**
         * Line tags of the data file, indexed by category; LoadRecordingData also accepts GC, A
         * and EOF.
         */
        private val recordingString = arrayOf("T", "I", "B", "W", "G")
        /**
         * RECORDING_LIST shares the value 0 with RECORDING_TEEBOX, but one is a mode and the other
         * a category index.
         */
        private const val RECORDING_LIST = 0
        private const val RECORDING_TEEBOX = 0
        private const val RECORDING_IP = 1
        private const val RECORDING_BUNKER = 2
        private const val RECORDING_WATER = 3
        private const val RECORDING_GREEN = 4
        /**
         * 2, 4, 6 and 8 shifted left by 15 give 0x10000 to 0x40000, leaving the low 16 bits of a
         * dialog id for a row index.
         */
        private const val DIALOG_LOADMYCOURSE = RECORDING_BUNKER shl 15
        private const val DIALOG_DELETEMYCOURSE = 4 shl 15
        private const val DIALOG_SAVEMYCOURSE = 6 shl 15
        private const val DIALOG_QUITMYCOURSE = 8 shl 15
        private const val RECORDING_SCORECARD = 1
        private const val RECORDING_RECORDING = 2
        private const val RECORDING_PREVIEW = 3
        /**
         * Working buffer for one green outline; SetGreenData overwrites it and LoadRecordingData
         * fills it from each G line, so it holds only the last one built or read.
         */
        private var recordingGreenData = arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_GREEN_DATA)
        /** 티, IP, 벙커, 워터, 그린 위치/데이터 저장 공간  */
        private var recordingTeebox = arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_HOLE * MAX_RECORDING_TEEBOX)
        private var recordingIP = arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_HOLE * MAX_RECORDING_IP)
        private var recordingBunker =
            arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_HOLE * MAX_RECORDING_BUNKER * 2)
        private var recordingWater = arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_HOLE * MAX_RECORDING_WATER * 2)
        private var recordingGreen = arrayOfNulls<GCoreMain.TypeData_>(MAX_RECORDING_HOLE * MAX_RECORDING_GREEN * 2)
        private var recordingClub: Button? = null
        private var recordingDate: Button? = null
        /**
         * Set by changes to selection, cursor or marks, and cleared by onDraw after it restyles
         * the rows.
         */
        private var setNeedsUpdate = false

        /** Mark Action Listener **/
        private fun onClickMarkTeebox(me: AdvanceCourseRecording, view: View) {me.OnMarkAction(recordingTeebox, recordingMax[RECORDING_TEEBOX])}
        /**
         * Each handler passes its category's point array and that category's slots per hole as
         * stride.
         */
        private fun onClickMarkIP(me: AdvanceCourseRecording, view: View) {me.OnMarkAction(recordingIP, recordingMax[RECORDING_IP])}
        private fun onClickMarkBunker(me: AdvanceCourseRecording, view: View) {me.OnMarkAction(recordingBunker, recordingMax[RECORDING_BUNKER])}
        private fun onClickMarkWater(me: AdvanceCourseRecording, view: View) {me.OnMarkAction(recordingWater, recordingMax[RECORDING_WATER])}
        private fun onClickMarkGreen(me: AdvanceCourseRecording, view: View) {me.OnMarkAction(recordingGreen, recordingMax[RECORDING_GREEN])}
        /**
         * Selecting a row only changes recordingIndex; each category keeps its own cursor.
         */
        private fun onClickSelectTeebox(view: View) {
            recordingIndex = 0
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }
        private fun onClickSelectIP(view: View) {
            recordingIndex = 1
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }
        private fun onClickSelectBunker(view: View) {
            recordingIndex = 2
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }
        private fun onClickSelectWater(view: View) {
            recordingIndex = 3
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }
        private fun onClickSelectGreen(view: View) {
            recordingIndex = 4
            setNeedsUpdate = true
            viewCourseRecording!!.invalidate()
        }

        /** Next Slot and Green Action Listeners **/
        private fun onClickNextSlot(view: View) {
            // Moves forward without marking, up to the category's last slot.
            if (recordingCurrent[recordingIndex] < recordingMax[recordingIndex] - 1) {
                recordingCurrent[recordingIndex]++
                setNeedsUpdate = true
                viewCourseRecording!!.invalidate()
            }
        }
        /**
         * Preview needs green 1's front and center, bits 0 and 1; the outline is built from the
         * hole's slots 0 and 1, and green 1's button turns red as the one shown.
         */
        private fun onClickPreview(me: AdvanceCourseRecording, view: View) {
            if (recordingMarked[recordingHole * 5 + 4] and 0x3 == 0x3) {
                me.SetGreenData(recordingGreen[recordingMax[4] * recordingHole], recordingGreen[recordingMax[4] * recordingHole + 1])
                me.buttonGreen1!!.setTextColor(Color.RED)
                me.buttonGreen2!!.setTextColor(Color.BLUE)

                recordingMode = RECORDING_PREVIEW
                me.layoutRecording!!.visibility = View.INVISIBLE
                me.layoutPreview!!.visibility = View.VISIBLE

                me.buttonPreviewHole!!.text = String.format(Locale.getDefault(), "Hole: %d", recordingHole + 1)
                me.buttonPreviewPar!!.text = String.format(Locale.getDefault(), "Par: %d", recordingPar[recordingHole])
                me.buttonPreviewHandicap!!.text = String.format(Locale.getDefault(), "Handi: %d", recordingHandicap[recordingHole])

                viewCourseRecording!!.invalidate()
            }
        }
        private fun onClickGreen1(me: AdvanceCourseRecording, view: View) {
            if (recordingMarked[recordingHole * 5 + 4] and 0x3 == 0x3) {
                me.SetGreenData(recordingGreen[recordingMax[4] * recordingHole], recordingGreen[recordingMax[4] * recordingHole + 1])
                me.buttonGreen1!!.setTextColor(Color.RED)
                me.buttonGreen2!!.setTextColor(Color.BLUE)
                viewCourseRecording!!.invalidate()
            }
        }
        private fun onClickGreen2(me: AdvanceCourseRecording, view: View) {
            // Green 2 uses slots 2 and 3 and needs bits 2 and 3, mask 0xC.
            if (recordingMarked[recordingHole * 5 + 4] and 0xC == 0xC) {
                me.SetGreenData(recordingGreen[recordingMax[4] * recordingHole + 2], recordingGreen[recordingMax[4] * recordingHole + 3])
                me.buttonGreen1!!.setTextColor(Color.BLUE)
                me.buttonGreen2!!.setTextColor(Color.RED)
                viewCourseRecording!!.invalidate()
            }
        }

        /**
         * Loads course index into the shared arrays, replacing whatever this screen was editing,
         * then sets clubList to the box around the tee points found below, padded by 0.005 degrees
         * on each side. The Boolean from the load is not used.
         */
        @JvmStatic
        fun GetRecordingBound(index: Int, clubList: GCoreMain.TypeClublist_) {
            LoadRecordingData(index)
            var i: Int
            var tee: GCoreMain.TypeData_?
            var min_x = 180 * 100.0
            // Start values beyond the coordinate range; if no hole marks a first tee they remain,
            // so lefttop.x becomes 18000 - 0.005.
            var max_x = -180 * 100.0
            var min_y = 90 * 100.0
            var max_y = -90 * 100.0
            i = 0
            while (i < 18) {
                // The stride is 8 (recordingMax[0]) per hole, so this reads each hole's first tee
                // point, if this course marks it (the slots keep other courses' tees).
                tee = recordingTeebox[i * 8]
                if (tee != null && recordingMarked[i * 5] and 1 != 0) {
                    if (tee!!.x < min_x) min_x = tee.x
                    if (tee!!.x > max_x) max_x = tee.x
                    if (tee!!.y < min_y) min_y = tee.y
                    if (tee!!.y > max_y) max_y = tee.y
                }
                i++
            }
            // x is longitude and y latitude, so lefttop takes the smallest x and largest y. The
            // four points below copy corners: left is bottom-left, top is top-left, right is
            // top-right and bottom is bottom-right.
            clubList.lefttop.x = min_x - 0.005
            clubList.lefttop.y = max_y + 0.005
            clubList.rightbot.x = max_x + 0.005
            clubList.rightbot.y = min_y - 0.005
            clubList.left.x = clubList.lefttop.x
            clubList.left.y = clubList.rightbot.y
            clubList.top.x = clubList.lefttop.x
            clubList.top.y = clubList.lefttop.y
            clubList.right.x = clubList.rightbot.x
            clubList.right.y = clubList.lefttop.y
            clubList.bottom.x = clubList.rightbot.x
            clubList.bottom.y = clubList.rightbot.y
        }

        /**
         * Looks up a data file by the 14-digit stamp in nameEng, loading the list first if it is
         * empty; returns null when no entry matches or the list stays empty.
         */
        @JvmStatic
        fun GetMyCourseFileName(name: String): String? {
            var i: Int
            if (myCourseListMax == 0) {
                try {
                    LoadMyCourseList()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            i = 0
            if (myCourseListMax > 0) {
                do {
                    if (name == myCourseList[i]!!.nameEng) return myCourseList[i]!!.fileName
                    i++
                } while (i < myCourseListMax)
            }
            return null
        }

        /**
         * Rebuilds myCourseList from MyCourseList.dat, one entry per line in file order. A missing
         * file leaves the count at 0; a line with too few fields or a non-numeric zone throws out
         * of the method.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun LoadMyCourseList() {
            var st: StringTokenizer? = null
            sortOrder = 0
            var line: String?
            myCourseListMax = 0
            val context = GCoreMain.appContext
            val dir = context.getDir("MyCourse", Context.MODE_PRIVATE)
            val target = File(dir, "MyCourseList.dat")

            if (target.exists()) {
                val `in` = BufferedReader(FileReader(target), 65536)
                line = `in`.readLine()

                // Lines beyond 1024 are not read.
                while (line != null && myCourseListMax < 1024) {
                    st = StringTokenizer(line)

                    //-- format --
                    // zone §  fileName  §  nameEng §  "nameKor" §

                    myCourseList[myCourseListMax] = _myCourseList_()
                    myCourseList!![myCourseListMax]!!.zone = st!!.nextToken().toInt()
                    myCourseList!![myCourseListMax]!!.fileName = st!!.nextToken()
                    myCourseList!![myCourseListMax]!!.nameEng = st!!.nextToken()
                    //-- Skip to the quoted korean course name--
                    st!!.nextToken("\"\t\n\r")
                    // The call above returned the space before the opening quote; this one returns
                    // everything up to the closing quote, so a name may hold spaces but not a
                    // double quote, and an empty name throws.
                    myCourseList[myCourseListMax]!!.nameKor = st!!.nextToken("\"")
                    // Consumes the closing quote; each line gets its own tokenizer, so no state
                    // carries over.
                    st!!.nextToken(" \t\n\r")

                    myCourseListMax++
                    line = `in`.readLine()
                } //end of while
                `in`.close()
            } //if
        }

        /**
         * Reads course index's data file into the shared arrays. Returns false when the file can't
         * be read, is empty or holds an unknown tag; a missing token or bad number throws instead.
         * Only the marks are cleared first, so slots the file doesn't name keep older points but
         * have no bits set.
         */
        fun LoadRecordingData(index: Int): Boolean {
            val context = GCoreMain.appContext
            val dir = context.getDir("MyCourse", Context.MODE_PRIVATE)
            val myCourse = myCourseList[index]
            val fileName = myCourse!!.fileName
            val file = File(dir, fileName)
            //--- string에 파일내용을 옮기는 코드 ---
            var inStr: String
            try {
                // The first pass only counts bytes, reading until available() reports 0; the
                // second stream then reads that many bytes in one read into an exact-size buffer.
                var byte_size = 0
                val buf = ByteArray(2048) //버퍼
                val fis = FileInputStream(file) // input stream 열기~
                while (fis.available() > 0) {    //끝이 아닐동안 반복~
                    val i = fis.read(buf)
                    if (i > 0) byte_size += i
                }

                fis.close()

                val fis2 = FileInputStream(file) // input stream 열기~
                val rBuffer = ByteBuffer.allocate(byte_size)
                fis2.read(rBuffer.array(), 0, byte_size) // 입력스트림으로 입력~
                // Decoded as UTF-8, the default charset of Kotlin's toByteArray that
                // SaveRecordingData writes with.
                inStr = String(rBuffer.array(), 0, byte_size, Charsets.UTF_8)
                fis2.close()
            } catch (e: IOException) { //에러처리~
                e.printStackTrace()
                return false
            }

            //--- End of string에 파일내용을 옮기는 코드 ---
            if (inStr.length == 0) return false

            var i = 0
            // Clears all 90 masks; i runs from 1 to 90 and clears i - 1.
            while (i++ < 90) recordingMarked[i - 1] = 0

            // Default delimiters are whitespace, so CRLF line ends and the line breaks inside
            // point lists have no effect on parsing.
            val st = StringTokenizer(inStr)
            var h = 0

            var p: Array<GCoreMain.TypeData_?>?
            // one block per hole, each ending with "EOF"
            for (w in 0 until 18) {
                // Each record starts with a tag and two integers: for T, I, B, W, G and GC these
                // are item number and point count, for A par and handicap, and for EOF 1 and the
                // hole number.
                var `val` = st.nextToken()
                var x = st.nextToken().toInt()
                var y = st.nextToken().toInt()
                while (`val` != "EOF") {
                    when (`val`) {
                        "A" -> {
                            // After par and handicap, the third integer is read and dropped; then
                            // the first quote-delimited read returns the whitespace before the
                            // opening quote, the second the quoted text, and the
                            // whitespace-delimited read consumes the closing quote before the next
                            // header.
                            recordingPar[w] = x
                            recordingHandicap[w] = y
                            st.nextToken().toInt()
                            st.nextToken("\"")
                            st.nextToken("\"")
                            st.nextToken(" \t\n\r")
                            `val` = st.nextToken()
                            x = st.nextToken().toInt()
                            y = st.nextToken().toInt()
                            continue
                        }
                        "T", "I", "B", "W", "G", "GC" -> {
                            // Base coordinates follow the two integers; the points that follow are
                            // offsets from them.
                            p = null
                            // base coordinates; the points below are offsets in millionths
                            val baseX = st.nextToken().toDouble()
                            val baseY = st.nextToken().toDouble()
                            when (`val`) {
                                "T" -> {
                                    recordingMarked[w * 5 + 0] = (Math.pow(2.0, y.toDouble()) - 1).toInt()
                                    p = recordingTeebox
                                    h = recordingMax[0]
                                }
                                "I" -> {
                                    recordingMarked[w * 5 + 1] = (Math.pow(2.0, y.toDouble()) - 1).toInt()
                                    p = recordingIP
                                    h = recordingMax[1]
                                }
                                "B" -> {
                                    // B, W and G mark both slots of item x: item 3 gives 3 shl 4 =
                                    // 0x30, slots 4 and 5. shl binds looser than the arithmetic,
                                    // so the shift count is (x - 1) * 2.
                                    recordingMarked[w * 5 + 2] =
                                        recordingMarked!![w * 5 + 2] or (3 shl (x - 1) * 2)
                                    p = recordingBunker
                                    h = recordingMax[2]
                                }
                                "W" -> {
                                    recordingMarked!![w * 5 + 3] =
                                        recordingMarked!![w * 5 + 3] or (3 shl (x - 1) * 2)
                                    p = recordingWater
                                    h = recordingMax[3]
                                }
                                "G" -> {
                                    recordingMarked!![w * 5 + 4] =
                                        recordingMarked!![w * 5 + 4] or (3 shl (x - 1) * 2)
                                    // G points go into the 48-entry outline buffer at index i, not
                                    // into a slot of the hole.
                                    p = recordingGreenData
                                    h = recordingMax[4]
                                }
                                "GC" -> {
                                    // GC points go to the odd, center slot of green x.
                                    p = recordingGreen
                                    h = recordingMax[4]
                                }
                            }

                            //Read point
                            if (p != null) {
                                if (y > 0) {
                                    var i = 0
                                    do {
                                        var lo = st.nextToken().toInt()
                                        var la = st.nextToken().toInt()

                                        // Up to 129 points per record are stored (i from 0 to
                                        // 128); further pairs are read and dropped, keeping the
                                        // tokenizer in step.
                                        if (i <= 2 * 64) {
                                            when (`val`) {
                                                "T" -> {
                                                    p!![w * h + i] = GCoreMain.TypeData_()
                                                    p!![w * h + i]!!.y = baseY + la.toDouble() / 1000000
                                                    p!![w * h + i]!!.x = lo.toDouble() / 1000000 + baseX
                                                }
                                                "I" -> {
                                                    p!![w * h + i] = GCoreMain.TypeData_()
                                                    p[w * h + i]!!.y = baseY + la.toDouble() / 1000000
                                                    p[w * h + i]!!.x = lo.toDouble() / 1000000 + baseX
                                                }
                                                "B", "W" -> {
                                                    // B and W points land at pair (x - 1) * 2 of the
                                                    // hole; the second point of a one-ended item,
                                                    // written with offsets 5 5, comes back as a real
                                                    // point.
                                                    p!![w * h + (x - 1) * 2 + i] = GCoreMain.TypeData_()
                                                    p[w * h + (x - 1) * 2 + i]!!.y = baseY + la.toDouble() / 1000000
                                                    p[w * h + (x - 1) * 2 + i]!!.x = lo.toDouble() / 1000000 + baseX
                                                }
                                                "GC" -> {
                                                    // Index (x - 1) * 2 + 1 is the center slot of green
                                                    // x.
                                                    p!![w * h + (x - 1) * 2 + 1 + i] = GCoreMain.TypeData_()
                                                    p[w * h + (x - 1) * 2 + 1 + i]!!.y = baseY + la.toDouble() / 1000000
                                                    p!![w * h + (x - 1) * 2 + 1 + i]!!.x = lo.toDouble() / 1000000 + baseX
                                                }
                                                else -> {
                                                    p!![i] = GCoreMain.TypeData_()
                                                    p!![i]!!.y = baseY + la.toDouble() / 1000000
                                                    p[i]!!.x = lo.toDouble() / 1000000 + baseX
                                                }
                                            }
                                        }

                                        i++
                                    } while (i < y)
                                }
                                // Outline point 0 becomes the green's front; SetGreenData placed
                                // it R from the center on the -x side, so building the outline
                                // again gives a circle of the same radius.
                                if (`val` == "G") {
                                    recordingGreen[w * h + (x - 1) * 2] = GCoreMain.TypeData_()
                                    recordingGreen[w * h + (x - 1) * 2]!!.y = recordingGreenData[0]!!.y
                                    recordingGreen[w * h + (x - 1) * 2]!!.x = recordingGreenData[0]!!.x
                                }
                                // Reads the next header; the loop ends when its tag is EOF.
                                `val` = st.nextToken()
                                x = st.nextToken().toInt()
                                y = st.nextToken().toInt()
                            }
                        }
                        else -> return false
                    }
                } //loop
            }
            // True once all 18 holes have reached their EOF.
            return true
        }
    }
}
