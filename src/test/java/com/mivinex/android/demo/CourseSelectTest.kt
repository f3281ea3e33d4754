/*
 * Drives the app from GCoreMain's menu buttons, or from the auto-search screen, to PlayPlayMode,
 * then checks what was loaded into GCoreMain.courseData and the hole label that play shows. Clubs
 * are put on the device first, through installCourse or writeRecordedCourse, before a menu button
 * is tapped. Each screen that a worker thread starts is taken with follow. The private helpers
 * chain openGroup, openLeaf and openClub, and all three go through tapRow, which finds a row by
 * the "title" entry of its adapter item.
 */
package com.mivinex.android.demo

import android.app.ListActivity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.TextView
import com.mivinex.android.demo.main.MainAutoSearch
import com.mivinex.android.demo.main.MainCourseSelect
import com.mivinex.android.demo.main.MainSelectRegion
import com.mivinex.android.demo.play.PlayPlayMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.math.cos

/** Choosing a downloaded course and opening it for play: by region, in preview, by GPS, and a recorded one. */
class CourseSelectTest : AppTestBase() {

    @Test
    fun selectCourseByRegionAndClubOpensPlay() {
        val main = startMain()
        installCourse(50100201, "SunriseHills")
        main.findViewById<Button>(R.id.MainMenu_Select).performClick()
        // follow, not next, because the region screen may be started from a worker thread after
        // its list loads.
        val top = follow(MainSelectRegion::class.java)
        val korea = openGroup(top, "Korea")
        val clubs = openLeaf(korea, "Gyeonggi (1)")
        val play = openClub(clubs, "Sunrise Hills")
        // The Preview test below asserts true here, so this flag is the one thing that tells the
        // Select path from the Preview path.
        assertFalse(PlayPlayMode.prevMode)
        assertEquals("SunriseHills", GCoreMain.courseData.clubname_en)
        // The label starts with A on this path but with P in preview, as in "P1 P4 H3" below.
        assertEquals("A1 P4 H3", play.findViewById<TextView>(R.id.tv_holenumber).text.toString())
    }

    @Test
    fun previewCourseThroughTheUsaStatesOpensPlayInPreview() {
        val main = startMain()
        installCourse(10010501, "PalmValley")
        main.findViewById<Button>(R.id.MainMenu_Preview).performClick()
        val top = follow(MainSelectRegion::class.java)
        val usa = openGroup(top, "USA")
        val clubs = openLeaf(usa, "California (1)")
        val play = openClub(clubs, "Palm Valley")
        assertTrue(PlayPlayMode.prevMode)
        assertEquals("P1 P4 H3", play.findViewById<TextView>(R.id.tv_holenumber).text.toString())
    }

    @Test
    fun autoSearchFindsTheClubAroundTheFixAndOpensPlay() {
        val main = startMain()
        installCourse(50100201, "SunriseHills")
        installCourse(10010501, "PalmValley")
        main.findViewById<Button>(R.id.MainMenu_Auto).performClick()
        val auto = follow(MainAutoSearch::class.java)
        // The fix lies inside SunriseHills. draw then runs the search view's onDraw, so without it
        // no play screen is started and follow times out after its 20 seconds.
        gps(127.100000, 37.301735)
        draw(auto)
        val play = follow(PlayPlayMode::class.java)
        assertEquals("SunriseHills", GCoreMain.courseData.clubname_en)
        // 1 marks the auto-search load, unlike the 2 that loadCourse sets when it imitates the
        // course list.
        assertEquals(1, GCoreMain.courseData.load_type)
        assertEquals("A1 P4 H3", play.findViewById<TextView>(R.id.tv_holenumber).text.toString())
    }

    @Test
    fun autoSearchDrawsADownloadedClubAtItsDistanceEast() {
        val main = startMain()
        installCourse(50100201, "SunriseHills")
        main.findViewById<Button>(R.id.MainMenu_Auto).performClick()
        follow(MainAutoSearch::class.java)
        // Due west of the club's centre and outside it, heading north (a fix with speed sets the bearing).
        gps(127.05, 37.292099, speed = 1f)
        // The search view is drawn alone onto a canvas of display size. drawn() would return only
        // strings, while this test needs each label's x from the shadow canvas's text history.
        val canvas = Canvas(Bitmap.createBitmap(GCoreMain.displayWidth, GCoreMain.displayHeight, Bitmap.Config.ARGB_8888))
        MainAutoSearch.viewAutoSearch!!.draw(canvas)
        val texts = (0 until shadowOf(canvas).textHistoryCount).map { shadowOf(canvas).getDrawnTextEvent(it) }
        // The first text ending in "km" is the ring scale, for example "2km" parsed as 2.0.
        val kmPerRing = texts.first { it.text.endsWith("km") }.text.removeSuffix("km").toDouble()
        val label = texts.first { it.text == "Sunrise Hills" }
        // 6800 px a degree at 1 km a ring; a degree of longitude shrinks with the cosine of the latitude.
        val east = (127.106775 - 127.05) * cos(Math.toRadians(37.292099)) * 6800 / kmPerRing * GCoreMain.dispDensity
        // Example: 0.056775° × cos 37.29° ≈ 0.04518, × 6800 ≈ 307 px at 1 km a ring and density 1.
        // The label is expected at half the width plus the fixed 8 plus those 307 px, within 2 px.
        assertEquals(GCoreMain.displayWidth / 2 + 8 + east, label.x.toDouble(), 2.0)
    }

    @Test
    fun autoSearchSearchesAgainAfterTheClubIsFoundTwiceWithinFiveSeconds() {
        val main = startMain()
        installCourse(50100201, "SunriseHills")
        // The map is gone from the device, so loading it fails and the search screen stays.
        File(app.getDir("Course\\501002\\01", 0), "SunriseHills.dat").delete()
        main.findViewById<Button>(R.id.MainMenu_Auto).performClick()
        val auto = follow(MainAutoSearch::class.java)
        gps(127.100000, 37.301735)
        draw(auto)
        val first = latestDialog()!!
        // The first loading dialog closes once the load fails.
        waitFor { !first.isShowing }
        gps(127.100000, 37.301735)
        draw(auto)
        // Thread.sleep lets five seconds of real time pass, which later() on the looper would not.
        Thread.sleep(5000)
        gps(127.100000, 37.301735)
        draw(auto)
        assertTrue(latestDialog() !== first)  // a second search, with its own loading dialog
    }

    @Test
    fun myCourseRowListsARecordedCourseAndLoadsItForPlay() {
        val main = startMain()
        writeRecordedCourse("20240512093000", "Home Links")
        main.findViewById<Button>(R.id.MainMenu_Select).performClick()
        val top = follow(MainSelectRegion::class.java)
        // The "(1)" counts the single line written to MyCourseList.dat.
        val clubs = openLeaf(top, "My Course (1)")
        val play = openClub(clubs, "Home Links")
        val course = GCoreMain.courseData
        assertTrue(course.f_mycc)
        // 18 is the hole count written: hole 1, then holes 2..18.
        assertEquals(18, course.course_unit)
        // 127.2001 is the first coordinate on hole 1's T line.
        assertEquals(127.2001, course.hole[0]!!.teebox.data[0]!!.x, 1e-6)
        assertEquals("A1 P4 H7", play.findViewById<TextView>(R.id.tv_holenumber).text.toString())
    }

    /** The recorded course as AdvanceCourseRecording's SaveRecordingData writes it: hole 1 marked, the rest empty. */
    private fun writeRecordedCourse(stamp: String, name: String) {
        val dir = app.getDir("MyCourse", 0)
        // The name is the stamp's first ten characters, an underscore, the whole stamp and ".dat",
        // and the list line below refers to it by that name.
        val fileName = stamp.substring(0, 10) + "_" + stamp + ".dat"
        File(dir, "MyCourseList.dat").writeText("501000 $fileName $stamp \"$name\"\r\n")
        val text = StringBuilder()
        text.append("T 1 2 127.2001 37.4001\r\n 0 0 50 20\r\n")
        text.append("I 1 1 127.2001 37.4015\r\n 0 0\r\n")
        text.append("G 1 48 127.2000 37.4030")
        // 48 pairs follow "G 1 48", broken into lines at j = 0, 20 and 40, so 20, 20 and 8 pairs.
        // x is 4j; y climbs by 8 to 184 at j = 23, is 192 at j = 24, then falls back to 8 at j =
        // 47.
        for (j in 0 until 48) {
            if (j % 20 == 0) text.append("\r\n")
            text.append(" ${j * 4} ${if (j < 24) j * 8 else (48 - j) * 8}")
        }
        text.append("\r\nGC 1 1 127.2001 37.4031\r\n 0 0\r\n")
        text.append("A 4 7 0\r\n \"NONE\"\r\nEOF 1 1\r\n")
        for (hole in 2..18) text.append("A 4 0 0\r\n \"NONE\"\r\nEOF 1 $hole\r\n")
        File(dir, fileName).writeText(text.toString())
    }

    /** Taps a group row and follows the region screen it opens once its list is loaded. */
    private fun openGroup(list: MainSelectRegion, title: String): MainSelectRegion {
        tapRow(list, title)
        return follow(MainSelectRegion::class.java)
    }

    /** Taps an area row and follows the course list it opens. */
    private fun openLeaf(list: MainSelectRegion, title: String): MainCourseSelect {
        tapRow(list, title)
        return follow(MainCourseSelect::class.java)
    }

    /** Taps a club, which shows the loading dialog while the map loads, then play opens. */
    private fun openClub(list: MainCourseSelect, title: String): PlayPlayMode {
        tapRow(list, title)
        // The tap must show the loading dialog at once, before follow idles the looper through the
        // load.
        assertTrue(latestDialog()!!.isShowing)
        return follow(PlayPlayMode::class.java)
    }

    private fun tapRow(list: ListActivity, title: String) {
        val view = list.listView
        val adapter = view.adapter
        // Titles are matched exactly with indexOf, so a test must name the full title including
        // any count, such as "Gyeonggi (1)".
        val rows = (0 until adapter.count).map { (adapter.getItem(it) as Map<*, *>)["title"].toString() }
        val position = rows.indexOf(title)
        assertTrue("$title not in $rows", position >= 0)
        view.performItemClick(adapter.getView(position, null, view), position, adapter.getItemId(position))
    }
}
