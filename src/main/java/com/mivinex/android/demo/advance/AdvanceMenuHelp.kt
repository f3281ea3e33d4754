/*
 * Builds a scrollable help screen entirely in code. onCreate wraps a vertical list in a ScrollView
 * between two separator bars 4 dp high. AddHelp fills the list through GetHelpItem, one entry per
 * feature, each made of an icon, a title and a help text taken from resources. Every size is a dp
 * value multiplied by dispDensity to get pixels.
 */
package com.mivinex.android.demo.advance

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.mivinex.android.demo.GCoreMain.Companion.dispDensity
import com.mivinex.android.demo.R

class AdvanceMenuHelp : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.advance_menu_help)
        var view: View
        var sv: ScrollView
        sv = ScrollView(this)
        sv.setBackgroundColor(-0x333334)
        // The padding is 4 dp at the sides and 8 dp at the top and bottom, e.g. 8 px and 16 px at
        // density 2.
        sv.setPadding((4 * dispDensity).toInt(), (8 * dispDensity).toInt(), (4 * dispDensity).toInt(), (8 * dispDensity).toInt())
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        view = View(this)
        view.setBackgroundColor(-0xbbbbbc)
        // A full-width bar above the entries; a matching bar is added after them.
        layout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, (4 * dispDensity).toInt())
        AddHelp(layout)
        view = View(this)
        view.setBackgroundColor(-0xbbbbbc)
        layout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, (4 * dispDensity).toInt())
        sv.addView(layout)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT)
        // Added with addContentView, since no content view was set, and the ScrollView fills the
        // window.
        addContentView(sv, params)
    }

    private fun AddHelp(layout: LinearLayout) {
        // Seven entries in fixed order, each pairing an icon drawable, a title string and a help
        // string.
        layout.addView(
            GetHelpItem(
                R.drawable.icon_myclub,
                R.string.advance_functions_clubdistance,
                R.string.club_cistance_string
            )
        )
        layout.addView(
            GetHelpItem(
                R.drawable.icon_average,
                R.string.advance_functions_averagedistance,
                R.string.average_distance_string
            )
        )
        layout.addView(
            GetHelpItem(
                R.drawable.icon_viewrecord,
                R.string.advance_functions_viewrecord,
                R.string.view_record_string
            )
        )
        layout.addView(
            GetHelpItem(
                R.drawable.icon_mycourse,
                R.string.advance_functions_courserecording,
                R.string.course_recording_string
            )
        )
        layout.addView(
            GetHelpItem(
                R.drawable.icon_measure,
                R.string.advance_functions_measuredistance,
                R.string.measure_distance_string
            )
        )
        layout.addView(
            GetHelpItem(
                R.drawable.icon_gpsinfo,
                R.string.advance_functions_gpsinformation,
                R.string.gps_information_string
            )
        )
        layout.addView(
            GetHelpItem(
                R.drawable.icon_sysinfo,
                R.string.advance_functions_programinformation,
                R.string.program_information_string
            )
        )
    }
    
    private fun GetHelpItem(image: Int, title: Int, help: Int): LinearLayout {
        var view: View
        var txt: String
        var parames: LinearLayout.LayoutParams
        // Lays out one entry as a horizontal row: a spacer, the 48 dp icon, another spacer, then a
        // vertical block holding the title, the help text and a 12 dp gap. The icon is a Button
        // used only for its background image, with no click listener set.
        var layout = LinearLayout(this)
        layout.setBackgroundColor(0xff000000.toInt())
        view = View(this)
        layout.addView(view, (8 * dispDensity).toInt(), (36 * dispDensity).toInt())
        var button = Button(this)
        button.setBackgroundResource(image)
        layout.addView(button, (48 * dispDensity).toInt(), (48 * dispDensity).toInt())
        view = View(this)
        layout.addView(view, (8 * dispDensity).toInt(), (36 * dispDensity).toInt())
        val textLayout = LinearLayout(this)
        textLayout.orientation = LinearLayout.VERTICAL
        var tv = TextView(this)
        txt = getString(title)
        // The title resource must contain a slash, because only the part after the first slash is
        // shown, e.g. "A/B" shows "B". A title without a slash gives a one-element array, and
        // index 1 would then throw.
        var txt1 = txt.split("/").toTypedArray()
        tv.setText(txt1[1])
        tv.setTextColor(-0x1)
        tv.setTextSize(20f)
        tv.setPadding((8 * dispDensity).toInt(), (9 * dispDensity).toInt(), (8 * dispDensity).toInt(), (9 * dispDensity).toInt())
        // The title row is fixed at 44 dp high, with 9 dp of padding above and below.
        textLayout.addView(tv, LinearLayout.LayoutParams.WRAP_CONTENT, (44 * dispDensity).toInt())
        tv = TextView(this)
        tv.setTextColor(0xff000000.toInt())
        tv.setTextSize(18f)
        tv.setText(getString(help))
        tv.setPadding((4 * dispDensity).toInt(), 0, (4 * dispDensity).toInt(), (4 * dispDensity).toInt())
        tv.gravity = Gravity.CENTER_VERTICAL
        tv.setBackgroundColor(-0x43246a)
        parames = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        // A 6 dp right margin holds the help text back from the row's right edge.
        parames.setMargins(0, 0, (6 * dispDensity).toInt(), 0)
        textLayout.addView(tv, parames)
        view = View(this)
        textLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, (12 * dispDensity).toInt())
        layout.addView(textLayout)
        return layout
    }
}
