/*
 * Lets the user place the pin on the current green of the current hole by touch and then commit
 * it. onCreate copies the stored pin for the current green into courseData.green as a working pin.
 * It shows the green map with a Set button beneath it and hands the map view to
 * GCoreMain.startListening. Set writes the working pin back into the hole's pin lists, while Back
 * reloads the stored pin so edits are dropped. Both paths return listening to the play-mode view.
 */
package com.mivinex.android.demo.play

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

class PlayGreenMap : Activity() {

    /**
     * Back restores courseData.green from the hole's stored pin for the current green, falling
     * back to 0 when the hole entry or its pin list is null, so an uncommitted drag is discarded
     * before super handles the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GCoreMain.startListening(this, PlayPlayMode.viewPlayMode)
            GCoreMain.menuTitle = getString(R.string.play_mode)
            courseData.green.pin_x = courseData.hole[courseData.h_offset]?.pin_x?.get(GCoreMapDisplay.GetCurrentGreen()) ?:0
            courseData.green.pin_y = courseData.hole[courseData.h_offset]?.pin_y?.get(GCoreMapDisplay.GetCurrentGreen()) ?: 0
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        courseData = GCoreMain.courseData ?: return  // Exit early if courseData is null
    
        super.onCreate(savedInstanceState)
    
        setTitle(R.string.play_greenmap)
    
        val context = this
        viewPlayGreenMap = ViewPlayGreenMap(context)
        if (viewPlayGreenMap != null) {
            viewPlayGreenMap!!.setBackgroundColor(Color.WHITE)
        }
    
        addContentView(viewPlayGreenMap, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
    
        // An empty spacer as tall as the screen less 64 dp pushes the button row to the bottom;
        // for example, 1920 px at density 3 gives 1920 - 192 = 1728 px.
        TextView(context).apply {
            height = GCoreMain.displayHeight - (64 * GCoreMain.dispDensity).toInt()
        }.also { linearLayout.addView(it) }
    
        val linearLayoutBot = LinearLayout(context)
    
        // A blank TextView a third of the screen wide sits left of the button to shift it right;
        // its 24 is pixels, not dp.
        val buttonWidth = GCoreMain.displayWidth / 3
        val buttonHeight = 24  // in pixels
        val layoutParams = LinearLayout.LayoutParams(buttonWidth, buttonHeight)
    
        linearLayoutBot.addView(TextView(context), layoutParams)
    
        Button(context).apply {
            setText(R.string.system_set)
            textSize = 20f
            setOnClickListener {
                // Commit copies the working pin into the hole's per-green lists at the current
                // green index, then recenters the map on that green's pin_center, which must be
                // present because of the !! operators.
                val currentGreen = GCoreMapDisplay.GetCurrentGreen()
                
                courseData.hole[courseData.h_offset]?.pin_x?.set(currentGreen, courseData.green.pin_x)
                courseData.hole[courseData.h_offset]?.pin_y?.set(currentGreen, courseData.green.pin_y)
                GCoreMapDisplay.currCenter.x = courseData.hole[courseData.h_offset]?.pin_center?.get(currentGreen)?.x!!
                GCoreMapDisplay.currCenter.y = courseData.hole[courseData.h_offset]?.pin_center?.get(currentGreen)?.y!!
    
                PlayPlayMode.setNeedsUpdate = true
                GCoreMain.startListening(context, PlayPlayMode.viewPlayMode)
                GCoreMain.menuTitle = getString(R.string.play_mode)
                finish()
            }
        }.also {
            linearLayoutBot.addView(it, LinearLayout.LayoutParams((92 * GCoreMain.dispDensity).toInt(), (44 * GCoreMain.dispDensity).toInt()))
        }
    
        linearLayout.addView(linearLayoutBot)
    
        addContentView(linearLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    
        GCoreMain.startListening(context, viewPlayGreenMap)
        
        // Seeding the working pin from the stored one makes the map open at the saved position.
        courseData.green.pin_x = courseData.hole[courseData.h_offset]?.pin_x?.get(GCoreMapDisplay.GetCurrentGreen()) ?: 0
        courseData.green.pin_y = courseData.hole[courseData.h_offset]?.pin_y?.get(GCoreMapDisplay.GetCurrentGreen()) ?: 0
    }
    

    class ViewPlayGreenMap(context: Context) : View(context) {
        override fun onDraw(canvas: Canvas) {
            // The position is updated only when gpsGetStatus is true, and clearing the status
            // afterwards means each status is acted on once.
            if (GCoreMain.gpsGetStatus()) {
                GCoreMapDisplay.SetCurrPosition(GCoreMain.longitude, GCoreMain.latitude)
                GCoreMain.gpsClearStatus()
            }
            GCoreMapDisplay.DisplayGreen(canvas, courseData, 107)
        }

        public override fun onTouchEvent(event: MotionEvent): Boolean {
            val x = event.x
            val y = event.y

            // DOWN and MOVE both move the pin to the touch point and redraw, while UP and every
            // other action fall through; true is returned in all cases, so the view keeps
            // receiving the gesture.
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    GCoreMapDisplay.SetPinLocation(courseData, Point(x.toInt(), y.toInt()))
                    invalidate()
                    return true
                }
                MotionEvent.ACTION_UP -> {
                }
                MotionEvent.ACTION_MOVE -> {
                    GCoreMapDisplay.SetPinLocation(courseData, Point(x.toInt(), y.toInt()))
                    invalidate()
                    return true
                }
            }
            return true
        }
    }

    companion object {
        /**
         * This lives in the companion so the nested, non-inner ViewPlayGreenMap can reach it;
         * reading it before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var courseData: GCoreMain.TypeCourse_  // set in onCreate
        var viewPlayGreenMap: ViewPlayGreenMap? = null
    }
}
