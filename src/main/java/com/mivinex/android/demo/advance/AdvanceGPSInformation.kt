/*
 * Shows live GNSS signal strengths and the latest location fix on one screen. onCreate checks the
 * fine location permission and registers a GnssStatus callback. The callback copies each signal's
 * svid, C/N0 and used-in-fix flag into three parallel arrays, then invalidates the custom view.
 * The view's onDraw paints accuracy text and signal bars on its canvas and fills the date, time,
 * position, speed and altitude TextViews. The location and the view are kept in the companion
 * object, and the callback is unregistered both on the back key and in onDestroy.
 */
package com.mivinex.android.demo.advance

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreUtils
import com.mivinex.android.demo.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AdvanceGPSInformation : Activity() {
    private var gpsDateValue: TextView? = null
    private var gpsTimeValue: TextView? = null
    private var gpsLongValue: TextView? = null
    private var gpsLatiValue: TextView? = null
    private var gpsSpeedValue: TextView? = null
    private var gpsAltiValue: TextView? = null
    /**
     * Number of leading entries in the three arrays that belong to the latest status; onDraw reads
     * no further than this or 12, whichever is smaller.
     */
    private var satelliteCount = 0
    /**
     * usedInFix, satelliteSvid and satelliteSNR share one index, the signal's position in the last
     * GnssStatus, so they must always be written together.
     */
    private val usedInFix = BooleanArray(96)
    private val satelliteSvid = IntArray(96)
    private val satelliteSNR = FloatArray(96)
    /**
     * Stays null when the permission check in onCreate fails, which is why both unregister paths
     * use a null-safe let.
     */
    private var mGnssStatusCallback: GnssStatus.Callback? = null

    /**
     * The event is still passed to super, so the usual back handling goes on after listening
     * stops.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GCoreMain.stopListening()
            // The callback is only registered once the location permission was granted
            mGnssStatusCallback?.let {
                GCoreMain.locatManager!!.unregisterGnssStatusCallback(it)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Also when the screen goes without the back key (turned, or closed by the system).
        mGnssStatusCallback?.let { GCoreMain.locatManager!!.unregisterGnssStatusCallback(it) }
        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var paramLinearLayout: LinearLayout.LayoutParams
        // Created before the permission check, so the companion field is set even when onCreate
        // returns early.
        viewGPSInformation = ViewGPSInformation(this)
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        mGnssStatusCallback = object : GnssStatus.Callback() {
            override fun onSatelliteStatusChanged(status: GnssStatus) {
                // A status may report more signals than the arrays hold; the first 96 are kept.
                satelliteCount = minOf(status.satelliteCount, usedInFix.size)
                var index = 0
                if (satelliteCount > 0) {
                    while (index < satelliteCount) {
                        usedInFix[index] = status.usedInFix(index)
                        satelliteSvid[index] = status.getSvid(index)
                        // C/N0 in dB-Hz; onDraw uses this value directly as the bar height in dp,
                        // so 35 dB-Hz gives a 35 dp bar.
                        satelliteSNR[index] =
                            status.getCn0DbHz(index)
                        index++
                    }
                }
                // With a null handler the callback runs on the looper of the registering thread,
                // here the main thread, so the view can be invalidated directly.
                viewGPSInformation!!.invalidate()
            }
        }
        // The LocationManager is fetched once into the shared GCoreMain field, which the
        // unregister calls read later.
        if (GCoreMain.locatManager == null) GCoreMain.locatManager =
            getSystemService(LOCATION_SERVICE) as LocationManager
        GCoreMain.locatManager!!.registerGnssStatusCallback(mGnssStatusCallback!!, null)
        // The returned Location becomes the companion value that onDraw reads.
        location = GCoreMain.startListening(this, viewGPSInformation)
        setContentView(R.layout.gcore_gpsinformation)
        val leftSpace = findViewById<LinearLayout>(R.id.gi_spaceleft)
        // The left spacer centres a 320 dp column. For example, 1080 px wide at density 3 gives
        // (1080 - 960) / 2 = 60 px. onDraw computes the same leftSpace so that its drawing lines
        // up with this layout.
        paramLinearLayout = LinearLayout.LayoutParams(
             ((GCoreMain.displayWidth - 320 * GCoreMain.dispDensity) / 2).toInt(),
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        leftSpace.layoutParams = paramLinearLayout
        val viewSV =
            findViewById<FrameLayout>(R.id.view_gpsinformation)
        viewSV.addView(viewGPSInformation)
        gpsDateValue = findViewById<TextView>(R.id.tv_gpsdate_v)
        gpsTimeValue = findViewById<TextView>(R.id.tv_gpstime_v)
        gpsLongValue = findViewById<TextView>(R.id.tv_gpslong_v)
        gpsLatiValue = findViewById<TextView>(R.id.tv_gpslati_v)
        gpsSpeedValue = findViewById<TextView>(R.id.tv_gpsspeed_v)
        gpsAltiValue = findViewById<TextView>(R.id.tv_gpsalti_v)
    }


    inner class ViewGPSInformation internal constructor(context: Context?) :
        View(context) {
        @SuppressLint("SimpleDateFormat", "DefaultLocale")
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val paintText = Paint()
            var tmpText: String
            var left: Int
            val kSizeText = 20.0f
            // Coordinates here are in dp and are scaled by dispDensity when drawn.
            var top = 140.0f
            val leftSpace =
                ((GCoreMain.displayWidth - 320 * GCoreMain.dispDensity) / 2).toInt()

            paintText.isAntiAlias = true
            paintText.textSize = kSizeText * GCoreMain.dispDensity
            paintText.color = Color.BLACK
            // The same accuracy text is drawn twice on the 140 dp row, at leftSpace + 20 dp and at
            // leftSpace + 180 dp; an accuracy of 4.5 prints ": +4.50".
            if (location != null) {
                // Draw horizontal accuracy
                tmpText =
                    String.format(
                        Locale.getDefault(), ": %+.2f",
                        location!!.accuracy
                    )
                val right =
                    leftSpace.toFloat() + kSizeText * GCoreMain.dispDensity
                canvas.drawText(tmpText, right, top * GCoreMain.dispDensity, paintText)
                // Draw the accuracy again in the right column
                tmpText = String.format(
                    Locale.getDefault(), ": %+.2f",
                    location!!.accuracy
                )
                val offset = 180 * GCoreMain.dispDensity
                canvas.drawText(
                    tmpText,
                    leftSpace.toFloat() + offset,
                    top * GCoreMain.dispDensity,
                    paintText
                )
            }

            // The TextViews are rewritten only while gpsGetStatus() returns true, and
            // gpsClearStatus() is called once they are filled.
            if (GCoreMain.gpsGetStatus()) {
                val date = Date(location!!.time)
                var sdf = SimpleDateFormat("yyyy-MM-dd")
                gpsDateValue!!.text = sdf.format(date)
                sdf = SimpleDateFormat("h:mm:ss aa")
                gpsTimeValue!!.text = sdf.format(date)
                gpsLongValue!!.text =
                    String.format(
                        Locale.getDefault(), "%+.4f",
                        GCoreUtils.Convert(location!!.longitude)
                    )
                gpsLatiValue!!.text =
                    String.format(
                        Locale.getDefault(), "%+.4f",
                        GCoreUtils.Convert(location!!.latitude)
                    )
                // Location speed is in m/s, so multiplying by 3.6 gives km/h; 10 m/s shows "+36.00
                // (km/h)".
                gpsSpeedValue!!.text =
                    String.format(
                        Locale.getDefault(), "%+.2f (km/h)",
                        location!!.speed * 3.6
                    )
                gpsAltiValue!!.text =
                    String.format(
                        Locale.getDefault(), "%+.2f",
                        location!!.altitude
                    )
                GCoreMain.gpsClearStatus()
            }
            // top now holds 18, used both as the label text size and as the bar's left offset in
            // dp. Each bar spans 18 to 38 dp past leftSpace, centred on xStart's 28 dp.
            top = 18f
            paintText.textSize = top * GCoreMain.dispDensity
            paintText.textAlign = Paint.Align.CENTER
            paintText.style = Paint.Style.FILL
            val xStart = leftSpace + (28 * GCoreMain.dispDensity).toInt()
            val xOffset = (24 * GCoreMain.dispDensity).toInt()
            var index = 0
            // At most 12 columns are drawn, 24 dp apart, even if the status held more signals.
            while (index < satelliteCount && index < 12) {
                //Draw Satellite ID
                paintText.color = Color.BLACK
                tmpText = String.format(Locale.getDefault(), "%d", satelliteSvid[index])
                left = xStart + index * xOffset
                canvas.drawText(
                    tmpText,
                    left.toFloat(),
                    264 * GCoreMain.dispDensity,
                    paintText
                )

                //Draw Satellite SNR
                tmpText = String.format(
                    Locale.getDefault(), "%d",
                    satelliteSNR[index].toInt()
                )
                // The strength label sits 2 dp above the bar top. For C/N0 35 the bar runs from
                // 205 to 244 dp and the label baseline is at 203 dp.
                canvas.drawText(
                    tmpText,
                    left.toFloat(),
                    (238 - satelliteSNR[index]) * GCoreMain.dispDensity,
                    paintText
                )
                // Red marks a signal used in the fix; grey marks one that is not.
                paintText.color = if (usedInFix[index]) Color.RED else Color.GRAY
                canvas.drawRect(
                    leftSpace + top * GCoreMain.dispDensity + index * xOffset,
                    (240 - satelliteSNR[index]) * GCoreMain.dispDensity,
                    leftSpace + 38 * GCoreMain.dispDensity + index * xOffset,
                    244 * GCoreMain.dispDensity,
                    paintText
                )
                index++
            }
            paintText.color = Color.BLACK
            // index continues from the loop above, so only the unused columns up to 12 get "0" for
            // both id and strength, with no bar.
            while (index < 12) {
                left = xStart + index * xOffset
                canvas.drawText("0", left.toFloat(), 264 * GCoreMain.dispDensity, paintText)
                canvas.drawText("0", left.toFloat(), 242 * GCoreMain.dispDensity, paintText)
                index++
            }
        }
    }

    /**
     * Shared statically: onCreate sets viewGPSInformation, which the status callback dereferences
     * with !!, and location is set from startListening.
     */
    companion object {
        @JvmField
        var location: Location? = null
        @JvmField
        var viewGPSInformation: ViewGPSInformation? = null
    }
}
