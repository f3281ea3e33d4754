/*
 * Tests the startup notice, the club notice icon and the download menu's four items against the
 * DownloadServer that AppTestBase starts for each test. Tests that change served files call
 * serveCopy first, which restarts the server on a temporary copy and points the download.server
 * property at it. startApp takes the permission request off main's started intents, so a later
 * nextStartedActivity returns the app's own start. Results shown by worker threads are read
 * through dialogTitle, which stays null until the latest dialog is showing, and waitFor polls it.
 * The row helpers match by substring, so "Gyeonggi" finds "Gyeonggi (1/1)".
 */
package com.mivinex.android.demo

import android.app.AlertDialog
import android.app.ListActivity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.mivinex.android.demo.main.MainAutoSearch
import com.mivinex.android.demo.main.MainCourseSelect
import com.mivinex.android.demo.main.MainSelectRegion
import downloadserver.DownloadServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The notices and the download menu's jobs, against the download server's replacement. */
class DownloadTest : AppTestBase() {

    /**
     * The rule sits on the getter so JUnit finds it. The folder is removed after each test.
     */
    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun startupNoticeShowsItsImageThenOpensAutoSearch() {
        val main = startApp()
        val notice = main.findViewById<Button>(R.id.Main_Notice)
        assertEquals(View.VISIBLE, notice.visibility)
        assertEquals(320, (notice.background as BitmapDrawable).bitmap.width)
        // Nothing has started after 2.5 s of looper time, but auto search has started by 3 s, so
        // the notice stays up for between those two times.
        later(2500)
        assertNull(shadowOf(main).peekNextStartedActivity())
        later(500)
        assertEquals(MainAutoSearch::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.Small_Notice).visibility)
    }

    @Test
    fun clubNoticeIconStandsBesideItsClubInTheCourseList() {
        val main = startApp()
        installCourse(50100201, "SunriseHills")
        main.findViewById<Button>(R.id.MainMenu_Select).performClick()
        val clubs = open<MainCourseSelect>(open<MainSelectRegion>(next(main) as ListActivity, "Korea"), "Gyeonggi")
        val row = rowView(clubs.listView, "Sunrise Hills")
        val icon = row.findViewById<ImageView>(R.id.list_image)
        // 255 shows the first icon; the second, list_image1, stays at 0 and so is hidden.
        assertEquals(255, icon.imageAlpha)
        assertEquals(32, (icon.drawable as BitmapDrawable).bitmap.width)
        assertEquals(0, row.findViewById<ImageView>(R.id.list_image1).imageAlpha)
    }

    @Test
    fun downloadMenuRegistersTheDeviceAndShowsTheCounts() {
        val main = startApp()
        val select = openDownloadMenu(main)
        assertTrue(server.isRegistered(GCoreMain.GetDeviceID()!!))
        val title = texts(select.window.decorView)
        // All counts are 0 because nothing is installed yet.
        assertEquals(listOf("Download Course", "Total 0, Downloaded 0, Remaining 0"), title.take(2))
        // Four items, matching the clickOnItem indexes 0 to 3 that the other tests use.
        assertEquals(4, select.listView.adapter.count)
    }

    @Test
    fun downloadByRegionTakesAFreeNineHoleCourseAndRefusesANewFullOne() {
        val main = startApp()
        shadowOf(openDownloadMenu(main)).clickOnItem(0)
        val top = follow(MainSelectRegion::class.java)
        assertFalse(titles(top.listView).any { it.startsWith("My Course") })

        val usa = open<MainSelectRegion>(top, "USA")
        // Before the download the count reads 1/1; after it reads 0/1, so the first number is the
        // one that drops.
        assertTrue(titles(usa.listView).contains("California (1/1)"))
        val california = open<MainCourseSelect>(usa, "California")
        assertEquals("(N) Palm Valley (G)", rowText(california.listView, "Palm Valley"))
        tap(california.listView, "Palm Valley")
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { dialogTitle() == "Download complete" }
        // The marker changes from N to D, while the trailing (G) stays.
        assertEquals("(D) Palm Valley (G)", rowText(california.listView, "Palm Valley"))
        assertTrue(File(app.getDir("Course\\100105\\01", 0), "PalmValley.dat").exists())
        california.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Robolectric does not carry california's result back to usa here, so the test hands it
        // over. The refreshed count depends on it.
        shadowOf(usa).receiveResult(california.intent, shadowOf(california).resultCode, null)
        assertTrue(titles(usa.listView).contains("California (0/1)"))

        val gyeonggi = open<MainCourseSelect>(open<MainSelectRegion>(top, "Korea"), "Gyeonggi")
        tap(gyeonggi.listView, "Sunrise Hills")
        assertEquals("Licence expired", dialogTitle())
        assertFalse(File(app.getDir("Course\\501002\\01", 0), "SunriseHills.dat").exists())
        // Neither the refused club nor the free one appears among the device's downloads on the
        // server.
        assertTrue(server.downloads(GCoreMain.GetDeviceID()!!).isEmpty())
    }

    @Test
    fun aCourseHeaderThatIsAnErrorPageCountsTheClubAsAFullCourse() {
        val data = serveCopy()
        // The club's header file now holds an HTML page instead of course data.
        File(data, "Course_V30/100105/01/PalmValleyCC/PalmValleyCC.dat").writeText("<html><body>Service unavailable</body></html>\n")
        val main = startApp()
        shadowOf(openDownloadMenu(main)).clickOnItem(0)
        val california = open<MainCourseSelect>(open<MainSelectRegion>(follow(MainSelectRegion::class.java), "USA"), "California")
        tap(california.listView, "Palm Valley")
        assertEquals("Licence expired", dialogTitle())
    }

    @Test
    fun checkUpdatesCountsThenUpdatesAnOutdatedCourseAndAWholeArea() {
        val data = serveCopy()
        // commit writes the preference before startApp, so GCoreMain's start reads it.
        app.getSharedPreferences("GCore_Pref", 0).edit().putInt("preferred_area", 3).commit() // Korea, USA
        val main = startApp()
        installCourse(50100201, "SunriseHills")
        installCourse(50100301, "MaplePines")
        val list = File(data, "Course_V41/ClubList/501000.dat")
        // The spaces keep each replace on a whole version: 4.12 → 4.20 and 3.20 → 3.30, one for
        // each installed club, which gives the "Updated courses: 2" below.
        list.writeText(list.readText().replace(" 4.12 ", " 4.20 ").replace(" 3.20 ", " 3.30 "))

        shadowOf(openDownloadMenu(main)).clickOnItem(3)
        waitFor { dialogTitle() == "Preferred Areas" }
        assertTrue(texts(latestDialog()!!.window!!.decorView).contains("New courses: 1\nUpdated courses: 2\n"))
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val korea = open<MainSelectRegion>(next(main) as ListActivity, "Korea")
        // After both installs, Gyeonggi and Gangwon each read 1/1 and Korea 2/2, and each count
        // drops to 0 as its club is updated.
        assertEquals(listOf("Korea (2/2)", "Seoul (0/0)", "Gyeonggi (1/1)", "Gangwon (1/1)"), titles(korea.listView).take(4))

        val gyeonggi = open<MainCourseSelect>(korea, "Gyeonggi")
        assertEquals(listOf("Sunrise Hills"), titles(gyeonggi.listView))
        // (U) marks an outdated club and shows the served version.
        assertEquals("(U) Sunrise Hills (v4.20) (G)", rowText(gyeonggi.listView, "Sunrise Hills"))
        tap(gyeonggi.listView, "Sunrise Hills")
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { dialogTitle() == "Download complete" }
        assertEquals("(D) Sunrise Hills (v4.20) (G)", rowText(gyeonggi.listView, "Sunrise Hills"))

        val position = titles(korea.listView).indexOf("Gangwon (1/1)")
        // The long-click listener is called directly, with a null view.
        korea.listView.onItemLongClickListener!!.onItemLongClick(korea.listView, null, position, 0)
        idle()
        assertEquals("Download all courses?", dialogTitle())
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { dialogTitle() == "Download complete" }
        assertEquals("Gangwon (0/1)", titles(korea.listView)[position])
        val local = File(app.getDir("ClubList", 0), "LocalList.dat").readText()
        // The text of LocalList.dat is the failure message, so a failing run shows what it held.
        assertTrue(local, local.contains("SunriseHills 4.20") && local.contains("MaplePines 3.30"))
        assertTrue(server.downloads(GCoreMain.GetDeviceID()!!).isEmpty())
    }

    @Test
    fun checkUpdatesCountsGermanyAsARegionOfItsOwn() {
        val data = serveCopy()
        app.getSharedPreferences("GCore_Pref", 0).edit().putInt("preferred_area", 1 shl 7).commit() // Germany
        val main = startApp()
        // Each call reopens the menu. It dismisses the dialog so that the next waitFor cannot pass
        // on the old one.
        fun counts(): String {
            shadowOf(openDownloadMenu(main)).clickOnItem(3)
            waitFor { dialogTitle() == "Preferred Areas" }
            val text = texts(latestDialog()!!.window!!.decorView).first { it.startsWith("New") }
            latestDialog()!!.dismiss()
            return text
        }
        assertEquals("New courses: 1\nUpdated courses: 0\n", counts())
        installCourse(30030001, "IsarMeadows")
        val list = File(data, "Course_V41/ClubList/300300.dat")
        list.writeText(list.readText().replace(" 4.10 ", " 4.20 "))
        // One install plus one version bump turns the new course into an updated one.
        assertEquals("New courses: 0\nUpdated courses: 1\n", counts())
    }

    @Test
    fun nearbyCoursesListByDistanceAndATapDownloads() {
        val main = startApp()
        // A visit to My Course before leaves the recorded courses' list selected.
        installCourse(50100201, "SunriseHills")
        main.findViewById<Button>(R.id.MainMenu_Select).performClick()
        back(open<MainCourseSelect>(follow(MainSelectRegion::class.java), "My Course"))
        shadowOf(openDownloadMenu(main)).clickOnItem(1)
        val near = next(main) as MainCourseSelect
        // The list is empty until a fix arrives.
        assertEquals(listOf("<Empty List>"), titles(near.listView))
        gps(-117.25, 33.0)
        assertEquals("5 : (N) Palm Valley (G)", rowText(near.listView, "Palm Valley"))
        tap(near.listView, "Palm Valley")
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { dialogTitle() == "Download complete" }
        // The prefix before the colon is kept through the download while N becomes D.
        assertEquals("5 : (D) Palm Valley (G)", rowText(near.listView, "Palm Valley"))
    }

    @Test
    fun requestACourseByMailSendsThroughAChooser() {
        val main = startApp()
        shadowOf(openDownloadMenu(main)).clickOnItem(2)
        // The chooser is recorded on main, the activity behind the menu dialog.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("courses@mapsupport.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    @Test
    fun withTheServerStoppedTheDownloadMenuShowsTheNetworkFailure() {
        val main = startApp()
        // Stopping the server after startApp lets the startup notice load, so only the menu's
        // device check fails.
        server.stop()
        main.findViewById<Button>(R.id.MainMenu_Download).performClick()
        waitFor { dialogTitle() == "Network error" }
        assertTrue(latestDialog()!!.isShowing)
    }

    @Test
    fun aClubListThatCannotBeLoadedShowsTheNetworkFailureInsteadOfTheRegions() {
        val main = startApp()
        val select = openDownloadMenu(main)
        // Here the menu has already loaded, so the failure comes from loading the club list, and
        // no region screen is started.
        server.stop()
        shadowOf(select).clickOnItem(0)
        waitFor { dialogTitle() == "Network error" }
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    @Test
    fun aServerThatSendsNoLengthStillGivesTheNoticeAndANineHoleCourse() {
        // Responses are sent without a length, and both the notice and a course download must
        // still complete.
        server.chunked = true
        val main = startApp()
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.Main_Notice).visibility)
        shadowOf(openDownloadMenu(main)).clickOnItem(0)
        val gangwon = open<MainCourseSelect>(open<MainSelectRegion>(follow(MainSelectRegion::class.java), "Korea"), "Gangwon")
        tap(gangwon.listView, "Maple Pines")
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { dialogTitle() == "Download complete" }
        assertTrue(File(app.getDir("Course\\501003\\01", 0), "MaplePines.dat").exists())
    }

    @Test
    fun downloadsFromAStoppedServerReportFailureAndLeaveNoFile() {
        startApp()
        server.stop()
        assertFalse(GCoreUtils.DownloadTextFile("Course_V30/501003/01/MaplePinesCC", "MaplePinesCC.dat", "Course", "temp.dat"))
        assertFalse(GCoreUtils.DownloadBinaryFile("Notice", "A_notice.txt", "Notice", "A_notice.txt"))
        assertFalse(GCoreUtils.DownloadPhpStream("Android/Demo", "a_demo_check.php?id=1", "Course", "temp.dat"))
        // A failed download leaves no partial temp.dat behind.
        assertFalse(File(app.getDir("Course", 0), "temp.dat").exists())
    }

    /** Serves a copy of stubs/data that the test may change. */
    private fun serveCopy(): File {
        val data = temp.newFolder("data")
        File("stubs/data").copyRecursively(data)
        // The first server is stopped here. AppTestBase's stopServer later stops the one held in
        // the field, which is this new one, started on a free port.
        server.stop()
        server = DownloadServer.start(0, data)
        System.setProperty("download.server", server.baseUrl())
        return data
    }

    /** Taps Download and waits for the select dialog that follows the device check. */
    private fun openDownloadMenu(main: GCoreMain): AlertDialog {
        main.findViewById<Button>(R.id.MainMenu_Download).performClick()
        // The wait is for a showing AlertDialog that has a list, so a progress or error dialog
        // shown earlier does not satisfy it.
        waitFor { (latestDialog() as? AlertDialog)?.let { it.isShowing && it.listView != null } == true }
        return latestDialog() as AlertDialog
    }

    /** GCoreMain as the launcher starts it; the permission request it makes at every start is answered by the system. */
    private fun startApp(): GCoreMain {
        val main = startMain()
        // This asserts that the permission request was recorded first, and takes it off the
        // record.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)
        return main
    }

    private fun dialogTitle(): String? {
        val dialog = latestDialog() ?: return null
        return if (dialog.isShowing) shadowOf(dialog).title?.toString() else null
    }

    private fun titles(list: ListView) =
        (0 until list.adapter.count).map { (list.adapter.getItem(it) as Map<*, *>)["title"].toString() }

    private fun position(list: ListView, title: String): Int {
        // The first title that contains the text wins, so an ambiguous fragment picks the earliest
        // row.
        val position = titles(list).indexOfFirst { it.contains(title) }
        assertTrue("$title not in ${titles(list)}", position >= 0)
        return position
    }

    /**
     * A fresh row view is built from the adapter, with no view to reuse.
     */
    private fun rowView(list: ListView, title: String): View = list.adapter.getView(position(list, title), null, list)

    private fun rowText(list: ListView, title: String) =
        rowView(list, title).findViewById<TextView>(R.id.list_text).text.toString()

    private fun tap(list: ListView, title: String) {
        val position = position(list, title)
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        // Idling lets a dialog that the click posts appear before the caller looks for it.
        idle()
    }

    /** Taps a row of a region list and follows the screen it opens once its list is loaded. */
    private inline fun <reified T : ListActivity> open(from: ListActivity, title: String): T {
        tap(from.listView, title)
        // follow, because the next screen is started once its list is loaded, often from a worker
        // thread.
        return follow(T::class.java)
    }
}
