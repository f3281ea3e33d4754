/*
 * Checks navigation out of the main screen. A long press on the menu button opens MainMenuHelp,
 * which must list the six main titles in order. Play with no course loaded opens the same help.
 * The Advance button opens MainAdvanceFunctions, and each of its nine rows is clicked in turn and
 * must start exactly the expected screen class. next() fetches the activity each click started.
 */
package com.mivinex.android.demo

import android.app.ListActivity
import android.widget.Button
import com.mivinex.android.demo.advance.AdvanceAverageDistance
import com.mivinex.android.demo.advance.AdvanceClubDistance
import com.mivinex.android.demo.advance.AdvanceCourseRecording
import com.mivinex.android.demo.advance.AdvanceGPSInformation
import com.mivinex.android.demo.advance.AdvanceMeasureDistance
import com.mivinex.android.demo.advance.AdvanceMenuHelp
import com.mivinex.android.demo.advance.AdvancePreferredArea
import com.mivinex.android.demo.advance.AdvanceProgramInformation
import com.mivinex.android.demo.advance.AdvanceViewRecord
import com.mivinex.android.demo.main.MainAdvanceFunctions
import com.mivinex.android.demo.main.MainMenuHelp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MenusTest : AppTestBase() {

    /**
     * These are the six titles in the order the help must show them; the order-sensitive assertion
     * below depends on this sequence.
     */
    private val mainTitles = listOf(R.string.auto_search, R.string.select_course, R.string.preview_course,
        R.string.download_course, R.string.advance_functions, R.string.play_mode)

    @Test
    fun menuHelpListsTheSixButtonsFromLongPressAndFromPlayWithoutACourse() {
        val main = startMain()
        main.findViewById<Button>(R.id.MainMenu).performLongClick()
        val help = next(main)
        assertTrue(help is MainMenuHelp)
        val shown = texts(help)
        mainTitles.forEach { assertTrue(main.getString(it), shown.contains(main.getString(it))) }
        // Filtering the shown texts down to the titles and comparing the result with the list
        // checks order as well as presence. A title shown twice would also make this fail.
        assertEquals(mainTitles.map { main.getString(it) }, shown.filter { s -> mainTitles.any { main.getString(it) == s } })

        // No course is loaded yet, so Play opens the same help.
        assertTrue(!GCoreMain.courseData.valid)
        main.findViewById<Button>(R.id.MainMenu_Play).performClick()
        assertTrue(next(main) is MainMenuHelp)
    }

    @Test
    fun eachAdvancedRowOpensItsScreen() {
        val main = startMain()
        main.findViewById<Button>(R.id.MainMenu_Advance).performClick()
        val menu = next(main) as ListActivity
        assertTrue(menu is MainAdvanceFunctions)
        val expected = listOf(AdvanceClubDistance::class.java, AdvanceAverageDistance::class.java,
            AdvanceViewRecord::class.java, AdvanceCourseRecording::class.java, AdvanceMeasureDistance::class.java,
            AdvanceGPSInformation::class.java, AdvanceProgramInformation::class.java,
            AdvancePreferredArea::class.java, AdvanceMenuHelp::class.java)
        // The adapter count must match the expected list, so no row is left unclicked and no extra
        // row is left untested.
        assertEquals(expected.size, menu.listAdapter.count)
        assertTrue(texts(menu).containsAll(listOf("View Record", "Course Recording", menu.getString(R.string.preferred_area))))
        for ((row, cls) in expected.withIndex()) {
            // getView builds the row view that performItemClick needs. The row index serves as
            // both position and id.
            menu.listView.performItemClick(menu.listAdapter.getView(row, null, menu.listView), row, row.toLong())
            val screen = next(menu)
            // The class is compared exactly, so a subclass of the expected screen would fail. Each
            // screen must also still be running, not finishing on start.
            assertEquals(cls, screen.javaClass)
            assertTrue(!screen.isFinishing)
        }
    }
}
