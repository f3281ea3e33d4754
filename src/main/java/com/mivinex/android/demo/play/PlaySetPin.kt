/*
 * Lets the user drag the pin on the current green and save it into the course's hole data.
 * ViewPlaySetPin draws the green from the shared courseData and moves the pin on each touch down
 * or move. onCreate overlays a button row near the bottom, seeds courseData.green.pin_x and pin_y
 * from the hole's stored pins, and hands the view to GCoreMain.startListening. The set button
 * copies those working values back into the hole, recenters the map and hands listening back to
 * PlayPlayMode.viewPlayMode.
 */
package com.mivinex.android.demo.play

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.R

@SuppressLint("ViewConstructor")
class PlaySetPin : Activity() {
    class ViewPlaySetPin(context: Context?) : View(context) {
        override fun onDraw(canvas: Canvas) {
            // A set GPS status means a new fix; the map position is updated once and the flag is
            // cleared, so later redraws skip it.
            if (GCoreMain.gpsGetStatus()) {
                GCoreMapDisplay.SetCurrPosition(GCoreMain.longitude, GCoreMain.latitude)
                GCoreMain.gpsClearStatus()
            }
            GCoreMapDisplay.DisplayGreen(canvas, courseData, 79)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val x = event.x
            val y = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    GCoreMapDisplay.SetPinLocation(courseData, Point(x.toInt(), y.toInt()))
                    invalidate()
                }

                MotionEvent.ACTION_MOVE -> {
                    GCoreMapDisplay.SetPinLocation(courseData, Point(x.toInt(), y.toInt()))
                    invalidate()
                }
            }
            // Returning true keeps the move events of the same gesture coming to this view.
            return true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves without copying the pin into the hole and gives listening back to the
            // play-mode view.
            GCoreMain.startListening(this, PlayPlayMode.viewPlayMode)
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        courseData = GCoreMain.courseData ?: return
        super.onCreate(savedInstanceState)
        val titleList = resources.getTextArray(R.array.str_play_menu)
        setTitle(titleList[6].toString())
        viewPlaySetPin = ViewPlaySetPin(this)
        viewPlaySetPin!!.setBackgroundColor(Color.WHITE)
        addContentView(
            viewPlaySetPin,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.VERTICAL
        val textView = TextView(this)
        // Invisible filler that pushes the button row to 64 dp above the display bottom; at
        // density 2.0 its height is displayHeight minus 128 px.
        textView.height = GCoreMain.displayHeight - (64 * GCoreMain.dispDensity).toInt()
        linearLayout.addView(textView)
        val linearLayout1 = LinearLayout(this)
        // A 208 by 24 dp spacer that shifts the button to the right within the row.
        linearLayout1.addView(
            View(this),
            (208 * GCoreMain.dispDensity).toInt(),
            (24 * GCoreMain.dispDensity).toInt()
        )
        val button = Button(this)
        button.setText(R.string.system_set)
        button.textSize = 20f
        button.setOnClickListener {
            val currentGreen = GCoreMapDisplay.GetCurrentGreen()
            // The edited pin is stored per green, indexed by GetCurrentGreen, in the current hole
            // chosen by h_offset.
            courseData.hole[courseData.h_offset]?.pin_x?.set(currentGreen, courseData.green.pin_x)
            courseData.hole[courseData.h_offset]?.pin_y?.set(currentGreen, courseData.green.pin_y)
            GCoreMapDisplay.currCenter.x =
                courseData.hole[courseData.h_offset]?.pin_center?.get(currentGreen)?.x!!
            GCoreMapDisplay.currCenter.y =
                courseData.hole[courseData.h_offset]?.pin_center?.get(currentGreen)?.y!!
            PlayPlayMode.setNeedsUpdate = true
            GCoreMain.startListening(this, PlayPlayMode.viewPlayMode)
            setResult(RESULT_OK)
            finish()
        }
        linearLayout1.addView(
            button,
            (100 * GCoreMain.dispDensity).toInt(),
            (44 * GCoreMain.dispDensity).toInt()
        )
        linearLayout.addView(linearLayout1)
        addContentView(
            linearLayout, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        GCoreMain.startListening(this, viewPlaySetPin)
        // Seeds the working pin values that the set button later copies back into the hole.
        courseData.green.pin_x =
            courseData.hole[courseData.h_offset]?.pin_x?.get(GCoreMapDisplay.GetCurrentGreen())!!
        courseData.green.pin_y =
            courseData.hole[courseData.h_offset]?.pin_y?.get(GCoreMapDisplay.GetCurrentGreen())!!
    }

    companion object {
        var viewPlaySetPin: ViewPlaySetPin? = null
        /**
         * Assigned in onCreate before the view is created; ViewPlaySetPin reads it, so it must be
         * set before any draw or touch.
         */
        lateinit var courseData: GCoreMain.TypeCourse_
    }
}
