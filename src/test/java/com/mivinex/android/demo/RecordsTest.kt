/*
 * Robolectric tests that work the course-recording and view-record screens through their buttons,
 * lists and touches, then check what they wrote to app storage and what the static loaders read
 * back. The recording tests build courses with recordFirstHole, mark and save, read
 * MyCourseList.dat, and reload the result through GCoreParsing and GCoreMain.TypeCourse_. The
 * view-record tests save one-hole rounds with playRound, read DataList.dat with roundFiles, and
 * inspect the list through rows. Static state outlives a single test, so PlaySetScore.startTime,
 * AdvanceViewRecord.recordModified and GCoreParsing.myCourseChanged are reset before or after
 * every test.
 */
package com.mivinex.android.demo

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.mivinex.android.demo.advance.AdvanceCourseRecording
import com.mivinex.android.demo.advance.AdvanceViewRecord
import com.mivinex.android.demo.main.MainAutoSearch
import com.mivinex.android.demo.play.PlayPlayMode
import com.mivinex.android.demo.play.PlayScoreCard
import com.mivinex.android.demo.play.PlaySetScore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class RecordsTest : AppTestBase() {

    /**
     * Runs before every test and resets static fields that a previous test may have left set: the
     * start-time year is cleared and the record list is marked modified.
     */
    @Before
    fun noRoundYet() {
        PlaySetScore.startTime.wYear = 0
        AdvanceViewRecord.recordModified = true
    }

    /**
     * Runs after every test, including one that failed.
     */
    @After
    fun recordedCoursesAreGone() {
        // this test's files go with it; GCoreParsing must not keep listing its courses
        GCoreParsing.myCourseChanged = true
    }

    /**
     * Every UI step in these tests clicks and then calls idle before the caller reads the screen.
     */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Builds a fresh view for each adapter position with getView(position, null, list) and maps it
     * through texts, giving one list of strings per row. The tests read index 0 as the date
     * column, index 1 as the name and, in the record list, index 2 as the score.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { texts(list.adapter.getView(it, null, list)) }


    // ---- course recording ----

    /** Stands at lon/lat, picks the row (teebox, IP, ...) and presses its mark button. */
    private fun mark(rec: Activity, row: Int, markButton: Int, lon: Double, lat: Double) {
        // The GPS position is set before the row is picked. The visibility check makes a row that
        // does not reveal its mark button fail here, instead of letting the click go nowhere.
        gps(lon, lat)
        click(rec, row)
        draw(rec)
        assertEquals(View.VISIBLE, rec.findViewById<View>(markButton).visibility)
        click(rec, markButton)
    }

    /**
     * Saving moves the screen on to the next hole, so the hole label is polled with waitFor until
     * it shows nextHole.
     */
    private fun save(rec: Activity, nextHole: String) {
        click(rec, R.id.recording_save)
        waitFor { rec.findViewById<Button>(R.id.recording_hole).text.toString() == nextHole }
    }

    /** Starts a new course named name and records hole 1 (par 5, handicap 3) with every kind of mark. */
    private fun recordFirstHole(main: GCoreMain, name: String): Activity {
        // Menu item 3 of advanced opens the recording screen, as the next line asserts.
        val rec = advanced(main, 3)
        assertTrue(rec is AdvanceCourseRecording)
        click(rec, R.id.recording_newcourse)
        rec.findViewById<EditText>(R.id.et_recordingname).setText(name)
        // Pressing Enter in the name field commits the typed name.
        rec.findViewById<EditText>(R.id.et_recordingname).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // After one parup click the par reads 5, and after two handicapup clicks the handicap
        // reads 3. The screen therefore starts a new course at par 4, handicap 1.
        click(rec, R.id.recording_parup)
        click(rec, R.id.recording_handicapup)
        click(rec, R.id.recording_handicapup)
        assertEquals("Par: 5", rec.findViewById<Button>(R.id.recording_par).text.toString())
        assertEquals("Handi: 3", rec.findViewById<Button>(R.id.recording_handicap).text.toString())
        click(rec, R.id.recording_recording)
        mark(rec, R.id.recording_teebox, R.id.recording_teeboxmark, 126.900000, 37.500000)
        mark(rec, R.id.recording_ip, R.id.recording_ipmark, 126.900000, 37.501500)
        // Two bunker marks on the same hole become one bunker with two points. The load check
        // expects bk_cnt 1, with data[0] and data[1] matching these two positions.
        mark(rec, R.id.recording_bunker, R.id.recording_bunkermark, 126.900300, 37.502000)
        mark(rec, R.id.recording_bunker, R.id.recording_bunkermark, 126.900500, 37.502300)
        mark(rec, R.id.recording_water, R.id.recording_watermark, 126.899500, 37.501000)
        mark(rec, R.id.recording_green, R.id.recording_greenmark, 126.900000, 37.503000)
        // The second green mark is the one loaded back as center[0], at 37.503200.
        mark(rec, R.id.recording_green, R.id.recording_greenmark, 126.900000, 37.503200)
        save(rec, "Hole: 2")
        return rec
    }

    /**
     * The tolerance of 1e-4 degrees is about 11 m of latitude.
     */
    private fun near(x: Double, y: Double, p: GCoreMain.TypeData_?) {
        assertEquals(x, p!!.x, 1e-4)
        assertEquals(y, p.y, 1e-4)
    }

    @Test
    fun aCourseRecordedHoleByHoleIsSavedWithItsMarksAndPlayableAsMyCourse() {
        val main = startMain()
        val rec = recordFirstHole(main, "Home Links")
        // hole 2: par 3, its tee and only the green's centre
        click(rec, R.id.recording_pardown)
        click(rec, R.id.recording_recording)
        mark(rec, R.id.recording_teebox, R.id.recording_teeboxmark, 126.901500, 37.503300)
        // The green row is picked while standing away from hole 2's tee. recordingnext switches
        // the green target to "Center", so greenmark records only a centre at 126.901, 37.5.
        gps(126.901000, 37.500000)
        click(rec, R.id.recording_green)
        click(rec, R.id.recording_recordingnext)
        draw(rec)
        assertEquals("Center", rec.findViewById<TextView>(R.id.recording_greentarget).text.toString())
        click(rec, R.id.recording_greenmark)
        save(rec, "Hole: 3")

        // MyCourseList.dat holds one line per recorded course. Its space-separated fields give the
        // course file name at index 1 and the stamp passed to InitCourse at index 2, and the line
        // ends with the quoted course name.
        val dir = app.getDir("MyCourse", Context.MODE_PRIVATE)
        val entry = File(dir, "MyCourseList.dat").readLines()
        assertEquals(1, entry.size)
        val fields = entry[0].split(" ")
        assertTrue(entry[0], entry[0].endsWith("\"Home Links\""))
        assertTrue(File(dir, fields[1]).exists())
        val stamp = fields[2]

        // The My Course list of GCoreParsing finds it where it was recorded, and loads it.
        GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(99999999))
        // Loading zone 99999999 lists the recorded courses.
        assertEquals(1, GCoreParsing.clubListData.pubCnt)
        assertEquals("Home Links", GCoreParsing.clubListData.pubList[0]!!.nameKor)
        // SearchCC is given the hole-1 IP point and must return the asserted value.
        assertEquals(0x8000, GCoreParsing.SearchCC(126.900000, 37.501500, null))
        val course = GCoreMain.TypeCourse_()
        // InitCourse loads the course by area 99999999 and the stamp from the list line.
        assertTrue(GCoreParsing.InitCourse(99999999, stamp, course, false))
        val h1 = course.hole[0]!!
        assertEquals(5, h1.advice.par_cnt)
        assertEquals(3, h1.advice.handicap)
        near(126.900000, 37.500000, h1.teebox.data[0])
        near(126.900000, 37.501500, h1.IP.data[0])
        assertEquals(1, h1.bk_cnt)
        near(126.900300, 37.502000, h1.bunker[0]!!.data[0])
        near(126.900500, 37.502300, h1.bunker[0]!!.data[1])
        assertEquals(1, h1.wt_cnt)
        near(126.899500, 37.501000, h1.water[0]!!.data[0])
        near(126.900000, 37.503200, h1.center[0])
        val h2 = course.hole[1]!!
        assertEquals(3, h2.advice.par_cnt)
        assertEquals(2, h2.advice.handicap)
        near(126.901500, 37.503300, h2.teebox.data[0])
        near(126.901000, 37.500000, h2.center[0])
    }

    /** The green preview is centred on MapPolygonCenter: the centroid, whichever way the outline runs, however wide. */
    @Test
    fun mapPolygonCentreIsTheCentroidOfAClockwiseOrAWideOutline() {
        // The vararg alternates x and y, so count is the number of pairs. Each pair fills one
        // TypeData_ point of the outline.
        fun centre(vararg xy: Double) = GCorePolygon.MapPolygonCenter(GCoreMain.TypeMapdata_().apply {
            count = xy.size / 2
            for (i in 0 until count) data[i] = GCoreMain.TypeData_().apply { x = xy[2 * i]; y = xy[2 * i + 1] }
        })
        // a green 40 m across, listed clockwise
        near(126.9002, 37.5032, centre(126.9000, 37.5030, 126.9000, 37.5034, 126.9004, 37.5034, 126.9004, 37.5030))
        // an outline 0.06 degrees across
        near(126.94, 37.53, centre(126.90, 37.53, 126.96, 37.50, 126.96, 37.56))
    }

    @Test
    fun theListOpensARecordedCourseAndDeletesIt() {
        val main = startMain()
        val rec = recordFirstHole(main, "Back Nine")
        // Going back and confirming with ok leaves recording and shows the course list.
        back(rec)
        ok()
        val list = rec.findViewById<ListView>(R.id.lv_recordinglist)
        assertEquals(View.VISIBLE, rec.findViewById<View>(R.id.courserecording_list).visibility)
        val row = rows(list)
        assertEquals(1, row.size)
        assertEquals("Back Nine", row[0][1])
        // The date column is an eight-digit value that starts with 20.
        assertTrue(row[0][0].matches(Regex("20\\d{6}")))

        // Opening it reads the hole back: par, handicap and both green marks (the preview opens).
        click(rec, R.id.recording_holenext)   // opening starts at hole 1 whatever hole was shown
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        waitFor { rec.findViewById<View>(R.id.recording_scorecard).visibility == View.VISIBLE }
        assertEquals("Hole: 1", rec.findViewById<Button>(R.id.recording_hole).text.toString())
        assertEquals("Par: 5", rec.findViewById<Button>(R.id.recording_par).text.toString())
        assertEquals("Handi: 3", rec.findViewById<Button>(R.id.recording_handicap).text.toString())
        click(rec, R.id.recording_recording)
        click(rec, R.id.recording_recordingpreview)
        assertEquals(View.VISIBLE, rec.findViewById<View>(R.id.recording_preview).visibility)
        // Three backs and an ok return from the preview to the list.
        back(rec)
        back(rec)
        back(rec)
        ok()

        // In delete mode every row's name starts with "<Del>". Clicking a row and confirming with
        // ok deletes that course.
        click(rec, R.id.recording_delete)
        assertTrue(rows(list)[0][1].startsWith("<Del>"))
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        ok()
        assertEquals(0, list.adapter.count)
        val dir = app.getDir("MyCourse", Context.MODE_PRIVATE)
        // Only the list file is left in the directory. The course's own data file is removed.
        assertEquals(listOf("MyCourseList.dat"), dir.list()!!.toList())
        GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(99999999))
        assertEquals(0, GCoreParsing.clubListData.pubCnt)
    }

    @Test
    fun autoSearchFindsARecordedCourseOnlyAroundItsOwnTees() {
        val main = startMain()
        val rec = recordFirstHole(main, "Home Links")
        click(rec, R.id.recording_recording)
        // Hole 2 gets only a tee mark, at 126.9015, 37.5033.
        mark(rec, R.id.recording_teebox, R.id.recording_teeboxmark, 126.901500, 37.503300)   // hole 2
        save(rec, "Hole: 3")
        back(rec)
        ok()
        // A second course 1.7 km north, of one hole, started a second later (files are named by the second)
        Thread.sleep(1000)
        click(rec, R.id.recording_newcourse)
        rec.findViewById<EditText>(R.id.et_recordingname).setText("North Links")
        rec.findViewById<EditText>(R.id.et_recordingname).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        click(rec, R.id.recording_recording)
        mark(rec, R.id.recording_teebox, R.id.recording_teeboxmark, 126.900000, 37.515000)
        save(rec, "Hole: 2")
        back(rec)
        ok()
        // The Home Links row is found by name, because the order of the two rows is not fixed.
        // Deleting it leaves only North Links, so the count is 1.
        click(rec, R.id.recording_delete)
        val list = rec.findViewById<ListView>(R.id.lv_recordinglist)
        val first = rows(list).indexOfFirst { it[1].endsWith("Home Links") }
        list.performItemClick(list.adapter.getView(first, null, list), first, 0)
        ok()
        assertEquals(1, list.adapter.count)

        main.findViewById<Button>(R.id.MainMenu_Auto).performClick()
        val auto = follow(MainAutoSearch::class.java)
        gps(126.900000, 37.500000)                           // the deleted course's first tee
        draw(auto)
        Thread.sleep(1000)                                   // time enough to load a course found
        idle()
        // Standing at a tee of the deleted course must not start PlayPlayMode.
        assertNotEquals(PlayPlayMode::class.java.name, shadowOf(auto).peekNextStartedActivity()?.component?.className)
        // North Links' only tee mark was recorded at this point, so auto search follows to
        // PlayPlayMode and loads it.
        gps(126.900000, 37.515000)
        draw(auto)
        follow(PlayPlayMode::class.java)
        assertEquals("North Links", GCoreMain.courseData.clubname_kr)
    }

    // ---- view record ----

    /** Plays a round of one hole scored label on the club (as the score card's Set-score does). */
    private fun playRound(main: GCoreMain, area: Int, nameEng: String, label: String) {
        // The course is installed and loaded, then the score card is opened and Set-score is
        // pressed. The spinner row whose text equals label is picked, and the score is saved.
        installCourse(area, nameEng)
        loadCourse(area, nameEng, main)
        val card = start(PlayScoreCard::class.java)
        card.findViewById<Button>(R.id.bt_setscore).performClick()
        val set = next(card)
        val spin = set.findViewById<Spinner>(R.id.spin_score)
        // first throws if no spinner row shows label, which fails the test.
        spin.setSelection((0 until spin.adapter.count).first { spin.adapter.getItem(it).toString() == label })
        idle()
        click(set, R.id.bt_savescore)
    }

    /**
     * DataList.dat holds one non-blank line per saved round. Its first 8 characters match the
     * list's date column.
     */
    private fun roundFiles() =
        File(app.getDir("UserData", Context.MODE_PRIVATE), "DataList.dat").readLines().filter { it.isNotBlank() }

    @Test
    fun theRecordListShowsSavedRoundsAndSortsThem() {
        val main = startMain()
        // Hole 1 is scored "+2 Double" and "-1 Birdie"; the list then shows 6* and 3*, consistent
        // with par 4 plus 2 and par 4 minus 1.
        playRound(main, 10010501, "PalmValley", "+2 Double")
        playRound(main, 50100301, "MaplePines", "-1 Birdie")
        assertEquals(2, roundFiles().size)

        val view = advanced(main, 2)
        assertTrue(view is AdvanceViewRecord)
        val list = view.findViewById<ListView>(R.id.lv_recordlist)
        val shown = rows(list)
        assertEquals(2, shown.size)
        // The list shows each club's display name, such as "Palm Valley", rather than the nameEng
        // used to install it.
        assertTrue(shown.toString(), shown.contains(listOf(roundFiles()[0].substring(0, 8), "Palm Valley", "6*")))
        assertTrue(shown.toString(), shown.contains(listOf(roundFiles()[1].substring(0, 8), "Maple Pines CC", "3*")))

        // The first score-sort click may order either way, so only the set of orders is checked. A
        // second click must reverse it, and the club button is checked the same way.
        click(view, R.id.bt_recordscore)
        val first = rows(list).map { it[2] }
        assertTrue(first.toString(), first == listOf("3*", "6*") || first == listOf("6*", "3*"))
        click(view, R.id.bt_recordscore)
        assertEquals(first.reversed(), rows(list).map { it[2] })
        click(view, R.id.bt_recordclub)
        val clubs = rows(list).map { it[1] }
        click(view, R.id.bt_recordclub)
        assertEquals(clubs.reversed(), rows(list).map { it[1] })
    }

    @Test
    fun aRoundOpenedFromTheListTakesAScoreEditAndIsDeleted() {
        val main = startMain()
        playRound(main, 10010501, "PalmValley", "+2 Double")
        val view = advanced(main, 2) as AdvanceViewRecord
        val list = view.findViewById<ListView>(R.id.lv_recordlist)
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        waitFor { view.findViewById<View>(R.id.viewrecord_detail).visibility == View.VISIBLE }

        // Score button of the Valley card -> hole 1 -> modify: +1 by touch, 3 putts, 2 O.B.
        val base = view.findViewById<View>(R.id.record_scorecardbase)
        // This opens hole scoring from the card's Score button.
        views(base).filterIsInstance<Button>().first { it.text.toString() == "Score" }.performClick()
        click(view, R.id.record_modifyscore)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.record_setscore).visibility)
        val d = GCoreMain.dispDensity
        // ViewRecordScore is found by type anywhere under the score-card view.
        val board = views(view.findViewById(R.id.record_scorecard)).first { it is AdvanceViewRecord.ViewRecordScore }
        // Touch coordinates are in pixels, so dp values are scaled by dispDensity. Rows are 40 dp
        // tall starting at 120 dp, and adding 20 dp aims at a row's middle. Row 4 is +1 when rows
        // run -3, -2, -1, 0, +1; x = 50 dp is the score column and x = 180 dp is the putts column.
        tap(board, 50 * d, (120 + 4 * 40 + 20) * d)   // scoreMin -3 for par 4: row 4 is +1
        tap(board, 180 * d, (120 + 3 * 40 + 20) * d)  // putts row 3
        // Spinner position 2 is saved as an out_bound of 2.
        view.findViewById<Spinner>(R.id.spin_ob1).setSelection(2)
        idle()
        click(view, R.id.record_savescore)

        val round = AdvanceViewRecord._record_()
        // Reading the saved file back is the only way to tell that the edit reached storage.
        assertTrue(AdvanceViewRecord.GetRecordData(roundFiles()[0], round))
        val r = round.record[0]!!.result[0]!!
        assertEquals(listOf(1, 3, 2), listOf(r.score, r.putting, r.out_bound))

        back(view)
        assertEquals(View.VISIBLE, base.visibility)
        // the record's Delete comes after each card's own Delete
        views(base).filterIsInstance<Button>().last { it.text.toString() == view.getString(R.string.delete_record) }.performClick()
        ok()
        assertEquals(0, list.adapter.count)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.viewrecord_list).visibility)
        assertTrue(roundFiles().isEmpty())
        // The round's own data file, whose name ends in PalmValley.dat, is removed with its
        // DataList.dat line.
        assertFalse(app.getDir("UserData", Context.MODE_PRIVATE).list()!!.any { it.endsWith("PalmValley.dat") })
    }

    private fun tap(view: View, x: Float, y: Float) {
        // The same timestamp t is used for the ACTION_DOWN, and ACTION_UP comes 50 ms later at the
        // same point, which makes a tap rather than a drag.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }
}
