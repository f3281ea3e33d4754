package com.mivinex.android.demo.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.location.GnssStatus
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.mivinex.android.demo.GCoreCompress
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.GCoreParsing
import com.mivinex.android.demo.R
import com.mivinex.android.demo.play.PlayPlayMode

import java.util.Locale

import kotlin.math.cos
import kotlin.math.sin

/**
 * GPS기능으로 자기위치를 측정하고 이를 기초로 코스를 자동검색한다.
 * GPS가능이 되지 않는 단말기에서는 사용할 수 없다.
 * 여기서는 위성체상태를 감시하면서 현재의 위치와 주변클럽들의 위치를 화면상에 표시한다.
 * 화면은 손동작으로 이동시킬 수 있다. 또한 확대, 축소를 할 수 있다.
 * 여기에 해당한 함수, 파라메터, 메쏘드들이 선언되고 정의되여있으며 특징적인것만 아래에 명기한다.
 *
 *     SetMoveTimer: 손동작으로 화면을 이동한 후 10초가 지나면 화면을 시작위치로 되돌리도록 시간을 설정한다.
 *
 *     courseData: 코스자료를 보관하는 구조체
 *
 *     viewAutoSearch: 자동탐지화면(자기위치, 여러수의 클럽들, 방향)을 그리고 손동작으로 이동을 처리하는 사용자정의의 View변수
 *
 *     autoProgressDialog: 클럽코스의 다운로드를 진행하기 위한 진행기(Progress bar)가 있는 대화창
 *
 * onCreate(): 자동탐지화면을 위한 초기화를 진행한다.
 * onAutoSearchDialog(int id): 자동탐지화면에서 클럽의 검색에 성공했을때 클럽코스자료를 다운로드해오는 과정의 진행기(Progress bar)를 가지는 대화창을 만드는 함수이다.
 * onKeyDown(int k,KeyEvent e): 뒤로 단추가 눌리면 위치듣기를 멈추고 위성체상태 listener를 해제한다.
 * ViewAutoSearch::onDraw(Canvas c): 자동탐지화면을 그린다.
 * ViewAutoSearch::onTouchEvent(MotionEvent ev): 자동탐지화면의 이동을 위한 손동작의 분석과 집행을 진행한다.
 *
 */
class MainAutoSearch : Activity() {

    // 여기서 쓰이는 변수, 함수들의 선언과 정의가 실려있다
    // mGnssStatusCallback    위성체의 상태를 파악하기 위한 listener
    // waitGPS1                위성체신호를 기다리고 있음을 보여주기 위한 단추
    //textLongitude            자기위치의 경도를 현시한다.
    //textLatitude                자기위치의 위도를 현시한다.
    //noGpsCount1            위치를 얻지 못한채 받은 위성체상태통지의 회수. 10을 넘으면 waitGPS1을 현시한다.
    //nowLoading                코스자료를 읽어들이는 중임을 나타낸다.
    //needUpdates                경도와 위도의 표시를 갱신해야 함을 나타낸다.
    //actCanceled                다운로드가 취소되었음을 나타낸다.
    //moveRunnable            정해진 시간후에 화면을 자기위치로 되돌리는 함수
    //backupValue, offsetValue, beganOffset    손동작으로 화면을 상하좌우로 하기 위해서 사용되는 변수
    //currGrade, gradeTable        화면의 확대축소정도를 나타낸다.
    //autoProgressHandler        다운로드가 끝난 후 경기화면을 시작하기 위한 handler변수
    private var mGnssStatusCallback: GnssStatus.Callback? = null

    /**
     * Listening and the satellite callback are released here for the back key; onDestroy releases
     * the callback and the shared view as well.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GCoreMain.stopListening()
            val callback = mGnssStatusCallback
            if (callback != null) {
                GCoreMain.locatManager!!.unregisterGnssStatusCallback(callback)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        mGnssStatusCallback?.let { GCoreMain.locatManager!!.unregisterGnssStatusCallback(it) }
        if (viewAutoSearch?.context === this) viewAutoSearch = null
        super.onDestroy()
    }

    // Activity가 생성될때 호출된다.
    //savedInstanceState    이전의 상태(화면)정보를 보존하고있는 Bundle자료형이다.
    //viewAutoSearch        자동탐지화면을 그리는 화면(view)객체
    //mGnssStatusCallback    위성체상태를 통지받을때마다 평가하는 listener객체
    //courseData            GCoreMain에서 얻은 코스자료를 보관하는 자료형변수이다.
    override fun onCreate(savedInstanceState: Bundle?) {
        courseData = GCoreMain.courseData
        super.onCreate(savedInstanceState)
        setTitle(R.string.auto_search)
        viewAutoSearch = ViewAutoSearch(this)
        // Without fine-location permission, onCreate stops here. No layout is set, no listener is
        // registered and moveRunnable stays null.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        mGnssStatusCallback = object : GnssStatus.Callback() {
            override fun onSatelliteStatusChanged(status: GnssStatus) {
                noGpsCount1++
                if (noGpsCount1 > 10) {
                    waitGPS1!!.visibility = View.VISIBLE
                    noGpsCount1 = 0
                }
            }
        }
        if (GCoreMain.locatManager == null) {
            GCoreMain.locatManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
        GCoreMain.locatManager!!.registerGnssStatusCallback(mGnssStatusCallback!!, null)
        GCoreMain.startListening(this, viewAutoSearch)
        setContentView(R.layout.gcore_autosearch)
        findViewById<FrameLayout>(R.id.view_autosearch).addView(viewAutoSearch, 0)
        findViewById<Button>(R.id.bt_zoom_in).setOnClickListener {
            // A lower grade means fewer km per ring. The pan offsets are reset because they are
            // pixel values taken at the old scale.
            if (currGrade > 1) {
                currGrade--
                backupValue.x = 0
                offsetValue.x = backupValue.x
                backupValue.y = 0
                offsetValue.y = backupValue.y
                viewAutoSearch!!.invalidate()
            }
        }
        findViewById<Button>(R.id.bt_zoom_out).setOnClickListener {
            if (currGrade < 6) {
                currGrade++
                backupValue.x = 0
                offsetValue.x = backupValue.x
                backupValue.y = 0
                offsetValue.y = backupValue.y
                viewAutoSearch!!.invalidate()
            }
        }
        waitGPS1 = findViewById(R.id.bt_waitgps1)
        textLongitude = findViewById(R.id.tv_longitude)
        textLatitude = findViewById(R.id.tv_latitude)
        // Starting at 10 means the first satellite notice (count 11 > 10) already shows the wait
        // button, until onDraw sees a fix and sets the count to 0.
        noGpsCount1 = 10
        offsetValue.x = 0
        offsetValue.y = 0
        actCanceled = false
        nowLoading = false
        needUpdates = true
        // Posted by SetMoveTimer 10 s after the last drag, this returns the view to the
        // own-position center.
        moveRunnable = Runnable {
            backupValue.x = 0
            offsetValue.x = backupValue.x
            backupValue.y = 0
            offsetValue.y = backupValue.y
            viewAutoSearch?.invalidate()
        }
        autoProgressHandler = @SuppressLint("HandlerLeak") object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    GCoreMapDisplay.InitHole(courseData, 0, 0)
                    startActivity(
                        Intent(
                            baseContext,
                            PlayPlayMode::class.java
                        )
                    )
                    GCoreMain.stopListening()
                } catch (e: NullPointerException) {
                }
            }
        }
    }

    lateinit var courseData: GCoreMain.TypeCourse_
    private var waitGPS1: Button? = null
    private var textLongitude: TextView? = null
    private var textLatitude: TextView? = null
    private var autoProgressDialog: ProgressDialog? = null
    private var noGpsCount1 = 0

    //needUpdates                경도와 위도의 표시를 갱신해야 할때 설정된다.
    private var needUpdates = false
    private var searchedTime: Long = 0

    //autoProgressHandler        다운로드가 끝난 후 경기화면을 시작하기 위한 handler변수
    private var autoProgressHandler: Handler? = null

    inner class ViewAutoSearch(context: Context?) : View(context) {
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (nowLoading) {
                return
            }
            var bitmap: Bitmap?
            var paint: Paint
            var destx: Int
            var desty: Int
            var mx: Double
            var my: Double
            var tx: Double
            var ty: Double
            var i: Int
            var max: Int
            var array: Array<GCoreMain.TypeClublist_?>
            val dx = GCoreMain.longitude
            val dy = GCoreMain.latitude
            // 방위각은 float정밀도로 계산된다.
            val th = (GCoreMain.locBearing * 3.1415926535 / 180.0).toFloat().toDouble()
            if (GCoreMain.gpsGetStatus()) {
                nowLoading = true
                needUpdates = true
                noGpsCount1 = 0
                waitGPS1!!.visibility = INVISIBLE
                GCoreParsing.CheckClubListData(dx, dy, false)
                val ndx = GCoreParsing.SearchCC(dx, dy, courseData.clubname_en)
                if (ndx >= 0) {
                    val curTime = System.currentTimeMillis()
                    // A found club starts a download at most once every 5000 ms. Within that
                    // window this frame returns before drawing anything.
                    if (curTime - searchedTime < 5000) {
                        nowLoading = false
                        return
                    }
                    searchedTime = curTime

                    //0x8000비트가 있으면 pubList에서, 없으면 memList에서 검색된 클럽을 얻는다.
                    var table_club: Array<GCoreMain.TypeClublist_?>
                    var index: Int
                    when {
                        (ndx and 0x8000) != 0 -> {
                            table_club = GCoreParsing.clubListData.pubList
                            index = ndx and 0x7FFF
                        }
                        else -> {
                            table_club = GCoreParsing.clubListData.memList
                            index = ndx
                        }
                    }
                    val clublist = table_club[index]!!
                    val progressdialog = onAutoSearchDialog(ndx)
                    progressdialog.show()

                    // 별도의 thread에서 코스자료를 읽어들이고 courseData에 해당한 자료들을 설정한다.
                    val downThread = Thread {
                        GCoreCompress.InitUnZipper(autoProgressDialog)
                        courseData.map_ver = clublist.ver
                        courseData.index = ndx
                        if (GCoreParsing.InitCourse(
                                clublist.area,
                                clublist.nameEng!!,
                                courseData,
                                false
                            )
                        ) {
                            if (actCanceled) {
                                courseData.valid = false
                            } else {
                                courseData.load_type = 1
                                courseData.east = clublist.center.x
                                courseData.north = clublist.center.y
                                autoProgressHandler!!.sendEmptyMessage(0)
                                finish()
                            }
                        }
                        try {
                            progressdialog.dismiss()
                        } catch (e: IllegalArgumentException) {
                            // if the Activity is finished before the dialog, ignore it
                        }
                        // Both flags are reset whether the load succeeded, failed or was
                        // cancelled, so later frames search and draw again.
                        actCanceled = false
                        nowLoading = false
                    }
                    downThread.start()
                    // The fix status is cleared once the download starts, so another fix is needed
                    // before the next search.
                    GCoreMain.gpsClearStatus()
                    return
                } else {
                    nowLoading = false
                }
            }
            GCoreMain.gpsClearStatus()

            // 거리를 나타내는 동심원들과 대응하는 거리 및 자기위치십자를 그린다.
            var screen_width = GCoreMain.displayWidth
            var screen_height = GCoreMain.displayHeight
            val layer = 60 * GCoreMain.dispDensity
            paint = Paint()
            paint.setAntiAlias(true)
            paint.setStyle(Paint.Style.STROKE)
            paint.setARGB(0x64, 0x20, 0x20, 0x20)
            // The rings, the own-position cross and the club positions all share a center 24 px
            // above the screen middle.
            canvas.drawCircle((screen_width / 2).toFloat(), (screen_height / 2 - 24).toFloat(), layer, paint)
            canvas.drawCircle((screen_width / 2).toFloat(), (screen_height / 2 - 24).toFloat(), 2 * layer, paint)
            canvas.drawCircle((screen_width / 2).toFloat(), (screen_height / 2 - 24).toFloat(), 3 * layer, paint)
            destx = screen_width / 2 + offsetValue.x
            desty = screen_height / 2 - 24 + offsetValue.y
            paint.setColor(-0x10000)
            canvas.drawLine((destx - 10).toFloat(), desty.toFloat(), (destx + 12).toFloat(), desty.toFloat(), paint)
            canvas.drawLine((destx + 1).toFloat(), (desty - 10).toFloat(), (destx + 1).toFloat(), (desty + 11).toFloat(), paint)
            paint.setStyle(Paint.Style.FILL)
            paint.setTextSize(16 * GCoreMain.dispDensity)
            paint.setColor(-0xff6601)
            // Ring labels are the grade in km times 1, 2 and 3. For example, currGrade 3 gives
            // 5km, 10km and 15km.
            canvas.drawText(String.format(Locale.getDefault(), "%dkm", gradeTable[currGrade].toInt()),
                (screen_width / 2).toFloat() - 16 * GCoreMain.dispDensity,
                (screen_height / 2 + layer - 20).toFloat(),
                paint)
            canvas.drawText(String.format(Locale.getDefault(), "%dkm", (2 * gradeTable[currGrade]).toInt()),
                (screen_width / 2).toFloat() - 16 * GCoreMain.dispDensity,
                (screen_height / 2 + 2 * layer - 20).toFloat(),
                paint)

            // 화면밀도가 1이 아닐때에만 세번째원에 대한 표시를 한다.
            if (GCoreMain.dispDensity != 1.0f) {
                canvas.drawText(String.format(Locale.getDefault(), "%dkm", (3 * gradeTable[currGrade]).toInt()),
                    (screen_width / 2).toFloat() - 16 * GCoreMain.dispDensity,
                    (screen_height / 2 + 3 * layer - 20).toFloat(),
                    paint)
            }
            paint.setTextSize(18 * GCoreMain.dispDensity)

            // 클럽이름을 사각형에 넣어서 분간이 쉽게 하여 준다. 이를 위해서 먼저 해당한 이름의 영역을 얻고 다음 그 영역에로  사각형을 그린다음 여기에 글자를 쓴다.
            val textBounds = Rect()
            /* Display location of designated club */array = GCoreParsing.clubListData.pubList
            max = GCoreParsing.clubListData.pubCnt
            if (max > 0) {
                i = 0
                do {
                    // Longitude difference is shrunk by the cosine of the club's latitude. For
                    // example, center.y 37.5 gives a factor of about 0.793.
                    tx = (array[i]!!.center.x - dx) * cos(array[i]!!.center.y * 3.1415926535 / 180.0)
                    ty = (array[i]!!.center.y - dy)
                    // Scale by 6800 over the km-per-ring grade. For example, tx 0.01 at grade 10
                    // gives mx 6.8, which is then multiplied by dispDensity.
                    mx = (tx * 6800 / gradeTable[currGrade])
                    my = (ty * 6800 / gradeTable[currGrade])
                    // Rotates the offset by the bearing so the heading points up. The y term is
                    // subtracted because screen y grows downward.
                    destx = screen_width / 2 + offsetValue.x + (GCoreMain.dispDensity * (mx * cos(th) - my * sin(th))).toInt()
                    desty = screen_height / 2 - 24 + offsetValue.y - ((mx * sin(th) + my * cos(th)) * GCoreMain.dispDensity).toInt()
                    // Labels are drawn only inside this window, which keeps them off the bottom 68
                    // px and clear of the top edge.
                    if ((-8 < destx) && (destx < screen_width) && (4 < desty) && (desty < screen_height - 68)) {
                        val pubstr = array[i]?.nameKor
                        if (pubstr != null) {
                            paint.getTextBounds(pubstr, 0, pubstr.length, textBounds)
                            // The text bounds are shifted from the text origin (destx+4, desty+6)
                            // so the box spans one pixel beyond the text on each side. The memList
                            // loop uses the same padding around destx+8.
                            textBounds.left += destx + 3
                            textBounds.right += destx + 5
                            textBounds.top += desty + 5
                            textBounds.bottom += desty + 7
                            paint.setColor(-0xff0100)
                            canvas.drawRect(textBounds, paint)
                            paint.setColor(-0x1000000)
                            canvas.drawText("*", (destx - 4).toFloat(), (desty + 10).toFloat(), paint)
                            canvas.drawText(pubstr,
                                (destx + 4).toFloat(),
                                (desty + 6).toFloat(),
                                paint)
                        }
                    }
                    i++
                } while (i < max)
            }
            array = GCoreParsing.clubListData.memList
            max = GCoreParsing.clubListData.memCnt
            if (max > 0) {
                i = 0
                do {
                    tx = (array[i]!!.center.x - dx) * cos(array[i]!!.center.y * 3.1415926535 / 180.0)
                    ty = (array[i]!!.center.y - dy)
                    mx = (tx * 6800 / gradeTable[currGrade])
                    my = (ty * 6800 / gradeTable[currGrade])
                    destx = screen_width / 2 + offsetValue.x + (GCoreMain.dispDensity * (mx * cos(th) - my * sin(th))).toInt()
                    desty = screen_height / 2 - 24 + offsetValue.y - ((mx * sin(th) + my * cos(th)) * GCoreMain.dispDensity).toInt()
                    if ((-8 < destx) && (destx < screen_width) && (4 < desty) && (desty < screen_height - 68)) {
                        val memstr = array[i]?.nameKor
                        if (memstr != null) {
                            paint.getTextBounds(memstr, 0, memstr.length, textBounds)
                            textBounds.left += destx + 7
                            textBounds.right += destx + 9
                            textBounds.top += desty + 5
                            textBounds.bottom += desty + 7
                            paint.setColor(-0xff0100)
                            canvas.drawRect(textBounds, paint)
                            paint.setColor(-0x1000000)
                            canvas.drawText("*", (destx - 4).toFloat(), (desty + 10).toFloat(), paint)
                            canvas.drawText(memstr,
                                (destx + 8).toFloat(),
                                (desty + 6).toFloat(),
                                paint)
                        }
                    }
                    i++
                } while (i < max)
            }
            paint.setTextSize(16 * GCoreMain.dispDensity)
            canvas.drawText(String.format(Locale.getDefault(), "(%d, %d)", GCoreParsing.clubListData.zone, GCoreParsing.clubListData.memCnt),
                4 * GCoreMain.dispDensity,
                20 * GCoreMain.dispDensity,
                paint)

            // 화면의 우상에 방향을 가리키는 나침반을 그린다.
            screen_width -= (26 * GCoreMain.dispDensity).toInt()
            // The two screen variables are reused as the compass center, 26 dp from the right edge
            // and 28 dp from the top.
            screen_height = (28 * GCoreMain.dispDensity).toInt()
            bitmap = GCoreMain.GetClubBitmap(R.drawable.icon_compass)
            // The rotation is not undone, so anything drawn on this canvas after the compass would
            // be rotated as well.
            canvas.rotate((-GCoreMain.locBearing).toFloat(), screen_width.toFloat(), screen_height.toFloat())
            canvas.drawBitmap(bitmap, (screen_width - bitmap.width / 2).toFloat(),
                (screen_height - bitmap.height / 2).toFloat(), paint)
            // The coordinate texts change only when needUpdates is set, which happens initially
            // and on each fix.
            if (needUpdates) {
                textLongitude!!.text = String.format(Locale.getDefault(), "Longitude: %+.6f", dx)
                textLatitude!!.text = String.format(Locale.getDefault(), "Latitude: %+.6f", dy)
                needUpdates = false
            }
        }

        // offsetValue에     x, y영역의 buffer값을 적삼하고 이를 실제의 값으로 넣어서 화면의 해당한 값을 set한다.
        override fun onTouchEvent(ev: MotionEvent): Boolean {
            // Dragging is incremental. Each MOVE adds the change since the previous event to
            // offsetValue. For example, DOWN at x 100 and MOVE to 130 shifts the map +30 px.
            val x = ev.x.toInt()
            val y = ev.y.toInt()
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    beganOffset.x = x
                    beganOffset.y = y
                }
                MotionEvent.ACTION_UP -> {
                    beganOffset.x = 0
                    beganOffset.y = 0
                    backupValue.x = offsetValue.x
                    backupValue.y = offsetValue.y
                }
                MotionEvent.ACTION_MOVE -> {
                    offsetValue.x = x - beganOffset.x + backupValue.x
                    offsetValue.y = y - beganOffset.y + backupValue.y
                    backupValue.x = offsetValue.x
                    backupValue.y = offsetValue.y
                    beganOffset.x = x
                    beganOffset.y = y
                    SetMoveTimer()
                    invalidate()
                }
            }
            // Returning true keeps MOVE and UP events coming after DOWN.
            return true
        }
    }

    protected fun onAutoSearchDialog(id: Int): Dialog {
        // Download사업을 진행하기 위한 자동탐지진행기창이 생성되여 시작된다.
        return ProgressDialog(this).also { autoProgressDialog = it }.apply {
            // 자동탐지대기진행기창 autoProgressDialog의 형태를 설정한다.
            setIcon(R.drawable.alert_dialog_icon)
            setTitle(if ((id and 0x8000) != 0) GCoreParsing.clubListData.pubList[id and 0x7FFF]?.nameKor else GCoreParsing.clubListData.memList[id]?.nameKor)
            setMessage(getString(R.string.main_loading))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            max = MainCourseSelect.MAX_PROGRESS
            // Both the cancel button and a back-key cancel stop the unzipper and set actCanceled.
            // The download thread reads the flag after InitCourse returns.
            setButton2(getText(R.string.alert_dialog_cancel)) { dialog: DialogInterface?, which: Int ->
                GCoreCompress.UnZipperCancel()
                actCanceled = true
            }
            setOnCancelListener {
                GCoreCompress.UnZipperCancel()
                actCanceled = true
            }
        }
    }

    /**
     * These fields are static. Pan, zoom, flags and the view are shared by every instance, and all
     * but the view persist across recreation of the activity.
     */
    companion object {
        //nowLoading                어떤 기억장치에 접근하는 과정을 우연한 해살로 방해하지 않기 위한 변수
        private var nowLoading = false

        //moveRunnable            정해진 시간후에 화면을 자기위치로 되돌리기 위한 함수
        private var moveRunnable: Runnable? = null

        private var actCanceled = false

        // 화면조종용의 내부변수들
        // beganOffset            마지막으로 손가락이 닿은 위치를 저장한다.
        // offsetValue            화면을 구르기 시작하면서 화면의 현재치를 저장한다.
        // backupValue            화면구르기가 끝났을때 화면의 현재치를 저장하여 다음 화면을 구라칠때 초기값으로 사용된다.
        private val beganOffset = Point()
        private val offsetValue = Point()
        private val backupValue = Point()

        //autoHandler            화면을 되돌리는 시간설정을 관리한다.
        private val autoHandler = Handler()
        var viewAutoSearch: ViewAutoSearch? = null
        private var currGrade = 3
        /**
         * The zoom buttons keep currGrade within 1..6, so the 0.0 at index 0 is never used as a
         * divisor.
         */
        private val gradeTable = doubleArrayOf(0.0, 1.0, 2.0, 5.0, 10.0, 20.0, 50.0)

        /**
         * Removing the pending run first leaves at most one reset queued, so every drag pushes the
         * reset 10 s further away. moveRunnable must already have been set in onCreate.
         */
        fun SetMoveTimer() {
            /* Set timer */autoHandler.removeCallbacks(moveRunnable!!)
            autoHandler.postDelayed(moveRunnable!!, (10000 * 1).toLong())
        }
    }
}
