/*
 * Builds the main-menu help screen in code, without a layout file. onCreate wraps a vertical
 * LinearLayout in a ScrollView and puts a bar above and below it. AddHelp fills the space between
 * the bars with six rows from GetHelpItem, each made from an icon, a title and a description
 * resource. Every size is a dp value multiplied by dispDensity and cut to whole pixels, so 4dp at
 * a density of 1.5 gives 6 px.
 */
package com.mivinex.android.demo.main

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

/**
 * Static help page: one entry per main-menu button, each with an icon, a title and a description,
 * inside a scroll view.
 */
class MainMenuHelp : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.main_menu_help)
        var view: View
        var sv: ScrollView
        sv = ScrollView(this)
        sv.setBackgroundColor(-0x333334)
        // The padding is 4dp left and right and 8dp top and bottom, so the grey frame shows around
        // the framed list.
        sv.setPadding((4 * dispDensity).toInt(), (8 * dispDensity).toInt(), (4 * dispDensity).toInt(), (8 * dispDensity).toInt())
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        view = View(this)
        view.setBackgroundColor(-0xbbbbbc)
        // This is the top bar: full width and 4dp high. The same bar is added again after the
        // entries, so the help rows sit between two bars.
        layout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, (4 * dispDensity).toInt())
        AddHelp(layout)
        view = View(this)
        view.setBackgroundColor(-0xbbbbbc)
        layout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, (4 * dispDensity).toInt())
        // A ScrollView takes a single direct child, so both bars and all the entries have to live
        // inside layout.
        sv.addView(layout)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT)
        // FILL_PARENT is the older name of MATCH_PARENT, so the scroll view fills the activity's
        // content area in both directions.
        addContentView(sv, params)
    }

    private fun AddHelp(layout: LinearLayout) {
        // Entries appear in the order of the main-menu buttons.
        layout.addView(GetHelpItem(R.drawable.icon_compass, R.string.auto_search, R.string.auto_search_string))
        layout.addView(GetHelpItem(R.drawable.icon_courseinfo, R.string.select_course, R.string.select_course_string))
        layout.addView(GetHelpItem(R.drawable.and_hole, R.string.preview_course, R.string.preview_course_string))
        layout.addView(GetHelpItem(R.drawable.icon_mycourse44, R.string.download_course, R.string.download_course_string))
        layout.addView(GetHelpItem(R.drawable.icon_myclub, R.string.advance_functions, R.string.advance_functions_string))
        layout.addView(GetHelpItem(R.drawable.and_play, R.string.play_mode, R.string.play_mode_string))
    }

    /**
     * Builds one row with an 8dp gap, a 48dp icon and an 8dp gap, then a column holding the title,
     * the description and a 12dp bottom gap.
     */
    private fun GetHelpItem(image: Int, title: Int, help: Int): LinearLayout {
        var view: View
        var parames: LinearLayout.LayoutParams
        // No orientation is set, so the row uses LinearLayout's default horizontal orientation and
        // the spacer, icon, spacer and text column sit side by side.
        var layout = LinearLayout(this)
        layout.setBackgroundColor(0xff000000.toInt())
        view = View(this)
        layout.addView(view, (8 * dispDensity).toInt(), (36 * dispDensity).toInt())
        var button = Button(this)
        // The icon is a Button with no click listener. It only shows the drawable as its
        // background, stretched to 48 by 48dp.
        button.setBackgroundResource(image)
        layout.addView(button, (48 * dispDensity).toInt(), (48 * dispDensity).toInt())
        view = View(this)
        layout.addView(view, (8 * dispDensity).toInt(), (36 * dispDensity).toInt())
        val textLayout = LinearLayout(this)
        textLayout.orientation = LinearLayout.VERTICAL
        var tv = TextView(this)
        tv.setText(getString(title))
        tv.setTextColor(-0x1)
        tv.setTextSize(20f)
        tv.setPadding((8 * dispDensity).toInt(), (9 * dispDensity).toInt(), (8 * dispDensity).toInt(), (9 * dispDensity).toInt())
        // The title's height is fixed at 44dp. With 9dp of padding above and below, 26dp are left
        // for the 20sp text.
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
        // The 6dp right margin keeps the description's coloured background off the row's right
        // edge.
        parames.setMargins(0, 0, (6 * dispDensity).toInt(), 0)
        textLayout.addView(tv, parames)
        view = View(this)
        // The 12dp view under the description is the entry's bottom gap. It is MATCH_PARENT wide,
        // so it spans the whole column.
        textLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, (12 * dispDensity).toInt())
        layout.addView(textLayout)
        return layout
    }
}
