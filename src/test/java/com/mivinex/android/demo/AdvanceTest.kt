/*
 * Robolectric tests that drive each advanced function through its real screen. openAdvanced starts
 * GCoreMain, presses Advanced and opens one row of the list. The tests then click buttons, send
 * GPS fixes and GNSS statuses through the shadow LocationManager, and check the texts on screen,
 * the dialogs and the GCore_Pref preferences. Some tests start GCoreMain again to prove that saved
 * values are read back at start. Recorder is a Canvas that keeps the strings and rectangle colours
 * a custom view draws, so its output can be compared as lists.
 */
package com.mivinex.android.demo

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.mivinex.android.demo.advance.AdvanceAverageDistance
import com.mivinex.android.demo.advance.AdvanceClubDistance
import com.mivinex.android.demo.advance.AdvanceGPSInformation
import com.mivinex.android.demo.advance.AdvanceMeasureDistance
import com.mivinex.android.demo.advance.AdvanceMenuHelp
import com.mivinex.android.demo.advance.AdvancePreferredArea
import com.mivinex.android.demo.advance.AdvanceProgramInformation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLocationManager
import java.util.TimeZone

/** The advanced functions, each opened from GCoreMain's Advanced button and its list. */
class AdvanceTest : AppTestBase() {

    /**
     * Set by openAdvanced, so a test can return to the main screen afterwards, as the
     * preferred-area test does. Reading it before openAdvanced runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: GCoreMain

    /** Starts the app, presses Advanced and picks the row of MainAdvanceFunctions. */
    private fun openAdvanced(row: Int): Activity {
        main = startMain()
        return advanced(main, row)
    }

    /**
     * This is a getter, so each read fetches the preferences file as it is at that moment. It uses
     * the same file name the app writes.
     */
    private val prefs get() = app.getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE)

    /** A GPS fix with the values gps() leaves out (altitude, time, accuracy). */
    private fun fix(lon: Double, lat: Double, speed: Float, altitude: Double, accuracy: Float, time: Long) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = Location(LocationManager.GPS_PROVIDER).also {
            it.longitude = lon
            it.latitude = lat
            it.speed = speed
            it.altitude = altitude
            it.accuracy = accuracy
            it.time = time
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        // The fix goes to the location listeners registered at this point. idle() follows so the
        // screen has handled the fix before the caller checks it.
        shadowOf(manager).simulateLocation(location)
        idle()
    }

    /** The texts a view draws, in order, and the colours of the bars it draws. */
    private class Recorder : Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
        val texts = ArrayList<String>()
        val bars = ArrayList<Int>()
        /**
         * super is never called, so nothing is drawn into the bitmap; only the strings are kept,
         * in call order.
         */
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts.add(text)
        }
        /**
         * Only the paint colour is kept. The size and position of the bars are not checked.
         */
        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
            bars.add(paint.color)
        }
    }

    @Test
    fun clubDistanceSavesTheClubsAndUnitGCoreMainReadsAtStart() {
        val screen = openAdvanced(0) as AdvanceClubDistance
        // The list runs in the same order as clubs 1..21 read back after the restart: index 0 is
        // the driver and the last entry is the 60 field.
        val ids = listOf(R.id.et_club_d1, R.id.et_club_w3, R.id.et_club_w5, R.id.et_club_w7, R.id.et_club_w9,
            R.id.et_club_u3, R.id.et_club_u4, R.id.et_club_u5, R.id.et_club_i2, R.id.et_club_i3, R.id.et_club_i4,
            R.id.et_club_i5, R.id.et_club_i6, R.id.et_club_i7, R.id.et_club_i8, R.id.et_club_i9, R.id.et_club_pw,
            R.id.et_club_aw, R.id.et_club_sw, R.id.et_club_58, R.id.et_club_60)
        assertEquals("230", text(screen, R.id.et_club_d1)) // the driver's default, read at start
        assertEquals("O", text(screen, R.id.bt_unitmeter))
        // Clubs 2..21 get 202..221; the driver's field is left empty, which saves 0.
        ids.forEachIndexed { i, id -> screen.findViewById<EditText>(id).setText(if (i == 0) "" else "${201 + i}") }
        // Yards are chosen before saving, so after the restart unitYard and meterYard must both
        // read 1.
        screen.findViewById<Button>(R.id.bt_unityard).performClick()
        screen.findViewById<Button>(R.id.bt_savedistance).performClick()
        // isFinishing confirms that saving also closed the screen.
        assertTrue(screen.isFinishing)

        // Forget what is in memory; a new start must read it all back from the preferences.
        GCoreUserData.userClubLength.fill(-1)
        // Both units are set to 0 first, so the later checks for 1 can only pass if startMain
        // really reads the preferences.
        GCoreUtils.unitYard = 0
        GCoreUtils.meterYard = 0
        startMain()
        // listOf(0) plus 202..221 gives 21 values for clubs 1..21. Index 0 of userClubLength is
        // not checked.
        assertEquals(listOf(0) + (202..221).toList(), (1..21).map { GCoreUserData.userClubLength[it] })
        assertEquals(1, GCoreUtils.unitYard)
        assertEquals(1, GCoreUtils.meterYard)

        // Opened again, the screen shows the saved values with yards selected.
        val again = start(AdvanceClubDistance::class.java)
        assertEquals("0", text(again, R.id.et_club_d1))
        assertEquals("221", text(again, R.id.et_club_60))
        // The selected unit button shows "O" and the other shows an empty string.
        assertEquals(listOf("", "O"), listOf(text(again, R.id.bt_unitmeter), text(again, R.id.bt_unityard)))
    }

    @Test
    fun averageDistanceShowsEachClubFromThePreferencesAndResetClearsThem() {
        // commit() writes at once, so the values are stored before the screen opens. No key_avg_pw
        // is written.
        prefs.edit().putInt("key_avg_d1", 245).putInt("key_cnt_d1", 4).putInt("key_avg_i7", 138)
            .putInt("key_cnt_i7", 9).putInt("key_avg_60", 55).putInt("key_unit", 1).commit()
        GCoreUserData.userAverageLength.fill(999) // stale values in memory are not what is shown
        val screen = openAdvanced(1) as AdvanceAverageDistance
        assertEquals("245", text(screen, R.id.et_aclub_d1))
        assertEquals("138", text(screen, R.id.et_aclub_i7))
        assertEquals("55", text(screen, R.id.et_aclub_60))
        // The pitching wedge had no stored average, so its field falls back to 0.
        assertEquals("0", text(screen, R.id.et_aclub_pw))
        // The stored key_unit of 1 makes the unit label read yards.
        assertEquals(screen.getString(R.string.system_yard), text(screen, R.id.tv_meteryard))

        screen.findViewById<Button>(R.id.bt_deletedistance).performClick()
        assertEquals(screen.getString(R.string.delete_averageq), shadowOf(latestDialog() as AlertDialog).title.toString())
        ok()
        assertTrue(screen.isFinishing)
        listOf("key_avg_d1", "key_cnt_d1", "key_avg_i7", "key_cnt_i7", "key_avg_60").forEach {
            // -1 is used as the default so that a key reset to 0 can be told apart from a key that
            // was removed. The reset must write zeros.
            assertEquals(it, 0, prefs.getInt(it, -1))
        }
        val again = start(AdvanceAverageDistance::class.java)
        assertEquals("0", text(again, R.id.et_aclub_d1))
        assertEquals("0", text(again, R.id.et_aclub_i7))
    }

    /**
     * Only svid, signal strength and the used-in-fix flag vary. Elevation 45 and azimuth 90 are
     * fixed, and there is no carrier frequency or baseband value.
     */
    private fun GnssStatus.Builder.satellite(svid: Int, cn0: Float, used: Boolean) =
        addSatellite(GnssStatus.CONSTELLATION_GPS, svid, cn0, 45f, 90f, true, true, used, false, 0f, false, 0f)

    @Test
    fun gpsInformationShowsTheFixAndTheSatellites() {
        val zone = TimeZone.getDefault()
        // Setting UTC makes the timestamp show as 1:45:30 PM on any machine. The finally block
        // puts the old default zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            val screen = openAdvanced(5) as AdvanceGPSInformation
            // 2021-10-05 13:45:30 UTC, 10 m/s, 123.4 m high, 4.5 m accuracy
            fix(127.1025, 37.3017, 10f, 123.4, 4.5f, 1633441530000L)
            val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            shadowOf(manager).simulateGnssStatus(
                GnssStatus.Builder().satellite(7, 35f, true).satellite(12, 22f, false).satellite(30, 41f, true).build())
            idle()
            draw(screen)

            assertEquals("2021-10-05", text(screen, R.id.tv_gpsdate_v))
            assertEquals("1:45:30 PM", text(screen, R.id.tv_gpstime_v))
            // degrees and minutes, then seconds as hundredths: 127°06'09" E, 37°18'06.12" N
            assertEquals("+12706.0900", text(screen, R.id.tv_gpslong_v))
            assertEquals("+3718.0612", text(screen, R.id.tv_gpslati_v))
            // 10 m/s times 3.6 gives 36 km/h.
            assertEquals("+36.00 (km/h)", text(screen, R.id.tv_gpsspeed_v))
            assertEquals("+123.40", text(screen, R.id.tv_gpsalti_v))

            val canvas = Recorder()
            AdvanceGPSInformation.viewGPSInformation!!.draw(canvas)
            // The first two texts are the accuracy, then svid and signal pairs follow in the order
            // the satellites were added.
            assertEquals(listOf(": +4.50", ": +4.50", "7", "35", "12", "22", "30", "41"), canvas.texts.take(8))
            // There are twelve columns, three of them filled. The nine empty ones each draw two
            // "0" texts, which gives eighteen.
            assertEquals(List(18) { "0" }, canvas.texts.drop(8)) // nine empty columns of the twelve
            // Satellites 7 and 30 are used in the fix and drawn red. Satellite 12 is not used and
            // is drawn grey.
            assertEquals(listOf(Color.RED, Color.GRAY, Color.RED), canvas.bars)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun gpsInformationTurnedKeepsOneStatusCallbackAndTakesAHundredSatellites() {
        val screen = openAdvanced(5) as AdvanceGPSInformation
        screen.recreate() // the device is turned: the screen is destroyed without the back key
        idle()
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // gnssStatusTransports is a private list of the shadow, so it is read by reflection.
        val callbacks = ShadowLocationManager::class.java.getDeclaredField("gnssStatusTransports")
            .apply { isAccessible = true }.get(shadowOf(manager)) as List<*>
        assertEquals(1, callbacks.size) // the new screen's own, none left of the old one

        // 100 signals in one status, as several constellations on two frequencies give; 6 in the fix
        val status = GnssStatus.Builder()
        // Satellites 1 to 6 are marked as used in the fix; the other 94 are not.
        for (svid in 1..100) status.satellite(svid, 30f, svid <= 6)
        shadowOf(manager).simulateGnssStatus(status.build())
        idle()
        val canvas = Recorder()
        AdvanceGPSInformation.viewGPSInformation!!.draw(canvas)
        // Only twelve columns are drawn, so the last 24 texts are the svid and signal of
        // satellites 1 to 12. The other 88 do not appear.
        assertEquals((1..12).flatMap { listOf("$it", "30") }, canvas.texts.takeLast(24))
        // The twelve bars split into six red ones for the satellites in the fix and six grey ones
        // for the rest.
        assertEquals(List(6) { Color.RED } + List(6) { Color.GRAY }, canvas.bars)
    }

    /** Tees and greens of Sunrise A1..A3, walked in order: 385, 150, 352, 150 and 165 m apart. */
    private val walk = listOf(127.100000 to 37.300000, 127.100000 to 37.303470, 127.101694 to 37.303470,
        127.101694 to 37.300297, 127.103388 to 37.300297, 127.103388 to 37.301785)

    private fun rows(screen: Activity): List<String> {
        // Row 0 is the live distance from the latest mark; the rows after it are the gaps between
        // marks, newest first.
        val list = screen.findViewById<LinearLayout>(R.id.md_layoutlist)
        // Each row shows its number, the distance and the time; an empty row shows only its number.
        return (0 until list.childCount).map { texts(list.getChildAt(it)).getOrElse(1) { "" } }
    }

    @Test
    fun measureDistanceMarksAndShowsDistancesBetweenThemAndToHere() {
        val screen = openAdvanced(4) as AdvanceMeasureDistance
        val mark = screen.findViewById<Button>(R.id.bt_mdmark)
        gps(walk[0].first, walk[0].second)
        mark.performClick()
        gps(walk[1].first, walk[1].second)
        // tv_mdmoving is the distance from the only mark at walk[0] to walk[1], which is 385.
        assertEquals("385", text(screen, R.id.tv_mdmoving))
        assertTrue(text(screen, R.id.tv_mdmoving_t).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        mark.performClick()
        gps(walk[2].first, walk[2].second)
        // Row 0 is 150, the distance from the new mark at walk[1] to walk[2]. The next row holds
        // the 385 between the two marks, and the three rows after it are empty.
        assertEquals(listOf("150", "385", "", "", ""), rows(screen))

        // The back key does not close the screen at once; it raises the quit question, and ok()
        // confirms it.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(screen.getString(R.string.quit_measureq), shadowOf(latestDialog() as AlertDialog).title.toString())
        ok()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun measureRingDropsTheOldestMarkAndTheUnitButtonConvertsToYards() {
        val screen = openAdvanced(4) as AdvanceMeasureDistance
        assertEquals(5, rows(screen).size) // the default screen holds the live row and four mark rows
        // Six marks make five gaps, but only four mark rows exist.
        for (point in walk) {
            gps(point.first, point.second)
            screen.findViewById<Button>(R.id.bt_mdmark).performClick()
        }
        gps(127.103388, 37.302785) // 111 m on from the last mark
        // The live 111 comes first, then the gaps 165, 150, 352 and 150, newest first. The oldest
        // gap, 385 from walk[0] to walk[1], has been dropped.
        assertEquals(listOf("111", "165", "150", "352", "150"), rows(screen))

        screen.findViewById<Button>(R.id.bt_mdunit).performClick()
        assertEquals(1, GCoreUtils.unitYard)
        // Each value is turned into yards; for example 352 m becomes 385. The second click
        // switches back to metres and the original numbers.
        assertEquals(listOf("121", "181", "164", "385", "164"), rows(screen))
        screen.findViewById<Button>(R.id.bt_mdunit).performClick()
        assertEquals(listOf("111", "165", "150", "352", "150"), rows(screen))
    }

    @Test
    fun preferredAreaSavesTheTickedAreasAsTheBitsTheUpdateCheckReads() {
        val screen = openAdvanced(7) as AdvancePreferredArea
        val list = screen.listView
        val titles = (0 until list.adapter.count).map { list.adapter.getItem(it) }
        assertEquals(listOf("Korea", "USA", "China", "Japan"), titles.take(4))
        // The list has eleven areas, and Korea, USA, China and Japan are the first four.
        assertEquals(11, titles.size)
        val korea = list.adapter.getView(0, null, list)
        val usa = list.adapter.getView(1, null, list)
        korea.findViewById<TextView>(R.id.preferredText).performClick() // a tap on the title ticks
        usa.findViewById<CheckBox>(R.id.preferredCheck).performClick()
        // Korea is bit 0 and USA is bit 1, so ticking both stores 1 + 2 = 3. Unticking Korea
        // leaves 2.
        assertEquals(3, prefs.getInt("preferred_area", 0))
        korea.findViewById<TextView>(R.id.preferredText).performClick() // and a second tap unticks
        assertEquals(2, prefs.getInt("preferred_area", 0))
        // The adapter builds a new view for USA, and it still shows as ticked.
        assertTrue(list.adapter.getView(1, null, list).findViewById<CheckBox>(R.id.preferredCheck).isChecked)

        // GCoreMain's update check counts new courses only in the ticked areas: PalmValley in the USA,
        // not Korea's two.
        main.findViewById<Button>(R.id.MainMenu_Download).performClick()
        // waitFor polls until the download list dialog is showing, and only then is an item
        // clicked.
        waitFor { (latestDialog() as? AlertDialog)?.let { it.isShowing && it.listView != null } == true }
        shadowOf(latestDialog() as AlertDialog).clickOnItem(3)
        waitFor { (latestDialog() as? AlertDialog)?.let { it.isShowing && shadowOf(it).title.toString() == "Preferred Areas" } == true }
        // The only new course counted is in the USA, because Korea is no longer ticked.
        assertEquals("New courses: 1\nUpdated courses: 0\n", shadowOf(latestDialog() as AlertDialog).message.toString())
    }

    @Test
    fun programInformationShowsVersionAndDeviceIdAndOpensTheHomepage() {
        val screen = openAdvanced(6) as AdvanceProgramInformation
        assertEquals("Version: V1.21.400.6", text(screen, R.id.et_swversion))
        // The device id comes from the stored device_uuid, under a "deviceID:" line.
        assertEquals("deviceID:\n" + prefs.getString("device_uuid", null), text(screen, R.id.et_deviceid))
        // "deviceID:\n" plus "null" makes only 14 characters, so a length over 20 shows that a
        // real id was stored.
        assertTrue(text(screen, R.id.et_deviceid).length > 20)
        screen.findViewById<Button>(R.id.bt_gohome).performClick()
        assertEquals(screen.getString(R.string.connect_homepageq), shadowOf(latestDialog() as AlertDialog).title.toString())
        ok()
        // nextStartedActivity is the intent the confirmed dialog launched.
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://www.homepage.example", intent.dataString)
    }

    @Test
    fun advancedMenuHelpDescribesEachFunction() {
        val screen = openAdvanced(8) as AdvanceMenuHelp
        val rows = listOf(
            R.string.advance_functions_clubdistance to R.string.club_cistance_string,
            R.string.advance_functions_averagedistance to R.string.average_distance_string,
            R.string.advance_functions_viewrecord to R.string.view_record_string,
            R.string.advance_functions_courserecording to R.string.course_recording_string,
            R.string.advance_functions_measuredistance to R.string.measure_distance_string,
            R.string.advance_functions_gpsinformation to R.string.gps_information_string,
            R.string.advance_functions_programinformation to R.string.program_information_string)
        // substringAfter("/") keeps the whole title when it has no slash. The check that the first
        // entry is "Club Distance" ties this trimming to the text actually shown.
        val expected = rows.flatMap { (title, help) ->
            listOf(screen.getString(title).substringAfter("/"), screen.getString(help)) }
        // The screen's own title, advance_menu_help, is removed, so only the title and description
        // pairs are compared, in row order.
        assertEquals(expected, texts(screen).filter { it != screen.getString(R.string.advance_menu_help) })
        assertEquals("Club Distance", expected[0])
    }
}

