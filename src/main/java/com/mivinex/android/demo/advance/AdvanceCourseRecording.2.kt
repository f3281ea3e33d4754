package com.mivinex.android.demo.advance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup.MarginLayoutParams
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.ListView
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.R
import java.io.IOException
import java.util.Locale

class AdvanceCourseRecording : Activity(), View.OnKeyListener {

    private var autoProgressHandler: Handler? = null
    private var buttonDelete: Button? = null
    private var buttonGreen1: Button? = null
    private var buttonGreen2: Button? = null
    private var buttonHandicap: Button? = null
    private var buttonHole: Button? = null
    private var buttonNewCourse: Button? = null
    private var buttonPar: Button? = null
    private var buttonPreviewHandicap: Button? = null
    private var buttonPreviewHole: Button? = null
    private var buttonPreviewPar: Button? = null
    private var buttonRecordingHandicap: Button? = null
    private var buttonRecordingHole: Button? = null
    private var buttonRecordingPar: Button? = null
    private var layoutPreview: LinearLayout? = null
    private var layoutRecording: LinearLayout? = null
    private var layoutRecordingList: FrameLayout? = null
    private var layoutScoreCard: LinearLayout? = null
    private var recordingCourse: EditText? = null
    private var viewNewSpace: View? = null
    /**
     * These four arrays share one index order: teebox, IP, bunker, water, green.
     */
    private val textviewIndexs = arrayOfNulls<TextView>(5)
    private val textviewTargets = arrayOfNulls<TextView>(5)
    private val buttonMarks = arrayOfNulls<Button>(5)
    private val buttonTargets = arrayOfNulls<Button>(5)

    /**
     * when activity is created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // default method
        super.onCreate(savedInstanceState)

        // apply xml
        setContentView(R.layout.gcore_courserecording)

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
        // dHeight is the height left after reserving 430 dp for the fixed parts. Each panel below
        // gets a fixed dp base plus a share of it. For example, at 1920 px and density 3, dHeight
        // = 1920 - 1290 = 630, so the name panel is 162 + 315 = 477 px. On a screen shorter than
        // 430 dp, dHeight is negative and every share shrinks its panel below its base.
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
        // Centres a block 304 dp wide: half the unused width goes to the left spacer. For example,
        // at 1080 px and density 3, (1080 - 912) / 2 = 84 px. The other spacers below use the same
        // pattern with their own block widths.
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
        // This writes a shared value on GCoreMapDisplay, so it affects map drawing outside this
        // screen too.
        GCoreMapDisplay.GREEN_BASE_Y = GCoreMain.displayHeight / 2

        // initialize variables
        recordingMode = 0

        // read my course list
        try {
            // An IOException is only printed. Setup continues with whatever myCourseListMax
            // already holds.
            Companion.LoadMyCourseList()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        recordingDate = findViewById<View>(R.id.bt_recordingdate) as Button
        recordingDate!!.setOnClickListener { }
        recordingClub = findViewById<View>(R.id.bt_recordingclub) as Button
        recordingClub!!.setOnClickListener { }
        listRecording = findViewById<View>(R.id.lv_recordinglist) as ListView
        // The 106 here is not multiplied by dispDensity, so it is raw pixels, unlike the dp-based
        // sizes around it.
        listRecording!!.setLayoutParams(
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                GCoreMain.displayHeight - 106
            )
        )
        listRecording!!.setItemsCanFocus(true)

        listRecording!!.setAdapter(RecordingAdapter(this,R.layout.gcore_recording_list))
        listRecording!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                var personal: Boolean = false
                // Rows 0 to myCourseListMax - 1 are personal courses. The row at myCourseListMax
                // is skipped. Later rows map into selectCourseList shifted by myCourseListMax + 1.
                // For example, with 3 personal courses, row 5 opens selectCourseList[1]. On the
                // skipped row, selectedCourseNumber keeps its previous value but startContents
                // still runs, with personal false.
                if (position < myCourseListMax) {
                    personal = true
                    GCoreMainView.Companion.selectedCourseNumber = GCoreMainView.Companion.myCourseList[position].Course
                } else {
                    if (position - myCourseListMax - 1 >= 0) {
                        personal = false
                        GCoreMainView.Companion.selectedCourseNumber =
                            GCoreMainView.Companion.selectCourseList[position - myCourseListMax - 1].CourseCode
                    }
                }
                GCoreMain.startContents(this@AdvanceCourseRecording, "", "", personal)
            }
        })
        buttonDelete = findViewById<View>(R.id.recording_delete) as Button
        buttonDelete!!.setOnClickListener(
            object : OnClickListener {
                override fun onClick(v: View) {
                    // With exactly one personal course, that course is deleted directly. Otherwise
                    // a removal screen opens to choose one. With none, the button is hidden below.
                    if (myCourseListMax == 1) {
                        GCoreMainView.Companion.selectedCourseNumber = GCoreMainView.Companion.myCourseList[0].Course
                        GCoreMain.startCourseDelete(this@AdvanceCourseRecording, GCoreMainView.Companion.selectedCourseNumber)
                    } else {
                        startActivity(Intent(applicationContext, CourseRemoval::class.java))
                    }
                }
            })
        buttonNewCourse = findViewById<View>(R.id.recording_newcourse) as Button
        buttonNewCourse!!.setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View) {
                // Resets the first five selectCourseInfo entries to codes "1" to "5". Language 0
                // gives English names; any other value gives the Korean label.
                for (i in 0..4) {
                    GCoreMain.selectCourseInfo[i].CourseCode = (i + 1).toString()
                    if (GCoreMainView.Companion.language == 0) {
                        GCoreMain.selectCourseInfo[i].CourseName = "Course " + (i + 1)
                    } else {
                        GCoreMain.selectCourseInfo[i].CourseName = "코스 " + (i + 1)
                    }
                }
                startActivity(Intent(applicationContext, CourseList::class.java))
            }
        })
        viewNewSpace = findViewById(R.id.recording_newspace)
        // The spacer centres a 148 dp block when the delete button is hidden and a 280 dp block
        // when it is shown.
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
        // Enters recording: starts listening with no follow-up activity, switches to mode 1 and
        // swaps the list for the scorecard.
        findViewById<View>(R.id.recording_recording).setOnClickListener {
            GCoreMain.startListening(this@AdvanceCourseRecording, null)
            recordingMode = 1
            layoutRecordingList!!.visibility = View.INVISIBLE
            layoutScoreCard!!.visibility = View.VISIBLE
            viewCourseRecording!!.invalidate()
        }
        findViewById<View>(R.id.recording_save).setOnClickListener { viewCourseRecording!!.invalidate() }
        recordingCourse = findViewById<View>(R.id.et_recordingname) as EditText
        recordingCourse!!.setOnKeyListener(this)
        // Tapping the name field puts the screen back in mode 0, which re-enables the par and
        // handicap check on the next hole step.
        recordingCourse!!.setOnClickListener { recordingMode = 0 }
        buttonHole = findViewById<View>(R.id.recording_hole) as Button?
        buttonRecordingHole = findViewById<View>(R.id.recording_recordinghole) as Button?
        buttonPreviewHole = findViewById<View>(R.id.recording_previewhole) as Button?
        findViewById<View>(R.id.recording_holeprev).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                recordingMode = 0
                // Stepping back also returns to mode 0, so the next forward step again requires
                // par and handicap on the current hole. The index never goes below 0.
                if (recordingHole > 0) recordingHole--

                val str: String? =
                    String.format(Locale.getDefault(), "Hole: %d", recordingHole + 1)
                buttonHole!!.text = str
                buttonRecordingHole!!.text = str
                buttonPreviewHole!!.text = str
                viewCourseRecording!!.invalidate()
            }
        })
        findViewById<View>(R.id.recording_holenext).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // In mode 0, the hole advances only once both par and handicap of the current hole
                // are set (non-zero). In mode 1 it always advances. Both cases cap the index at
                // 17, so holes shown run from 1 to 18.
                if (recordingMode == 0) {
                    if (recordingPar[recordingHole] != 0 &&
                        recordingHandicap[recordingHole] != 0
                    ) {
                        if (recordingHole < 17) recordingHole++
                    }
                } else {
                    if (recordingHole < 17) recordingHole++
                }
                var str: String? =
                    String.format(Locale.getDefault(), "Hole: %d", recordingHole + 1)
                buttonHole!!.text = str
                buttonRecordingHole!!.text = str
                buttonPreviewHole!!.text = str
                str = String.format(
                    Locale.getDefault(),
                    "%d",
                    recordingPar[recordingHole]
                )
                buttonRecordingPar!!.text = str
                buttonPar!!.text = String.format(Locale.getDefault(), "Par: %d", recordingPar[recordingHole])
                buttonPreviewPar!!.text = String.format(Locale.getDefault(), "Par: %d", recordingPar[recordingHole])

                str = String.format(
                    Locale.getDefault(),
                    "%d",
                    recordingHandicap[recordingHole]
                )
                buttonRecordingHandicap!!.text = str
                buttonHandicap!!.setText(String.format(Locale.getDefault(),  "Handi: %d", recordingHandicap[recordingHole]))
                buttonPreviewHandicap!!.setText(String.format(Locale.getDefault(),  "Handi: %d", recordingHandicap[recordingHole]))
                viewCourseRecording!!.invalidate()
            }
        })
        buttonPar = findViewById<View>(R.id.recording_par) as Button?
        buttonRecordingPar = findViewById<View>(R.id.recording_recordingpar) as Button?
        buttonPreviewPar = findViewById<View>(R.id.recording_previewpar) as Button?
        findViewById<View>(R.id.recording_pardown).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Decrementing below 3 wraps to 6, so an unset 0 goes straight to 6.
                recordingPar[recordingHole]--
                if (recordingPar[recordingHole] < 3)
                    recordingPar[recordingHole] = 6
                val str: String? =
                    String.format(Locale.getDefault(), "%d", recordingPar[recordingHole])
                buttonPar!!.setText(String.format(Locale.getDefault(),  "Par: %d", recordingPar[recordingHole]))
                buttonRecordingPar!!.text = str
                buttonPreviewPar!!.setText(String.format(Locale.getDefault(),  "Par: %d", recordingPar[recordingHole]))
                viewCourseRecording!!.invalidate()
            }
        })
        findViewById<View>(R.id.recording_parup).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Incrementing past 6 wraps back to 3.
                recordingPar[recordingHole]++
                if (recordingPar[recordingHole] > 6)
                    recordingPar[recordingHole] = 3
                val str: String? =
                    String.format(Locale.getDefault(), "%d", recordingPar[recordingHole])
                buttonPar!!.setText(String.format(Locale.getDefault(),  "Par: %d", recordingPar[recordingHole]))
                buttonRecordingPar!!.text = str
                buttonPreviewPar!!.setText(String.format(Locale.getDefault(),  "Par: %d", recordingPar[recordingHole]))
                viewCourseRecording!!.invalidate()
            }
        })
        buttonHandicap = findViewById<View>(R.id.recording_handicap) as Button?
        buttonRecordingHandicap = findViewById<View>(R.id.recording_recordinghandicap) as Button?
        buttonPreviewHandicap = findViewById<View>(R.id.recording_previewhandicap) as Button?
        findViewById<View>(R.id.recording_handicapdown).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Decrementing below 1 wraps to 18, so an unset 0 goes straight to 18.
                recordingHandicap[recordingHole]--
                if (recordingHandicap[recordingHole] < 1)
                    recordingHandicap[recordingHole] = 18
                val str: String? =
                    String.format(
                        Locale.getDefault(), "%d",
                        recordingHandicap[recordingHole]
                    )
                buttonHandicap!!.setText(String.format(Locale.getDefault(),  "Handi: %d", recordingHandicap[recordingHole]))
                buttonRecordingHandicap!!.text = str
                buttonPreviewHandicap!!.setText(String.format(Locale.getDefault(),  "Handi: %d", recordingHandicap[recordingHole]))
                viewCourseRecording!!.invalidate()
            }
        })
        findViewById<View>(R.id.recording_handicapup).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Incrementing past 18 wraps back to 1.
                recordingHandicap[recordingHole]++
                if (recordingHandicap[recordingHole] > 18)
                    recordingHandicap[recordingHole] = 1
                val str: String? =
                    String.format(
                        Locale.getDefault(), "%d",
                        recordingHandicap[recordingHole]
                    )
                buttonHandicap!!.setText(String.format(Locale.getDefault(),  "Handi: %d", recordingHandicap[recordingHole]))
                buttonRecordingHandicap!!.text = str
                buttonPreviewHandicap!!.setText(String.format(Locale.getDefault(),  "Handi: %d", recordingHandicap[recordingHole]))
                viewCourseRecording!!.invalidate()
            }
        })
        findViewById<View>(R.id.recording_recordingprev).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View) {
                if (GCoreMainView.Companion.recordTargetGreenIndex > 0) {
                    GCoreMainView.Companion.recordTargetGreenIndex--
                    viewCourseRecording!!.invalidate()
                }
            }
        })
        findViewById<View>(R.id.recording_recordingnext).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View) {
                // The target green index stays within 0 to recordTargetGreenIndexMax inclusive. A
                // redraw is requested only when the index actually changes.
                if (GCoreMainView.Companion.recordTargetGreenIndex < GCoreMainView.Companion.recordTargetGreenIndexMax) {
                    GCoreMainView.Companion.recordTargetGreenIndex++
                    viewCourseRecording!!.invalidate()
                }
            }
        })
        // invalidate only schedules a redraw, so the drawing already sees mode 1.
        findViewById<View>(R.id.recording_recordingpreview).setOnClickListener {
            viewCourseRecording!!.invalidate()
            recordingMode = 1
        }
        // blue
        buttonGreen1 = findViewById<View>(R.id.recording_green1) as Button
        buttonGreen1!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Both green buttons start listening with this activity as the target.
                GCoreMain.startListening(this@AdvanceCourseRecording, AdvanceCourseRecording::class.java)
            }
        })

        // red
        buttonGreen2 = findViewById<View>(R.id.recording_green2) as Button
        buttonGreen2!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                GCoreMain.startListening(this@AdvanceCourseRecording, AdvanceCourseRecording::class.java)
            }
        })
        textviewIndexs[0] = findViewById<View>(R.id.recording_teeboxindex) as TextView?
        textviewIndexs[1] = findViewById<View>(R.id.recording_ipindex) as TextView?
        textviewIndexs[2] = findViewById<View>(R.id.recording_bunkerindex) as TextView?
        textviewIndexs[3] = findViewById<View>(R.id.recording_waterindex) as TextView?
        textviewIndexs[4] = findViewById<View>(R.id.recording_greenindex) as TextView?
        textviewTargets[0] = findViewById<View>(R.id.recording_teeboxtarget) as TextView?
        textviewTargets[1] = findViewById<View>(R.id.recording_iptarget) as TextView?
        textviewTargets[2] = findViewById<View>(R.id.recording_bunkertarget) as TextView?
        textviewTargets[3] = findViewById<View>(R.id.recording_watertarget) as TextView?
        textviewTargets[4] = findViewById<View>(R.id.recording_greentarget) as TextView?
        buttonMarks[0] = findViewById<View>(R.id.recording_teeboxmark) as Button?
        if (buttonMarks[0] != null) {
            buttonMarks[0]!!.setOnClickListener {
                GCoreMain.addRecording(GCoreMainView.Companion.BUNKER_UP)
                viewCourseRecording!!.invalidate()

                if (recordingMode == 0) {
                    // autoProgressHandler is only assigned at the end of onCreate. This is still
                    // non-null here because clicks arrive after onCreate returns. Message 0 is
                    // handled on a later pass of the main looper, after this recording and
                    // invalidate.
                    autoProgressHandler!!.sendEmptyMessage(0)
                }
            }
        }
        buttonMarks[1] = findViewById<View>(R.id.recording_ipmark) as Button?
        if (buttonMarks[1] != null) {
            buttonMarks[1]!!.setOnClickListener {
                GCoreMain.addRecording(GCoreMainView.Companion.IP)
                viewCourseRecording!!.invalidate()

                if (recordingMode == 0) {
                    autoProgressHandler!!.sendEmptyMessage(0)
                }
            }
        }
        buttonMarks[2] = findViewById<View>(R.id.recording_bunkermark) as Button?
        if (buttonMarks[2] != null) {
            buttonMarks[2]!!.setOnClickListener {
                GCoreMain.addRecording(GCoreMainView.Companion.BUNKER_DOWN)
                viewCourseRecording!!.invalidate()

                if (recordingMode == 0) {
                    autoProgressHandler!!.sendEmptyMessage(0)
                }
            }
        }
        buttonMarks[3] = findViewById<View>(R.id.recording_watermark) as Button?
        if (buttonMarks[3] != null) {
            buttonMarks[3]!!.setOnClickListener {
                GCoreMain.addRecording(GCoreMainView.Companion.WATER)
                viewCourseRecording!!.invalidate()

                if (recordingMode == 0) {
                    autoProgressHandler!!.sendEmptyMessage(0)
                }
            }
        }
        buttonMarks[4] = findViewById<View>(R.id.recording_greenmark) as Button?
        if (buttonMarks[4] != null) {
            buttonMarks[4]!!.setOnClickListener {
                // With no target greens yet, a new GREEN entry is recorded. Otherwise the green at
                // the selected index is made active. Unlike the other marks, this one never
                // triggers the automatic hole advance.
                if (GCoreMainView.Companion.recordTargetGreenIndexMax == 0) {
                    GCoreMain.addRecording(GCoreMainView.Companion.GREEN)
                } else {
                    GCoreMain.TypeData.setActive(
                        GCoreMainView.Companion.GREEN,
                        GCoreMainView.Companion.recordTargetGreenIndex
                    )
                }
                viewCourseRecording!!.invalidate()
            }
        }
        buttonTargets[0] = findViewById<View>(R.id.recording_teebox) as Button?
        if (buttonTargets[0] != null) {
            buttonTargets[0]!!.setOnClickListener {
                // PINposX is taken relative to getPositiveX(), while the home position keeps the
                // raw current coordinates.
                GCoreMain.Companion.Recording.PINposX =
                    GCoreMainView.Companion.currentX - GCoreMain.Companion.getPositiveX()
                GCoreMain.Companion.Recording.PINposY = GCoreMainView.Companion.currentY
                GCoreMain.Companion.Recording.homePosX = GCoreMainView.Companion.currentX
                GCoreMain.Companion.Recording.homePosY = GCoreMainView.Companion.currentY
                viewCourseRecording!!.invalidate()

                GCoreMain.addRecording("TBT0001")
                viewCourseRecording!!.invalidate()
            }
        }
        buttonTargets[1] = findViewById<View>(R.id.recording_ip) as Button?
        if (buttonTargets[1] != null) {
            buttonTargets[1]!!.setOnClickListener {
                GCoreMain.Companion.Recording.PINposX =
                    GCoreMainView.Companion.currentX - GCoreMain.Companion.getPositiveX()
                GCoreMain.Companion.Recording.PINposY = GCoreMainView.Companion.currentY
                GCoreMain.Companion.Recording.homePosX = GCoreMainView.Companion.currentX
                GCoreMain.Companion.Recording.homePosY = GCoreMainView.Companion.currentY
                viewCourseRecording!!.invalidate()

                GCoreMain.addRecording("IP000001")
                viewCourseRecording!!.invalidate()
            }
        }
        buttonTargets[2] = findViewById<View>(R.id.recording_bunker) as Button?
        if (buttonTargets[2] != null) {
            // Bunker and water targets only move the pin and home positions. They add no
            // recording.
            buttonTargets[2]!!.setOnClickListener {
                GCoreMain.Companion.Recording.PINposX =
                    GCoreMainView.Companion.currentX - GCoreMain.Companion.getPositiveX()
                GCoreMain.Companion.Recording.PINposY = GCoreMainView.Companion.currentY
                GCoreMain.Companion.Recording.homePosX = GCoreMainView.Companion.currentX
                GCoreMain.Companion.Recording.homePosY = GCoreMainView.Companion.currentY
                viewCourseRecording!!.invalidate()
            }
        }
        buttonTargets[3] = findViewById<View>(R.id.recording_water) as Button?
        if (buttonTargets[3] != null) {
            buttonTargets[3]!!.setOnClickListener {
                GCoreMain.Companion.Recording.PINposX =
                    GCoreMainView.Companion.currentX - GCoreMain.Companion.getPositiveX()
                GCoreMain.Companion.Recording.PINposY = GCoreMainView.Companion.currentY
                GCoreMain.Companion.Recording.homePosX = GCoreMainView.Companion.currentX
                GCoreMain.Companion.Recording.homePosY = GCoreMainView.Companion.currentY
                viewCourseRecording!!.invalidate()
            }
        }
        buttonTargets[4] = findViewById<View>(R.id.recording_green) as Button?
        if (buttonTargets[4] != null) {
            buttonTargets[4]!!.setOnClickListener {
                GCoreMain.Companion.Recording.PINposX =
                    GCoreMainView.Companion.currentX - GCoreMain.Companion.getPositiveX()
                GCoreMain.Companion.Recording.PINposY = GCoreMainView.Companion.currentY
                GCoreMain.Companion.Recording.homePosX = GCoreMainView.Companion.currentX
                GCoreMain.Companion.Recording.homePosY = GCoreMainView.Companion.currentY
                viewCourseRecording!!.invalidate()

                GCoreMain.addRecording("GRN0001")
                viewCourseRecording!!.invalidate()
            }
        }
        // All five target buttons share this one MarginLayoutParams instance, taken from the
        // teebox button. The cast needs recording_teebox to exist even though the listeners above
        // null-check it. Changing these params later changes all five buttons.
        var buttonLayoutParams: MarginLayoutParams =
            buttonTargets[0]?.getLayoutParams() as MarginLayoutParams
        buttonLayoutParams.leftMargin = ((GCoreMain.displayWidth - 306 * GCoreMain.dispDensity) / 2).toInt()
        buttonTargets[0]?.setLayoutParams(buttonLayoutParams)
        buttonTargets[1]?.setLayoutParams(buttonLayoutParams)
        buttonTargets[2]?.setLayoutParams(buttonLayoutParams)
        buttonTargets[3]?.setLayoutParams(buttonLayoutParams)
        buttonTargets[4]?.setLayoutParams(buttonLayoutParams)
        // Each onCreate refills all 48 slots with fresh TypeData_ objects, replacing anything kept
        // from an earlier instance.
        for (i in 0..47) {
            recordingGreenData[i] = GCoreMain.TypeData_()
        }
        // Handler() binds to the looper of the thread running onCreate, the main thread, so
        // handleMessage may touch views. Message 0 moves to the next hole and fills unset par and
        // handicap. Message 1 repeats the recording button's steps.
        autoProgressHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == 0) {
                    recordingMode = 1
                    // Hole index 17 (hole 18) does not advance, but its defaults are still filled.
                    // Par defaults to 4 and handicap to the hole number. For example, going from
                    // index 2 to 3 shows "Hole: 4" with handicap 4 if it was unset.
                    if (recordingHole < 17) recordingHole++
                    if (recordingPar[recordingHole] == 0)
                        recordingPar[recordingHole] = 4
                    if (recordingHandicap[recordingHole] == 0)
                        recordingHandicap[recordingHole] = recordingHole + 1

                    layoutRecording!!.visibility = View.INVISIBLE
                    layoutScoreCard!!.visibility = View.VISIBLE
                    viewCourseRecording!!.invalidate()
                } else if (msg.what == 1) {
                    GCoreMain.startListening(this@AdvanceCourseRecording, null)
                    recordingMode = 1
                    layoutRecordingList!!.visibility = View.INVISIBLE
                    layoutScoreCard!!.visibility = View.VISIBLE
                    viewCourseRecording!!.invalidate()
                }

                // Only the three main buttons are refreshed here. The recording and preview copies
                // keep their old text until a hole, par or handicap button updates them.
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
     * Returning false leaves every key to the EditText's normal handling.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * State held here outlives any single activity instance and is shared by all of them.
     */
    companion object {
        private var listRecording: ListView? = null
        @JvmField
        var myCourseListMax: Int = 0
        private var recordingClub: Button? = null
        private var recordingDate: Button? = null
        private var recordingHole: Int = 0
        private var recordingMode: Int = 0
        /**
         * The view is replaced on every onCreate. Only this class can set it, but other code can
         * read it to redraw.
         */
        var viewCourseRecording: ViewCourseRecording? = null
            private set
        /**
         * One entry per hole, index 0 to 17. A value of 0 means unset, which both the next-hole
         * check and the automatic advance depend on.
         */
        private val recordingPar = IntArray(18)
        private val recordingHandicap = IntArray(18)
        private var recordingGreenData = arrayOfNulls<GCoreMain.TypeData_>(48)

        @Throws(IOException::class)
        fun LoadMyCourseList() {
        }
    }
}
