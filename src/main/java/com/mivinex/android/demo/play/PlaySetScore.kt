package com.mivinex.android.demo.play

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.R
import com.mivinex.android.demo.advance.AdvanceViewRecord
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/**
 * Score entry for one hole: score, putts, O.B. and hazard of each player. The callers set the
 * companion fields and call InitSetScore before starting it. detailedScore is 1 when it is opened
 * from the score card and 2 from the play screen, which stops following the GPS until it closes.
 */
class PlaySetScore : Activity() {
    private lateinit var courseData: GCoreMain.TypeCourse_
    private val buttonPlayers = arrayOfNulls<Button>(PlayScoreCard.MAX_PLAYERS)
    private var spinScore: Spinner? = null
    private var spinPutts: Spinner? = null
    private var spinOB: Spinner? = null
    private var spinHazard: Spinner? = null
    private var backupPlayer = 0

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back leaves without saving, like the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseSetScore(false)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        courseData = GCoreMain.courseData
        setTitle(R.string.system_score)
        setContentView(R.layout.gcore_setscore)
        backupPlayer = PlayScoreCard.currPlayer

        val cp = courseData
        // The hole number as the play screen shows it; a second pass continues after max_holes.
        var holeNumber = currHole + 1 + currCourse * cp.out_in * 9
        if (secondCourse) holeNumber += cp.max_holes
        findViewById<TextView>(R.id.setscore_course).text =
            String.format("%s %s", getString(R.string.system_course), cp.coursename[currCourse])
        findViewById<TextView>(R.id.setscore_hole).text = String.format(
            Locale.getDefault(), "Hole: %s%d   Par: %d", cp.course_cap[currCourse] ?: "", holeNumber,
            cp.hole[currHole + currCourse * cp.course_unit]?.advice?.par_cnt ?: 0
        )

        val layoutPlayers = findViewById<LinearLayout>(R.id.setscore_players)
        for (i in 0 until PlayScoreCard.maxPlayers) {
            buttonPlayers[i] = Button(this)
            buttonPlayers[i]!!.text = PlayScoreCard.playerNames[i]
            buttonPlayers[i]!!.setSingleLine()
            buttonPlayers[i]!!.setOnClickListener { SetCurrentPlayer(i) }
            layoutPlayers.addView(
                buttonPlayers[i],
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            )
        }
        SetPlayersButton()

        // str_scores is indexed score + 4; only scoreMin..scoreMax are offered.
        val scores = resources.getTextArray(R.array.str_scores)
        val adapter = ArrayAdapter(this, R.layout.spinner_item, scores.copyOfRange(scoreMin + 4, scoreMax + 5))
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spinScore = findViewById(R.id.spin_score)
        spinScore!!.adapter = adapter
        spinScore!!.setPromptId(R.string.system_score)
        spinScore!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                scorePos[PlayScoreCard.currPlayer] = pos + scoreMin
                changedScore[PlayScoreCard.currPlayer] = true
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinPutts = findViewById(R.id.spin_putts)
        spinPutts!!.adapter = GetCountAdapter()
        spinPutts!!.setPromptId(R.string.system_putts)
        spinPutts!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                scorePuts[PlayScoreCard.currPlayer] = pos
                changedPuts[PlayScoreCard.currPlayer] = true
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinOB = findViewById(R.id.spin_ob)
        spinOB!!.adapter = GetCountAdapter()
        spinOB!!.setPromptId(R.string.system_ob)
        spinOB!!.onItemSelectedListener = PlaySetScoreOBListener()
        spinHazard = findViewById(R.id.spin_hazard)
        spinHazard!!.adapter = GetCountAdapter()
        spinHazard!!.setPromptId(R.string.system_hazard)
        spinHazard!!.onItemSelectedListener = PlaySetScoreHazardListener()
        SetScoreSpinners()

        findViewById<Button>(R.id.bt_savescore).setOnClickListener { SaveHoleScore(false) }
        val buttonAll = findViewById<Button>(R.id.bt_saveall)
        buttonAll.visibility = if (PlayScoreCard.maxPlayers > 1) View.VISIBLE else View.INVISIBLE
        buttonAll.setOnClickListener { SaveHoleScore(true) }
        findViewById<Button>(R.id.bt_cancelscore).setOnClickListener { CloseSetScore(false) }
    }

    // Counts 0, 1, 2 ... for the putts, O.B. and hazard spinners; the position is the count.
    private fun GetCountAdapter(): ArrayAdapter<CharSequence> {
        val adapter = ArrayAdapter.createFromResource(this, R.array.str_hazards, R.layout.spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        return adapter
    }

    private fun SetCurrentPlayer(player: Int) {
        if (PlayScoreCard.currPlayer == player) return
        PlayScoreCard.currPlayer = player
        SetPlayersButton()
        SetScoreSpinners()
    }

    private fun SetPlayersButton() {
        for (i in 0 until PlayScoreCard.maxPlayers) {
            buttonPlayers[i]!!.setTextColor(if (i == PlayScoreCard.currPlayer) Color.BLUE else Color.BLACK)
        }
    }

    // Shows the current player's values.
    private fun SetScoreSpinners() {
        val player = PlayScoreCard.currPlayer
        spinScore!!.setSelection(scorePos[player] - scoreMin)
        spinPutts!!.setSelection(minOf(scorePuts[player], spinPutts!!.count - 1))
        spinOB!!.setSelection(minOf(scoreOB[player], spinOB!!.count - 1))
        spinHazard!!.setSelection(minOf(scoreHazard[player], spinHazard!!.count - 1))
    }

    /**
     * Stores the current player's values, or every player's, in the hole's results (the second
     * pass of a course under 18 holes keeps them max_holes later), enters the course on the score
     * card and saves the round.
     */
    private fun SaveHoleScore(allPlayers: Boolean) {
        val cp = courseData
        var index = currHole + currCourse * cp.course_unit
        if (secondCourse) index += cp.max_holes
        for (i in 0 until PlayScoreCard.maxPlayers) {
            if (!allPlayers && i != PlayScoreCard.currPlayer) continue
            val result = cp.hole[index]?.result?.get(i) ?: continue
            result.score = scorePos[i]
            result.putting = scorePuts[i]
            result.out_bound = scoreOB[i]
            result.hazard = scoreHazard[i]
        }
        AddPlayedCourse(cp)
        SaveScoreData(cp)
        CloseSetScore(true)
    }

    /**
     * The score card keeps one course number per nine-hole card: an 18-hole course takes two
     * cards, and a course under 18 holes takes card 0 for its first pass and card 1 for its
     * second. Used cards stay contiguous from card 0.
     */
    private fun AddPlayedCourse(cp: GCoreMain.TypeCourse_) {
        val played = PlayScoreCard.playedCourse
        if (cp.max_holes < 18 && cp.course_unit != 18) {
            if (played[0] == 0xffff) played[0] = currCourse
            if (secondCourse) played[1] = currCourse
            return
        }
        val step = if (cp.course_unit == 18) 2 else 1
        var i = 0
        while (i < PlayScoreCard.MAX_PLAYERS) {
            if (played[i] == currCourse) return
            if (played[i] == 0xffff) {
                played[i] = currCourse
                if (step == 2) played[i + 1] = currCourse
                return
            }
            i += step
        }
    }

    /**
     * Hands play back. From the play screen a save moves play to the hole the GPS found
     * (newCourse, newHole), and a cancel sets f_cancel so the entry does not open again at once.
     */
    private fun CloseSetScore(saved: Boolean) {
        val cp = courseData
        if (detailedScore == 2) {
            if (!saved) {
                cp.f_cancel = true
            } else if (newCourse != cp.curr_course || newHole != cp.curr_hole) {
                try {
                    GCoreMapDisplay.InitHole(cp, newCourse, newHole)
                } catch (e: NullPointerException) {
                }
                GCoreMapDisplay.resetBackupValue()
                PlayPlayMode.SetHoleNumber(cp)
            }
            PlayPlayMode.setNeedsUpdate = true
            PlayPlayMode.viewPlayMode?.invalidate()
        }
        detailedScore = 0
        PlayScoreCard.currPlayer = backupPlayer
        PlayScoreCard.setNeedsUpdate = true
        PlayScoreCard.viewScoreCard?.invalidate()
        finish()
    }

    companion object {
        @JvmField var currHole = 0
        @JvmField var currCourse = 0
        @JvmField var newHole = 0
        @JvmField var newCourse = 0
        @JvmField var secondCourse = false
        @JvmField var detailedScore = 0

        /**
         * Start of the round being played; wYear 0 means no round has been saved yet.
         */
        @JvmField var startTime = GCoreMain.tSYSTEMTIME()

        @JvmField val scoreOB = IntArray(PlayScoreCard.MAX_PLAYERS)
        @JvmField val scoreHazard = IntArray(PlayScoreCard.MAX_PLAYERS)
        @JvmField val changedOB = BooleanArray(PlayScoreCard.MAX_PLAYERS)
        @JvmField val changedHazard = BooleanArray(PlayScoreCard.MAX_PLAYERS)
        private val scorePos = IntArray(PlayScoreCard.MAX_PLAYERS)
        private val scorePuts = IntArray(PlayScoreCard.MAX_PLAYERS)
        private val changedScore = BooleanArray(PlayScoreCard.MAX_PLAYERS)
        private val changedPuts = BooleanArray(PlayScoreCard.MAX_PLAYERS)
        private var scoreMin = 0
        private var scoreMax = 0

        // Record file of the round being played, and the club it belongs to
        private var recordFile: String? = null
        private var recordClub: String? = null

        /**
         * Loads every player's result of hole (currCourse, currHole) into the working values. The
         * score range follows par as in the record view: par 4 gives -3..5, par 3 gives -2..4. A
         * hole without a score starts at par.
         */
        @JvmStatic
        fun InitSetScore(cp: GCoreMain.TypeCourse_) {
            val par = cp.hole[currHole + currCourse * cp.course_unit]?.advice?.par_cnt ?: 0
            scoreMin = 1 - par
            if (scoreMin < -3) scoreMin = -3
            scoreMax = 1 + par
            // str_scores ends at +9
            if (scoreMax > 9) scoreMax = 9
            var index = currHole + currCourse * cp.course_unit
            if (secondCourse) index += cp.max_holes
            for (i in 0 until PlayScoreCard.MAX_PLAYERS) {
                val result = cp.hole[index]?.result?.get(i)
                scorePos[i] = result?.score ?: PlayScoreCard.SCORE_NONE
                if (scorePos[i] < scoreMin || scorePos[i] > scoreMax) scorePos[i] = 0.coerceIn(scoreMin, scoreMax)
                scorePuts[i] = result?.putting ?: 2
                scoreOB[i] = result?.out_bound ?: 0
                scoreHazard[i] = result?.hazard ?: 0
                changedScore[i] = false
                changedPuts[i] = false
                changedOB[i] = false
                changedHazard[i] = false
            }
        }

        /**
         * Saves the round as a record of AdvanceViewRecord (getDir("UserData")): one course block
         * per course on the score card, with the players' results and player 0's marks. The first
         * save of a round, or the first on another club, takes the start time and names the
         * record file (date, hour and club), which is added to DataList.dat.
         */
        @JvmStatic
        fun SaveScoreData(cp: GCoreMain.TypeCourse_) {
            if (startTime.wYear == 0 || recordFile == null || recordClub != cp.clubname_en) {
                GCoreMain.GetSystemTime(startTime)
                recordFile = String.format(
                    Locale.getDefault(), "%04d%02d%02d_%02d_%s.dat",
                    startTime.wYear, startTime.wMonth, startTime.wDay, startTime.wHour, cp.clubname_en
                )
                recordClub = cp.clubname_en
                AddDataList(recordFile!!)
            }
            val rp = AdvanceViewRecord._record_()
            rp.zone = cp.zone
            rp.area = cp.area
            rp.nameEng = cp.clubname_en
            rp.nameKor = cp.clubname_kr
            rp.map_ver = cp.map_ver
            rp.players = PlayScoreCard.maxPlayers
            for (i in 0 until rp.players) rp.playerNames[i] = PlayScoreCard.playerNames[i]
            rp.started = startTime
            GCoreMain.GetSystemTime(rp.ended)
            rp.courseUnit = cp.course_unit
            var n = 0
            var slot = 0
            while (slot < PlayScoreCard.MAX_PLAYERS && n < 36 / cp.course_unit) {
                val course = PlayScoreCard.playedCourse[slot]
                if (course == 0xffff) break
                rp.courseNumber[n] = course
                for (h in 0 until cp.course_unit) {
                    val hole = h + course * cp.course_unit
                    // The second pass of a course under 18 holes keeps its results and marks
                    // max_holes later.
                    val index = if (cp.max_holes < 18 && slot % 2 == 1) hole + cp.max_holes else hole
                    val rd = AdvanceViewRecord._recdata_()
                    rd.parCount = cp.hole[hole]?.advice?.par_cnt ?: 0
                    for (p in 0 until rp.players) {
                        rd.result[p] = cp.hole[index]?.result?.get(p) ?: GCoreMain.TypeResult_().apply {
                            score = PlayScoreCard.SCORE_NONE
                            putting = 2
                        }
                    }
                    // The shots, then the entry SetKeyMark keeps after them for the green.
                    val marks = GCoreUserData.mark_idx[index]
                    rd.m_count = if (marks > 0) marks + 1 else 0
                    GCoreUserData.marker[index]?.let { rd.mark = it }
                    rp.record[n * cp.course_unit + h] = rd
                }
                slot += if (cp.course_unit == 18) 2 else 1
                n++
            }
            rp.max_holes = n * cp.course_unit
            AdvanceViewRecord.SaveRecordFile(recordFile, rp)
            SaveAverageData(cp)
        }

        /**
         * Folds the round's shots (GCoreUserData.AverageDriving) into the stored per-club averages,
         * a mean weighted by the counts, after taking out what an earlier save of the same marks
         * added, so each shot enters once.
         */
        private fun SaveAverageData(cp: GCoreMain.TypeCourse_) {
            GCoreUserData.AverageDriving(cp)
            val resources = GCoreMain.appContext.resources
            val lengthKeys = resources.getTextArray(R.array.str_average_length)
            val countKeys = resources.getTextArray(R.array.str_average_count)
            val editor = GCoreMain.appContext.getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE).edit()
            for (i in 1 until GCoreUserData.CLUB_MAX) {
                val count = GCoreUserData.userAverageCount[i] - GCoreUserData.foldedCount[i] + GCoreUserData.averageCount[i]
                val sum = GCoreUserData.userAverageLength[i] * GCoreUserData.userAverageCount[i] -
                    GCoreUserData.foldedDriving[i] * GCoreUserData.foldedCount[i] +
                    GCoreUserData.averageDriving[i] * GCoreUserData.averageCount[i]
                GCoreUserData.userAverageLength[i] = if (count > 0) sum / count else 0
                GCoreUserData.userAverageCount[i] = count
                GCoreUserData.foldedDriving[i] = GCoreUserData.averageDriving[i]
                GCoreUserData.foldedCount[i] = GCoreUserData.averageCount[i]
                editor.putInt(lengthKeys[i].toString(), GCoreUserData.userAverageLength[i])
                editor.putInt(countKeys[i].toString(), GCoreUserData.userAverageCount[i])
            }
            editor.apply()
        }

        private fun AddDataList(fileName: String) {
            val dir = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE)
            try {
                val stream = FileOutputStream(File(dir, "DataList.dat"), true)
                stream.write(String.format("%s\r\n", fileName).toByteArray(Charsets.UTF_8))
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
