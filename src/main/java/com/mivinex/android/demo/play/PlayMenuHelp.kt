/*
 * Builds a scrollable help screen that explains the play menu's icons. onCreate places a vertical
 * LinearLayout inside a ScrollView and puts dark gray bars above and below the rows. AddHelp adds
 * ten rows through GetHelpItem, each pairing an icon with its title, taken by index from the
 * play-menu string array, and a description string. The icons are Buttons used only for their
 * background image; no click listeners are set, so the screen only displays.
 */
package com.mivinex.android.demo.play

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R

class PlayMenuHelp : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.play_menu_help)
        val dispDensity: Float = GCoreMain.dispDensity
        // A ScrollView holds a single child, so every row is added to linear rather than to the
        // ScrollView.
        val scrollView = ScrollView(this@PlayMenuHelp)
        val linear = LinearLayout(this@PlayMenuHelp)
        scrollView.setBackgroundColor(Color.LTGRAY)
        scrollView.setPadding((4 * dispDensity).toInt(), (8 * dispDensity).toInt(), (4 * dispDensity).toInt(), (8 * dispDensity).toInt())
        linear.orientation = LinearLayout.VERTICAL

        // ヘルプデータ表示
        val sep1 = View(this@PlayMenuHelp)
        sep1.setBackgroundColor(Color.DKGRAY)
        // Separator bar: full width and 4 dp tall.
        linear.addView(sep1, ViewGroup.LayoutParams.MATCH_PARENT, (4 * dispDensity).toInt())
        AddHelp(linear)

        val sep2 = View(this@PlayMenuHelp)
        sep2.setBackgroundColor(Color.DKGRAY)
        linear.addView(sep2, ViewGroup.LayoutParams.MATCH_PARENT, (4 * dispDensity).toInt())
        scrollView.addView(linear)
        addContentView(scrollView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Rows appear in call order, and each second argument must be a valid index into
     * str_play_menu, otherwise GetHelpItem fails when it reads the title.
     */
    private fun AddHelp(linear: LinearLayout) {
        // ヘルプアイコン登録
        linear.addView(GetHelpItem(R.drawable.icon_delmark, 0, R.string.delete_mark_string))
        linear.addView(GetHelpItem(R.drawable.icon_holenote, 1, R.string.hole_note_string))
        linear.addView(GetHelpItem(R.drawable.icon_courseinfo, 2, R.string.course_info_string))
        linear.addView(GetHelpItem(R.drawable.icon_greenslope, 3, R.string.green_slope_string))
        linear.addView(GetHelpItem(R.drawable.icon_getdist, 4, R.string.get_dist_string))
        linear.addView(GetHelpItem(R.drawable.icon_holeadjust, 5, R.string.hole_adjust_string))
        linear.addView(GetHelpItem(R.drawable.icon_setpin, 6, R.string.set_pin_string))
        linear.addView(GetHelpItem(R.drawable.icon_deladjust, 7, R.string.delete_adjust_string))
        linear.addView(GetHelpItem(R.drawable.icon_resetpin, 8, R.string.reset_pin_string))
        linear.addView(GetHelpItem(R.drawable.icon_result, 9, R.string.result_string))
    }

    /**
     * Builds one row as a horizontal LinearLayout: an 8 dp spacer, a 48 dp square icon, another
     * spacer, then a vertical column with the title above a description box. The title parameter
     * is an array index, not a string resource id.
     */
    private fun GetHelpItem(iconId: Int, title: Int, txtId: Int): LinearLayout {
        val linear = LinearLayout(this)
        linear.setBackgroundColor(Color.BLACK)

        // space
        val sp = View(this)
        val dispDensity: Float = GCoreMain.dispDensity
        // Spacer 8 dp wide and 36 dp tall; at density 3.0 that is 24 by 108 px.
        linear.addView(sp, (8 * dispDensity).toInt(), (36 * dispDensity).toInt())

        // icon
        val btn = Button(this)
        btn.setBackgroundResource(iconId)
        linear.addView(btn, (48 * dispDensity).toInt(), (48 * dispDensity).toInt())

        // space
        val sp1 = View(this)
        linear.addView(sp1, (8 * dispDensity).toInt(), (36 * dispDensity).toInt())

        // text
        val linTxt = LinearLayout(this)
        linTxt.orientation = LinearLayout.VERTICAL

        // title
        val txtTitle = TextView(this)
        // The array is read again for each row; only the entry at index title is used.
        val strs = resources.getTextArray(R.array.str_play_menu)
        txtTitle.text = strs[title].toString()
        txtTitle.setTextColor(Color.WHITE)
        txtTitle.textSize = 20f
        val dispDensity2: Float = GCoreMain.dispDensity
        txtTitle.setPadding((8 * dispDensity2).toInt(), (9 * dispDensity2).toInt(), (8 * dispDensity2).toInt(), (9 * dispDensity2).toInt())
        // The title line has a fixed height of 44 dp, and its 9 dp top and bottom padding center
        // the text inside it.
        linTxt.addView(txtTitle, ViewGroup.LayoutParams.WRAP_CONTENT, (44 * dispDensity2).toInt())
        val txtInfo = TextView(this)
        txtInfo.setTextColor(Color.BLACK)
        txtInfo.textSize = 18f
        txtInfo.text = getString(txtId)
        txtInfo.setPadding((4 * dispDensity2).toInt(), 0, (4 * dispDensity2).toInt(), (4 * dispDensity2).toInt())
        txtInfo.gravity = Gravity.CENTER_VERTICAL
        txtInfo.setBackgroundColor(-0x43246a)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A 6 dp right margin keeps the description box from touching the row's right edge.
        lp.setMargins(0, 0, (6 * dispDensity2).toInt(), 0)
        linTxt.addView(txtInfo, lp)

        // space
        val sp2 = View(this)
        // A 12 dp gap below each description separates it from the next row.
        linTxt.addView(sp2, ViewGroup.LayoutParams.MATCH_PARENT, (12 * dispDensity2).toInt())
        linear.addView(linTxt)
        return linear
    }
}
