package com.mivinex.android.demo

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.GnssStatus
import android.location.LocationManager
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import com.mivinex.android.demo.main.MainAutoSearch
import com.mivinex.android.demo.play.PlayPlayMode
import com.mivinex.android.demo.play.PlaySetScore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import kotlin.math.roundToInt

/** The play screen on SunriseHills (course A "Sunrise", B "Sunset"), driven by GPS fixes and taps. */
class PlayTest : AppTestBase() {

    @Before
    fun resetPlayState() {
        PlaySetScore.detailedScore = 0
    }

    @Test
    fun followsGpsWithGreenDistances() {
        val play = playOn()
        assertEquals(View.VISIBLE, play.findViewById<View>(R.id.bt_waitgps).visibility)
        gps(127.100000, 37.301735)                         // A1, halfway to the green
        val drawn = drawn(play)
        assertEquals("A1 P4 H3", text(play, R.id.tv_holenumber))
        val centre = metres(127.100000, 37.301735, 127.100000, 37.303470).roundToInt()
        assertEquals("$centre", text(play, R.id.bt_greencenter))
        // Front and back: the nearest and the farthest point of the green's outline.
        val green = GCoreMain.courseData.hole[0]!!.green[0]!!
        val edge = (0 until green.count).map { metres(127.1, 37.301735, green.data[it]!!.x, green.data[it]!!.y) }
        assertEquals("${edge.min().roundToInt()}", text(play, R.id.tv_greenfront))
        assertEquals("${edge.max().roundToInt()}", text(play, R.id.tv_greenback))
        assertTrue("map labels the green with $centre: $drawn", "$centre" in drawn)
        assertEquals(View.INVISIBLE, play.findViewById<View>(R.id.bt_waitgps).visibility)

        gps(127.100000, 37.303000)                         // walking on toward the green
        draw(play)
        assertEquals("${metres(127.1, 37.303, 127.1, 37.30347).roundToInt()}", text(play, R.id.bt_greencenter))
    }

    @Test
    fun nextHoleIsFoundByPosition() {
        val play = playOn()
        gps(127.100000, 37.301735)
        draw(play)
        gps(127.101694, 37.301884)                         // A2 mid: the hole changes, shown from its tee
        draw(play)
        assertEquals("A2 P4 H9", text(play, R.id.tv_holenumber))
        gps(127.101694, 37.301884)                         // the next fix places the player
        draw(play)
        assertEquals("${metres(127.101694, 37.301884, 127.101694, 37.300297).roundToInt()}",
            text(play, R.id.bt_greencenter))
    }

    /** The rules of the hole search: auto result mode, positions between holes, a hole picked by hand. */
    @Test
    fun holeChangeRules() {
        val play = playOn()
        gps(127.100000, 37.301735)
        draw(play)
        gps(127.102500, 37.301700)                         // between A2 and A3: no hole
        draw(play)
        assertEquals("A1 P4 H3", text(play, R.id.tv_holenumber))

        // In auto result mode leaving a hole opens the score entry for it, not the next hole.
        PlayPlayMode.resultManual = false
        gps(127.101694, 37.301884)                         // A2 mid
        draw(play)
        val started = shadowOf(play).nextStartedActivity
        assertEquals(PlaySetScore::class.java.name, started.component!!.className)
        assertEquals(0, PlaySetScore.currHole)
        assertEquals(1, PlaySetScore.newHole)
        assertEquals("A1 P4 H3", text(play, R.id.tv_holenumber))

        // A hole picked by hand is kept while GPS finds another on the first pass.
        PlayPlayMode.resultManual = true
        PlaySetScore.detailedScore = 0
        clickDialogButton(play, R.id.bt_selecthole, "3")
        gps(127.105081, 37.284076)                         // B4 mid
        draw(play)
        assertEquals("A3 P3 H17", text(play, R.id.tv_holenumber))
    }

    @Test
    fun centreButtonRecordsAShotMark() {
        val play = playOn()
        gps(127.100000, 37.301735)
        draw(play)
        val centre = text(play, R.id.bt_greencenter)
        play.findViewById<Button>(R.id.bt_greencenter).performClick()
        // First mark of a par 4 away from the tees: the tee shot (middle tee) is marked first.
        assertEquals("Mark 2", text(play, R.id.bt_greencenter))
        draw(play)
        assertEquals("2", text(play, R.id.tv_markcounter))
        val drive = metres(127.099966, 37.300108, 127.100000, 37.301735).toInt()
        assertEquals("$drive", text(play, R.id.tv_driving))
        assertEquals("0", text(play, R.id.tv_moving))
        later(2000)
        assertEquals(centre, text(play, R.id.bt_greencenter))

        // The mark button draws the marks, numbered from 1.
        play.findViewById<Button>(R.id.bt_markcounter).performClick()
        assertTrue(drawn(play).containsAll(listOf("1", "2")))
    }

    /** A tee-shot mark comes first only on holes over par 3 away from the tees; at most nine marks. */
    @Test
    fun markRules() {
        val play = playOn()
        gps(127.103388, 37.301041)                         // A3 (par 3) mid
        draw(play)
        play.findViewById<Button>(R.id.bt_greencenter).performClick()
        assertEquals("Mark 1", text(play, R.id.bt_greencenter))
        repeat(12) {
            play.findViewById<Button>(R.id.bt_greencenter).performClick()   // restores the distance
            play.findViewById<Button>(R.id.bt_greencenter).performClick()   // next mark
        }
        assertEquals("Mark 9", text(play, R.id.bt_greencenter))
    }

    @Test
    fun ipModeShowsDistancesToTheLayUpPoint() {
        val play = playOn()
        gps(127.100000, 37.300500)                         // A1, near the tees: driver
        draw(play)
        play.findViewById<Button>(R.id.bt_target).performClick()
        assertTrue(PlayPlayMode.ipMode)
        assertEquals(View.INVISIBLE, play.findViewById<View>(R.id.tv_greenheight).visibility)
        // The last two labels: ball to IP (on the driver's 230 m ring) and IP to the green.
        val (toIp, ipToGreen) = drawn(play).takeLast(2).map { it.toInt() }
        assertTrue("$toIp", toIp in 227..233)
        val toGreen = metres(127.1, 37.3005, 127.1, 37.30347).roundToInt()
        assertTrue("$toIp + $ipToGreen", toIp + ipToGreen in toGreen - 3..toGreen + 3)

        back(play)
        assertFalse(PlayPlayMode.ipMode)
        assertFalse(play.isFinishing)
        assertEquals(View.VISIBLE, play.findViewById<View>(R.id.tv_greenheight).visibility)
    }

    @Test
    fun greenButtonSwitchesBetweenLeftAndRightGreen() {
        val play = playOn()
        gps(127.099887, 37.286676)                         // B1, two greens
        draw(play)
        gps(127.099887, 37.286676)
        draw(play)
        assertEquals("B10 P4 H4", text(play, R.id.tv_holenumber))
        val left = metres(127.099887, 37.286676, 127.099774, 37.288353).roundToInt()
        val right = metres(127.099887, 37.286676, 127.100226, 37.288353).roundToInt()
        assertNotEquals(left, right)
        assertEquals("$left", text(play, R.id.bt_greencenter))
        val button = play.findViewById<Button>(R.id.bt_selectgreen)
        assertEquals(R.drawable.and_lgreen, shadowOf(button.background).createdFromResId)

        button.performClick()
        gps(127.099887, 37.286676)
        draw(play)
        assertEquals("$right", text(play, R.id.bt_greencenter))
        assertEquals(R.drawable.and_rgreen, shadowOf(button.background).createdFromResId)
        button.performClick()
        gps(127.099887, 37.286676)
        draw(play)
        assertEquals("$left", text(play, R.id.bt_greencenter))
    }

    @Test
    fun unitButtonTogglesMetresAndYards() {
        val play = playOn()
        gps(127.100000, 37.301735)
        draw(play)
        val m = metres(127.1, 37.301735, 127.1, 37.30347)
        assertEquals("${m.roundToInt()}", text(play, R.id.bt_greencenter))
        val unit = play.findViewById<Button>(R.id.bt_selectunit)
        unit.performClick()
        draw(play)
        assertEquals("${(m * 1.0936).roundToInt()}", text(play, R.id.bt_greencenter))
        assertEquals(R.drawable.and_yard, shadowOf(unit.background).createdFromResId)
        unit.performClick()
        draw(play)
        assertEquals("${m.roundToInt()}", text(play, R.id.bt_greencenter))
        assertEquals(R.drawable.and_meter, shadowOf(unit.background).createdFromResId)
    }

    /** The club suggested for a distance is the one set for it in the user's unit, whatever is shown. */
    @Test
    fun suggestedClubFollowsTheDistanceInEitherUnit() {
        val play = playOn()
        gps(127.100000, 37.302209)                         // 140 m short of the A1 green: 6 iron
        draw(play)
        val club = play.findViewById<Button>(R.id.bt_selectedclub)
        assertEquals(GCoreMain.drawableClub[GCoreUserData.CLUB_IRON6], shadowOf(club.background).createdFromResId)
        play.findViewById<Button>(R.id.bt_selectunit).performClick()
        gps(127.100000, 37.302210)
        draw(play)
        assertEquals(GCoreMain.drawableClub[GCoreUserData.CLUB_IRON6], shadowOf(club.background).createdFromResId)
    }

    /** Once a shot on the hole is marked, away from the tee the nearest club but the driver is suggested. */
    @Test
    fun suggestedClubAfterAMarkAwayFromTheTeeIsNotTheDriver() {
        val play = playOn()
        gps(127.100000, 37.301218)                         // 250 m short of the A1 green, no mark yet
        draw(play)
        val club = play.findViewById<Button>(R.id.bt_selectedclub)
        assertEquals(GCoreMain.drawableClub[GCoreUserData.CLUB_DRIVER], shadowOf(club.background).createdFromResId)
        play.findViewById<Button>(R.id.bt_greencenter).performClick()
        later(2000)
        gps(127.100000, 37.301220)
        draw(play)
        assertEquals(GCoreMain.drawableClub[GCoreUserData.CLUB_WOOD3], shadowOf(club.background).createdFromResId)
    }

    @Test
    fun holeSelectDialogPicksAHole() {
        val play = playOn()
        clickDialogButton(play, R.id.bt_selecthole, "5")
        assertEquals("A5 P4 H5", text(play, R.id.tv_holenumber))

        play.findViewById<Button>(R.id.bt_selecthole).performClick()
        val dialog = latestDialog()!!
        button(dialog.window!!.decorView, "Next").performClick()
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("Course Sunset", "10", "18")))
        button(dialog.window!!.decorView, "12").performClick()
        assertFalse(dialog.isShowing)
        assertEquals("B12 P3 H18", text(play, R.id.tv_holenumber))
    }

    @Test
    fun longPressPreviewsHolesAndBackReturns() {
        val play = playOn()
        gps(127.100000, 37.301735)
        draw(play)
        play.findViewById<Button>(R.id.bt_selecthole).performLongClick()
        val next = play.findViewById<Button>(R.id.bt_nexthole)
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        next.performClick()
        gps(127.100000, 37.301735)                         // ignored while previewing
        draw(play)
        assertEquals("A3 P3 H17", text(play, R.id.tv_holenumber))
        back(play)
        assertEquals("A1 P4 H3", text(play, R.id.tv_holenumber))
        assertEquals(View.INVISIBLE, next.visibility)
        assertFalse(play.isFinishing)
    }

    @Test
    fun cameraDialogStartsPhotoOrVideo() {
        val play = playOn()
        for ((item, action) in listOf(0 to MediaStore.ACTION_IMAGE_CAPTURE, 1 to MediaStore.ACTION_VIDEO_CAPTURE)) {
            play.findViewById<Button>(R.id.bt_camera).performClick()
            val dialog = latestDialog() as AlertDialog
            assertEquals(listOf("Take Photo", "Record Video"),
                (0 until dialog.listView.count).map { dialog.listView.adapter.getItem(it).toString() })
            shadowOf(dialog).clickOnItem(item)
            assertEquals(action, shadowOf(play).nextStartedActivity.action)
        }
    }

    @Test
    fun clubNoticeShowsWhenTheClubHasOne() {
        val main = startMain()
        waitFor { GCoreMain.clubNotice > 0 }
        assertEquals("SunriseHills", GCoreMain.clubString[0])
        installCourse(50100201, "SunriseHills")
        loadCourse(50100201, "SunriseHills", main)
        start(PlayPlayMode::class.java)
        val dialog = latestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val image = views(dialog.window!!.decorView).filterIsInstance<Button>().single { it.background != null }
        assertTrue(image.background.intrinsicWidth > 0)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun previewModeRunsWithoutGps() {
        val main = startMain()
        installCourse(50100201, "SunriseHills")
        loadCourse(50100201, "SunriseHills", main)
        GCoreMain.menuTitle = main.getString(R.string.preview_course)
        val play = start(PlayPlayMode::class.java)
        assertTrue(PlayPlayMode.prevMode)
        assertEquals(View.INVISIBLE, play.findViewById<View>(R.id.bt_waitgps).visibility)
        gps(127.101694, 37.301884)                         // no fix reaches the preview
        draw(play)
        assertEquals("A1 P4 H3", text(play, R.id.tv_holenumber))
        val fromTee0 = metres(127.100000, 37.300000, 127.100000, 37.303470).roundToInt()
        assertEquals("$fromTee0", text(play, R.id.bt_greencenter))
        // The centre button steps through the tees.
        play.findViewById<Button>(R.id.bt_greencenter).performClick()
        draw(play)
        assertEquals("${metres(127.099966, 37.300108, 127.1, 37.30347).roundToInt()}", text(play, R.id.bt_greencenter))
    }

    /** The club edit dialog pages through holes with fewer than nine shots, and back. */
    @Test
    fun clubDialogPagesThroughTheHoles() {
        val play = playOn()
        gps(127.100000, 37.301735)
        draw(play)
        play.findViewById<Button>(R.id.bt_greencenter).performClick()     // tee shot and this one
        play.findViewById<Button>(R.id.bt_selectclub).performLongClick()
        val dialog = latestDialog()!!.window!!.decorView
        button(dialog, "Next").performClick()
        assertTrue(texts(dialog).toString(), "2" in texts(dialog) && "(1)" !in texts(dialog))
        button(dialog, "Prev").performClick()
        assertTrue(texts(dialog).toString(), texts(dialog).containsAll(listOf("1", "(1)", "(2)")))
    }

    /** Far outside the club, play hands over to the automatic search and leaves no GPS listener behind. */
    @Test
    fun farFromTheClubPlayHandsOverToAutoSearch() {
        val main = startMain()
        installCourse(50100201, "SunriseHills")
        main.findViewById<Button>(R.id.MainMenu_Auto).performClick()
        val auto = follow(MainAutoSearch::class.java)
        gps(127.100000, 37.301735)
        draw(auto)
        val play = follow(PlayPlayMode::class.java)
        gps(127.200000, 37.301735)                         // some 9 km east of the club
        draw(play)
        assertTrue(play.isFinishing)
        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        assertTrue(manager.locationUpdateListeners.isEmpty())
        repeat(11) { manager.simulateGnssStatus(GnssStatus.Builder().build()) }
        idle()
        assertEquals(View.INVISIBLE, play.findViewById<View>(R.id.bt_waitgps).visibility)
        follow(MainAutoSearch::class.java)
        assertEquals(1, manager.locationUpdateListeners.size)
    }

    // ---- helpers ----

    private fun clickDialogButton(activity: Activity, opener: Int, label: String) {
        activity.findViewById<Button>(opener).performClick()
        button(latestDialog()!!.window!!.decorView, label).performClick()
    }
}
