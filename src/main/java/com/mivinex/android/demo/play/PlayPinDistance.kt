/*
 * Uses the camera and the phone's tilt to estimate a distance. The camera preview shows a
 * crosshair and a level bubble, while a number shows the chosen height times the tangent of an
 * angle taken from the roll. onCreate checks for the camera and its permission, sets up the height
 * spinner and the pause button, loads the accelerometer offsets into PlayGreenSlope, opens the
 * camera, attaches CameraPreview and registers one listener for the accelerometer and the
 * magnetometer. Each sensor event smooths the reading, updates tiltData, rewrites the distance
 * unless paused and asks the preview to redraw. onDraw then reads tiltData to place the bubble,
 * and onPause releases everything and closes the screen.
 */
package com.mivinex.android.demo.play

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Paint
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R
import java.io.IOException
import java.util.Locale
import kotlin.math.tan

class PlayPinDistance : Activity() {
    private var mCamera: Camera? = null
    private var mPreview: CameraPreview? = null
    private lateinit var mDistance: TextView
    /**
     * Multiplier for the tangent; replaced with the parsed spinner entry whenever a height is
     * selected.
     */
    private var mHeight = 1.6f // 眼から下に見た目線の下の線までの距離
    private var mPause: Boolean = false // 画面更新のポーズ
    /**
     * Each toggle alternates between 0 and 1 on every reading of its sensor, so the matching "old"
     * array is refreshed on every second reading.
     */
    private var magneticToggle = 0
    private var gravityToggle = 0
    /**
     * Spinner index selected when the screen opens.
     */
    private var mPosition = 6
    /**
     * Preview surface size written by surfaceChanged and used by onDraw for centering; both stay 0
     * until the first surfaceChanged.
     */
    private var camWidth = 0
    private var camHeight = 0
    private lateinit var sensorManager: SensorManager
    /**
     * Filled by SensorManager.getOrientation in radians; the listener reads index 2 (roll) and
     * onDraw reads index 1 (pitch).
     */
    private val tiltData = floatArrayOf(0.0f, 0.0f, 0.0f) // 端末の向き（方位・ピッチ・ロール）

    // センサーから取得した値（現在値と前回値）
    private val gravity_now = floatArrayOf(0.0f, 0.0f, 0.0f)
    private val geomagnetic_now = floatArrayOf(0.0f, 0.0f, 0.0f)
    private val gravity_old = floatArrayOf(0.0f, 0.0f, 0.0f)
    private val geomagnetic_old = floatArrayOf(0.0f, 0.0f, 0.0f)

    /**
     * Unregisters the sensors on back, then lets the default handling close the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // センサーのリスナーを解除します
            sensorManager.unregisterListener(sensorListener)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ハードウェアとしてのカメラが存在します。
        if (!checkCameraHardware(this)) return finish()

        // Without the permission, the screen asks for it and closes right away, so it has to be
        // opened again once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@PlayPinDistance, arrayOf(Manifest.permission.CAMERA), MY_PERMISSIONS_REQUEST_CAMERA)
            return finish()
        }
        setContentView(R.layout.gcore_pindistance)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // スリープにさせない

        val titles = resources.getTextArray(R.array.str_play_menu)
        title = titles[4].toString()
        val spinHeight = findViewById<Spinner>(R.id.spin_height)
        val adapter = ArrayAdapter.createFromResource(this@PlayPinDistance, R.array.str_heights, R.layout.spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spinHeight.adapter = adapter
        spinHeight.setPromptId(R.string.pin_height)
        spinHeight.setSelection(mPosition)
        spinHeight.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val strHeights = resources.getTextArray(R.array.str_heights)
                // Each entry of str_heights is parsed as a float, so every entry must be numeric.
                mHeight = strHeights[position].toString().toFloat()
                mPosition = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val btnPause = findViewById<Button>(R.id.pin_pause)
        btnPause.textSize = 24f
        // Pausing freezes only the distance text; the sensors keep updating tiltData and the
        // bubble keeps moving.
        btnPause.setOnClickListener {
            if (mPause) {
                mPause = false
                btnPause.setText(R.string.system_pause)
            } else {
                mPause = true
                btnPause.setText(R.string.system_resume)
            }
        }

        // 調整値を反映
        val pref = getSharedPreferences("GCore_Pref", MODE_PRIVATE)
        // These offsets are later subtracted from the raw accelerometer x and y before smoothing.
        PlayGreenSlope.rawAdjustX = pref.getFloat("key_acceleration_z", 0.0f)
        PlayGreenSlope.rawAdjustY = pref.getFloat("key_acceleration_z1", 0.0f)
        mDistance = findViewById(R.id.textView3)
        // The size is multiplied by density on top of the scaling TextView already applies to sp.
        mDistance.textSize = 24f * GCoreMain.dispDensity
        findViewById<TextView>(R.id.textView2).visibility = View.INVISIBLE

        // カメラインスタンス生成
        mCamera = getCameraInstance()

        // カメラ表示画面作成
        mPreview = CameraPreview(this@PlayPinDistance,mCamera)
        val preview = findViewById<FrameLayout>(R.id.camera_preview)
        preview.addView(mPreview)
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        val magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        // Both sensors share one listener, which is unregistered when the back key is pressed or
        // the screen is left.
        sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL)
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
    }

    /**
     * Leaving the screen releases the camera and the sensors and closes the activity, so coming
     * back opens them again in a fresh onCreate.
     */
    override fun onPause() {
        super.onPause()
        releaseCamera()
        sensorManager.unregisterListener(sensorListener)
        // Leaving the screen releases the camera and the sensors and closes the activity, so coming
        // back opens them again in a fresh onCreate.
        finish()
    }

    // 一時停止した時にカメラのリソースを開放します。
    private fun releaseCamera() {
        // Clearing the field after release makes a second call do nothing.
        if (mCamera != null) {
            mCamera!!.release()
            mCamera = null
        }
    }

    private fun checkCameraHardware(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    // 方向センサーの値が変化した際に呼び出されます
    private val sensorListener: SensorEventListener = object : SensorEventListener {
        // 正確さが変更された場合に呼び出されます
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

        // センサーの値に変化があった場合に呼び出されます。
        override fun onSensorChanged(event: SensorEvent) {
            val dest: FloatArray
            val values = event.values // 配列の要素数は3つ（x,y,z）
            // Receives the 3x3 rotation matrix in row order and is created fresh for each event.
            val rotMat = floatArrayOf(0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f)

            // The offsets are subtracted, then the reading is averaged with the stored current and
            // old values; e.g. now 9.0, old 9.6 and new 9.3 give (9.0+9.6+9.3)/3 = 9.3. This
            // changes event.values in place.
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                dest = gravity_now
                values[0] -= PlayGreenSlope.rawAdjustX
                values[1] -= PlayGreenSlope.rawAdjustY
                if (gravityToggle == 1) {
                    gravityToggle = 0
                    System.arraycopy(gravity_now, 0, gravity_old, 0, 3)
                }else{
                    gravityToggle = 1
                }
                values[0] = (gravity_now[0]+gravity_old[0]+values[0])/3
                values[1] = (gravity_now[1]+gravity_old[1]+values[1])/3
                values[2] = (gravity_now[2]+gravity_old[2]+values[2])/3
            } else {
                // Any event that is not from the accelerometer is treated as magnetic, since only
                // those two sensors are registered.
                dest = geomagnetic_now
                if (magneticToggle == 1) {
                    magneticToggle = 0
                    System.arraycopy(geomagnetic_now, 0, geomagnetic_old, 0, 3)
                }else{
                    magneticToggle = 1
                }
                values[0] = (geomagnetic_now[0]+geomagnetic_old[0]+values[0])/3
                values[1] = (geomagnetic_now[1]+geomagnetic_old[1]+values[1])/3
                values[2] = (geomagnetic_now[2]+geomagnetic_old[2]+values[2])/3
            }
            // The smoothed values become the new "current" reading for this sensor.
            System.arraycopy(values, 0, dest, 0, 3)
            // 回転行列を取得
            if (SensorManager.getRotationMatrix(rotMat, null, gravity_now, geomagnetic_now)) {
                // 方位を取得
                SensorManager.getOrientation(rotMat, tiltData)
            }
            // ロール角から距離計算用の傾きを求める
            val tiltY = -tiltData[2] / 1.5f
            // Past 89 degrees (tiltY above about 0.989) the tangent grows without bound, so a
            // placeholder is shown instead of a number.
            if (!mPause) if (tiltY * 90 > 89.0f) {
                mDistance.text = "**.**"
            } else {
                val dist = mHeight * tan(tiltY * Math.PI / 2)
                mDistance.text = String.format(Locale.getDefault(), "%.1f", dist)
            }
            // The redraw runs even while paused so the crosshair and the bubble stay current.
            mPreview!!.postInvalidate()
        }
    }

    // カメラの画像を面で返すクラスです。
    inner class CameraPreview(context: Context, private val mCamera: Camera?) : SurfaceView(context), SurfaceHolder.Callback {
        private val mHolder: SurfaceHolder = holder

        init {
            mHolder.addCallback(this)
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        }

        override fun surfaceCreated(holder: SurfaceHolder) { // プレビューをセットします
            try {
                // SurfaceView skips onDraw by default; clearing this flag lets the crosshair and
                // the bubble be drawn over the preview.
                setWillNotDraw(false)
                mCamera?.setPreviewDisplay(holder)
                mCamera?.startPreview()
            } catch (e: IOException) {
                Log.d("C", "Error setting camera preview: " + e.message)
            }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {}

        /**
         * Stores the new size, then stops the preview and restarts it on the same holder; an error
         * from stopping, such as when no preview is running, is ignored.
         */
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
            camWidth = w
            camHeight = h
            // サーフェスが存在しない場合は、直ちに返す
            if (mHolder.surface == null) return

            // プレビューを停止します
            try {
                mCamera!!.stopPreview()
            } catch (ignored: Exception) {
            }

            // プレビューを再開します。
            try {
                mCamera!!.setPreviewDisplay(mHolder)
                mCamera.startPreview()
            } catch (e: Exception) {
                Log.d("C", "Error starting camera preview: " + e.message)
            }
        }

        /**
         * Draws a 40 dp circle with 100 dp cross lines at the center, and a 80 by 20 dp bar at 4/5
         * of the height holding a bubble. The bubble's offset is 200 times the pitch in dp,
         * clamped to ±40 dp. A pitch of 0.1 moves it 20 dp left, and the clamp at 0.2 meets the
         * linear part exactly.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val paint = Paint()

            // 中心に直線を描き
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 5f
            paint.setARGB(100, 255, 255, 255)
            canvas.drawCircle((camWidth / 2).toFloat(), (camHeight / 2).toFloat(), 40f * GCoreMain.dispDensity, paint)
            canvas.drawLine((camWidth / 2).toFloat() - 50f * GCoreMain.dispDensity, (camHeight / 2).toFloat(), (camWidth / 2).toFloat() + 50f * GCoreMain.dispDensity, (camHeight / 2).toFloat(), paint)
            canvas.drawLine((camWidth / 2).toFloat(), (camHeight / 2).toFloat() - 50f * GCoreMain.dispDensity, (camWidth / 2).toFloat(), (camHeight / 2).toFloat() + 50f * GCoreMain.dispDensity, paint)
            paint.style = Paint.Style.FILL
            paint.setARGB(100, 155, 155, 155)
            canvas.drawRect((camWidth / 2).toFloat() - 40f * GCoreMain.dispDensity, (camHeight * 4 / 5).toFloat() - 10f * GCoreMain.dispDensity, (camWidth / 2).toFloat() + 40f * GCoreMain.dispDensity, (camHeight * 4 / 5).toFloat() + 10f * GCoreMain.dispDensity, paint)
            paint.setARGB(100, 255, 255, 255)
            val x: Float = if (tiltData[1] > 0.2) {
                40f * GCoreMain.dispDensity
            } else if (tiltData[1] < -0.2) {
                -40f * GCoreMain.dispDensity
            } else {
                200 * tiltData[1] * GCoreMain.dispDensity
            }
            canvas.drawCircle((camWidth / 2).toFloat() - x, (camHeight * 4 / 5).toFloat(), 10f * GCoreMain.dispDensity, paint)
        }

    }

    companion object {
        /**
         * Request code passed with the camera permission request in onCreate.
         */
        const val MY_PERMISSIONS_REQUEST_CAMERA = 1242

        // カメラインスタンス取得
        fun getCameraInstance(): Camera? {
            var c: Camera? = null
            try {
                c = Camera.open() // インスタンスを取得
            } catch (e: Exception) {
                // エラーが起こる場合は、何もせずnullを返す。使用する場合は十分チェックする
            }
            return c
        }
    }
}
