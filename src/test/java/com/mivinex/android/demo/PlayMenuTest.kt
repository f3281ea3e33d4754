/*
 * Drives the play-mode screen of an installed course with Robolectric shadows: the score card,
 * club selection, the camera-and-tilt pin distance, the green map and pin setting, hole
 * adjustment, the information, note and slope screens, and each entry of the play menu. Most tests
 * start with playOn, feed a position with gps and redraw with draw, then click a control and fetch
 * the started screen with next. Sensor screens need sensors() called before they start, then
 * receive readings through accelerate or tilt. openFromMenu defaults to the screen stored by
 * playOn, so playOn must come first.
 */
package com.mivinex.android.demo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import com.mivinex.android.demo.play.PlayAdjustHole
import com.mivinex.android.demo.play.PlayCourseInformation
import com.mivinex.android.demo.play.PlayGreenMap
import com.mivinex.android.demo.play.PlayGreenSlope
import com.mivinex.android.demo.play.PlayHoleNote
import com.mivinex.android.demo.play.PlayMenuHelp
import com.mivinex.android.demo.play.PlayPinDistance
import com.mivinex.android.demo.play.PlayPlayMenu
import com.mivinex.android.demo.play.PlayPlayMode
import com.mivinex.android.demo.play.PlayScoreCard
import com.mivinex.android.demo.play.PlayScreenHelp
import com.mivinex.android.demo.play.PlaySelectClub
import com.mivinex.android.demo.play.PlaySetPin
import com.mivinex.android.demo.play.PlaySetScore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowSensor
import java.io.File
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/** The score card, the play menu and the screens it opens, on SunriseHills. */
class PlayMenuTest : AppTestBase() {

    @Before
    fun resetPlayState() {
        // detailedScore is static on PlaySetScore, so it is cleared before each test to keep one
        // test's setting out of the next.
        PlaySetScore.detailedScore = 0
    }

    // ---- score card ----

    @Test
    fun scoreCardAddsRenamesAndRemovesPlayers() {
        val play = playOn()
        play.findViewById<Button>(R.id.bt_scorecard).performClick()
        val card = next(play) as PlayScoreCard
        val name = card.findViewById<EditText>(R.id.et_playername)
        val players = listOf(R.id.bt_player0, R.id.bt_player1, R.id.bt_player2).map { card.findViewById<Button>(it) }
        // A fresh card shows player 0 and one add slot. The third button stays hidden until a
        // second player exists.
        assertEquals(listOf("My Score", "Add"), players.take(2).map { it.text.toString() })
        assertEquals(View.INVISIBLE, players[2].visibility)

        // enter() types a name and presses Enter. Every call checks that the name field hides once
        // the name is accepted.
        fun enter(text: String) {
            name.setText(text)
            name.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            assertEquals(View.INVISIBLE, name.visibility)
        }
        players[1].performClick()                           // the add slot opens an empty name
        assertEquals(View.VISIBLE, name.visibility)
        enter("Kim")
        players[2].performClick()
        enter("Lee")
        assertEquals(listOf("My Score", "Kim", "Lee"), players.map { it.text.toString() })
        // maxPlayers counts player 0 too, so two additions give three.
        assertEquals(3, PlayScoreCard.maxPlayers)

        // A long click opens the existing name for editing instead of adding a player.
        players[1].performLongClick()                       // rename
        assertEquals("Kim", name.text.toString())
        enter("Park")
        assertEquals("Park", players[1].text.toString())
        assertEquals("Park", PlayScoreCard.playerNames[1])

        // An emptied name removes the player; the next one moves up with its scores.
        val hole = GCoreMain.courseData.hole[0]!!
        // A score is put in the third player's slot so the removal below can be seen moving it up
        // into slot 1.
        hole.result[2]!!.score = 2
        players[1].performLongClick()
        enter("")
        assertEquals(2, PlayScoreCard.maxPlayers)
        assertEquals(listOf("My Score", "Lee", "Add"), players.map { it.text.toString() })
        // The removed player's slot is filled by the next player's score, and the vacated last
        // slot goes back to SCORE_NONE.
        assertEquals(2, hole.result[1]!!.score)
        assertEquals(PlayScoreCard.SCORE_NONE, hole.result[2]!!.score)
    }

    @Test
    fun scoreCardShowsScoresWithTotals() {
        val play = playOn()
        // Scores are set before the card opens, so the card reads them when it is built.
        scoreRound()
        play.findViewById<Button>(R.id.bt_scorecard).performClick()
        val card = next(play)
        val shown = texts(card)
        assertTrue(shown.containsAll(listOf("Course Sunrise", "Course Sunset", "1", "9", "10", "18", "36")))
        // Row labels are checked among the widget texts, while per-hole figures and totals are
        // checked in drawn(card).
        val drawn = drawn(card)
        assertTrue("$drawn", drawn.containsAll(listOf("1", "-1", "3")))
        assertTrue("$drawn", "Total: 37 + 35 = 72" in drawn)
        // The putt line is matched exactly as displayed, including its label and one decimal place
        // per figure.
        assertTrue("$drawn", "Puts/H: 2.1+1.0 = 2.0" in drawn)
    }

    @Test
    fun deletingACardClearsItsScores() {
        val play = playOn()
        scoreRound()
        play.findViewById<Button>(R.id.bt_scorecard).performClick()
        val card = next(play)
        // The first Delete button found belongs to the first nine's card, as the dialog message
        // below confirms.
        button(card.window.decorView, "Delete").performClick()        // the Sunrise card
        val dialog = latestDialog() as AlertDialog
        assertEquals("\"Sunrise\" course's", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val holes = GCoreMain.courseData.hole
        assertTrue((0..8).all { holes[it]!!.result[0]!!.score == PlayScoreCard.SCORE_NONE })
        // Only the deleted course's holes are cleared; hole slot 9 keeps its -1.
        assertEquals(-1, holes[9]!!.result[0]!!.score)
        // After the deletion the remaining played course moves to the front of playedCourse.
        assertEquals(listOf(1, 0xffff), PlayScoreCard.playedCourse.take(2).toList())
        assertTrue("Total: 35 + 0 = 35" in drawn(card))
        // A deletion also writes DataList.dat in the app's UserData directory.
        assertTrue(File(app.getDir("UserData", Context.MODE_PRIVATE), "DataList.dat").exists())
    }

    // ---- select club ----

    @Test
    fun selectClubSetsTheCurrentClub() {
        val play = playOn()
        gps(127.100000, 37.301735)
        // draw() lets the play screen suggest a club for the current distance before Select Club
        // opens.
        draw(play)
        play.findViewById<Button>(R.id.bt_selectclub).performClick()
        val select = next(play) as PlaySelectClub
        assertEquals("O", select.findViewById<Button>(R.id.bt_club_w5).text.toString())   // 190 m: 5 wood
        // Only one club is marked at a time, so choosing the 7 iron clears the 5 wood mark.
        select.findViewById<Button>(R.id.bt_club_i7).performClick()
        assertEquals("", select.findViewById<Button>(R.id.bt_club_w5).text.toString())
        assertEquals("O", select.findViewById<Button>(R.id.bt_club_i7).text.toString())
        select.findViewById<Button>(R.id.bt_selectok).performClick()
        assertTrue(select.isFinishing)
        val icon = play.findViewById<Button>(R.id.bt_selectedclub)
        // The icon is identified by the drawable resource it was created from, looked up in
        // GCoreMain.drawableClub by club index.
        assertEquals(GCoreMain.drawableClub[GCoreUserData.CLUB_IRON7], shadowOf(icon.background).createdFromResId)

        // The picked club stays within half its length of where it was picked, then GPS suggests again.
        gps(127.100000, 37.302000)
        draw(play)
        assertEquals(GCoreMain.drawableClub[GCoreUserData.CLUB_IRON7], shadowOf(icon.background).createdFromResId)
        gps(127.100000, 37.302400)                          // 74 m on, 119 m to go: 8 iron
        draw(play)
        assertEquals(GCoreMain.drawableClub[GCoreUserData.CLUB_IRON8], shadowOf(icon.background).createdFromResId)
    }

    @Test
    fun selectClubChangesTheClubOfOneShot() {
        val play = playOn()
        gps(127.100000, 37.301735)
        draw(play)
        play.findViewById<Button>(R.id.bt_greencenter).performClick()    // tee shot + this shot
        // After the mark, the suggested club is stored for the shot in slot 1 of marker 0's club
        // list.
        assertEquals(GCoreUserData.CLUB_WOOD5, GCoreUserData.marker[0]!!.club[1])
        play.findViewById<Button>(R.id.bt_selectclub).performLongClick()
        val dialog = latestDialog() as AlertDialog
        // Each recorded shot has its own Change button, and change[1] belongs to the second shot.
        val change = views(dialog.window!!.decorView).filterIsInstance<Button>().filter { it.text.toString() == "Change" }
        assertEquals(2, change.size)
        change[1].performClick()
        // The request is peeked before next() takes the started activity, so its intent can be fed
        // back below with receiveResult.
        val request = shadowOf(play).peekNextStartedActivityForResult()
        val select = next(play) as PlaySelectClub
        assertEquals("O", select.findViewById<Button>(R.id.bt_club_w5).text.toString())
        select.findViewById<Button>(R.id.bt_club_pw).performClick()
        select.findViewById<Button>(R.id.bt_selectok).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        // Robolectric does not deliver activity results by itself. receiveResult hands RESULT_OK
        // to the play screen before the dialog's Save is pressed.
        shadowOf(play).receiveResult(request.intent, Activity.RESULT_OK, null)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()     // Save
        idle()
        assertEquals(GCoreUserData.CLUB_PITCHING, GCoreUserData.marker[0]!!.club[1])
        assertEquals(1, GCoreUserData.marker[0]!!.club[0])
    }

    // ---- pin distance ----

    @Test
    fun pinDistanceFromCameraAndTilt() {
        // sensors() runs before playOn so both sensors are there when the pin screen registers its
        // listener.
        val sensors = sensors()
        val play = playOn()
        gps(127.100000, 37.303300)                          // 5 m short of the A1 green
        draw(play)
        val pin = play.findViewById<Button>(R.id.bt_pindist)
        assertEquals(View.VISIBLE, pin.visibility)
        pin.performClick()
        val screen = next(play) as PlayPinDistance
        val preview = screen.findViewById<FrameLayout>(R.id.camera_preview).getChildAt(0) as SurfaceView
        val holder = shadowOf(preview).fakeSurfaceHolder
        // The fake surface only reports creation when told, so its callbacks are called by hand to
        // make the screen start the camera preview.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        // mCamera is private, so it is read by reflection to check that the preview runs.
        val camera = screen.javaClass.getDeclaredField("mCamera").apply { isAccessible = true }.get(screen) as Camera
        assertTrue(shadowOf(camera).isPreviewing)

        tilt(sensors, 0.5)                                  // half way up: eye height x tan(45 deg)
        // Since tan 45 degrees is 1, this figure equals the default eye height of 1.6 m.
        assertEquals("1.6", text(screen, R.id.textView3))
        screen.findViewById<Spinner>(R.id.spin_height).setSelection(10)  // 2.0 m
        idle()
        // The new height is only used on the next reading, so the tilt is sent again.
        tilt(sensors, 0.5)
        assertEquals("2.0", text(screen, R.id.textView3))
    }

    /** Left, or closed at once for want of the camera, the screen listens to no sensor. */
    @Test
    fun pinDistanceStopsListeningWhenLeftOrClosedAtOnce() {
        val sensors = sensors()
        playOn()
        fun listens(screen: Activity) = shadowOf(sensors.manager).hasListener(
            screen.javaClass.getDeclaredField("sensorListener").apply { isAccessible = true }.get(screen) as SensorEventListener)
        val left = openFromMenu(PlayPlayMenu.PLAY_PINDISTANCE)
        assertTrue(listens(left))
        // Pausing must both finish the screen and unregister its listener.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(left)    // the home key
        assertTrue(left.isFinishing)
        assertFalse(listens(left))
        // With camera permission denied, the screen finishes at once and leaves no listener
        // registered.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val denied = openFromMenu(PlayPlayMenu.PLAY_PINDISTANCE)
        assertTrue(denied.isFinishing)
        assertFalse(listens(denied))
        grantLocation()                                     // camera allowed again
        // Permission is back, but the device now reports no camera feature, which must give the
        // same early finish.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false)
        val noCamera = openFromMenu(PlayPlayMenu.PLAY_PINDISTANCE)
        assertTrue(noCamera.isFinishing)
        assertFalse(listens(noCamera))
    }

    /** Another app holds the camera: no picture, but the distance is still measured. */
    @Test
    @Config(shadows = [BusyCamera::class])
    fun pinDistanceMeasuresWhileTheCameraIsBusy() {
        val sensors = sensors()
        playOn()
        val screen = openFromMenu(PlayPlayMenu.PLAY_PINDISTANCE)
        val preview = screen.findViewById<FrameLayout>(R.id.camera_preview).getChildAt(0) as SurfaceView
        val holder = shadowOf(preview).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        tilt(sensors, 0.5)
        // The figure matches the camera case, so the distance depends on the sensors alone.
        assertEquals("1.6", text(screen, R.id.textView3))
    }

    @Implements(Camera::class)
    class BusyCamera {
        companion object {
            @JvmStatic
            @Implementation
            fun open(): Camera = throw RuntimeException("Fail to connect to camera service")
        }
    }

    /** Distance = eye height x tan(tilt); near the horizon no figure; pause holds it; zero adjust applies. */
    @Test
    fun pinDistanceRules() {
        val sensors = sensors()
        playOn()
        // key_acceleration_z holds the zero adjust for the x reading. Its 0.5 matches the xOffset
        // below, so the offset is cancelled and the figures are those of the plain tilt.
        app.getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE).edit()
            .putFloat("key_acceleration_z", 0.5f).commit()
        val screen = openFromMenu(PlayPlayMenu.PLAY_PINDISTANCE) as PlayPinDistance
        tilt(sensors, 2.0 / 3, xOffset = 0.5f)              // 60 deg, the device's x reading 0.5 high
        // Tilt 2/3 gives a roll of 1.0 rad in tilt(), and the expected figure is 1.6 x tan 60
        // degrees, formatted as 2.8.
        assertEquals(String.format("%.1f", 1.6 * Math.tan(Math.PI / 3)), text(screen, R.id.textView3))
        tilt(sensors, 0.995, xOffset = 0.5f)
        // Close to the horizon the screen shows asterisks instead of a distance.
        assertEquals("**.**", text(screen, R.id.textView3))
        tilt(sensors, 0.5, xOffset = 0.5f)
        val pause = screen.findViewById<Button>(R.id.pin_pause)
        // Pausing freezes the figure at the 45 degree reading (1.6), so the later 0.2 tilt leaves
        // it unchanged.
        pause.performClick()
        assertEquals("Resume", pause.text.toString())
        tilt(sensors, 0.2, xOffset = 0.5f)
        assertEquals("1.6", text(screen, R.id.textView3))
    }

    // ---- green map, set pin, reset pin ----

    @Test
    fun greenMapPlacesThePinKeptForTheGreen() {
        val play = playOn()
        gps(127.100000, 37.302500)
        draw(play)
        play.findViewById<Button>(R.id.bt_selectgreen).performLongClick()   // A1 has slope data
        val map = next(play) as PlayGreenMap
        draw(map)
        // The tap is 20 px right of the centre and 30 px above GREEN_BASE_Y. It is stored as pin_x
        // 20 and pin_y -30, so y grows downward.
        touch(PlayGreenMap.viewPlayGreenMap!!, GCoreMain.displayWidth / 2 + 20, GCoreMapDisplay.GREEN_BASE_Y - 30)
        assertEquals(20, GCoreMain.courseData.green.pin_x)
        assertEquals(-30, GCoreMain.courseData.green.pin_y)
        val hole = GCoreMain.courseData.hole[0]!!
        val drawn = drawn(map)
        val pin = hole.pin_center[0]!!
        // The expected figure is the ground distance to the new pin, rounded to whole metres by
        // adding 0.5 and truncating.
        val toPin = metres(127.1, 37.3025, pin.x, pin.y)
        assertTrue("$drawn", "${(toPin + 0.5).toInt()}" in drawn)
        assertTrue(pin.y > hole.center[0]!!.y)              // up the screen: beyond the centre
        // Set copies the offset into the hole's pin_x slot and closes the map.
        button(map.window.decorView, "Set").performClick()
        assertTrue(map.isFinishing)
        assertEquals(20, hole.pin_x[0])

        gps(127.100000, 37.302500)
        draw(play)
        assertEquals("${(toPin + 0.5).toInt()}", text(play, R.id.bt_greencenter))
        // The green centre button now gives the distance to the placed pin, not to the green
        // centre.
        assertNotEquals("${metres(127.1, 37.3025, 127.1, 37.30347).roundToInt()}", text(play, R.id.bt_greencenter))
        // Kept when the hole is left and taken up again.
        play.findViewById<Button>(R.id.bt_nexthole).performClick()
        play.findViewById<Button>(R.id.bt_prevhole).performClick()
        // After leaving the hole and coming back, currCenter is the kept pin, not the green
        // centre.
        assertEquals(pin.x, GCoreMapDisplay.currCenter.x, 1e-9)
        assertEquals(pin.y, GCoreMapDisplay.currCenter.y, 1e-9)
    }

    /** The green is drawn to one scale: a pin placed 30 px across lies as far from the centre as one 30 px up. */
    @Test
    fun greenMapKeepsOneScaleAcrossAndAlong() {
        val play = playOn()
        gps(127.100000, 37.302500)                          // looking north along A1
        draw(play)
        play.findViewById<Button>(R.id.bt_selectgreen).performLongClick()
        val map = next(play) as PlayGreenMap
        val hole = GCoreMain.courseData.hole[0]!!
        val centre = hole.center[0]!!
        // Each tap is preceded by a draw so the map has its scale, and followed by a draw so
        // pin_center is updated. The result is the pin's ground distance from the green centre.
        fun pinAt(dx: Int, dy: Int): Double {
            draw(map)
            touch(PlayGreenMap.viewPlayGreenMap!!, GCoreMain.displayWidth / 2 + dx, GCoreMapDisplay.GREEN_BASE_Y + dy)
            draw(map)
            return metres(centre.x, centre.y, hole.pin_center[0]!!.x, hole.pin_center[0]!!.y)
        }
        val across = pinAt(30, 0)
        val along = pinAt(0, -30)
        // Equal within 0.1 m: 30 px across and 30 px along must cover the same ground.
        assertEquals(along, across, 0.1)
    }

    @Test
    fun setPinFromTheMenuAndResetPin() {
        val play = playOn()
        play.findViewById<Button>(R.id.bt_nexthole).performClick()
        play.findViewById<Button>(R.id.bt_nexthole).performClick()          // A3: no slope data
        gps(127.103388, 37.301041)
        draw(play)
        play.findViewById<Button>(R.id.bt_selectgreen).performLongClick()
        // Without slope data, the long press starts PlaySetPin instead of the green map.
        assertEquals(PlaySetPin::class.java.name, shadowOf(play).nextStartedActivity.component!!.className)

        val menu = openMenu(play)
        click(menu, PlayPlayMenu.PLAY_SETPIN)
        val request = shadowOf(menu).peekNextStartedActivityForResult()
        val setPin = next(menu) as PlaySetPin
        draw(setPin)
        touch(PlaySetPin.viewPlaySetPin!!, GCoreMain.displayWidth / 2 - 10, GCoreMapDisplay.GREEN_BASE_Y + 10)
        draw(setPin)
        button(setPin.window.decorView, "Set").performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(setPin).resultCode)
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, null)
        // The menu closes itself once the set-pin result comes back.
        assertTrue(menu.isFinishing)
        val hole = GCoreMain.courseData.hole[2]!!
        assertEquals(-10, hole.pin_x[0])
        // currCenter follows the new pin at once, without a redraw.
        assertEquals(hole.pin_center[0]!!.x, GCoreMapDisplay.currCenter.x, 1e-9)

        val again = openMenu(play)
        click(again, PlayPlayMenu.PLAY_RESETPIN)
        assertTrue(again.isFinishing)
        // Reset pin puts pin_x back to 0 and currCenter back on the green centre.
        assertEquals(0, hole.pin_x[0])
        assertEquals(hole.center[0]!!.x, GCoreMapDisplay.currCenter.x, 1e-9)
        assertEquals(hole.center[0]!!.y, GCoreMapDisplay.currCenter.y, 1e-9)
    }

    // ---- adjust hole ----

    @Test
    fun adjustHoleShiftsTheHoleToThePositionAndDeleteUndoesIt() {
        val play = playOn()
        gps(127.100000, 37.301735)
        draw(play)
        val menu = openMenu(play)
        click(menu, PlayPlayMenu.PLAY_ADJUSTHOLE)
        val request = shadowOf(menu).peekNextStartedActivityForResult()
        val adjust = next(menu) as PlayAdjustHole
        gps(127.100100, 37.303570)                          // standing on the real green centre
        draw(adjust)
        button(adjust.window.decorView, "Adjust").performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).resultCode)
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(menu.isFinishing)

        val hole = GCoreMain.courseData.hole[0]!!
        // The green centre moves to the GPS position, a shift of +0.0001 on both x and y from the
        // stored centre.
        assertEquals(127.100100, hole.center[0]!!.x, 1e-9)
        assertEquals(37.303570, hole.center[0]!!.y, 1e-9)
        assertEquals(127.100100, hole.teebox.data[0]!!.x, 1e-9)   // the whole hole moves
        // The asterisk in the hole label marks an adjusted hole.
        assertEquals("A1* P4 H3", text(play, R.id.tv_holenumber))
        val ini = File(app.getDir("Course\\501002\\01", Context.MODE_PRIVATE), "SunriseHillsCC.ini")
        // The saved file holds the per-hole line with both 0.000100 offsets and ends with the map
        // version 4.12 that the course loads with.
        assertEquals("0\r\n1 0 1 0.000100 0.000100\n0\r\n4.12\r\n", ini.readText())

        val again = openMenu(play)
        // Deleting the adjustment removes the ini file and restores both the centre and the plain
        // label.
        click(again, PlayPlayMenu.PLAY_DELADJUST)
        assertTrue(again.isFinishing)
        assertFalse(ini.exists())
        assertEquals(127.100000, hole.center[0]!!.x, 1e-9)
        assertEquals("A1 P4 H3", text(play, R.id.tv_holenumber))
    }

    /** The saved adjustment is applied when the course is loaded again. */
    @Test
    fun savedAdjustmentIsAppliedOnTheNextLoad() {
        val play = playOn()
        gps(127.101694, 37.301884)                          // A2
        draw(play)
        gps(127.101694, 37.301884)
        draw(play)
        val adjust = openFromMenu(PlayPlayMenu.PLAY_ADJUSTHOLE, play)
        gps(127.101660, 37.300327)                          // 3 m west, 3 m north of the centre
        draw(adjust)
        button(adjust.window.decorView, "Adjust").performClick()
        loadCourse(50100201, "SunriseHills", play)
        val hole = GCoreMain.courseData.hole[1]!!
        // After the reload, hole slot 1 has the adjusted centre while hole slot 0 keeps its
        // original one, so only the adjusted hole moved.
        assertEquals(127.101660, hole.center[0]!!.x, 1e-9)
        assertEquals(37.300327, hole.center[0]!!.y, 1e-9)
        assertEquals(127.100000, GCoreMain.courseData.hole[0]!!.center[0]!!.x, 1e-9)
        assertEquals(1, GCoreMain.courseData.adjust.one_f)
    }

    // ---- hole note, course information, green slope ----

    @Test
    fun holeNoteShowsTheHolesAdvice() {
        playOn()
        val note = openFromMenu(PlayPlayMenu.PLAY_HOLENOTE) as PlayHoleNote
        assertTrue("Opening hole, slightly uphill; stay left of the fairway bunker." in texts(note))
    }

    @Test
    fun courseInformationShowsTheClubAndStartsDialBrowserAndMap() {
        playOn()
        val info = openFromMenu(PlayPlayMenu.PLAY_COURSEINFO) as PlayCourseInformation
        val shown = texts(info)
        assertTrue("$shown", shown.containsAll(listOf("CC: Sunrise Hills CC", "Total: 18",
            "Address: 100 Sunrise-ro, Cheoin-gu, Yongin-si, Gyeonggi-do", "Phone: 031-555-0100",
            "Opened: 1998-04-15", "http://www.sunrisehills.example")))
        val course = GCoreMain.courseData
        // Location prints east then north to five decimals. The geo URI below puts north first, as
        // geo: expects latitude then longitude.
        assertTrue("$shown", String.format("Location: %.5f, %.5f", course.east, course.north) in shown)
        for ((id, action, uri) in listOf(
            Triple(R.id.bt_ccgophone, Intent.ACTION_DIAL, "tel:031-555-0100"),
            Triple(R.id.bt_ccgohome, Intent.ACTION_VIEW, "http://www.sunrisehills.example"),
            Triple(R.id.bt_ccgoloc, Intent.ACTION_VIEW, String.format("geo:%f,%f?z=16", course.north, course.east)))) {
            // Earlier started intents are drained so the next one read is the one this button
            // started.
            while (shadowOf(info).nextStartedActivity != null) continue
            // Each button asks for confirmation first, and its intent is only started after the
            // positive button.
            info.findViewById<Button>(id).performClick()
            (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            val started = shadowOf(info).nextStartedActivity
            assertEquals(action, started.action)
            assertEquals(uri, started.dataString)
        }
    }

    /** Without its course file the dial and browser buttons start nothing. */
    @Test
    fun courseInformationWithoutItsFileStartsNoDialOrBrowser() {
        val play = playOn(50100301, "MaplePines")             // before 4.0: the information is a file of its own
        // The separate information file is deleted; the assertion fails if it was not there.
        assertTrue(File(app.getDir("Course\\501003\\01\\MaplePinesCC", Context.MODE_PRIVATE), "MaplePinesCC.dat").delete())
        val info = openFromMenu(PlayPlayMenu.PLAY_COURSEINFO, play)
        while (shadowOf(info).nextStartedActivity != null) continue
        for (id in listOf(R.id.bt_ccgophone, R.id.bt_ccgohome)) {
            info.findViewById<Button>(id).performClick()
            // The confirmation is answered, and with no file nothing is started.
            ok()
            assertNull(shadowOf(info).nextStartedActivity)
        }
    }

    /** A second zero adjust keeps the reading at zero; the sensor rests while the screen is away. */
    @Test
    fun greenSlopeZeroAdjustsAgainAndRestsWhileAway() {
        val sensors = sensors()
        playOn()
        val slope = openFromMenu(PlayPlayMenu.PLAY_GREENSLOPE)
        // Thirty identical readings let the smoothed value reach the input before anything is
        // read.
        fun settle(x: Float) = repeat(30) { accelerate(sensors, x, -1.0f, 9.7f) }
        fun numbers() = drawn(slope).filter { it.toIntOrNull() != null }
        // The zero adjust is run twice on the same 0.5 reading, and the second run must not move
        // the zero away from the first.
        repeat(2) {
            settle(0.5f)
            views(slope.window.decorView).filterIsInstance<Button>().single().performClick()
            ok()
        }
        settle(0.5f)
        assertEquals(listOf("0", "0", "0"), numbers())
        // While paused, the screen ignores the new 1.0 readings, so the figures stay at 0.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(slope)
        settle(1.0f)
        assertEquals(listOf("0", "0", "0"), numbers())
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(slope)
        settle(1.0f)                                         // 10 x (1.0 - 0.5) / 0.7 = 7
        // The left/right figure is drawn twice, once negated, so 7 appears as 7 and -7.
        assertEquals(listOf("0", "7", "-7"), numbers())
    }

    @Test
    fun greenSlopeShowsTheTiltAndSavesTheZeroAdjust() {
        val sensors = sensors()
        playOn()
        val slope = openFromMenu(PlayPlayMenu.PLAY_GREENSLOPE) as PlayGreenSlope
        repeat(30) { accelerate(sensors, 0.5f, -1.0f, 9.7f) }
        // Smoothed: left/right 10 x 0.5 / 0.7 = 7, up/down 20 x -1.0 / 0.7 = -28.
        assertTrue(drawn(slope).containsAll(listOf("-28", "7", "-7")))
        // The screen's only button is the zero adjust, which is confirmed in a dialog.
        views(slope.window.decorView).filterIsInstance<Button>().single().performClick()
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val pref = app.getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE)
        // The saved x and y are the display figures before division by 0.7: 10 x 0.5 = 5 and 20 x
        // -1.0 = -20. z and z1 keep the raw 0.5 and -1.0.
        assertEquals(5.0f, pref.getFloat("key_acceleration_x", 0f), 0.01f)
        assertEquals(-20.0f, pref.getFloat("key_acceleration_y", 0f), 0.01f)
        assertEquals(0.5f, pref.getFloat("key_acceleration_z", 0f), 0.001f)
        assertEquals(-1.0f, pref.getFloat("key_acceleration_z1", 0f), 0.001f)
        repeat(30) { accelerate(sensors, 0.5f, -1.0f, 9.7f) }
        // After saving, the same readings show 0 on every figure.
        assertEquals(listOf("0", "0", "0"), drawn(slope).filter { it.toIntOrNull() != null })
    }

    // ---- play menu ----

    @Test
    fun playMenuItemsOpenTheirScreens() {
        val play = playOn()
        val menu = openMenu(play)
        // The menu has 12 rows. The map below covers the rows that start a screen, each checked by
        // the class of the intent it starts.
        assertEquals(12, menu.listView.count)
        val screens = mapOf(
            PlayPlayMenu.PLAY_HOLENOTE to PlayHoleNote::class.java,
            PlayPlayMenu.PLAY_COURSEINFO to PlayCourseInformation::class.java,
            PlayPlayMenu.PLAY_GREENSLOPE to PlayGreenSlope::class.java,
            PlayPlayMenu.PLAY_PINDISTANCE to PlayPinDistance::class.java,
            PlayPlayMenu.PLAY_ADJUSTHOLE to PlayAdjustHole::class.java,
            PlayPlayMenu.PLAY_SETPIN to PlaySetPin::class.java,
            PlayPlayMenu.PLAY_MENUHELP to PlayMenuHelp::class.java,
            PlayPlayMenu.PLAY_SCREENHELP to PlayScreenHelp::class.java)
        for ((item, screen) in screens) {
            click(menu, item)
            assertEquals(screen.name, shadowOf(menu).nextStartedActivity.component!!.className)
        }
        // Starting a screen from these rows leaves the menu open.
        assertFalse(menu.isFinishing)
    }

    @Test
    fun playMenuDeletesTheLastMark() {
        val play = playOn()
        gps(127.100000, 37.301735)
        draw(play)
        play.findViewById<Button>(R.id.bt_greencenter).performClick()
        val menu = openMenu(play)
        // After the green centre mark there are two marks. Delete mark closes the menu, and one
        // mark remains.
        click(menu, PlayPlayMenu.PLAY_DELETEMARK)
        assertTrue(menu.isFinishing)
        assertEquals(1, GCoreUserData.GetMarkCount(0))
        draw(play)
        assertEquals("1", text(play, R.id.tv_markcounter))
    }

    @Test
    fun playMenuSetsTheResultMode() {
        val play = playOn()
        val menu = openMenu(play)
        click(menu, PlayPlayMenu.PLAY_RESULTMODE)
        val dialog = latestDialog() as AlertDialog
        // The current mode is shown in brackets on its button, Manual before the change.
        assertEquals("[Manual]", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()     // Auto
        idle()
        assertFalse(PlayPlayMode.resultManual)
        // The read defaults to true, so this only passes if false was actually written.
        assertFalse(app.getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE).getBoolean("key_resultmode", true))
        // A second dialog confirms the choice with the selected_auto title.
        assertEquals(app.getString(R.string.selected_auto), shadowOf(latestDialog() as AlertDialog).title.toString())
    }

    @Test
    fun helpScreensExplainTheMenuAndTheScreen() {
        playOn()
        val help = openFromMenu(PlayPlayMenu.PLAY_MENUHELP)
        // The help must contain the first ten play menu titles plus the reset-pin text.
        val titles = app.resources.getStringArray(R.array.str_play_menu).take(10)
        assertTrue(texts(help).containsAll(titles + app.getString(R.string.reset_pin_string)))
        val screen = openFromMenu(PlayPlayMenu.PLAY_SCREENHELP)
        assertTrue(texts(screen).containsAll(listOf(app.getString(R.string.screen_help_string),
            app.getString(R.string.target_point), app.getString(R.string.mark_count_string))))
    }

    // ---- helpers ----

    private lateinit var playScreen: PlayPlayMode

    /**
     * The screen is stored so openFromMenu can default to it. Calling openFromMenu without a
     * screen before this runs throws on the lateinit field.
     */
    private fun playOn(): PlayPlayMode {
        playScreen = playOn(50100201, "SunriseHills")
        return playScreen
    }

    /** Player 0 on both nines: Sunrise +1 on hole 1 (3 putts) and par elsewhere, Sunset -1 on hole 10. */
    private fun scoreRound() {
        val holes = GCoreMain.courseData.hole
        for (h in 0..8) holes[h]!!.result[0]!!.score = 0
        holes[0]!!.result[0]!!.score = 1
        holes[0]!!.result[0]!!.putting = 3
        holes[9]!!.result[0]!!.score = -1
        holes[9]!!.result[0]!!.putting = 1
        PlayScoreCard.playedCourse[0] = 0
        // playedCourse lists course 0 then course 1, so the card shows both nines in that order.
        PlayScoreCard.playedCourse[1] = 1
    }

    private fun openMenu(play: PlayPlayMode): PlayPlayMenu {
        play.findViewById<Button>(R.id.bt_playmenu).performClick()
        return next(play) as PlayPlayMenu
    }

    private fun openFromMenu(item: Int, play: PlayPlayMode = playScreen): Activity {
        val menu = openMenu(play)
        click(menu, item)
        return next(menu)
    }

    private fun click(menu: PlayPlayMenu, item: Int) {
        val list = menu.listView
        // The row view is built with getView for the click, and its id comes from the adapter.
        // idle() lets the click's work run before returning.
        list.performItemClick(list.adapter.getView(item, null, list), item, list.adapter.getItemId(item))
        idle()
    }

    private fun touch(view: View, x: Int, y: Int) {
        // A down at time 0 and an up at 10 ms on the same point make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
    }

    private class Sensors(val manager: SensorManager, val accel: Sensor, val magnetic: Sensor)

    /** An accelerometer and a magnetometer on the device; screens find them when they start. */
    private fun sensors(): Sensors {
        val manager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        shadowOf(manager).addSensor(accel)
        shadowOf(manager).addSensor(magnetic)
        /**
         * The camera feature is switched on here too, so pin distance screens start with a camera
         * unless a test turns it off.
         */
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        return Sensors(manager, accel, magnetic)
    }

    private fun accelerate(s: Sensors, x: Float, y: Float, z: Float) {
        shadowOf(s.manager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(s.accel).setValues(floatArrayOf(x, y, z)).setTimestamp(1).build())
        idle()
    }

    /**
     * The device rolled so that the screen's tilt reads `tilt` (1 = the horizon): roll = -1.5 x tilt.
     * Readings repeat until the screen's smoothing has settled.
     */
    private fun tilt(s: Sensors, tilt: Double, xOffset: Float = 0f) {
        // x gets 9.81 sin(roll) and z 9.81 cos(roll), so the vector keeps a length of 9.81 plus
        // any xOffset, and tilt 1 gives a roll of 1.5 rad.
        val roll = 1.5 * tilt
        repeat(20) {
            accelerate(s, (9.81 * sin(roll)).toFloat() + xOffset, 0f, (9.81 * cos(roll)).toFloat())
            // The magnetic reading is the same every round; only the accelerometer carries the
            // tilt.
            shadowOf(s.manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s.magnetic)
                .setValues(floatArrayOf(0f, 30f, -20f)).setTimestamp(1).build())
            idle()
        }
    }
}
