/*
 * Shows the current hole's advice comment as large white-on-black scrollable text filling the
 * screen, taking the hole from GCoreMain.courseData at index h_offset and the title from entry 1
 * of the play-menu string array.
 */
package com.mivinex.android.demo.play

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R

class PlayHoleNote : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val courses = GCoreMain.courseData

        super.onCreate(savedInstanceState)
        val strs = resources.getTextArray(R.array.str_play_menu)
        title = strs[1].toString()

        val noteView = TextView(this)

        val dispDensity: Float = GCoreMain.dispDensity
        // Padding is 12 dp on each side, converted to pixels by the screen density, so a density
        // of 2.0 gives 24 px.
        noteView.setPadding((12 * dispDensity).toInt(), (12 * dispDensity).toInt(), (12 * dispDensity).toInt(), (12 * dispDensity).toInt())
        noteView.textSize = 24f
        noteView.setBackgroundColor(Color.BLACK)
        noteView.setTextColor(Color.WHITE)
        noteView.movementMethod = ScrollingMovementMethod()
        // If the hole entry, its advice or the comment is null, the text is set to null and the
        // view shows nothing.
        noteView.text = courses.hole[courses.h_offset]?.advice?.comment
        addContentView(noteView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
