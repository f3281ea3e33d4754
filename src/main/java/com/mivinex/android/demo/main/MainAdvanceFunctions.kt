/*
 * Shows a list of nine advanced functions and opens the matching screen when a row is tapped.
 * onCreate builds the rows through getData from the two parallel companion arrays, and
 * onListItemClick turns the tapped position back into an activity class through the ADVANCE_*
 * constants. Because a row's position is its array index, the arrays, the constants and the when
 * branches have to be changed together.
 */
package com.mivinex.android.demo.main

import android.app.ListActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.SimpleAdapter

import com.mivinex.android.demo.R
import com.mivinex.android.demo.advance.AdvanceAverageDistance
import com.mivinex.android.demo.advance.AdvanceClubDistance
import com.mivinex.android.demo.advance.AdvanceCourseRecording
import com.mivinex.android.demo.advance.AdvanceGPSInformation
import com.mivinex.android.demo.advance.AdvanceMeasureDistance
import com.mivinex.android.demo.advance.AdvanceMenuHelp
import com.mivinex.android.demo.advance.AdvancePreferredArea
import com.mivinex.android.demo.advance.AdvanceProgramInformation
import com.mivinex.android.demo.advance.AdvanceViewRecord

/**
 * Menu of the advanced functions. List positions map one-to-one onto the ADVANCE_* constants, so
 * imageNumber, titleNumber and the constants must stay in the same order.
 */
class MainAdvanceFunctions : ListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.advance_functions)

        // The cast is unchecked, but it holds at runtime because getData builds a mutableListOf of
        // maps. The keys "icon" and "title" fill the menu_icon and menu_text views of each
        // gcore_iconmenu_list row.
        @Suppress("UNCHECKED_CAST")
        listAdapter = SimpleAdapter(this,
                getData() as MutableList<Map<String, *>>, R.layout.gcore_iconmenu_list,
                arrayOf("icon", "title"),
                intArrayOf(R.id.menu_icon, R.id.menu_text))
        // Typing on the list filters its rows through SimpleAdapter's filter.
        listView.isTextFilterEnabled = true
    }

    /**
     * Builds one map per entry. The advance_functions_* titles hold a '/'; as in AdvanceMenuHelp
     * only the text after the first '/' is shown.
     */
    protected fun getData(): List<*> {
        val myData = mutableListOf<MutableMap<String, Any>>()

        for (i in imageNumber.indices) {
            val map = HashMap<String, Any>()
            // Only entries 0 to 6 use advance_functions_* strings. Titles without a '/', such as
            // preferred_area, are shown whole.
            val txt = getString(titleNumber[i])
            map.put("icon", imageNumber[i])
            // split returns every piece, so a title like "a/b/c" shows only "b".
            map.put("title", if (txt.contains("/")) txt.split("/")[1] else txt)
            myData.add(map)
        }
        return myData
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // The position is the row index, so tapping the fifth row (position 4) opens
        // AdvanceMeasureDistance.
        val target = when (position) {
            ADVANCE_CLUBDISTANCE -> AdvanceClubDistance::class.java
            ADVANCE_AVERAGEDISTANCE -> AdvanceAverageDistance::class.java
            ADVANCE_VIEWRECORD -> AdvanceViewRecord::class.java
            ADVANCE_COURSERECORDING -> AdvanceCourseRecording::class.java
            ADVANCE_MEASUREDISTANCE -> AdvanceMeasureDistance::class.java
            ADVANCE_GPSINFORMATION -> AdvanceGPSInformation::class.java
            ADVANCE_PROGRAMINFORMATION -> AdvanceProgramInformation::class.java
            ADVANCE_PREFERREDAREA -> AdvancePreferredArea::class.java
            // Any position outside 0 to 8 falls to else and starts nothing.
            ADVANCE_MENUHELP -> AdvanceMenuHelp::class.java
            else -> return
        }
        startActivity(Intent(baseContext, target))
    }

    companion object {
        /**
         * These values must equal the row indices that getData produces from imageNumber.
         */
        private const val ADVANCE_CLUBDISTANCE = 0
        private const val ADVANCE_AVERAGEDISTANCE = 1
        private const val ADVANCE_VIEWRECORD = 2
        private const val ADVANCE_COURSERECORDING = 3
        private const val ADVANCE_MEASUREDISTANCE = 4
        private const val ADVANCE_GPSINFORMATION = 5
        private const val ADVANCE_PROGRAMINFORMATION = 6
        private const val ADVANCE_PREFERREDAREA = 7
        private const val ADVANCE_MENUHELP = 8

        // Icons and titles of the menu entries, in the order of the ADVANCE_* constants
        private val imageNumber = intArrayOf(
            R.drawable.icon_myclub,
            R.drawable.icon_average,
            R.drawable.icon_viewrecord,
            R.drawable.icon_mycourse,
            R.drawable.icon_measure,
            R.drawable.icon_gpsinfo,
            R.drawable.icon_sysinfo,
            R.drawable.icon_theothers,
            R.drawable.icon_help)
        /**
         * getData loops over imageNumber.indices and reads titleNumber at the same index, so this
         * array must be at least as long as imageNumber.
         */
        private val titleNumber = intArrayOf(
            R.string.advance_functions_clubdistance,
            R.string.advance_functions_averagedistance,
            R.string.advance_functions_viewrecord,
            R.string.advance_functions_courserecording,
            R.string.advance_functions_measuredistance,
            R.string.advance_functions_gpsinformation,
            R.string.advance_functions_programinformation,
            R.string.preferred_area,
            R.string.advance_menu_help)
    }
}
