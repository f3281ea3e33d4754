/*
 * Drives the launcher screen built by startMain() through two of its controls and checks only what
 * becomes visible or finished. The menu button must reveal six labels, which have to be invisible
 * again after later(2100). The back key must raise a confirmation dialog, and its positive button
 * must finish the activity.
 */
package com.mivinex.android.demo

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GCoreMainTest : AppTestBase() {

    @Test
    fun menuButtonShowsTheSixLabels() {
        val main = startMain()
        val buttons = listOf(R.id.MainMenu_Auto, R.id.MainMenu_Select, R.id.MainMenu_Preview,
            R.id.MainMenu_Download, R.id.MainMenu_Advance, R.id.MainMenu_Play)
        // The six menu buttons must already be visible before the menu is touched. Only their
        // labels change with the click below.
        buttons.forEach { assertEquals(View.VISIBLE, main.findViewById<Button>(it).visibility) }
        val labels = listOf(R.id.main_autosearch, R.id.main_course, R.id.main_preview,
            R.id.main_download, R.id.main_advance, R.id.main_play).map { main.findViewById<TextView>(it) }
        // After the click all six labels must be visible, and the first must carry the auto-search
        // string. The labels are looked up before the click so the same view objects are checked
        // before and after.
        main.findViewById<Button>(R.id.MainMenu).performClick()
        labels.forEach { assertEquals(View.VISIBLE, it.visibility) }
        assertEquals(main.getString(R.string.auto_search), labels[0].text.toString())
        later(2100)
        labels.forEach { assertEquals(View.INVISIBLE, it.visibility) }
    }

    @Test
    fun backAsksToQuitAndOkFinishes() {
        val main = startMain()
        // onKeyDown is called directly with a matching key event rather than dispatched through
        // the window, so the activity's own back handling is what gets exercised.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = latestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // idle() runs between the click and the isFinishing check so that work queued by the click
        // has run first.
        idle()
        assertTrue(main.isFinishing)
    }
}
