/*
 * Shows the green's slope from the accelerometer as a half-filled circle, two side numbers and a
 * rotated terrain bitmap. A sensor listener smooths each reading into accelerationX and
 * accelerationY after subtracting calibration offsets, then invalidates the view so onDraw redraws
 * from those values. The button opens a dialog that either folds the current reading into the
 * offsets or clears them, persisting them in GCore_Pref for onCreate to read back. The listener is
 * registered in onCreate and onResume and unregistered on pause and on Back.
 */
package com.mivinex.android.demo.play

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R

import java.util.Locale

class PlayGreenSlope : Activity() {

	private var viewGreenSlope: ViewPlayGreenSlope? = null
	private var sensorManager: SensorManager? = null

	private var accelerationX = 0f
	private var accelerationY = 0f
	private var rawAccelerationX = 0f
	private var rawAccelerationY = 0f

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val labels = resources.getTextArray(R.array.str_play_menu)
		// The title is the fourth entry of the play menu string array.
		title = labels[3].toString()

		val mppref = getSharedPreferences("GCore_Pref", MODE_PRIVATE)
		// Only the smoothed offsets are restored here; rawAdjustX and rawAdjustY are not reloaded.
		adjustX = mppref.getFloat("key_acceleration_x", 0f)
		adjustY = mppref.getFloat("key_acceleration_y", 0f)

		// viewGreenSlope
		val context: Context = this
		viewGreenSlope = ViewPlayGreenSlope(context)
		viewGreenSlope!!.setBackgroundColor(Color.WHITE)
		addContentView(viewGreenSlope, LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

		// linearLayout
		val linearLayout = LinearLayout(context)
		linearLayout.orientation = LinearLayout.HORIZONTAL
		linearLayout.gravity = Gravity.END or Gravity.BOTTOM
		// buttonGreenSlope : Start Dialog
		val buttonGreenSlope = Button(context)
		buttonGreenSlope.setBackgroundResource(R.drawable.icon_greenslope)
		buttonGreenSlope.setOnClickListener { onGreenSlopeDialog().show() }
		linearLayout.addView(buttonGreenSlope)
		addContentView(linearLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

		sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
		val gAccel = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
		sensorManager!!.registerListener(sensorListener, gAccel, SensorManager.SENSOR_DELAY_NORMAL)
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sensorManager!!.unregisterListener(sensorListener)
		}

		return super.onKeyDown(keyCode, event)
	}

	override fun onPause() {
		super.onPause()
		sensorManager!!.unregisterListener(sensorListener)
	}

	override fun onResume() {
		super.onResume()
		sensorManager!!.registerListener(sensorListener, sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
	}

	private inner class ViewPlayGreenSlope(context: Context) : View(context) {
		/**
		 * The circle is centered horizontally, 12 dp above mid-screen, with a 48 dp margin on each
		 * side, so rect is exactly its bounding box because x minus radius equals 48 dp.
		 */
		override fun onDraw(canvas: Canvas) {
			val x = GCoreMain.displayWidth / 2
			val y = GCoreMain.displayHeight / 2 - (12 * GCoreMain.dispDensity).toInt()
			val radius = GCoreMain.displayWidth / 2 - (48 * GCoreMain.dispDensity).toInt()
			val rect: RectF
			val paint = Paint()
			paint.isAntiAlias = true
			paint.style = Paint.Style.STROKE
			paint.color = Color.BLACK
			canvas.drawLine(1f, y.toFloat(), GCoreMain.displayWidth.toFloat(), y.toFloat(), paint)
			canvas.drawCircle(x.toFloat(), y.toFloat(), radius.toFloat(), paint)
			paint.style = Paint.Style.FILL
			rect = RectF(48 * GCoreMain.dispDensity, (y - radius).toFloat(), GCoreMain.displayWidth - 48 * GCoreMain.dispDensity, (radius + y).toFloat())
			// Positive Y fills the circle red, then whitens the lower half and a cap of the upper
			// half from 180+Y to 360-Y degrees, leaving a red band above the line that thickens as
			// Y grows. For example, Y = 30 whitens 210 to 330 degrees, and from 90 up the whole
			// upper half stays red. The arcs are filled without the center, so each white area is
			// a chord-bounded segment.
			if(accelerationY > 0) {
				paint.color = Color.RED
				canvas.drawCircle(x.toFloat(), y.toFloat(), radius.toFloat(), paint)
				paint.color = Color.WHITE
				canvas.drawArc(rect, 0f, 180f, false, paint)
				if (accelerationY < 90) canvas.drawArc(rect, 180 + accelerationY, 180 - 2 * accelerationY, false, paint)
				paint.color = Color.RED
			}
			else {
				// This mirrors the positive case in blue below the line: Y = -30 whitens 30 to 150
				// degrees, and Y = 0 whitens both halves so the circle looks empty.
				paint.color = Color.BLUE
				canvas.drawCircle(x.toFloat(), y.toFloat(), radius.toFloat(), paint)
				paint.color = Color.WHITE
				canvas.drawArc(rect, 180f, 180f, false, paint)
				if (accelerationY > -90) canvas.drawArc(rect, -accelerationY, 180 + 2 * accelerationY, false, paint)
				paint.color = Color.BLUE
			}
			paint.textSize = 42 * GCoreMain.dispDensity
			paint.typeface = Typeface.DEFAULT_BOLD
			paint.textAlign = Paint.Align.CENTER
			canvas.drawText(String.format(Locale.getDefault(), "%d", accelerationY.toInt()), x.toFloat(), y + 200 * GCoreMain.dispDensity, paint)
			// The red label always shows the magnitude of X and the blue one its negation; red
			// sits on the right when X is positive and on the left otherwise, so the red side
			// marks the direction.
			if (accelerationX > 0) {
				paint.color = Color.RED
				paint.textAlign = Paint.Align.RIGHT
				canvas.drawText(String.format(Locale.getDefault(), "%d", accelerationX.toInt()), GCoreMain.displayWidth - 12 * GCoreMain.dispDensity, y + 200 * GCoreMain.dispDensity, paint)
				paint.color = Color.BLUE
				paint.textAlign = Paint.Align.LEFT
				canvas.drawText(String.format(Locale.getDefault(), "%d", (-accelerationX).toInt()), 12 * GCoreMain.dispDensity, y + 200 * GCoreMain.dispDensity, paint)
			}
			else {
				paint.color = Color.RED
				paint.textAlign = Paint.Align.LEFT
				canvas.drawText(String.format(Locale.getDefault(), "%d", (-accelerationX).toInt()), 12 * GCoreMain.dispDensity, y + 200 * GCoreMain.dispDensity, paint)
				paint.color = Color.BLUE
				paint.textAlign = Paint.Align.RIGHT
				canvas.drawText(String.format(Locale.getDefault(), "%d", accelerationX.toInt()), GCoreMain.displayWidth - 12 * GCoreMain.dispDensity, y + 200 * GCoreMain.dispDensity, paint)
			}
			val bTerrain = GCoreMain.GetClubBitmap(R.drawable.and_slope)
			// Rotating by X degrees about the circle center tilts the terrain bitmap, which is
			// drawn centered on that point.
			canvas.rotate(accelerationX, x.toFloat(), y.toFloat())
			canvas.drawBitmap(bTerrain, (x - bTerrain.width / 2.0).toFloat(), y - bTerrain.height / 2.0.toFloat(), paint)
		}
	}

	private val sensorListener: SensorEventListener = object : SensorEventListener {
		override fun onSensorChanged(event: SensorEvent) {
			// Each axis keeps 0.3 of its previous value, adds the scaled reading and subtracts the
			// offset, so a steady reading v settles at (10v - adjustX) / 0.7 for X and (20v -
			// adjustY) / 0.7 for Y. With v = 1 and no offset, X settles near 14.3.
			accelerationX = ((accelerationX * 0.3) + (10 * event.values[0]) - adjustX).toFloat()
			accelerationY = ((accelerationY * 0.3) + (20 * event.values[1]) - adjustY).toFloat()
			// Raw unfiltered x and y, stored only as rawAdjustX and rawAdjustY by the dialog.
			rawAccelerationX = event.values[0]
			rawAccelerationY = event.values[1]
			viewGreenSlope!!.invalidate()
		}

		override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
	}

	protected fun onGreenSlopeDialog(): Dialog {
		return AlertDialog.Builder(this@PlayGreenSlope).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.zero_adjustq).setPositiveButton(R.string.alert_dialog_ok) { _, _ ->
			adjustX += (accelerationX * 0.7).toFloat()
			adjustY += (accelerationY * 0.7).toFloat()
			rawAdjustX = rawAccelerationX
			rawAdjustY = rawAccelerationY

			val mppref = getSharedPreferences("GCore_Pref", MODE_PRIVATE)
			val editor = mppref.edit()
			editor.putFloat("key_acceleration_x", adjustX)
			editor.putFloat("key_acceleration_y", adjustY)
			// The raw readings are stored under the z and z1 keys.
			editor.putFloat("key_acceleration_z", rawAdjustX)
			editor.putFloat("key_acceleration_z1", rawAdjustY)
			editor.apply()
		}.setNegativeButton(R.string.alert_dialog_clear) { _, _ ->
			adjustX = 0f
			adjustY = 0f
			rawAdjustX = 0f
			rawAdjustY = 0f

			val mppref = getSharedPreferences("GCore_Pref", MODE_PRIVATE)
			val editor = mppref.edit()
			editor.putFloat("key_acceleration_x", adjustX)
			editor.putFloat("key_acceleration_y", adjustY)
			editor.putFloat("key_acceleration_z", rawAdjustX)
			editor.putFloat("key_acceleration_z1", rawAdjustY)
			editor.apply()
		}.setOnCancelListener { }.create()
	}

	companion object {
		var adjustX = 0f
		var adjustY = 0f
		@JvmField
		var rawAdjustX = 0f
		@JvmField
		var rawAdjustY = 0f
	}
}
