/*
 * Serves as the app's main menu Activity: onCreate reads the screen size, wires the menu buttons,
 * loads club lengths, units and a device ID from shared preferences, resets the shared course and
 * club-list structures, checks notices and club lists, and finally schedules the automatic search
 * screen. Buttons and dialogs hand work to Handlers. Background threads post messages back to
 * mFailHandler, mDownloadHandler and mSelectHandler, which show dialogs built by onMainDialog on
 * the main thread, with actCanceled telling threads to stop. The companion object holds the state
 * other screens read, such as display metrics, courseData, appContext and the GPS listener.
 * onCreate must therefore run before any of that state is used.
 */
package com.mivinex.android.demo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.mivinex.android.demo.advance.AdvanceGPSInformation
import com.mivinex.android.demo.advance.AdvanceMeasureDistance
import com.mivinex.android.demo.main.MainAdvanceFunctions
import com.mivinex.android.demo.main.MainAutoSearch
import com.mivinex.android.demo.main.MainCourseSelect
import com.mivinex.android.demo.main.MainMenuHelp
import com.mivinex.android.demo.main.MainSelectRegion
import com.mivinex.android.demo.play.PlayPlayMode
import com.mivinex.android.demo.play.PlayScoreCard
import com.google.android.material.snackbar.Snackbar

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.NoSuchElementException
import java.util.StringTokenizer
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

/**
 * Entry menu Activity. Most of its state lives in the companion object so that other screens can
 * read it after onCreate has filled it in.
 */
class GCoreMain : Activity() {

    /**
     * Filled by GetSystemTime: wMonth is 1-based (January is 1) and wHour runs from 0 to 23.
     */
    class tSYSTEMTIME {
        var wYear = 0
        var wMonth = 0
        var wDayOfWeek = 0
        var wDay = 0
        var wHour = 0
        var wMinute = 0
        var wSecond = 0
    }

    // Menu activity
    private val menuHandler = Handler()

    /**
     * Each short click on the menu button replaces this with a new runnable but never removes the
     * earlier one, so every posted runnable still hides the captions 2 s after its own click.
     */
    private var menuRunnable: Runnable? = null
    /**
     * Set to true by CheckNewNotice once a notice is scheduled. mStartRunnable then skips its own
     * launch of the auto-search screen, because the notice runnable launches it instead, and the
     * screen would otherwise start twice.
     */
    private var isNotice = false
    /**
     * Set when the user is sent to the location settings screen. onResume consumes it once to
     * retry mStartRunnable after the user returns.
     */
    private var checkGps = false

    /**
     * Root view used as the anchor for the Snackbars shown in requestGpsPermission.
     */
    private var mLayout: View? = null
    /**
     * Custom title of the download-select dialog. CheckDownloadCount clears and refills its
     * children before the dialog is shown, so the dialog built once in onCreate always shows the
     * latest counts.
     */
    private var selectTitle: LinearLayout? = null
    private var textAutoSearch: TextView? = null
    private var textSelectCourse: TextView? = null
    private var textPreview: TextView? = null
    private var textDownload: TextView? = null
    private var textAdvance: TextView? = null
    /**
     * Assigned near the end of onCreate, after the menu click listeners that refer to them are
     * installed. This works only because those listeners cannot run until onCreate has returned.
     */
    private lateinit var buttonNotice: Button
    private lateinit var smallNotice: Button

    /**
     * Back stops GPS updates before asking whether to quit, and returns true so the Activity is
     * not finished directly. If the quit dialog is dismissed with Cancel, location updates stay
     * stopped until a screen calls startListening again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // key pressed to quit
            stopListening()
            onMainDialog(MDIALOG_QUIT)!!.show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Order matters: the views and display metrics come first, then the stored preferences, then
     * the shared data structures and Handlers, then the blocking list and notice checks. The last
     * step posts the start runnable or requests permission.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.main_title)

        // Setup whole-layout
        setContentView(R.layout.gcore_main)
        mLayout = findViewById<View>(R.id.main_layout)

        // Get display type
        val display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        // The usable height leaves out 50 dp for the menu button. For example, density 2.0 and a
        // 1280 px display give 1280 − 100 = 1180. On a 720 px wide display zoomLength is 720 / 20
        // = 36.
        dispDensity = metrics.density
        displayWidth = display.width
        displayHeight = display.height - (dispDensity * 50f).toInt() // Display Menu button
        zoomLength = displayWidth / 20f

        // TextView for menu at StartUp
        textAutoSearch = findViewById(R.id.main_autosearch)
        textSelectCourse = findViewById(R.id.main_course)
        textPreview = findViewById(R.id.main_preview)
        textDownload = findViewById(R.id.main_download)
        textAdvance = findViewById(R.id.main_advance)
        textPlayMode = findViewById(R.id.main_play)

        // Button for menu
        val bMain = findViewById<Button>(R.id.MainMenu)
        // A short click shows the six menu captions and schedules them to hide again 2000 ms
        // later.
        bMain.setOnClickListener {
            buttonNotice.visibility = View.INVISIBLE
            smallNotice.visibility = View.INVISIBLE
            SetMenuString(View.VISIBLE)
            menuRunnable = Runnable { SetMenuString(View.INVISIBLE) }
            menuHandler.postDelayed(menuRunnable!!, 2000)
        }
        // Returning true consumes the long press, so the short-click listener does not also fire.
        bMain.setOnLongClickListener {
            buttonNotice.visibility = View.INVISIBLE
            smallNotice.visibility = View.INVISIBLE
            menuTitle = getString(R.string.main_menu_help)
            startActivity(Intent(baseContext, MainMenuHelp::class.java))
            true
        }
        // Button for auto search
        val bAutoSearch = findViewById<Button>(R.id.MainMenu_Auto)
        bAutoSearch.setOnClickListener {
            // Without map data the user only gets the no-map dialog, which offers to start the
            // download flow.
            if (!GCoreParsing.CheckMapExist()) {
                onMainDialog(MDIALOG_NO_MAP)!!.show()
                return@setOnClickListener
            }
            // appContext is this Activity, set later in onCreate. The cast is safe to run here
            // because the listener fires only after onCreate. Without fine-location permission the
            // request flow runs and the search is not started.
            if (ActivityCompat.checkSelfPermission(appContext as Activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                requestGpsPermission()
            } else {
                buttonNotice.visibility = View.INVISIBLE
                smallNotice.visibility = View.INVISIBLE
                SetMenuString(View.INVISIBLE)
                menuTitle = getString(R.string.auto_search)
                // Clears preview mode and download mode so that the search screen runs in normal
                // play selection.
                PlayPlayMode.prevMode = false
                isDownlaodCourse = false
                startActivity(Intent(baseContext, MainAutoSearch::class.java))
            }
        }

        // Button for manual search
        val bManSearch = findViewById<Button>(R.id.MainMenu_Select)
        bManSearch.setOnClickListener {
            if (!GCoreParsing.CheckMapExist()) {
                onMainDialog(MDIALOG_NO_MAP)!!.show()
                return@setOnClickListener
            }
            if (ActivityCompat.checkSelfPermission(appContext as Activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                requestGpsPermission()
            } else {
                buttonNotice.visibility = View.INVISIBLE
                smallNotice.visibility = View.INVISIBLE
                SetMenuString(View.INVISIBLE)
                menuTitle = getString(R.string.select_course)
                PlayPlayMode.prevMode = false
                isDownlaodCourse = false
                // Resets flags that the download-select dialog may have set, so region selection
                // starts in plain mode.
                MainCourseSelect.byDistanceMode = false
                MainCourseSelect.checkUpdateMode = false
                startActivity(Intent(baseContext, MainSelectRegion::class.java))
            }
        }

        // Button for preview course
        val bPrevCourse = findViewById<Button>(R.id.MainMenu_Preview)
        bPrevCourse.setOnClickListener {
            if (!GCoreParsing.CheckMapExist()) {
                onMainDialog(MDIALOG_NO_MAP)!!.show()
                return@setOnClickListener
            }
            buttonNotice.visibility = View.INVISIBLE
            smallNotice.visibility = View.INVISIBLE
            SetMenuString(View.INVISIBLE)
            menuTitle = getString(R.string.preview_course)
            // Preview opens the same region selection as manual search but sets prevMode, and it
            // needs no location permission.
            PlayPlayMode.prevMode = true
            isDownlaodCourse = false
            MainCourseSelect.byDistanceMode = false
            MainCourseSelect.checkUpdateMode = false
            startActivity(Intent(baseContext, MainSelectRegion::class.java))
        }

        // Button for downloading map
        val bMapDown = findViewById<Button>(R.id.MainMenu_Download)
        // Goes through the same Handler that the no-map and check-club dialogs use, so every
        // download entry point runs the identical flow.
        bMapDown.setOnClickListener { mMapDownloadHandler!!.sendEmptyMessage(0) }

        // Button for advance functions
        val bAdvance = findViewById<Button>(R.id.MainMenu_Advance)
        // The advanced functions need location permission but no map check.
        bAdvance.setOnClickListener {
            if (ActivityCompat.checkSelfPermission(appContext as Activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                requestGpsPermission()
            } else {
                buttonNotice.visibility = View.INVISIBLE
                smallNotice.visibility = View.INVISIBLE
                SetMenuString(View.INVISIBLE)
                menuTitle = getString(R.string.advance_functions)
                startActivity(Intent(baseContext, MainAdvanceFunctions::class.java))
            }
        }

        // Button for play
        buttonPlayMode = findViewById<Button>(R.id.MainMenu_Play)
        // Play mode opens only when courseData.valid is true. Otherwise the help screen opens
        // instead.
        buttonPlayMode.setOnClickListener {
            buttonNotice.visibility = View.INVISIBLE
            smallNotice.visibility = View.INVISIBLE
            SetMenuString(View.INVISIBLE)
            if (courseData.valid) {
                menuTitle = getString(R.string.play_mode)
                startActivity(Intent(baseContext, PlayPlayMode::class.java))
            } else {
                menuTitle = getString(R.string.main_menu_help)
                startActivity(Intent(baseContext, MainMenuHelp::class.java))
            }
        }
        // Initialize Map structure at StartUp
        GCoreMapDisplay.InitMapDisplay()

        // Initialize Buffer for USA Zip table
        GCoreParsing.InitUSAZoneTabe()
        // Prepares the score card and user data buffers before any stored club values are written
        // into GCoreUserData below.
        PlayScoreCard.InitScoreCard()
        GCoreUserData.InitUserData()

        // 클럽얼라인먼트 비트맵
        drawableClub[1] = R.drawable.icon_d1
        // Club icons use slots 1 to 21 and slot 0 stays 0. Because index 21 is written,
        // GCoreUserData.CLUB_MAX must be at least 22, or this line throws.
        drawableClub[2] = R.drawable.icon_w3
        drawableClub[3] = R.drawable.icon_w5
        drawableClub[4] = R.drawable.icon_w7
        drawableClub[5] = R.drawable.icon_w9
        drawableClub[6] = R.drawable.icon_u3
        drawableClub[7] = R.drawable.icon_u4
        drawableClub[8] = R.drawable.icon_u5
        drawableClub[9] = R.drawable.icon_i2
        drawableClub[10] = R.drawable.icon_i3
        drawableClub[11] = R.drawable.icon_i4
        drawableClub[12] = R.drawable.icon_i5
        drawableClub[13] = R.drawable.icon_i6
        drawableClub[14] = R.drawable.icon_i7
        drawableClub[15] = R.drawable.icon_i8
        drawableClub[16] = R.drawable.icon_i9
        drawableClub[17] = R.drawable.icon_pw
        drawableClub[18] = R.drawable.icon_aw
        drawableClub[19] = R.drawable.icon_sw
        drawableClub[20] = R.drawable.icon_58
        drawableClub[21] = R.drawable.icon_60

        // The preference file name "GCore_Pref" is repeated in the check-list thread and in the
        // list-checked writes below. All of them must match to share the stored values.
        val settings = getSharedPreferences("GCore_Pref", MODE_PRIVATE)

        // Read Users club length data
        GCoreUserData.userClubLength[1] = settings.getInt("key_c_d1", 230)
        // Each club has a stored length with its own default. Clubs defaulting to 0 are treated as
        // unused by the min/max loop that follows.
        GCoreUserData.userClubLength[2] = settings.getInt("key_c_w3", 210)
        GCoreUserData.userClubLength[3] = settings.getInt("key_c_w5", 190)
        GCoreUserData.userClubLength[4] = settings.getInt("key_c_w7", 0)
        GCoreUserData.userClubLength[5] = settings.getInt("key_c_w9", 0)
        GCoreUserData.userClubLength[6] = settings.getInt("key_c_u3", 0)
        GCoreUserData.userClubLength[7] = settings.getInt("key_c_u4", 0)
        GCoreUserData.userClubLength[8] = settings.getInt("key_c_u5", 0)
        GCoreUserData.userClubLength[9] = settings.getInt("key_c_i2", 0)
        GCoreUserData.userClubLength[10] = settings.getInt("key_c_i3", 170)
        GCoreUserData.userClubLength[11] = settings.getInt("key_c_i4", 160)
        GCoreUserData.userClubLength[12] = settings.getInt("key_c_i5", 150)
        GCoreUserData.userClubLength[13] = settings.getInt("key_c_i6", 140)
        GCoreUserData.userClubLength[14] = settings.getInt("key_c_i7", 130)
        GCoreUserData.userClubLength[15] = settings.getInt("key_c_i8", 120)
        GCoreUserData.userClubLength[16] = settings.getInt("key_c_i9", 110)
        GCoreUserData.userClubLength[17] = settings.getInt("key_c_pw", 100)
        GCoreUserData.userClubLength[18] = settings.getInt("key_c_aw", 90)
        GCoreUserData.userClubLength[19] = settings.getInt("key_c_sw", 70)
        GCoreUserData.userClubLength[20] = settings.getInt("key_c_58", 0)
        GCoreUserData.userClubLength[21] = settings.getInt("key_c_60", 0)
        // Only non-zero lengths can widen club_max or club_min. With the default lengths, and if
        // the starting bounds lie inside them, the loop ends with a max of 230 (key_c_d1) and a
        // min of 70 (key_c_sw).
        for (i in 1..21) {
            if (GCoreUserData.userClubLength[i] != 0) {
                if (GCoreUserData.userClubLength[i] > GCoreUserData.club_max) GCoreUserData.club_max = GCoreUserData.userClubLength[i]
                if (GCoreUserData.userClubLength[i] < GCoreUserData.club_min) GCoreUserData.club_min = GCoreUserData.userClubLength[i]
            }
        }

        // Read display unit
        GCoreUtils.unitYard = settings.getInt("key_unit", 0)
        // meterYard starts equal to the stored unit choice.
        GCoreUtils.meterYard = GCoreUtils.unitYard

        // Read result-input mode
        PlayPlayMode.resultManual = settings.getBoolean("key_resultmode", false)

        // Read DEVICE ID
        uniqueID = settings.getString("device_uuid", null)
        // The UUID is generated on first run only and persisted with apply(). Later runs reuse it,
        // and GetDeviceID returns it for the server check.
        if (uniqueID == null) { // Check unique ID.
            uniqueID = UUID.randomUUID().toString()
            val editor = settings.edit()
            editor.putString("device_uuid", uniqueID)
            editor.apply()
        }

        // Check list update once.
        if (settings.getBoolean("update_required2", true)) {
            val editor = settings.edit()
            editor.putBoolean("list_checked", false)
            editor.putBoolean("update_required2", false)
            editor.apply()
        }

        // Read list_checked parameter
        listChecked = settings.getBoolean("list_checked", false)
        // When permissionChecked is false, onCreate ends by requesting permission instead of
        // posting the start runnable.
        listChecked40 = settings.getBoolean("list_checked40", false)
        permissionChecked = settings.getBoolean("permission_checked", false)
        // The entries of these resource arrays serve as preference keys for indices 1 to 21, so
        // each array needs at least 22 entries. Index 0 is never read.
        val clubName = resources.getTextArray(R.array.str_average_length)
        for (i in 1..21) {
            GCoreUserData.userAverageLength[i] = settings.getInt(clubName[i].toString(), 0)
        }
        val averageCount = resources.getTextArray(R.array.str_average_count)
        for (i in 1..21) {
            GCoreUserData.userAverageCount[i] = settings.getInt(averageCount[i].toString(), 0)
        }

        // Get the current app context
        appContext = this
        menuTitle = "" // Initialize

        // Initialize local area information list
        selectTitle = LinearLayout(this)
        selectTitle!!.orientation = LinearLayout.VERTICAL

        // Initialize GPS
        locationListener = GCoreLocationListener()
        locatManager = getSystemService(LOCATION_SERVICE) as LocationManager
        gpsUpdated = false
        gpsActiveView = null
        clubNotice = 0

        // Initialize list data
        GCoreParsing.clubListData = TypeClubData_()
        // Both club lists start with zone 0 and not downloaded.
        GCoreParsing.clubListData.zone = 0
        GCoreParsing.clubListData.down = false
        GCoreParsing.localClubList = TypeClubData_()
        GCoreParsing.localClubList.zone = 0
        GCoreParsing.localClubList.down = false

        // Initialize course data
        courseData = TypeCourse_()
        // All 54 per-hole offset slots are allocated here, and hole -1 marks a slot with no manual
        // offset.
        for (i in 0 until MAX_HOLE_NUMBERS) {
            courseData.adjust.one[i] = TypeAdjustData_()
            courseData.adjust.one[i]!!.hole = -1 // no manual offset
        }
        buttonNotice = findViewById<Button>(R.id.Main_Notice)
        // Tapping the large notice cancels the pending auto-search launch and shrinks the notice
        // to the small button.
        buttonNotice.setOnClickListener {
            noticeHandler.removeCallbacks(noticeRunnable!!)
            buttonNotice.visibility = View.INVISIBLE
            smallNotice.visibility = View.VISIBLE
        }
        smallNotice = findViewById<Button>(R.id.Small_Notice)
        // Tapping the small notice brings the large one back but does not re-post the auto-search
        // runnable.
        smallNotice.setOnClickListener {
            buttonNotice.visibility = View.VISIBLE
            smallNotice.visibility = View.INVISIBLE
        }
        // These two dialogs are built once and reused. dialogSelect's title is selectTitle, which
        // CheckDownloadCount rebuilds before each show.
        val dialogSelect = onMainDialog(MDIALOG_DOWN_SELECT)
        val dialogLoad = onMainDialog(MDIALOG_WAITING)!!
        // Lets the download worker thread show the select dialog, since dialogs must be shown from
        // the main thread.
        mSelectHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                dialogSelect!!.show()
            }
        }
        // On a worker thread, loads the club list for code 999900. NETWORK_FAIL or a
        // NullPointerException shows the network-failure dialog. Any other result posts to
        // mDownloadHandler, which opens region selection unless the user cancelled.
        mLoadListHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val dialogLoading = onMainDialog(MDIALOG_LOADING)!!
                dialogLoading.show()
                val loadingThread = Thread {
                    // Each worker resets actCanceled at its start. The Cancel buttons and cancel
                    // listeners of the dialogs set it back to true.
                    actCanceled = false
                    try {
                        if (GCoreParsing.LoadClubList(999900) == NETWORK_FAIL) {
                            mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                        } else {
                            mDownloadHandler!!.sendEmptyMessage(0)
                        }
                    } catch (e: NullPointerException) {
                        mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                    }
                    dialogLoading.dismiss()
                }
                loadingThread.start()
            }
        }
        // On a worker thread, counts new and updated courses across the regions listed in
        // str_select_area. The totals are then shown through the check-club dialog.
        mCheckListHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val dialogLoading = onMainDialog(MDIALOG_LOADING)!!
                dialogLoading.show()
                val loadingThread = Thread {
                    actCanceled = false
                    val settings = getSharedPreferences("GCore_Pref", MODE_PRIVATE)
                    val preferredArea = settings.getInt("preferred_area", 0)
                    // Each str_select_area entry is split on "//": the first part is the title and
                    // the last part is parsed as the area number. For example "Title//123" gives
                    // title "Title" and area 123. Entries whose title was already seen are
                    // skipped.
                    val regionList = ArrayList<HashMap<String, Any?>>()
                    val sub = resources.getTextArray(R.array.str_select_area)
                    val hashArea = HashMap<String, Boolean?>()
                    var count = 0
                    for (str in sub) {
                        val temp = str.toString().split("//").toTypedArray()
                        if (hashArea[temp[0]] != null) continue
                        val hashRegion = HashMap<String, Any?>()
                        hashRegion["title"] = temp[0]
                        hashRegion["area"] = temp[temp.size - 1].toInt()
                        regionList.add(hashRegion)
                        // At most 11 regions are collected. The 11th breaks out before it is
                        // recorded in hashArea, which has no effect because the loop ends there.
                        count++
                        if (count >= 11) break
                        hashArea[temp[0]] = true
                    }
                    var countAdded = 0
                    var countUpdated = 0
                    try {
                        for (i in 0 until count) {
                            // each bit of the preferred area selects whether new clubs are counted
                            val checkBit = (preferredArea shr i) and 0x01 == 1
                            // preferred_area is a bitmask over region positions. For example, 5
                            // (binary 101) counts added courses only for regions 0 and 2, while
                            // updated courses are counted for every region.
                            val area = regionList[i]["area"] as Int
                            // Integer division by 10000 drops the last four digits, so 10010000 /
                            // 10000 == 1001 selects this branch. ParseUSAClubCount fills
                            // countUSAList and countUpdatedList, and each branch reads a fixed
                            // index range of them.
                            if (area / 10000 == 1001) {
                                GCoreParsing.ParseUSAClubCount(100101, 100115, false)
                                for (j in 1..51) {
                                    // For each slot, added courses are the slot's total minus its
                                    // updated count.
                                    if (checkBit) countAdded += (GCoreParsing.countUSAList[j] - GCoreParsing.countUpdatedList[j])
                                    countUpdated += GCoreParsing.countUpdatedList[j]
                                }
                            } else if (area / 10000 == 5012) {
                                GCoreParsing.ParseUSAClubCount(501201, 501202, false)
                                for (j in 1..8) {
                                    if (checkBit) countAdded += (GCoreParsing.countUSAList[j] - GCoreParsing.countUpdatedList[j])
                                    countUpdated += GCoreParsing.countUpdatedList[j]
                                }
                            } else if (area / 10000 == 1002) {
                                GCoreParsing.ParseUSAClubCount(100200, 100200, false)
                                for (j in 1..13) {
                                    if (checkBit) countAdded += (GCoreParsing.countUSAList[j] - GCoreParsing.countUpdatedList[j])
                                    countUpdated += GCoreParsing.countUpdatedList[j]
                                }
                            } else if (area / 10000 == 2001) {
                                GCoreParsing.ParseUSAClubCount(200100, 200100, false)
                                for (j in 1..8) {
                                    if (checkBit) countAdded += (GCoreParsing.countUSAList[j] - GCoreParsing.countUpdatedList[j])
                                    countUpdated += GCoreParsing.countUpdatedList[j]
                                }
                            } else if (area / 10000 == 3001) {
                                GCoreParsing.ParseUSAClubCount(300101, 300102, false)
                                for (j in 1..5) {
                                    if (checkBit) countAdded += (GCoreParsing.countUSAList[j] - GCoreParsing.countUpdatedList[j])
                                    countUpdated += GCoreParsing.countUpdatedList[j]
                                }
                            } else if (area / 10000000 == 3 && area / 10000 != 3003) {
                                for (j in 3002..3014) {
                                    if (j == 3003) continue
                                    GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(j * 10000))
                                    if (checkBit) countAdded += GCoreParsing.GetAddedCount(j * 10000)
                                    countUpdated += GCoreParsing.GetUpdatedCount(j * 10000)
                                }
                                GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(39990000))
                                if (checkBit) countAdded += GCoreParsing.GetAddedCount(39990000)
                                countUpdated += GCoreParsing.GetUpdatedCount(39990000)
                            } else {
                                // Rounds the area down to a multiple of 100: 12345678 becomes
                                // 12345600. The zone for that value is loaded and its counts are
                                // added.
                                GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(area / 100 * 100))
                                if (checkBit) countAdded += GCoreParsing.GetAddedCount(area / 100 * 100)
                                countUpdated += GCoreParsing.GetUpdatedCount(area / 100 * 100)
                            }
                        }
                        // Stored in the companion object because the dialog that displays them is
                        // built later on the main thread.
                        checkAdded = countAdded
                        checkUpdated = countUpdated
                        // mFailHandler simply shows the dialog whose id it receives, so it also
                        // serves for this non-failure result.
                        mFailHandler!!.sendEmptyMessage(MDIALOG_CHECK_CLUB)
                    } catch (e: NullPointerException) {
                        mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                    }
                    dialogLoading.dismiss()
                }
                loadingThread.start()
            }
        }
        // Generic main-thread dialog display: msg.what must be an id that onMainDialog knows,
        // otherwise the !! throws.
        mFailHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                onMainDialog(msg.what)!!.show()
            }
        }
        // Opens region selection only if the user has not cancelled the dialog that triggered the
        // work.
        mDownloadHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (!actCanceled) {
                    startActivity(Intent(baseContext, MainSelectRegion::class.java))
                }
            }
        }
        // Download entry point: sets download mode, shows a waiting dialog and checks the device's
        // download quota on a worker thread. It shows the select menu only if the check succeeds
        // and the user has not cancelled.
        mMapDownloadHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                buttonNotice.visibility = View.INVISIBLE
                smallNotice.visibility = View.INVISIBLE
                SetMenuString(View.INVISIBLE)
                menuTitle = getString(R.string.download_course)
                isDownlaodCourse = true
                val routineWaiting = onMainDialog(MDIALOG_DOWNLOAD)!!
                routineWaiting.show()
                val downloadThread = Thread {
                    actCanceled = false
                    try {
                        if (CheckDownloadCount()) {
                            if (!actCanceled) {
                                mSelectHandler.sendEmptyMessage(0)
                            }
                        }
                    } catch (e: NoSuchElementException) {
                    }
                    routineWaiting.dismiss()
                }
                downloadThread.start()
            }
        }
        // Runs on the main thread. If the GPS provider is off it offers location settings. If
        // permission is missing it requests it. Otherwise it opens auto search, unless a notice is
        // already scheduled to open it.
        mStartRunnable = Runnable {
            if (locatManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (ActivityCompat.checkSelfPermission(appContext as Activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                    requestGpsPermission()
                } else if (!isNotice) {
                    buttonNotice.visibility = View.INVISIBLE
                    smallNotice.visibility = View.INVISIBLE
                    SetMenuString(View.INVISIBLE)
                    menuTitle = getString(R.string.auto_search)
                    isDownlaodCourse = false
                    startActivity(Intent(baseContext, MainAutoSearch::class.java))
                }
            } else {
                createGpsDisabledAlert()
            }
        }
        // This dialog stays up while the list and notice checks below run synchronously, and it is
        // dismissed after them.
        dialogLoad.show()

        // Check New Club_List
        if (!listChecked) {
            isDownlaodCourse = false
            GCoreParsing.CheckNewClublist()
            listChecked = true
            val sharedPref = getSharedPreferences("GCore_Pref", MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putBoolean("list_checked", true)
            editor.apply()
        }
        // Same one-time pattern for the second list check, with its own dialog shown during the
        // call.
        if (!listChecked40) {
            isDownlaodCourse = false
            val dialogOld = onMainDialog(MDIALOG_DOWNLOAD_OLDMAP)!!
            dialogOld.show()
            GCoreParsing.CheckNewClublist40()
            dialogOld.dismiss()
            listChecked40 = true
            val sharedPref = getSharedPreferences("GCore_Pref", MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putBoolean("list_checked40", true)
            editor.apply()
        }
        // The notice steps run only when a network is connected. isOnline may throw
        // NullPointerException, which the outer catch ignores. Each step's failures are printed
        // and skipped so that startup continues.
        try {
            if (isOnline) {
                try {
                    CheckNewNotice()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                try {
                    CheckClubNotice()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: NoSuchElementException) {
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                } catch (e: TimeoutException) {
                    e.printStackTrace()
                }
            }
        } catch (e: NullPointerException) {
        }
        dialogLoad.dismiss()
        // The start runnable is posted from a new thread, but mStartHandler belongs to the main
        // thread, so the runnable still runs there about 100 ms later.
        if (!permissionChecked) {
            requestGpsPermission()
        } else {
            Thread { mStartHandler.postDelayed(mStartRunnable!!, 100) }.start()
        }
    }

    /**
     * Downloads A_notice.txt, whose first line is a time window and whose second line is an image
     * name. If the current time lies strictly inside the window, the image becomes the notice
     * button background and a 3 s timer opens auto search. Download failures return quietly. A
     * NumberFormatException from the window propagates to onCreate.
     */
    @Throws(NumberFormatException::class)
    private fun CheckNewNotice() {
        // check notice
        try {
            GCoreUtils.DownloadBinaryFile("Notice", "A_notice.txt", "Notice", "A_notice.txt")
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return
        } catch (e: InterruptedException) {
            e.printStackTrace()
            return
        } catch (e: ExecutionException) {
            e.printStackTrace()
            return
        } catch (e: TimeoutException) {
            e.printStackTrace()
            return
        }
        val dirPath = appContext.getDir("Notice", MODE_PRIVATE)
        val textAFile = File(dirPath, "A_notice.txt")
        if (!textAFile.exists()) return else {
            val textATime: String
            val textBFile: String
            // Only the first two lines of the notice file are read.
            try {
                val reader = BufferedReader(FileReader(textAFile))
                textATime = reader.readLine()
                textBFile = reader.readLine()
                reader.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
            // remove file after read
            textAFile.delete()

            // check date
            val curDate = Calendar.getInstance()
            // The window uses fixed positions: characters 0–3 are the year, 5–6 the month, 8–9 the
            // day and 11–12 the hour of the start. Characters 14–17, 19–20, 22–23 and 25 onward
            // give the end. Months have 1 subtracted because Calendar months start at 0.
            val timeFrom = GregorianCalendar(textATime.substring(0, 4).toInt(), textATime.substring(5, 7).toInt() - 1, textATime.substring(8, 10).toInt(), textATime.substring(11, 13).toInt(), 0)
            val timeTo = GregorianCalendar(textATime.substring(14, 18).toInt(), textATime.substring(19, 21).toInt() - 1, textATime.substring(22, 24).toInt(), textATime.substring(25).toInt(), 0)
            if (!(curDate.after(timeFrom) && curDate.before(timeTo))) return

            // get notice image
            try {
                GCoreUtils.DownloadBinaryFile("Notice", textBFile, "Notice", textBFile)
            } catch (e: NullPointerException) {
                e.printStackTrace()
                return
            } catch (e: InterruptedException) {
                e.printStackTrace()
                return
            } catch (e: ExecutionException) {
                e.printStackTrace()
                return
            } catch (e: TimeoutException) {
                e.printStackTrace()
                return
            }
            val noticeFile = File(dirPath, textBFile)
            if (!noticeFile.exists()) return

            // set button image
            val textBPath = noticeFile.path
            // Both buttons get the same image. Drawable.createFromPath decodes it into memory
            // first, so deleting the file afterwards does not affect the buttons.
            buttonNotice.background = Drawable.createFromPath(textBPath)
            smallNotice.background = Drawable.createFromPath(textBPath)
            noticeFile.delete() // remove file

            // print notice
            noticeRunnable = Runnable {
                buttonNotice.visibility = View.INVISIBLE
                smallNotice.visibility = View.VISIBLE
                SetMenuString(View.INVISIBLE)
                menuTitle = getString(R.string.auto_search)
                isDownlaodCourse = false
                startActivity(Intent(baseContext, MainAutoSearch::class.java))
            }
            buttonNotice.visibility = View.VISIBLE
            noticeHandler.postDelayed(noticeRunnable!!, 3000)
            isNotice = true
        }
    }

    /**
     * Main-thread Handlers: one delays the notice's auto-search launch, the other delays the start
     * runnable.
     */
    private val noticeHandler = Handler()
    private var noticeRunnable: Runnable? = null

    private val mStartHandler = Handler()
    private var mStartRunnable: Runnable? = null

    /**
     * OK sends the user to the location settings. Cancel closes the alert and leaves the menu as
     * it is.
     */
    private fun createGpsDisabledAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.gps_on_q))
            .setCancelable(false)
            .setPositiveButton(R.string.alert_dialog_ok) { _, _ -> showGpsOptions() }
        builder.setNegativeButton(R.string.alert_dialog_cancel) { dialog, _ -> dialog.cancel() }
        builder.create().show()
    }

    /**
     * checkGps makes onResume retry the start runnable once the user comes back from settings.
     */
    private fun showGpsOptions() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        checkGps = true
    }

    /**
     * Unregisters the location listener. This relies on locatManager and locationListener, which
     * onCreate set.
     */
    override fun onDestroy() {
        stopListening()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Only the resume that follows a trip to location settings reposts the start runnable, and the
     * flag is cleared first so that it fires once.
     */
    override fun onResume() {
        if (checkGps) {
            checkGps = false
            mStartHandler.postDelayed(mStartRunnable!!, 100)
        }
        super.onResume()
    }

    /**
     * The start runnable is reposted only when the single requested permission was granted. A
     * denial leaves the menu idle.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_GPS) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Thread { mStartHandler.postDelayed(mStartRunnable!!, 100) }.start()
            }
        }
    }

    /**
     * If the platform says a rationale should be shown, the request waits until the user presses
     * OK on an indefinite Snackbar. Otherwise a short Snackbar appears and the request is made at
     * once. Either way the result arrives in onRequestPermissionsResult.
     */
    private fun requestGpsPermission() {
        val appAct = appContext as Activity

        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(appAct, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Example: If the user has previously denied the permission.
            Snackbar.make(mLayout!!, R.string.gps_access_required, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.alert_dialog_ok) {
                    ActivityCompat.requestPermissions(
                        appContext as Activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        PERMISSION_REQUEST_GPS
                    )
                }.show()
        } else {
            // Location permission has not been granted yet. Request it directly.
            Snackbar.make(mLayout!!, R.string.gps_unavailable, Snackbar.LENGTH_SHORT).show()
            ActivityCompat.requestPermissions(
                appAct, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSION_REQUEST_GPS
            )
        }
    }

    /**
     * Sets the same visibility on all six menu captions. textPlayMode lives in the companion
     * object but is assigned in onCreate, like the others.
     */
    private fun SetMenuString(visible: Int) {
        textAutoSearch!!.visibility = visible
        textSelectCourse!!.visibility = visible
        textPreview!!.visibility = visible
        textDownload!!.visibility = visible
        textAdvance!!.visibility = visible
        textPlayMode!!.visibility = visible
    }

    /**
     * Builds a new dialog for each call. Unknown ids return null, and every caller applies !!, so
     * only the ids handled here may be passed. Most cancel paths set actCanceled so that waiting
     * worker threads stop before opening the next screen.
     */
    protected fun onMainDialog(id: Int): Dialog? {
        when (id) {
            // OK stops GPS updates and finishes the Activity. Cancel does nothing.
            MDIALOG_QUIT -> return AlertDialog.Builder(this@GCoreMain)
                .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.main_quitq)
                .setPositiveButton(R.string.alert_dialog_ok) { _, _ ->
                    stopListening()
                    finish()
                }
                .setNegativeButton(R.string.alert_dialog_cancel) { _, _ -> }
                .setOnCancelListener { }
                .create()

            // Cancelling sets actCanceled, which the download worker checks before it posts the
            // select menu.
            MDIALOG_DOWNLOAD -> return AlertDialog.Builder(this@GCoreMain)
                .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.main_wait)
                .setMessage(getString(R.string.main_check_download))
                .setNegativeButton(R.string.alert_dialog_cancel) { _, _ -> actCanceled = true }
                .setOnCancelListener { actCanceled = true }
                .create()

            MDIALOG_NETFAIL -> return AlertDialog.Builder(this@GCoreMain)
                .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.main_network_fail)
                .setMessage(getString(R.string.main_check_internet))
                .setPositiveButton(R.string.alert_dialog_ok) { _, _ -> actCanceled = true }
                .setOnCancelListener { actCanceled = true }
                .create()

            // Item 0 loads the full list and then opens region selection. Item 1 opens course
            // selection by distance with an empty list and no area. Item 2 starts a mail chooser
            // to request a course. Item 3 runs the update check over the regions.
            MDIALOG_DOWN_SELECT -> return AlertDialog.Builder(this@GCoreMain)
                .setCustomTitle(selectTitle)
                .setItems(R.array.str_download_select) { _, which ->
                    when (which) {
                        0 -> {
                            MainCourseSelect.byDistanceMode = false
                            MainCourseSelect.checkUpdateMode = false
                            mLoadListHandler!!.sendEmptyMessage(0)
                        }

                        1 -> {
                            MainCourseSelect.byDistanceMode = true
                            MainCourseSelect.checkUpdateMode = false
                            // The distance list starts empty, with no zone or area selected.
                            MainCourseSelect.maxListCount = 0
                            MainCourseSelect.SetSelectedArea(0)
                            GCoreParsing.clubListData.zone = 0
                            startActivity(Intent(baseContext, MainCourseSelect::class.java))
                        }

                        2 -> {
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("courses@mapsupport.example"))
                            // Formatting with "%s" just copies the resource string. The subject,
                            // body and chooser title all come from string resources.
                            var requestMsg = String.format("%s", getString(R.string.main_request_course))
                            intent.putExtra(Intent.EXTRA_SUBJECT, requestMsg)
                            requestMsg = String.format("%s\n\n%s\n", getString(R.string.main_course),
                                getString(R.string.main_address))
                            intent.putExtra(Intent.EXTRA_TEXT, requestMsg)
                            intent.type = "text/plain"
                            requestMsg = String.format("%s", getString(R.string.main_send_mail))
                            startActivity(Intent.createChooser(intent, requestMsg))
                        }

                        3 -> {
                            MainCourseSelect.byDistanceMode = false
                            MainCourseSelect.checkUpdateMode = true
                            mCheckListHandler!!.sendEmptyMessage(0)
                        }
                    }
                }
                .setOnCancelListener { actCanceled = true }
                .create()

            MDIALOG_LOADING -> return AlertDialog.Builder(this@GCoreMain)
                .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.main_wait)
                .setMessage(getString(R.string.main_list_downloading))
                .setNegativeButton(R.string.alert_dialog_cancel) { _, _ -> actCanceled = true }
                .setOnCancelListener { actCanceled = true }
                .create()

            MDIALOG_NODEVICEID -> return AlertDialog.Builder(this@GCoreMain)
                .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.main_fail)
                .setMessage(getString(R.string.main_no_deviceid))
                .setPositiveButton(R.string.alert_dialog_ok) { _, _ -> actCanceled = true }
                .setOnCancelListener { actCanceled = true }
                .create()

            // A ProgressDialog with only a title, shown during the startup checks.
            MDIALOG_WAITING -> {
                val dialog = ProgressDialog(this@GCoreMain)
                dialog.setTitle(R.string.main_wait)
                return dialog
            }

            // Has no buttons and is closed by code once the list check returns.
            MDIALOG_DOWNLOAD_OLDMAP -> return AlertDialog.Builder(this@GCoreMain)
                .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.main_wait)
                .setMessage(getString(R.string.main_download_oldmap))
                .setOnCancelListener { actCanceled = true }
                .create()

            // The message is built from the counts stored by the check thread. For example,
            // checkAdded 3 and checkUpdated 7 give the two labels followed by 3 and 7 on separate
            // lines. The positive button opens region selection and the negative button starts the
            // download flow.
            MDIALOG_CHECK_CLUB -> {
                val bldCheckList = AlertDialog.Builder(this@GCoreMain)
                bldCheckList.setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.preferred_area)
                val msg = java.lang.String.format(Locale.getDefault(), "%s: %d\n%s: %d\n",
                    getString(R.string.preferred_added), checkAdded, getString(R.string.preferred_updated), checkUpdated)
                return bldCheckList.setMessage(msg)
                    .setPositiveButton(R.string.system_update) { dialog, _ ->
                        mDownloadHandler!!.sendEmptyMessage(0) // display download menu
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.system_download) { dialog, _ ->
                        mMapDownloadHandler!!.sendEmptyMessage(0) // display download menu
                        dialog.dismiss()
                    }
                    .setOnCancelListener { dialog: DialogInterface -> dialog.dismiss() }
                    .create()
            }

            // Shown by the search and preview buttons when no map exists. Its positive button
            // starts the download flow.
            MDIALOG_NO_MAP -> return AlertDialog.Builder(this@GCoreMain)
                .setMessage(R.string.main_no_map)
                .setPositiveButton(R.string.system_download) { dialog, _ ->
                    mMapDownloadHandler!!.sendEmptyMessage(0) // display download menu
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.alert_dialog_cancel) { dialog, _ -> dialog.dismiss() }
                .setOnCancelListener { dialog: DialogInterface -> dialog.dismiss() }
                .create()

            // Every exit from this dialog finishes the Activity.
            MDIALOG_NOLICENSE -> return AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(R.string.unlicensed_dialog_body)
                .setNegativeButton(R.string.quit_button) { _, _ -> finish() }
                .setOnCancelListener { finish() }
                .create()

            else -> return null
        }
    }

    /**
     * Runs on the download worker thread. It asks the server for this device's quota. If the
     * device is unknown it registers it and asks again, then parses the totals and rebuilds
     * selectTitle. It returns true only when the counts were parsed. Each failure posts a dialog
     * id to mFailHandler and returns false.
     */
    @Throws(NoSuchElementException::class)
    private fun CheckDownloadCount(): Boolean {
        val deviceNO: String?
        val mSaveFile: File
        var fname: String
        val dirPath: File
        try {
            deviceNO = GetDeviceID()
        } catch (e: NullPointerException) {
            mFailHandler!!.sendEmptyMessage(MDIALOG_NODEVICEID)
            return false
        }
        // A missing ID, for example before onCreate stored it, shows the no-device-ID dialog.
        if (deviceNO == null) {
            mFailHandler!!.sendEmptyMessage(MDIALOG_NODEVICEID)
            return false
        }
        // Each server reply is written to Course/temp.dat and only its first line is read. The
        // file is deleted after each reply.
        dirPath = appContext.getDir("Course", MODE_PRIVATE)
        mSaveFile = File(dirPath, "temp.dat")
        var tokenGet: String?
        try {
            fname = java.lang.String.format("a_demo_check.php?id=%s", deviceNO)
            GCoreUtils.DownloadPhpStream("Android/Demo", fname, "Course", "temp.dat") // get type file
            val reader = BufferedReader(FileReader(mSaveFile))
            tokenGet = reader.readLine()
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
            mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
            return false
        } catch (e: InterruptedException) {
            e.printStackTrace()
            mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
            return false
        } catch (e: ExecutionException) {
            e.printStackTrace()
            mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
            return false
        } catch (e: TimeoutException) {
            e.printStackTrace()
            mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
            return false
        }
        // delete temp file
        mSaveFile.delete()
        if (tokenGet == null) {
            mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
            return false
        }

        // read serial number
        var parsing = StringTokenizer(tokenGet)
        // A first token of "deviceNO:" marks an unregistered device. It is registered, the check
        // is repeated, and if the reply still starts that way the method fails.
        if (parsing.nextToken().contentEquals("deviceNO:")) {
            // device is not registered yet
            try {
                val country = Locale.getDefault().country
                fname = java.lang.String.format("a_demo_register.php?id=%s&country=%s", deviceNO, country)
                GCoreUtils.DownloadPhpStream("Android/Demo", fname, "Course", "temp.dat") // get type file
                val reader = BufferedReader(FileReader(mSaveFile))
                reader.readLine()
                reader.close()
            } catch (e: IOException) {
                e.printStackTrace()
                mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                return false
            } catch (e: InterruptedException) {
                e.printStackTrace()
                mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                return false
            } catch (e: ExecutionException) {
                e.printStackTrace()
                mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                return false
            } catch (e: TimeoutException) {
                e.printStackTrace()
                mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                return false
            }

            // delete temp file
            mSaveFile.delete()
            try {
                fname = java.lang.String.format("a_demo_check.php?id=%s", deviceNO)
                GCoreUtils.DownloadPhpStream("Android/Demo", fname, "Course", "temp.dat") // get type file
                val reader = BufferedReader(FileReader(mSaveFile))
                tokenGet = reader.readLine()
                reader.close()
            } catch (e: IOException) {
                e.printStackTrace()
                mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                return false
            } catch (e: InterruptedException) {
                e.printStackTrace()
                mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                return false
            } catch (e: ExecutionException) {
                e.printStackTrace()
                mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                return false
            } catch (e: TimeoutException) {
                e.printStackTrace()
                mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                return false
            }

            // delete temp file
            mSaveFile.delete()
            if (tokenGet == null) {
                mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                return false
            }
            parsing = StringTokenizer(tokenGet)
            if (parsing.nextToken().contentEquals("deviceNO:")) {
                mFailHandler!!.sendEmptyMessage(MDIALOG_NETFAIL)
                return false
            }
        }
        // The reply is split on whitespace. Token 0 was consumed above, tokens 1–4 are skipped,
        // token 5 is the total, token 6 is skipped and token 7 is the downloaded count. A shorter
        // reply throws NoSuchElementException.
        parsing.nextToken()
        parsing.nextToken()
        parsing.nextToken()
        parsing.nextToken()

        // read downcount
        var bufString = parsing.nextToken()
        downTotal = bufString.toInt()
        parsing.nextToken()

        // read downcounted
        bufString = parsing.nextToken()
        downDowned = bufString.toInt()
        val selTitle = TextView(this)
        val subTitle = TextView(this)
        selTitle.textSize = 22f
        selTitle.setTextColor(Color.WHITE)
        selTitle.setBackgroundColor(Color.BLACK)
        selTitle.setPadding(8, 0, 0, 0)
        selTitle.typeface = Typeface.DEFAULT_BOLD
        subTitle.textSize = 20f
        subTitle.setTextColor(Color.WHITE)
        subTitle.setBackgroundColor(Color.BLACK)
        subTitle.setPadding(8, 0, 0, 0)
        selectTitle!!.removeAllViews()
        // downTotal packs two values: downTotal / 100000 selects the title and downTotal % 100000
        // is the count. For example, 1100025 gives selector 11 and total 25, and with downDowned 5
        // the remaining count is 20.
        val singleCount = downTotal / 100000
        when {
            // Selector 999 shows a single line with no counts.
            singleCount == 999 -> {
                selTitle.text = String.format("%s", getString(R.string.main_all_worldwide))
                selectTitle!!.addView(selTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            singleCount > 0 -> {
                var inCont = singleCount
                // Selectors 1 and 2 are remapped to 11 and 21. The country array is indexed from
                // 11, so 1 → index 0, 2 → index 10 and 13 → index 2.
                if (inCont == 2) inCont = 21
                if (inCont == 1) inCont = 11
                val sub = resources.getTextArray(R.array.str_main_country)
                selTitle.text = String.format("%s", sub[inCont - 11]) // !!!array start index is 11
                val strRemain = String.format(Locale.getDefault(), "%s (%s %d, %s %d)", getString(R.string.main_others), getString(R.string.main_total),
                    downTotal % 100000, getString(R.string.main_remain), downTotal % 100000 - downDowned)
                subTitle.text = strRemain
                selectTitle!!.addView(selTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                // add menutitle => name & count
                selectTitle!!.addView(subTitle, ViewGroup.LayoutParams.MATCH_PARENT, (32 * dispDensity).toInt())
            }

            else -> {
                // Selector 0 shows the generic download title with the total, downloaded and
                // remaining counts.
                selTitle.text = String.format("%s", getString(R.string.download_course))
                val strCounter = String.format(Locale.getDefault(), "%s %d, %s %d, %s %d", getString(R.string.main_total),
                    downTotal % 100000, getString(R.string.main_downed), downDowned, getString(R.string.main_remain), downTotal % 100000 - downDowned)
                subTitle.text = strCounter
                selectTitle!!.addView(selTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                // add menutitle => name & count
                selectTitle!!.addView(subTitle, ViewGroup.LayoutParams.MATCH_PARENT, (32 * dispDensity).toInt())
            }
        }
        return true
    }

    /**
     * With no active network the getter returns false. The declared NullPointerException is caught
     * by onCreate.
     */
    @get:Throws(NullPointerException::class)
    val isOnline: Boolean
        get() {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            return if (info != null) info.isConnected else false
        }

    /**
     * Created in onCreate. They are null before that, and every use applies !!.
     */
    private var mDownloadHandler: Handler? = null
    private var mLoadListHandler: Handler? = null
    private var mCheckListHandler: Handler? = null
    private var mMapDownloadHandler: Handler? = null
    private lateinit var mSelectHandler: Handler

    // Structure for Map data
    class TypeData_ {
        @JvmField
        var x = 0.0
        @JvmField
        var y = 0.0
    }

    /**
     * Point list with room for up to 128 points. count and number describe how many of those
     * points are used.
     */
    class TypeMapdata_ {
        var count = 0 // number of polygon
        var data: Array<TypeData_?> = arrayOfNulls<TypeData_>(MAX_DATA_BUFFER)
        var number = 0 // points per polygon ( same for all )
    }

    /**
     * Bounding values of a green together with matching index fields.
     */
    class TypeBorder_ { // green granularity
        var top = 0
        var bottom = 0
        var left = 0
        var right = 0
        var t_ind = 0
        var b_ind = 0
        var l_ind = 0
        var r_ind = 0
    }

    /**
     * Holds room for 128 points and one map data slot per course, up to six.
     */
    class TypeGreen_ {
        var pg_cnt = 0
        var pin_x = 0
        var pin_y = 0
        var count = 0 // number of new polygon
        var points: Array<Point?> = arrayOfNulls<Point>(MAX_DATA_BUFFER)
        var border = TypeBorder_()
        var p_green: Array<TypeMapdata_?> = arrayOfNulls<TypeMapdata_>(MAX_COURSE_NUMBERS) // for GPS alignment
    }

    /**
     * A hole value of -1 means no manual offset. onCreate puts all 54 slots in that state.
     */
    class TypeAdjustData_ {
        var course = 0
        var hole = 0
        var data = TypeData_()
    }

    // user offset
    class TypeAdjust_ {
        var all_f = 0 // all course offset
        var one_f = 0 // only one hole offset
        var all = TypeData_() // all course offset
        var one: Array<TypeAdjustData_?> = arrayOfNulls<TypeAdjustData_>(MAX_HOLE_NUMBERS) // user map offset at one time
        var map_ver = 0.0
    }

    class TypeAdvice_ {
        var handicap = 0
        var par_cnt = 0
        var dog_leg = 0
        var dog_x = 0.0
        var dog_y = 0.0
        var comment: String? = null
    }

    // hole data represented
    class TypeResult_ {
        var score = 0
        var hazard = 0
        var out_bound = 0 // out of bounds
        var putting = 0
    }

    /**
     * Per-hole geometry. Each feature array's size comes from its per-hole limit, and greenslope
     * holds 10 × 4 = 40 slots. greenslope_V30 alone allocates 4 × 262144 chars, about 2 MiB per
     * instance, so a full set of 54 holes would need about 108 MiB.
     */
    class TypeHole_ {
        var h_height = 0
        var h_width = 0
        var h_length = 0
        var hs_teeboxcnt = 0
        var hs_greencnt = 0
        var hs_length = 0
        var gh_cnt = 0
        var gs1_cnt = 0
        var gs2_cnt = 0
        var gr_cnt = 0
        var fw_cnt = 0
        var bk_cnt = 0
        var wt_cnt = 0
        var ob_cnt = 0
        var gb_cnt = 0
        var h_ground = 0
        var advice = TypeAdvice_()
        var result: Array<TypeResult_?> = arrayOfNulls<TypeResult_>(MAX_COURSE_NUMBERS)
        var center: Array<TypeData_?> = arrayOfNulls<TypeData_>(MAX_GREEN_PER_HOLE)
        var h_base = TypeData_()
        var g_base: Array<TypeData_?> = arrayOfNulls<TypeData_>(MAX_GREEN_PER_HOLE)
        var g_width = IntArray(MAX_GREEN_PER_HOLE)
        var g_ground = IntArray(MAX_GREEN_PER_HOLE)
        var g_height = IntArray(MAX_GREEN_PER_HOLE)
        var g_length = IntArray(MAX_GREEN_PER_HOLE)
        var g_position = LongArray(MAX_GREEN_PER_HOLE)
        var h_position: Long = 0
        var pin_x = IntArray(MAX_GREEN_PER_HOLE)
        var pin_y = IntArray(MAX_GREEN_PER_HOLE)
        var pin_center: Array<TypeData_?> = arrayOfNulls<TypeData_>(MAX_GREEN_PER_HOLE)
        var outline = TypeMapdata_()
        var teebox = TypeMapdata_()
        var IP = TypeMapdata_()
        var trees = TypeMapdata_()
        var OBlines: Array<TypeMapdata_?> = arrayOfNulls<TypeMapdata_>(MAX_OBLINE_PER_HOLE)
        var fairway: Array<TypeMapdata_?> = arrayOfNulls<TypeMapdata_>(MAX_FAIRWAY_PER_HOLE)
        var green: Array<TypeMapdata_?> = arrayOfNulls<TypeMapdata_>(MAX_GREEN_PER_HOLE)
        var bunker: Array<TypeMapdata_?> = arrayOfNulls<TypeMapdata_>(MAX_BUNKER_PER_HOLE)
        var gbunker: Array<TypeMapdata_?> = arrayOfNulls<TypeMapdata_>(MAX_GRASS_PER_HOLE)
        var water: Array<TypeMapdata_?> = arrayOfNulls<TypeMapdata_>(MAX_WATER_PER_HOLE)
        var greenslope: Array<TypeMapdata_?> = arrayOfNulls<TypeMapdata_>(MAX_GREEN_SLOPE_HOLE * MAX_GREEN_PER_HOLE)
        var gs_width = IntArray(MAX_GREEN_PER_HOLE)
        var gs_height = IntArray(MAX_GREEN_PER_HOLE)
        var gs_length = IntArray(MAX_GREEN_PER_HOLE)
        var gs_base: Array<TypeData_?> = arrayOfNulls<TypeData_>(MAX_GREEN_PER_HOLE)
        var greenslope_V30 = Array(MAX_GREEN_PER_HOLE) {
            CharArray(MAX_G_BUFFER)
        }
        var hs_teebox = IntArray(MAX_TEEBOX_PER_HOLE)
        var hs_green = IntArray(MAX_GREEN_PER_HOLE)
    }

    /**
     * The loaded course. pCCBuffer is a 1024-byte scratch buffer. The hole slots stay null until
     * they are filled elsewhere. valid gates the play button in onCreate.
     */
    class TypeCourse_ {
        var curr_hole = 0
        var curr_course = 0
        var f_cancel = false // cancel force
        var f_mycc = false // My course
        var map_ver = 0.0
        var h_offset = 0
        var zip_ver = 0.0
        var course_unit = 0 // meter or yards
        var max_holes = 0
        var clubname_kr: String? = null
        var clubname_en: String? = null
        var cc_length = 0 // cc length by meter or yards
        var coursename: Array<String?> = arrayOfNulls<String>(MAX_COURSE_NUMBERS)
        var course_cap: Array<String?> = arrayOfNulls<String>(MAX_COURSE_NUMBERS)
        var course_cnt = 0
        var out_in = 0

        var pCCBuffer = ByteArray(MAX_DATA_BUFFER * 8) // 128 * 8 = 1024
        var adjust = TypeAdjust_()
        var hole: Array<TypeHole_?> = arrayOfNulls<TypeHole_>(MAX_HOLE_NUMBERS)
        var green = TypeGreen_()
        var east = 0.0
        var north = 0.0
        var zone = 0
        var f_second = 0
        var valid = false
        var area = 0
        var index = 0 // for data sorting
        var load_type = 0
    }

    /******************************************************************************
     *
     *
     * Followings are codes for Club-list
     *
     *****************************************************************************  */
    class TypeClublist_ { // New type of club list
        var area = 0
        var lefttop = TypeData_()
        var rightbot = TypeData_()
        var center = TypeData_()
        var left = TypeData_()
        var right = TypeData_()
        var top = TypeData_()
        var bottom = TypeData_()
        var ver = 0.0
        var nameEng: String? = null
        var nameKor: String? = null
        var updated = 0
    }

    /**
     * Club list with fixed capacities of 1500 member and 100 public entries. memCnt and pubCnt
     * give how many slots are used. onCreate resets zone to 0 and down to false.
     */
    class TypeClubData_ {
        var zone = 0 // zone or area number
        var memCnt = 0
        var pubCnt = 0
        var memList: Array<TypeClublist_?> = arrayOfNulls<TypeClublist_>(MAX_CLUB_LIST)
        var pubList: Array<TypeClublist_?> = arrayOfNulls<TypeClublist_>(MAX_CLUB_PUB)
        var down = false
    }

    /**
     * Choices made for one download: the nine-hole and area flags, plus the selected club.
     */
    class TypeDownload_ { // select download course
        var ninehole = false
        var areafree = false
        var club = TypeClublist_()
    }

    /**
     * Stores each fix in the companion object, then routes it by identity of the registered view.
     * The GPS info view is redrawn and given the fix. Course selection is notified at most once
     * per 5 s of fix time. The measure view is notified on every fix. Any other view is just
     * redrawn.
     */
    class GCoreLocationListener : LocationListener {
        // Called when a new location is found by the GPS provider.
        override fun onLocationChanged(location: Location) {
            latitude = location.latitude
            longitude = location.longitude
            if (location.hasSpeed()) {
                // The bearing is refreshed only when the fix carries a speed. Otherwise the
                // previous bearing stays.
                locBearing = location.bearing // for GPS
            }
            gpsUpdated = true
            if (gpsActiveView != null) {
                if (gpsActiveView === AdvanceGPSInformation.viewGPSInformation) {
                    (gpsActiveView as AdvanceGPSInformation.ViewGPSInformation).invalidate()
                    AdvanceGPSInformation.location = location
                } else if (gpsActiveView === MainCourseSelect.viewCourseSelect) {
                    // gpsTime is reset to 0 by startListening. With fixes at times T, T+3000 and
                    // T+6000, T and T+6000 send messages and T+3000 is skipped.
                    if (location.time - gpsTime > 5000) {
                        MainCourseSelect.mGpsHandler!!.sendEmptyMessage(0)
                        gpsTime = location.time
                    }
                    // Cleared here because the Handler message, not gpsGetStatus polling, carries
                    // the update for these views.
                    gpsUpdated = false
                } else if (gpsActiveView === AdvanceMeasureDistance.viewMeasureDistance) {
                    AdvanceMeasureDistance.mGpsHandler!!.sendEmptyMessage(0)
                    gpsUpdated = false
                } else {
                    gpsActiveView!!.invalidate()
                }
            }
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }
    }

    /**
     * State and helpers shared by every screen. Most of it is filled in by onCreate, so it must
     * not be read before that runs.
     */
    companion object {
        // Constants declaration
        const val MAX_DATA_BUFFER = 128
        const val MAX_G_WIDTH = 512
        const val MAX_G_HEIGHT = 512
        const val MAX_G_BUFFER = MAX_G_WIDTH * MAX_G_HEIGHT // 512 * 512
        const val MAX_HOLE_NUMBERS = 54
        const val MAX_COURSE_NUMBERS = 6
        const val MAX_FAIRWAY_PER_HOLE = 4
        const val MAX_BUNKER_PER_HOLE = 24
        const val MAX_GRASS_PER_HOLE = 8
        const val MAX_OBLINE_PER_HOLE = 4
        const val MAX_GREEN_PER_HOLE = 4
        const val MAX_WATER_PER_HOLE = 8
        const val MAX_TEEBOX_PER_HOLE = 12
        const val MAX_GREEN_SLOPE_HOLE = 10
        const val MAX_CLUB_LIST = 1500
        const val MAX_CLUB_PUB = 100
        const val MAX_CLUB_NOTICE = 1024
        /**
         * Sentinel result of LoadClubList that the list-loading thread treats as a network
         * failure.
         */
        const val NETWORK_FAIL = 65535
        /**
         * drawableClub is filled for slots 1 to 21 in onCreate. clubString and clubImage are
         * parallel arrays filled by CheckClubNotice, with clubNotice giving how many entries are
         * valid.
         */
        var drawableClub = IntArray(GCoreUserData.CLUB_MAX)
        var clubString = arrayOfNulls<String>(MAX_CLUB_NOTICE)
        var clubImage = arrayOfNulls<String>(MAX_CLUB_NOTICE)

        /**
         * Asks the server for this hour's notice groups. For each group it downloads a name file
         * plus small and large images, then records each listed club name with its group in
         * clubString and clubImage. Entries stop at 1024. A group whose file is missing is
         * skipped. An empty name file ends the whole scan, keeping the entries found so far.
         */
        @Throws(NoSuchElementException::class, IOException::class, NullPointerException::class, InterruptedException::class, TimeoutException::class, ExecutionException::class)
        fun CheckClubNotice() {
            var mSaveFile: File
            val placeList = appContext.getDir("Course", Context.MODE_PRIVATE)
            var fname = "temp.dat"
            mSaveFile = File(placeList, fname)
            val now = Calendar.getInstance()
            // Builds a 24-hour yyyyMMddHH stamp. HOUR + 12 × AM_PM turns 3 PM into 3 + 12 = 15.
            val date: String = java.lang.String.format(Locale.getDefault(), "%04d%02d%02d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE), now.get(Calendar.HOUR) + 12 * now.get(Calendar.AM_PM))
            clubNotice = 0 // initialize
            fname = java.lang.String.format("a_club_notice.php?date=%s", date)
            GCoreUtils.DownloadPhpStream("Notice/ClubNotice", fname, "Course", "temp.dat") // get type file
            var reader = BufferedReader(FileReader(mSaveFile))
            var bufString = reader.readLine()
            reader.close()

            // delete temp file
            mSaveFile.delete()
            // No reply line means no notice groups, and clubNotice stays 0.
            if (bufString == null) return // no club list
            val parsing = StringTokenizer(bufString)
            while (parsing.hasMoreTokens()) { // hash loop
                bufString = parsing.nextToken()
                fname = java.lang.String.format("%s.txt", bufString)
                GCoreUtils.DownloadBinaryFile("Notice/ClubNotice", fname, "Notice", fname) // get hash file
                mSaveFile = appContext.getDir("Notice", Context.MODE_PRIVATE)
                val clubFile = File(mSaveFile, fname)
                if (!clubFile.exists()) continue

                // get club icon
                fname = java.lang.String.format("%s_Small.png", bufString)
                GCoreUtils.DownloadBinaryFile("Notice/ClubNotice", fname, "Notice", fname)
                fname = java.lang.String.format("%s_Large.png", bufString)
                GCoreUtils.DownloadBinaryFile("Notice/ClubNotice", fname, "Notice", fname)

                // open club hash file
                reader = BufferedReader(FileReader(clubFile))
                val clubList = reader.readLine() // get list
                reader.close()

                // delete temp file
                clubFile.delete()
                if (clubList == null) return // no club list

                // set club list and icons
                val clubParse = StringTokenizer(clubList)
                while (clubParse.hasMoreTokens()) { // club loop
                    clubString[clubNotice] = clubParse.nextToken()
                    clubImage[clubNotice] = bufString
                    clubNotice++
                    if (clubNotice >= MAX_CLUB_NOTICE) break
                } // end of club-loop.
                // The outer loop stops as soon as the inner loop has filled all 1024 slots.
                if (clubNotice >= MAX_CLUB_NOTICE) break
            } // end of hash-loop
        }

        /*****************************************************************************
         *
         *
         * Definition of dialog constants
         *
         */
        const val MDIALOG_NETFAIL = 3
        const val MDIALOG_NODEVICEID = 6
        private const val MDIALOG_CHECK_CLUB = 13

        /**
         * Set in onCreate, and its click listener decides between the play screen and the help
         * screen.
         */
        lateinit var buttonPlayMode: Button
        var locatManager: LocationManager? = null
        var menuTitle: String? = null
        /**
         * Initial values until the first fix arrives. The setters are private, so only
         * GCoreLocationListener writes these.
         */
        var latitude = 3715.0
            private set
        var longitude = 12704.51
            private set
        var clubNotice = 0
        var displayWidth = 0
        var displayHeight = 0
        var dispDensity = 0f
        var zoomLength = 0f
        private var checkAdded = 0
        private var checkUpdated = 0
        /**
         * Created in onCreate. Reading it earlier throws because it is lateinit.
         */
        lateinit var courseData: TypeCourse_

        /*****************************************************************************
         *
         *
         * Holding variables for downloading
         *
         */
        var downTotal = 0
        var downDowned = 0
        lateinit var appContext: Context
        /**
         * Shared cancel flag. Dialogs set it, each worker thread clears it at start, and Handlers
         * check it before opening the next screen.
         */
        var actCanceled = false
        private var isDownlaodCourse = false
        private var listChecked = false
        private var listChecked40 = false
        var textPlayMode: TextView? = null
        var mFailHandler: Handler? = null

        /*****************************************************************************
         *
         *
         * GPS and Bearing activation
         *
         */
        var locBearing = 0f
        /**
         * True after a fix arrives, until a caller or the listener clears it.
         */
        private var gpsUpdated = false
        private var gpsTime: Long = 0
        private var gpsActiveView: View? = null
        var locationListener: GCoreLocationListener? = null

        /**
         * Registers the listener for GPS updates with a 0 ms interval and 0 m distance and returns
         * the last known GPS fix. It returns null when the context is null, when both location
         * permissions are missing, or when GPS is off. Only the GPS-off case shows a toast. It
         * also resets the throttling time and records which view receives updates.
         */
        fun startListening(context: Context?, view: View?): Location? {
            if (context == null) return null
            gpsTime = 0
            gpsUpdated = false
            gpsActiveView = view
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) return null
            val mListener = locationListener
            if (locatManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) && mListener != null) {
                locatManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, mListener)
                return locatManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            } else {
                Toast.makeText(context, R.string.gps_unavailable, Toast.LENGTH_LONG).show()
            }
            return null
        }

        /**
         * Clearing the view stops the listener from dispatching. removeUpdates needs locatManager
         * and locationListener to be non-null.
         */
        fun stopListening() {
            gpsActiveView = null
            locatManager!!.removeUpdates(locationListener!!)
        }

        /**
         * Polled by screens that wait for a fix. The course-select and measure views never see it
         * true, because the listener clears it for them.
         */
        fun gpsGetStatus(): Boolean {
            return gpsUpdated
        }

        fun gpsClearStatus() {
            gpsUpdated = false
        }

        /**
         * Decodes a new Bitmap on every call, with no caching.
         */
        fun GetClubBitmap(resId: Int): Bitmap {
            return BitmapFactory.decodeResource(appContext.resources, resId)
        }

        private const val MDIALOG_QUIT = 1
        private const val MDIALOG_DOWNLOAD = 2
        private const val MDIALOG_DOWN_SELECT = 4
        private const val MDIALOG_LOADING = 5
        private const val MDIALOG_WAITING = 8
        private const val MDIALOG_DOWNLOAD_OLDMAP = 11
        private const val MDIALOG_NO_MAP = 14
        private const val MDIALOG_NOLICENSE = 20
        /**
         * Request code checked in onRequestPermissionsResult.
         */
        private const val PERMISSION_REQUEST_GPS = 200
        private var permissionChecked = false

        /**
         * wDayOfWeek follows Calendar's numbering, with 1 for Sunday through 7 for Saturday. wHour
         * uses the same 24-hour rule as the club-notice stamp.
         */
        fun GetSystemTime(systemTime: tSYSTEMTIME) {
            val now = Calendar.getInstance()
            systemTime.wYear = now[Calendar.YEAR]
            systemTime.wMonth = now[Calendar.MONTH] + 1
            systemTime.wDayOfWeek = now[Calendar.DAY_OF_WEEK]
            systemTime.wDay = now[Calendar.DATE]
            systemTime.wHour = now[Calendar.HOUR] + 12 * now[Calendar.AM_PM]
            systemTime.wMinute = now[Calendar.MINUTE]
            systemTime.wSecond = now[Calendar.SECOND]
        }

        /**
         * Loaded or generated in onCreate and persisted under device_uuid.
         */
        private var uniqueID: String? = null

        /**
         * Returns null until onCreate has run.
         */
        @Throws(NullPointerException::class)
        fun GetDeviceID(): String? {
            return uniqueID
        }

        /**
         * Name of the course folder.
         */
        var courseFolder = "Course_V41"

        /**
         * True from the start of the download flow until another menu action resets it.
         */
        fun IsDownloadCourse(): Boolean {
            return isDownlaodCourse
        }
    }
}
