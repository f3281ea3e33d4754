/*
 * Robolectric tests of score entry across PlayPlayMode, PlayScoreCard and PlaySetScore. They check
 * the texts the score card draws, the static course state in GCoreMain.courseData, and the round
 * that AdvanceViewRecord.GetRecordData reads from DataList.dat. Most tests load PalmValley through
 * palmValley, open play or the card, pick spinner values with pick and save. The tests then
 * compare cardTexts and savedRound with the expected totals and per-hole results. Others cover two
 * players, the back nine of a nine-hole course, deleting cards from a large club, and folding
 * saved shots into the average club distances kept in GCore_Pref.
 */
package com.mivinex.android.demo

import android.app.Activity
import android.app.ListActivity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.Button
import android.widget.Spinner
import com.mivinex.android.demo.advance.AdvanceViewRecord
import com.mivinex.android.demo.play.PlayPlayMenu
import com.mivinex.android.demo.play.PlayPlayMode
import com.mivinex.android.demo.play.PlayScoreCard
import com.mivinex.android.demo.play.PlaySetScore
import downloadserver.MapEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File
import java.util.Locale

class ScoreTest : AppTestBase() {

    /**
     * Runs before every test and clears the static start time's year left by a previous test.
     */
    @Before
    fun noRoundYet() {
        PlaySetScore.startTime.wYear = 0
    }

    /** GCoreMain with PalmValley (9 holes, par 36) downloaded and loaded, as the course list leaves it. */
    private fun palmValley(): GCoreMain {
        val main = startMain()
        installCourse(10010501, "PalmValley")
        loadCourse(10010501, "PalmValley", main)
        return main
    }

    private fun play(main: GCoreMain): PlayPlayMode {
        // The play button on the main screen opens the next activity, which must be PlayPlayMode
        // or the cast throws.
        main.findViewById<Button>(R.id.MainMenu_Play).performClick()
        return next(main) as PlayPlayMode
    }

    /** Picks the spinner row showing label, as the user does in its drop-down. */
    private fun pick(activity: Activity, id: Int, label: String) {
        val spin = activity.findViewById<Spinner>(id)
        val pos = (0 until spin.adapter.count).first { spin.adapter.getItem(it).toString() == label }
        spin.setSelection(pos)
        idle()
    }

    /** The texts the score card's view draws. */
    private fun cardTexts(): List<String> {
        val out = ArrayList<String>()
        val canvas = object : Canvas(Bitmap.createBitmap(1080, 3000, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                out.add(text)
            }
        }
        PlayScoreCard.viewScoreCard!!.draw(canvas)
        return out
    }

    /**
     * Each test here saves a single round, so a DataList.dat with other than one line fails the
     * test.
     */
    private fun savedRound(): AdvanceViewRecord._record_ {
        val dir = app.getDir("UserData", Context.MODE_PRIVATE)
        val files = File(dir, "DataList.dat").readLines().filter { it.isNotBlank() }
        assertEquals(1, files.size)
        val round = AdvanceViewRecord._record_()
        assertTrue(AdvanceViewRecord.GetRecordData(files[0], round))
        return round
    }

    @Test
    fun scoreSetFromTheScoreCardShowsOnTheCardAndIsSavedAsARound() {
        val play = play(palmValley())
        play.findViewById<Button>(R.id.bt_scorecard).performClick()
        val card = next(play) as PlayScoreCard
        // Before any score the card shows par as the total: front nine 36, back 0.
        assertTrue(cardTexts().contains("Total: 36 + 0 = 36"))

        card.findViewById<Button>(R.id.bt_setscore).performClick()
        val set = next(card) as PlaySetScore
        assertTrue(texts(set).toString(), texts(set).contains("Hole: P1   Par: 4"))
        pick(set, R.id.spin_score, "+1 Bogey")
        pick(set, R.id.spin_putts, "1")
        pick(set, R.id.spin_ob, "1")
        pick(set, R.id.spin_hazard, "2")
        set.findViewById<Button>(R.id.bt_savescore).performClick()
        idle()
        assertTrue(set.isFinishing)

        // A bogey on the par-4 hole 1 raises the front total from 36 to 37.
        val drawn = cardTexts()
        assertTrue(drawn.toString(), drawn.contains("Total: 37 + 0 = 37"))
        assertTrue(drawn.toString(), drawn.contains("Puts/H: 1.0+0.0 = 1.0"))

        val round = savedRound()
        assertEquals("PalmValley", round.nameEng)
        assertEquals(1, round.players)
        assertEquals(9, round.max_holes)
        val hole1 = round.record[0]!!
        assertEquals(4, hole1.parCount)
        // A score is stored relative to par, so "+1 Bogey" is 1. The other values are 1 putt, 1
        // O.B. and 2 hazards, as picked.
        assertEquals(listOf(1, 1, 1, 2), hole1.result[0]!!.let { listOf(it.score, it.putting, it.out_bound, it.hazard) })
        // Hole 2 was never scored and keeps SCORE_NONE.
        assertEquals(PlayScoreCard.SCORE_NONE, round.record[1]!!.result[0]!!.score)
    }

    @Test
    fun fromThePlayScreenSaveMovesToTheHoleTheGpsFoundAndCancelStays() {
        val play = play(palmValley())
        val course = GCoreMain.courseData
        // This point is on hole 1, so curr_hole is 0.
        gps(-117.200000, 33.001649)
        draw(play)
        assertEquals(0, course.curr_hole)

        // A long click on the card button opens score entry directly.
        play.findViewById<Button>(R.id.bt_scorecard).performLongClick()
        var set = next(play) as PlaySetScore
        // Cancel leaves the score unset, sets f_cancel and leaves detailedScore at 0.
        set.findViewById<Button>(R.id.bt_cancelscore).performClick()
        idle()
        assertTrue(set.isFinishing)
        assertTrue(course.f_cancel)
        assertEquals(0, PlaySetScore.detailedScore)
        assertEquals(PlayScoreCard.SCORE_NONE, course.hole[0]!!.result!![0]!!.score)

        play.findViewById<Button>(R.id.bt_scorecard).performLongClick()
        set = next(play) as PlaySetScore
        // Walking on to hole 2 while the entry is open does not move play yet.
        gps(-117.198393, 33.002587)
        draw(play)
        assertEquals(0, course.curr_hole)
        pick(set, R.id.spin_score, "0 Par")
        set.findViewById<Button>(R.id.bt_savescore).performClick()
        idle()
        // Saving moves play to hole 2 (curr_hole 1), the hole the GPS found while the entry was
        // open.
        assertEquals(1, course.curr_hole)
        assertEquals(0, PlaySetScore.detailedScore)
        assertEquals(0, course.hole[0]!!.result!![0]!!.score)
        assertEquals(0, savedRound().record[0]!!.result[0]!!.score)
    }

    private fun players(set: Activity) = set.findViewById<android.widget.LinearLayout>(R.id.setscore_players)

    private fun player(set: Activity, name: String) {
        val row = players(set)
        (0 until row.childCount).map { row.getChildAt(it) as Button }.first { it.text.toString() == name }.performClick()
        idle()
    }

    @Test
    fun withTwoPlayersSaveKeepsTheShownPlayerAndAllPlayersKeepsBoth() {
        palmValley()
        val card = start(PlayScoreCard::class.java)
        // Naming player 1 adds a second player, so maxPlayers becomes 2.
        card.findViewById<Button>(R.id.bt_player1).performClick()
        val name = card.findViewById<android.widget.EditText>(R.id.et_playername)
        name.setText("Kim")
        name.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER))
        assertEquals(2, PlayScoreCard.maxPlayers)
        val shownPlayer = PlayScoreCard.currPlayer

        card.findViewById<Button>(R.id.bt_setscore).performClick()
        var set = next(card)
        assertEquals(listOf("My Score", "Kim"), texts(players(set)))
        player(set, "My Score")
        pick(set, R.id.spin_score, "-1 Birdie")
        player(set, "Kim")
        pick(set, R.id.spin_score, "+2 Double")
        pick(set, R.id.spin_ob, "1")
        // Save stores only the player shown last, Kim, with score 2. The other player's birdie is
        // dropped, so hole[0] stays SCORE_NONE.
        set.findViewById<Button>(R.id.bt_savescore).performClick()
        idle()
        val hole = GCoreMain.courseData.hole[0]!!.result!!
        assertEquals(PlayScoreCard.SCORE_NONE, hole[0]!!.score)
        assertEquals(2, hole[1]!!.score)
        assertEquals(shownPlayer, PlayScoreCard.currPlayer)

        card.findViewById<Button>(R.id.bt_setscore).performClick()
        set = next(card)
        player(set, "Kim")
        pick(set, R.id.spin_score, "+3 Triple")
        player(set, "My Score")
        pick(set, R.id.spin_score, "-1 Birdie")
        // Save-all stores both players: -1 for My Score and 3 for Kim, and Kim's earlier O.B. of 1
        // is kept.
        set.findViewById<Button>(R.id.bt_saveall).performClick()
        idle()
        val round = savedRound()
        assertEquals(2, round.players)
        assertEquals(listOf("My Score", "Kim"), round.playerNames.take(2))
        assertEquals(listOf(-1, 3), round.record[0]!!.result.take(2).map { it!!.score })
        assertEquals(1, round.record[0]!!.result[1]!!.out_bound)
    }

    @Test
    fun theSecondPassOfANineHoleCourseIsScoredOnTheSecondCardAndSavedAsTheBackNine() {
        palmValley()
        val card = start(PlayScoreCard::class.java)
        val cards = card.findViewById<android.view.ViewGroup>(R.id.view_scorecardbase)
        fun all(v: android.view.View): List<android.view.View> =
            listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        // The search walks the whole view tree under the card base. Two Score buttons mean two
        // 9-hole cards, and the second is the back nine.
        val scoreButtons = all(cards).filterIsInstance<Button>().filter { it.text.toString() == "Score" }
        assertEquals(2, scoreButtons.size)
        scoreButtons[1].performClick()
        val set = next(card)
        assertTrue(texts(set).toString(), texts(set).contains("Hole: P10   Par: 4"))
        pick(set, R.id.spin_score, "+1 Bogey")
        set.findViewById<Button>(R.id.bt_savescore).performClick()
        idle()

        // The back-nine bogey gives 36 + 37 = 73. The round is saved with 18 holes, the score at
        // record[9] and hole 1 unscored.
        assertTrue(cardTexts().toString(), cardTexts().contains("Total: 36 + 37 = 73"))
        val round = savedRound()
        assertEquals(18, round.max_holes)
        assertEquals(PlayScoreCard.SCORE_NONE, round.record[0]!!.result[0]!!.score)
        assertEquals(1, round.record[9]!!.result[0]!!.score)
        assertEquals(4, round.record[9]!!.parCount)
    }

    /** A club of `courses` courses of `unit` holes (captions A, B, ...), written as a download leaves it, then loaded. */
    private fun bigClub(main: GCoreMain, courses: Int, unit: Int) {
        // A course is written as text lines: a header, one K line per course captioned 'A' + c -
        // 1, and per hole a tee and an advice line. The tee sits at longitude 127.1 + c × 0.01 and
        // latitude 37.3 + h × 0.001, so course 2, hole 3 is at 127.12, 37.303.
        val text = StringBuilder("V 4.1 4.10\nC 50100401 BigOaks \"Big Oaks\"\nN $courses $unit ${courses * unit} 0\n")
        for (c in 1..courses) text.append("K $c ${'A' + c - 1} \"${'A' + c - 1}\"\n")
        for (c in 1..courses) for (h in 1..unit)
            text.append(String.format(Locale.US, "T 1 1 %.6f %.6f\n 0 0\nA 4 %d 0 \"NONE\"\nEOF %d %d\n", 127.1 + c * 0.01, 37.3 + h * 0.001, h, c, h))
        // The directory name splits area 50100401 into 501004 and 01.
        val dir = app.getDir("Course\\501004\\01", Context.MODE_PRIVATE)
        File(dir, "BigOaks.dat").writeBytes(MapEncoder.encode(text.toString().toByteArray()))
        loadCourse(50100401, "BigOaks", main)
    }

    /** Scores hole 1 of every course, picked in the play screen's hole dialog; then deletes the first card. */
    private fun scoreEachCourseThenDeleteTheFirst(main: GCoreMain, nextsPerCourse: Int): List<String> {
        val play = play(main)
        // The first course is scored as loaded. For each later course, "Next" is pressed
        // nextsPerCourse times in the hole dialog, then hole "1" is picked.
        repeat(GCoreMain.courseData.course_cnt) { c ->
            if (c > 0) {
                play.findViewById<Button>(R.id.bt_selecthole).performClick()
                val holes = latestDialog()!!.window!!.decorView
                repeat(nextsPerCourse) { button(holes, "Next").performClick() }
                button(holes, "1").performClick()
            }
            // Hole 1 of the current course is saved with whatever score the entry shows.
            play.findViewById<Button>(R.id.bt_scorecard).performLongClick()
            next(play).findViewById<Button>(R.id.bt_savescore).performClick()
            idle()
        }
        play.findViewById<Button>(R.id.bt_scorecard).performClick()
        val card = next(play)
        val cards = card.findViewById<android.view.ViewGroup>(R.id.view_scorecardbase)
        button(cards, "Delete").performClick()
        ok()
        // The captions of the cards left after deleting the first card are returned.
        return texts(cards).filter { it.startsWith("Course ") }
    }

    @Test
    fun deletingANineHoleCourseFromAFullCardLeavesNoCopyOfTheLast() {
        val main = startMain()
        bigClub(main, 6, 9)
        // With six 9-hole courses, deleting course A's card leaves B to F, each once.
        assertEquals(listOf("B", "C", "D", "E", "F").map { "Course $it" }, scoreEachCourseThenDeleteTheFirst(main, 1))
    }

    @Test
    fun deletingAnEighteenHoleCourseFromAFullCardLeavesNoCopyOfTheLast() {
        val main = startMain()
        bigClub(main, 3, 18)
        // With three 18-hole courses, each remaining course has two cards with the same caption,
        // and none is left for A.
        assertEquals(listOf("B", "B", "C", "C").map { "Course $it" }, scoreEachCourseThenDeleteTheFirst(main, 2))
    }

    @Test
    fun aSavedRoundFoldsItsCountedShotsIntoTheAverageDistancesOnce() {
        val prefs = app.getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE)
        // The driver starts at an average of 240 m over 3 counted shots.
        prefs.edit().putInt("key_avg_d1", 240).putInt("key_cnt_d1", 3).commit()
        val main = palmValley()
        val play = play(main)
        fun shot(lat: Double, club: Int) {
            gps(-117.2, lat)
            draw(play)
            play.findViewById<Button>(R.id.bt_selectclub).performClick()
            val select = next(play)
            select.findViewById<Button>(club).performClick()
            select.findViewById<Button>(R.id.bt_selectok).performClick()
            play.findViewById<Button>(R.id.bt_greencenter).performClick()
            // later waits 2000 ms between marks.
            later(2000)
        }
        shot(33.0018, R.id.bt_club_i7)   // the tee shot (driver) is marked first
        shot(33.003, R.id.bt_club_pw)    // 33 m from here to the green: left out
        shot(33.003, R.id.bt_club_sw)    // a mark made by mistake, deleted from the menu
        play.findViewById<Button>(R.id.bt_playmenu).performClick()
        val menu = (next(play) as ListActivity).listView
        menu.performItemClick(menu.adapter.getView(PlayPlayMenu.PLAY_DELETEMARK, null, menu), PlayPlayMenu.PLAY_DELETEMARK, 0)
        // Two saves of the same round must not add the shots twice.
        repeat(2) {
            play.findViewById<Button>(R.id.bt_scorecard).performLongClick()
            next(play).findViewById<Button>(R.id.bt_savescore).performClick()
            idle()
        }

        val averages = advanced(main, 1)
        // The driver's new average is (240 × 3 + drive) / 4 in integer division. For example, a
        // drive of 188 m gives 908 / 4 = 227.
        val drive = metres(-117.200032, 33.000108, -117.2, 33.0018).toInt()
        assertEquals("${(240 * 3 + drive) / 4}", text(averages, R.id.et_aclub_d1))
        assertEquals("${metres(-117.2, 33.0018, -117.2, 33.003).toInt()}", text(averages, R.id.et_aclub_i7))
        // The pitching wedge was left out, so its average and count stay 0.
        assertEquals("0", text(averages, R.id.et_aclub_pw))
        val counts = { listOf("key_cnt_d1", "key_cnt_i7", "key_cnt_pw").map { prefs.getInt(it, -1) } }
        assertEquals(listOf(4, 1, 0), counts())

        // Loaded again, the course starts a round without marks; the last round's shots stay counted once.
        loadCourse(10010501, "PalmValley", main)
        play.findViewById<Button>(R.id.bt_scorecard).performLongClick()
        next(play).findViewById<Button>(R.id.bt_savescore).performClick()
        idle()
        assertEquals(listOf(4, 1, 0), counts())
    }
}
