/*
 * Shows details of the course held in GCoreMain.courseData. Name, hole total and coordinates come
 * straight from that object, while address, phone, opening date and homepage are parsed line by
 * line from the course text data, read either from an in-memory buffer or from a file. onCreate
 * fills all views once and saves the phone number and homepage as URI strings in two fields. The
 * three buttons then build confirmation dialogs through onCourseInformationDialog, whose OK
 * handlers start dial, browser or map intents from those fields and the stored coordinates.
 */
package com.mivinex.android.demo.play

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.StringTokenizer

class PlayCourseInformation : Activity() {
    /**
     * Holds "tel:" followed by the phone token; it stays null until the phone line has been
     * parsed.
     */
    private var phoneString: String? = null
    /**
     * Holds the homepage with a scheme ensured; it stays null until the homepage line has been
     * parsed.
     */
    private var uriString: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mytitle = resources.getTextArray(R.array.str_play_menu)
        // The title is the third item of the play menu array, so that array needs at least three
        // entries.
        title = mytitle[2].toString()
        setContentView(R.layout.gcore_courseinformation)
        var etCCName = findViewById<TextView>(R.id.et_ccname)
        etCCName.text = String.format("CC: %s", GCoreMain.courseData.clubname_kr)
        val etCCHoles = findViewById<TextView>(R.id.et_cctotal)
        etCCHoles.text = String.format(
            Locale.getDefault(),
            "Total: %d",
            GCoreMain.courseData.max_holes
        )
        // etCCName is reused for the location view. The label prints east before north, so east
        // 127.12345 and north 37.54321 show "Location: 127.12345, 37.54321".
        etCCName = findViewById<TextView>(R.id.et_ccloc)
        etCCName.text = String.format(
            Locale.getDefault(),
            "Location: %.5f, %.5f",
            GCoreMain.courseData.east, GCoreMain.courseData.north
        )
        var br: BufferedReader? = null
        try {
            // Format 4.x data with a nonzero cc_length is read from the in-memory pCCBuffer as
            // EUC-KR. Any other version, or a zero length, reads the course .dat file from app
            // storage.
            if (4.0 <= GCoreMain.courseData.zip_ver && GCoreMain.courseData.zip_ver < 5.0 && GCoreMain.courseData.cc_length != 0) {
                val bais = ByteArrayInputStream(GCoreMain.courseData.pCCBuffer)
                val isr = InputStreamReader(bais, "euc-kr")
                br = BufferedReader(isr)
            } else {
                // area is split into two folder levels: area 1234567 gives area / 100 = 12345,
                // shown as "012345", and area % 100 = 67, giving
                // "Course\012345\67\<clubname_en>CC".
                val path = String.format("Course\\%06d\\%02d\\%sCC", GCoreMain.courseData.area / 100, GCoreMain.courseData.area % 100, GCoreMain.courseData.clubname_en)
                val dir = GCoreMain.appContext.getDir(path, Context.MODE_PRIVATE)
                var file = File(dir, GCoreMain.courseData.clubname_en + "CC.dat")
                if (!file.exists()) {
                    // The fallback layout pads the whole area to eight digits in one folder level,
                    // so 1234567 becomes "Course\01234567\<clubname_en>CC".
                    val path1 = String.format("Course\\%08d\\%sCC", GCoreMain.courseData.area, GCoreMain.courseData.clubname_en)
                    val dir1 = GCoreMain.appContext.getDir(path1, Context.MODE_PRIVATE)
                    file = File(dir1, GCoreMain.courseData.clubname_en + "CC.dat")
                }
                br = BufferedReader(FileReader(file))
            }

            // Ignore first line
            br!!.readLine()
            // The second line holds whitespace-separated integers. The first is parsed and
            // discarded, and the second counts the image lines that follow.
            val line1 = br.readLine()
            val st = StringTokenizer(line1)
            Integer.parseInt(st.nextToken())
            val max_img = Integer.parseInt(st.nextToken())

            // Skip Image list
            if (max_img > 0) {
                // Each image takes exactly one line, so max_img lines are skipped. Zero or a
                // negative count skips nothing.
                for (i in 0 until max_img) {
                    br.readLine()
                }
            }

            // One line separates the image list from the address, and the address line is shown
            // whole, spaces included.
            br.readLine()
            val address = br.readLine()
            val etCCAddress = findViewById<TextView>(R.id.et_ccaddress)
            etCCAddress.text = String.format("%s %s", getString(R.string.main_address), address)
            val line = br.readLine()
            val st_phone = StringTokenizer(line)
            // The first token is a label and is dropped. Only the second token is kept, so a
            // number written with spaces keeps just its first group.
            st_phone.nextToken()
            val phone = st_phone.nextToken()
            val etCCPhone = findViewById<TextView>(R.id.et_ccphone)
            etCCPhone.text = String.format("%s %s", getString(R.string.main_phone), phone)
            // Create Uri for the dial intent
            phoneString = String.format("tel:%s", phone)
            // The opening date follows the same pattern as the phone: skip one line, then drop a
            // label token and keep the next.
            br.readLine()
            val line2 = br.readLine()
            val st_date = StringTokenizer(line2)
            st_date.nextToken()
            val opendate = st_date.nextToken()
            val etCCOpenDate = findViewById<TextView>(R.id.et_ccopened)
            etCCOpenDate.text = String.format("%s %s", getString(R.string.main_opened), opendate)
            br.readLine()
            val line3 = br.readLine()
            val st_home = StringTokenizer(line3)
            st_home.nextToken()
            val homepage = st_home.nextToken().lowercase(Locale.ROOT)
            val http = if (homepage.length < 5) {
                String.format("http://%s", homepage)
            } else {
                if (homepage.startsWith("http:") || homepage.startsWith("https:")) {
                    String.format("%s", homepage)
                } else {
                    String.format("http://%s", homepage)
                }
            }
            uriString = http
            val etCCHomepage = findViewById<TextView>(R.id.et_cchome)
            etCCHomepage.text = http
        } catch (e: IOException) {
            // Fields set before the failure keep their values. phoneString and uriString stay null
            // if reading stopped earlier, and their OK buttons then start nothing.
            e.printStackTrace()
        } finally {
            // Done reading the course file.
            br?.close()
        }
        // The buttons are wired after the try block, so they respond even when parsing failed
        // partway. Each click builds a fresh dialog.
        val phoneBtn = findViewById<Button>(R.id.bt_ccgophone)
        phoneBtn.setOnClickListener {
            val dialog = onCourseInformationDialog(DIALOG_PHONE)
            dialog!!.show()
        }
        val homeBtn = findViewById<Button>(R.id.bt_ccgohome)
        homeBtn.setOnClickListener {
            val dialog = onCourseInformationDialog(DIALOG_HOMEPAGE)
            dialog!!.show()
        }
        val locBtn = findViewById<Button>(R.id.bt_ccgoloc)
        locBtn.setOnClickListener {
            val dialog = onCourseInformationDialog(DIALOG_LOCATION)
            dialog!!.show()
        }
    }

    /**
     * Returns a new dialog for the three known ids and null for any other id. The click handlers
     * pass only those three ids, so their !! holds. Cancel and back-press only dismiss the dialog.
     */
    protected fun onCourseInformationDialog(id: Int): Dialog? {
        var dialog: Dialog? = null
        when (id) {
            DIALOG_PHONE -> {
                // ACTION_DIAL opens the dialer with the number filled in. It does not place the
                // call itself.
                dialog = AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.call_numberq)
                    .setPositiveButton(R.string.alert_dialog_ok) { dialog, whichButton ->
                        //Create Intent
                        val myIntent = Intent(Intent.ACTION_DIAL, Uri.parse(phoneString ?: return@setPositiveButton))
                        //Start Calling
                        startActivity(myIntent)
                    }
                    .setNegativeButton(R.string.alert_dialog_cancel) { dialog, whichButton -> }
                    .setOnCancelListener { }
                    .create()
            }
            DIALOG_HOMEPAGE -> {
                // Opens the homepage in whatever app handles the URI.
                dialog = AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.connect_homepageq)
                    .setPositiveButton(R.string.alert_dialog_ok) { dialog, whichButton ->
                        // Go to browser
                        val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString ?: return@setPositiveButton))
                        startActivity(myIntent)
                    }
                    .setNegativeButton(R.string.alert_dialog_cancel) { dialog, whichButton -> }
                    .setOnCancelListener { }
                    .create()
            }
            DIALOG_LOCATION -> {
                dialog = AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.map_locationq)
                    .setPositiveButton(R.string.alert_dialog_ok) { dialog, whichButton ->
                        // Create 'geo' URI
                        val uriStrLoc = String.format(Locale.ROOT, "geo:%f,%f?z=16",
                            GCoreMain.courseData.north, GCoreMain.courseData.east)
                        val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uriStrLoc))
                        // Open the location in a map app
                        startActivity(myIntent)
                    }
                    .setNegativeButton(R.string.alert_dialog_cancel) { dialog, whichButton -> }
                    .setOnCancelListener { }
                    .create()
            }
        }
        return dialog
    }

    companion object {
        /**
         * These values only tell the three dialog kinds apart inside this class.
         */
        private const val DIALOG_PHONE = 1
        private const val DIALOG_HOMEPAGE = 2
        private const val DIALOG_LOCATION = 3
    }
}
