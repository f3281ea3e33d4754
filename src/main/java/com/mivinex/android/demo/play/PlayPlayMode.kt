/*
 * Runs the in-play hole map screen. It builds a full-screen ViewPlayMode view under the layout's
 * buttons and wires every control to the GCore map, marker, club and scoring helpers. Unless the
 * screen is opened for course preview, location updates are started here, and each redraw of
 * ViewPlayMode takes the latest fix. That redraw decides whether the player is still on the
 * current hole, switches hole or loads a nearby club's course, then draws through DisplayHole.
 * Most state lives in the companion object, exposed with @JvmField, so flags such as
 * setNeedsUpdate, ipMode and previewHole outlive one instance and can be read outside this class.
 * The hole picker and club-edit dialogs are built in code by onPlayModeDialog and share the
 * holeNumbers and clubModify button arrays and the holeCourse field.
 */
package com.mivinex.android.demo.play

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
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.mivinex.android.demo.GCoreCompress
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMain.TypeClublist_
import com.mivinex.android.demo.GCoreMain.TypeCourse_
import com.mivinex.android.demo.GCoreMain.TypeData_
import com.mivinex.android.demo.GCoreMain.Companion.dispDensity
import com.mivinex.android.demo.GCoreMain.Companion.drawableClub
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.GCoreMapDisplay.DISPLAY_BASE_X
import com.mivinex.android.demo.GCoreMapDisplay.DISPLAY_BASE_Y
import com.mivinex.android.demo.GCoreMapDisplay.DisplayHole
import com.mivinex.android.demo.GCoreMapDisplay.GetActiveGreen
import com.mivinex.android.demo.GCoreMapDisplay.GetAngle
import com.mivinex.android.demo.GCoreMapDisplay.GetCenterLength
import com.mivinex.android.demo.GCoreMapDisplay.GetCurrentGreen
import com.mivinex.android.demo.GCoreMapDisplay.GetGreenCenterPoint
import com.mivinex.android.demo.GCoreMapDisplay.GetLengthFromCenter
import com.mivinex.android.demo.GCoreMapDisplay.GetPointByOffsetFromView
import com.mivinex.android.demo.GCoreMapDisplay.GetReversePointByOffset
import com.mivinex.android.demo.GCoreMapDisplay.InitHole
import com.mivinex.android.demo.GCoreMapDisplay.MapTouchEnd
import com.mivinex.android.demo.GCoreMapDisplay.MapTouchMove
import com.mivinex.android.demo.GCoreMapDisplay.MapTouchStart
import com.mivinex.android.demo.GCoreMapDisplay.SetActiveGreen
import com.mivinex.android.demo.GCoreMapDisplay.SetActiveTeebox
import com.mivinex.android.demo.GCoreMapDisplay.SetCurrPosition
import com.mivinex.android.demo.GCoreMapDisplay.backupValue
import com.mivinex.android.demo.GCoreMapDisplay.currView
import com.mivinex.android.demo.GCoreMapDisplay.offsetValue
import com.mivinex.android.demo.GCoreMapDisplay.resetBackupValue
import com.mivinex.android.demo.GCoreMapDisplay.resetMovedValue
import com.mivinex.android.demo.GCoreMapDisplay.scaleValue
import com.mivinex.android.demo.GCoreParsing.CheckClubOutline
import com.mivinex.android.demo.GCoreParsing.InitCourse
import com.mivinex.android.demo.GCoreParsing.SearchHole
import com.mivinex.android.demo.GCoreParsing.clubListData
import com.mivinex.android.demo.GCorePolygon.Companion.CheckInsideView
import com.mivinex.android.demo.GCorePolygon.Companion.CheckInsidePosition
import com.mivinex.android.demo.GCorePolygon.Companion.CheckInsideOrNear
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.GCoreUserData.SetKeyMark
import com.mivinex.android.demo.GCoreUserData.mark_idx
import com.mivinex.android.demo.GCoreUserData.marker
import com.mivinex.android.demo.GCoreUtils
import com.mivinex.android.demo.GCoreUtils.GetLength
import com.mivinex.android.demo.GCoreUtils.SetPointF
import com.mivinex.android.demo.R
import com.mivinex.android.demo.main.MainAutoSearch

import java.io.File
import java.util.Locale

/**
 * Implements SensorEventListener so barometer readings can become sensorAltitude. The listener is
 * attached in onResume and detached in onPause.
 */
class PlayPlayMode : Activity(), SensorEventListener {
    /**
     * Assigned in onCreate before any listener is wired. It refers to GCoreMain's course object,
     * so InitHole, SearchHole and the loader thread in onDraw change the same instance this screen
     * reads.
     */
    lateinit var courseData: TypeCourse_
    /**
     * Created and registered only outside preview mode. The Back key and the switch to automatic
     * search unregister it under the same prevMode check.
     */
    private var mGnssStatusCallback: GnssStatus.Callback? = null
    private var dialogHoles: Dialog? = null
    private var holeLabel: EditText? = null
    /**
     * Working copy of the club picked for each marked shot, indexed tee * 9 + shot, so each hole
     * index owns nine slots. 6 * 81 = 486 slots cover hole indices 0 to 53. The club-select long
     * press fills it from marker, and SetChangedClub writes it back.
     */
    private val newClubs = IntArray(6 * 81)
    /**
     * Shared by two dialogs with different meanings. In DIALOG_CLUBS it is the hole within the
     * current course whose clubs are shown. In DIALOG_HOLES it is a half-course index, course * 2
     * plus 1 for the back nine, which ChangeToHole decodes.
     */
    private var holeCourse = 0
    /**
     * Shot row whose Modify button started PlaySelectClub. onActivityResult writes the returned
     * club into that row.
     */
    private var modifyShot = 0
    /**
     * Set when a club is changed in the clubs dialog and cleared on save. If the dialog is
     * cancelled while it is true, DIALOG_QUITQ asks whether to save.
     */
    private var clubChanged = false
    /**
     * Counts GNSS status callbacks since onDraw last used a fix. onDraw resets it to 0 whenever a
     * fix is processed. When it passes 10, the wait-for-GPS button is shown and the count
     * restarts.
     */
    private var noGpsCount = 0
    /**
     * Time in milliseconds at which the last automatic course load began. onDraw uses it to allow
     * at most one load start every five seconds.
     */
    private var searchedTime: Long = 0
    /**
     * Vertical list inside the clubs dialog's ScrollView. The Prev and Next page buttons empty it
     * and refill it through SetClubLayout.
     */
    private var clubLayout: LinearLayout? = null
    private var sensorManager: SensorManager? = null
    private var sensorPressure: Sensor? = null
    /**
     * Loading dialog for an automatic course load. onDraw checks whether it is showing and skips
     * all work while it is up.
     */
    private var autoProgressDialog: ProgressDialog? = null

    /**
     * Back unwinds one layer at a time: first hole preview, restoring the hole saved when preview
     * began; then IP mode; otherwise location tracking stops and the main screen's play button is
     * reset before super handles the key. The D-pad centre key drops a mark the same way a tap on
     * the green-centre button does.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (previewHole) {
                    previewHole = false
                    holeSelected = false
                    // The hole is re-initialised only if browsing in preview actually moved away
                    // from the saved course or hole.
                    if (backupHole != courseData.curr_hole || backupCourse != courseData.curr_course) {
                        // A NullPointerException from InitHole is swallowed, so a hole that cannot
                        // be set up leaves the previous hole data in place.
                        try {
                            InitHole(courseData, backupCourse, backupHole)
                        } catch (e: NullPointerException) {
                        }
                        SetHoleNumber(courseData)
                        setNeedsUpdate = true
                    }

                    prevHole!!.visibility = View.INVISIBLE
                    nextHole!!.visibility = View.INVISIBLE
                    viewPlayMode!!.invalidate()
                    return true
                }
                // IP mode hides greenHeight on entry, so every exit path makes it visible again.
                if (ipMode) {
                    ipMode = false

                    greenHeight!!.visibility = View.VISIBLE
                    viewPlayMode!!.invalidate()
                    return true
                } else {
                    // No return in this branch, so Back still reaches super.onKeyDown and the
                    // activity closes after location updates stop.
                    GCoreMain.stopListening()
                    if (!prevMode)
                        // The GNSS callback exists only outside preview mode, so it is released
                        // only then.
                        GCoreMain.locatManager!!.unregisterGnssStatusCallback(mGnssStatusCallback!!)
                    GCoreMain.textPlayMode?.setText(R.string.main_play_mode)
                    GCoreMain.buttonPlayMode.setBackgroundResource(R.drawable.and_play)
                }
            }
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                // SetKeyMark stores a mark and returns the running count, shown as the mark text.
                // markRunnable puts the distance back after 1000 * 2 = 2000 ms.
                val count: Int = SetKeyMark(courseData)
                markAction = true
                playHandler.postDelayed(markRunnable!!, (1000 * 2).toLong())
                greenCenter!!.text =
                    String.format(Locale.getDefault(), "%s %d", getString(R.string.system_mark1), count)
                greenCenter!!.textSize = 40f
                setNeedsUpdate = true
                // With marks hidden, nothing visible changes now, and setNeedsUpdate carries the
                // change to the next draw.
                if (drawMark)
                    viewPlayMode!!.invalidate()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Sets up the course reference and the mode (preview or live GPS), creates the map view,
     * resets the companion flags left from any earlier instance, binds every button, and finally
     * offers the GPS settings and club notice dialogs. The map view is added before the listeners
     * that call invalidate on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val courseData = GCoreMain.courseData
        this.courseData = courseData
        setTitle(R.string.play_mode)
        viewPlayMode = ViewPlayMode(this)

        // Preview mode is chosen only when the caller left the preview_course string in menuTitle.
        // Location listening is then stopped rather than started.
        if (GCoreMain.menuTitle != null && GCoreMain.menuTitle == getString(R.string.preview_course)) {
            GCoreMain.stopListening()
            prevMode = true
        } else {
            // Without fine-location permission the screen closes at once. No permission request is
            // made here.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                finish()
                return
            }

            // Each satellite status update bumps noGpsCount. Because onDraw zeroes it on every
            // processed fix, more than 10 updates with no fix used reveal waitGPS.
            mGnssStatusCallback = object : GnssStatus.Callback() {
                override fun onSatelliteStatusChanged(status: GnssStatus) {
                    noGpsCount++
                    if (noGpsCount > 10) {
                        waitGPS!!.visibility = View.VISIBLE
                        noGpsCount = 0
                    }
                }
            }
            // The location manager is shared through GCoreMain and created here only if no earlier
            // screen made it.
            if (GCoreMain.locatManager == null)
                GCoreMain.locatManager = getSystemService(LOCATION_SERVICE) as LocationManager
            GCoreMain.locatManager!!.registerGnssStatusCallback(mGnssStatusCallback!!, null)
            // Location updates are started with this activity and the map view. onDraw then finds
            // new fixes through GCoreMain.gpsGetStatus.
            GCoreMain.startListening(this, viewPlayMode!!)
            prevMode = false
        }

        // Lets the play screen appear over the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        setContentView(R.layout.gcore_playmode)
        val view = findViewById<FrameLayout>(R.id.view_playmode)
        // Index 0 puts the map view first in the FrameLayout, so it is drawn beneath the buttons
        // from the layout.
        view.addView(viewPlayMode, 0)
        val manager = getSystemService(SENSOR_SERVICE) as SensorManager
        sensorManager = manager
        // getDefaultSensor returns null on devices without a barometer. The same field is later
        // passed to registerListener in onResume.
        sensorPressure = manager.getDefaultSensor(Sensor.TYPE_PRESSURE)

        // Starting at 10 means the first GNSS status callback already exceeds the limit. For
        // example, one callback takes the count to 11, shows waitGPS and resets the count to 0
        // until a fix arrives.
        noGpsCount = 10
        // These companion fields survive from any earlier PlayPlayMode, so each new screen starts
        // from a clean IP, preview and mark state.
        ipMode = false
        ipLength = 0
        ipPoint = Point()
        secPoint = Point()
        previewHole = false
        holeSelected = false
        setNeedsUpdate = true
        markAction = false
        drawMark = false

        // Bitmaps kept in the companion for drawing the pin flag and the ball.
        bitmapFlag = BitmapFactory.decodeResource(resources, R.drawable.and_pinflag)
        bitmapBall = BitmapFactory.decodeResource(resources, R.drawable.and_ball)
        textviewMarker = findViewById(R.id.tv_markcounter)

        putDistance = findViewById(R.id.bt_pindist)
        putDistance!!.setOnClickListener {
            // The pin-distance screen opens only when the front-of-green length is below 15.0.
            // Otherwise the tap does nothing.
            if (GCoreMapDisplay.greenFrontLength < 15.0) {
                startActivity(Intent(baseContext, PlayPinDistance::class.java))
            }
            return@setOnClickListener
        }

        buttonMarker = findViewById(R.id.bt_markcounter)
        buttonMarker!!.setOnClickListener {
                // Marker display cannot be toggled while previewing a hole or in IP mode.
                if (previewHole || ipMode) return@setOnClickListener
                // XOR with true flips the flag; the redraw shows or hides the marks.
                drawMark = drawMark xor true
                viewPlayMode!!.invalidate()
        }


        distMoving = findViewById(R.id.tv_moving)
        distDriving = findViewById(R.id.tv_driving)
        buttonSelectedClub = findViewById(R.id.bt_selectedclub)
        buttonSelectedClub!!.setOnClickListener {
            GCoreMain.menuTitle = getString(R.string.select_club)
            // selectOnly false opens the full club selection. The clubs dialog sets it true to
            // pick one club and read it back in onActivityResult.
            PlaySelectClub.selectOnly = false
             startActivity(Intent(baseContext, PlaySelectClub::class.java))
        }

        holeNumber = findViewById(R.id.tv_holenumber)
        SetHoleNumber(this.courseData)
        greenFront = findViewById(R.id.tv_greenfront)
        greenBack = findViewById(R.id.tv_greenback)

        greenHeight = findViewById(R.id.tv_greenheight)

        greenCenter = findViewById(R.id.bt_greencenter)
        // Ignored in IP mode. In hole preview or course preview, a tap returns the map to the
        // active tee box. During play the first tap drops a mark. A second tap within the
        // two-second mark message cancels the timer and shows the distance again. The mark stays
        // set.
        greenCenter!!.setOnClickListener {
            if (ipMode) {
                return@setOnClickListener
            } else {
                if (previewHole || prevMode) {
                    SetActiveTeebox()
                    setNeedsUpdate = true
                    viewPlayMode!!.invalidate()
                } else {
                    if (markAction) {
                        markAction = false
                        playHandler.removeCallbacks(markRunnable!!)
                        // Adding 0.5 before toInt rounds a positive length to the nearest whole
                        // number. For example, 123.6 becomes 124.1 and then 124, while 123.4
                        // becomes 123.
                        val dispLength = (GetCenterLength() + 0.5).toInt()
                        greenCenter!!.text = String.format(Locale.getDefault(), "%d", dispLength)
                        greenCenter!!.textSize = 42f
                    } else {
                        val count: Int = SetKeyMark(courseData)
                        markAction = true
                        playHandler.postDelayed(markRunnable!!, (1000 * 2).toLong())
                        greenCenter!!.text =
                            String.format(Locale.getDefault(), "%s %d", getString(R.string.system_mark1), count)
                        greenCenter!!.textSize = 40f
                        setNeedsUpdate = true
                        if (drawMark)
                            viewPlayMode!!.invalidate()
                    }
                }
            }
        }
        selectGreen = findViewById(R.id.bt_selectgreen)
        // An active-green index below 1 shows the and_lgreen image; any other index shows
        // and_rgreen.
        selectGreen!!.setBackgroundResource(if (GetActiveGreen() < 1) R.drawable.and_lgreen else R.drawable.and_rgreen)
        selectGreen!!.setOnClickListener {
                // The icon is re-read from GetActiveGreen after the call. The hole is then run
                // through InitHole again with its current course and hole, so the map uses the
                // newly active green.
                SetActiveGreen()
                selectGreen!!.setBackgroundResource(if (GetActiveGreen() < 1) R.drawable.and_lgreen else R.drawable.and_rgreen)
                try {
                    InitHole(courseData, courseData.curr_course, courseData.curr_hole)
                } catch (e: NullPointerException) {
                }
                setNeedsUpdate = true
                viewPlayMode!!.invalidate()
        }
        // Long press opens PlaySetPin when the hole's gs1_cnt is 0, and the green map otherwise.
        // Tapping the already active green on the map does the same.
        selectGreen!!.setOnLongClickListener {
                val hole = courseData.hole[courseData.h_offset]
                if (hole != null && hole.gs1_cnt == 0) {
                    startActivity(Intent(baseContext, PlaySetPin::class.java))
                } else {
                    GCoreMain.menuTitle = getString(R.string.play_greenmap)
                    startActivity(Intent(baseContext, PlayGreenMap::class.java))
                }
            true
        }
        val buttonTarget = findViewById<Button>(R.id.bt_target)
        // Toggles IP mode. On entry it finds a point ipLength pixels from the view base, in the
        // direction of the hole's outline at that height. It then pans the map so that point sits
        // at the horizontal centre, halfway up the base height.
        buttonTarget.setOnClickListener {
                if (ipMode) {
                    ipMode = false
                    greenHeight!!.visibility = View.VISIBLE
                } else {
                    // Panning offsets are reset first, so GetPointByOffsetFromView converts
                    // outline points against the unpanned map.
                    resetBackupValue()
                    val hole = courseData.hole[courseData.h_offset] ?: return@setOnClickListener
                    val mapdata = hole.outline ?: return@setOnClickListener
                    var p1 = Point()
                    var p2 = Point()
                    var p3 = Point()
                    // Walks the outline in order, converting each point to view coordinates. p2
                    // becomes the first point above the line y = DISPLAY_BASE_Y - ipLength, where
                    // a smaller y is higher on screen. p1 becomes the first later point back below
                    // it. x == 0 serves as the not-yet-found marker for p2.
                    mapdata.apply {
                        for (i in 0 until count) {
                            val x = data[i]?.x
                            val y = data[i]?.y
                            p3 = GetPointByOffsetFromView(x, y)
                            if (p2.x == 0 && p3.y < (DISPLAY_BASE_Y - ipLength)) {
                                p2 = p3
                            }
                            if (p2.x != 0 && p3.y > (DISPLAY_BASE_Y - ipLength)) {
                                p1 = p3
                                break
                            }
                        }
                    }
                    // If the outline never crosses that line, the point is placed halfway between
                    // the green centre and the base. For example, a green centre at y 100 and a
                    // base at 500 give y 300.
                    if (p1.x == 0 || p2.x == 0) {
                        ipPoint = GetGreenCenterPoint(offsetValue, scaleValue)
                        ipPoint!!.y = ((ipPoint!!.y + DISPLAY_BASE_Y) / 2).toInt()
                    } else {
                        // The two crossing points are averaged to get the outline's middle at that
                        // height.
                        p3.x = (p1.x + p2.x) / 2
                        p3.y = (p1.y + p2.y) / 2
                        // A midpoint straight above the base would make the slope below divide by
                        // zero. The point is then placed directly above the base at ipLength.
                        if (p3.x.toDouble() == DISPLAY_BASE_X) {
                            ipPoint!!.x = DISPLAY_BASE_X.toInt()
                            ipPoint!!.y = DISPLAY_BASE_Y.toInt() - ipLength
                        } else {
                            // a is the slope of the line from the base to the midpoint. The point
                            // ipLength away along it is y = base - ipLength * |a| / sqrt(1 + a²),
                            // then x = base + (y - base) / a. For example, with a = -1 and
                            // ipLength 100, y is base - 70.7 and x is base + 70.7. The square root
                            // is always positive, so the point always lies above the base.
                            val a = ((p3.y - DISPLAY_BASE_Y) / (p3.x - DISPLAY_BASE_X)).toFloat()
                            ipPoint!!.y = (DISPLAY_BASE_Y - Math.sqrt((ipLength * ipLength * a * a / (1 + a * a)).toDouble())).toInt()
                            ipPoint!!.x = (DISPLAY_BASE_X + (ipPoint!!.y - DISPLAY_BASE_Y) / a).toInt()
                        }
                    }
                    // The offsets shift the map so ipPoint lands at x DISPLAY_BASE_X and y
                    // DISPLAY_BASE_Y / 2. For example, ipPoint.x at base + 70 gives an offset x of
                    // -70. backupValue keeps the same numbers as offsetValue.
                    backupValue.x = (DISPLAY_BASE_X - ipPoint!!.x).toFloat()
                    offsetValue.x = backupValue.x
                    backupValue.y = (DISPLAY_BASE_Y / 2 - ipPoint!!.y).toFloat()
                    offsetValue.y = backupValue.y
                    // secPoint is cleared to (0, 0) each time IP mode starts.
                    secPoint!!.x = 0
                    secPoint!!.y = 0
                    ipMode = true
                    greenHeight!!.visibility = View.INVISIBLE
                }
                viewPlayMode!!.invalidate()
        }
        val buttonCamera = findViewById<Button>(R.id.bt_camera)
        buttonCamera.setOnClickListener {
            // Without camera permission this tap only requests it and returns. The class does not
            // override onRequestPermissionsResult, so a later tap is needed to open the dialog
            // once permission is granted.
            if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA),
                    MY_PERMISSIONS_REQUEST_CAMERA)
                return@setOnClickListener
            }
            onPlayModeDialog(DIALOG_CAMERA)!!.show()
        }

        val buttonUnit = findViewById<Button>(R.id.bt_selectunit)
        // Unit 1 shows the yard image; any other unit shows the meter image.
        buttonUnit!!.setBackgroundResource(if (GCoreUtils.GetUnit() == 1) R.drawable.and_yard else R.drawable.and_meter)
        buttonUnit!!.setOnClickListener {
            // The icon is re-read after SetUnit and a full redraw is forced, so every shown
            // distance uses the new unit.
            GCoreUtils.SetUnit()
            buttonUnit!!.setBackgroundResource(if (GCoreUtils.GetUnit() == 1) R.drawable.and_yard else R.drawable.and_meter)
            setNeedsUpdate = true
            viewPlayMode!!.invalidate()
        }

        val buttonSelectClub = findViewById<Button>(R.id.bt_selectclub)
            buttonSelectClub.setOnClickListener {
                GCoreMain.menuTitle =  getString(R.string.select_club)
                PlaySelectClub.selectOnly = false
                startActivity(Intent(baseContext, PlaySelectClub::class.java))
            }
            // Long press opens the per-shot club editor. Nine fresh label and Modify buttons
            // replace the shared arrays. Then each hole of the current course copies its marked
            // clubs from marker into newClubs, and the dialog is shown.
            buttonSelectClub.setOnLongClickListener {
                for (i in 0..8) {
                    // Here holeNumbers holds the club icons of the editor rows. DIALOG_HOLES
                    // reuses the same array for its hole buttons.
                    holeNumbers[i] = Button(this)
                    clubModify[i] = Button(this)
                    with(clubModify[i]!!) {
                        textSize = 22f
                        typeface = Typeface.DEFAULT_BOLD
                        setText(R.string.system_modify)
                        setOnClickListener {
                            // The tapped Modify button is matched by identity against the nine
                            // buttons, and its index becomes the shot to change.
                            for (i in 0..8) {
                                if (it === clubModify[i]) {
                                    modifyShot = i
                                    PlaySelectClub.selectOnly = true
                                    val co = courseData
                                    // Hole index = page hole + curr_course * course_unit +
                                    // f_second. For example, page hole 3 on course 1 with
                                    // course_unit 9 and f_second 0 gives 12, so shot 2 uses slot
                                    // 12 * 9 + 2 = 110.
                                    var tee = holeCourse + co.curr_course * co.course_unit + co.f_second
                                    // The current choice is passed in as previousClub so the
                                    // picker starts from it. The same field carries the chosen
                                    // club back to onActivityResult.
                                    PlaySelectClub.previousClub = newClubs[tee * 9 + modifyShot]
                                    // Request code 0 is not checked on return; onActivityResult
                                    // tests selectOnly instead.
                                    this@PlayPlayMode.startActivityForResult(
                                        Intent(baseContext, PlaySelectClub::class.java),
                                        0
                                    )
                                    return@setOnClickListener
                                }
                            }
                        }
                    }
                }
                val co = courseData
                // Starts at the first hole index of the current course and copies course_unit
                // holes. For example, course 1 with course_unit 9 and f_second 0 copies holes 9 to
                // 17. Each hole copies only its first mark_idx[nHole] shots.
                var nHole =  co.curr_course * co.course_unit + co.f_second
                if (co.course_unit > 0) {
                    var i = 0
                    do {
                        val idx = mark_idx[nHole]
                        if (idx > 0) {
                            var j = 0
                            do {
                                newClubs[nHole * 9 + j] = marker[nHole]?.club?.get(j)!!
                                j++
                            } while (j < idx)
                        }
                        i++
                        nHole++
                    } while (i < co.course_unit)
                }
                // A freshly copied set has no unsaved edits yet.
                clubChanged = false
                onPlayModeDialog(DIALOG_CLUBS)!!.show()
                true
            }

        val buttonScoreCard = findViewById<Button>(R.id.bt_scorecard)
        buttonScoreCard!!.setOnClickListener {
            resetMovedValue()
            GCoreMain.menuTitle = getString(R.string.view_scorecard)
            startActivity(Intent(baseContext, PlayScoreCard::class.java))
        }
        // Long press opens detailed score entry for the current hole, with the current and new
        // course and hole set equal. detailedScore is set to 2, the same value onDraw tests when a
        // different hole is found.
        buttonScoreCard!!.setOnLongClickListener {
                PlayScoreCard.currPlayer = 0
                PlaySetScore.currHole = courseData.curr_hole
                PlaySetScore.newHole = PlaySetScore.currHole
                PlaySetScore.currCourse = courseData.curr_course
                PlaySetScore.newCourse = PlaySetScore.currCourse
                // secondCourse is true only on a course shorter than 18 holes that is already on
                // its second pass, where f_second is non-zero.
                PlaySetScore.secondCourse = if (courseData.max_holes < 18 && courseData.f_second != 0)
                    true
                else false
                PlaySetScore.detailedScore = 2
                PlaySetScore.InitSetScore(courseData)
                startActivity(Intent(baseContext, PlaySetScore::class.java))
            true
        }
        prevHole = findViewById(R.id.bt_prevhole)
        // Steps back one hole and wraps across courses. From hole 0 it goes to the previous
        // course's last hole. From course 0, hole 0 it goes to the last course's last hole; with
        // course_cnt 3 that is course 2, hole course_unit - 1.
        prevHole!!.setOnClickListener {
             if (ipMode) {
                    ipMode = false
                    greenHeight!!.visibility = View.VISIBLE
             }
             val course = courseData
            try {
                    if (course.curr_hole > 0)
                        InitHole(course, course.curr_course, course.curr_hole - 1)
                    else {
                        if (courseData.curr_course > 0)
                            InitHole(course, course.curr_course - 1, course.course_unit - 1)
                        else
                            InitHole(course, course.course_cnt - 1, course.course_unit - 1)
                    }
            } catch (e: NullPointerException) {
            }
            SetHoleNumber(course)
            // Any panning is dropped so the new hole is drawn from its default view.
            resetMovedValue()
            setNeedsUpdate = true
            viewPlayMode!!.invalidate()
        }
        nextHole = findViewById(R.id.bt_nexthole)
        // Steps forward one hole. After the last hole of a course it moves to hole 0 of the next
        // course, and after the last course it wraps to course 0, hole 0.
        nextHole!!.setOnClickListener {
             if (ipMode) {
                 ipMode = false
                 greenHeight!!.visibility = View.VISIBLE
             }
             val course = courseData
            try {
                if (course.curr_hole < course.course_unit - 1)
                    InitHole(course, course.curr_course, course.curr_hole + 1)
                else if (course.curr_course < course.course_cnt - 1)
                    InitHole(course, course.curr_course + 1, 0)
                else
                    InitHole(course, 0, 0)
            } catch (e: NullPointerException) {
            }
             SetHoleNumber(course)
             resetMovedValue()
             setNeedsUpdate = true
             viewPlayMode!!.invalidate()
        }

        // Runs from SetMoveTimer ten seconds after the last restart and snaps a panned map back,
        // except while previewing holes.
        moveRunnable = Runnable {
            if (!previewHole) {
                resetMovedValue()
                viewPlayMode!!.invalidate()
            }
        }
        // Ends the mark message started by the key or button and shows the rounded centre distance
        // again.
        markRunnable = Runnable {
            markAction = false
            val dispLength = (GetCenterLength() + 0.5).toInt()
            greenCenter!!.text = String.format(Locale.getDefault(), "%d", dispLength)
        }

        waitGPS = findViewById(R.id.bt_waitgps)
        // Course preview has no GPS, so the waiting indicator is hidden.
        if (prevMode) waitGPS!!.visibility = View.INVISIBLE

        val btSelectHole = findViewById<Button>(R.id.bt_selecthole)
        // During hole preview, a tap keeps the previewed hole: holeSelected is set and the arrows
        // are hidden, unlike Back, which restores the saved hole. Otherwise the tap opens the hole
        // picker.
        btSelectHole.setOnClickListener {
            if (previewHole) {
                previewHole = false
                holeSelected = true
                prevHole!!.visibility = View.INVISIBLE
                nextHole!!.visibility = View.INVISIBLE
            } else {
                dialogHoles = onPlayModeDialog(DIALOG_HOLES)
                dialogHoles!!.show()
            }
        }
        // Long press starts hole preview, saving the current hole and course for Back to restore
        // and showing the prev/next arrows. The same long press during preview keeps the previewed
        // hole.
        btSelectHole.setOnLongClickListener {
            if (previewHole) {
                previewHole = false
                holeSelected = true
                prevHole!!.visibility = View.INVISIBLE
                nextHole!!.visibility = View.INVISIBLE
            } else {
                previewHole = true
                backupHole = courseData.curr_hole
                backupCourse = courseData.curr_course
                prevHole!!.visibility = View.VISIBLE
                nextHole!!.visibility = View.VISIBLE
            }
            true
        }
        findViewById<Button>(R.id.bt_playmenu)!!.setOnClickListener {
             resetMovedValue()
             GCoreMain.menuTitle = getString(R.string.play_menu)
             startActivity(Intent(baseContext, PlayPlayMenu::class.java))
        }
        if (!prevMode) {
            // With the GPS provider switched off, the user is offered the location settings
            // screen.
            if (!GCoreMain.locatManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                createGpsDisabledAlert()
            }
        }
        // Created on the UI thread, so its messages are handled there. The background course
        // loader in onDraw sends message 0 after a successful load, and this handler moves to
        // course 0, hole 0 and redraws.
        autoProgressHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    InitHole(courseData, 0, 0)
                } catch (e: NullPointerException) {
                }
                resetBackupValue()
                SetHoleNumber(courseData)
                setNeedsUpdate = true
                viewPlayMode!!.invalidate()
            }
        }
        // If the course's English club name matches any of the first clubNotice entries, the
        // notice dialog is shown. The return only ends onCreate early at its last step. The
        // do-while needs the clubNotice > 0 guard to avoid reading entry 0 of an empty list.
        var i = 0
        if (GCoreMain.clubNotice > 0)
            do {
                if (GCoreMain.clubString [i] == courseData.clubname_en) {
                    onPlayModeDialog(DIALOG_NOTICE)!!.show()
                    return
                }
            } while (++i < GCoreMain.clubNotice)
    }

    /**
     * The alert cannot be dismissed by Back or an outside tap. OK opens the location settings
     * screen, and Cancel just closes the alert.
     */
    private fun createGpsDisabledAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.gps_on_q)).setCancelable(false)
            .setPositiveButton(R.string.alert_dialog_ok) { _, _ -> showGpsOptions() }
        builder.setNegativeButton(R.string.alert_dialog_cancel) { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    private fun showGpsOptions() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivity(intent)
    }

    /**
     * Builds one bold numbered button for the hole picker grid.
     */
    private fun GetHoleButton(nHole: Int): Button {
        return  Button(this).apply {
            textSize = 30f
            typeface = Typeface.DEFAULT_BOLD
            text = String.format(Locale.getDefault(), "%d", nHole)
        }
    }

    /**
     * Decodes the picker's half-course index into a course and hole. For example, holeCourse 3
     * with button 4 gives course 1, hole 4 + 9 = 13. With a course_unit other than 18, holeCourse
     * only takes even values, so the button index is the hole.
     */
    private fun ChangeToHole(nHole: Int) {
        val co = courseData
        try {
            InitHole(co, holeCourse / 2, nHole + holeCourse % 2 * 9)
        } catch (e: NullPointerException) {
        }
        SetHoleNumber(co)
        resetMovedValue()
        holeSelected = true
        setNeedsUpdate = true
        viewPlayMode!!.invalidate()
        // dialogHoles must hold the picker that called this; it is the one dismissed.
        dialogHoles!!.dismiss()
    }

    /**
     * Adds one row per marked shot of the given hole index. Each row holds a "(n)" label, the club
     * icon from newClubs drawn on holeNumbers[i], and clubModify[i], followed by a separator line.
     * Those shared buttons must have no parent before this runs, because addView rejects a view
     * that still has one.
     */
    private fun SetClubLayout(llClub: LinearLayout?, nHole: Int) {
        val nClub = mark_idx[nHole]
        if (nClub > 0) {
            var i = 0
            do {
                val llHole = LinearLayout(this).apply { gravity = Gravity.CENTER }
                val tvHole =  Button(this).apply {
                    textSize = 20f
                    typeface = Typeface.DEFAULT_BOLD
                    setPadding(0, 0, 0, 6)
                    text = String.format(Locale.getDefault(), "(%d)", i + 1)
                }
                // Sizes are density-independent units times dispDensity. For example, 68 at a
                // density of 2.0 is 136 px. The spacer TextViews use raw pixel sizes.
                var params = LinearLayout.LayoutParams(
                    (68 * dispDensity).toInt(),
                    (48 * dispDensity).toInt())
                llHole.addView(tvHole, params)
                llHole.addView(TextView(this), LinearLayout.LayoutParams(12, 12))

                // newClubs supplies the index into drawableClub, so the icon shows the current
                // working choice, not the saved one.
                holeNumbers[i]!!.setBackgroundResource(drawableClub[newClubs[nHole * 9 + i]])
                params = LinearLayout.LayoutParams(
                    (36 * dispDensity).toInt(),
                    (36 * dispDensity).toInt())
                params.setMargins(0, 0, 0, 2)
                llHole.addView(holeNumbers[i], params)

                llHole.addView(TextView(this), LinearLayout.LayoutParams(20, 12))
                llHole.addView(
                    clubModify[i],
                    LinearLayout.LayoutParams(
                        (108 * dispDensity).toInt(),
                        (52 * dispDensity).toInt()
                    ))
                llClub!!.addView(llHole)
                llClub.addView(TextView(this), LinearLayout.LayoutParams(12, 2))
                val llLine = LinearLayout(this).apply { gravity = Gravity.CENTER }
                // A thin coloured rule, 256 units wide, separates each shot row from the next.
                TextView(this).apply { setBackgroundColor(-0xff3334) }.also {
                    llLine.addView(it,
                        LinearLayout.LayoutParams(
                            (256 * dispDensity).toInt(),
                            2))
                }
                llClub.addView(llLine)
                llClub.addView(TextView(this), LinearLayout.LayoutParams(12, 5))
                i++
            } while (i < nClub)
        }
    }

    /**
     * Copies newClubs back into marker, the reverse of the copy in the club-select long press. It
     * covers each hole of the current course, and within a hole only its first mark_idx shots.
     */
    private fun SetChangedClub() {
        val course = courseData
        var nHole = course.curr_course * course.course_unit + course.f_second
        var i = 0
        if (course.course_unit > 0) {
            do {
                val idx = mark_idx[nHole]
                if (idx > 0) {
                    var j = 0
                    do {
                        // The safe calls skip a hole whose marker entry or club list is null.
                        marker[nHole]?.club?.set(j, newClubs [nHole * 9 + j])
                        j++
                    } while (j < idx)
                }
                i++
                nHole++
            } while (i < course.course_unit)
        }
    }

    /**
     * Acts only on RESULT_OK from a select-only pick. It shows the chosen club on the edited row
     * and stores it at the same hole and shot index used when the picker was launched. This
     * assumes holeCourse and modifyShot have not changed in between.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK)
            if (PlaySelectClub.selectOnly) {
                holeNumbers[modifyShot]!!.setBackgroundResource(drawableClub[PlaySelectClub.previousClub])
                val co = courseData
                newClubs[(holeCourse + co.curr_course * co.course_unit + co.f_second) * 9 + modifyShot] =
                    PlaySelectClub.previousClub
                clubChanged = true
            }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    override fun onSensorChanged(event: SensorEvent) {
        // 1013.25 hPa is the standard sea-level pressure, and values[0] is the measured pressure
        // in hPa. getAltitude turns the pair into metres above that reference.
        sensorAltitude = SensorManager.getAltitude(1013.25f, event.values[0])
    }

    override fun onResume() {
        super.onResume()
        // The listener is registered only while the activity is resumed.
        sensorManager!!.registerListener(this, sensorPressure, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onPause() {
        super.onPause()
        // Stops pressure updates while the screen is not in the foreground.
        sensorManager!!.unregisterListener(this)
    }

    /**
     * Builds the dialog for the given id. The five DIALOG_ constants pick fixed dialogs. Any other
     * id is a club-list index for the course-loading progress dialog: if bit 0x8000 is set, the
     * low 15 bits index pubList, otherwise the id indexes memList. For example, 0x8003 gives
     * pubList[3] and 5 gives memList[5].
     */
    protected fun onPlayModeDialog(id: Int): Dialog? {
        val builder = AlertDialog.Builder(this)
        var dialog: Dialog? = null
        when (id)  {
            DIALOG_CAMERA -> {
                builder.setTitle(R.string.camera_camera)
                    .setItems(R.array.str_play_camera
                    ) { _, which ->
                        when (which) {
                            // Item 0 launches image capture and item 1 launches video capture.
                            0 -> startActivity(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
                            1 -> startActivity(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
                        }
                    }
                    .setNegativeButton(R.string.alert_dialog_cancel
                    ) { _, _ -> }
                    .setOnCancelListener { }
                dialog = builder.create()
            }
            DIALOG_CLUBS -> {
                val co = courseData
                // The editor opens on the player's current hole.
                holeCourse = co.curr_hole
                val ll = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
                val llPage = LinearLayout(this).apply { gravity = Gravity.CENTER }
                val btnPage = Button(this).apply {
                    textSize = 22f
                    typeface = Typeface.DEFAULT_BOLD
                    setText(R.string.system_prev)
                    setOnClickListener {
                        // Prev wraps from the first page to index 17 on an 18-hole unit and to 8
                        // otherwise.
                        if (holeCourse > 0) holeCourse-- else if (co.course_unit == 18) holeCourse = 17 else holeCourse = 8
                        // The shown number is the page index + 1 + out_in * 9 * curr_course. For
                        // example, out_in 1, course 1 and page 2 show 12, while out_in 0 shows 3.
                        val nHole = holeCourse + 1 + co.out_in * 9 * co.curr_course
                        holeLabel!!.setText(String.format(Locale.getDefault(), "%d", nHole))
                        // All nine shared buttons are detached before rebuilding. Adding a view
                        // that still has a parent throws IllegalStateException. Buttons past the
                        // shown hole's shots have no parent.
                        var i = 0
                        do {
                            (holeNumbers[i]!!.getParent() as LinearLayout?)?.removeView(holeNumbers[i])
                            (clubModify[i]!!.getParent() as LinearLayout?)?.removeView(clubModify[i])
                            i++
                        } while (i < 9)
                        clubLayout!!.removeAllViews()
                        // The same hole formula as the Modify handler and onActivityResult, so
                        // rows, picks and saved slots line up.
                        val nTee = holeCourse + co.curr_course * co.course_unit + co.f_second
                        SetClubLayout(clubLayout, nTee)
                    }
                }
                with(llPage) {
                    var params = LinearLayout.LayoutParams(
                        (88 * dispDensity).toInt(),
                        (52 * dispDensity).toInt())
                    addView(btnPage, params)
                    holeLabel = EditText(this@PlayPlayMode).apply {
                        setTextColor(Color.BLACK)
                        textSize = 36f
                        typeface = Typeface.DEFAULT_BOLD
                        setText(String.format(Locale.getDefault(), "%d", holeCourse + 1 + co.out_in * 9 * co.curr_course))
                        setPadding(0, 0, 0, 4)
                        gravity = Gravity.CENTER
                        isClickable = false
                        isCursorVisible = false
                        isFocusable = false
                        setSingleLine()
                    }
                    params = LinearLayout.LayoutParams(
                        (68 * dispDensity).toInt(),
                        (68 * dispDensity).toInt())
                    params.setMargins(8, 4, 8, 4)
                    addView(holeLabel, params)
                }
                Button(this).apply {
                    textSize = 22f
                    typeface = Typeface.DEFAULT_BOLD
                    setText(R.string.system_next)
                    setOnClickListener {
                        // Next wraps to page 0 after course_unit - 1.
                        if (holeCourse < co.course_unit - 1) holeCourse++ else holeCourse = 0
                        val nHole = holeCourse + 1 + co.out_in * 9 * co.curr_course
                        holeLabel!!.setText(String.format(Locale.getDefault(), "%d", nHole))
                        var i = 0
                        do {
                            (holeNumbers[i]!!.getParent() as LinearLayout?)?.removeView(holeNumbers[i])
                            (clubModify[i]!!.getParent() as LinearLayout?)?.removeView(clubModify[i])
                            i++
                        } while (i < 9)
                        clubLayout!!.removeAllViewsInLayout()
                        val nTee = holeCourse + co.curr_course * co.course_unit + co.f_second
                        SetClubLayout(clubLayout, nTee)
                    }
                }.also {
                    llPage.addView(it,
                        LinearLayout.LayoutParams(
                            (88 * dispDensity).toInt(),
                            (52 * dispDensity).toInt()
                        ))
                }
                ll.addView (llPage)
                ll.addView(TextView(this), LinearLayout.LayoutParams(24, 3))
                ll.addView(TextView(this).apply { setBackgroundColor(Color.WHITE) },
                    LinearLayout.LayoutParams(
                        (292 * dispDensity).toInt(),
                        2))
                ll.addView(TextView(this), LinearLayout.LayoutParams(24, (12 * dispDensity).toInt()))
                val scrClub = ScrollView(this).apply {
                    // clubLayout is replaced on each dialog build and first filled for the opening
                    // page.
                    clubLayout = LinearLayout(this@PlayPlayMode).apply { orientation = LinearLayout.VERTICAL }
                    val nTee = holeCourse + co.curr_course * co.course_unit + co.f_second
                    SetClubLayout(clubLayout, nTee)
                    addView(clubLayout)
                }
                ll.addView(scrClub,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (210 * dispDensity).toInt()))
                // Save writes the edits into marker. Score data is also saved when
                // PlaySetScore.startTime holds a non-zero year.
                dialog = builder.setView(ll)
                    .setPositiveButton(R.string.system_save
                    ) { dialogInterface, _ ->
                        SetChangedClub()
                        if (PlaySetScore.startTime.wYear != 0) PlaySetScore.SaveScoreData(co)
                        clubChanged = false
                        dialogInterface.dismiss()
                    }
                    .setOnCancelListener {
                        if (clubChanged) {
                            onPlayModeDialog(DIALOG_QUITQ)!!.show()
                        }
                        it.dismiss()
                    }
                    .create()
            }
            DIALOG_HOLES -> {
                val curr = courseData
                // On an 18-hole unit, the half index is course * 2 plus 1 for holes 9 and later.
                // For example, course 1, hole 11 gives 3 and buttons 10 to 18. Otherwise it is
                // course * 2, and the buttons start at 10 only when out_in is 1 and the course
                // index is 1.
                holeCourse = if (curr.course_unit == 18) {
                    curr.curr_course * 2 + curr.curr_hole / 9
                } else {
                    curr.curr_course * 2
                }
                val nHole = if (curr.course_unit == 18) {
                    if (curr.curr_hole < 9) 0 else 9
                } else if (curr.out_in == 1 && holeCourse / 2 == 1) 9 else 0
                val llDialog = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
                val courseLabel = EditText(this).apply {
                    setTextColor(Color.BLACK)
                    textSize = 22f
                    typeface = Typeface.DEFAULT_BOLD
                    // holeCourse / 2 recovers the course index for its name.
                    setText(String.format("%s %s", getString(R.string.system_course), curr.coursename[holeCourse / 2]))
                    setPadding((8 * dispDensity).toInt(), 0, 0, (4 * dispDensity).toInt())
                    gravity = Gravity.CENTER_VERTICAL
                    isClickable = false
                    isCursorVisible = false
                    isFocusable = false
                    setSingleLine()
                }.also {
                    // The course label spans the display width less 80 units.
                    llDialog.addView(it,
                        LinearLayout.LayoutParams(
                            ((GCoreMain.displayWidth) - 80 * dispDensity).toInt(),
                            (48 * dispDensity).toInt()
                        ).apply { setMargins((8 * dispDensity).toInt(), (4 * dispDensity).toInt(), (8 * dispDensity).toInt(), 0) })
                }
                llDialog.addView(View(this), (24 * dispDensity).toInt(), (4 * dispDensity).toInt())
                with(LinearLayout(this)) {
                    gravity = Gravity.CENTER
                    setBackgroundColor(Color.BLACK)
                    Button(this@PlayPlayMode).apply {
                        textSize = 22f
                        typeface = Typeface.DEFAULT_BOLD
                        setText(R.string.system_prev)
                        setOnClickListener {
                            // On an 18-hole unit Prev steps one half and wraps to the last half,
                            // course_cnt * 2 - 1. Otherwise it steps a whole course, two halves,
                            // and wraps to (course_cnt - 1) * 2. For example, with course_cnt 3
                            // those are 5 and 4.
                            holeCourse = if (curr.course_unit == 18) {
                                if (holeCourse > 0) holeCourse - 1 else (curr.course_cnt * 2) - 1
                            } else {
                                if (holeCourse > 1) holeCourse - 2 else (curr.course_cnt - 1) * 2
                            }
                            val nHole = if (curr.course_unit == 18) {
                                if (holeCourse % 2 == 1) 9 else 0
                            } else {
                                if (curr.out_in != 1 || holeCourse / 2 != 1) 0 else 9
                            }
                            courseLabel.setText(curr.coursename[holeCourse / 2].let {
                                String.format("%s %s", getString(R.string.system_course),
                                it)
                            })
                            // Only the labels change. Each button's click handler keeps its fixed
                            // index 0 to 8, and ChangeToHole combines that index with the new
                            // holeCourse.
                            var i = 0
                            do {
                                holeNumbers[i]!!.setText(
                                    String.format(Locale.getDefault(), "%d", nHole + 1 + i)
                                )
                                i++
                            } while (i < 9)
                        }
                    }.also {
                        addView(it, (88 * dispDensity).toInt(), (52 * dispDensity).toInt())
                    }
                    addView(View(this@PlayPlayMode), (24 * dispDensity).toInt(), (12 * dispDensity).toInt())
                    Button(this@PlayPlayMode).apply {
                        textSize = 22f
                        typeface = Typeface.DEFAULT_BOLD
                        setText(R.string.system_next)
                        setOnClickListener {
                            // Next mirrors Prev: one half per step on an 18-hole unit, two
                            // otherwise, wrapping to 0 after the last course.
                            if (holeCourse < curr.course_cnt * 2 - 1 && curr.course_unit == 18) {
                                holeCourse++
                            } else if (curr.course_unit == 18) {
                                holeCourse = 0
                            } else if (holeCourse < (curr.course_cnt - 1) * 2) {
                                holeCourse += 2
                            } else holeCourse = 0
                            val nHole = if (curr.course_unit == 18) {
                                if (holeCourse % 2 ==1) 9 else 0
                            } else {
                                if (curr.out_in != 1 || holeCourse / 2 != 1) 0 else 9
                            }
                            courseLabel.setText(curr.coursename[holeCourse / 2].let {
                                String.format("%s %s", getString(R.string.system_course), it) })
                            var i = 0
                            do {
                                holeNumbers[i]!!.setText(
                                    String.format(Locale.getDefault(), "%d", nHole + 1 + i)
                                )
                                i++
                            } while (i < 9)
                        }
                    }.also {
                        addView(it, (88 * dispDensity).toInt(), (60 * dispDensity).toInt())
                    }
                    this
                }.also {
                    llDialog.addView(it)
                }
                llDialog.addView(View(this), LinearLayout.LayoutParams((24 * dispDensity).toInt(),(12 * dispDensity).toInt()))
                llDialog.addView(View(this).apply { setBackgroundColor(Color.BLACK) }, ViewGroup.LayoutParams.MATCH_PARENT, (2 * dispDensity).toInt())
                llDialog.addView(View(this), LinearLayout.LayoutParams((24 * dispDensity).toInt(), (16 * dispDensity).toInt()))
                llDialog.addView(with(LinearLayout(this)) {
                    gravity = Gravity.CENTER
                    setBackgroundColor(Color.WHITE)
                    // Nine buttons in a three-by-three grid, labelled nHole + 1 to nHole + 9.
                    // Button i selects hole index i of the current half.
                    holeNumbers[0] = GetHoleButton(nHole + 1).apply { setOnClickListener { ChangeToHole(0) } }
                    addView(holeNumbers[0], LinearLayout.LayoutParams((80 * dispDensity).toInt(), (60 * dispDensity).toInt()))
                    addView(View(this@PlayPlayMode), LinearLayout.LayoutParams((12 * dispDensity).toInt(), (12 * dispDensity).toInt()))
                    holeNumbers[1] = GetHoleButton(nHole + 2).apply { setOnClickListener { ChangeToHole(1) } }
                    addView(holeNumbers[1], LinearLayout.LayoutParams((80 * dispDensity).toInt(), (60 * dispDensity).toInt()))
                    addView(View(this@PlayPlayMode), (12 * dispDensity).toInt(), (12 * dispDensity).toInt())
                    holeNumbers[2] = GetHoleButton(nHole + 3).apply { setOnClickListener { ChangeToHole(2) } }
                    addView(holeNumbers[2], LinearLayout.LayoutParams((80 * dispDensity).toInt(), (60 * dispDensity).toInt()))
                    this })
                llDialog.addView(View(this), (12 * dispDensity).toInt(), (12 * dispDensity).toInt())
                llDialog.addView(with(LinearLayout(this)) {
                    gravity = Gravity.CENTER
                    holeNumbers[3] = GetHoleButton(nHole + 4).apply { setOnClickListener { ChangeToHole(3) } }
                    addView(holeNumbers[3], LinearLayout.LayoutParams((80 * dispDensity).toInt(), (60 * dispDensity).toInt()))
                    addView(View(this@PlayPlayMode), (12 * dispDensity).toInt(), (12 * dispDensity).toInt())
                    holeNumbers[4] = GetHoleButton(nHole + 5).apply { setOnClickListener { ChangeToHole(4) } }
                    addView(holeNumbers[4], LinearLayout.LayoutParams((80 * dispDensity).toInt(), (60 * dispDensity).toInt()))
                    addView(View(this@PlayPlayMode), (12 * dispDensity).toInt(), (12 * dispDensity).toInt())
                    holeNumbers[5] = GetHoleButton(nHole + 6).apply { setOnClickListener { ChangeToHole(5) } }
                    addView(holeNumbers[5], LinearLayout.LayoutParams((80 * dispDensity).toInt(), (60 * dispDensity).toInt()))
                    this })
                llDialog.addView(View(this), (12 * dispDensity).toInt(), (12 * dispDensity).toInt())
                llDialog.addView(with(LinearLayout(this)) {
                    gravity = Gravity.CENTER
                    holeNumbers[6] = GetHoleButton(nHole + 7).apply { setOnClickListener { ChangeToHole(6) }  }
                    addView(holeNumbers[6], LinearLayout.LayoutParams((80 * dispDensity).toInt(), (60 * dispDensity).toInt()))
                    addView(View(this@PlayPlayMode), (12 * dispDensity).toInt(), (12 * dispDensity).toInt())
                    holeNumbers[7] = GetHoleButton(nHole + 8).apply { setOnClickListener { ChangeToHole(7) }  }
                    addView(holeNumbers[7], LinearLayout.LayoutParams((80 * dispDensity).toInt(), (60 * dispDensity).toInt()))
                    addView(View(this@PlayPlayMode), (12 * dispDensity).toInt(), (12 * dispDensity).toInt())
                    holeNumbers[8] = GetHoleButton(nHole + 9).apply { setOnClickListener { ChangeToHole(8) }  }
                    addView(holeNumbers[8], LinearLayout.LayoutParams((80 * dispDensity).toInt(), (60 * dispDensity).toInt()))
                    this })
                llDialog.addView(View(this), (12 * dispDensity).toInt(), (24 * dispDensity).toInt())
                dialog = builder.setView(llDialog)
                    .setOnCancelListener {
                        it.dismiss()
                    }
                    .create()
            }
            // Save does what the clubs dialog's Save does. Cancel leaves marker untouched. The
            // next long press copies marker into newClubs again for the current course, which
            // drops the unsaved picks.
            DIALOG_QUITQ -> {
                dialog = builder.setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.system_changed)
                    .setMessage(R.string.system_saveq)
                    .setPositiveButton(R.string.system_save
                    ) { _, _ ->
                        SetChangedClub()
                        if (PlaySetScore.startTime.wYear != 0) PlaySetScore.SaveScoreData(courseData)
                        clubChanged = false
                    }
                    .setNegativeButton(R.string.alert_dialog_cancel
                    ) { _, _ -> }
                    .setOnCancelListener { }
                    .create()
            }
            // Shows every notice image listed for this club. Each image is read from the
            // app-private Notice directory as "<clubImage>_Large.png" and set as a button
            // background. Drawable.createFromPath returns null for a file it cannot read, which
            // leaves that button without a background.
            DIALOG_NOTICE -> {
                val norm = LinearLayout(this)
                val linearLayout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
                val scrView = ScrollView(this).apply {
                    val rootDir: File = GCoreMain.appContext.getDir("Notice", Context.MODE_PRIVATE)
                    for (i in 0 until GCoreMain.clubNotice) {
                        if (GCoreMain.clubString[i] == courseData.clubname_en) {
                        with(Button(this@PlayPlayMode)) {
                            val strPath = String.format("%s_Large.png", GCoreMain.clubImage[i])
                            val file = File(rootDir, strPath)
                            background = Drawable.createFromPath(file.path)
                            linearLayout.addView(this)
                            }
                        }
                    }
                    addView(linearLayout)
                }
                norm.addView(scrView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
                dialog = builder.setView(norm)
                    .setPositiveButton(R.string.alert_dialog_ok
                    ) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .setOnCancelListener {
                        it.dismiss()
                    }
                    .create()
            }
            else -> {
                // The dialog is also stored in autoProgressDialog, so the loader thread can report
                // progress through it and onDraw can tell a load is running.
                autoProgressDialog = ProgressDialog(this)
                val progressDialog = autoProgressDialog
                progressDialog?.apply {
                    setIcon(R.drawable.alert_dialog_icon)
                    var book: TypeClublist_? = null
                    // The same bit test as in onDraw's loader picks the public or member club list
                    // for the title.
                    book = if (id and 0x8000 != 0)
                        clubListData.pubList[id and 0x7fff]
                    else
                        clubListData.memList[id]
                    this.setTitle(book?.nameKor)
                    setMessage(getString(R.string.main_loading))
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    max = 100
                    // Cancelling by button or by Back stops the unzip and sets actCanceled. The
                    // loader thread checks that flag after InitCourse returns.
                    setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.alert_dialog_cancel)
                                ) { _, _ ->
                                    GCoreCompress.UnZipperCancel()
                                    actCanceled = true
                                }
                    setOnCancelListener {
                                GCoreCompress.UnZipperCancel()
                                actCanceled = true
                    }
                    dialog = this
                }
            }
        }
        return dialog
    }

    /**
     * The map view. Each onDraw also processes any pending location fix, so hole changes and
     * course loads happen as part of drawing. Touch handling selects greens and pans or zooms
     * through the MapTouch helpers.
     */
    inner class ViewPlayMode(context: Context?) : View(context) {
        /**
         * Set when a touch-down opened the green screen, so the moves that follow do not pan the
         * map.
         */
        var actioned = false
        override fun onDraw(canvas: Canvas) {
            // While a phone call is active nothing is drawn. A pending fix is cleared so it is not
            // acted on later.
            val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            if (tm.callState != TelephonyManager.CALL_STATE_IDLE) {
                if (GCoreMain.gpsGetStatus()) {
                    GCoreMain.gpsClearStatus()
                }
                return
            }
            // While the loader thread below rewrites courseData, nothing here reads it: its dialog
            // is dismissed on this thread only after autoProgressHandler has set up the new course.
            if (autoProgressDialog?.isShowing == true) return
            // Hole preview skips all GPS logic and only draws the browsed hole.
            if (!previewHole) {
                    // GPS work happens only when GCoreMain reports a pending fix, and each path
                    // clears that status once handled.
                    if (GCoreMain.gpsGetStatus()) {
                        val fLongitude = GCoreMain.longitude
                        val fLatitude = GCoreMain.latitude
                        setNeedsUpdate = true
                        // Receiving a fix restarts the no-GPS count and hides the waiting
                        // indicator.
                        noGpsCount = 0
                        waitGPS!!.visibility = View.INVISIBLE
                        val co = courseData
                        SetCurrPosition(
                            fLongitude,
                            fLatitude
                        )
                        // The length from the view centre to the player's position goes to
                        // SetClubNumber with the course.
                        val fLength = GetLengthFromCenter(currView!!.x, currView!!.y)
                        GCoreUserData.SetClubNumber(co, fLength)
                        GCoreMapDisplay.rotateAngle = GetAngle(co, 1)
                        val hole = co.hole[co.h_offset]!!
                        var holeSec = co.hole[co.h_offset + co.f_second]

                        // Except on f_mycc courses, these checks keep the current hole before any
                        // search. If its second-pass result has no score, the hole is kept while
                        // the player is inside or near it. On the last hole the hole is always
                        // kept. Otherwise it is kept unless the player is within 10.0 of a tee
                        // point of the next hole. A scored hole is kept only while the player is
                        // strictly inside it.
                        if (!co.f_mycc) {
                            if (holeSec?.result?.get(0)?.score == PlayScoreCard.SCORE_NONE) {
                                if (CheckInsideOrNear(
                                        hole.outline,
                                        fLongitude,
                                        fLatitude
                                    )
                                ) {
                                    if (co.curr_hole >= co.course_unit - 1) {
                                        DisplayHole(canvas, co)
                                        setNeedsUpdate = false
                                        GCoreMain.gpsClearStatus()
                                        return
                                    }
                                    // 100000.0 is a large start value for the minimum. For
                                    // example, tee points 25.3 and 8.1 away leave 8.1, which is
                                    // not over 10.0, so the code goes on to SearchHole.
                                    var length = 100000.0
                                    val tbox = co.hole[co.h_offset + 1]!!.teebox
                                    val nT = tbox?.count!!
                                    if (nT > 0) {
                                        var t = 0
                                        do {
                                            val x = tbox.data[t]?.x
                                            val y = tbox.data[t]?.y
                                            val dist =
                                                GetLength(
                                                    fLongitude,
                                                    fLatitude,
                                                    x!!,
                                                    y!!
                                                )
                                            if (dist < length) length = dist
                                            t++
                                        } while (t < nT)
                                    }
                                    if (length > 10.0) {
                                        DisplayHole(canvas, co)
                                        setNeedsUpdate = false
                                        GCoreMain.gpsClearStatus()
                                        return
                                    }
                                }
                            } else {
                                if (CheckInsidePosition(
                                        hole.outline,
                                        fLongitude,
                                        fLatitude
                                    )
                                ) {
                                    DisplayHole(canvas, co)
                                    setNeedsUpdate = false
                                    GCoreMain.gpsClearStatus()
                                    return
                                }
                            }
                        }
                        // A non-zero result packs the hit. Bits 0 to 7 hold the hole number
                        // counted from 1, bits 8 to 14 the course, and bit 15 the second-pass
                        // flag. For example, 0x8205 decodes to course 2, hole index 4 and second
                        // pass 1.
                        val searchResult = SearchHole(co, fLongitude, fLatitude)
                        if (searchResult != 0) {
                            val currCourse = (searchResult shr 8) and 0x7f
                            val currHole = (searchResult and 0xff) - 1
                            val secondHole = (searchResult shr 15) and 1
                            // A course shorter than 18 holes is played twice. On the first pass
                            // (f_second 0) a second-pass hit only switches f_second to max_holes
                            // once every hole's first result score differs from SCORE_NONE. holeSec is
                            // then re-read at the new offset.
                            if (co.max_holes < 18 && co.f_second == 0 && secondHole != 0) {
                                var scoredHoles = 0
                                var maxHoles = co.max_holes
                                if (maxHoles > 0) {
                                    var n = 0
                                    do {
                                        val p = co.hole[n]
                                        // res is 1 for an existing hole whose first result has no
                                        // score. Every other slot, including a null hole, counts
                                        // as scored. For example, all nine holes scored on a
                                        // nine-hole course switches f_second to 9.
                                        val res = if (p != null && p.result?.get(0)?.score == PlayScoreCard.SCORE_NONE) 1 else 0
                                        if (res == 0) scoredHoles++
                                        n++
                                    } while (n < maxHoles)
                                }
                                if (scoredHoles >= co.max_holes) {
                                    co.f_second = co.max_holes
                                    holeSec = co.hole[co.h_offset + co.f_second]
                                }
                            }
                            if (currCourse != co.curr_course || currHole != co.curr_hole) {
                                // While detailedScore is 2, a different hole is only recorded as
                                // PlaySetScore's new target. The method returns without calling
                                // DisplayHole.
                                if (PlaySetScore.detailedScore == 2) {
                                    PlaySetScore.newCourse = currCourse
                                    PlaySetScore.newHole = currHole
                                    setNeedsUpdate = false
                                    GCoreMain.gpsClearStatus()
                                    return
                                }
                                // With a SCORE_NONE result on the second-pass hole, how the hole
                                // changes depends on resultManual and f_cancel. Otherwise the
                                // change is immediate and clears any manual selection.
                                val noScore = holeSec?.result?.get(0)?.score == PlayScoreCard.SCORE_NONE
                                if (noScore) {
                                    // A hole the player picked by hand is not overridden by a
                                    // first-pass hit; a second-pass hit still moves it.
                                    if (!(holeSelected && secondHole == 0)) {
                                        if (resultManual) {
                                            InitHole(co, currCourse, currHole)
                                            resetBackupValue()
                                            SetHoleNumber(co)
                                        } else {
                                            if (co.f_cancel) {
                                                if (secondHole != 0)
                                                {
                                                    InitHole(co, currCourse, currHole)
                                                    resetBackupValue()
                                                    SetHoleNumber(co)
                                                }
                                            } else {
                                                // Instead of switching, score entry opens for the
                                                // current hole with the found hole as its target.
                                                // Because detailedScore becomes 2, later frames take
                                                // the branch above while it stays 2.
                                                PlayScoreCard.currPlayer = 0
                                                PlaySetScore.newCourse = currCourse
                                                PlaySetScore.newHole = currHole
                                                PlaySetScore.currHole = co.curr_hole
                                                PlaySetScore.currCourse = co.curr_course
                                                PlaySetScore.secondCourse =
                                                    if ((co.max_holes < 18 && co.f_second != 0))
                                                        true
                                                    else
                                                            false
                                                PlaySetScore.detailedScore = 2
                                                PlaySetScore.InitSetScore(co)
                                                startActivity(
                                                    Intent(
                                                        baseContext,
                                                        PlaySetScore::class.java
                                                    )
                                                )
                                                setNeedsUpdate = false
                                                return
                                            }
                                        }
                                        // Once the change has been handled, any manual hole choice
                                        // is forgotten.
                                        holeSelected = false
                                    }
                                } else {
                                    holeSelected = false
                                    InitHole(co, currCourse, currHole)
                                    resetBackupValue()
                                    SetHoleNumber(co)
                                }
                            }
                        } else {
                            // No hole matched. For a course with load_type 1, CheckClubOutline
                            // tests the player's view position and fills gps.
                            if (co.load_type == 1) {
                                val gps = TypeData_()
                                if (CheckClubOutline(co, currView!!.x, currView!!.y, gps)) {
                                    // Course loads are throttled to at most one start per 5000 ms,
                                    // measured from searchedTime. In between, this hole is drawn.
                                    if (System.currentTimeMillis() - searchedTime < 1000 * 5) {
                                        DisplayHole(canvas, co)
                                        setNeedsUpdate = false
                                        GCoreMain.gpsClearStatus()
                                        return
                                    }
                                    searchedTime = System.currentTimeMillis()
                                    // The bit test matches onPlayModeDialog's: bit 0x8000 selects
                                    // pubList with the low 15 bits.
                                    val book = if (co.index and 0x8000 != 0)
                                                    clubListData.pubList[co.index and 0x7fff]
                                                else clubListData.memList[co.index]
                                    // co.index is none of the DIALOG_ ids here, so this creates
                                    // the progress dialog and stores it in autoProgressDialog for
                                    // InitUnZipper.
                                    val progressDialog = onPlayModeDialog(co.index)
                                    progressDialog!!.show()
                                    // Load the nearby club's course in the background
                                    Thread {
                                        GCoreCompress.InitUnZipper(autoProgressDialog)
                                        if (book != null) {
                                            // InitCourse rewrites co on this thread. A cancelled
                                            // load marks the course invalid. A successful one
                                            // stores load_type and the position from gps, then
                                            // hands the hole setup to autoProgressHandler on the
                                            // UI thread.
                                            if (InitCourse(book.area, book.nameEng!!, co, false)) {
                                                if (actCanceled) co.valid = false
                                                else {
                                                    co.load_type = 1
                                                    co.east = gps.x
                                                    co.north = gps.y
                                                    autoProgressHandler!!.sendEmptyMessage(0)
                                                }
                                            }
                                        }
                                        // Dismissal is called from the worker thread.
                                        // Dialog.dismiss passes it to the dialog's own thread,
                                        // queued after the handler message sent above.
                                        progressDialog!!.dismiss()
                                        // The flag is cleared so the next load starts uncancelled.
                                        actCanceled = false
                                    }.start()
                                    setNeedsUpdate = false
                                    GCoreMain.gpsClearStatus()
                                    return
                                } else if ((gps.x > gps.y + 500.0 )) {
                                    GCoreMain.menuTitle = getString(R.string.auto_search)
                                    startActivity(
                                        Intent(baseContext, MainAutoSearch::class.java)
                                    )
                                    setNeedsUpdate = false
                                    GCoreMain.gpsClearStatus()
                                    // As on Back, location updates stop and the GNSS callback is
                                    // released; the automatic search starts its own.
                                    GCoreMain.stopListening()
                                    if (!prevMode)
                                        GCoreMain.locatManager!!.unregisterGnssStatusCallback(mGnssStatusCallback!!)
                                    finish()
                                    return
                                }
                            }
                        }
                        // The fix is marked handled after a search that kept or changed the hole
                        // normally.
                        GCoreMain.gpsClearStatus()
                    }
                }
                // Runs in preview, with no new fix, or after the GPS logic fell through without
                // returning.
                DisplayHole(canvas, courseData)
                setNeedsUpdate = false
            }

        /**
         * f_mycc courses ignore touches while still consuming them. A single-finger touch-down is
         * first tested against each green polygon in map coordinates, then handed to MapTouchStart
         * for panning or zooming.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val x: Float
            val y: Float
            val co = courseData
            if (co.f_mycc) return true
            else {
                x = event.x
                y = event.y
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        actioned = false
                        if (event.pointerCount < 2) {
                            var p = SetPointF(x, y)
                            // The touch point is mapped back through the current pan and scale
                            // into map coordinates, where CheckInsideView compares it with the
                            // green outlines.
                            p = GetReversePointByOffset(p)
                            var nD = 0
                            val nG = co.hole[co.h_offset]?.gr_cnt
                            while (nD < nG!!) {
                                val inside = CheckInsideView(
                                    co.hole[co.h_offset]!!.green!![nD]!!,
                                    p
                                )
                                if (inside) {
                                    // Touching the green that is already active opens the pin or
                                    // green-map screen. Touching another green makes it active and
                                    // sets up the hole again.
                                    if (GetCurrentGreen() == nD) {
                                        actioned = true
                                        val holeGreen = co.hole[co.h_offset]
                                        if (holeGreen != null && holeGreen.gs1_cnt == 0) startActivity(
                                            Intent(
                                                baseContext,
                                                PlaySetPin::class.java
                                            )
                                        ) else {
                                            GCoreMain.menuTitle = getString(R.string.play_greenmap)
                                            startActivity(
                                                Intent(
                                                    baseContext,
                                                    PlayGreenMap::class.java
                                                )
                                            )
                                        }
                                        // Returning false on ACTION_DOWN tells Android this view
                                        // takes no further events of the gesture, so the map is
                                        // not panned.
                                        return false
                                    }
                                    SetActiveGreen (nD)
                                    selectGreen!!.setBackgroundResource(if (GetActiveGreen() < 1) R.drawable.and_lgreen else R.drawable.and_rgreen)
                                    try {
                                        InitHole(co, co.curr_course, co.curr_hole)
                                    } catch (e: NullPointerException) {
                                    }
                                    setNeedsUpdate = true
                                    break
                                }
                                nD++
                            }
                        }
                        MapTouchStart(event, x, y)
                        invalidate()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Moves pan the map only when the touch-down did not open the green
                        // screen.
                        if (!actioned) MapTouchMove(event, x, y)
                        invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        MapTouchEnd()
                        invalidate()
                    }
                }
                return true
            }
        }
    }

    /**
     * State shared with other code and kept between instances. onCreate re-assigns the widget
     * references and resets the play flags each time the screen opens.
     */
    companion object {
        /**
         * Nine shared button slots. DIALOG_HOLES uses them as hole buttons, and the clubs dialog
         * uses them as club icons with their Modify buttons.
         */
        private val holeNumbers = arrayOfNulls<Button>(9)
        private val clubModify = arrayOfNulls<Button>(9)
        /**
         * Altitude in metres from the last pressure reading.
         */
        @JvmField var sensorAltitude = 0f
        /**
         * Runs markRunnable and moveRunnable; both are posted and removed only through this
         * handler.
         */
        private val playHandler = Handler()
        @JvmField var markAction = false
        @JvmField var drawMark = false
        private var markRunnable: Runnable? = null
        private var moveRunnable: Runnable? = null
        @JvmField var previewHole = false
        private var holeSelected = false
        @JvmField var buttonSelectedClub: Button? = null
        @JvmField var buttonMarker: Button? = null
        var holeNumber: TextView? = null
        @JvmField var greenCenter: Button? = null
        @JvmField var greenFront: TextView? = null
        @JvmField var greenBack: TextView? = null
        @JvmField var greenHeight: TextView? = null
        @JvmField var putDistance: Button? = null
        @JvmField var ipMode = false
        @JvmField var ipPoint: Point? = null
        @JvmField var secPoint: Point? = null
        @JvmField var ipLength = 0
        @JvmField var distMoving: TextView? = null
        @JvmField var distDriving: TextView? = null
        private var waitGPS: Button? = null
        private var selectGreen: Button? = null
        @JvmField var prevMode = false
        @JvmField var viewPlayMode: ViewPlayMode? = null
        private var autoProgressHandler: Handler? = null

        /**
         * Request code passed with the camera permission request.
         */
        const val MY_PERMISSIONS_REQUEST_CAMERA: Int = 1242

        /**
         * Fixed dialog ids for onPlayModeDialog. Any other id builds the course-loading dialog for
         * that club index.
         */
        private const val DIALOG_HOLES           = 0x20000000
        private const val DIALOG_CLUBS           = 0x30000000
        private const val DIALOG_CAMERA          = 0x10000000
        private const val DIALOG_QUITQ           = 0x40000000
        private const val DIALOG_NOTICE          = 0x50000000
        private var   prevHole: Button? = null
        private var   nextHole: Button? = null
        /**
         * Set by the loading dialog's cancel paths and read by the loader thread after InitCourse.
         */
        private var   actCanceled = false

        @JvmField var textviewMarker: TextView? = null
        private var backupHole = 0
        private var backupCourse = 0
        /**
         * Set whenever shown state changes and cleared after each draw, so it marks a pending
         * redraw of distances.
         */
        @JvmField var setNeedsUpdate = false
        /**
         * Chosen in onDraw: when true, an unscored second-pass hole switches at once instead of
         * following f_cancel.
         */
        @JvmField var resultManual = false
        @JvmField var bitmapFlag: Bitmap? = null
        @JvmField var bitmapBall: Bitmap? = null
        /**
         * Writes the hole label as course cap, hole number, then P with the par and H with the
         * handicap. A star follows the number when adjust.one_f is positive and h_offset equals
         * the adjust entry's hole + course_unit * its course. The number is curr_hole + 1 +
         * curr_course * out_in * 9 + f_second. For example, hole 2, course 1, out_in 1 gives 12,
         * or 21 with f_second 9.
         */
        @JvmStatic
        fun SetHoleNumber(cp: TypeCourse_) {
           val hole = cp.hole[cp.h_offset]
           if (hole != null) {
               if (cp.adjust.one_f > 0 && cp.h_offset ==
                   cp.adjust.one[cp.h_offset]?.hole!! +
                   cp.course_unit * cp.adjust.one[cp.h_offset]?.course!!) {
                   holeNumber!!.text = String.format(
                       Locale.getDefault(),
                       "%s%d* P%d H%d",
                       cp.course_cap[cp.curr_course],
                       cp.curr_hole + 1 + cp.curr_course * cp.out_in * 9 + cp.f_second,
                       hole.advice.par_cnt,
                       hole.advice.handicap
                   )
               } else {
                   holeNumber!!.text = String.format(
                       Locale.getDefault(),
                       "%s%d P%d H%d",
                       cp.course_cap[cp.curr_course],
                       cp.curr_hole + 1 + cp.curr_course * cp.out_in * 9 + cp.f_second,
                       hole.advice.par_cnt,
                       hole.advice.handicap
                   )
               }
           }
       }
       @JvmStatic
       fun SetMoveTimer() {
           playHandler.removeCallbacks(moveRunnable!!)
           playHandler.postDelayed(moveRunnable!!, (1000 * 10).toLong())
       }
    }
}
