/*
 * Shows a golf score card: one block per played course slot, each built from Android views (course
 * title, Delete button, hole numbers, par, handicap, a Score button and row labels), with a custom
 * View drawn on top that adds the grid lines, the current-hole highlight and the current player's
 * per-hole values and totals. Shared state lives in the companion: the `playedCourse` slot table
 * (0xffff means unused), player names and counts, the selected player and a redraw flag, so other
 * screens can reset or load a card before this Activity starts. Player buttons select, rename, add
 * or remove players through an EditText that temporarily replaces the scroll view. Removing a
 * player shifts that player's hole results in `courseData`. Deleting a card clears results,
 * compacts `playedCourse`, saves, and rebuilds the blocks when the slot-to-course mapping no
 * longer matches what was laid out.
 */
package com.mivinex.android.demo.play

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.R
import com.mivinex.android.demo.advance.AdvanceViewRecord

import java.util.Locale

/**
 * Activity that also listens to key events of the player-name EditText, so Enter and Back while
 * editing a name are handled in `onKey`.
 */
class PlayScoreCard : Activity(), View.OnKeyListener {

    /**
     * Column holding the score card blocks; rebuilds remove every child after the first, so the
     * first child is kept across redraws.
     */
    var layoutScoreBase: LinearLayout? = null
    /**
     * Name editor; it is made visible in place of `layoutScroll` while a player name is typed and
     * hidden again by `onKey`.
     */
    private var mUserText: EditText? = null
    var layoutScroll: ScrollView? = null
    /**
     * Frame whose height is set from the card count in `onCreate` and recomputed on every draw of
     * `ViewScoreCard`.
     */
    var layoutScoreCard: FrameLayout? = null
    /**
     * Message for the next delete dialog, set by a card's Delete button just before the dialog is
     * built.
     */
    private var dialogMessage: String? = null
    var paramsScoreCard: ViewGroup.LayoutParams? = null
    /**
     * One button per player index; the button at index `maxPlayers` serves as the "add player"
     * button and later indexes are hidden.
     */
    private val buttonPlayers = arrayOfNulls<Button>(MAX_PLAYERS)
    /**
     * Per card slot, `course_no * 2 + (slot % 2)`, written by `GetLayoutScoreItem`; the Score
     * button divides it by 2 to get the course, and `DeletedCourseData` compares that course with
     * `playedCourse` to decide whether the blocks must be rebuilt.
     */
    private val courseIndex = IntArray(MAX_PLAYERS)
    /**
     * Assigned first thing in `onCreate` from `GCoreMain.courseData`; every layout, drawing and
     * delete path reads holes and course settings from it.
     */
    lateinit var courseData: GCoreMain.TypeCourse_

    companion object {
        /**
         * Dialog kinds live in the high 16 bits so the low 16 bits of the same id can carry the
         * card slot.
         */
        private const val DIALOG_DELETECOURSE = 0x10000
        private const val DIALOG_DELETEALLCOURSE = 0x20000
        /**
         * Marks a hole result with no score entered; drawing skips such holes and 18-hole delete
         * checks treat a course as empty only if every result has it.
         */
        const val SCORE_NONE = 0x5050
        /**
         * Also the number of card slots in `playedCourse` and of the per-card total arrays.
         */
        const val MAX_PLAYERS = 6

        @JvmField
        var playedCourseCount = 0

        @JvmField
        var currPlayer = 0

        @JvmField
        var setNeedsUpdate = false

        @JvmField
        var viewScoreCard: ViewScoreCard? = null

        @JvmField
        var playerNames = arrayOfNulls<String>(MAX_PLAYERS)

        @JvmField
        var maxPlayers = 1

        @JvmField
        var playedCourse = IntArray(MAX_PLAYERS)

        // 0xffff marks an unused slot in playedCourse
        @JvmStatic
        fun InitPlayedCourse() {
            // Marks all six slots unused, so the next layout falls back to blocks derived from the
            // current course, and goes back to a single player.
            var i = 0
            while (i < MAX_PLAYERS) {
                playedCourse[i++] = 0xffff
            }
            maxPlayers = 1
            PlaySetScore.detailedScore = 0
        }

        @JvmStatic
        fun InitScoreCard() {
            // Starts a fresh card: empty slots, one player, and every name blank except player 0.
            InitPlayedCourse()
            var i = 0
            while (i < MAX_PLAYERS) {
                playerNames[i++] = ""
            }
            // Same default name that `onKey` restores when player 0's name is cleared.
            playerNames[0] = "My Score"
        }

        @JvmStatic
        fun SetScoreCard(record: AdvanceViewRecord._record_) {
            // Loads names and course slots from a saved record and selects player 0; slots the
            // record does not cover keep their previous values.
            currPlayer = 0
            var i: Int
            var j: Int

            // Names are copied for indexes 0 to `players - 1`; with zero or fewer players no name
            // is touched.
            maxPlayers = record.players
            if (maxPlayers > 0) {
                i = 0
                j = 0
                while (i++ < maxPlayers) {
                    playerNames[j] = String.format("%s", record.playerNames[j])
                    j++
                }
            }

            // Number of course units played, e.g. 18 holes in 9-hole units gives 2, and 36 holes
            // in 18-hole units also gives 2.
            j = record.max_holes / record.courseUnit
            if (j > 0) {
                i = 0
                val courseNumber = record.courseNumber
                while (i++ < j) {
                    // 18-hole units fill a pair of slots per course, e.g. courseNumber [3, 5]
                    // gives playedCourse [3, 3, 5, 5].
                    if (record.courseUnit == 18) {
                        playedCourse[i * 2 - 1] = courseNumber[i - 1]
                        playedCourse[i * 2 - 2] = playedCourse[i * 2 - 1]
                    } else {
                        // For shorter units each course takes one slot; with `secondCourse` set
                        // they start at slot 1, so courseNumber [4] writes slot 1 and leaves slot
                        // 0 unchanged.
                        if (PlaySetScore.secondCourse) {
                            playedCourse[i] = courseNumber[i - 1]
                        } else {
                            playedCourse[i - 1] = courseNumber[i - 1]
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-card figures indexed by card slot; `DrawScoreByCourse` refills them during each draw and
     * `onDraw` reads them right afterwards for the summary lines, so they always reflect the last
     * draw and the current player.
     */
    private val countScore = IntArray(MAX_PLAYERS)
    private val totalPar = IntArray(MAX_PLAYERS)
    private val totalScore = IntArray(MAX_PLAYERS)
    private val totalPuts = IntArray(MAX_PLAYERS)
    private val totalOB = IntArray(MAX_PLAYERS)
    private val totalHazard = IntArray(MAX_PLAYERS)

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without loaded course data the method returns at once and builds nothing.
        courseData = GCoreMain.courseData ?: return

        super.onCreate(savedInstanceState)
        setTitle(R.string.view_scorecard)

        setContentView(R.layout.gcore_scorecard)

        // Created before the blocks so the companion reference is ready for later invalidations.
        viewScoreCard = ViewScoreCard(this)

        val layout = findViewById<FrameLayout>(R.id.scrollview_scorecard)

        layoutScoreBase = findViewById<LinearLayout>(R.id.view_scorecardbase)

        // A missing hole or advice entry throws NullPointerException from `GetLayoutScoreItem`; it
        // is swallowed, leaving whatever blocks were added and the previous `playedCourseCount`.
        try {
            playedCourseCount = DrawScoreLayout()
        } catch (e: NullPointerException) {
        }

        var button = findViewById<Button>(R.id.bt_setscore)
        button.textSize = 20f
        button.setTextColor(Color.BLUE)
        button.setTypeface(Typeface.DEFAULT_BOLD)
        button.setPadding(0, 0, 0, 8)
        // Opens score entry at the hole and course currently played; `secondCourse` is set only
        // for rounds under 18 holes that are on their second pass.
        button.setOnClickListener {
            PlaySetScore.currHole = courseData.curr_hole
            PlaySetScore.currCourse = courseData.curr_course
            PlaySetScore.secondCourse = courseData.max_holes < 18 && courseData.f_second != 0
            PlaySetScore.detailedScore = 1
            PlaySetScore.InitSetScore(courseData)
            startActivity(Intent(baseContext, PlaySetScore::class.java))
        }

        layoutScoreCard = findViewById<FrameLayout>(R.id.view_scorecard)
        paramsScoreCard = layoutScoreCard!!.getLayoutParams()
        // Initial height of 150 dp plus 228 dp per card, e.g. 2 cards at density 2 give (150 +
        // 456) × 2 = 1212 px; `onDraw` later replaces it with its own formula.
        paramsScoreCard!!.height =
            ((150 + PlayScoreCard.playedCourseCount * 228) * GCoreMain.dispDensity).toInt()
        layoutScoreCard!!.setLayoutParams(paramsScoreCard)

        // The drawing view gets the full display width and the card height computed above, placed
        // in the frame found at the start of this method.
        layout.addView(
            PlayScoreCard.viewScoreCard,
            LinearLayout.LayoutParams(GCoreMain.displayWidth, paramsScoreCard!!.height)
        )

        layoutScroll = findViewById<ScrollView>(R.id.scrollview_layout)
        mUserText = findViewById<EditText>(R.id.et_playername)
        mUserText!!.setOnKeyListener(this)

        // Starts with player 0 selected and no pending rebuild.
        PlayScoreCard.setNeedsUpdate = false
        PlayScoreCard.currPlayer = 0

        buttonPlayers[0] = findViewById<Button>(R.id.bt_player0)
        buttonPlayers[1] = findViewById<Button>(R.id.bt_player1)
        buttonPlayers[2] = findViewById<Button>(R.id.bt_player2)
        buttonPlayers[3] = findViewById<Button>(R.id.bt_player3)
        buttonPlayers[4] = findViewById<Button>(R.id.bt_player4)
        buttonPlayers[5] = findViewById<Button>(R.id.bt_player5)

        // A tap selects a player (or opens the editor on the add button); a long press opens the
        // editor with the player's name.
        var i = 0
        while (i < MAX_PLAYERS) {
            if (buttonPlayers[i] != null) {
                buttonPlayers[i]?.setOnClickListener { v ->
                    SetCurrentPlayer(v as Button)
                }
            }
            if (buttonPlayers[i] != null) {
                buttonPlayers[i]?.setOnLongClickListener { v ->
                    EditCurrentPlayer(v as Button)
                    true
                }
            }
            i++
        }

        // Only existing players get their names here; `SetPlayersButton` labels the add button and
        // hides the rest.
        if (PlayScoreCard.maxPlayers > 0) {
            i = 0
            while (i < PlayScoreCard.maxPlayers) {
                if (buttonPlayers[i] != null) {
                    buttonPlayers[i]?.setText(PlayScoreCard.playerNames[i])
                }
                i++
            }
        }

        // No invalidate is needed because the drawing view has not been drawn yet.
        SetPlayersButton(false)
    }

    /**
     * Finishes or cancels name editing; returning true for these keys keeps them from reaching the
     * EditText or the Activity.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN
            && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mUserText!!.getWindowToken(), 0)
            // The editor and the scroll view swap visibility, undoing what `SetCurrentPlayer` or
            // `EditCurrentPlayer` did.
            mUserText!!.setVisibility(View.INVISIBLE)
            layoutScroll!!.setVisibility(View.VISIBLE)
            if (mUserText!!.getText().toString() == "") {
                // An empty name has three meanings: player 0 resets to the default name, the add
                // slot cancels the addition, and any other player is removed.
                if (PlayScoreCard.currPlayer == 0) {
                    buttonPlayers[0]!!.setText("My Score")
                    PlayScoreCard.playerNames[0] = "My Score"
                } else if (PlayScoreCard.currPlayer == PlayScoreCard.maxPlayers) {
                    // Cancelling an addition selects the last existing player again; `maxPlayers`
                    // is unchanged.
                    PlayScoreCard.currPlayer--
                    SetPlayersButton(true)
                } else {
                    // Remove the current player and shift the following players down
                    PlayScoreCard.maxPlayers--
                    var i = PlayScoreCard.currPlayer
                    // Example: with 3 players and player 1 removed, `maxPlayers` becomes 2 and the
                    // name of player 2 moves to index 1.
                    while (i < PlayScoreCard.maxPlayers) {
                        buttonPlayers[i]!!.setText(buttonPlayers[i + 1]!!.getText())
                        PlayScoreCard.playerNames[i] = buttonPlayers[i + 1]!!.getText().toString()
                        i++
                    }
                    // Rounds under 18 holes store the second pass's results `max_holes` further
                    // on, so twice as many hole entries are shifted, e.g. 9 holes gives 18.
                    var maxHoles = courseData.max_holes
                    if (maxHoles < 18) maxHoles *= 2
                    var j = 0
                    while (j < maxHoles) {
                        // Missing holes are skipped; the index was already advanced by `j++`, so
                        // the loop still ends.
                        val hole = courseData.hole[j++] ?: continue
                        i = PlayScoreCard.currPlayer
                        while (i < PlayScoreCard.maxPlayers) {
                            // Each later player's results move down one index, mirroring the name
                            // shift above.
                            hole.result[i]?.score = hole.result[i + 1]?.score!!
                            hole.result[i]?.putting = hole.result[i + 1]?.putting!!
                            hole.result[i]?.hazard = hole.result[i + 1]?.hazard!!
                            hole.result[i]?.out_bound = hole.result[i + 1]?.out_bound!!
                            i++
                        }
                        // The freed last index gets the same empty values as `ClearScoreData`
                        // writes: no score, putting 2, no hazard, no out of bounds.
                        hole.result[PlayScoreCard.maxPlayers]?.score = PlayScoreCard.SCORE_NONE
                        hole.result[PlayScoreCard.maxPlayers]?.putting = 2
                        hole.result[PlayScoreCard.maxPlayers]?.hazard = 0
                        hole.result[PlayScoreCard.maxPlayers]?.out_bound = 0
                    }
                    // The player before the removed one becomes current, e.g. removing player 1
                    // selects player 0.
                    PlayScoreCard.currPlayer--
                    SetPlayersButton(true)
                }
            } else {
                // A non-empty name is stored both on the button and in `playerNames`.
                buttonPlayers[PlayScoreCard.currPlayer]!!.setText(mUserText!!.getText().toString())
                PlayScoreCard.playerNames[PlayScoreCard.currPlayer] = mUserText!!.getText().toString()
                // Naming the add slot turns it into a real player, and the next index becomes the
                // add button.
                if (PlayScoreCard.currPlayer == PlayScoreCard.maxPlayers) {
                    PlayScoreCard.maxPlayers++
                    SetPlayersButton(true)
                }
            }
            return true
        }
        // Back closes the editor on any key action; an unfinished addition is cancelled the same
        // way as an empty name.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mUserText!!.setVisibility(View.INVISIBLE)
            layoutScroll!!.setVisibility(View.VISIBLE)
            if (PlayScoreCard.currPlayer == PlayScoreCard.maxPlayers) {
                PlayScoreCard.currPlayer--
                SetPlayersButton(true)
            }
            return true
        }
        return false
    }

    /**
     * Adds one block per used slot in order, stopping at the first unused one, and returns the
     * number of blocks, at least 2. When slot 0 or slot 1 is unused, fallback blocks are derived
     * from the current course instead; `onDraw` applies the same choice so its drawing lines up
     * with these blocks.
     */
    private fun DrawScoreLayout(): Int {
        var cnt = 0
        while (cnt < MAX_PLAYERS) {
            if (PlayScoreCard.playedCourse[cnt] != 0xffff) {
                layoutScoreBase!!.addView(
                    GetLayoutScoreItem(PlayScoreCard.playedCourse[cnt], cnt)
                )
                cnt++
            } else {
                // No slot is used yet, so two blocks are made from the current course.
                if (cnt == 0) {
                    var course = courseData.curr_course
                    layoutScoreBase!!.addView(GetLayoutScoreItem(course, 0))
                    // Units of 9 or fewer holes in a round longer than 9 holes span two courses,
                    // so the second block shows the next course, wrapping to 0; e.g. curr_course 2
                    // with course_cnt 3 gives course 0. Otherwise the second block repeats the
                    // same course as its second half.
                    if (courseData.course_unit <= 9 && courseData.max_holes > 9) {
                        course++
                        if (course != courseData.course_cnt) {
                            layoutScoreBase!!.addView(GetLayoutScoreItem(course, 1))
                        } else {
                            layoutScoreBase!!.addView(GetLayoutScoreItem(0, 1))
                        }
                    } else {
                        layoutScoreBase!!.addView(GetLayoutScoreItem(course, 1))
                    }
                    return 2
                } else if (cnt == 1) {
                    // Only slot 0 is used: the second block is the next course when slot 0 holds
                    // the current one, else the current course.
                    val course = PlayScoreCard.playedCourse[0]
                    if (courseData.course_unit <= 9 && courseData.max_holes > 9) {
                        if (course == courseData.curr_course) {
                            val next = course + 1
                            if (next != courseData.course_cnt) {
                                layoutScoreBase!!.addView(GetLayoutScoreItem(next, 1))
                            } else {
                                layoutScoreBase!!.addView(GetLayoutScoreItem(0, 1))
                            }
                        } else {
                            layoutScoreBase!!.addView(
                                GetLayoutScoreItem(courseData.curr_course, 1)
                            )
                        }
                    } else {
                        layoutScoreBase!!.addView(GetLayoutScoreItem(course, 1))
                    }
                    return 2
                }
                // An unused slot at index 2 or later ends the list; all six used also ends the
                // loop with 6.
                break
            }
        }
        // E.g. four used slots return 4; the `cnt < 2` case is already covered by the early
        // returns above.
        return if (cnt < 2) 2 else cnt
    }

    /**
     * Builds one card block for `course_no` at slot `count`: title row with Delete, hole number,
     * par and handicap rows, a Score button row, then label-only rows for putts, out of bounds and
     * hazard whose values `ViewScoreCard` draws. It records the block's course in `courseIndex`
     * and computes `totalPar` for the slot.
     */
    private fun GetLayoutScoreItem(course_no: Int, count: Int): LinearLayout {
        var j: Int
        var margin = (8 * GCoreMain.dispDensity).toInt()
        var width = (24f * GCoreMain.dispDensity).toInt()
        val height = (24f * GCoreMain.dispDensity).toInt()

        val layoutScoreColumn = LinearLayout(this)
        layoutScoreColumn.orientation = LinearLayout.VERTICAL

        val displayWidth = GCoreMain.displayWidth
        // On screens wider than 320 px the nine hole columns share the width left after 120 dp,
        // and the margin centres them, e.g. 1080 px at density 3 gives width (1080 − 360) / 9 = 80
        // and margin (1080 − 312 − 720) / 2 = 24.
        if (displayWidth > 320) {
            width = ((displayWidth - 120 * GCoreMain.dispDensity) / 9).toInt()
            margin = ((displayWidth - 104 * GCoreMain.dispDensity - width * 9) / 2).toInt()
        }

        val layoutTitle = LinearLayout(this)
        var textView = TextView(this)
        textView.setTextColor(Color.BLACK)
        textView.textSize = 18f
        textView.text = String.format(
            "%s %s",
            getString(R.string.system_course),
            courseData.coursename[course_no]
        )
        textView.setPadding((4 * GCoreMain.dispDensity).toInt(), 0, 0, 0)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setBackgroundColor(0xFFBCDB96.toInt())

        // Title is 110 dp narrower than the screen, leaving room for the spacer and Delete button.
        var params = LinearLayout.LayoutParams(
            (GCoreMain.displayWidth - 110 * GCoreMain.dispDensity).toInt(),
            (30 * GCoreMain.dispDensity).toInt()
        )
        params.setMargins(margin, (2 * GCoreMain.dispDensity).toInt(), 0, 0)
        layoutTitle.addView(textView, params)

        layoutTitle.addView(
            View(this),
            (20 * GCoreMain.dispDensity).toInt(),
            (12 * GCoreMain.dispDensity).toInt()
        )

        var button = Button(this)
        button.textSize = 15f
        button.setText(R.string.system_delete)
        button.setTextColor(Color.RED)
        button.setTypeface(Typeface.DEFAULT_BOLD)
        button.gravity = Gravity.CENTER
        button.setPadding(0, 0, 0, 0)

        button.setOnClickListener {
            // Fallback blocks built for unused slots have nothing to delete.
            if (PlayScoreCard.playedCourse[count] == 0xffff) {
                return@setOnClickListener
            }
            val dmessage: String
            // The message names the half for 18-hole units and for rounds under 18 holes (odd
            // slots are holes 10 to 18), otherwise the whole course.
            if (courseData.course_unit == 18) {
                dmessage = if (count % 2 == 1) {
                    String.format("\"%s\" course's (10~18)", courseData.coursename[course_no])
                } else {
                    String.format("\"%s\" course's (1~9)", courseData.coursename[course_no])
                }
            } else {
                if (courseData.max_holes < 18) {
                    dmessage = if (count % 2 == 1) {
                        String.format("\"%s\" course's (10~18)", courseData.coursename[course_no])
                    } else {
                        String.format("\"%s\" course's (1~9)", courseData.coursename[course_no])
                    }
                } else {
                    dmessage = String.format("\"%s\" course's", courseData.coursename[course_no])
                }
            }
            dialogMessage = dmessage

            // Dialog id: dialog kind in the high bits, score card index in the low 16 bits
            val id = count or
                    (if (PlayScoreCard.maxPlayers < 2) DIALOG_DELETECOURSE else DIALOG_DELETEALLCOURSE)
            // E.g. slot 3 with two or more players gives id 0x20003; `onScoreCardDialog` masks the
            // kind and slot back out.
            onScoreCardDialog(id)!!.show()
        }
        layoutTitle.addView(
            button,
            (74 * GCoreMain.dispDensity).toInt(),
            (40 * GCoreMain.dispDensity).toInt()
        )
        layoutScoreColumn.addView(layoutTitle)

        layoutScoreColumn.addView(
            (View(this)),
            (20 * GCoreMain.dispDensity).toInt(),
            (4 * GCoreMain.dispDensity).toInt()
        )

        val layoutHole = LinearLayout(this)
        layoutHole.addView((View(this)), margin, height)

        textView = TextView(this)
        textView.textSize = 16f
        textView.text = "Hole"
        textView.setTextColor(Color.BLACK)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setBackgroundColor(0xFFD3BDDB.toInt())
        textView.setPadding((6 * GCoreMain.dispDensity).toInt(), 0, 0, 0)
        layoutHole.addView(
            textView,
            (56f * GCoreMain.dispDensity).toInt(),
            height
        )

        j = 0
        while (j++ < 9) {
            // Hole labels: 18-hole units use the slot's parity (odd shows 10 to 18); out_in 1
            // offsets by course, e.g. 9-hole units and course 2 give 19 to 27; rounds under 18
            // holes offset odd slots by `max_holes`, e.g. 9 gives 10 to 18; otherwise 1 to 9.
            val hole = if (courseData.course_unit == 18) {
                (count % 2) * 9 + (j - 1)
            } else if (courseData.out_in == 1) {
                (j - 1) + courseData.course_unit * course_no
            } else {
                if (courseData.max_holes < 18) {
                    (count % 2) * courseData.max_holes + (j - 1)
                } else {
                    j - 1
                }
            }
            textView = TextView(this)
            textView.gravity = Gravity.CENTER
            textView.setBackgroundColor(0xFFD3BDDB.toInt())
            textView.textSize = 16f
            textView.text = String.format(Locale.getDefault(), "%d", hole + 1)
            textView.setTextColor(Color.BLACK)
            layoutHole.addView(textView, width, height)
        }

        textView = TextView(this)
        textView.textSize = 16f
        // Narrow screens get a shorter label and a 36 dp total column instead of 48 dp.
        textView.text = if (GCoreMain.displayWidth > 320) "Total" else "Tot"
        textView.setTextColor(Color.BLACK)
        textView.gravity = Gravity.CENTER
        textView.setBackgroundColor(0xFFD3BDDB.toInt())
        layoutHole.addView(
            textView,
            if (GCoreMain.displayWidth > 320) {
                (48 * GCoreMain.dispDensity).toInt()
            } else {
                (36 * GCoreMain.dispDensity).toInt()
            },
            height
        )
        layoutScoreColumn.addView(layoutHole)

        val layoutPar = LinearLayout(this)
        layoutPar.addView((View(this)), margin, height)

        textView = TextView(this)
        textView.textSize = 16f
        textView.text = "Par"
        textView.setTextColor(Color.BLACK)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setBackgroundColor(0xFFD3BDDB.toInt())
        textView.setPadding((6 * GCoreMain.dispDensity).toInt(), 0, 0, 0)
        layoutPar.addView(
            textView,
            (56 * GCoreMain.dispDensity).toInt(),
            height
        )

        // Par is summed over the card's nine holes, read from the course's own hole entries (odd
        // 18-hole slots start 9 further), e.g. 18-hole unit, course 1, odd slot reads holes 27 to
        // 35.
        totalPar[count] = 0
        j = 0
        while (j++ < 9) {
            val hole = j - 1 + courseData.course_unit * course_no +
                    if (courseData.course_unit == 18 && count % 2 != 0) 9 else 0
            // A missing hole or advice throws NullPointerException here, which the callers of
            // `DrawScoreLayout` catch.
            totalPar[count] += courseData.hole[hole]?.advice?.par_cnt!!

            textView = TextView(this)
            textView.gravity = Gravity.CENTER
            textView.textSize = 16f
            textView.text = String.format(
                Locale.getDefault(), "%d",
                courseData.hole[hole]?.advice?.par_cnt
            )
            textView.setTextColor(Color.BLACK)
            layoutPar.addView(textView, LinearLayout.LayoutParams(width, height))
        }

        textView = TextView(this)
        textView.textSize = 16f
        textView.text = String.format(Locale.getDefault(), "%d", totalPar[count])
        textView.setTextColor(Color.BLACK)
        textView.gravity = Gravity.CENTER
        layoutPar.addView(
            textView,
            if (GCoreMain.displayWidth > 320) {
                (48 * GCoreMain.dispDensity).toInt()
            } else {
                (36 * GCoreMain.dispDensity).toInt()
            },
            height
        )
        layoutScoreColumn.addView(layoutPar)

        val layoutHandi = LinearLayout(this)
        layoutHandi.addView((View(this)), margin, height)

        textView = TextView(this)
        textView.textSize = 16f
        textView.text = "Handi"
        textView.setTextColor(Color.BLACK)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setBackgroundColor(0xFFD3BDDB.toInt())
        textView.setPadding((6 * GCoreMain.dispDensity).toInt(), 0, 0, 0)
        layoutHandi.addView(
            textView,
            (56f * GCoreMain.dispDensity).toInt(),
            height
        )

        j = 0
        while (j++ < 9) {
            val hole = j - 1 + courseData.course_unit * course_no +
                    if (courseData.course_unit == 18 && count % 2 != 0) 9 else 0
            textView = TextView(this)
            textView.gravity = Gravity.CENTER
            textView.textSize = 16f
            textView.text = String.format(
                Locale.getDefault(), "%d",
                courseData.hole[hole]?.advice?.handicap
            )
            textView.setTextColor(Color.BLACK)
            layoutHandi.addView(textView, width, height)
        }
        layoutScoreColumn.addView(layoutHandi)

        val layoutScore = LinearLayout(this)
        layoutScore.gravity = Gravity.CENTER_VERTICAL

        button = Button(this)
        button.textSize = 16f
        button.setText("Score")
        button.setTextColor(Color.BLUE)
        button.setTypeface(Typeface.DEFAULT_BOLD)
        button.setPadding(0, 0, 0, 0)
        params = LinearLayout.LayoutParams(
            (60 * GCoreMain.dispDensity).toInt(),
            (48 * GCoreMain.dispDensity).toInt()
        )
        params.setMargins((6 * GCoreMain.dispDensity).toInt(), 0, 0, 0)
        button.setOnClickListener {
            // Opens score entry for this block's course, read from `courseIndex` at click time so
            // it follows the latest rebuild.
            PlaySetScore.currHole = courseData.curr_hole
            PlaySetScore.currCourse = courseIndex[count] / 2
            PlaySetScore.secondCourse = false
            // For 18-hole units the current hole is moved into this block's half: an even slot
            // maps hole 12 to 3, an odd slot maps hole 4 to 13.
            if (courseData.course_unit == 18) {
                if (count % 2 == 0) {
                    if (PlaySetScore.currHole > 8) {
                        PlaySetScore.currHole -= 9
                    }
                } else if (PlaySetScore.currHole < 9) {
                    PlaySetScore.currHole += 9
                }
            } else if (courseData.max_holes < 18 && count % 2 == 1) {
                // An odd block of a round under 18 holes is the second pass, whose results sit
                // `max_holes` further on, so `f_second` is set to that offset.
                PlaySetScore.secondCourse = true
                courseData.f_second = courseData.max_holes
            }
            PlaySetScore.detailedScore = 1
            PlaySetScore.InitSetScore(courseData)
            startActivity(Intent(baseContext, PlaySetScore::class.java))
        }
        layoutScore.addView(button, params)

        // Yellow area under the Score button where `ViewScoreCard` draws the per-hole scores; it
        // spans nine columns plus 46 dp.
        val scoreArea = View(this)
        scoreArea.setBackgroundColor(0xfffffe66.toInt())
        layoutScore.addView(
            scoreArea,
            (width * 9 + 46 * GCoreMain.dispDensity).toInt(),
            (40 * GCoreMain.dispDensity).toInt()
        )
        layoutScoreColumn.addView(
            layoutScore,
            LinearLayout.LayoutParams(
                GCoreMain.displayWidth,
                (40 * GCoreMain.dispDensity).toInt()
            )
        )

        val layoutPutts = LinearLayout(this)
        layoutPutts.addView((View(this)), margin, height)

        textView = TextView(this)
        textView.textSize = 16f
        textView.text = "Puts"
        textView.setTextColor(Color.BLACK)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setBackgroundColor(0xFFD3BDDB.toInt())
        textView.setPadding((6 * GCoreMain.dispDensity).toInt(), 0, 0, 0)
        layoutPutts.addView(
            textView,
            (56 * GCoreMain.dispDensity).toInt(),
            height
        )
        layoutScoreColumn.addView(layoutPutts)

        val layoutOB = LinearLayout(this)
        layoutOB.addView((View(this)), margin, height)

        textView = TextView(this)
        textView.textSize = 16f
        textView.text = "O.B."
        textView.setTextColor(Color.BLACK)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setBackgroundColor(0xFFD3BDDB.toInt())
        textView.setPadding((6 * GCoreMain.dispDensity).toInt(), 0, 0, 0)
        layoutOB.addView(
            textView,
            (56 * GCoreMain.dispDensity).toInt(),
            height
        )
        layoutScoreColumn.addView(layoutOB)

        val layoutHazard = LinearLayout(this)
        layoutHazard.addView((View(this)), margin, height)

        textView = TextView(this)
        textView.textSize = 16f
        textView.text = "Haza."
        textView.setTextColor(Color.BLACK)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setBackgroundColor(0xFFD3BDDB.toInt())
        textView.setPadding((6 * GCoreMain.dispDensity).toInt(), 0, 0, 0)
        layoutHazard.addView(
            textView,
            (56 * GCoreMain.dispDensity).toInt(),
            height
        )
        layoutScoreColumn.addView(layoutHazard)

        layoutScoreColumn.addView(
            (View(this)),
            (12 * GCoreMain.dispDensity).toInt(),
            (12 * GCoreMain.dispDensity).toInt()
        )
        // E.g. course 3 in an odd slot stores 7; dividing by 2 gives the course back and the low
        // bit gives the half.
        courseIndex[count] = course_no * 2 + (count % 2)
        return layoutScoreColumn
    }

    /**
     * Selects the tapped player; tapping the add button opens an empty name editor instead of
     * redrawing, and tapping the current player does nothing.
     */
    private fun SetCurrentPlayer(button: Button) {
        var i = 0
        while (i < MAX_PLAYERS) {
            if (button != buttonPlayers[i]) {
                i++
            } else {
                break
            }
        }
        if (i >= MAX_PLAYERS) {
            return
        }
        if (PlayScoreCard.currPlayer == i) {
            return
        }
        PlayScoreCard.currPlayer = i
        // The add button's index equals `maxPlayers`, so selecting it starts an addition.
        if (PlayScoreCard.maxPlayers == i) {
            mUserText!!.setText("")
            layoutScroll!!.setVisibility(View.INVISIBLE)
            mUserText!!.setVisibility(View.VISIBLE)
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mUserText, 0)
        } else {
            SetPlayersButton(true)
        }
    }

    /**
     * Long press selects any player, including the add slot, and opens the editor prefilled with
     * the button's text.
     */
    private fun EditCurrentPlayer(button: Button) {
        var i = 0
        while (i < MAX_PLAYERS) {
            if (button != buttonPlayers[i]) {
                i++
            } else {
                break
            }
        }
        if (i >= MAX_PLAYERS) {
            return
        }
        PlayScoreCard.currPlayer = i
        SetPlayersButton(true)
        // Redrawn before editing so the card already shows the selected player's values.
        mUserText!!.setText(buttonPlayers[i]!!.getText())
        layoutScroll!!.setVisibility(View.INVISIBLE)
        mUserText!!.setVisibility(View.VISIBLE)
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mUserText, 0)
    }

    /**
     * Lays out the player buttons: the current one 90 dp wide in blue, the others 46 dp, the add
     * button red at index `maxPlayers`, and later indexes invisible; e.g. 2 players with player 0
     * current shows buttons 0 and 1, the add button at 2, and hides 3 to 5.
     */
    private fun SetPlayersButton(update: Boolean) {
        var i = 0
        while (i < MAX_PLAYERS) {
            buttonPlayers[i]!!.setTextColor(Color.BLACK)
            val params: ViewGroup.LayoutParams = buttonPlayers[i]!!.layoutParams
            // During an addition the add index equals `currPlayer`, so it takes this branch and
            // stays wide and blue with its current text.
            if (i < PlayScoreCard.currPlayer) {
                params.width = (46f * GCoreMain.dispDensity).toInt()
                buttonPlayers[i]!!.layoutParams = params
                buttonPlayers[i]!!.visibility = View.VISIBLE
            } else if (i == PlayScoreCard.currPlayer) {
                params.width = (90f * GCoreMain.dispDensity).toInt()
                buttonPlayers[i]!!.layoutParams = params
                buttonPlayers[i]!!.setTextColor(Color.BLUE)
                buttonPlayers[i]!!.visibility = View.VISIBLE
            } else {
                params.width = (46f * GCoreMain.dispDensity).toInt()
                buttonPlayers[i]!!.layoutParams = params
                // Invisible buttons keep their space in the layout.
                if (i == PlayScoreCard.maxPlayers) {
                    buttonPlayers[i]!!.setTextColor(Color.RED)
                    buttonPlayers[i]!!.setText(R.string.system_add1)
                    buttonPlayers[i]!!.visibility = View.VISIBLE
                } else if (i < PlayScoreCard.maxPlayers) {
                    buttonPlayers[i]!!.visibility = View.VISIBLE
                } else {
                    buttonPlayers[i]!!.visibility = View.INVISIBLE
                }
            }
            i++
        }

        // Callers pass false when the card has not been drawn yet.
        if (update) {
            PlayScoreCard.viewScoreCard!!.invalidate()
        }
    }

    fun ClearScoreData(count: Int, player: Int) {
        // First stored hole of this card: 9 for odd 18-hole halves, `max_holes` for the second
        // pass of a short round, otherwise 0.
        val firstHole = if (courseData.course_unit == 18) {
            if (count % 2 == 1) 9 else 0
        } else if (courseData.course_unit < 18 && count % 2 == 1 && courseData.max_holes < 18) {
            courseData.max_holes
        } else {
            0
        }
        var i = 0
        val courseNumber = PlayScoreCard.playedCourse
        var unit = courseData.course_unit
        while (i++ < 9) {
            // E.g. 9-hole units, 9-hole round, slot 1 holding course 2: indexes 9 + 0 + 18 = 27 to
            // 35.
            val hole = firstHole + (i - 1) + unit * courseNumber[count]
            GCoreUserData.ClearMarkIndex(hole)
            // Results are reset to the empty values used elsewhere; holes or results that are
            // missing are skipped.
            val result = courseData.hole[hole]?.result?.get(player)
            if (result != null) {
                result.score = PlayScoreCard.SCORE_NONE
                result.putting = 2
                result.out_bound = 0
                result.hazard = 0
            }
        }
    }

    fun DeletedCourseData(course: Int) {
        // After results were cleared, removes the card's course from `playedCourse` when allowed,
        // saves, and rebuilds the blocks if the slot mapping changed.
        val courseNumber = PlayScoreCard.playedCourse
        var sameCourse = true

        // For 18-hole units the course slot is removed only if all 18 holes are unscored for every
        // player; for other units no check is made and the slot is always compacted.
        if (courseData.course_unit == 18) {
            for (j in 0..17) {
                val hole = courseData.hole[j + courseNumber[course] * 18]
                for (k in 0 until maxPlayers) {
                    if (hole?.result?.get(k)?.score == PlayScoreCard.SCORE_NONE) {
                    } else {
                        sameCourse = false
                        break
                    }
                }
                if (!sameCourse) break
            }
        }

        if (sameCourse) {
            // Uses the first slot holding the same course, which for an 18-hole pair is its even
            // slot.
            var m = 0
            while (m < MAX_PLAYERS) {
                if (courseNumber[m] == courseNumber[course]) {
                    break
                }
                m++
            }
            // The course is no longer in any slot, so nothing moves.
            if (m == MAX_PLAYERS) return
            if (courseData.course_unit == 18) {
                // 18-hole courses take two slots each; shift the following courses down by two
                if (m == 4) {
                    // The last pair is freed directly.
                    courseNumber[m + 1] = 0xffff
                    courseNumber[m] = courseNumber[m + 1]
                } else {
                    // Moves each later pair down by two. E.g. [A,A,B,B,ff,ff] from m 0 becomes
                    // [B,B,B,B,ff,ff], then the empty pair at 4 frees slots 3 and 2, giving
                    // [B,B,ff,ff,ff,ff]; with all six used, [A,A,B,B,C,C] ends as [B,B,C,C,ff,ff].
                    while (true) {
                        m += 2
                        // Past the last pair, the pair moved down last is freed.
                        if (m >= MAX_PLAYERS) {
                            courseNumber[m - 1] = 0xffff
                            courseNumber[m - 2] = courseNumber[m - 1]
                            break
                        }
                        if (courseNumber[m] == 0xffff) {
                            courseNumber[m - 1] = 0xffff
                            m -= 2
                            courseNumber[m] = courseNumber[m + 1]
                            break
                        }
                        courseNumber[m - 1] = courseNumber[m]
                        courseNumber[m - 2] = courseNumber[m - 1]
                    }
                }
            } else {
                // Single-slot courses: later slots move down by one until an unused slot, e.g.
                // [A,B,C,ff,…] from m 0 becomes [B,C,ff,…].
                if (m == 5) {
                    courseNumber[m] = 0xffff
                } else {
                    for (k in (m + 1) until MAX_PLAYERS) {
                        if (courseNumber[k] == 0xffff) {
                            courseNumber[m] = 0xffff
                            break
                        }
                        courseNumber[m] = courseNumber[k]
                        m = k
                    }
                    // With every slot used, slot 5 was moved down last and is freed here.
                    courseNumber[m] = 0xffff
                }
            }
        }

        // Saved whether or not any slot moved, so the cleared results persist.
        PlaySetScore.SaveScoreData(courseData)

        // The blocks are rebuilt only if some shown slot now holds a different course than the
        // block laid out for it, e.g. a slot that became 0xffff.
        var m = 0
        var needsRedraw = false
        while (m++ < PlayScoreCard.playedCourseCount) {
            if (PlayScoreCard.playedCourse[m - 1] != courseIndex[m - 1] / 2) {
                needsRedraw = true
                break
            }
        }
        if (needsRedraw) {
            // The first child of the column stays; everything after it is rebuilt.
            layoutScoreBase!!.removeViews(1, layoutScoreBase!!.getChildCount() - 1)
            try {
                PlayScoreCard.playedCourseCount = DrawScoreLayout()
            } catch (e: NullPointerException) {
            }
            PlayScoreCard.viewScoreCard!!.invalidate()
        }
    }

    protected fun onScoreCardDialog(id: Int): Dialog? {
        var dialog: Dialog? = null

        // High 16 bits choose the dialog kind and low 16 bits give the card slot; an unknown kind
        // returns null.
        when (id and 0xffff0000.toInt()) {
            // Single player: confirming clears player 0's results on this card and then compacts
            // the slots.
            DIALOG_DELETECOURSE -> {
                dialog = AlertDialog.Builder(this).apply {
                    setIcon(R.drawable.alert_dialog_icon)
                    setTitle(R.string.delete_scoreq)
                    setMessage(dialogMessage)
                    setPositiveButton(R.string.alert_dialog_ok) { dialog, _ ->
                        ClearScoreData(id and 0xffff, 0)
                        DeletedCourseData(id and 0xffff)
                        dialog.dismiss()
                    }
                    setNegativeButton(R.string.alert_dialog_cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                }.create()
            }
            // Several players: the positive button, labelled with the current player's name,
            // clears only that player; the negative one clears every player; both then compact the
            // slots.
            DIALOG_DELETEALLCOURSE -> {
                dialog = AlertDialog.Builder(this).apply {
                    setIcon(R.drawable.alert_dialog_icon)
                    setTitle(R.string.delete_scoreq)
                    setMessage(dialogMessage)
                    setPositiveButton(playerNames[currPlayer]) { dialog, _ ->
                        ClearScoreData(id and 0xffff, currPlayer)
                        DeletedCourseData(id and 0xffff)
                        dialog.dismiss()
                    }
                    setNegativeButton(R.string.all_players) { dialog, _ ->
                        for (i in 0 until maxPlayers) {
                            ClearScoreData(id and 0xffff, i)
                        }
                        DeletedCourseData(id and 0xffff)
                        dialog.dismiss()
                    }
                }.create()
            }
        }
        return dialog
    }

    /**
     * Draws over the card blocks: grid lines, the current-hole highlight, the current player's
     * values and totals, and two summary lines, then resizes the frame to fit. It also performs
     * pending block rebuilds.
     */
    inner class ViewScoreCard(context: Context) : View(context) {

        override fun onDraw(canvas: Canvas) {
            var i: Int
            val paint = Paint()
            paint.isAntiAlias = true

            // Rebuilding happens at draw time so other screens only need to set the flag.
            if (PlayScoreCard.setNeedsUpdate) {
                layoutScoreBase!!.removeViews(1, layoutScoreBase!!.getChildCount() - 1)
                try {
                    PlayScoreCard.playedCourseCount = DrawScoreLayout()
                } catch (e: NullPointerException) {
                }
                PlayScoreCard.setNeedsUpdate = false
            }

            // The left edge matches the block margin from `GetLayoutScoreItem` so drawn columns
            // align with the hole labels; each card takes 240 dp starting 50 dp down.
            var x = (8 * GCoreMain.dispDensity).toInt()
            var y = (50 * GCoreMain.dispDensity).toInt()
            var height = (240 * GCoreMain.dispDensity).toInt()

            if (GCoreMain.displayWidth > 320) {
                val width = ((GCoreMain.displayWidth - 120 * GCoreMain.dispDensity) / 9).toInt()
                x = ((GCoreMain.displayWidth - 104 * GCoreMain.dispDensity - width * 9) / 2).toInt()
            }

            // Same slot walk and fallback choice as `DrawScoreLayout`, drawing a card at each
            // position instead of adding views.
            i = 0
            while (i < MAX_PLAYERS) {
                if (PlayScoreCard.playedCourse[i] != 0xffff) {
                    DrawScoreBase(canvas, paint, x, y + i * height, PlayScoreCard.playedCourse[i], i)
                    i++
                } else {
                    if (i == 0) {
                        var course = courseData.curr_course
                        DrawScoreBase(canvas, paint, x, y, course, 0)
                        // Same spanning-two-courses rule as the layout, with the next course
                        // wrapping to 0.
                        if (courseData.course_unit <= 9 && courseData.max_holes > 9) {
                            course++
                            if (course == courseData.course_cnt) course = 0
                        }
                        DrawScoreBase(canvas, paint, x, y + height, course, 1)
                    } else if (i == 1) {
                        var course = PlayScoreCard.playedCourse[0]
                        if (courseData.course_unit <= 9 && courseData.max_holes > 9) {
                            if (course == courseData.curr_course) {
                                course++
                                if (course == courseData.course_cnt) {
                                    course = 0
                                }
                            } else {
                                course = courseData.curr_course
                            }
                        }
                        DrawScoreBase(canvas, paint, x, y + height, course, 1)
                    }
                    break
                }
            }
            // At least two cards are always drawn, so the summary goes below the second one even
            // when fewer slots are used.
            if (i < 2) i = 2
            PlayScoreCard.playedCourseCount = i

            paint.style = Paint.Style.FILL
            paint.textSize = 22 * GCoreMain.dispDensity
            paint.textAlign = Paint.Align.LEFT

            var total: Int
            // These totals were filled by `DrawScoreBase` calls just above in this pass, so
            // drawing order matters. Card 0 is always counted; later cards count only if their
            // slot is used. E.g. par 36 and 36 with scores 2 and −1 give "Total: 38 + 35 = 73".
            total = totalPar[0] + totalScore[0]
            val summary = StringBuilder(String.format(Locale.getDefault(), "Total: %d", total))
            var j = 0
            while (j < i - 1) {
                val tmpTotal = if (PlayScoreCard.playedCourse[j + 1] != 0xffff) {
                    totalPar[j + 1] + totalScore[j + 1]
                } else {
                    0
                }
                summary.append(String.format(Locale.getDefault(), " + %d", tmpTotal))
                total += tmpTotal
                j++
            }
            summary.append(String.format(Locale.getDefault(), " = %d", total))

            var textWidth = paint.measureText(summary.toString())
            // Centred horizontally beneath the last card.
            canvas.drawText(
                summary.toString(),
                ((GCoreMain.displayWidth - textWidth - 8 * GCoreMain.dispDensity) / 2f).toInt().toFloat(),
                (i * height + y).toFloat(),
                paint
            )

            // Average putts per scored hole for each card, then overall weighted by holes, e.g. 18
            // putts over 9 holes and 9 over 6 give "Puts/H: 2.0+1.5 = 1.8".
            var holes = countScore[0]
            total = totalPuts[0]
            // A card with no scored holes shows 0.0 instead of dividing by zero.
            val perHole = if (holes != 0) total.toDouble() / holes else 0.0
            summary.setLength(0)
            summary.append(String.format(Locale.getDefault(), "Puts/H: %.1f", perHole))

            j = 0
            while (j < i - 1) {
                var tmpTotal: Double
                if (countScore[j + 1] != 0) {
                    tmpTotal = totalPuts[j + 1].toDouble() / countScore[j + 1]
                } else {
                    tmpTotal = 0.0
                }
                summary.append(String.format(Locale.getDefault(), "+%.1f", tmpTotal))
                holes += countScore[j + 1]
                total += totalPuts[j + 1]
                j++
            }

            val tmpTotal: Double
            // The overall figure divides total putts by total scored holes, not by the average of
            // the card averages.
            if (holes != 0) {
                tmpTotal = total.toDouble() / holes
            } else {
                tmpTotal = 0.0
            }
            summary.append(String.format(Locale.getDefault(), " = %.1f", tmpTotal))

            textWidth = paint.measureText(summary.toString())
            canvas.drawText(
                summary.toString(),
                ((GCoreMain.displayWidth - textWidth - 8 * GCoreMain.dispDensity) / 2).toInt().toFloat(),
                (i * height + y + 26 * GCoreMain.dispDensity),
                paint
            )

            // Frame and view are resized to the cards drawn plus 104 dp, e.g. 2 cards at density 2
            // give 2 × 480 + 100 + 208 = 1268 px.
            paramsScoreCard!!.height = (i * height + y + 104 * GCoreMain.dispDensity).toInt()
            layoutScoreCard!!.setLayoutParams(paramsScoreCard)
            PlayScoreCard.viewScoreCard!!.setLayoutParams(paramsScoreCard)
        }

        /**
         * Resets and refills this slot's totals while drawing the current player's score, putting,
         * out-of-bounds and hazard values per hole, then the total column; `x` is the centre of
         * the first hole column because text is centre-aligned.
         */
        fun DrawScoreByCourse(canvas: Canvas, paint: Paint?, x: Int, y: Int, course: Int, count: Int) {
            var hole: Int
            var width = (24 * GCoreMain.dispDensity).toInt()
            if (GCoreMain.displayWidth > 320) {
                width = ((GCoreMain.displayWidth - 120 * GCoreMain.dispDensity) / 9).toInt()
            }
            // Totals start from zero on every draw so switching players does not accumulate.
            countScore[count] = 0
            totalPar[count] = 0
            totalScore[count] = 0
            totalPuts[count] = 0
            totalOB[count] = 0
            totalHazard[count] = 0

            var j = 0
            while (j++ < 9) {
                hole = j - 1 + courseData.course_unit * course +
                        if (courseData.course_unit == 18 && count % 2 != 0) 9 else 0
                totalPar[count] += courseData.hole[hole]?.advice?.par_cnt!!
                // Par comes from the course's holes, but a short round's second pass keeps results
                // `max_holes` further on, so the index is moved after par is read.
                if (courseData.max_holes < 18 && count % 2 != 0) {
                    hole += courseData.max_holes
                }

                val result = courseData.hole[hole]?.result?.get(PlayScoreCard.currPlayer)
                // Holes with no result or no score are left blank and not counted, so averages use
                // only scored holes.
                if (result == null || result.score == PlayScoreCard.SCORE_NONE) continue

                countScore[count]++
                var strScore = String.format(Locale.getDefault(), "%d", result.score)
                totalScore[count] += result.score
                canvas.drawText(strScore, (x + width * (j - 1)).toFloat(), y + 98 * GCoreMain.dispDensity, paint!!)

                strScore = String.format(Locale.getDefault(), "%d", result.putting)
                totalPuts[count] += result.putting
                canvas.drawText(strScore, (x + width * (j - 1)).toFloat(), y + 130 * GCoreMain.dispDensity, paint)

                strScore = String.format(Locale.getDefault(), "%d", result.out_bound)
                totalOB[count] += result.out_bound
                canvas.drawText(strScore, (x + width * (j - 1)).toFloat(), y + 154 * GCoreMain.dispDensity, paint)

                strScore = String.format(Locale.getDefault(), "%d", result.hazard)
                totalHazard[count] += result.hazard
                canvas.drawText(strScore, (x + width * (j - 1)).toFloat(), y + 178 * GCoreMain.dispDensity, paint)
            }

            // The card total adds the summed score values to par.
            var cardTotal = totalPar[count] + totalScore[count]
            var strScore = String.format(Locale.getDefault(), "%d", cardTotal)
            canvas.drawText(strScore, (x + width * 9) + 8 * GCoreMain.dispDensity, y + 98 * GCoreMain.dispDensity, paint!!)

            strScore = String.format(Locale.getDefault(), "%d", totalPuts[count])
            canvas.drawText(
                strScore, (x + width * 9) + 8 * GCoreMain.dispDensity,
                y + 130 * GCoreMain.dispDensity, paint
            )

            strScore = String.format(Locale.getDefault(), "%d", totalOB[count])
            canvas.drawText(
                strScore, (x + width * 9) + 8 * GCoreMain.dispDensity,
                y + 154 * GCoreMain.dispDensity, paint
            )

            strScore = String.format(Locale.getDefault(), "%d", totalHazard[count])
            canvas.drawText(
                strScore, (x + width * 9) + 8 * GCoreMain.dispDensity,
                y + 178 * GCoreMain.dispDensity, paint
            )
        }

        /**
         * Draws one card's grid at (x, y): an outer box 184 dp tall, the hole columns after a 56
         * dp label column and the row separators, then a green mark on the current hole, then the
         * values via `DrawScoreByCourse`.
         */
        fun DrawScoreBase(canvas: Canvas, paint: Paint, x: Int, y: Int, course: Int, count: Int) {
            val origin_x = x
            val origin_y = y
            var width = (24 * GCoreMain.dispDensity).toInt()
            val height = (24 * GCoreMain.dispDensity).toInt()
            var right = (304 * GCoreMain.dispDensity).toInt()

            if (GCoreMain.displayWidth > 320) {
                width = ((GCoreMain.displayWidth - 120 * GCoreMain.dispDensity) / 9).toInt()
                right = (104 * GCoreMain.dispDensity + width * 9).toInt()
            }

            paint.style = Paint.Style.STROKE
            paint.color = Color.BLACK
            canvas.drawRect(
                origin_x.toFloat(), origin_y.toFloat(),
                (right + origin_x).toFloat(),
                (y + 184 * GCoreMain.dispDensity), paint
            )

            // Ten lines bound the nine hole columns; the last one separates the total column.
            var i = 0
            while (i < 10) {
                canvas.drawLine(
                    (origin_x + 56f * GCoreMain.dispDensity) + i * width,
                    origin_y.toFloat(),
                    (origin_x + 56f * GCoreMain.dispDensity) + i * width,
                    (y + 184f * GCoreMain.dispDensity), paint
                )
                i++
            }
            i = 0
            // Three lines under the Hole, Par and Handi rows, and three more from 88 dp under the
            // Score area for the putts, out-of-bounds and hazard rows.
            while (i++ < 3) {
                canvas.drawLine(
                    origin_x.toFloat(),
                    (y + i * height).toFloat(),
                    (right + origin_x).toFloat(),
                    (y + i * height).toFloat(), paint
                )
                canvas.drawLine(
                    origin_x.toFloat(),
                    y + 88 * GCoreMain.dispDensity + i * height,
                    (right + origin_x).toFloat(),
                    y + 88 * GCoreMain.dispDensity + i * height, paint
                )
            }

            // Highlight the current hole on the card being played
            if (course == courseData.curr_course) {
                if (courseData.course_unit == 18) {
                    // For 18-hole units only the half containing the current hole is marked, e.g.
                    // hole 12 marks the odd card at column 3.
                    if (courseData.curr_hole / 9 == count % 2) {
                        paint.style = Paint.Style.FILL
                        paint.color = Color.GREEN
                        canvas.drawRect(
                            (origin_x + 57 * GCoreMain.dispDensity) +
                                    (courseData.curr_hole % 9) * width,
                            y + height * 3 + 1f,
                            (origin_x + 55 * GCoreMain.dispDensity) +
                                    (courseData.curr_hole % 9) * width + width,
                            (y + height * 3 + 39 * GCoreMain.dispDensity), paint
                        )
                    }
                } else {
                    // Short rounds mark the even card on the first pass and the odd card once
                    // `f_second` is nonzero.
                    if (courseData.max_holes < 18) {
                        if ((count % 2 == 0 && courseData.f_second == 0) ||
                            (count % 2 == 1 && courseData.f_second != 0)
                        ) {
                            paint.style = Paint.Style.FILL
                            paint.color = Color.GREEN
                            canvas.drawRect(
                                (origin_x + 57 * GCoreMain.dispDensity) +
                                        (courseData.curr_hole % 9) * width,
                                y + height * 3 + 1f,
                                (origin_x + 55 * GCoreMain.dispDensity) +
                                        (courseData.curr_hole % 9) * width + width,
                                (y + height * 3 + 39 * GCoreMain.dispDensity), paint
                            )
                        }
                    } else {
                        // Rounds of 18 holes or more in shorter units mark the current course's
                        // card.
                        paint.style = Paint.Style.FILL
                        paint.color = Color.GREEN
                        canvas.drawRect(
                            (origin_x + 57 * GCoreMain.dispDensity) +
                                    (courseData.curr_hole % 9) * width,
                            y + height * 3 + 1f,
                            (origin_x + 55 * GCoreMain.dispDensity) +
                                    (courseData.curr_hole % 9) * width + width,
                            (y + height * 3 + 39 * GCoreMain.dispDensity), paint
                        )
                    }
                }
            }

            paint.style = Paint.Style.FILL
            paint.color = Color.BLACK
            paint.textSize = 16 * GCoreMain.dispDensity
            paint.textAlign = Paint.Align.CENTER
            // Missing hole data throws NullPointerException inside `DrawScoreByCourse`; it is
            // swallowed, so the grid stays drawn and the totals keep what was summed before it.
            try {
                DrawScoreByCourse(
                    canvas, paint, when {
                        GCoreMain.displayWidth > 320 ->
                            (x + width / 2 + 56 * GCoreMain.dispDensity).toInt()
                        else ->
                            (x + 66 * GCoreMain.dispDensity).toInt()
                    }, y, course, count
                )
            } catch (e: NullPointerException) {
            }
        }

    }
}
