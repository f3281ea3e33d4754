package com.mivinex.android.demo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ListActivity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.mivinex.android.demo.play.PlayPlayMode
import downloadserver.DownloadServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowLooper

/**
 * What the app's tests share: the download server's replacement on localhost, location permission
 * and GPS, starting GCoreMain the way the launcher does, following the activities it starts, and
 * waiting for the app's worker threads.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    lateinit var server: DownloadServer
    val app: Context get() = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        server = DownloadServer.start(0, File("stubs/data"))
        System.setProperty("download.server", server.baseUrl())
    }

    @After
    fun stopServer() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    fun grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
    }

    /** GCoreMain from the launcher intent, with location granted unless asked otherwise. */
    fun startMain(granted: Boolean = true): GCoreMain {
        if (granted) grantLocation()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(GCoreMain::class.java, intent)
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        val controller = Robolectric.buildActivity(cls, intent)
        controllers.add(controller)
        val activity = controller.setup().get()
        idle()
        return activity
    }

    /** The activity `from` started last, created and shown as Android would. */
    fun next(from: Activity): Activity {
        idle()
        var intent = shadowOf(from).nextStartedActivity
        // GCoreMain's permission request at start shows up here too, an intent without a component.
        while (intent != null && intent.component == null) intent = shadowOf(from).nextStartedActivity
        if (intent == null) throw AssertionError("no activity started")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return start(cls, intent)
    }

    /**
     * Waits for the activity of class cls that the app starts, often from a worker thread, and
     * starts it as Android would. Its intent is taken out of Robolectric's record in one step, so
     * an intent that a worker records meanwhile is never lost.
     */
    fun <T : Activity> follow(cls: Class<T>): T {
        val field = ShadowInstrumentation::class.java.getDeclaredField("startedActivities").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val started = field.get(shadowOf(ShadowInstrumentation.getInstrumentation())) as MutableList<Intent>
        var intent: Intent? = null
        waitFor {
            intent = synchronized(started) { started.lastOrNull { it.component?.className == cls.name }?.also { started.remove(it) } }
            intent != null
        }
        return start(cls, intent!!)
    }

    /** GCoreMain -> Advanced -> the menu's row. */
    fun advanced(main: GCoreMain, row: Int): Activity {
        main.findViewById<Button>(R.id.MainMenu_Advance).performClick()
        val menu = next(main) as ListActivity
        menu.listView.performItemClick(menu.listAdapter.getView(row, null, menu.listView), row, row.toLong())
        return next(menu)
    }

    fun idle() = ShadowLooper.idleMainLooper()

    /** Runs the main looper until the condition holds (the app's workers post back to it). */
    fun waitFor(seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    fun later(millis: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A GPS fix at longitude/latitude, delivered through the LocationManager. */
    fun gps(lon: Double, lat: Double, speed: Float = 0f) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            longitude = lon
            latitude = lat
            if (speed > 0f) this.speed = speed
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(manager).simulateLocation(location)
        idle()
    }

    /**
     * Downloads a club's map from the server and adds it to the device's list of downloaded clubs,
     * through the app's own calls (as the download screens make them). GCoreMain must be started.
     */
    fun installCourse(area: Int, nameEng: String) {
        val flag = GCoreMain::class.java.getDeclaredField("isDownlaodCourse").apply { isAccessible = true }
        flag.setBoolean(null, true)
        try {
            GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(area))
            val list = GCoreParsing.clubListData
            val index = (0 until list.memCnt).first { list.memList[it]!!.nameEng == nameEng }
            val dir = String.format("Course\\%06d\\%02d", area / 100, area % 100)
            val url = String.format("%s/%06d/%02d", GCoreMain.courseFolder, area / 100, area % 100)
            GCoreUtils.DownloadBinaryFile(url, "$nameEng.dat", dir, "$nameEng.dat")
            GCoreParsing.AddToClubList(index)
        } finally {
            flag.setBoolean(null, false)
        }
    }

    /** Loads an installed club into GCoreMain.courseData as the course list does before play. */
    fun loadCourse(area: Int, nameEng: String, activity: Activity): GCoreMain.TypeCourse_ {
        val course = GCoreMain.courseData
        GCoreCompress.InitUnZipper(ProgressDialog(activity))
        if (!GCoreParsing.InitCourse(area, nameEng, course, false)) throw AssertionError("$nameEng not loaded")
        course.load_type = 2
        GCoreMapDisplay.InitHole(course, 0, 0)
        return course
    }

    /**
     * Draws the activity's window once, as the screen would after an invalidate (Robolectric runs no
     * drawing of its own, and the app's custom views do their work in onDraw), and returns the texts
     * drawn on the canvas.
     */
    fun drawn(activity: Activity): List<String> {
        idle()
        val view = activity.window.decorView
        val canvas = TextCanvas(Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1),
            Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        idle()
        return canvas.texts
    }

    fun draw(activity: Activity) {
        drawn(activity)
    }

    private class TextCanvas(bitmap: Bitmap) : Canvas(bitmap) {
        val texts = ArrayList<String>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts.add(text)
            super.drawText(text, x, y, paint)
        }
    }

    /** The play screen on an installed and loaded club, as a new round starts. */
    fun playOn(area: Int = 50100201, name: String = "SunriseHills"): PlayPlayMode {
        val main = startMain()
        installCourse(area, name)
        loadCourse(area, name, main)
        GCoreMain.clubNotice = 0
        PlayPlayMode.resultManual = true  // GCoreMain's start read "auto" from the preferences
        GCoreUserData.SetSelectedClub(0)                   // no club picked by hand in an earlier test
        return start(PlayPlayMode::class.java)
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Every visible text under the view, in order. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
        return out
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    fun button(root: View, label: String) =
        views(root).filterIsInstance<Button>().first { it.text.toString() == label }

    fun back(activity: Activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK,
            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
    }

    /** OK on the dialog shown last. */
    fun ok() {
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun metres(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Double {
        val out = FloatArray(1)
        Location.distanceBetween(lat1, lon1, lat2, lon2, out)
        return out[0].toDouble()
    }

    fun granted(permission: String) =
        app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
