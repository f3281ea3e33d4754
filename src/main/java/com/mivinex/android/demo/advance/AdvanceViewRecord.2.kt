package com.mivinex.android.demo.advance

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.FILL_PARENT
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain.Companion.dispDensity
import com.mivinex.android.demo.GCoreMain.Companion.displayHeight
import com.mivinex.android.demo.GCoreMain.Companion.displayWidth
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.R
import java.io.IOException

/**
 * Screen for viewing stored rounds: a record list and, after a selection, a detail view with a
 * scorecard, per-player OB and hazard entry, and delete and send buttons.
 */
public class AdvanceViewRecord public constructor() : Activity() {
    private var layoutRecordList: LinearLayout? = null

    private var layoutDetailed: LinearLayout? = null

    private var layoutSetScore: LinearLayout? = null

    private var layoutViewPlay: LinearLayout? = null

    private var layoutScoreTitle: LinearLayout? = null

    private var layoutPlayerNames: LinearLayout? = null

    private var layoutScroll: ScrollView? = null

    private var layoutScoreBase: LinearLayout? = null

    private var paramsRecordView: ViewGroup.LayoutParams? = null

    private var listRecord: ListView? = null

    private var recordDate: Button? = null

    private var recordClub: Button? = null

    private var recordScore: Button? = null

    private var recordCourse: TextView? = null

    private var recordHole: Button? = null

    private var recordPar: Button? = null

    private var recordScoreLabel: TextView? = null

    private var recordSaveAll: Button? = null

    private var spinOB: Spinner? = null

    private var spinHazard: Spinner? = null

    private val recordPlayers: Array<Button?> = arrayOfNulls<Button>(6)

    private val changedOB: BooleanArray = BooleanArray(6)

    private val changedHazard: BooleanArray = BooleanArray(6)

    private val scoreOB: IntArray = IntArray(6)

    private val scoreHazard: IntArray = IntArray(6)

    private var secondCourse: Boolean = false

    private var currPlayer: Int = 0

    private var backupTeebox: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.gcore_viewrecord)
        // The active tee box is kept in backupTeebox before being forced to 0 for this screen.
        this.backupTeebox = GCoreMapDisplay.activeTeebox
        GCoreMapDisplay.activeTeebox = 0
        this.layoutRecordList = this.findViewById<LinearLayout>(R.id.viewrecord_list)
        this.layoutDetailed = this.findViewById<LinearLayout>(R.id.viewrecord_detail)
        this.layoutDetailed!!.visibility = INVISIBLE
        val lp = this.findViewById<FrameLayout>(R.id.record_scorecard)
        this.paramsRecordView = lp.layoutParams
        viewRecordScore = ViewRecordScore(this)
        // 318 dp in pixels; at density 2.0 this is 636 px. The same value is reused as the
        // scorecard view's height.
        this.paramsRecordView!!.height = (318 * dispDensity).toInt()
        lp.addView(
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
        var adapter = ArrayAdapter.createFromResource(this, R.array.str_hazards, R.layout.spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        this.spinOB!!.setAdapter(adapter)
        this.spinOB!!.setPromptId(R.string.system_ob)
        this.spinOB!!.setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {
                    // Writes into the slot of currPlayer, so currPlayer must stay within 0..5 to
                    // fit the six-entry arrays. Spinner also reports its initial selection after
                    // layout, so this can fire without user input.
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
                override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {
                    this@AdvanceViewRecord.scoreHazard[this@AdvanceViewRecord.currPlayer] = pos
                    this@AdvanceViewRecord.changedHazard[this@AdvanceViewRecord.currPlayer] = true
                }

                override fun onNothingSelected(parent: AdapterView<*>?) { }
            },
        )
        var vTmp = this.findViewById<View>(R.id.record_beforesave)
        // The spacer takes the rest of the screen after 412 dp; a 1920 px display at density 2.0
        // leaves 1920 - 824 = 1096 px.
        var lp2 = (displayHeight - (412 * dispDensity).toInt())
        vTmp.setLayoutParams(LinearLayout.LayoutParams(FILL_PARENT, lp2))
        vTmp = this.findViewById<View>(R.id.record_beforemodify)
        lp2 = (displayHeight - (96 * dispDensity).toInt())
        vTmp.setLayoutParams(LinearLayout.LayoutParams(FILL_PARENT, lp2))
        // Kept as a float, while RECORD_HEIGHT below is truncated to whole pixels.
        GCoreMapDisplay.RECORD_BASE_Y = displayHeight - 104 * dispDensity
        GCoreMapDisplay.RECORD_HEIGHT = (displayHeight - (204 * dispDensity).toInt())
        this.secondCourse = false
        this.recordCourse = this.findViewById<TextView>(R.id.record_detailedcourse)
        // This one LayoutParams object is also given to recordScoreLabel, so the two views share
        // one width and any later change affects both.
        val layoutParams = this.recordCourse!!.layoutParams
        layoutParams.width = (displayWidth - 110 * dispDensity).toInt()
        this.recordCourse!!.setLayoutParams(layoutParams)
        this.recordScoreLabel = this.findViewById<TextView>(R.id.record_detailedscore)
        this.recordScoreLabel!!.setLayoutParams(layoutParams)
        this.recordHole = this.findViewById<Button>(R.id.bt_recordhole)
        this.recordPar = this.findViewById<Button>(R.id.bt_recordpar)
        val btTmp = this.findViewById<Button>(R.id.bt_recordprev)
        btTmp.setOnClickListener { v -> onCreateLambda0(this@AdvanceViewRecord, v) }
        val btTmp2 = this.findViewById<Button>(R.id.bt_recordnext)
        btTmp2.setOnClickListener { v -> onCreateLambda1(this@AdvanceViewRecord, v) }
        val btTmp3 = this.findViewById<Button>(R.id.record_modifyscore)
        btTmp3.setOnClickListener { v -> onCreateLambda2(this@AdvanceViewRecord, v) }
        this.recordSaveAll = this.findViewById<Button>(R.id.record_saveall)
        this.recordSaveAll!!.setOnClickListener { v -> onCreateLambda3(this@AdvanceViewRecord, v) }
        val btTmp4 = this.findViewById<Button>(R.id.record_savescore)
        btTmp4.setOnClickListener { v -> onCreateLambda4(this@AdvanceViewRecord, v) }
        // 0 is the list mode; the handler switches to 1 when it shows the detail view.
        viewRecordMode = 0
        // A failed load is only logged, and the list and its adapter are still set up below.
        try {
            LoadRecordList()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        this.recordDate = this.findViewById<Button>(R.id.bt_recorddate)
        this.recordDate!!.setOnClickListener { v -> onCreateLambda5(this@AdvanceViewRecord, v) }
        this.recordClub = this.findViewById<Button>(R.id.bt_recordclub)
        this.recordClub!!.setOnClickListener { v -> onCreateLambda6(this@AdvanceViewRecord, v) }
        this.recordScore = this.findViewById<Button>(R.id.bt_recordscore)
        this.recordScore!!.setOnClickListener { v -> onCreateLambda7(this@AdvanceViewRecord, v) }
        this.listRecord = this.findViewById<ListView>(R.id.lv_recordlist)
        this.listRecord!!.setItemsCanFocus(true)
        this.listRecord!!.setAdapter(RecordAdapter(this, R.layout.gcore_record_list))
        this.listRecord!!.setOnItemClickListener { parent, view, pos, id ->
            onCreateLambda10(this@AdvanceViewRecord, parent, view, pos, id)
        }
        // Created on the main thread in onCreate, so messages are handled on the UI thread.
        autoProgressHandler = object : Handler() {
            public override fun handleMessage(msg: Message) {
                // Only what 0 swaps the list for the detail view; any message rebuilds the player
                // and score rows.
                if (msg.what == 0) {
                    viewRecordMode = 1
                    this@AdvanceViewRecord.layoutRecordList!!.setVisibility(INVISIBLE)
                    this@AdvanceViewRecord.layoutDetailed!!.setVisibility(VISIBLE)
                    this@AdvanceViewRecord.layoutScroll!!.scrollTo(0, 0)
                }
                var i: Int
                val cnt = recordData.players
                // recordPlayers has six slots, so more than six players would overflow it.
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
                this@AdvanceViewRecord.SetPlayersButton()
                i = 0
                // Walks all four course slots. Slots marked 0xFF and course numbers not below
                // course_cnt add nothing.
                do {
                    // 0xFF marks an empty course slot
                    if (recordData.courseNumber.get(i) == 0xFF) {
                    } else {
                        if (recordData.courseNumber.get(i) >= recordCourseData.course_cnt) {
                        } else {
                            // A NullPointerException while building a slot is ignored, so the
                            // remaining slots still appear.
                            try {
                                // An 18-hole unit is shown as two blocks: slot 1 gives items 2 and
                                // 3. Other units give one block per slot.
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
                // Add-course rows are offered only while fewer than 36 holes are recorded, with
                // two rows per course for 18-hole units.
                if (recordData.max_holes < 36) {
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
                val layer = LinearLayout(this@AdvanceViewRecord)
                // The leading spacer is half of the width left after 294 dp; 1080 px at density
                // 3.0 gives (1080 - 882) / 2 = 99 px.
                layer.addView(View(this@AdvanceViewRecord), ((displayWidth - 294 * dispDensity) / 2).toInt(), (12 * dispDensity).toInt())
                val btClear = this@AdvanceViewRecord.GetPlayerButton()
                btClear.setText(R.string.delete_record)
                btClear.setTextSize(18F)
                btClear.setTextColor(Color.BLUE)
                btClear.setOnClickListener {
                    // The record index is carried in the low bits of the id, e.g. index 3 gives
                    // 0x50003. It must stay below 0x10000 so the upper bits stay unchanged.
                    val dialog = this@AdvanceViewRecord.onViewRecordDialog(0x50000 or recordCourseData.index)
                    dialog!!.show()
                }
                layer.addView(btClear, (140 * dispDensity).toInt(), (48 * dispDensity).toInt())
                val btSend = this@AdvanceViewRecord.GetPlayerButton()
                btSend.setText(R.string.main_send_mail)
                btSend.setTextSize(18F)
                btSend.setTextColor(Color.BLUE)
                btSend.setOnClickListener {
                    val intent = Intent(Intent.ACTION_SEND)
                    // The first 11 characters of the file name are used as the date text, so
                    // fileName must be at least 11 characters long or substring throws.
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
                    // The chooser makes the user pick the sending app each time.
                    this@AdvanceViewRecord.startActivity(Intent.createChooser(intent, selTitle))
                }
                val pms = LinearLayout.LayoutParams((134 * dispDensity).toInt(), (48 * dispDensity).toInt())
                pms.setMargins((12 * dispDensity).toInt(), 0, 0, 0)
                layer.addView(btSend, pms)
                val pmLayer = LinearLayout.LayoutParams(FILL_PARENT, (48 * dispDensity).toInt())
                pmLayer.setMargins(0, (80F * dispDensity).toInt(), 0, 0)
                this@AdvanceViewRecord.layoutScoreBase!!.addView(layer, pmLayer)
                // The flag is set before invalidate so it is already in place when the scorecard
                // redraws.
                setNeedsUpdate = true
                viewRecordScore!!.invalidate()
            }
        }
    }
}
