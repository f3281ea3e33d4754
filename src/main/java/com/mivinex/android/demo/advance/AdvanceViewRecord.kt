/*
 * Shows the rounds saved in the app's UserData directory as a sortable list. After one is picked,
 * it loads that round on a worker thread and builds a scrollable scorecard, a per-hole view and a
 * score editor for it. The companion object reads DataList.dat and each record file into the
 * static recordList, and GetRecordData or GetRecordV30 fill a _record_ whose 36 hole slots are
 * laid out course slot by course slot. viewRecordMode, shared in the companion, decides what
 * ViewRecordScore draws and what the back key does, stepping through LIST, SCORECARD, VIEWPLAY and
 * SETSCORE. Edits wait in per-player arrays until a save button copies them into recordData, and
 * SaveRecordFile writes them back and sets recordModified so the list is reread on return. The
 * scorecard rows are built as views by autoProgressHandler, but their totals are computed while
 * drawing, so playedCourseCount and the total arrays are only current after a SCORECARD draw.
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
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.FILL_PARENT
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import com.mivinex.android.demo.GCoreCompress
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMain.Companion.dispDensity
import com.mivinex.android.demo.GCoreMain.Companion.displayHeight
import com.mivinex.android.demo.GCoreMain.Companion.displayWidth
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.GCoreParsing
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.R
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.Scanner
import java.util.StringTokenizer
import kotlin.jvm.Throws
import kotlin.text.Charsets

//자료 보기
// Activity for viewing saved round records.
// Activity showing the saved play records; the back key steps back through its views
// (set score, view play, scorecard, record list).
/**
 * レコードクラス
 * Screen for viewing stored rounds: a record list and, after a selection, a detail view with a
 * scorecard, per-player OB and hazard entry, and delete and send buttons.
 */
class AdvanceViewRecord : Activity() {

    /**
     * Label above the hole view; DrawHoleButtons writes the current course name into it each time
     * the hole view is refreshed.
     */
    private var recordCourse: TextView? = null
    /**
     * Hole index inside the block being viewed, from 0 to courseUnit-1. It starts at 9 when the
     * back half of an 18-hole course is opened, and together with recordCurrCourse it also indexes
     * the holes of the course data.
     */
    private var recordCurrHole = 0
    /**
     * Course number in recordCourseData for the opened block, taken as recordDeleteIndex/2; it is
     * not the slot position inside recordData.
     */
    private var recordCurrCourse = 0
    /**
     * Holds the block index of the Score button that opened view play; the previous and next
     * buttons rebuild h_offset from it, halving it first for 18-hole units.
     */
    private var recordDeleteCourse = 0
    /**
     * Number of scorecard blocks drawn in the last SCORECARD pass: the filled course slots,
     * doubled for 18-hole units. The total lines, the text export and the Score button lookup all
     * loop only up to this count.
     */
    private var playedCourseCount = 0
    /**
     * True when the course data has fewer than 18 holes and the opened block has an odd delete
     * index; DrawHoleButtons then adds max_holes to the hole number it shows.
     */
    private var secondCourse = false
    /**
     * Index of the selected player, 0 until a player button is tapped or a record is loaded; every
     * editing array and the drawn scores are read at this index.
     */
    private var currPlayer = 0
    /**
     * Score row range of the editor, set by SetRecordCurrentScore from par. Both ends are relative
     * to par: scoreMin is 1-par clamped at -3, and scoreMax is 1+par.
     */
    private var scoreMin = 0
    private var scoreMax = 0

    /**
     * Sort header buttons; the button of the active sort column gets blue text and the other two
     * black.
     */
    private var recordDate: Button? = null
    /**
     * Hole and par labels of the hole view, filled by DrawHoleButtons.
     */
    private var recordHole: Button? = null
    private var recordPar: Button? = null
    private var recordClub: Button? = null
    private var recordScore: Button? = null
    /**
     * Save-all button of the score editor; onDraw shows it only when the round has more than one
     * player.
     */
    private var recordSaveAll: Button? = null
    private var recordScoreLabel: TextView? = null
    /**
     * OB and hazard pickers of the score editor; their positions are stored as counts for the
     * selected player.
     */
    private var spinOB: Spinner? = null
    private var spinHazard: Spinner? = null

    /**
     * Per-player name buttons in player order, so SetCurrentPlayer can find the tapped button by
     * identity.
     */
    private val recordPlayers = arrayOfNulls<Button>(MAX_RECORD_COURSE + 2)
    /**
     * Score button of each scorecard block, indexed by block count; onClickViewPlay compares the
     * clicked view against these entries.
     */
    private val recordScores = arrayOfNulls<Button>(MAX_RECORD_COURSE + 2)
    /**
     * Per block, course*2 plus the block's parity, set by GetLayoutScoreItem. Dividing by two
     * gives the course number and the low bit picks the half.
     */
    private val recordDeleteIndex = IntArray(MAX_RECORD_COURSE + 2)
    /**
     * Per-block counters refilled by DrawScoreByCourse or GetScoreString: the number of scored
     * holes, the par sum, the sum of scores relative to par, putts, OB and hazards. countScore is
     * the divisor for the putts-per-hole average.
     */
    private val countScore = IntArray(MAX_RECORD_COURSE + 2)
    private val totalPar = IntArray(MAX_RECORD_COURSE + 2)
    private val totalScore = IntArray(MAX_RECORD_COURSE + 2)
    private val totalPuts = IntArray(MAX_RECORD_COURSE + 2)
    private val totalOB = IntArray(MAX_RECORD_COURSE + 2)
    private val totalHazard = IntArray(MAX_RECORD_COURSE + 2)
    /**
     * Per-player flags set when a value is edited. While a flag is set, SetRecordCurrentScore
     * keeps the edited value instead of reloading the stored one, and ClearRecordChangedScore
     * resets all four flags.
     */
    private val changedScore = BooleanArray(MAX_RECORD_COURSE + 2)
    private val changedPuts = BooleanArray(MAX_RECORD_COURSE + 2)
    private val changedOB = BooleanArray(MAX_RECORD_COURSE + 2)
    private val changedHazard = BooleanArray(MAX_RECORD_COURSE + 2)
    /**
     * Pending per-player values for the current hole: putts from 0 to 4, OB and hazard as picker
     * positions, and scorePos as a score relative to par. The save buttons copy them into
     * recordData.record[h_offset].
     */
    private val scorePuts = IntArray(MAX_RECORD_COURSE + 2)
    private val scoreOB = IntArray(MAX_RECORD_COURSE + 2)
    private val scoreHazard = IntArray(MAX_RECORD_COURSE + 2)
    private val scorePos = IntArray(MAX_RECORD_COURSE + 2)

    /**
     * Containers of the detail screen. The back key and the click handlers switch between the
     * scorecard, the hole view and the score editor by changing their visibility.
     */
    private var layoutSetScore: LinearLayout? = null
    private var layoutViewPlay: LinearLayout? = null
    private var layoutScroll: ScrollView? = null
    private var layoutDetailed: LinearLayout? = null
    private var layoutRecordList: LinearLayout? = null
    private var layoutScoreBase: LinearLayout? = null
    private var layoutScoreTitle: LinearLayout? = null
    private var layoutPlayerNames: LinearLayout? = null
    /**
     * List of saved rounds; its adapter reads recordList directly.
     */
    private var listRecord: ListView? = null
    /**
     * Layout params of the scorecard frame. onDraw reuses them to resize both the drawing view and
     * layoutScoreBase to the height each mode needs.
     */
    private var paramsRecordView: ViewGroup.LayoutParams? = null

    /**
     * Scroll position saved when a Score button opens view play; the next SCORECARD draw scrolls
     * back to it and then sets it to zero.
     */
    private var scrollOffsetY = 0

    /**
     * Loading dialog of the selected record; the loader passes it to GCoreCompress.InitUnZipper.
     */
    private var autoProgressDialog: ProgressDialog? = null

    /**
     * Round currently opened. The loader thread fills it, the editor changes it in place, and
     * SaveRecordData writes it back.
     */
    var recordData = _record_()
        private set
    /**
     * Course layout of the opened round, filled by GCoreParsing.InitCourse. When its valid flag is
     * false, par values fall back to the parCount saved in each hole record.
     */
    var recordCourseData = GCoreMain.TypeCourse_()
        private set
    /**
     * Written back to GCoreMapDisplay.activeTeebox when back is pressed in list mode.
     */
    private var backupTeebox = 0

    // define for View Record
    // スコアデータ
    /**
     * One hole: par, up to six player results and the marks saved for player 0.
     * Holds one hole's record, with result entries for up to six players.
     */
    class _recdata_ {
        /** 各ホールの規定打数  */
        var parCount: Int = 0
        /** カウント  */
        @JvmField
        var m_count: Int = 0
        /** 各プレーヤーの概要  */
        @JvmField
        var result = arrayOfNulls<GCoreMain.TypeResult_>(6)
        /**
         * Marks of the hole. m_count says how many entries are in use, and SaveRecordFile writes
         * only that many.
         */
        @JvmField
        var mark: GCoreUserData._marker_ = GCoreUserData._marker_()
    }

    /**
     * Parsed content of one record file. record holds 36 hole slots laid out by course slot: hole
     * h of slot s sits at s*courseUnit+h, so with 9-hole units slot 2 hole 4 is index 22.
     * courseNumber maps up to four slots to course numbers, and max_holes counts the filled holes.
     */
    class _record_ {
        /**
         * Format marker: 30 to 99 selects the GetRecordV30 layout; any other value selects the
         * line layout that SaveRecordFile writes.
         */
        var version: Double = 0.toDouble()
        var zone: Int = 0
        var area: Int = 0
        var nameEng: String? = null
        var nameKor: String? = null
        var map_ver: Double = 0.toDouble()
        @JvmField
        var players: Int = 0
        @JvmField
        var playerNames = arrayOfNulls<String>(6)
        /**
         * Number of distinct course letters found by GetRecordV30; the loader compares only that
         * many courseNameCap entries with the course data.
         */
        var courseCount: Int = 0
        /**
         * Holes per course block, 9 or 18. Most index arithmetic in this class branches on whether
         * it equals 18.
         */
        @JvmField
        var courseUnit = 0
        @JvmField
        var courseNumber = IntArray(4)
        /**
         * First character of each hole tag in a V30 file, one per course, in order of first
         * appearance.
         */
        var courseNameCap = arrayOfNulls<String>(4)
        /**
         * Index into record of the hole being viewed or edited; set by onClickViewPlay and by the
         * previous and next buttons.
         */
        @JvmField
        var h_offset: Int = 0
        /**
         * Number of hole slots in use. Adding a course grows it by courseUnit, deleting one
         * shrinks it, and the add buttons stop at MAX_RECORD_HOLE.
         */
        @JvmField
        var max_holes: Int = 0
        /**
         * Driving values at indices 1 to 21; the file code never reads or writes index 0.
         */
        var drivings = IntArray(22)
        @JvmField
        var started = GCoreMain.tSYSTEMTIME()
        @JvmField
        var ended = GCoreMain.tSYSTEMTIME()
        /**
         * 36 hole slots; GetRecordData and GetRecordV30 create all of them before parsing, so
         * later !! lookups find an object.
         */
        @JvmField
        var record = arrayOfNulls<_recdata_>(36)
    }

	/**
	 * One row of the record list, built by ParsingRecord from player 0 over the first 18 holes.
	 * The missed flags become 1 when a half has an unscored hole, the totals hold each half's par,
	 * and score holds the strokes over the scored holes.
	 */
	class _recordList_ {
		/**
		 * Record file name inside UserData. Its first 8 characters are shown as the date, and its
		 * first 11 characters are the date sort key.
		 */
		var fileName: String? = null
		var nameEng: String? = null
		var nameKor: String? = null
		var missed_out: Int = 0
		var missed_in: Int = 0
		var total_out: Int = 0
		var total_in: Int = 0
		var score: Int = 0
	}

    /**
     * Builds the list screen and the hidden detail screen and sizes them from the display metrics.
     * It then loads the record list and installs the handler that builds the scorecard once a
     * record has been read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.gcore_viewrecord)
        // The active tee box is saved and set to 0 while records are shown; the back key in list
        // mode restores it.
        this.backupTeebox = GCoreMapDisplay.activeTeebox
        GCoreMapDisplay.activeTeebox = 0
        this.layoutRecordList = this.findViewById<LinearLayout>(R.id.viewrecord_list)
        this.layoutDetailed = this.findViewById<LinearLayout>(R.id.viewrecord_detail)
        this.layoutDetailed!!.visibility = INVISIBLE
        val scorecardFrame = this.findViewById<FrameLayout>(R.id.record_scorecard)
        this.paramsRecordView = scorecardFrame.layoutParams
        viewRecordScore = ViewRecordScore(this)
        // The drawing view starts 318 dp tall; onDraw later resets the same params to the height
        // each mode needs.
        this.paramsRecordView!!.height = (318 * dispDensity).toInt()
        scorecardFrame.addView(
            viewRecordScore,
            LinearLayout.LayoutParams(displayWidth, this.paramsRecordView!!.height),
        )
        this.layoutPlayerNames = this.findViewById<LinearLayout>(R.id.record_playernames)
        this.layoutScroll = this.findViewById<ScrollView>(R.id.record_scrollview)
        this.layoutScoreBase = this.findViewById<LinearLayout>(R.id.record_scorecardbase)
        this.layoutSetScore = this.findViewById<LinearLayout>(R.id.record_setscore)
        this.layoutSetScore!!.visibility = INVISIBLE
        this.layoutViewPlay = this.findViewById<LinearLayout>(R.id.record_viewplay)
        this.layoutViewPlay!!.visibility = INVISIBLE
        this.layoutScoreTitle = this.findViewById<LinearLayout>(R.id.record_scoretitle)
        this.layoutScoreTitle!!.visibility = INVISIBLE
        this.spinOB = this.findViewById<Spinner>(R.id.spin_ob1)
        // Both pickers use the str_hazards entries, so the selected position is stored directly as
        // the OB or hazard count.
        var adapter = ArrayAdapter.createFromResource(this, R.array.str_hazards, R.layout.spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        this.spinOB!!.setAdapter(adapter)
        this.spinOB!!.setPromptId(R.string.system_ob)
        this.spinOB!!.setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    // Stores the pick for the selected player and marks it changed, so
                    // SetRecordCurrentScore will not replace it with the stored value.
                    this@AdvanceViewRecord.scoreOB[this@AdvanceViewRecord.currPlayer] = pos
                    this@AdvanceViewRecord.changedOB[this@AdvanceViewRecord.currPlayer] = true
                }

                override fun onNothingSelected(parent: AdapterView<*>?) { }
            },
        )
        this.spinHazard = this.findViewById<Spinner>(R.id.spin_hazard1)
        adapter = ArrayAdapter.createFromResource(this, R.array.str_hazards, R.layout.spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        this.spinHazard!!.setAdapter(adapter)
        this.spinHazard!!.setPromptId(R.string.system_hazard)
        this.spinHazard!!.setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    // Same as the OB picker, for hazards.
                    this@AdvanceViewRecord.scoreHazard[this@AdvanceViewRecord.currPlayer] = pos
                    this@AdvanceViewRecord.changedHazard[this@AdvanceViewRecord.currPlayer] = true
                }

                override fun onNothingSelected(parent: AdapterView<*>?) { }
            },
        )
        var spacer = this.findViewById<View>(R.id.record_beforesave)
        // The spacers fill the part of the screen below the fixed parts: 412 dp for the save area
        // and 96 dp for the modify button. On an 800 px screen at density 1.5 they are 182 px and
        // 656 px tall.
        var spacerHeight = (displayHeight - (412 * dispDensity).toInt())
        spacer.setLayoutParams(LinearLayout.LayoutParams(FILL_PARENT, spacerHeight))
        spacer = this.findViewById<View>(R.id.record_beforemodify)
        spacerHeight = (displayHeight - (96 * dispDensity).toInt())
        spacer.setLayoutParams(LinearLayout.LayoutParams(FILL_PARENT, spacerHeight))
        // Drawing bounds shared with GCoreMapDisplay for record holes: the base sits 104 dp above
        // the screen bottom, and the height is the screen minus 204 dp.
        GCoreMapDisplay.RECORD_BASE_Y = (displayHeight - 104 * dispDensity).toDouble()
        GCoreMapDisplay.RECORD_HEIGHT = (displayHeight - (204 * dispDensity).toInt())
        this.secondCourse = false
        this.recordCourse = this.findViewById<TextView>(R.id.record_detailedcourse)
        val layoutParams = this.recordCourse!!.layoutParams
        // The course label and the score label share these params, each the screen width minus 110
        // dp.
        layoutParams.width = (displayWidth - 110 * dispDensity).toInt()
        this.recordCourse!!.setLayoutParams(layoutParams)
        this.recordScoreLabel = this.findViewById<TextView>(R.id.record_detailedscore)
        this.recordScoreLabel!!.setLayoutParams(layoutParams)
        this.recordHole = this.findViewById<Button>(R.id.bt_recordhole)
        this.recordPar = this.findViewById<Button>(R.id.bt_recordpar)
        this.findViewById<Button>(R.id.bt_recordprev).setOnClickListener { v -> onClickPrevHole(this@AdvanceViewRecord, v) }
        this.findViewById<Button>(R.id.bt_recordnext).setOnClickListener { v -> onClickNextHole(this@AdvanceViewRecord, v) }
        this.findViewById<Button>(R.id.record_modifyscore).setOnClickListener { v -> onClickSetScoreShow(this@AdvanceViewRecord, v) }
        this.recordSaveAll = this.findViewById<Button>(R.id.record_saveall)
        this.recordSaveAll!!.setOnClickListener { v -> onClickSaveAllScores(this@AdvanceViewRecord, v) }
        this.findViewById<Button>(R.id.record_savescore).setOnClickListener { v -> onClickSaveCurrentScore(this@AdvanceViewRecord, v) }
        // The mode is set to the list before the list is read. An IOException is only printed, and
        // the list then shows whatever entries were read before it.
        viewRecordMode = VIEWRECORD_LIST
        try {
            LoadRecordList()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        this.recordDate = this.findViewById<Button>(R.id.bt_recorddate)
        this.recordDate!!.setOnClickListener { v -> onClickSortByDate(this@AdvanceViewRecord, v) }
        this.recordClub = this.findViewById<Button>(R.id.bt_recordclub)
        this.recordClub!!.setOnClickListener { v -> onClickSortByClub(this@AdvanceViewRecord, v) }
        this.recordScore = this.findViewById<Button>(R.id.bt_recordscore)
        this.recordScore!!.setOnClickListener { v -> onClickSortByScore(this@AdvanceViewRecord, v) }
        this.listRecord = this.findViewById<ListView>(R.id.lv_recordlist)
        this.listRecord!!.setItemsCanFocus(true)
        // The adapter reads the companion recordList itself, so sorting or reloading only needs
        // notifyDataSetChanged.
        this.listRecord!!.setAdapter(RecordAdapter(this, R.layout.gcore_record_list))
        // A row tap opens the loading dialog and reads that record on a new thread.
        this.listRecord!!.setOnItemClickListener { parent, view, pos, id ->
            onRecordItemClick(this@AdvanceViewRecord, parent, view, pos, id)
        }
        // Created on the UI thread in onCreate, so messages sent from the loader thread or from
        // the dialogs run here. A message with what 0 first switches from the list to the
        // scorecard; any other value rebuilds the views in place. Callers must run RemoveSubviews
        // first so nothing is added twice.
        autoProgressHandler = object : Handler() {
            public override fun handleMessage(msg: Message) {
                if (msg.what == 0) {
                    viewRecordMode = VIEWRECORD_SCORECARD
                    this@AdvanceViewRecord.layoutRecordList!!.setVisibility(INVISIBLE)
                    this@AdvanceViewRecord.layoutDetailed!!.setVisibility(VISIBLE)
                    this@AdvanceViewRecord.layoutScroll!!.scrollTo(0, 0)
                }
                var i: Int
                // One name button per player; the do-while is guarded by cnt > 0, so a round
                // without players adds none.
                val cnt = recordData.players
                if (cnt > 0) {
                    i = 0
                    do {
                        recordPlayers[i++] = this@AdvanceViewRecord.GetPlayerButton()
                        recordPlayers[i - 1]!!.setText(recordData.playerNames.get(i - 1))
                        this@AdvanceViewRecord.layoutPlayerNames!!.addView(recordPlayers[i - 1])
                        recordPlayers[i - 1]!!.setOnClickListener { v ->
                            this@AdvanceViewRecord.SetCurrentPlayer(v as Button)
                        }
                    } while (i < cnt)
                }
                // Sizes and colours the buttons so the current player stands out from the others.
                this@AdvanceViewRecord.SetPlayersButton()
                i = 0
                // Adds one scorecard layout per filled course slot, or two with block counts i*2
                // and i*2+1 for 18-hole units. Slots marked empty, or numbered past the course
                // data's course count, are skipped.
                do {
                    // 0xFF marks an empty course slot
                    if (recordData.courseNumber.get(i) == 0xFF) {
                    } else {
                        if (recordData.courseNumber.get(i) >= recordCourseData.course_cnt) {
                        } else {
                            // A course with missing hole data throws NullPointerException while
                            // its layout is built, and that course is left out of the scorecard.
                            try {
                                if (recordCourseData.course_unit == 18) {
                                    this@AdvanceViewRecord.layoutScoreBase!!
                                        .addView(this@AdvanceViewRecord.GetLayoutScoreItem(recordData.courseNumber.get(i), i * 2))
                                    this@AdvanceViewRecord.layoutScoreBase!!
                                        .addView(this@AdvanceViewRecord.GetLayoutScoreItem(recordData.courseNumber.get(i), i * 2 + 1))
                                } else {
                                    this@AdvanceViewRecord.layoutScoreBase!!
                                        .addView(this@AdvanceViewRecord.GetLayoutScoreItem(recordData.courseNumber.get(i), i))
                                }
                            } catch (e: NullPointerException) {
                            }
                        }
                    }
                } while (++i < 4)
                // While the round has fewer than 36 holes, an add row is offered for every course
                // of the course data, and for each half of it with 18-hole units.
                if (recordData.max_holes < MAX_RECORD_HOLE) {
                    val maxCourseCount = recordCourseData.course_cnt
                    if (maxCourseCount > 0) {
                        i = 0
                        do {
                            this@AdvanceViewRecord.layoutScoreBase!!.addView(this@AdvanceViewRecord.GetLayoutAddCourse(i, 0))
                            if (recordCourseData.course_unit == 18) {
                                this@AdvanceViewRecord.layoutScoreBase!!.addView(this@AdvanceViewRecord.GetLayoutAddCourse(i, 1))
                            }
                        } while (++i < maxCourseCount)
                    }
                }
                // Bottom row: a spacer that centres 294 dp of buttons, then the delete-record
                // button and the send button.
                val layer = LinearLayout(this@AdvanceViewRecord)
                layer.addView(View(this@AdvanceViewRecord), ((displayWidth - 294 * dispDensity) / 2).toInt(), (12 * dispDensity).toInt())
                val btClear = this@AdvanceViewRecord.GetPlayerButton()
                btClear.setText(R.string.delete_record)
                btClear.setTextSize(18F)
                btClear.setTextColor(Color.BLUE)
                btClear.setOnClickListener {
                    // The dialog id packs the dialog kind in the high 16 bits and the list
                    // position in the low 16 bits; onViewRecordDialog splits them again.
                    val dialog = this@AdvanceViewRecord.onViewRecordDialog(DIALOG_DELETERECORD or recordCourseData.index)
                    dialog!!.show()
                }
                layer.addView(btClear, (140 * dispDensity).toInt(), (48 * dispDensity).toInt())
                val btSend = this@AdvanceViewRecord.GetPlayerButton()
                btSend.setText(R.string.main_send_mail)
                btSend.setTextSize(18F)
                btSend.setTextColor(Color.BLUE)
                btSend.setOnClickListener {
                    // Shares the scorecard text through the system chooser. The subject is the
                    // first 11 characters of the file name, the club name and the scorecard title.
                    val intent = Intent(Intent.ACTION_SEND)
                    val dateBuffer = recordList[recordCourseData.index]!!
                        .fileName!!
                        .substring(0, 11)
                    val title = String.format(
                        "%s %s - %s",
                        dateBuffer,
                        recordList[recordCourseData.index]!!.nameKor,
                        this@AdvanceViewRecord.getString(R.string.view_scorecard),
                    )
                    intent.putExtra(Intent.EXTRA_SUBJECT, title)
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        this@AdvanceViewRecord.GetScorecardString(recordCourseData.index),
                    )
                    intent.setType("text/plain")
                    val selTitle = String.format("%s", this@AdvanceViewRecord.getString(R.string.main_send_mail))
                    this@AdvanceViewRecord.startActivity(Intent.createChooser(intent, selTitle))
                }
                val pms = LinearLayout.LayoutParams((134 * dispDensity).toInt(), (48 * dispDensity).toInt())
                pms.setMargins((12 * dispDensity).toInt(), 0, 0, 0)
                layer.addView(btSend, pms)
                val pmLayer = LinearLayout.LayoutParams(FILL_PARENT, (48 * dispDensity).toInt())
                pmLayer.setMargins(0, (80F * dispDensity).toInt(), 0, 0)
                this@AdvanceViewRecord.layoutScoreBase!!.addView(layer, pmLayer)
                // Flags a refresh and redraws; the SCORECARD draw recomputes every block total
                // from recordData.
                setNeedsUpdate = true
                viewRecordScore!!.invalidate()
            }
        }
    }

    /**
     * Back moves one level up per press and consumes the key. Only from the list does the key
     * reach the default handling, after the saved tee box is restored.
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
                    // Returning to the scorecard shows the blocks again; the next draw restores
                    // scrollOffsetY.
                    layoutScoreBase!!.visibility = View.VISIBLE
                    layoutScoreTitle!!.visibility = View.INVISIBLE
                    layoutViewPlay!!.visibility = View.INVISIBLE
                    return true
                }
                VIEWRECORD_SCORECARD -> {
                    viewRecordMode = VIEWRECORD_LIST
                    // The list is reread only when a save or a delete set recordModified, and the
                    // adapter is then told to refresh its rows.
                    if (recordModified) {
                        try {
                            LoadRecordList()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                        (listRecord!!.adapter as BaseAdapter).notifyDataSetChanged()
                    }
                    // The per-round views are removed, so the next record opened starts from the
                    // first child of the score base.
                    RemoveSubviews()
                    layoutRecordList!!.visibility = View.VISIBLE
                    layoutDetailed!!.visibility = View.INVISIBLE
                    return true
                }
                else -> GCoreMapDisplay.activeTeebox = backupTeebox
            }
        }

        // Other keys, and back from the list, go to the default Activity handling, which for back
        // finishes the activity.
        return super.onKeyDown(keyCode, event)
    }

    /*************************
        button click events
     ************************/

    private fun onClickPrevHole(activity: AdvanceViewRecord, v: View) {
        // Moves one hole back within the opened block, stopping at 0. With 18-hole units h_offset
        // uses the course slot recordDeleteCourse/2, so block 3 at hole 4 gives 4 + 1*18 = 22;
        // with 9-hole units block 2 at hole 4 gives 4 + 2*9 = 22 as well.
        if(activity.recordCurrHole > 0) {
            activity.recordCurrHole--
            if(activity.recordData.courseUnit == 18) {
                activity.recordData.h_offset = activity.recordCurrHole + activity.recordDeleteCourse /2 * activity.recordData.courseUnit
            } else {
                activity.recordData.h_offset = activity.recordCurrHole + activity.recordDeleteCourse * activity.recordData.courseUnit
            }

            // Pending edits of every player are dropped so the new hole's stored values are
            // loaded.
            if (activity.recordData.players > 0) {
                for (i in 0 until activity.recordData.players) {
                    viewRecordScore!!.ClearRecordChangedScore(i)
                }
            }
            viewRecordScore!!.SetRecordCurrentScore(activity.recordCourseData)

            setNeedsUpdate = true
            viewRecordScore!!.invalidate()
        }
    }
    private fun onClickNextHole(activity: AdvanceViewRecord, v: View) {
        // The upper bound is courseUnit-1, so with 18-hole units the buttons can move between the
        // front and back halves of the same course.
        if(activity.recordCurrHole < (activity.recordData.courseUnit - 1)) {
            activity.recordCurrHole++
            if(activity.recordData.courseUnit == 18) {
                activity.recordData.h_offset = activity.recordCurrHole + activity.recordDeleteCourse /2 * activity.recordData.courseUnit
            } else {
                activity.recordData.h_offset = activity.recordCurrHole + activity.recordDeleteCourse * activity.recordData.courseUnit
            }

            if (activity.recordData.players > 0) {
                for(i in 0 until activity.recordData.players) {
                    viewRecordScore!!.ClearRecordChangedScore(i)
                }
            }
            viewRecordScore!!.SetRecordCurrentScore(activity.recordCourseData)

            setNeedsUpdate = true
            viewRecordScore!!.invalidate()
        }
    }
    /**
     * Opens the score editor for the current hole. Earlier unsaved edits are discarded and the
     * current player's fields are loaded from the record.
     */
    private fun onClickSetScoreShow(activity: AdvanceViewRecord, v: View) {
        viewRecordMode = VIEWRECORD_SETSCORE
        if (activity.recordData.players > 0) {
            for (i in 0 until activity.recordData.players) {
                viewRecordScore!!.ClearRecordChangedScore(i)
            }
        }
        viewRecordScore!!.SetRecordCurrentScore(activity.recordCourseData)

        // set to SET mode layout
        activity.layoutViewPlay!!.visibility = View.INVISIBLE
        activity.layoutSetScore!!.visibility = View.VISIBLE
    }
    /**
     * Copies every player's pending values into the hole at h_offset, writes the whole round to
     * its file and returns to the hole view.
     */
    private fun onClickSaveAllScores(activity: AdvanceViewRecord, v: View) {
        if(activity.recordData.players > 0) {
            for(i in 0 until activity.recordData.players) {
                activity.recordData.record[activity.recordData.h_offset]!!.result[i]!!.score = activity.scorePos[i]
                activity.recordData.record[activity.recordData.h_offset]!!.result[i]!!.putting = activity.scorePuts[i]
                activity.recordData.record[activity.recordData.h_offset]!!.result[i]!!.out_bound = activity.scoreOB[i]
                activity.recordData.record[activity.recordData.h_offset]!!.result[i]!!.hazard = activity.scoreHazard[i]
            }
        }
        activity.SaveRecordData(activity.recordCourseData.index, activity.recordData)
        viewRecordMode = VIEWRECORD_VIEWPLAY

        // set to PLAY mode layout
        activity.layoutSetScore!!.visibility = View.INVISIBLE
        activity.layoutViewPlay!!.visibility = View.VISIBLE

        setNeedsUpdate = true
        viewRecordScore!!.invalidate()
    }
    /**
     * Same as saving all, except only the selected player's values are copied; the file still
     * receives the whole round.
     */
    private fun onClickSaveCurrentScore(activity: AdvanceViewRecord, v: View) {
        activity.recordData.record[activity.recordData.h_offset]!!.result[activity.currPlayer]!!.score = activity.scorePos[activity.currPlayer]
        activity.recordData.record[activity.recordData.h_offset]!!.result[activity.currPlayer]!!.putting = activity.scorePuts[activity.currPlayer]
        activity.recordData.record[activity.recordData.h_offset]!!.result[activity.currPlayer]!!.out_bound = activity.scoreOB[activity.currPlayer]
        activity.recordData.record[activity.recordData.h_offset]!!.result[activity.currPlayer]!!.hazard = activity.scoreHazard[activity.currPlayer]

        activity.SaveRecordData(activity.recordCourseData.index, activity.recordData)
        viewRecordMode = VIEWRECORD_VIEWPLAY

        // set to PLAY mode layout
        activity.layoutSetScore!!.visibility = View.INVISIBLE
        activity.layoutViewPlay!!.visibility = View.VISIBLE

        setNeedsUpdate = true
        viewRecordScore!!.invalidate()
    }
    /**
     * Each press flips the order of the date column. When sortUpDown[0] is 1 the largest key goes
     * first and 0 is stored; otherwise the smallest goes first and 1 is stored. The key is the
     * first 11 characters of the file name, compared as text.
     */
    private fun onClickSortByDate(activity: AdvanceViewRecord, v: View) {
        sortOrder = 0
        activity.recordDate!!.setTextColor(Color.BLUE)
        activity.recordClub!!.setTextColor(Color.BLACK)
        activity.recordScore!!.setTextColor(Color.BLACK)

        if(sortUpDown[0] == 1) {// sort to up, decreased
            sortUpDown[0] = 0
            if(recordListMax > 0) {
                // Exchange sort: each pair n < i is swapped when entry i's key is larger, which
                // moves the largest remaining key to position n. The cost is quadratic in
                // recordListMax, which is at most 1024.
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        val temp1: String = recordList[i]!!.fileName!!.substring(0, 11)
                        val temp2: String = recordList[n]!!.fileName!!.substring(0, 11)
                        if (temp1.compareTo(temp2) > 0) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        } else {                // sort to down
            sortUpDown[0] = 1
            if(recordListMax > 0) {
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        val temp1: String = recordList[i]!!.fileName!!.substring(0, 11)
                        val temp2: String = recordList[n]!!.fileName!!.substring(0, 11)
                        if (temp1.compareTo(temp2) < 0) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        }
        (activity.listRecord!!.adapter as BaseAdapter).notifyDataSetChanged()
    }
    /**
     * Same toggle for the club column. nameKor is compared with String.compareTo, which orders by
     * UTF-16 code units, not by locale collation.
     */
    private fun onClickSortByClub(activity: AdvanceViewRecord, v: View) {
        sortOrder = 1
        activity.recordDate!!.setTextColor(Color.BLACK)
        activity.recordClub!!.setTextColor(Color.BLUE)
        activity.recordScore!!.setTextColor(Color.BLACK)

        if(sortUpDown[1] == 1) {// sort to up, decreased
            sortUpDown[1] = 0
            if(recordListMax > 0) {
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        if (recordList[i]!!.nameKor!!.compareTo(recordList[n]!!.nameKor!!) > 0) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        } else {                // sort to down
            sortUpDown[1] = 1
            if(recordListMax > 0) {
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        if (recordList[i]!!.nameKor!!.compareTo(recordList[n]!!.nameKor!!) < 0) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        }
        (activity.listRecord!!.adapter as BaseAdapter).notifyDataSetChanged()
    }
    /**
     * Same toggle on the summed strokes. The exchange sort is not stable, so rounds with equal
     * scores have no fixed relative order.
     */
    private fun onClickSortByScore(activity: AdvanceViewRecord, v: View) {
        sortOrder = 2
        activity.recordDate!!.setTextColor(Color.BLACK)
        activity.recordClub!!.setTextColor(Color.BLACK)
        activity.recordScore!!.setTextColor(Color.BLUE)

        if(sortUpDown[2] == 1) {// sort to up, decreased
            sortUpDown[2] = 0
            if(recordListMax > 0) {
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        if (recordList[i]!!.score > recordList[n]!!.score) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        } else {                // sort to down
            sortUpDown[2] = 1
            if(recordListMax > 0) {
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        if (recordList[i]!!.score < recordList[n]!!.score) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        }
        (activity.listRecord!!.adapter as BaseAdapter).notifyDataSetChanged()
    }

    /**
     * Builds the plain-text scorecard for sharing. It writes a header with the club and date,
     * then, for each player, every filled course slot as hole, par and handicap rows plus that
     * player's score rows, then a totals line. GetTotalString reads the totals that GetScoreString
     * has just filled, and it loops to playedCourseCount from the last scorecard draw.
     */
    private fun GetScorecardString(index: Int): String {
        val sb = StringBuilder(
            String.format(
                "%s %s\n%s %s\n\n",
                getString(R.string.main_course),
                recordList[index]!!.nameKor,
                getString(R.string.gps_date),
                recordList[index]!!.fileName!!.substring(0, 11)
            )
        )
        val p: Int = recordData.players
        for (i in 0 until p) {
            // Player names are printed only for rounds with more than one player.
            if (recordData.players > 1) {
                sb.append(String.format("%s %s\n", getString(R.string.system_player), recordData.playerNames[i]))
            }
            for (j in 0..3) {
                // 255 marks an empty course slot
                if (recordData.courseNumber[j] != 255 && recordData.courseNumber[j] < recordCourseData.course_cnt) {
                    // Block counts follow the scorecard numbering, j*2 and j*2+1 for 18-hole units
                    // and j otherwise, so the total arrays hold the same blocks as on screen.
                    if (recordCourseData.course_unit == 18) {
                        // an 18-hole course is written as two halves of nine holes
                        sb.append(
                            String.format(
                                "%s %s\n\n",
                                getString(R.string.system_course),
                                recordCourseData.coursename[recordData.courseNumber[j]]
                            )
                        )
                        sb.append(GetHoleString(recordData.courseNumber[j], j * 2))
                        sb.append(GetParHandicapString(recordData.courseNumber[j], j * 2))
                        sb.append(GetScoreString(i, j * 2))
                        sb.append(
                            String.format(
                                "%s %s\n\n",
                                getString(R.string.system_course),
                                recordCourseData.coursename[recordData.courseNumber[j]]
                            )
                        )
                        sb.append(GetHoleString(recordData.courseNumber[j], j * 2 + 1))
                        sb.append(GetParHandicapString(recordData.courseNumber[j], j * 2 + 1))
                        sb.append(GetScoreString(i, j * 2 + 1))
                    } else {
                        sb.append(
                            String.format(
                                "%s %s\n",
                                getString(R.string.system_course),
                                recordCourseData.coursename[recordData.courseNumber[j]]
                            )
                        )
                        sb.append(GetHoleString(recordData.courseNumber[j], j))
                        sb.append(GetParHandicapString(recordData.courseNumber[j], j))
                        sb.append(GetScoreString(i, j))
                    }
                }
            }
            sb.append(GetTotalString())
        }
        return sb.toString()
    }

    /**
     * Numbers nine hole columns for a block the same way GetLayoutScoreItem does. 18-hole units
     * show 1-9 or 10-18 by block parity, out_in 1 offsets by course*course_unit, and short courses
     * shift odd blocks by max_holes. For example, course 1 with 9-hole units and out_in 1 prints
     * 10 to 18.
     */
    private fun GetHoleString(course: Int, count: Int): String {
        var s = "Hole    "
        var holesGap = 0
        for (i in 0..8) {
            holesGap = i
            if (recordCourseData.course_unit == 18) {
                holesGap += count % 2 * 9
            } else if (recordCourseData.out_in == 1) {
                holesGap += course * recordCourseData.course_unit
            } else if (recordCourseData.max_holes >= 18 || count % 2 != 1) {
            } else {
                holesGap += recordCourseData.max_holes
            }
            // Two-digit hole numbers get one space on each side instead of two, so the columns
            // stay close to the same width.
            s += if (holesGap < 9) {
                String.format(Locale.getDefault(), "  %d  ", holesGap + 1)
            } else {
                String.format(Locale.getDefault(), " %d ", holesGap + 1)
            }
        }
        return "$s Tot\n"
    }

    /**
     * Builds the par and handicap rows of one block from the course data. Each hole is read at
     * course*course_unit plus the hole number, plus 9 for the odd block of an 18-hole unit. The
     * par total comes from totalPar[count], which GetLayoutScoreItem or DrawScoreByCourse must
     * already have filled.
     */
    private fun GetParHandicapString(course: Int, count: Int): String {
        var parCnt = "Par     "
        var holeHandi = "Handi  "
        for (i in 0..8) {
            var holesGap = i + course * recordCourseData.course_unit
            if (recordCourseData.course_unit == 18 && count % 2 != 0) {
                holesGap += 9
            }

            parCnt += String.format(
                Locale.getDefault(), "  %d  ",
                recordCourseData.hole[holesGap]?.advice?.par_cnt
            )
            // The !! means a hole without advice data throws NullPointerException here; handicaps
            // of 10 and above get narrower padding.
            holeHandi += if (recordCourseData.hole[holesGap]?.advice?.handicap!! > 9) {
                String.format(
                    Locale.getDefault(), " %d ",
                    recordCourseData.hole[holesGap]?.advice?.handicap
                )
            } else {
                String.format(
                    Locale.getDefault(), "  %d  ",
                    recordCourseData.hole[holesGap]?.advice?.handicap
                )
            }

        }

        parCnt += String.format(Locale.getDefault(), "  %d", totalPar[count])

        return String.format(
            """
            %s
            %s
            
            """ .trimIndent(), parCnt, holeHandi
        )
    }

    /**
     * Builds the score, putts, OB and hazard rows for one player and block, resetting and
     * refilling that block's counters first. The record index is count/2*18 + hole, plus 9 for odd
     * blocks, with 18-hole units, and count*courseUnit + hole otherwise; block 3 of an 18-hole
     * round reads holes 27 to 35.
     */
    private fun GetScoreString(player: Int, count: Int): String {
        var score = "Score  "
        var puts = "Puts    "
        var ob = "O.B.    "
        var hazard = "Haza.  "
        var holesGap: Int

        countScore[count] = 0
        totalScore[count] = 0
        totalPuts[count] = 0
        totalOB[count] = 0
        totalHazard[count] = 0

        for (i in 0..8) {
            holesGap = i
            if (recordData.courseUnit == 18) {
                holesGap += count / 2 * recordData.courseUnit
                holesGap += count % 2 * 9
            } else {
                holesGap += recordData.courseUnit * count
            }
            val result = recordData.record[holesGap]!!.result[player]!!
            // 0x5050 은 플레이하지 않은 홀
            if (result.score != 0x5050) {
                // countScore counts only scored holes, so the putts average ignores blank columns.
                countScore[count]++
                score += if (result.score < 0) {
                    String.format(Locale.getDefault(), " %d ", result.score)
                } else {
                    String.format(Locale.getDefault(), "  %d  ", result.score)
                }
                totalScore[count] += result.score
                val holePt = result.putting
                puts += String.format(Locale.getDefault(), "  %d  ", holePt)
                totalPuts[count] += holePt
                val holeOB = result.out_bound
                ob += String.format(Locale.getDefault(), "  %d  ", holeOB)
                totalOB[count] += holeOB
                val holeHazard = result.hazard
                hazard += String.format(Locale.getDefault(), "  %d  ", holeHazard)
                totalHazard[count] += holeHazard
            } else {
                score += "      "
                puts += "      "
                ob += "      "
                hazard += "      "
            }
        }
        // The score total adds par back to the summed relative scores, so a nine with par 36 and
        // scores summing to +5 prints 41. totalPar covers all nine holes even when some holes are
        // unscored.
        score += String.format(
            Locale.getDefault(),
            "  %d",
            totalScore[count] + totalPar[count]
        )
        puts += String.format(Locale.getDefault(), "  %d", totalPuts[count])
        ob += String.format(Locale.getDefault(), "   %d", totalOB[count])
        hazard += String.format(Locale.getDefault(), "   %d", totalHazard[count])

        return String.format(
            """
            %s
            %s
            %s
            %s
            
            
            """.trimIndent(), score, puts, ob, hazard
        )
    }

    /**
     * Joins the block totals into one line such as Total: 41 + 39 = 80, then adds a line with the
     * putts per hole of each block and overall. A block whose course slot is 255 adds 0; with
     * 18-hole units that slot is i/2.
     */
    private fun GetTotalString(): String {
        var tot = totalPar[0] + totalScore[0]
        var str = String.format(Locale.getDefault(), "Total: %d", tot)
        var eTot: Int
        for (i in 1 until playedCourseCount) {
            eTot = if (recordData.courseUnit == 18) {
                if (recordData.courseNumber[i / 2] != 0xFF) {
                    totalPar[i] + totalScore[i]
                } else {
                    0
                }
            } else {
                if (recordData.courseNumber[i] != 0xFF) {
                    totalPar[i] + totalScore[i]
                } else {
                    0
                }
            }
            str += String.format(Locale.getDefault(), " + %d", eTot)
            tot += eTot
        }
        str += String.format(Locale.getDefault(), " = %d\n", tot)

        // A block without scored holes prints 0.0 instead of dividing by zero. The overall average
        // divides all putts by all scored holes: 18 putts over 9 holes and 16 over 8 give 34/17 =
        // 2.0.
        var pCal = if (countScore[0] != 0) totalPuts[0].toDouble() / countScore[0].toDouble() else 0.0
        str += String.format(Locale.getDefault(), "Puts/H: %.1f", pCal)
        var pCalCnt = countScore[0]
        var pCalPut = totalPuts[0]
        for (i in 1 until playedCourseCount) {
            pCal = if (countScore[i] != 0) totalPuts[i].toDouble() / countScore[i].toDouble() else 0.0
            str += String.format(Locale.getDefault(), "+%.1f", pCal)
            pCalCnt += countScore[i]
            pCalPut += totalPuts[i]
        }

        pCal = if (pCalCnt != 0) pCalPut.toDouble() / pCalCnt.toDouble() else 0.0
        str += String.format(Locale.getDefault(), " = %.1f\n\n", pCal)

        return str
    }

    /**
     * Creates a 90 x 40 dp bold single-line button that ends long names with an ellipsis. The
     * delete and send buttons reuse it and get their own size when they are added.
     */
    private fun GetPlayerButton(): Button {
        val sb: Button = Button(this@AdvanceViewRecord)
        sb.setLayoutParams(
            LinearLayout.LayoutParams(
                (90 * dispDensity).toInt(),
                (40 * dispDensity).toInt()
            )
        )

        sb.setTypeface(Typeface.DEFAULT_BOLD)
        sb.setSingleLine()
        sb.setEllipsize(TextUtils.TruncateAt.END)
        sb.setPadding(4, sb.getPaddingTop(), 6, sb.getPaddingBottom())
        return sb
    }

    /**
     * Finds the tapped button's player index by identity. An unknown button, or the player already
     * selected, changes nothing; otherwise the buttons are restyled and the new player's stored
     * values are loaded before a redraw.
     */
    private fun SetCurrentPlayer(sb: Button) {
        var i: Int
        i = 0
        while (i < recordData.players) {
            if (sb != recordPlayers[i]) {
                i++
                continue
            }
            break
        }
        if (i >= recordData.players) return
        if (currPlayer == i) return
        currPlayer = i
        SetPlayersButton()
        viewRecordScore!!.SetRecordCurrentScore(recordCourseData)
        setNeedsUpdate = true
        viewRecordScore!!.invalidate()
    }

    /**
     * The selected player's button is 90 dp wide with blue text, and all others shrink to 46 dp
     * with black text so several names fit in the row. It returns at once when there are no
     * players.
     */
    private fun SetPlayersButton() {
        var i: Int
        val p: Int = recordData.players
        if (p <= 0) return
        i = 0
        while (true) {
            val sb: Button? = recordPlayers[i]
            sb!!.setTextColor(0xff000000.toInt())
            val sp: ViewGroup.LayoutParams = recordPlayers[i]!!.getLayoutParams()
            if (i == currPlayer) {
                sp.width = (90 * dispDensity).toInt()
                recordPlayers[i]!!.setLayoutParams(sp)
                recordPlayers[i]!!.setTextColor(0xff0000ff.toInt())
            } else {
                sp.width = (46 * dispDensity).toInt()
                recordPlayers[i]!!.setLayoutParams(sp)
            }
            if (i + 1 >= p) break
            i++
        }

        return
    }

    /**
     * Builds the view part of one scorecard block. It makes a course title with a delete button;
     * hole, par and handicap rows; a Score button over a coloured strip; and labels for the putts,
     * OB and hazard rows, whose numbers onDraw paints. It also sets totalPar[count] and
     * recordDeleteIndex[count], which later steps rely on.
     */
    private fun GetLayoutScoreItem(course: Int, count: Int): LinearLayout {
        var hole_space_nor: Int = (8 * dispDensity).toInt()
        var hole_width_nor: Int = (24 * dispDensity).toInt()
        val hole_height: Int = (24 * dispDensity).toInt()
        var tsv: TextView?

        val llTop: LinearLayout = LinearLayout(this@AdvanceViewRecord)
        llTop.setOrientation(LinearLayout.VERTICAL)

        // On screens wider than 320 px the nine columns share the width left after 120 dp, and the
        // margin centres the grid; at 480 px and density 1.0 the columns are 40 px and the margin
        // 8 px. Narrower screens keep 24 dp columns and an 8 dp margin.
        if (displayWidth > 320) {
            hole_width_nor = ((displayWidth - 120 * dispDensity) / 9).toInt()
            hole_space_nor = ((displayWidth - 104 * dispDensity - hole_width_nor * 9) / 2).toInt()
        }

        var llAv: LinearLayout = LinearLayout(this@AdvanceViewRecord)
        tsv = TextView(this@AdvanceViewRecord)
        tsv!!.setTextColor(-0x1000000)
        tsv.setTextSize(18f)
        var s: String =
            String.format("%s %s", getString(R.string.system_course), recordCourseData.coursename[course])
        tsv.setText(s)
        tsv.setPadding((4 * dispDensity).toInt(), 0, 0, 0)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x43246a)
        val lp: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                (displayWidth - 110 * dispDensity).toInt(),
                (30 * dispDensity).toInt()
            )
        lp.setMargins(hole_space_nor, (2 * dispDensity).toInt(), 0, 0)
        llAv.addView(tsv, lp)
        llAv.addView(View(this@AdvanceViewRecord), (20 * dispDensity).toInt(), (12 * dispDensity).toInt())
        val sb: Button = Button(this@AdvanceViewRecord)
        sb.setTextSize(15f)
        sb.setText(R.string.system_delete)
        sb.setTextColor(-0x10000)
        sb.setTypeface(Typeface.DEFAULT_BOLD)
        sb.setGravity(android.view.Gravity.CENTER)
        sb.setPadding(0, 0, 0, 0)
        // The block count, not the course number, is passed on; the dialog recovers the course
        // from recordDeleteIndex.
        sb.setOnClickListener(View.OnClickListener { v -> onClickDeleteCourse(this@AdvanceViewRecord, count, v) })
        llAv.addView(sb, (74 * dispDensity).toInt(), (40 * dispDensity).toInt())
        llTop.addView(llAv)
        llTop.addView(View(this@AdvanceViewRecord), (20 * dispDensity).toInt(), (4 * dispDensity).toInt())
        llAv = LinearLayout(this@AdvanceViewRecord)
        var hole: Int
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("Hole")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        // The range runs to 9, but the break after j = 8 adds the total column instead, so nine
        // hole columns are made. The par and handicap rows follow the same pattern.
        for (j in 0..9) {
            // Examples: with 18-hole units block 1 shows 10 to 18, and with out_in 1 and 9-hole
            // units course 2 shows 19 to 27.
            hole = if (recordCourseData.course_unit == 18) {
                j + 9 * (count % 2)
            } else if (recordCourseData.out_in == 1) {
                j + recordCourseData.course_unit * course
            } else if (recordCourseData.max_holes < 18 && count % 2 == 1) {
                j + recordCourseData.max_holes
            } else {
                j
            }
            tsv = TextView(this@AdvanceViewRecord)
            tsv.setGravity(android.view.Gravity.CENTER)
            tsv.setBackgroundColor(-0x2c4225)
            tsv.setTextSize(16f)
            s = String.format(Locale.getDefault(), "%d", hole + 1)
            tsv.setText(s)
            tsv.setTextColor(-0x1000000)
            llAv.addView(tsv, hole_width_nor, hole_height)
            if (j + 1 > 8) {
                tsv = TextView(this@AdvanceViewRecord)
                tsv.setTextSize(16f)
                s = (if (displayWidth > 320) "Total" else "Tot")
                tsv.setText(s)
                tsv.setTextColor(-0x1000000)
                tsv.setGravity(android.view.Gravity.CENTER)
                tsv.setBackgroundColor(-0x2c4225)
                llAv.addView(
                    tsv,
                    (if (displayWidth > 320) 48 * dispDensity else 36 * dispDensity).toInt(),
                    hole_height
                )
                break
            }
        }
        llTop.addView(llAv)

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("Par")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        // totalPar is built from the course data here; DrawScoreByCourse recomputes it when the
        // block is drawn.
        totalPar[count] = 0
        for (j: Int in 0..9) {
            // Course data index: course*course_unit plus the hole, plus 9 for the odd block of an
            // 18-hole unit. Course 1 with 18-hole units and an odd block gives 27 to 35.
            var hole = j + recordCourseData.course_unit * course
            if (recordCourseData.course_unit == 18 && count % 2 != 0) hole += 9
            totalPar[count] = totalPar[count] + recordCourseData.hole[hole]?.advice?.par_cnt!!
            tsv = TextView(this@AdvanceViewRecord)
            tsv.setGravity(android.view.Gravity.CENTER)
            tsv.setTextSize(16f)
            s = String.format(
                Locale.getDefault(),
                "%d",
                recordCourseData.hole[hole]?.advice?.par_cnt
            )
            tsv.setText(s)
            tsv.setTextColor(-0x1000000)
            llAv.addView(tsv, hole_width_nor, hole_height)
            if (j + 1 > 8) {
                tsv = TextView(this@AdvanceViewRecord)
                tsv.setTextSize(16f)
                s = String.format(Locale.getDefault(), "%d", totalPar[count])
                tsv.setText(s)
                tsv.setTextColor(-0x1000000)
                tsv.setGravity(android.view.Gravity.CENTER)
                llAv.addView(
                    tsv,
                    (if (displayWidth > 320) 48 * dispDensity else 36 * dispDensity).toInt(),
                    hole_height
                )
                break
            }
        }
        llTop.addView(llAv)

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("Handi")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        for (j: Int in 0..9) {
            var hole = j + recordCourseData.course_unit * course
            if (recordCourseData.course_unit == 18 && count % 2 != 0) hole += 9
            tsv = TextView(this@AdvanceViewRecord)
            tsv.setGravity(android.view.Gravity.CENTER)
            tsv.setTextSize(16f)
            s = String.format(
                Locale.getDefault(),
                "%d",
                recordCourseData.hole[hole]?.advice?.handicap
            )
            tsv.setText(s)
            tsv.setTextColor(-0x1000000)
            llAv.addView(tsv, hole_width_nor, hole_height)
            if (j + 1 > 8) break
        }
        llTop.addView(llAv)

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        val sbScore: Button? = Button(this@AdvanceViewRecord)
        sbScore!!.setTextSize(16f)
        sbScore.setText("Score")
        sbScore.setTextColor(-0xffff01)
        sbScore.setTypeface(Typeface.DEFAULT_BOLD)
        sbScore.setPadding(0, 0, 0, 0)
        var sp = LinearLayout.LayoutParams(
            (60 * dispDensity).toInt(),
            (48 * dispDensity).toInt()
        )
        sp.setMargins((6 * dispDensity).toInt(), 0, 0, 0)
        recordScores[count] = sbScore
        // Tapping Score opens the hole view for this block.
        recordScores[count]!!.setOnClickListener(View.OnClickListener { v -> onClickViewPlay(this@AdvanceViewRecord, v) })
        llAv.addView(sbScore, sp)

        val nbsc: View = View(this@AdvanceViewRecord)
        nbsc.setBackgroundColor(-0x19a)
        llAv.addView(
            nbsc,
            (46 * dispDensity + hole_width_nor * 9).toInt(),
            (40 * dispDensity).toInt()
        )
        llTop.addView(
            llAv,
            LinearLayout.LayoutParams(
                displayWidth,
                (40 * dispDensity).toInt()
            )
        )

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("Puts")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        llTop.addView(llAv)

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("O.B.")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        llTop.addView(llAv)

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("Haza.")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        llTop.addView(llAv)

        llTop.addView(View(this@AdvanceViewRecord), (12 * dispDensity).toInt(), (12 * dispDensity).toInt())

        // Stores course*2 plus the parity. With 18-hole units, block 3 of course 1 stores 3, so /2
        // gives course 1 and the odd bit picks the back half.
        recordDeleteIndex[count] = course * 2 + count % 2

        return llTop
    }

    /**
     * Opens the delete confirmation for a block; the low 16 bits of the id carry the block count.
     */
    private fun onClickDeleteCourse(
        activity: AdvanceViewRecord,
        count: Int,
        v: View
    ) {
        activity.onViewRecordDialog(count or DIALOG_DELETECOURSE)!!.show()
    }

    /**
     * Finds which block's Score button was tapped and opens the hole view at that block's first
     * hole. With 18-hole units an odd delete index starts at hole 9 and h_offset is hole +
     * (i/2)*18, so block 3 opens at 27; with 9-hole units block 2 opens at 18.
     */
    private fun onClickViewPlay(activity: AdvanceViewRecord, v: View) {
        val ii = activity.playedCourseCount
        if (ii > 0) {
            for (i in 0..<ii) {
                if (v == activity.recordScores[i]) {
                    viewRecordMode = VIEWRECORD_VIEWPLAY
                    activity.recordCurrHole = 0
                    activity.recordCurrCourse = activity.recordDeleteIndex[i] / 2
                    activity.recordDeleteCourse = i
                    if (activity.recordData.courseUnit == 18) {
                        if (activity.recordDeleteIndex[i] % 2 == 1) activity.recordCurrHole += 9
                        activity.recordData.h_offset =
                            activity.recordCurrHole + (i / 2) * activity.recordData.courseUnit
                    } else activity.recordData.h_offset =
                        activity.recordCurrHole + activity.recordData.courseUnit * i
                    activity.secondCourse =
                        (activity.recordCourseData.max_holes < 18) && (activity.recordDeleteIndex[i] % 2 == 1)
                    // The scroll position is kept so the scorecard can restore it later; the view
                    // then scrolls to the top for the hole view.
                    activity.scrollOffsetY = activity.layoutScroll!!.scrollY

                    activity.layoutScroll!!.scrollTo(0, 0)
                    activity.layoutScoreBase!!.visibility = View.INVISIBLE
                    activity.layoutScoreTitle!!.visibility = View.VISIBLE
                    activity.layoutViewPlay!!.visibility = View.VISIBLE
                    // Makes the next VIEWPLAY draw call DrawHoleButtons, which sets up the hole
                    // and its labels.
                    setNeedsUpdate = true

                    break
                }
            }
        }
    }

    /**
     * Builds an add row for one course of the course data: a title, with Out or In for each half
     * of an 18-hole unit, and an add button. The button opens the no-more-course dialog once
     * max_holes has reached 36, and the add dialog otherwise, with the course number in the low
     * bits.
     */
    private fun GetLayoutAddCourse(course: Int, count: Int): LinearLayout {
        val margin: Int = (8 * GCoreMain.dispDensity).toInt()
        var width1_9: Int
        var width2_9: Int
        // Same column math as the score rows, so the titles line up with the scorecard blocks.
        if (GCoreMain.displayWidth <= 320) {
            width1_9 = 0
            width2_9 = margin
        } else {
            width1_9 =
                ((GCoreMain.displayWidth - 120.toFloat() * GCoreMain.dispDensity) / 9).toInt()
            width2_9 =
                ((GCoreMain.displayWidth - 104.toFloat() * GCoreMain.dispDensity - width1_9 * 9) / 2).toInt()
        }
        val mLayout = LinearLayout(this)

        // Left part
        val leftText = TextView(this)
        leftText.setTextColor(-0x1000000)
        leftText.setTextSize(18f)

        if (this.recordCourseData.course_unit == 18) {
            if (count == 0) leftText.setText(
                String.format(
                    "%s %s Out",
                    getString(R.string.system_course),
                    this.recordCourseData.coursename[course]
                )
            )
            else leftText.setText(
                String.format(
                    "%s %s In",
                    getString(R.string.system_course),
                    this.recordCourseData.coursename[course]
                )
            )
        } else {
            leftText.setText(
                String.format(
                    "%s %s",
                    getString(R.string.system_course),
                    this.recordCourseData.coursename[course]
                )
            )
        }
        leftText.setPadding((4 * GCoreMain.dispDensity).toInt(), 0, 0, 0)
        leftText.gravity = Gravity.CENTER_VERTICAL
        leftText.setBackgroundColor(-0x43246a)

        val leftParams = LinearLayout.LayoutParams(
            (GCoreMain.displayWidth - 110 * GCoreMain.dispDensity).toInt(),
            (30 * GCoreMain.dispDensity).toInt()
        )
        leftParams.setMargins(width2_9, (2 * GCoreMain.dispDensity).toInt(), 0, 0)
        mLayout.addView(leftText, leftParams)

        // Spacer
        val space = View(this)
        mLayout.addView(
            space,
            (20 * GCoreMain.dispDensity).toInt(),
            (12 * GCoreMain.dispDensity).toInt()
        )

        // Right Add button
        val addButton = Button(this)
        addButton.textSize = 15f
        addButton.setText(R.string.system_add)
        addButton.setTextColor(-0x10000)
        addButton.setTypeface(Typeface.DEFAULT_BOLD)
        addButton.gravity = Gravity.CENTER
        addButton.setPadding(0, 0, 0, 0)
        addButton.setOnClickListener { v ->
            val mode = if (this@AdvanceViewRecord.recordData.max_holes >= MAX_RECORD_HOLE) DIALOG_NOMORECOURSE else DIALOG_ADDCOURSE
            this@AdvanceViewRecord.onViewRecordDialog(mode or course)!!.show()
        }
        mLayout.addView(
            addButton,
            (74 * GCoreMain.dispDensity).toInt(),
            (40 * GCoreMain.dispDensity).toInt()
        )

        return mLayout
    }

    /**
     * Removes the player buttons and every child after the first from layoutScoreBase. It assumes
     * layoutPlayerNames holds exactly recordData.players buttons, so it must run before the player
     * count changes and before each handler rebuild.
     */
    fun RemoveSubviews() {
        val ii = this.recordData.players
        if (ii > 0) {
            for (i in 0..<ii) {
                this.layoutPlayerNames!!.removeViewAt(0)
            }
        }
        this.layoutScoreBase!!.removeViews(
            1,
            this.layoutScoreBase!!.childCount - 1
        ) //keep first child
    }

    /**
     * Returns the dialog for a packed id: the high 16 bits choose the kind, and the low 16 bits
     * carry a list position, a block count or a course number. Unknown kinds give null.
     */
    protected fun onViewRecordDialog(id: Int): Dialog? {
        return when (id and 0xFFFF0000.toInt()) {
            DIALOG_LOADRECORD -> {
                // Progress dialog for loading. Cancelling it stops the unzipper and sets
                // actCanceled, which the loader checks before it shows the round.
                autoProgressDialog = ProgressDialog(this)
                autoProgressDialog!!.setIcon(R.drawable.alert_dialog_icon)
                autoProgressDialog!!.setTitle(recordList[id and 0x0000FFFF]!!.nameKor)
                autoProgressDialog!!.setMessage(getString(R.string.main_loading))
                autoProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                autoProgressDialog!!.max = 100
                autoProgressDialog!!.setButton2(
                    this.getText(R.string.alert_dialog_cancel),
                    { dialog, whichButton ->
                        GCoreCompress.UnZipperCancel()
                        actCanceled = true
                    })
                autoProgressDialog!!.setOnCancelListener(
                    { dialog ->
                        GCoreCompress.UnZipperCancel()
                        actCanceled = true
                    })
                autoProgressDialog
            }

            // Clearing a block sets each of its nine holes to the unscored value 20560 for every
            // player. The course itself is removed only when every hole of its unit is unscored:
            // later slots then shift down, the last slot becomes 255 and max_holes shrinks by one
            // unit. The round is saved and the views rebuilt either way.
            DIALOG_DELETECOURSE -> {
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.delete_scoreq)
                    .setMessage(
                        String.format(
                            "\"%s\" course",
                            this.recordCourseData.coursename[this.recordDeleteIndex[id and 0x0000FFFF] / 2]
                        )
                    )
                    .setPositiveButton(
                        R.string.alert_dialog_ok,
                        { dialog, whichButton ->
                            var holeIndex: Int
                            // Here block is the low half of id, used as the index of a nine-hole
                            // block. For block = 3, the cleared record slots are 27..35.
                            var block = id and 0x0000FFFF
                            // clear the nine holes of the course for every player
                            var i = 0
                            while (i < 9) {
                                holeIndex = block * 9 + i
                                for (j in 0..<this.recordData.players) {
                                    this.recordData.record[holeIndex]!!.result[j]!!.score = 20560
                                }
                                i++
                            }
                            // an 18-hole course is removed only when both halves are cleared
                            var courseCleared = true
                            if (this.recordData.courseUnit == 18) {
                                for (k in 0..17) {
                                    // block / 2 * 18 is the first hole of the 18-hole course that
                                    // holds this block. For example, blocks 2 and 3 both check holes
                                    // 18..35.
                                    holeIndex = block / 2 * 18 + k
                                    for (j in 0..<this.recordData.players) {
                                        if (this.recordData.record[holeIndex]!!.result[j]!!.score != 20560) {
                                            courseCleared = false
                                            break
                                        }
                                    }
                                    if (!courseCleared) break
                                }
                            }
                            // Example with 9-hole units and max_holes 27: deleting block 0 gives
                            // lastSlot 2, copies slot 1 into slot 0 and slot 2 into slot 1, marks
                            // slot 2 empty and leaves max_holes at 18.
                            if (courseCleared) {
                                this.RemoveSubviews()
                                val lastSlot =
                                    this.recordData.max_holes / this.recordData.courseUnit - 1
                                if (this.recordData.courseUnit == 18) block /= 2
                                // shift the following courses down by one
                                while (block < lastSlot) {
                                    val nextSlot = block + 1
                                    // Slot 4 is never written as a destination. This matches the
                                    // guard on courseNumber[lastSlot] below.
                                    if (nextSlot != 4) {
                                        this.recordData.courseNumber[block] =
                                            this.recordData.courseNumber.get(
                                                block + 1
                                            )
                                        i = 0
                                        // Hole records move as references, one unit at a time,
                                        // from the following slot.
                                        while (i < this.recordData.courseUnit) {
                                            holeIndex = this.recordData.courseUnit * block + i
                                            this.recordData.record[holeIndex] =
                                                this.recordData.record[holeIndex + this.recordData.courseUnit]
                                            i++
                                        }
                                    }
                                    block = nextSlot
                                }
                                if (lastSlot != 4) this.recordData.courseNumber[lastSlot] = 255
                                this.recordData.max_holes -= this.recordData.courseUnit
                            }

                            // Message 1 rebuilds the scorecard without leaving SCORECARD mode.
                            SaveRecordData(this.recordCourseData.index, this.recordData)
                            autoProgressHandler!!.sendEmptyMessage(1)
                            dialog.dismiss()
                        })
                    .setNegativeButton(
                        R.string.alert_dialog_cancel,
                        { dialog, whichButton ->
                            /* User clicked Cancel */
                            dialog.dismiss()
                        })
                    .setOnCancelListener({ dialog ->
                        dialog.dismiss()
                    })
                    .create()
            }

            DIALOG_DELETEALLCOURSE -> {
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.delete_scoreq)
                    .setMessage(
                        String.format(
                            "\"%s\" course",
                            this.recordCourseData.coursename[id and 0x0000FFFF]
                        )
                    )
                    .setPositiveButton(
                        this.recordData.playerNames[currPlayer],
                        { dialog, whichButton ->
                            dialog.dismiss()
                        })
                    .setNegativeButton(
                        R.string.all_players,
                        { dialog, whichButton ->
                            dialog.dismiss()
                        })
                    .setOnCancelListener({ dialog ->
                        dialog.dismiss()
                    })
                    .create()
            }

            // Confirms adding the course named by the id's low bits. OK passes the full id to
            // addCourseListener, which masks it again.
            DIALOG_ADDCOURSE -> {
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.add_courseq)
                    .setMessage(
                        String.format(
                            "\"%s\" course",
                            this.recordCourseData.coursename[id and 0x0000FFFF]
                        )
                    )
                    .setPositiveButton(
                        R.string.alert_dialog_ok,
                        { dialog, whichButton ->
                            addCourseListener(id).onClick(dialog, whichButton)
                        })
                    .setNegativeButton(
                        R.string.alert_dialog_cancel,
                        { dialog, whichButton ->
                            dismissClickListener().onClick(dialog, whichButton)
                        })
                    .setOnCancelListener({ dialog ->
                        dismissCancelListener().onCancel(dialog)
                    })
                    .create()
            }

            // Shows the first 8 file name characters and the club name of the list entry; OK
            // deletes the file and returns to the list.
            DIALOG_DELETERECORD -> {
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.delete_recordq)
                    .setMessage(
                        String.format(
                            "%s : %s",
                            recordList[id and 0x0000FFFF]!!.fileName!!.substring(0, 8),
                            recordList[id and 0x0000FFFF]!!.nameKor
                        )
                    )
                    .setPositiveButton(
                        R.string.alert_dialog_ok,
                        { dialog, whichButton ->
                            deleteRecordListener().onClick(dialog, whichButton)
                        })
                    .setNegativeButton(
                        R.string.alert_dialog_cancel,
                        { dialog, whichButton ->
                            dismissClickListener().onClick(dialog, whichButton)
                        })
                    .setOnCancelListener({ dialog ->
                        dismissCancelListener().onCancel(dialog)
                    })
                    .create()
            }

            // Shown instead of the add dialog once all 36 hole slots are used; OK only closes it.
            DIALOG_NOMORECOURSE -> {
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.nomore_add)
                    .setPositiveButton(
                        R.string.alert_dialog_ok,
                        { dialog, whichButton -> ignoreClickListener().onClick(dialog, whichButton) })
                    .setOnCancelListener({ dialog -> ignoreCancelListener().onCancel(dialog) })
                    .create()
            }

            else -> null
        }
    }

    //선택한 코스를 기록 뒤에 추가
    private fun addCourseListener(courseIndex: Int) = DialogInterface.OnClickListener { dialog, _ ->
        RemoveSubviews()
        // Appends the course after the last used hole: with 9-hole units and max_holes 18 it fills
        // holes 18 to 26 and courseNumber[2]. New holes take their par from the course data and
        // start unscored (20560) with 2 putts for each player. Nothing is written to the file
        // here; the next SaveRecordData stores it.
        for (i in 0 until recordData.courseUnit) {
            val holeIndex = recordData.max_holes + i
            val courseHole = (courseIndex and 0xffff) * recordCourseData.course_unit + i
            recordData.record[holeIndex] = _recdata_()
            recordData.record[holeIndex]!!.parCount = recordCourseData.hole[courseHole]?.advice?.par_cnt!!
            for (p in 0 until recordData.players) {
                recordData.record[holeIndex]!!.result[p] = GCoreMain.TypeResult_()
                recordData.record[holeIndex]!!.result[p]!!.score = 20560
                recordData.record[holeIndex]!!.result[p]!!.putting = 2
            }
        }
        // The slot index is max_holes divided by the unit, taken before max_holes grows.
        if (recordData.courseUnit == 18) {
            recordData.courseNumber[recordData.max_holes / 18] = courseIndex and 0xffff
        } else {
            recordData.courseNumber[recordData.max_holes / 9] = courseIndex and 0xffff
        }
        recordData.max_holes += recordData.courseUnit
        // Message 1 rebuilds the views after the RemoveSubviews call above.
        autoProgressHandler!!.sendEmptyMessage(1)
        dialog.dismiss()
    }

    private fun dismissClickListener() = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
    }

    private fun dismissCancelListener() = DialogInterface.OnCancelListener { dialog ->
        dialog.dismiss()
    }

    //현재 자료를 지우고 목록으로 돌아감
    private fun deleteRecordListener() = DialogInterface.OnClickListener { dialog, _ ->
        DeleteRecord(recordCourseData.index)
        // DeleteRecord set recordListMax to zero, so this reload rereads DataList.dat and every
        // remaining record file.
        try {
            LoadRecordList()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        (listRecord!!.adapter as BaseAdapter).notifyDataSetChanged()
        // Returns to the list with the per-round views removed.
        viewRecordMode = VIEWRECORD_LIST
        RemoveSubviews()
        layoutRecordList!!.visibility = View.VISIBLE
        layoutDetailed!!.visibility = View.INVISIBLE

        dialog.dismiss()
    }

    private fun ignoreClickListener() = DialogInterface.OnClickListener { _, _ -> }

    private fun ignoreCancelListener() = DialogInterface.OnCancelListener { }

    /**
     * Writes the round to the file of list entry index and returns SaveRecordFile's result.
     */
    fun SaveRecordData(index: Int, rp: _record_): Boolean {
        return SaveRecordFile(recordList[index]!!.fileName, rp)
    }

    /**
     * Deletes the record file, then rewrites DataList.dat with every other entry in the current
     * in-memory order, which may be a sorted order. Setting recordListMax to zero and
     * recordModified to true makes the next LoadRecordList rebuild the list. Write errors are only
     * printed, and the method returns true regardless.
     */
    fun DeleteRecord(index: Int): Boolean {
        val dir = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE)
        File(dir, recordList[index]!!.fileName).delete()

        //지운 자료를 뺀 목록을 다시 씀
        val outString = StringBuilder()
        for (i in 0 until recordListMax) {
            if (i != index) {
                outString.append(String.format("%s\r\n", recordList[i]!!.fileName))
            }
        }
        val file = File(dir, "DataList.dat")
        try {
            val stream = FileOutputStream(file)
            try {
                stream.write(outString.toString().toByteArray(Charsets.UTF_8))
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        recordListMax = 0
        recordModified = true
        return true
    }

	/**
	 * Adapter over the companion list. The item count is recordListMax, and rows read recordList
	 * by position, so the adapter holds no data of its own.
	 */
	private inner class RecordAdapter(context: Context?, textViewResourceId: Int) :
		ArrayAdapter<Any>(context!!, textViewResourceId) {

		//#region RecordAdapter override
		override fun getCount(): Int {
			return recordListMax
		}

		/**
		 * Reuses convertView when one is given and inflates the row layout otherwise. The column
		 * that matches sortOrder is drawn in cyan.
		 */
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			var recordView = convertView
			if (recordView == null) {
				val vi = this@AdvanceViewRecord.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE
				) as LayoutInflater
				recordView = vi.inflate(R.layout.gcore_record_list, null)
			}

			run {
				val fileName: String
				val textView = recordView!!.findViewById<TextView>(R.id.tv_recorddate)
				if (sortOrder == 0) textView.setTextColor(Color.CYAN) else textView.setTextColor(Color.WHITE)
				fileName = recordList[position]!!.fileName!!
				val scoreDate = fileName.substring(0, 8)
				textView.text = scoreDate

				val textView2 = recordView.findViewById<TextView>(R.id.tv_recordclub)
				if (sortOrder == 1) textView2.setTextColor(Color.CYAN) else textView2.setTextColor(Color.WHITE)
				textView2.text = recordList[position]!!.nameKor

				val textView3 = recordView.findViewById<TextView>(R.id.tv_recordscore)
				if (sortOrder == 2) textView3.setTextColor(Color.CYAN) else textView3.setTextColor(Color.WHITE)
				var wScore: String
				// An asterisk after the score marks a round with at least one unscored hole in its
				// first 18.
				if (recordList[position]!!.missed_in != 0 || recordList[position]!!.missed_out != 0) {
					wScore = String.format(Locale.getDefault(), "%d*", recordList[position]!!.score)
				} else {
					wScore = String.format(Locale.getDefault(), "%d", recordList[position]!!.score)
				}
				textView3.text = wScore
			}

			return recordView!!
		}
		//#endregion RecordAdapter override
	}

	//#region ViewRecordScore
	/**
	 * DisplayMode = Record スコア表示クラス
	 */
	inner class ViewRecordScore(context: Context) : View(context) {
		/**
		 * Only the score editor handles touches. A down inside either column returns true so the
		 * up is delivered, and an up within 8 px of the down counts as a tap. Rows are 40 dp high
		 * from 120 dp: at density 1.0 a tap at y 170 picks row 1, so with par 4 (scoreMin -3) the
		 * score becomes -2, and in the putts column it gives 1 putt.
		 */
		override fun onTouchEvent(event: MotionEvent): Boolean {
			if (viewRecordMode != VIEWRECORD_SETSCORE) return super.onTouchEvent(event)
			val touchEventX = event.x
			val touchEventY = event.y
			val delY = (40 * GCoreMain.dispDensity).toInt()
			// Left column selects the score, right column selects the putts
			when (event.action) {
				MotionEvent.ACTION_DOWN -> {
					touchedPoint.set(touchEventX, touchEventY)
					if (8 * GCoreMain.dispDensity < touchEventX && touchEventX < 140 * GCoreMain.dispDensity &&
						122 * GCoreMain.dispDensity < touchEventY &&
						touchEventY < 158 * GCoreMain.dispDensity + (scoreMax - scoreMin) * delY) {
						return true
					}
					if (140 * GCoreMain.dispDensity < touchEventX && touchEventX < 220 * GCoreMain.dispDensity &&
						122 * GCoreMain.dispDensity < touchEventY &&
						touchEventY < 158 * GCoreMain.dispDensity + delY * 4) {
						return true
					}
				}
				MotionEvent.ACTION_UP -> if (Math.abs(touchEventX - touchedPoint.x) < 8.0f &&
					Math.abs(touchEventY - touchedPoint.y) < 8.0f) {
					if (8 * GCoreMain.dispDensity < touchEventX && touchEventX < 140 * GCoreMain.dispDensity &&
						122 * GCoreMain.dispDensity < touchEventY &&
						touchEventY < 158 * GCoreMain.dispDensity + (scoreMax - scoreMin) * delY) {
						scorePos[currPlayer] = ((touchEventY - 120 * GCoreMain.dispDensity) / delY).toInt() + scoreMin
						changedScore[currPlayer] = true
						invalidate()
					}

					if (140 * GCoreMain.dispDensity < touchEventX && touchEventX < 220 * GCoreMain.dispDensity &&
						122 * GCoreMain.dispDensity < touchEventY &&
						touchEventY < 158 * GCoreMain.dispDensity + delY * 4) {
						scorePuts[currPlayer] = ((touchEventY - 120 * GCoreMain.dispDensity) / delY).toInt()
						changedPuts[currPlayer] = true
						invalidate()
					}
				}
			}

			return super.onTouchEvent(event)
		}

		/**
		 * スコアベース画面の表示
		 * @param canvas Canvasデータ
		 */
		override fun onDraw(canvas: Canvas) {

			// 画面、フォント設定
			val paint = Paint()
			paint.isAntiAlias = true
			// xStart and yStart are the left margin and the top of the drawn area; wider screens
			// recompute the margin so the grid is centred like the row layouts.
			var xStart = (8 * dispDensity).toInt()
			val yStart = (88 * dispDensity).toInt()

			// 画面サイズによる領域の定義
			if (displayWidth > 320) {
				// holeWidth is one of nine equal columns after 120 dp is reserved, and xStart centres
				// 104 dp plus those columns. Example: width 480 at density 1.0 gives holeWidth 40 and
				// xStart (480-104-360)/2 = 8.
				val holeWidth = ((

					displayWidth - 120 * dispDensity

					 ) / 9).toInt()
				xStart = ((

					displayWidth - 104 * dispDensity - holeWidth * 9

					 ) / 2).toInt()
			}

			when (viewRecordMode) {

				//              スコア一覧表示
				VIEWRECORD_SCORECARD -> {
					// Each block takes 240 dp, starting 50 dp down; an 18-hole slot uses two
					// consecutive steps.
					val hStart = (50 * dispDensity).toInt()
					val vStep  = (240 * dispDensity).toInt()

					var i = 0
					// Drawing stops at the first slot marked 255, so no later slot is drawn.
					while (i < 4 && recordData.courseNumber[i].toInt() != 255) {

						/** 18ホール時の描画 */
						if (recordData.courseUnit == 18) {
							DrawScoreBase(canvas, paint, xStart, hStart + vStep * 2 * i,
								recordData.courseNumber[i], i * 2)
							DrawScoreBase(canvas, paint, xStart, hStart + vStep * 2 * i + vStep,
								recordData.courseNumber[i], i * 2 + 1)
						} else {
							/**
							 * 9ホール時の描画
							 */
							DrawScoreBase(canvas, paint, xStart, hStart + vStep * i, recordData.courseNumber[i], i)
						}
						++i
					}

					/**
					 * 描画したコース数
					 */
					if (recordData.courseUnit == 18) {
						// Sets the block count that the totals below, GetTotalString and
						// onClickViewPlay read.
						this@AdvanceViewRecord.playedCourseCount = i * 2
					} else {
						this@AdvanceViewRecord.playedCourseCount = i
					}

					paint.style = Paint.Style.FILL
					paint.textSize = 22 * dispDensity
					paint.textAlign = Paint.Align.LEFT

					// yOffset below leaves 36 dp per nine holes of the course data for the add
					// rows when the round has fewer than 36 holes; 27 holes at density 1.0 give
					// 108 px.
					var xTry = 0

					/** 36ホール未満の場合のオフセット */
					val yOffset = if (recordData.max_holes < MAX_RECORD_HOLE) {
						(36 *

							dispDensity * recordCourseData.max_holes

							/ 9).toInt()
					} else {
						0
					}

					/** コース別の総スコア取得及び描画 */

					var par       = totalPar[xTry]
					var score     = totalScore[xTry]
					var sumByHole = par + score

					var totalByCourse = String.format(Locale.getDefault(), "Total: %d", sumByHole)

					xTry = 1
					// Same sum as GetTotalString: par plus relative score per block, and 0 for
					// empty slots.
					while (xTry < playedCourseCount) {
						val courseSum = if (recordData.courseUnit == 18) {
							if (recordData.courseNumber[xTry / 2].toInt() == 255) 0 else totalPar[xTry] + totalScore[xTry]
						} else {
							if (recordData.courseNumber[xTry].toInt() == 255) 0 else totalPar[xTry] + totalScore[xTry]

						}

						totalByCourse += String.format(Locale.getDefault(), " + %d", courseSum)
						sumByHole += courseSum
						xTry++
					}
					totalByCourse += String.format(Locale.getDefault(), " = %d", sumByHole)
					var textWidth = paint.measureText(totalByCourse)
					// Centred horizontally after an 8 dp allowance, just below the last block.
					canvas.drawText(totalByCourse, ((displayWidth - textWidth - 8 * dispDensity) / 2).toInt().toFloat(), (hStart + playedCourseCount * vStep + yOffset).toFloat(), paint)
					par       = 0
					score     = 0
					var avg = 0.0
					// Putts per hole of the first block; a block without scored holes stays 0.0.
					if (countScore[0] != 0) avg = (totalPuts[0]).toDouble() / countScore[0]

					/** 平均パット数の取得及び描画 */
					var avgByHole = String.format(Locale.getDefault(), "Puts/H: %.1f", avg)
					par += countScore[0]
					score += totalPuts[0]
					xTry = 1
					while (xTry < playedCourseCount) {
						var avgByCourse = 0.0
						if (countScore[xTry] != 0) avgByCourse = totalPuts[xTry].toDouble() / countScore[xTry]
						avgByHole += String.format(Locale.getDefault(), "+%.1f", avgByCourse)
						par += countScore[xTry]
						score += totalPuts[xTry]
						xTry++
					}
					avg = 0.0
					if (par != 0) avg = score.toDouble() / par
					avgByHole += String.format(Locale.getDefault(), " = %.1f", avg)
					textWidth = paint.measureText(avgByHole)
					canvas.drawText(avgByHole, ((displayWidth - textWidth - 8 * dispDensity) / 2).toInt().toFloat(), (hStart + playedCourseCount * vStep + 26 * dispDensity + yOffset).toFloat(), paint)
					setNeedsUpdate = false

					/** スコア一覧を画面の大きさに合わせて表示 */
					paramsRecordView!!.height = (104 * dispDensity).toInt() + hStart + playedCourseCount * vStep + yOffset
					// Height = 104 dp + 50 dp + blocks*240 dp + yOffset, so two 9-hole blocks at
					// density 1.0 with no offset give 634 px. Assigning the params to both views
					// makes the scroll area match the drawing.
					viewRecordScore!!.layoutParams = paramsRecordView
					layoutScoreBase!!.layoutParams = paramsRecordView
					// A scroll position saved by the hole view is applied once the height is set,
					// then cleared.
					if (scrollOffsetY != 0) {
						layoutScroll!!.scrollTo(0, scrollOffsetY)
						scrollOffsetY = 0
					}
				}

				VIEWRECORD_VIEWPLAY -> {
					// Hole labels and the map hole are refreshed only after a change has set
					// setNeedsUpdate.
					if (setNeedsUpdate) DrawHoleButtons()
					var x: Int
					var y: Int
					val w = displayWidth
					val h = displayHeight
					x = (10 * dispDensity).toInt()
					y = (44 * dispDensity).toInt()
					// A divider below the header and a centre line split the view; the left half
					// is filled for the hole drawing, and five 44 dp boxes are drawn on the right.
					canvas.drawLine(x.toFloat(), yStart.toFloat(), (w - x).toFloat(), yStart.toFloat(), paint)
					canvas.drawLine((w / 2).toFloat(), yStart.toFloat(), (w / 2).toFloat(), (h - 92 * dispDensity).toFloat(), paint)
					paint.color = Color.LTGRAY
					canvas.drawRect(x.toFloat(), (yStart + 4 * dispDensity).toFloat(), (w / 2 - 10).toFloat(), (h - 92
						* dispDensity).toFloat(), paint)
					for (i in 0..4) {
						x = ((w / 2 + 10).toFloat()).toInt()
						canvas.drawRect(x.toFloat(), yStart + 4 * dispDensity + i * y, (w - 10 * dispDensity).toFloat(), (yStart + (i + 1)

							* y).toFloat(), paint)
					}

					/*密度が1.0以外の時のみ6段目の枠を追加する*/
					if (dispDensity != 1.0f) {
						canvas.drawRect((w / 2 + 10).toFloat(), (yStart + 4 * dispDensity + 5 * y).toFloat(), (w - 10 * dispDensity).toFloat(), (yStart + (5

							+ 1) * y).toFloat(), paint)
					}

					/*ホールの描画*/
					if (recordCourseData.valid) {
						// The hole is drawn only when the course data loaded.
						GCoreMapDisplay.DrawRecordHole(canvas, paint, recordCourseData, recordData, currPlayer, yStart)
					}

					/*表示領域の再設定*/
					paramsRecordView!!.height = h - (46 * dispDensity).toInt()
					viewRecordScore!!.layoutParams = paramsRecordView
					layoutScoreBase!!.layoutParams = paramsRecordView
					setNeedsUpdate = false
				}

				/**
				 * スコアベースの表示
				 */
				VIEWRECORD_SETSCORE -> {
					/**
					 * 全員保存ボタンの表示切り替え
					 */
					if (recordData.players > 1) recordSaveAll!!.visibility = View.VISIBLE
					else recordSaveAll!!.visibility = View.INVISIBLE

					/**
					 * UI表示の初期化
					 */
					if (setNeedsUpdate) DrawHoleButtons()
					paint.style = Paint.Style.STROKE
					paint.color = Color.BLACK

					/**
					 * スコアベースの表示
					 */
					val h = (40 * dispDensity).toInt()

					// The score column spans rows scoreMin to scoreMax, 40 dp each, from 120 dp;
					// the putts column has five rows, 0 to 4.
					canvas.drawRect(xStart.toFloat(), yStart.toFloat(), 140 * dispDensity, 160 * dispDensity + (scoreMax

						- scoreMin) * h, paint)

					canvas.drawRect(140 * dispDensity, yStart.toFloat(), 220 * dispDensity, 160 * dispDensity + h * 4, paint)

					canvas.drawRect(228 * dispDensity, yStart.toFloat(), 312 * dispDensity, 120 * dispDensity, paint)
					canvas.drawRect(228 * dispDensity, 204 * dispDensity, 312
						* dispDensity, 236 * dispDensity, paint)
					canvas.drawLine(xStart.toFloat(), 120 * dispDensity, 220 * dispDensity, 120 * dispDensity, paint)

					/**
					 * スコアと、選択中の部分の強調表示
					 */
					paint.textSize = 18 * dispDensity
					paint.typeface = Typeface.DEFAULT_BOLD
					paint.style = Paint.Style.FILL

					var r = recordData.record[recordData.h_offset]

					// One fill colour marks a score that still holds its stored unscored value and
					// has not been edited; the other marks a real or edited score.
					if (r!!.result[currPlayer]!!.score == 20560 && changedScore[currPlayer] == false) {
						paint.setARGB(255, 0, 204, 255)
					} else {
						paint.setARGB(255, 0, 102, 255)
					}

					// The highlight sits on row scorePos - scoreMin.
					canvas.drawRect(10 * dispDensity, 122 * dispDensity + (scorePos[currPlayer] - scoreMin)

						* h, 138 * dispDensity, 158 * dispDensity + (scorePos[currPlayer]

						- scoreMin) * h, paint)

					val scoreOfPlayer = resources.getTextArray(R.array.str_scores)
					for (i in scoreMin..scoreMax) {
						if (i == scorePos[currPlayer]) paint.color = Color.WHITE else paint.color = Color.BLACK

						// Score names come from str_scores at score+4, so -3 maps to entry 1, and
						// the array must have an entry at scoreMax+4.
						val string = String.format("%s", scoreOfPlayer[i + 4])

						canvas.drawText(string, 12 * dispDensity, 146 * dispDensity + (i - scoreMin) * h, paint)
					}

					/**
					 * パット数と、選択中の部分の強調表示
					 */
					r = recordData.record[recordData.h_offset]
					if (r!!.result[currPlayer]!!.score == 20560 && changedPuts[currPlayer] == false) {
						paint.setARGB(255, 0, 204, 255)
					} else {
						paint.setARGB(255, 0, 102, 255)
					}

					canvas.drawRect(142 * dispDensity, 122 * dispDensity + scorePuts[currPlayer] * h, 218 * dispDensity,

						158 * dispDensity + scorePuts[currPlayer] * h, paint)
					paint.textSize = 22 * dispDensity

					for (i in 0..4) {
						if (i == scorePuts[currPlayer]) paint.color = Color.WHITE else paint.color = Color.BLACK

						val text: String
						text = String.format(Locale.getDefault(), "%d", i)

						canvas.drawText(text, 174 * dispDensity, 148 * dispDensity + i * h, paint)
					}

					/**
					 * 表示領域の高さ設定
					 */
					if (160 * dispDensity + h * (scoreMax - scoreMin) < displayHeight - (46 * dispDensity).toInt()) {
						// The view is at least the screen height minus 46 dp, and taller when the
						// score column needs more room.
						paramsRecordView!!.height = displayHeight - (46 * dispDensity).toInt()
					} else {
						paramsRecordView!!.height = (160 * dispDensity).toInt() + h * (scoreMax - scoreMin)
					}
					viewRecordScore!!.layoutParams = paramsRecordView
					layoutScoreBase!!.layoutParams = paramsRecordView
					setNeedsUpdate = false
				}

			}
		}

        /**
         * Fills the counters of one block and paints the current player's scored values. Par comes
         * from the course data by course number, or from the record's parCount by block when the
         * course data is invalid; scores are always read by block. With 9-hole units, course 2 and
         * block 1 read course holes 18 to 26 and record holes 9 to 17.
         */
        @Throws(NullPointerException::class)
        fun DrawScoreByCourse(canvas: Canvas, paint: Paint?, x: Int, y: Int, course: Int, count: Int) {
            var rectW = (24 * GCoreMain.dispDensity).toInt()
            if (GCoreMain.displayWidth > 320) {
                rectW = ((GCoreMain.displayWidth - 120 * GCoreMain.dispDensity) / 9).toInt()
            }
            var rectIdx = 0
            var tempValue: Int
            countScore[count] = 0
            totalPar[count] = 0
            totalScore[count] = 0
            totalPuts[count] = 0
            totalOB[count] = 0
            totalHazard[count] = 0
            var ii = 0
            while (ii <= 8) {
                rectIdx = ii + recordData.courseUnit * course
                // 18ホール単位の場合、奇数番目は後半9ホールの値を読む
                if (recordData.courseUnit == 18 && count % 2 != 0) rectIdx += 9
                if (recordCourseData.valid) {
                    tempValue = recordCourseData.hole[rectIdx]?.advice?.par_cnt!!
                    totalPar[count] += tempValue
                } else {
                    rectIdx = if (recordData.courseUnit == 18) count / 2 * recordData
                        .courseUnit + ii + count % 2 * 9
                    else ii + recordData.courseUnit * count
                    totalPar[count] += recordData.record[rectIdx]!!.parCount
                }
                rectIdx = if (recordData.courseUnit == 18) count / 2 * recordData
                    .courseUnit + ii + count % 2 * 9
                else ii + recordData.courseUnit * count
                // 20560: スコア未入力
                if (recordData.record[rectIdx]!!
                        .result[currPlayer]!!.score != 20560) {
                    // Only holes whose score is not 20560 are counted, painted and added to the
                    // totals; unscored holes stay blank.
                    countScore[count]++
                    val scoreStr = String.format(Locale.getDefault(), "%d",
                        recordData.record[rectIdx]!!.result[currPlayer]!!.score)
                    totalScore[count] += recordData.record[rectIdx]!!.result[currPlayer]!!.score
                    canvas.drawText(
                        scoreStr,
                        (x + ii * rectW).toFloat(),
                        y + 98 * GCoreMain.dispDensity, paint!!
                    )
                    val puttsStr = String.format(Locale.getDefault(), "%d",
                        recordData.record[rectIdx]!!.result[currPlayer]!!.putting)
                    totalPuts[count] += recordData.record[rectIdx]!!.result[currPlayer]!!.putting
                    canvas.drawText(
                        puttsStr,
                        (x + ii * rectW).toFloat(),
                        y + 130 * GCoreMain.dispDensity, paint
                    )
                    val oBStr = String.format(Locale.getDefault(), "%d",
                        recordData.record[rectIdx]!!.result[currPlayer]!!.out_bound)
                    totalOB[count] += recordData.record[rectIdx]!!.result[currPlayer]!!.out_bound
                    canvas.drawText(
                        oBStr,
                        (x + ii * rectW).toFloat(),
                        y + 154 * GCoreMain.dispDensity, paint
                    )
                    val hazardStr = String.format(Locale.getDefault(), "%d",
                        recordData.record[rectIdx]!!.result[currPlayer]!!.hazard)
                    totalHazard[count] += recordData.record[rectIdx]!!.result[currPlayer]!!.hazard
                    canvas.drawText(
                        hazardStr,
                        (x + ii * rectW).toFloat(),
                        y + 178 * GCoreMain.dispDensity, paint
                    )
                }
                ii++
            }
            // Row totals go to the right of the ninth column; the score total shows strokes, that
            // is par plus the relative score.
            var totalStr = String.format(Locale.getDefault(), "%d", totalPar[count] + totalScore[count])
            canvas.drawText(
                totalStr, (x + 9 * rectW + 8 * GCoreMain.dispDensity).toFloat(),
                y + 98 * GCoreMain.dispDensity, paint!!
            )
            totalStr = String.format(Locale.getDefault(), "%d", totalPuts[count])
            canvas.drawText(
                totalStr, (x + 9 * rectW + 8 * GCoreMain.dispDensity).toFloat(),
                y + 130 * GCoreMain.dispDensity, paint
            )
            totalStr = String.format(Locale.getDefault(), "%d", totalOB[count])
            canvas.drawText(
                totalStr, (x + 9 * rectW + 8 * GCoreMain.dispDensity).toFloat(),
                y + 154 * GCoreMain.dispDensity, paint
            )
            totalStr = String.format(Locale.getDefault(), "%d", totalHazard[count])
            canvas.drawText(
                totalStr, (x + 9 * rectW + 8 * GCoreMain.dispDensity).toFloat(),
                y + 178 * GCoreMain.dispDensity, paint
            )
        }

        /**
         * Draws the grid of one block: an outline 184 dp tall, ten vertical lines starting at 56
         * dp and spaced one column apart, and three 24 dp row lines at the top and again from 88
         * dp. It then paints the numbers through DrawScoreByCourse.
         */
        fun DrawScoreBase(canvas: Canvas, paint: Paint, x: Int, y: Int, course: Int, count: Int) {
            var rectW = (24 * GCoreMain.dispDensity).toInt()
            val rectH = (24 * GCoreMain.dispDensity).toInt()
            var totalX = (304 * GCoreMain.dispDensity).toInt()
            if (GCoreMain.displayWidth > 320) {
                rectW = ((GCoreMain.displayWidth - 120 * GCoreMain.dispDensity) / 9).toInt()
                totalX = (rectW * 9 + 104 * GCoreMain.dispDensity).toInt()
            }
            paint.setStyle(Paint.Style.STROKE)
            paint.setColor(Color.BLACK)
            canvas.drawRect(
                x.toFloat(),
                y.toFloat(), (x + totalX).toFloat(), y + 184 * GCoreMain.dispDensity, paint
            )
            var ii = 0
            while (ii <= 9) {
                canvas.drawLine(
                    x + 56 * GCoreMain.dispDensity + (ii * rectW).toFloat(),
                    y.toFloat(),
                    x + 56 * GCoreMain.dispDensity + (ii * rectW).toFloat(),
                    y + 184 * GCoreMain.dispDensity, paint
                )
                ii++
            }
            var jj = 1
            while (jj <= 3) {
                canvas.drawLine(
                    x.toFloat(),
                    (y + jj * rectH).toFloat(),
                    (x + totalX).toFloat(),
                    (y + jj * rectH).toFloat(), paint
                )
                canvas.drawLine(
                    x.toFloat(),
                    y + 88 * GCoreMain.dispDensity + (jj * rectH).toFloat(),
                    (x + totalX).toFloat(),
                    y + 88 * GCoreMain.dispDensity + (jj * rectH).toFloat(), paint
                )
                jj++
            }
            // マス目の描画 OK

            paint.setStyle(Paint.Style.FILL)
            paint.setColor(Color.BLACK)
            paint.setTextSize(16 * GCoreMain.dispDensity)
            paint.setTextAlign(Paint.Align.CENTER)
            // A NullPointerException from missing course or record data stops the block's numbers
            // where it happened, while the grid stays drawn.
            try {
                DrawScoreByCourse(
                    canvas, paint,
                    if (GCoreMain.displayWidth > 320) (x + rectW / 2 + 56 * GCoreMain.dispDensity).toInt()
                    else (x + 66 * GCoreMain.dispDensity).toInt(), y, course, count
                )
            } catch (e: NullPointerException) {
            }
        }

        /**
         * Refreshes the hole view labels for h_offset: the course name, the current player's score
         * name or an empty score, the hole number and the par.
         */
        fun DrawHoleButtons() {
            // コースデータが有効な場合のみ、図解ホールの情報を再セット
            if (recordCourseData.valid) {
                try {
                    GCoreMapDisplay.InitHole(recordCourseData, recordCurrCourse, recordCurrHole)
                } catch (e: NullPointerException) {
                }

            }
            recordCourse!!.text = String.format(
                "%s %s", getString(R.string.system_course),
                recordCourseData.coursename[recordCurrCourse]
            )

            if (recordData.record[recordData.h_offset]!!.result[currPlayer]!!.score != 20560) {
                val scoreNames = resources.getTextArray(R.array.str_scores)
                recordScoreLabel!!.text = String.format(
                    "%s: %s",
                    getString(R.string.system_score),
                    scoreNames[recordData.record[recordData.h_offset]!!.result[currPlayer]!!.score + 4]
                )
            } else {
                recordScoreLabel!!.text = String.format("%s:", getString(R.string.system_score))
            }

            // The hole number is recordCurrHole+1, plus 9 per course when out_in is 1, so course 1
            // at hole index 2 shows 12; secondCourse adds max_holes.
            var holeIdx = recordCurrHole + 1 + recordCurrCourse * recordCourseData.out_in * 9
            if (secondCourse) holeIdx += recordCourseData.max_holes
            recordHole!!.text = String.format(Locale.getDefault(), "Hole: %d", holeIdx)
            // With valid course data, par is read at the course data's own h_offset; otherwise it
            // comes from the record's parCount.
            if (recordCourseData.valid) {
                recordPar!!.text = String.format(
                    Locale.getDefault(), "Par: %d",
                    recordCourseData.hole[recordCourseData.h_offset]?.advice?.par_cnt
                )
            } else {
                recordPar!!.text = String.format(
                    Locale.getDefault(), "Par: %d",
                    recordData.record[recordData.h_offset]!!.parCount
                )
            }
        }

        /** スコア変更の反映を取消.  */
        fun ClearRecordChangedScore(player: Int) {
            changedScore[player] = false
            changedPuts[player] = false
            changedOB[player] = false
            changedHazard[player] = false
        }

		// par comes from the course data when it is valid, otherwise from the stored record;
		// the current player's unchanged values are reloaded from the record and the score range is set from par
		fun SetRecordCurrentScore(cp: GCoreMain.TypeCourse_)
		{
			val par: Int = if (cp.valid) cp.hole[recordCurrHole + recordCurrCourse * cp.course_unit]!!.advice!!.par_cnt else recordData.record[recordData.h_offset]!!.parCount
			if (!changedPuts[currPlayer]) scorePuts[currPlayer] = recordData.record[recordData.h_offset]!!.result[currPlayer]!!.putting
			if (!changedOB[currPlayer]) scoreOB[currPlayer] = recordData.record[recordData.h_offset]!!.result[currPlayer]!!.out_bound
			if (spinOB != null) spinOB!!.setSelection(scoreOB[currPlayer])
			if (!changedHazard[currPlayer]) scoreHazard[currPlayer] = recordData.record[recordData.h_offset]!!.result[currPlayer]!!.hazard
			if (spinHazard != null) spinHazard!!.setSelection(scoreHazard[currPlayer])
			if (!changedScore[currPlayer]) scorePos[currPlayer] = recordData.record[recordData.h_offset]!!.result[currPlayer]!!.score
			// Unscored or out-of-range stored values start the editor at 0, which is par.
			if (scorePos[currPlayer] == 0x5050 || scorePos[currPlayer] < -4 || scorePos[currPlayer] > 9) scorePos[currPlayer] = 0
			// Range examples: par 3 gives -2 to 4, par 4 gives -3 to 5, and par 5 is clamped to -3
			// to 6.
			scoreMin = 1 - par
			if (scoreMin < -3) scoreMin = -3
			scoreMax = 1 + par
		}
	}
	//#endregion ViewRecordScore

    companion object{
        /**
         * Modes in the order the back key leaves them: the list, the scorecard, the hole view and
         * the score editor.
         */
        private const val VIEWRECORD_LIST = 0
        private const val VIEWRECORD_SCORECARD = 1
        private const val VIEWRECORD_VIEWPLAY = 2
        private const val VIEWRECORD_SETSCORE = 3

        /**
         * Companion state is shared by every instance and outlives one activity, so a new instance
         * starts in whatever mode the last one left.
         * These values are shared by every instance; viewRecordMode 1 draws the list, 2 the hole
         * and 3 the score input.
         */
        private var viewRecordMode = VIEWRECORD_LIST
        /**
         * Set by SaveRecordFile and DeleteRecord. LoadRecordList rereads the files while it is
         * set, and this class never sets it back to false.
         */
        @JvmField
        var recordModified = false

        const val MAX_RECORD_LIST = 1024

        /**
         * Four course slots per round; the per-block and per-player arrays are sized
         * MAX_RECORD_COURSE+2.
         */
        const val MAX_RECORD_COURSE = 4
        /**
         * Number of hole slots in _record_.record; the add buttons stop offering new courses at
         * this count.
         */
        const val MAX_RECORD_HOLE = 36

        /**
         * Drawing view of the current activity, kept in the companion so the click handlers can
         * reach it.
         */
        private var viewRecordScore: ViewRecordScore? = null

        /**
         * Holds at most MAX_RECORD_LIST (1024) entries; unused slots stay null.
         * Fixed capacity, so recordListMax must stay at or below 1024.
         * Fixed at 1024 slots and indexed by list position. Entries are dereferenced with !!, so a
         * clicked row must have a filled slot.
         * These are companion state, so every instance of this activity shares them. recordList
         * holds at most 1024 records.
         * Entries are looked up by the low 16 bits of a dialog id, which must fall below 1024.
         * Fixed capacity of 1024 entries; only the first recordListMax are in use.
         * The read loop stops at this capacity of 1024, so further lines are ignored.
         */
        private val recordList = arrayOfNulls<_recordList_>(MAX_RECORD_LIST)
        /**
         * Number of list entries in use; 0 makes LoadRecordList reread the files.
         */
        private var recordListMax = 0

        // Record list sort
        private var sortOrder = 0
        /**
         * Direction toggle per column (date, club, score), flipped on each click. sortOrder marks
         * the highlighted column, and LoadRecordList resets it to the date column.
         */
        private val sortUpDown = IntArray(3)
        /**
         * Set before a redraw to make the hole view or the editor call DrawHoleButtons; each draw
         * clears it.
         */
        private var setNeedsUpdate = false

        /**
         * Set by cancelling the load dialog, then read and reset by the loader thread.
         */
        private var actCanceled = false
        private var autoProgressHandler: Handler? = null

        /**
         * The dialog kinds occupy the high 16 bits, from 1 shifted left by 16 up to 6 shifted left
         * by 16, so a value of up to 16 bits can be ORed into the low half.
         */
        private const val DIALOG_LOADRECORD = 65536
        private const val DIALOG_DELETECOURSE = 131072
        private const val DIALOG_DELETEALLCOURSE = 196608
        private const val DIALOG_ADDCOURSE = 262144
        private const val DIALOG_NOMORECOURSE = 393216
        private const val DIALOG_DELETERECORD = 327680

        /**
         * Position of the last down event; the editor treats an up within 8 px of it as a tap.
         */
        private var touchedPoint = PointF()

        /**
         * Writes a round in the line layout that GetRecordData reads back, always marked 1.21, so
         * V30 records are converted when saved. The order is: version, zone and area, the two
         * names, map version, player count and names, start and end times, drivings 1 to 21, and
         * course unit. Then, for each filled slot, come its course number and, per hole, a
         * number-and-par line followed by one line per player.
         */
        fun SaveRecordFile(fileName: String?, rp: _record_): Boolean {
            val dir = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE)
            val file = File(dir, fileName)

            val outString = StringBuilder(
                String.format(
                    Locale.getDefault(), "%.2f\r\n%d %d\r\n%s\r\n",
                    1.21, rp.zone, rp.area, rp.nameEng
                )
            )
            //지역 코드 5010 은 한글 이름의 끝 세 글자를 뺌
            if (rp.area / 10000 == 5010) {
                // GetRecordData appends a space and CC to these names on load, so removing the
                // last three characters keeps the name from growing with each save.
                outString.append(String.format("%s\r\n", rp.nameKor!!.substring(0, rp.nameKor!!.length - 3)))
            } else {
                outString.append(String.format(Locale.getDefault(), "%s\r\n", rp.nameKor))
            }
            outString.append(String.format(Locale.getDefault(), "%.2f\r\n", rp.map_ver))
            outString.append(String.format(Locale.getDefault(), "%d\r\n", rp.players))
            for (i in 0 until rp.players) {
                outString.append(String.format("%s\r\n", rp.playerNames[i]))
            }
            outString.append(
                String.format(
                    Locale.getDefault(), "%d %d %d %d %d %d %d\r\n",
                    rp.started.wYear, rp.started.wMonth, rp.started.wDayOfWeek, rp.started.wDay,
                    rp.started.wHour, rp.started.wMinute, rp.started.wSecond
                )
            )
            outString.append(
                String.format(
                    Locale.getDefault(), "%d %d %d %d %d %d %d\r\n",
                    rp.ended.wYear, rp.ended.wMonth, rp.ended.wDayOfWeek, rp.ended.wDay,
                    rp.ended.wHour, rp.ended.wMinute, rp.ended.wSecond
                )
            )
            for (i in 1 until 22) {
                if (i < 21) {
                    outString.append(String.format(Locale.getDefault(), "%d ", rp.drivings[i]))
                } else {
                    outString.append(String.format(Locale.getDefault(), "%d\r\n", rp.drivings[i]))
                }
            }
            outString.append(String.format(Locale.getDefault(), "%d\r\n", rp.courseUnit))
            // Slots are written only up to max_holes / courseUnit, so trailing empty slots are
            // left out and GetRecordData pads them again.
            for (course in 0 until rp.max_holes / rp.courseUnit) {
                outString.append(String.format(Locale.getDefault(), "%d\r\n", rp.courseNumber[course]))
                for (hole in 0 until rp.courseUnit) {
                    val holeIndex = hole + rp.courseUnit * course
                    outString.append(
                        String.format(Locale.getDefault(), "%d %d\r\n", hole + 1, rp.record[holeIndex]!!.parCount)
                    )
                    val markCount = rp.record[holeIndex]!!.m_count
                    for (player in 0 until rp.players) {
                        outString.append(
                            String.format(
                                Locale.getDefault(), "%d %d %d %d ",
                                rp.record[holeIndex]!!.result[player]!!.score,
                                rp.record[holeIndex]!!.result[player]!!.putting,
                                rp.record[holeIndex]!!.result[player]!!.out_bound,
                                rp.record[holeIndex]!!.result[player]!!.hazard
                            )
                        )
                        //표시 지점은 첫 번째 선수만 저장
                        if (player == 0) {
                            outString.append(String.format(Locale.getDefault(), "%d", markCount))
                            for (m in 0 until markCount) {
                                outString.append(
                                    String.format(
                                        Locale.getDefault(), " %.6f %.6f %d",
                                        rp.record[holeIndex]!!.mark.x[m],
                                        rp.record[holeIndex]!!.mark.y[m],
                                        rp.record[holeIndex]!!.mark.club[m]
                                    )
                                )
                            }
                            outString.append("\r\n")
                        } else {
                            outString.append("0\r\n")
                        }
                    }
                }
            }

            // Returns false on an open or write error; recordModified is set only after a
            // successful write.
            try {
                val stream = FileOutputStream(file)
                try {
                    stream.write(outString.toString().toByteArray(Charsets.UTF_8))
                    stream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    return false
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return false
            }
            recordModified = true
            return true
        }

        /**
         * Runs on the loader thread. It reads the file into recordData, copies the map version and
         * list index to the course data, then loads the course. Unless the dialog was cancelled,
         * it stores the club name, selects player 0 and sends message 0; after that it closes the
         * dialog and clears actCanceled.
         */
        private fun loadRecordInBackground(activity: AdvanceViewRecord, i: Int, dialog: Dialog) {
            GCoreCompress.InitUnZipper(activity.autoProgressDialog)
            try {
                GetRecordData(recordList[i]!!.fileName, activity.recordData)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            activity.recordCourseData.map_ver = activity.recordData.map_ver
            activity.recordCourseData.index = i
            val nameEng = recordList[i]!!.nameEng
            // InitCourse runs only when an English name is present; if it returns false no message
            // is sent, and only the dialog closes.
            if (nameEng != null && GCoreParsing.InitCourse(activity.recordData.area, nameEng, activity.recordCourseData, true)) {
                if (actCanceled) {
                    activity.recordCourseData.valid = false
                } else {
                    // 코스 번호를 바꾸고 기록데이터에 코스번호를 추가한다.
                    if (activity.recordData.version >= 30 && activity.recordData.version <= 99) {
                        // For V30 records the slot numbers follow course data order: each course
                        // whose cap matches a recorded cap takes the next slot. With caps A, B, C
                        // in the course data and B, A recorded, slot 0 gets 0 and slot 1 gets 1.
                        var i_nc = 0
                        for (i_cc in 0 until activity.recordCourseData.course_cnt) {
                            for (i_ac in 0 until activity.recordData.courseCount) {
                                if (activity.recordCourseData.course_cap[i_cc].equals(activity.recordData.courseNameCap[i_ac], ignoreCase = false)) {
                                    activity.recordData.courseNumber[i_nc] = i_cc
                                    i_nc++
                                    break;
                                }
                            }
                        }
                    }

                    activity.recordCourseData.clubname_kr = recordList[i]!!.nameKor
                    activity.currPlayer = 0
                    autoProgressHandler!!.sendEmptyMessage(0)
                }
            }
            dialog.dismiss()
            actCanceled = false
        }

        /**
         * The load dialog is shown for the tapped position before the thread starts, so the loader
         * can update and close it.
         */
        private fun onRecordItemClick(activity: AdvanceViewRecord, av: AdapterView<*>, v: View, position: Int, id: Long) {
            val dialog: Dialog? = activity.onViewRecordDialog(DIALOG_LOADRECORD or position)
            dialog!!.show()

            Thread {
                loadRecordInBackground(activity, position, dialog)
            }.start()
        }

		/**
		 * Reads a record file from UserData into rp. It returns false when the file is missing or
		 * holds no players, passes files with version 30 to 99 to GetRecordV30, and throws on
		 * malformed numbers or lines.
		 */
		@Throws(IOException::class, NumberFormatException::class)
		@JvmStatic fun GetRecordData(fileName: String?, rp: _record_): Boolean
		{
			val userData = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE)
			val userFile = File(userData, fileName)
			if (!userFile.exists()) return false
			val realFile = BufferedReader(FileReader(userFile), 0x10000)
			var line = realFile.readLine()
			val st = StringTokenizer(line)
			rp.version = st.nextToken().toDouble()
			if (rp.version >= 30.0 && rp.version <= 99.0) //new version
			{
				realFile.close()
				return GetRecordV30(fileName, rp)
			}

			// line 1 : zone, area
			line = realFile.readLine()
			var st2 = StringTokenizer(line)
			rp.zone = st2.nextToken().toInt()
			rp.area = st2.nextToken().toInt()

			// line 2, 3 : english and kor zone/course name
			rp.nameEng = realFile.readLine()
			rp.nameKor = realFile.readLine()
			// Names of area 5010 get a space and CC added here; SaveRecordFile strips these three
			// characters again.
			if (rp.area / 10000 == 5010) rp.nameKor += " CC"

			// line 4 : map version
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			rp.map_ver = st2.nextToken().toDouble()

			// line 5 : number of player
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			rp.players = st2.nextToken().toInt()
			if (rp.players == 0)
			{
				realFile.close()
				return false
			}

			// line 6~ : player name
			var i = 0
			while (i < rp.players)
			{
				rp.playerNames[i] = realFile.readLine() // maybe empty
				i++
			}

			// start time
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			rp.started.wYear = st2.nextToken().toInt()
			rp.started.wMonth = st2.nextToken().toInt()
			rp.started.wDayOfWeek = st2.nextToken().toInt()
			rp.started.wDay = st2.nextToken().toInt()
			rp.started.wHour = st2.nextToken().toInt()
			rp.started.wMinute = st2.nextToken().toInt()
			rp.started.wSecond = st2.nextToken().toInt()

			// end time
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			rp.ended.wYear = st2.nextToken().toInt()
			rp.ended.wMonth = st2.nextToken().toInt()
			rp.ended.wDayOfWeek = st2.nextToken().toInt()
			rp.ended.wDay = st2.nextToken().toInt()
			rp.ended.wHour = st2.nextToken().toInt()
			rp.ended.wMinute = st2.nextToken().toInt()
			rp.ended.wSecond = st2.nextToken().toInt()

			// driving distance
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			i = 1
			// The drivings line must hold at least 21 tokens, stored at indices 1 to 21.
			while (i < 22)
			{
				rp.drivings[i] = st2.nextToken().toInt()
				i++
			}

			// course unit
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			rp.courseUnit = st2.nextToken().toInt()

			// player result
			i = 0
			// All 36 holes get fresh records and player results before parsing, so holes missing
			// from the file keep zero values.
			while (i < 36)
			{
				rp.record[i] = _recdata_()
				run {
					var j = 0
					while (j < rp.players)
					{
						rp.record[i]!!.result[j] = GCoreMain.TypeResult_()
						++j
					}
				}
				++i
			}
			line = realFile.readLine()
			var icc = 0
			// Each block is a course number line, then, per hole, a hole line holding a number and
			// par, followed by one line per player. Reading ends at end of file, or at hole 36,
			// where max_holes is set to 36.
			while (line != null) // course
			{
				st2 = StringTokenizer(line)
				rp.courseNumber[icc] = st2.nextToken().toInt()
				var j = icc * rp.courseUnit
				var u = 0
				while (u < rp.courseUnit) // unit hole
				{
					line = realFile.readLine()
					st2 = StringTokenizer(line)
					st2.nextToken().toInt() // first field is read but not used
					if (j >= 36)
					{
						rp.max_holes = 36
						realFile.close()
						return true
					}
					rp.record[j]!!.parCount = st2.nextToken().toInt()
					for (k in 0 until rp.players)
					{
						line = realFile.readLine()
						st2 = StringTokenizer(line)
						rp.record[j]!!.result[k]!!.score = st2.nextToken().toInt()
						rp.record[j]!!.result[k]!!.putting = st2.nextToken().toInt()
						rp.record[j]!!.result[k]!!.out_bound = st2.nextToken().toInt()
						rp.record[j]!!.result[k]!!.hazard = st2.nextToken().toInt()
						// i is reused as the mark count of this line, and m_count keeps player 0's
						// count.
						i = st2.nextToken().toInt()
						if (k == 0) rp.record[j]!!.m_count = i
						var px = 0
						while (px < i)
						{
							rp.record[j]!!.mark.x[px] = st2.nextToken().toDouble()
							rp.record[j]!!.mark.y[px] = st2.nextToken().toDouble()
							rp.record[j]!!.mark.club[px] = st2.nextToken().toInt()
							px++
						}
					}
					j++
					u++
				}
				line = realFile.readLine()
				icc++
			}
			realFile.close()
			// Unused slots are set to 255 so the drawing and export loops treat them as empty.
			// max_holes becomes blocks times unit, so two blocks of 9 give 18.
			if (icc < 4)
			{
				i = icc
				while (i < 4)
				{
					rp.courseNumber[i] = 0xff
					i++
				}
			}
			rp.max_holes = icc * rp.courseUnit
			return true
		}

        /**
         * Reads the V30 layout, one hole per entry, into a single-player record named MyScore with
         * 9-hole blocks. The header line gives version, map version, zone, area and English name,
         * and the Korean name comes from the same line decoded as EUC-KR. After the start time
         * line, each entry has an end time line, a hole line and a drivings line, so the last
         * entry's end time and drivings are the ones kept.
         */
        @Throws(IOException::class)
        private fun GetRecordV30(fileName: String?, rp: _record_): Boolean {
            var fileRecord: FileReader
            var retValue = false
            var token: StringTokenizer
            var index: Int
            var tempLine: String?

            val dir = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE)
            var fileset = File(dir, fileName)
            if (fileset.exists() == false)
                return retValue

            val file = File(dir, fileName)
            val Korbyte = file.readBytes()
            fileRecord = FileReader(fileset)

            val inFileList = BufferedReader(fileRecord, 65536)            // 충분한 버퍼를 둔다

            // 1.1 version
            token = StringTokenizer(inFileList.readLine())
            rp.version = token.nextToken().toDouble()
            if (rp.version < 30 || rp.version > 99) {
                inFileList.close()
                return retValue
            }
            // 1.2 map version
            rp.map_ver = token.nextToken().toDouble()
            // 1.3 max holes (read and ignored)
            token.nextToken().toInt()

            // 1.4 zone
            rp.zone = token.nextToken().toInt()
            // 1.5 area
            rp.area = token.nextToken().toInt()
            // 1.7 name_eng
            rp.nameEng = token.nextToken()
            // 1.8 name_kor


            //temp말고 한글 골프장 명!!받아 오자!!
            val Korfis = ByteArrayInputStream(Korbyte)
            // The file is decoded again from its bytes as EUC-KR, because FileReader uses the
            // platform default charset; the name is the rest of the first line after six tokens.
            val KorisrB = InputStreamReader(Korfis, "euc-kr")
            val br = BufferedReader(KorisrB)

            var temp = br.readLine()

            // skip the six fields in front of the Korean name
            val st = Scanner(temp)
            st.next(); st.next(); st.next(); st.next(); st.next(); st.next()
            st.useDelimiter("\n")
            rp.nameKor = st.next()

            st.close()

            token = StringTokenizer(inFileList.readLine())

            // 2.1 start
            rp.started!!.wYear = token.nextToken().toInt()
            rp.started!!.wMonth = token.nextToken().toInt()
            rp.started!!.wDayOfWeek = token.nextToken().toInt()
            rp.started!!.wDay = token.nextToken().toInt()
            rp.started!!.wHour = token.nextToken().toInt()
            rp.started!!.wMinute = token.nextToken().toInt()
            rp.started!!.wSecond = token.nextToken().toInt()

            // 2.2 record
            var j = 0
            // Prepares 36 hole records with one result each; the last pass sets 9-hole units and a
            // single player.
            while (j++ < 36) {         // 최대 36홀 만큼 기록을 준비한다
                rp.record[j - 1] = _recdata_()
                rp.record[j - 1]!!.result[0] = GCoreMain.TypeResult_()
                if (j >= 36) {
                    rp.courseUnit = 9
                    rp.players = 1            // it means single player
                    rp.playerNames[0] = "MyScore"
                    break
                }
            }

            index = 0

            tempLine = inFileList.readLine()
            while (tempLine != null) {
                token = StringTokenizer(tempLine)

                rp.ended!!.wYear = token.nextToken().toInt()
                rp.ended!!.wMonth = token.nextToken().toInt()
                rp.ended!!.wDayOfWeek = token.nextToken().toInt()
                rp.ended!!.wDay = token.nextToken().toInt()
                rp.ended!!.wHour = token.nextToken().toInt()
                rp.ended!!.wMinute = token.nextToken().toInt()
                rp.ended!!.wSecond = token.nextToken().toInt()

                // 2.3 Get courses
                token = StringTokenizer(inFileList.readLine())
                val tempstr = token.nextToken()
                val tempCS = tempstr.subSequence(0, 1)                // 첫 글자가 코스 이름, 나머지는 홀 번호 (예: A01)

                // Lcount counts the known caps before a match, so it equals index only when this
                // letter is new; a new letter takes the next course slot.
                var Lcount = 0
                if (index > 0) {
                    j = 0
                    while (j++ < index) {
                        if (rp.courseNameCap[j - 1] != null) {
                            if (rp.courseNameCap[j - 1] == tempCS) {
                                break
                            }
                        }
                        ++Lcount
                    }
                }
                if (Lcount == index) {        // New Course
                    rp.courseNumber[index] = index
                    rp.courseNameCap[index] = tempCS.toString()
                    ++index
                }

                var lPos = 0
                while (lPos++ < index) {
                    if (rp.courseNameCap[lPos - 1] != null) {
                        if (rp.courseNameCap[lPos - 1] == tempCS) {
                            break
                        }
                    }
                }

                // A hole number above 9 sets the unit to 18.
                var hole = Integer.parseInt(tempstr.subSequence(1, tempstr.length).toString())    // 3.0
                if (hole > 9)
                    rp.courseUnit = 18

                // 3.1 par / 3.2 putting
                val hole2 = (lPos - 1) * 9 + (hole - 1)
                // hole2 is the cap slot times 9 plus the hole minus 1, so the second cap's hole 3
                // is 11; an index of 36 or more ends the read with max_holes 36.
                if (hole2 >= 36)                // reset the max_holes
                {
                    rp.max_holes = 36
                    inFileList.close()
                    return true
                }
                // max_holes counts a slot once, on its first entry, while its parCount is still 0.
                if (rp.record[hole2]!!.parCount == 0) ++rp.max_holes
                var tempi = Integer.parseInt(token.nextToken())
                // The first field packs par in the low nibble and putts in the high nibble, so 36
                // (0x24) gives par 4 and 2 putts; the next field packs hazard low and OB high.
                rp.record[hole2]!!.parCount = tempi and 0x0f
                rp.record[hole2]!!.result[0]!!.putting = tempi and 0xf0 shr 4

                // 3.3 hazard / 3.4 out_bound
                tempi = Integer.parseInt(token.nextToken())
                rp.record[hole2]!!.result[0]!!.hazard = tempi and 0x0f
                rp.record[hole2]!!.result[0]!!.out_bound = tempi and 0xf0 shr 4

                // 3.5 score
                rp.record[hole2]!!.result[0]!!.score = Integer.parseInt(token.nextToken())
                // Scores above twice par plus one are replaced by par, so with par 4 a stored 10
                // becomes 4.
                if (rp.record[hole2]!!.result[0]!!.score > rp.record[hole2]!!.parCount * 2 + 1) rp.record[hole2]!!.result[0]!!.score = rp.record[hole2]!!.parCount

                // 3.6 # of marks & mark_position & club_selected
                val lCnt = Integer.parseInt(token.nextToken())
                rp.record[hole2]!!.m_count = lCnt
                if (lCnt > 0) {
                    tempi = 0
                    while (tempi++ < lCnt) {
                        rp.record[hole2]!!.mark.x!![tempi - 1] = java.lang.Double.parseDouble(token.nextToken())
                        rp.record[hole2]!!.mark.y!![tempi - 1] = java.lang.Double.parseDouble(token.nextToken())
                        rp.record[hole2]!!.mark.club!![tempi - 1] = Integer.parseInt(token.nextToken())
                    }
                }


                // 후처리 #1. driving
                token = StringTokenizer(inFileList.readLine())
                j = 0
                // Up to 21 drivings fill indices 1 to 21; missing tokens leave the earlier values.
                while (j++ < 21) {
                    if (token.hasMoreTokens())
                        rp.drivings[j] = Integer.parseInt(token.nextToken())
                }
                tempLine = inFileList.readLine()
            }

            inFileList.close()
            retValue = true

            // courseCount is the number of distinct letters, and slots beyond it are marked 255.
            rp.courseCount = index
            if (index < 4) {
                j = 0
                while (j++ < 4) {
                    if (j > index)
                        rp.courseNumber[j - 1] = 255
                }
            }

            return retValue
        }

        /**
         * Summarises player 0 over the first 18 holes for the list row. Scored holes add score +
         * par, so relative scores become strokes: par 4 with +1 adds 5. Unscored holes set the
         * missed flag of their half, while the par totals include every hole.
         */
        fun ParsingRecord(index: Int, rp: _record_) {
            var i = 0
            var missed_out = 0
            var missed_in = 0
            var score_out = 0
            var score_in = 0
            var total_out = 0
            var total_in = 0


            do {
                if (rp.record[i]!!.result[0]!!.score == 20560)          // 20560 marks a missed hole
                    ++missed_out
                else
                    score_out += rp.record[i]!!.result[0]!!.score + rp.record[i]!!.parCount
                total_out += rp.record[i]!!.parCount
            } while (i++ < 8)

            if (missed_out != 0) recordList[index]!!.missed_out = 1
            recordList[index]!!.total_out = total_out

            // The back half runs from hole 9 to min(max_holes, 18) - 1 and is skipped for 9-hole
            // rounds.
            if (9 < Math.min(rp.max_holes, 18)) {
                i = 9
                do {
                    if (rp.record[i]!!.result[0]!!.score == 20560)
                        ++missed_in
                    else
                        score_in += rp.record[i]!!.result[0]!!.score + rp.record[i]!!.parCount
                    total_in += rp.record[i]!!.parCount
                } while (++i < Math.min(rp.max_holes, 18))
            }


            if (missed_in != 0) recordList[index]!!.missed_in = 1
            recordList[index]!!.total_in = total_in

            recordList[index]!!.score = score_out + score_in
            recordList[index]!!.nameEng = rp.nameEng
            recordList[index]!!.nameKor = rp.nameKor
        }

        /**
         * Creates or reuses the list slot, stores the file name, reads the record and fills the
         * row. A missing file, zero players or an IOException returns false, so the caller does
         * not count the slot.
         */
        fun AddRecordList(index: Int, fileName: String?): Boolean {
            var ret = false
            var rp = _record_()
            if (recordList[index] == null)
                recordList[index] = _recordList_()

            recordList[index]!!.fileName = fileName
            try {
                ret = GetRecordData(fileName, rp)
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            if (!ret)
                return ret

            ParsingRecord(index, rp)

            return ret
        }

        // create record list
        @JvmStatic
        @Throws(IOException::class)
        fun LoadRecordList() {
            // Rereads DataList.dat only when the list is empty or recordModified is set. It reads
            // one file name per line, up to 1024 entries, then sorts them by their first 11
            // characters, largest first, and resets sortOrder to the date column.
            if (recordListMax == 0 || recordModified) {
                val userData = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE)
                recordListMax = 0
                sortOrder = 0
                var file: File
                file = File(userData, "DataList.dat")
                if (file.exists()) {
                    var reader: BufferedReader
                    reader = BufferedReader(FileReader(file), 65536)
                    var line: String?
                    line = reader.readLine()
                    // read line
                    while (line != null && recordListMax < 1024) {
                        if (recordListMax == 0) {
                            if (AddRecordList(recordListMax, line)) recordListMax++
                        } else {
                            // Neighbouring names are compared on characters 0 to 7 plus characters
                            // 12 to the fifth from last. A name with the same key as the last kept
                            // entry is kept only when the two-digit number at positions 9 and 10
                            // grew by more than 5: 03 then 07 differs by 4 and is skipped, while
                            // 03 then 09 is kept.
                            val dateTime1: String
                            dateTime1 = String.format(
                                "%s_%s",
                                line.substring(0, 8),
                                line.substring(12, line.length - 4)
                            )
                            val dateTime2: String
                            dateTime2 = String.format(
                                "%s_%s",
                                recordList[recordListMax - 1]!!.fileName!!
                                    .substring(0, 8),
                                recordList[recordListMax - 1]!!.fileName!!
                                    .substring(
                                        12,
                                        recordList[recordListMax - 1]!!.fileName!!
                                            .length - 4
                                    )
                            )
                            if (dateTime1 != dateTime2) {
                                if (AddRecordList(recordListMax, line)) recordListMax++
                            } else {
                                // same key as the previous record: keep it only if the delay grew by more than 5
                                val delay1: Int
                                delay1 = line.substring(9, 11).toInt()
                                val delay2: Int
                                delay2 = recordList[recordListMax - 1]!!.fileName!!
                                    .substring(9, 11)
                                    .toInt()
                                if (delay1 - delay2 > 5) {
                                    if (AddRecordList(recordListMax, line)) recordListMax++
                                }
                            }
                        }
                        line = reader.readLine()
                    }
                    reader.close()
                    // sort record list
                    if (recordListMax > 0) {
                        var i: Int
                        i = 0
                        // Exchange sort over pairs i < j: a larger key at j is swapped forward,
                        // which gives descending order.
                        while (i + 1 < recordListMax) {
                            var j: Int
                            j = i + 1
                            while (j + 1 <= recordListMax) {
                                if (recordList[j]!!.fileName!!
                                        .substring(0, 11)
                                        .compareTo(
                                            recordList[i]!!.fileName!!
                                                .substring(0, 11)
                                        ) > 0
                                ) {
                                    val tmp: _recordList_?
                                    tmp = recordList[i]
                                    recordList[i] = recordList[j]
                                    recordList[j] = tmp
                                }
                                j++
                            }
                            i++
                        }
                    }
                }
            }
        }
    }
}
