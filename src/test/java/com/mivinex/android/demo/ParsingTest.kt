/*
 * Tests GCoreParsing against course files put in place by installCourse and loaded by loadCourse.
 * It covers decoding a course into the fields the play screen draws, mapping a position to a hole
 * or to a downloaded club, a cancelled decode, per-area counters built from a club list served by
 * a local DownloadServer, and an adjustment saved and read back. GCoreParsing and GCoreMain keep
 * static state (clubListData, tempCourseList, courseData, a download flag), so each test sets up
 * what it needs and restores the flag itself.
 */
package com.mivinex.android.demo

import android.app.ProgressDialog
import com.mivinex.android.demo.play.PlayAdjustHole
import com.mivinex.android.demo.play.PlayScoreCard
import downloadserver.DownloadServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

/** The parser's rules the course screens rest on: maps, searches, cancel, counters, adjustments. */
class ParsingTest : AppTestBase() {

    @Test
    fun encodedMapLoadsIntoTheFieldsThePlayScreenDraws() {
        val main = startMain()
        installCourse(50100201, "SunriseHills")
        val course = loadCourse(50100201, "SunriseHills", main)
        assertTrue(course.valid)
        assertEquals(4.1, course.zip_ver, 1e-9)
        assertEquals(4.12, course.map_ver, 1e-9)
        assertEquals("Sunrise Hills CC", course.clubname_kr)
        // Two courses of nine holes give max_holes 18, so slots 0 to 17 are filled and slot 18
        // stays null.
        assertEquals(2, course.course_cnt)
        assertEquals(9, course.course_unit)
        assertEquals(18, course.max_holes)
        assertEquals(listOf("A", "B"), course.course_cap.take(2))
        assertEquals(listOf("Sunrise", "Sunset"), course.coursename.take(2))
        assertNull(course.hole[18])
        // Only the first cc_length bytes of pCCBuffer are turned into a string before the prefix
        // is checked.
        assertTrue(String(course.pCCBuffer, 0, course.cc_length).startsWith("SunriseHills Country Club"))

        // Slot 0 is the first hole of the first course and slot 9 the first of the second, since
        // holes follow course by course in steps of course_unit.
        val a1 = course.hole[0]!!
        assertEquals(8, a1.outline.count)
        assertEquals(127.100000, a1.teebox.data[0]!!.x, 1e-9)
        assertEquals(1, a1.gr_cnt)
        assertEquals(37.303470, a1.center[0]!!.y, 1e-9)
        // With no pin placed, pin_center starts at the same latitude as the green centre.
        assertEquals(37.303470, a1.pin_center[0]!!.y, 1e-9)
        assertEquals(3, a1.gs1_cnt)
        assertEquals(110, a1.greenslope[0]!!.number)
        assertEquals(4, a1.advice.par_cnt)
        assertEquals(4, a1.hs_length)
        assertEquals(1, a1.ob_cnt)
        // A freshly loaded hole carries no score, so every result slot starts at SCORE_NONE.
        assertEquals(PlayScoreCard.SCORE_NONE, a1.result[0]!!.score)

        val b1 = course.hole[9]!!
        assertEquals(2, b1.gr_cnt)
        assertEquals(3, b1.gs2_cnt)
        assertEquals(127.100226, b1.center[1]!!.x, 1e-9)
        assertEquals("Two greens: left and right.", b1.advice.comment)
    }

    @Test
    fun searchHoleGivesTheHoleUnderThePositionAndTheSecondPass() {
        val main = startMain()
        installCourse(50100201, "SunriseHills")
        installCourse(10010501, "PalmValley")
        val sunrise = loadCourse(50100201, "SunriseHills", main)
        // SearchHole returns an Int and not a plain index. Here 0x0001 and 0x0002 come back for
        // positions on the first two holes, and 0 where no hole matches.
        assertEquals(0x0001, GCoreParsing.SearchHole(sunrise, 127.100000, 37.301735))
        assertEquals(0x0002, GCoreParsing.SearchHole(sunrise, 127.101694, 37.301884))
        assertEquals(0x0104, GCoreParsing.SearchHole(sunrise, 127.105081, 37.284076))
        assertEquals(0, GCoreParsing.SearchHole(sunrise, 127.1025, 37.3017))

        val palm = loadCourse(10010501, "PalmValley", main)
        // Counting non-null slots up to MAX_HOLE_NUMBERS checks that the second course loaded
        // exactly 18 holes and nothing beyond them.
        assertEquals(18, (0 until GCoreMain.MAX_HOLE_NUMBERS).count { palm.hole[it] != null })
        assertEquals(0x0001, GCoreParsing.SearchHole(palm, -117.200000, 33.001649))
        // With a score recorded on hole 0, the same position now returns 0x8001 instead of 0x0001.
        // The result depends on the score state as well as the position.
        palm.hole[0]!!.result[0]!!.score = 4
        assertEquals(0x8001, GCoreParsing.SearchHole(palm, -117.200000, 33.001649))
    }

    @Test
    fun searchCCGivesTheDownloadedClubAroundThePosition() {
        startMain()
        installCourse(50100201, "SunriseHills")
        installCourse(10010501, "PalmValley")
        // SearchCC's results index into clubListData.memList, so the list around the first
        // position is built first with CheckClubListData.
        GCoreParsing.CheckClubListData(-117.2, 33.0016, false)
        val palm = GCoreParsing.SearchCC(-117.200000, 33.001649, null)
        assertEquals("PalmValley", GCoreParsing.clubListData.memList[palm]!!.nameEng)
        // The second argument names a club. Passing the first club's name still returns the other
        // club for a position on it.
        val sunrise = GCoreParsing.SearchCC(127.100000, 37.301735, "PalmValley")
        assertEquals("SunriseHills", GCoreParsing.clubListData.memList[sunrise]!!.nameEng)
        // A position near no installed club gives a negative index, which callers must check
        // before indexing memList.
        assertTrue(GCoreParsing.SearchCC(127.0, 37.0, null) < 0)
    }

    @Test
    fun cancelledDecodeReturnsFalseAndKeepsTheCourse() {
        val main = startMain()
        installCourse(50100201, "SunriseHills")
        installCourse(10010501, "PalmValley")
        val course = loadCourse(10010501, "PalmValley", main)
        // InitUnZipper is given a ProgressDialog and cancelled at once. The next InitCourse must
        // then return false.
        GCoreCompress.InitUnZipper(ProgressDialog(main))
        GCoreCompress.UnZipperCancel()
        assertFalse(GCoreParsing.InitCourse(50100201, "SunriseHills", course, false))
        // The course object passed in keeps the club it already held, so a cancelled decode leaves
        // earlier data in place.
        assertEquals("PalmValley", course.clubname_en)
    }

    @Test
    fun countersFollowAServerListWithNewOutdatedAndDownloadedClubs() {
        startMain()
        installCourse(50100201, "SunriseHills")
        installCourse(50100301, "MaplePines")
        // The server later raises SunriseHills' version and lists a new Gyeonggi club.
        val data = Files.createTempDirectory("serverdata").toFile()
        // The stub data is copied into a temporary directory so the club list can be rewritten
        // without changing the shared stubs.
        File("stubs/data").copyRecursively(data)
        File(data, "Course_V41/ClubList/501000.dat").writeText(
            "50100201 SunriseHills 4.20 127.106775 37.292099 127.098475 37.304642 127.115076 37.279556 \"Sunrise Hills\"\n" +
            "50100301 MaplePines 3.20 128.406803 37.598783 128.398469 37.604272 128.415136 37.593294 \"Maple Pines\"\n" +
            "50100202 LakeView 4.00 127.2 37.2 127.19 37.21 127.21 37.19 \"Lake View\"\n")
        val changed = DownloadServer.start(0, data)
        System.setProperty("download.server", changed.baseUrl())
        // isDownlaodCourse is a private static field and is reached by reflection under its
        // declared name. It stays true only inside the try and is reset in finally so it cannot
        // leak into later tests.
        val flag = GCoreMain::class.java.getDeclaredField("isDownlaodCourse").apply { isAccessible = true }
        flag.setBoolean(null, true)
        try {
            // Loaded on a worker, as the download screens do (the main thread reuses a loaded zone).
            var loaded = 0
            // join() makes the worker's write to loaded visible here before it is read.
            Thread { loaded = GCoreParsing.LoadClubList(501000) }.apply { start(); join() }
            assertEquals(3, loaded)
            val list = GCoreParsing.clubListData
            fun name(i: Int) = list.memList[GCoreParsing.tempCourseList[i]]!!.nameEng

            // Each Get*Count call also refills tempCourseList, which name() reads, so name(0)
            // always reflects the counter called just before it.
            assertEquals(1, GCoreParsing.GetUpdatedCount(50100000))
            assertEquals("SunriseHills", name(0))
            assertEquals(2, GCoreParsing.GetLocalAreaCount(50100000))
            assertEquals(2, GCoreParsing.GetDownedCount(50100000))
            assertEquals(1, GCoreParsing.GetAddedCount(50100000))
            assertEquals(1, GCoreParsing.GetAddedCount(50100200))
            assertEquals("SunriseHills", name(0))

            // Wider codes count more clubs: GetAreaCount returns 2 for 50100200, 1 for 50100202
            // and 3 for 50100000.
            assertEquals(2, GCoreParsing.GetAreaCount(50100200))
            assertEquals(setOf("SunriseHills", "LakeView"), setOf(name(0), name(1)))
            assertEquals(1, GCoreParsing.GetAreaCount(50100202))
            assertEquals(3, GCoreParsing.GetAreaCount(50100000))

            changed.stop()
            // With the server down, LoadClubList returns NETWORK_FAIL and clubListData is left
            // with zone 0.
            assertEquals(GCoreMain.NETWORK_FAIL, GCoreParsing.LoadClubList(100102))
            assertEquals(0, GCoreParsing.clubListData.zone)
        } finally {
            flag.setBoolean(null, false)
            // The server is stopped again in finally so it goes down even when an assertion fails
            // early.
            changed.stop()
            data.deleteRecursively()
        }
    }

    @Test
    fun adjustmentSavedInCCIniComesBackOnReload() {
        val main = startMain()
        installCourse(50100201, "SunriseHills")
        val course = loadCourse(50100201, "SunriseHills", main)
        // A copy of the tee point is taken before adjusting, so the comparison after reload has
        // the unadjusted value.
        val tee = course.hole[11]!!.teebox.data[0]!!.let { GCoreUtils.SetData(it.x, it.y) }
        val one = course.adjust.one[11]!!
        one.course = 1
        one.hole = 2
        // The offset is +0.0002 on x and -0.0001 on y, and after the reload it is expected exactly
        // on the tee of hole slot 11.
        one.data = GCoreUtils.SetData(0.0002, -0.0001)
        course.adjust.one_f = 1
        assertTrue(PlayAdjustHole.saveAdjustData(course))

        // The reloaded tee equals the original plus the stored offset. The adjustment is applied
        // to the hole geometry at load time, not just kept in adjust.
        val reloaded = loadCourse(50100201, "SunriseHills", main)
        assertEquals(tee.x + 0.0002, reloaded.hole[11]!!.teebox.data[0]!!.x, 1e-9)
        assertEquals(tee.y - 0.0001, reloaded.hole[11]!!.teebox.data[0]!!.y, 1e-9)
        assertEquals(1, reloaded.adjust.one_f)
        assertEquals(2, reloaded.adjust.one[11]!!.hole)
        assertEquals(0.0002, reloaded.adjust.one[11]!!.data.x, 1e-9)
    }
}
