/*
 * Builds a screen help page in code: a light gray ScrollView around a vertical LinearLayout.
 * onCreate wraps the content in two dark gray separators. AddHelp adds an intro text row, a black
 * gap and eleven icon rows, each made by GetHelpItem from a drawable, a title string and a
 * description string. Every size is a dp value multiplied by GCoreMain.dispDensity and truncated
 * to whole pixels; for example, 4 at density 1.5 gives 6 px, and at 2.75 gives 11 px.
 */
package com.mivinex.android.demo.play

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R

class PlayScreenHelp : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.play_screen_help)

        val help = ScrollView(this)
        help.setBackgroundColor(Color.LTGRAY)
        // Applies 4 dp horizontal and 8 dp vertical padding, e.g. 8 px and 16 px at density 2.
        help.setPadding((4.toFloat() * GCoreMain.dispDensity).toInt(),
                (8.toFloat() * GCoreMain.dispDensity).toInt(),
                (4.toFloat() * GCoreMain.dispDensity).toInt(),
                (8.toFloat() * GCoreMain.dispDensity).toInt())

        val showView = LinearLayout(this)
        showView.orientation = LinearLayout.VERTICAL

        val separator1 = View(this)
        separator1.setBackgroundColor(Color.DKGRAY)
        // A full-width bar 4 dp tall.
        showView.addView(separator1, LayoutParams.FILL_PARENT, (4.toFloat() * GCoreMain.dispDensity).toInt())

        AddHelp(showView)

        val separator2 = View(this)
        separator2.setBackgroundColor(Color.DKGRAY)
        showView.addView(separator2, LayoutParams.FILL_PARENT, (4.toFloat() * GCoreMain.dispDensity).toInt())

        help.addView(showView)

        // Adds the scroll view to the window content at full width and height.
        addContentView(help, LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT))
    }

    /**
     * The order of the addView calls is the top-to-bottom display order.
     */
    private fun AddHelp(showView: LinearLayout) {
        val screen = LinearLayout(this)
        screen.setBackgroundColor(Color.BLACK)

        val spacer = View(this)
        // This 6 dp by 36 dp spacer gives the intro row a left inset and a minimum height of 36 dp
        // on the black background.
        screen.addView(spacer, (6.toFloat() * GCoreMain.dispDensity).toInt(), (36.toFloat() * GCoreMain.dispDensity).toInt())

        val screenText = TextView(this)
        screenText.setTextColor(Color.BLACK)
        screenText.textSize = 18f
        screenText.setText(R.string.screen_help_string)
        screenText.gravity = Gravity.CENTER_VERTICAL
        // The hex literal is a Long in Kotlin because it exceeds Int range, so toInt is needed to
        // pass it as an ARGB colour int.
        screenText.setBackgroundColor(0xFFBCDB96.toInt())
        screenText.setPadding((4.toFloat() * GCoreMain.dispDensity).toInt(),
                0,
                (4.toFloat() * GCoreMain.dispDensity).toInt(),
                (4.toFloat() * GCoreMain.dispDensity).toInt())
        val params = LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)
        // The 6 dp right margin, followed by the 4 dp end view, leaves a black strip to the right
        // of the text.
        params.setMargins(
                0,
                0,
                (6.toFloat() * GCoreMain.dispDensity).toInt(),
                0)
        screen.addView(screenText, params)

        val end = View(this)
        screen.addView(end, (4.toFloat() * GCoreMain.dispDensity).toInt(), (36.toFloat() * GCoreMain.dispDensity).toInt())

        showView.addView(screen)

        val gap = TextView(this)
        gap.setBackgroundColor(Color.BLACK)
        // A black band 12 dp tall separates the intro from the icon rows.
        showView.addView(gap, LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, (12.toFloat() * GCoreMain.dispDensity).toInt()))

        // Each call adds one row: icon drawable, title string and description string.
        showView.addView(GetHelpItem(R.drawable.and_target, R.string.target_point,
                R.string.target_point_string))
        showView.addView(GetHelpItem(R.drawable.and_meter, R.string.set_unit,
                R.string.set_unit_string))
        showView.addView(GetHelpItem(R.drawable.and_lgreen, R.string.set_green,
                R.string.set_green_string))
        showView.addView(GetHelpItem(R.drawable.and_club, R.string.select_club,
                R.string.select_club_string))
        showView.addView(GetHelpItem(R.drawable.and_scorecard, R.string.view_scorecard,
                R.string.scorecard_string))
        showView.addView(GetHelpItem(R.drawable.and_hole, R.string.select_hole,
                R.string.select_hole_string))

        showView.addView(GetHelpItem(R.drawable.icon_gcenter, R.string.green_range,
                R.string.green_range_string))
        showView.addView(GetHelpItem(R.drawable.icon_mark, R.string.set_mark,
                R.string.set_mark_string))
        showView.addView(GetHelpItem(R.drawable.icon_moving, R.string.moving_driving,
                R.string.moving_driving_string))
        showView.addView(GetHelpItem(R.drawable.icon_d1, R.string.selected_club,
                R.string.selected_club_string))
        showView.addView(GetHelpItem(R.drawable.icon_markcount, R.string.mark_count,
                R.string.mark_count_string))
    }

    /**
     * Returns a horizontal row made of an 8 dp spacer, an icon button, another 8 dp spacer and a
     * vertical column holding the title above the description. The caller adds the row to the
     * page.
     */
    private fun GetHelpItem(resource: Int, title: Int, string: Int): LinearLayout {

        val target = LinearLayout(this)
        target.setBackgroundColor(Color.BLACK)

        var spacer = View(this)
        target.addView(spacer, (8.toFloat() * GCoreMain.dispDensity).toInt(), (36.toFloat() * GCoreMain.dispDensity).toInt())

        // No click listener is set, so the button only displays the drawable.
        val image = Button(this)
        image.setBackgroundResource(resource)

        // Size the icon button to the bitmap's own dimensions
        val bitmap = BitmapFactory.decodeResource(resources, resource)
        val width = bitmap.width
        val height = bitmap.height
        target.addView(image, width, height)

        spacer = View(this)
        target.addView(spacer, (8.toFloat() * GCoreMain.dispDensity).toInt(), (36.toFloat() * GCoreMain.dispDensity).toInt())

        val detail = LinearLayout(this)
        detail.orientation = LinearLayout.VERTICAL

        val title_str = TextView(this)
        title_str.setText(title)
        title_str.setTextColor(Color.WHITE)
        title_str.textSize = 20f
        title_str.setPadding((8.toFloat() * GCoreMain.dispDensity).toInt(),
                (9.toFloat() * GCoreMain.dispDensity).toInt(),
                (8.toFloat() * GCoreMain.dispDensity).toInt(),
                (9.toFloat() * GCoreMain.dispDensity).toInt())
        // The title's height is fixed at 44 dp, with 9 dp of padding above and below.
        detail.addView(title_str, LayoutParams.WRAP_CONTENT, (44.toFloat() * GCoreMain.dispDensity).toInt())

        val help = TextView(this)
        help.setTextColor(Color.BLACK)
        help.textSize = 18f
        help.text = getString(string)
        help.setPadding((4.toFloat() * GCoreMain.dispDensity).toInt(),
                0,
                (4.toFloat() * GCoreMain.dispDensity).toInt(),
                (4.toFloat() * GCoreMain.dispDensity).toInt())
        help.gravity = Gravity.CENTER_VERTICAL
        help.setBackgroundColor(0xFFBCDB96.toInt())
        val helpParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        helpParams.setMargins(
                0,
                0,
                (6.toFloat() * GCoreMain.dispDensity).toInt(),
                0)
        detail.addView(help, helpParams)

        spacer = View(this)
        // A 12 dp spacer below the description separates this row from the next.
        detail.addView(spacer, LinearLayout.LayoutParams.FILL_PARENT, (12.toFloat() * GCoreMain.dispDensity).toInt())

        target.addView(detail)
        return target
    }

}
