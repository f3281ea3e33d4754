/*
 * Shows a drill-down list of regions built from string-array entries, each a "//"-separated path
 * ending in a numeric area code. A group row starts another instance of this activity with a
 * longer path, and a leaf row opens MainCourseSelect. In course-download mode, row titles carry
 * counts from GCoreParsing. A long press on a leaf runs a download: confirmation dialog, then
 * mDownloadHandler on the main thread, then a worker thread that fetches course files and reports
 * back through mUpdateHandler and mResultHandler. Dialogs come from onSelectRegionDialog using int
 * ids that pack a type and an argument. Companion-object state is shared by every instance, so
 * nested screens and result handling read values an earlier screen stored.
 */
package com.mivinex.android.demo.main

import android.app.AlertDialog
import android.app.Dialog
import android.app.ListActivity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.SimpleAdapter
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreParsing
import com.mivinex.android.demo.GCoreUtils
import com.mivinex.android.demo.R
import com.mivinex.android.demo.main.MainCourseSelect.Companion.AREA_CHINA
import com.mivinex.android.demo.main.MainCourseSelect.Companion.AREA_INDONESIA
import com.mivinex.android.demo.main.MainCourseSelect.Companion.AREA_JAPAN
import com.mivinex.android.demo.main.MainCourseSelect.Companion.AREA_KOREA
import com.mivinex.android.demo.main.MainCourseSelect.Companion.AREA_MALAYSIA
import com.mivinex.android.demo.main.MainCourseSelect.Companion.AREA_PHILIPPINES
import com.mivinex.android.demo.main.MainCourseSelect.Companion.AREA_THAILAND
import com.mivinex.android.demo.main.MainCourseSelect.Companion.AREA_USA
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

/**
 * One instance is shown per level of the region path: the empty path gives the country list, and
 * each group row pushes a deeper instance through startActivityForResult. Results travel back up
 * through onActivityResult.
 */
class MainSelectRegion: ListActivity() {

    /**
     * Title text used for the download, club-list and progress dialogs. It is set from the
     * long-pressed row's title or from a menu title plus region name. In the download thread, the
     * part before " (" is cut out to rebuild the row title.
     */
    private var downloadName: String? = null
    /**
     * Created in onCreate on the main thread, so handleMessage runs there. The message's what is
     * the area code of the area to download.
     */
    private var mDownloadHandler: Handler? = null
    /**
     * Shows the dialog whose packed id arrives in msg.what. The worker thread uses it so the
     * success dialog is built on the main thread.
     */
    private var mResultHandler: Handler? = null
    /**
     * Refreshes the list adapter on the main thread after the worker thread has changed row maps.
     */
    private var mUpdateHandler: Handler? = null
    /**
     * Horizontal progress dialog for the running download, built by
     * onSelectRegionDialog(DIALOG_START_DOWNLOAD). The worker thread sets its progress, so it must
     * be created before that thread starts.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * In download mode, Back also sets the result code the parent screen reads: 1 when a state or
     * prefecture row was entered (usaStateClicked not -1) and MainCourseSelect.mapDowned is set,
     * otherwise 0. A result of 1 makes the parent rebuild its list in onActivityResult. The key
     * event is still passed on, so the activity closes as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && GCoreMain.IsDownloadCourse()) {
            setResult(if (usaStateClicked != -1 && MainCourseSelect.mapDowned) 1 else 0)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Builds the list for the path passed by the parent, adds the long-press download trigger in
     * download mode, and creates the three handlers. The handlers are created after the listener
     * is attached, but they are only used once a dialog button is pressed, which happens after
     * onCreate returns.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(GCoreMain.menuTitle)

        // A missing extra is treated as the empty path, which selects the top-level country list.
        val path = intent.getStringExtra(EXTRA_PATH) ?: ""
        InitListAdapter(path)

        listView.apply {
            if (GCoreMain.IsDownloadCourse()) {
                // 다운로드 대상 설정 시 홀드 클릭 처리
                val arrayPath = path.split("//")
                // Outside the US and Japan trees, the remembered state row is cleared. onKeyDown
                // and onActivityResult then skip their state-specific handling.
                if (arrayPath[0] != getString(R.string.area_usa) && arrayPath[0] != getString(R.string.area_japan)) {
                    usaStateClicked = -1
                }
                // Returning false leaves the long press unconsumed, so nothing else happens.
                // Returning true means the download confirmation dialog was shown.
                setOnItemLongClickListener { parent, _, position, _ ->
                    @Suppress("UNCHECKED_CAST")
                    val map = parent.getItemAtPosition(position) as Map<String?, Any>
                    var area = 0
                    when {
                        // Group rows cannot be downloaded directly.
                        map[KEY_NEXT] == TAG_NEXT -> {
                            false
                        }
                        (Integer.parseInt((map[KEY_AREA] as String).also { areaStr -> area = areaStr.toInt() })).let {
                                // The area code string is parsed and also saved in area. Outside
                                // update mode, the long press is ignored unless
                                // MainCourseSelect.CheckMapArea accepts the area. In update mode,
                                // every leaf row is accepted.
                                !MainCourseSelect.checkUpdateMode && !MainCourseSelect.CheckMapArea(
                                    area
                                )
                            } -> {
                            false
                        }
                        else -> {
                            // The row position and its title are stored so the download thread can
                            // find and rename this row after the download.
                            positionClicked = position
                            downloadName = map[KEY_TITLE] as String?
                            onSelectRegionDialog(DIALOG_AREA_DOWNLOAD or area)!!.show()
                            // The area is ORed into the low 28 bits of the id, so it must fit
                            // within ARGUMENT_MASK for the dialog type to stay intact.
                            true
                        }
                    }
                }
            }
        }
        // Runs when the download confirmation is accepted, after the club list for the area's zone
        // has been loaded. It shows the progress dialog, then starts a worker thread that
        // downloads every course not yet marked 3, rewrites the affected row titles and reports
        // back through the other two handlers.
        mDownloadHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val area = msg.what
                val count: Int
                val updateCount: Int
                val countDone: Int
                // In update mode, count and updateCount are both the number of updated courses,
                // and countDone is the number already downloaded. Otherwise count is the area's
                // full course count, countDone is 0, and updateCount (the progress maximum) is
                // GetLocalAreaCount.
                if (MainCourseSelect.checkUpdateMode) {
                    count = GCoreParsing.GetUpdatedCount(area)
                    updateCount = count
                    countDone = GCoreParsing.GetDownedCount(area)
                } else {
                    count = GCoreParsing.GetAreaCount(area)
                    countDone = 0
                    updateCount = GCoreParsing.GetLocalAreaCount(area)
                }
                // The progress maximum is updateCount, taken from the id's low bits in
                // onSelectRegionDialog. It must be created here, before the thread reads
                // mProgressDialog.
                val showDialog = onSelectRegionDialog(DIALOG_START_DOWNLOAD or updateCount)!!
                showDialog.show()
                Thread {
                    var downloadedCount = 0
                    // The cancel flag is shared with the dialogs' cancel listeners, so it is reset
                    // for each new run.
                    actionCanceled = false
                    mProgressDialog!!.progress = downloadedCount
                    if (count > 0) {
                        // Index i walks the first count entries of GCoreParsing.tempCourseList,
                        // which holds keys into clubListData.memList. Entries already marked
                        // updated == 3 are skipped.
                        for (index in 0 until count) {
                            val club = GCoreParsing.clubListData.memList[GCoreParsing.tempCourseList[index]]
                            if (club!!.updated != 3) {
                                try {
                                    // The area code is split into two zero-padded path parts.
                                    // Example: area 123456 gives "%06d" of 1234, which is
                                    // "001234", and "%02d" of 56, which is "56".
                                    val sourcePath = String.format(
                                        Locale.getDefault(),
                                        "%s/%06d/%02d",
                                        GCoreMain.courseFolder,
                                        club.area / 100,
                                        club.area % 100
                                    )
                                    // The destination folder name uses backslash separators. The
                                    // same string is passed to getDir below, so the existence
                                    // check looks in the folder getDir resolves for that name.
                                    val destPath = String.format("Course\\%06d\\%02d", club.area / 100, club.area % 100)
                                    val sourceFile = String.format("%s.dat", club.nameEng)
                                    val destFile = String.format("%s.dat", club.nameEng)
                                    GCoreUtils.DownloadBinaryFile(sourcePath, sourceFile, destPath, destFile)
                                    // Success is judged by the file existing in the app-private
                                    // folder, not by the call above returning. If the file is
                                    // missing, the course stays unmarked and no progress is
                                    // counted.
                                    val downPath = GCoreMain.appContext.getDir(destPath, MODE_PRIVATE)
                                    val downloadedFile = File(downPath, club.nameEng.toString() + ".dat")
                                    if (downloadedFile.exists()) {
                                        GCoreParsing.AddToClubList(GCoreParsing.tempCourseList[index])
                                        club.updated = 3
                                        mProgressDialog!!.progress = ++downloadedCount
                                        // Cancel is only checked after a successful download, so a
                                        // course already fetched is still recorded before the loop
                                        // stops.
                                        if (actionCanceled)
                                            break
                                    }
                                } catch (e: IOException) {
                                    // Any of these failures ends the whole loop. Courses already
                                    // downloaded stay counted, and the result dialog below is then
                                    // skipped because downloadedCount will be short of
                                    // updateCount.
                                    e.printStackTrace()
                                    break
                                } catch (e: NullPointerException) {
                                    e.printStackTrace()
                                    break
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                    break
                                } catch (e: ExecutionException) {
                                    e.printStackTrace()
                                    break
                                } catch (e: TimeoutException) {
                                    e.printStackTrace()
                                    break
                                }
                            }
                        }
                    }

                    // The row map is edited in place. The adapter sees the new title once
                    // mUpdateHandler calls notifyDataSetChanged.
                    @Suppress("UNCHECKED_CAST")
                    val map = listView.getItemAtPosition(positionClicked) as MutableMap<String, String>
                    // The title becomes the name before " (" plus (remaining/total). Example
                    // outside update mode: updateCount 10, downloadedCount 4 and count 12 give
                    // "Name (6/12)". downloadName must contain " (", as the titles built by
                    // GetListTitle do.
                    val listTitle =
                        if (MainCourseSelect.checkUpdateMode) {
                            String.format(
                                Locale.getDefault(),
                                "%s (%d/%d)", downloadName!!.substring(0, downloadName!!.indexOf(" (")),
                                updateCount - downloadedCount,
                                countDone
                            )
                        } else {
                            String.format(
                                Locale.getDefault(),
                                "%s (%d/%d)", downloadName!!.substring(0, downloadName!!.indexOf(" (")),
                                updateCount - downloadedCount,
                                count
                            )
                        }
                    map[KEY_TITLE] = listTitle
                    // The first digits of the area code give the country level: area 123456 gives
                    // 12. US and Japan keep their per-state counts in arrays indexed by the middle
                    // two digits.
                    val level = area / 10000
                    when {
                        level == AREA_USA || level == AREA_JAPAN -> {
                            if (MainCourseSelect.checkUpdateMode)
                                // Example: area 123456 gives 1234 % 100 = 34. So slot 34 is
                                // reduced by the number of files fetched, keeping the parent
                                // list's counts in step when it is rebuilt.
                                GCoreParsing.countUpdatedList[area / 100 % 100] -= downloadedCount
                            else
                                GCoreParsing.countLocalUSAList[area / 100 % 100] -= downloadedCount
                        }
                        else -> {
                            // Here, usaStateClicked is cleared for the non-US/Japan path.
                            usaStateClicked = -1
                            val dividedCountry = CheckDividedCountry(area / 10000)
                            // For divided countries, the sub-region's totals also change the
                            // whole-country row, which these lists hold at position 0. Its title
                            // is rebuilt unless that row was itself the one downloaded.
                            if (dividedCountry && positionClicked != 0) {
                                @Suppress("UNCHECKED_CAST")
                                val mapParent = listView.getItemAtPosition(0) as MutableMap<String?, String>
                                val listTitleParent = mapParent[KEY_TITLE]
                                // The area is rounded down to hundreds to get the parent area:
                                // 123456 gives 123400. This matches the rounding GetListTitle
                                // applies to second-level group rows.
                                val listAreaParent = area / 100 * 100
                                val listTitleStrParent =
                                    if (MainCourseSelect.checkUpdateMode) {
                                        String.format(
                                            Locale.getDefault(),
                                            "%s (%d/%d)", listTitleParent!!.substring(0, listTitleParent.indexOf(" (")),
                                            GCoreParsing.GetUpdatedCount(listAreaParent),
                                            GCoreParsing.GetDownedCount(listAreaParent)
                                        )
                                    } else {
                                        String.format(Locale.getDefault(),
                                            "%s (%d/%d)",
                                            listTitleParent!!.substring(0, listTitleParent.indexOf(" (")),
                                            GCoreParsing.GetLocalAreaCount(listAreaParent),
                                            GCoreParsing.GetAreaCount(listAreaParent)
                                        )
                                    }
                                mapParent[KEY_TITLE] = listTitleStrParent
                            }
                        }
                    }
                    // The adapter refresh is posted to the main thread because this code runs on
                    // the worker thread.
                    mUpdateHandler!!.sendEmptyMessage(downloadedCount)
                    showDialog.dismiss()
                    // The success dialog appears only when every expected file arrived. A
                    // cancelled or failed run just closes the progress dialog.
                    if (downloadedCount == updateCount)
                        mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_SUCCESS or downloadedCount)
                }.start()
            }
        }
        // msg.what carries downloadedCount but is not read here. Any message simply refreshes the
        // list.
        mUpdateHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                (listAdapter as BaseAdapter).notifyDataSetChanged()
            }
        }
        // Dialog creation and show() for results are sent here so they run on the main thread.
        mResultHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                onSelectRegionDialog(msg.what)!!.show()
            }
        }
    }

    /**
     * The request code is the clicked row's area, and it is not read here. RESULT_OK from a child
     * is passed up and closes this screen too, so a course pick unwinds the whole region stack. A
     * result of 1 (from onKeyDown in download mode) rebuilds this list so the counts reflect the
     * downloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            resultCode == RESULT_OK -> {
                this.setResult(RESULT_OK)
                finish()
            }
            // Result 1 comes from a child's onKeyDown in download mode.
            resultCode == 1 -> {
                if (GCoreMain.IsDownloadCourse()) {
                    val path = intent.getStringExtra(EXTRA_PATH) ?: ""
                    InitListAdapter(path)
                    if (usaStateClicked != -1) {
                        if (path == getString(R.string.area_usa) || path == getString(R.string.area_japan)) {
                            // Reselects near the remembered row, three positions earlier, on the
                            // US or Japan state list. Deeper lists use the remembered county row
                            // once and then clear it.
                            listView.setSelection(usaStateClicked - 3)
                        } else if (usaCountyClicked != -1) {
                            listView.setSelection(usaCountyClicked - 3)
                            usaCountyClicked = -1
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Picks the icon table and row layout for the current path, then builds the SimpleAdapter from
     * getData. getData places icons by the running count of added rows, so each table's order must
     * match the order in which its list's rows appear. A list with more rows than its table has
     * slots would index past the end.
     */
    private fun InitListAdapter(path: String) {
        when (path) {
            "" -> {
                // The top level takes a fresh copy of the twelve country icons, one per row in
                // resource order.
                imageCountry = getCountryImage()
                listAdapter = SimpleAdapter(
                    this,
                    getData(path),
                    R.layout.gcore_state_list,
                    arrayOf(KEY_ICON, KEY_TITLE, KEY_SUB),
                    intArrayOf(R.id.menu_icon, R.id.menu_text, R.id.menu_next)
                )
            }
            getString(R.string.area_korea) -> {
                // Nine Korea icons are filled on each visit. The Korea list uses the icon-only
                // layout with no next-arrow column.
                imageKorea[0] = R.drawable.icon_korea
                imageKorea[1] = R.drawable.icon_kr_1
                imageKorea[2] = R.drawable.icon_kr_2
                imageKorea[3] = R.drawable.icon_kr_3
                imageKorea[4] = R.drawable.icon_kr_4
                imageKorea[5] = R.drawable.icon_kr_5
                imageKorea[6] = R.drawable.icon_kr_6
                imageKorea[7] = R.drawable.icon_kr_7
                imageKorea[8] = R.drawable.icon_kr_8
                listAdapter = SimpleAdapter(
                    this,
                    getData(path),
                    R.layout.gcore_iconmenu_list,
                    arrayOf(KEY_ICON, KEY_TITLE),
                    intArrayOf(R.id.menu_icon, R.id.menu_text)
                )
            }
            getString(R.string.area_usa) -> {
                // There are 51 icons for the rows of the US list, in the order getData adds them.
                imageUSA[0] = R.drawable.icon_us_ak
                imageUSA[1] = R.drawable.icon_us_al
                imageUSA[2] = R.drawable.icon_us_ar
                imageUSA[3] = R.drawable.icon_us_az
                imageUSA[4] = R.drawable.icon_us_ca
                imageUSA[5] = R.drawable.icon_us_co
                imageUSA[6] = R.drawable.icon_us_ct
                imageUSA[7] = R.drawable.icon_us_dc
                imageUSA[8] = R.drawable.icon_us_de
                imageUSA[9] = R.drawable.icon_us_fl
                imageUSA[10] = R.drawable.icon_us_ga
                imageUSA[11] = R.drawable.icon_us_hi
                imageUSA[12] = R.drawable.icon_us_ia
                imageUSA[13] = R.drawable.icon_us_id
                imageUSA[14] = R.drawable.icon_us_il
                imageUSA[15] = R.drawable.icon_us_in
                imageUSA[16] = R.drawable.icon_us_ks
                imageUSA[17] = R.drawable.icon_us_ky
                imageUSA[18] = R.drawable.icon_us_la
                imageUSA[19] = R.drawable.icon_us_ma
                imageUSA[20] = R.drawable.icon_us_md
                imageUSA[21] = R.drawable.icon_us_me
                imageUSA[22] = R.drawable.icon_us_mi
                imageUSA[23] = R.drawable.icon_us_mn
                imageUSA[24] = R.drawable.icon_us_mo
                imageUSA[25] = R.drawable.icon_us_ms
                imageUSA[26] = R.drawable.icon_us_mt
                imageUSA[27] = R.drawable.icon_us_nc
                imageUSA[28] = R.drawable.icon_us_nd
                imageUSA[29] = R.drawable.icon_us_ne
                imageUSA[30] = R.drawable.icon_us_nh
                imageUSA[31] = R.drawable.icon_us_nj
                imageUSA[32] = R.drawable.icon_us_nm
                imageUSA[33] = R.drawable.icon_us_nv
                imageUSA[34] = R.drawable.icon_us_ny
                imageUSA[35] = R.drawable.icon_us_oh
                imageUSA[36] = R.drawable.icon_us_ok
                imageUSA[37] = R.drawable.icon_us_or
                imageUSA[38] = R.drawable.icon_us_pa
                imageUSA[39] = R.drawable.icon_us_ri
                imageUSA[40] = R.drawable.icon_us_sc
                imageUSA[41] = R.drawable.icon_us_sd
                imageUSA[42] = R.drawable.icon_us_tn
                imageUSA[43] = R.drawable.icon_us_tx
                imageUSA[44] = R.drawable.icon_us_ut
                imageUSA[45] = R.drawable.icon_us_va
                imageUSA[46] = R.drawable.icon_us_vt
                imageUSA[47] = R.drawable.icon_us_wa
                imageUSA[48] = R.drawable.icon_us_wi
                imageUSA[49] = R.drawable.icon_us_wv
                imageUSA[50] = R.drawable.icon_us_wy
                listAdapter = SimpleAdapter(
                    this,
                    getData(path),
                    R.layout.gcore_state_list,
                    arrayOf(KEY_ICON, KEY_TITLE, KEY_SUB),
                    intArrayOf(R.id.menu_icon, R.id.menu_text, R.id.menu_next)
                )
            }
            getString(R.string.area_asia) -> {
                // There are eight icons for the rows of the Asia list, in the order getData adds
                // them.
                imageAsia[0] = R.drawable.icon_indonesia
                imageAsia[1] = R.drawable.icon_malaysia
                imageAsia[2] = R.drawable.icon_philippines
                imageAsia[3] = R.drawable.icon_thailand
                imageAsia[4] = R.drawable.icon_singapore
                imageAsia[5] = R.drawable.icon_vietnam
                imageAsia[6] = R.drawable.icon_india
                imageAsia[7] = R.drawable.icon_asia
                listAdapter = SimpleAdapter(
                    this,
                    getData(path),
                    R.layout.gcore_state_list,
                    arrayOf(KEY_ICON, KEY_TITLE, KEY_SUB),
                    intArrayOf(R.id.menu_icon, R.id.menu_text, R.id.menu_next)
                )
            }
            else -> {
                // Other paths have no icon table, so rows show only a title and the next-arrow
                // image.
                listAdapter = SimpleAdapter(
                    this,
                    getData(path),
                    R.layout.gcore_state_list,
                    arrayOf(KEY_TITLE, KEY_SUB),
                    intArrayOf(R.id.menu_text, R.id.menu_next)
                )
            }
        }
        // Typing on the list filters rows by text.
        listView.isTextFilterEnabled = true
    }

    /**
     * Turns the string-array resource into row maps for the given path. An entry is kept when it
     * starts with the prefix. Its component at the prefix's depth becomes the row name. If exactly
     * one component (the area code) follows that name, the row is a leaf. Otherwise it is a group
     * row shown once per name, holding an Intent to browse deeper. Rows for which GetListTitle
     * returns null are dropped and do not use up an icon slot.
     */
    protected fun getData(prefix: String): List<Map<String?, Any?>> {
        val myData: MutableList<Map<String?, Any?>> = ArrayList()
        val isDownloading = GCoreMain.IsDownloadCourse()
        var countryStr: String? = null
        val isSelectKorea: Boolean
        val isSelectUSA: Boolean
        val isSelectAsia: Boolean
        val arrayPath: List<String>?
        if (prefix == "") {
            isSelectKorea = false
            isSelectUSA = false
            isSelectAsia = false
            arrayPath = null
        } else {
            // The activity title shows the menu title followed by the path.
            setTitle(GCoreMain.menuTitle + "//" + prefix)
            arrayPath = prefix.split("//")
            when {
                prefix == getString(R.string.area_korea) -> {
                    isSelectKorea = true
                    isSelectUSA = false
                    isSelectAsia = false
                }
                prefix == getString(R.string.area_usa) -> {
                    isSelectKorea = false
                    isSelectUSA = true
                    isSelectAsia = false
                }
                prefix == getString(R.string.area_asia) -> {
                    isSelectKorea = false
                    isSelectUSA = false
                    isSelectAsia = true
                }
                else -> {
                    isSelectKorea = false
                    isSelectUSA = false
                    isSelectAsia = false
                }
            }
        }
        // US and Japan paths read their own resource arrays, and every other path reads the
        // general region array. The first component of the path selects which one.
        val countries =
            if (arrayPath != null && arrayPath[0] == getString(R.string.area_usa))
                resources.getTextArray(R.array.str_select_area_usa)
            else if (arrayPath != null && arrayPath[0] == getString(R.string.area_japan))
                resources.getTextArray(R.array.str_select_area_japan)
            else
                resources.getTextArray(R.array.str_select_area)
        // Records group names already emitted, so several entries under the same name give one
        // group row.
        val addedGroups = mutableMapOf<String?, Boolean?>()
        var i = 0
        for (item in countries) {
            val country = item.toString()
            // The match is a plain string prefix. Deeper entries of a sibling whose name starts
            // with the same text would also match.
            if (prefix.isEmpty() || country.startsWith(prefix)) {
                val subPath = country.split("//")
                when {
                    // Example: prefix "A" and entry "A//B//C//42" give arrayPath ["A"] and name
                    // "B". At the top level, the name is the first component.
                    arrayPath == null -> countryStr = subPath[0]
                    else -> countryStr = subPath[arrayPath.size]
                }
                val listTitle: String?
                when {
                    (arrayPath?.size ?: 0) == subPath.size - 2 -> {
                        // Leaf test: the path depth equals the entry's component count minus 2,
                        // leaving only the name and the area code. In the example above, 1 is not
                        // 4 - 2, so "B" becomes a group, while "A//B//42" would be a leaf.
                        listTitle = GetListTitle(prefix, subPath, countryStr, isDownloading)
                        if (listTitle != null) {
                            @Suppress("SpellCheckingInspection") val map = hashMapOf<String?, Any?>()
                            if (arrayPath == null) {
                                // Leaf rows set subicon to 0, so no next-arrow image is shown.
                                map[KEY_ICON] = imageCountry[i]
                                map[KEY_SUB] = 0
                            } else {
                                when {
                                    isSelectKorea ->
                                        map[KEY_ICON] = imageKorea[i]
                                    isSelectUSA ->
                                        map[KEY_ICON] = imageUSA[i]
                                    isSelectAsia ->
                                        map[KEY_ICON] = imageAsia[i]
                                }
                            }
                            // Outside Korea, entries with more than three components get the leaf
                            // marker here as well. For Korea, subicon is left unset.
                            if (!isSelectKorea && subPath.size > 3)
                                map[KEY_SUB] = 0
                            map[KEY_TITLE] = listTitle
                            // Leaf rows carry no Intent. onListItemClick opens MainCourseSelect
                            // for them instead, based on KEY_NEXT.
                            map[KEY_INTENT] = "none"
                            map[KEY_AREA] = subPath[subPath.size - 1]
                            map[KEY_NEXT] = "none"
                            myData.add(map)
                            i++
                        }
                    }
                    // Group rows are only added the first time their name appears.
                    addedGroups[countryStr] == null -> {
                        listTitle = GetListTitle(prefix, subPath, countryStr, isDownloading)
                        if (listTitle != null) {
                            @Suppress("SpellCheckingInspection") val map = hashMapOf<String?, Any?>()
                            if (arrayPath == null) {
                                map[KEY_ICON] = imageCountry[i]
                                map[KEY_SUB] = R.drawable.ic_menu_more
                            } else {
                                when {
                                    isSelectKorea ->
                                        map[KEY_ICON] = imageKorea[i]
                                    isSelectUSA ->
                                        map[KEY_ICON] = imageUSA[i]
                                    isSelectAsia ->
                                        map[KEY_ICON] = imageAsia[i]
                                }
                            }
                            if (!isSelectKorea && subPath.size > 3)
                                map[KEY_SUB] = R.drawable.ic_menu_more
                            map[KEY_TITLE] = listTitle
                            // The child path adds the group name to the current prefix. At the top
                            // level, it is just the name.
                            map[KEY_INTENT] = browseIntent(if (prefix == "") countryStr!! else "$prefix//$countryStr")
                            map[KEY_AREA] = subPath[subPath.size - 1]
                            map[KEY_NEXT] = TAG_NEXT
                            myData.add(map)
                            i++
                            addedGroups[countryStr] = true
                        }
                    }
                }
            }
        }
        return myData
    }

    /**
     * Builds a row's display title, with counts added in brackets. The top level returns the plain
     * name for entries with three or more components. US and Japan paths read per-state count
     * arrays. Other paths load the zone's club list and ask GCoreParsing for counts. In download
     * mode, the my-course entry returns null so getData skips it. The bracketed part begins with "
     * (", which the download thread relies on when it rebuilds titles.
     */
    private fun GetListTitle(
        prefix: String,
        country: List<String>,
        title: String?,
        isDown: Boolean
    ): String? {
        var listTitle: String? = title
        if (prefix == "")
            if (country.size >= 3)
                return listTitle
        // The last component of the entry must be a decimal area code, or toInt throws.
        var listArea = country[country.size - 1].toInt()
        if (prefix == getString(R.string.area_usa) || prefix == getString(R.string.area_japan)) {
            if (isDown) {
                // In download mode, update mode shows (updated/downloaded) and normal mode shows
                // (local/total). Outside download mode, only the total count is shown.
                listTitle = if (MainCourseSelect.checkUpdateMode) {
                    "$listTitle (${GCoreParsing.countUpdatedList[listArea / 100 % 100]}/" +
                        "${GCoreParsing.countDownedList[listArea / 100 % 100]})"
                } else {
                    "$listTitle (${GCoreParsing.countLocalUSAList[listArea / 100 % 100]}/" +
                        "${GCoreParsing.countUSAList[listArea / 100 % 100]})"
                }
            } else
                listTitle = "$listTitle (${GCoreParsing.countUSAList[listArea / 100 % 100]})"
        } else {
            // A second-level group row in a four-part entry is counted over the parent area
            // rounded down to hundreds: 123456 becomes 123400.
            if (country.size == 4 && title == country[1])
                listArea = listArea / 100 * 100
            if (isDown) {
                if (title == getString(R.string.select_mycourse))
                    return null
                try {
                    // A missing zone is ignored, and the counts are read from whatever club list
                    // is currently loaded.
                    GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(listArea))
                } catch (e: NullPointerException) {
                }
                listTitle =
                    if (MainCourseSelect.checkUpdateMode) {
                        "$listTitle (${GCoreParsing.GetUpdatedCount(listArea)}/" +
                            "${GCoreParsing.GetDownedCount(listArea)})"
                    } else {
                        "$listTitle (${GCoreParsing.GetLocalAreaCount(listArea)}/" +
                            "${GCoreParsing.GetAreaCount(listArea)})"
                    }
            } else {
                try {
                    GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(listArea))
                } catch (e: NullPointerException) {
                }
                listTitle = "$listTitle (${GCoreParsing.GetAreaCount(listArea)})"
            }
        }
        return listTitle
    }

    /**
     * Builds the Intent that starts this same activity one level deeper, with the new path in
     * EXTRA_PATH.
     */
    protected fun browseIntent(path: String): Intent {
        val intent = Intent()
        intent.setClass(this, MainSelectRegion::class.java)
        intent.putExtra(EXTRA_PATH, path)
        return intent
    }

    /**
     * Group rows load data on a worker thread behind a dialog and then open the child list. Leaf
     * rows open MainCourseSelect, loading the zone's club list first if it is not already loaded
     * for this mode and zone. The row's area code is used as the request code in both cases.
     */
    override fun onListItemClick(l: ListView, v: View?, position: Int, id: Long) {
        @Suppress("UNCHECKED_CAST")
        val map = l.getItemAtPosition(position) as Map<String?, Any?>
        positionClicked = position
        // The row's area must be a decimal string. getData fills it from the last path component.
        val listArea = (map[KEY_AREA] as String).toInt()
        val listZone = GCoreParsing.GetZoneByArea(listArea)
        if (map[KEY_NEXT] == TAG_NEXT) {
            var dialog: Dialog
            var selectUSA = false
            var selectJapan = false
            when {
                // The US and Japan groups get a horizontal progress dialog with a fixed maximum
                // and parse per-state club counts. Other groups get an indeterminate zone-loading
                // spinner.
                map[KEY_TITLE] == getString(R.string.area_usa) -> {
                    selectUSA = true
                    downloadName = GCoreMain.menuTitle + " - " + getString(R.string.area_usa)
                    // The number added to DIALOG_ZONE_USA stays in the low bits and becomes the
                    // progress maximum through onSelectRegionDialog.
                    dialog = onSelectRegionDialog(DIALOG_ZONE_USA + 15)!!
                }
                map[KEY_TITLE] == getString(R.string.area_japan) -> {
                    selectJapan = true
                    downloadName = GCoreMain.menuTitle + " - " + getString(R.string.area_japan)
                    dialog = onSelectRegionDialog(DIALOG_ZONE_USA + 3)!!
                }
                else -> dialog = onSelectRegionDialog(DIALOG_ZONE_SELECT or listZone)!!
            }
            dialog.show()

            // The worker thread runs the parse or load, then starts the child unless the dialog
            // was cancelled, and then dismisses the dialog.
            Thread {
                actionCanceled = false
                when {
                    selectUSA -> {
                        mClublistDialog!!.progress = 0
                        GCoreParsing.ParseUSAClubCount(100101, 100115, true)
                    }
                    selectJapan -> {
                        mClublistDialog!!.progress = 0
                        GCoreParsing.ParseUSAClubCount(501201, 501202, true)
                        GCoreParsing.CheckOldVersionDowned(50120001)
                    }
                    else -> {
                        if (GCoreMain.IsDownloadCourse())
                            // In download mode, a row whose zone falls in these ranges is
                            // remembered so onActivityResult can reselect it. Any other group
                            // clears the mark.
                            usaStateClicked = if (listZone in 100100..100115 || listZone in 501201..501202) positionClicked else -1
                        try {
                            GCoreParsing.LoadClubList(listZone)
                        } catch (e: NullPointerException) {
                        }
                    }
                }
                // Cancel sets actionCanceled through the dialog listeners, so a cancelled load
                // does not open the child.
                if (!actionCanceled)
                    startActivityForResult(map[KEY_INTENT] as Intent?, listArea)
                dialog.dismiss()
                // The shared club-list dialog reference is cleared once its run ends, so it is not
                // reused.
                if (dialog === mClublistDialog) mClublistDialog = null
            }.start()
        } else {
            // On US and Japan leaf rows, the position is remembered so onActivityResult can
            // reselect it later.
            val level = listArea / 10000
            if (level == AREA_USA || level == AREA_JAPAN)
                usaCountyClicked = positionClicked
            try {
                // If the loaded club list already matches both the download mode and this zone,
                // the load is skipped.
                if (GCoreMain.IsDownloadCourse() == GCoreParsing.clubListData.down &&
                    listZone == GCoreParsing.clubListData.zone
                ) {
                    MainCourseSelect.SetSelectedArea(listArea)
                    startActivityForResult(Intent(baseContext, MainCourseSelect::class.java), listArea)
                } else {
                    // Otherwise the zone is loaded behind a cancellable spinner before
                    // MainCourseSelect opens.
                    val dialog = onSelectRegionDialog(DIALOG_ZONE_SELECT or listZone)!!
                    actionCanceled = false
                    dialog.show()
                    // The selected area is set after the load, and the course screen opens only if
                    // the spinner was not cancelled.
                    Thread {
                        try {
                            GCoreParsing.LoadClubList(listZone)
                        } catch (e: NullPointerException) {
                        }
                        MainCourseSelect.SetSelectedArea(listArea)
                        if (!actionCanceled)
                            startActivityForResult(Intent(baseContext, MainCourseSelect::class.java), listArea)
                        dialog.dismiss()
                    }.start()
                }
            } catch (e: NullPointerException) {
            }
        }
    }

    /**
     * Decodes the packed id: the upper four bits choose the dialog type and the lower 28 bits
     * carry its argument (a zone, area, count or maximum). Example: DIALOG_ZONE_SELECT or 1234
     * gives type 0x10000000 and argument 1234. An unknown type returns null, and every caller
     * applies !! to the result.
     */
    protected fun onSelectRegionDialog(id: Int): Dialog? {
        var dialog: Dialog? = null
        // Because DIALOG_MASK is negative, the AND keeps the top four bits, including the sign
        // bit.
        when (id and DIALOG_MASK) {
            DIALOG_ZONE_USA -> {
                // This type reuses the shared club-list dialog, so mClublistDialog is replaced
                // each time.
                setClublistDialog(this, downloadName, id and ARGUMENT_MASK, getText(R.string.alert_dialog_cancel))
                dialog = mClublistDialog
            }

            DIALOG_ZONE_SELECT -> {
                dialog = ProgressDialog(this)
                // The spinner's title shows the raw zone number.
                dialog.setTitle(String.format(Locale.getDefault(), "zone = %d", id and ARGUMENT_MASK))
                dialog.setMessage(getString(R.string.main_loading))
                dialog.isIndeterminate = true
                // Cancelling sets the flag and also tells the parser to stop.
                dialog.setOnCancelListener {
                    actionCanceled = true
                    GCoreParsing.SetParsingCancel()
                }
            }

            DIALOG_AREA_DOWNLOAD -> {
                dialog = AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.download_allq)
                    .setMessage(downloadName)
                    .setPositiveButton(R.string.alert_dialog_ok) { d: DialogInterface, _: Int ->
                        d.dismiss()
                        // The area is taken back from the id. The club list for its zone is loaded
                        // before the handler runs, because the handler reads the counts and
                        // tempCourseList from it.
                        val area = id and ARGUMENT_MASK
                        GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(area))
                        mDownloadHandler!!.sendEmptyMessage(area)
                    }
                    .setNegativeButton(R.string.alert_dialog_cancel) { _: DialogInterface?, _: Int -> }
                    .setOnCancelListener { }
                    .create()
            }

            DIALOG_START_DOWNLOAD -> {
                mProgressDialog = ProgressDialog(this)
                mProgressDialog!!.setIcon(R.drawable.alert_dialog_icon)
                mProgressDialog!!.setTitle(downloadName)
                mProgressDialog!!.setMessage(getString(R.string.main_downloading))
                mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                // The maximum is the count packed by mDownloadHandler, which is updateCount.
                mProgressDialog!!.max = id and ARGUMENT_MASK
                mProgressDialog!!.setButton2(
                    getText(R.string.alert_dialog_cancel)
                ) { _: DialogInterface?, _: Int -> actionCanceled = true }
                // Both the cancel button and Back only set the flag. The download thread checks it
                // after each successful file.
                mProgressDialog!!.setOnCancelListener { actionCanceled = true }
                dialog = mProgressDialog
            }

            // The argument bits (the downloaded count) are not shown. The dialog only confirms
            // success.
            DIALOG_DOWN_SUCCESS -> {
                dialog = AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.download_success)
                    .setPositiveButton(R.string.alert_dialog_ok) { _: DialogInterface?, _: Int -> }
                    .setOnCancelListener { }
                    .create()
            }
        }
        return dialog
    }

    /**
     * These levels have a whole-country row at position 0 whose counts must be rebuilt after a
     * sub-region download.
     */
    private fun CheckDividedCountry(level: Int): Boolean {
        return level == AREA_KOREA || level == AREA_CHINA || level == AREA_INDONESIA || level == AREA_MALAYSIA || level == AREA_PHILIPPINES || level == AREA_THAILAND
    }

    /**
     * Companion fields are static, so every instance of this activity shares them across screens.
     */
    companion object {

        /**
         * Number of top-level country icons; it must match the number of top-level rows that read
         * imageCountry.
         */
        const val MAX_COUNTRY = 12

        /**
         * Icon tables indexed by row order in getData. Only the table for the current path is
         * read.
         */
        private var imageCountry = IntArray(MAX_COUNTRY)
        private val imageKorea = IntArray(9)
        private val imageUSA = IntArray(51)
        private val imageAsia = IntArray(8)

        /**
         * -1 marks "no row remembered". usaStateClicked is also read in onKeyDown to decide the
         * result code.
         */
        private var usaStateClicked = 0
        private var usaCountyClicked = 0
        private var positionClicked = 0
        /**
         * Exposed as a plain static field so code outside this class can reach the current
         * club-list progress dialog.
         */
        @JvmField
        var mClublistDialog: ProgressDialog? = null
        /**
         * Shared cancel flag. Dialog listeners set it to true, and each worker thread resets it at
         * its start.
         */
        private var actionCanceled = false

        /**
         * Keys and values for the row maps. KEY_NEXT equal to TAG_NEXT marks a group row.
         */
        private const val EXTRA_PATH = "com.mivinex.android.apis.Path"
        private const val KEY_ICON = "icon"
        private const val KEY_TITLE = "title"
        private const val KEY_SUB = "subicon"
        private const val KEY_INTENT = "intent"
        private const val KEY_AREA = "area"
        private const val KEY_NEXT = "next"
        private const val TAG_NEXT = "next"

        // Dialog ids carry the dialog type in the upper 4 bits and its argument in the lower 28 bits
        private const val DIALOG_MASK = -0x10000000
        /**
         * Example: (DIALOG_AREA_DOWNLOAD or 123456) and ARGUMENT_MASK gives 123456 back.
         */
        private const val ARGUMENT_MASK = 0x0fffffff

        /**
         * These type values sit only in the upper four bits, so they never collide with the
         * argument bits.
         */
        private const val DIALOG_ZONE_SELECT = 0x10000000

        private const val DIALOG_AREA_DOWNLOAD = 0x20000000

        private const val DIALOG_START_DOWNLOAD = 0x30000000

        private const val DIALOG_DOWN_SUCCESS = 0x40000000

        private const val DIALOG_ZONE_USA = 0x50000000

        /**
         * The order must match the top-level rows in the region array, since getData assigns icons
         * by row index.
         */
        @Suppress("SpellCheckingInspection")
        fun getCountryImage(): IntArray =
            intArrayOf(
                R.drawable.icon_korea,
                R.drawable.icon_usa,
                R.drawable.icon_china,
                R.drawable.icon_japan,
                R.drawable.icon_canada,
                R.drawable.icon_australia,
                R.drawable.icon_uk,
                R.drawable.icon_germany,
                R.drawable.icon_europe,
                R.drawable.icon_asia,
                R.drawable.icon_theothers,
                R.drawable.icon_mycourse44
            )

        /**
         * Builds the shared club-list progress dialog with the given title and maximum. Both the
         * cancel button and Back set the cancel flag and stop parsing.
         */
        fun setClublistDialog(context: Context, title: String?, progress: Int, cancel: CharSequence?) {
            mClublistDialog = ProgressDialog(context).apply{
                setTitle(title)
                setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                max = progress
                setButton2(cancel
                ) { _: DialogInterface?, _: Int -> actionCanceled = true; GCoreParsing.SetParsingCancel() }
                setOnCancelListener {
                    actionCanceled = true
                    GCoreParsing.SetParsingCancel()
                }
            }
        }
    }
}
