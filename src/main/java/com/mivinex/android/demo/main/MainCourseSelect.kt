/*
 * Lists golf clubs from the parsed club list and acts on a tapped row in one of two modes. When
 * GCoreMain.IsDownloadCourse() is true, a tap can download that club's course file, counting each
 * counted download against the total kept in GCoreMain.downTotal. Otherwise the tap loads the
 * course on a worker thread and opens PlayPlayMode. Worker threads never touch views; they post to
 * Handlers created in onCreate, which show dialogs, refresh the adapter or start the next
 * activity, so onCreate must run before any tap. Dialog ids pack a dialog kind in the high 16 bits
 * and a club index in the low 16 bits, and state shared across screens lives in the companion
 * object.
 */
package com.mivinex.android.demo.main

import android.app.AlertDialog
import android.app.Dialog
import android.app.ListActivity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import com.mivinex.android.demo.GCoreCompress
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMain.TypeClublist_
import com.mivinex.android.demo.GCoreMain.TypeCourse_
import com.mivinex.android.demo.GCoreMain.TypeDownload_
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.GCoreParsing
import com.mivinex.android.demo.GCoreUtils
import com.mivinex.android.demo.R
import com.mivinex.android.demo.play.PlayPlayMode

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.text.Collator
import java.util.Comparator
import java.util.Locale
import java.util.StringTokenizer
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

/**
 * Activity result is 1 or 0 from the back key in download mode (1 once any map was downloaded) and
 * RESULT_OK after a course finishes loading.
 */
class MainCourseSelect : ListActivity() {
    /**
     * Assigned from GCoreMain.courseData at the start of onCreate; the load thread fills this
     * shared object and mProgressHandler passes it to GCoreMapDisplay.InitHole.
     */
    lateinit var courseData: TypeCourse_
    /**
     * Club index into pubList or memList, taken from the row map's "index" key, not the row
     * position.
     */
    private var clickIndex = 0
    /**
     * Row position in the ListView, kept so the download thread can find and rewrite the same row
     * map later.
     */
    private var clickPosition = 0
    /**
     * Created only by the DIALOG_SELECT case of onCourseSelectDialog and handed to
     * GCoreCompress.InitUnZipper by the load thread.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Each Handler below is built with no Looper argument inside onCreate, so it runs on the main
     * thread; worker threads post to them to reach the UI.
     */
    private var mDownloadHandler: Handler? = null
    private var mUpdateHandler: Handler? = null
    private var mProgressHandler: Handler? = null
    private var mResultHandler: Handler? = null
    /**
     * One reused instance describing the current download; onListItemClick sets club, ninehole and
     * areafree, and the download thread reads them later.
     */
    private val downItem: TypeDownload_ = TypeDownload_()
    /**
     * Text for the next download dialog; set before DIALOG_DOWN_START, DIALOG_DOWN_ALREADY or
     * DIALOG_DOWN_SUCCESS is built, since those dialogs read it at creation.
     */
    private var downloadMessage: String? = null
    /**
     * While true, onListItemClick ignores taps; the load path sets it and the dialogs' buttons and
     * the worker threads clear it.
     */
    private var nowLoading = false

    /**
     * SimpleAdapter over the row maps from getData, rewriting each row's text from the club record
     * and adding up to two notice icons.
     */
    inner class SelectAdapter(
        context: Context?,
        var myData: List<HashMap<String, String>>,
        resource: Int,
        from: Array<String?>?,
        to: IntArray?
    ) : SimpleAdapter(context, myData, resource, from, to) {
        /**
         * The row text is rebuilt from the club record on every call, so an update to club.updated
         * or ver shows on the next notifyDataSetChanged.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val convertView = super.getView(position, convertView, parent)
            val textView = convertView.findViewById<TextView>(R.id.list_text)
            textView.setTextColor(Color.WHITE)
            var checkUpdatedMode = false
            // In download mode every row gets a status prefix; in distance mode with no rows, the
            // single placeholder row from getData is shown as text only.
            if (GCoreMain.IsDownloadCourse()) {
                checkUpdatedMode = true
                if (byDistanceMode && maxListCount == 0) {
                    textView.text = "<Empty List>"
                    return convertView
                }
            }
            // The "index" value is the club index stored by getData, so it addresses the club list
            // directly and does not depend on sorting.
            val index = myData[position]["index"] as Int
            // The same selectedArea test as getData picks the list, keeping the index and the list
            // in step.
            val club = if (selectedArea == 99999999) GCoreParsing
                .clubListData.pubList[index]
            else
                GCoreParsing.clubListData.memList[index]
            // Status letter from club.updated: 2 gives "(U) ", 3 gives "(D) ", any other value
            // gives "(N) "; outside download mode the prefix is empty.
            val title = if (checkUpdatedMode) {
                "(" + (if (club!!.updated == 2) "U" else if (club.updated == 3) "D" else "N") + ") "
            } else {
                ""
            }
            // Clubs whose area / 10000 equals AREA_KOREA also show their version, for example
            // prefix "(U) ", ver 3.5 gives "(U) name (v3.50)", with the decimal sign of the
            // default locale.
            var strCombine = if (club!!.area / 10000 == AREA_KOREA) String.format(
                Locale.getDefault(),
                "%s%s (v%.2f)", title, club.nameKor, club.ver
            )

            else
                String.format("%s%s", title, club.nameKor)

            // Any club with ver 4.0 or above gets the " (G)" suffix in every mode.
            if (club.ver >= 4.0) strCombine += " (G)"
            // Distance mode prefixes the distance at this row position, truncated by toInt, so
            // 1234.7 shows as "1234 : name"; the distance array is read by position, which assumes
            // getData left rows unsorted in this mode.
            if (byDistanceMode) {
                strCombine = String.format(
                    Locale.getDefault(), "%d : %s",
                    GCoreParsing.tpCourseDistance[position].toInt(), strCombine
                )
                textView.text = strCombine
            } else {
                textView.text = strCombine
            }

            // Both icons are hidden with alpha 0 first because recycled row views may still show a
            // previous club's images.
            val imageView: ImageView = (convertView.findViewById(R.id.list_image))
            imageView.imageAlpha = 0
            val imageView1: ImageView = (convertView.findViewById(R.id.list_image1))
            imageView1.imageAlpha = 0

            // Notice images are read from the app-private "Notice" directory as "<clubImage
            // entry>_Small.png".
            val dir: File = GCoreMain.appContext.getDir("Notice", Context.MODE_PRIVATE)
            // Scans the first clubNotice entries of clubString for the club's nameEng; count is
            // post-incremented, so the match is at count - 1.
            if (GCoreMain.clubNotice > 0) {
                var count = 0
                do {
                    if (GCoreMain.clubString[count++] == club.nameEng) {
                        var imageName = String.format(
                            "%s_Small.png",
                            GCoreMain.clubImage[count - 1]
                        )
                        imageView.setImageDrawable(
                            Drawable.createFromPath(
                                File(dir, imageName).path
                            )
                        )
                        imageView.imageAlpha = 255
                        // If the first match was the last entry, no second icon is searched.
                        if (count >= GCoreMain.clubNotice) break
                        // Resumes from the entry after the first match and puts the second match,
                        // if any, in the second icon; at most two icons are shown.
                        while (true) {
                            if (GCoreMain.clubString[count++] == club.nameEng) {
                                imageName = String.format("%s_Small.png", GCoreMain.clubImage[count - 1])
                                imageView1.imageAlpha = 255
                                imageView1.setImageDrawable(Drawable.createFromPath(File(dir, imageName).path))
                                break
                            }

                            if (count >= GCoreMain.clubNotice) break
                        }

                        // Ends the outer scan after the first match whether or not a second was
                        // found.
                        break
                    }


                } while (count < GCoreMain.clubNotice)
            }

            return convertView
        }
    }

    /**
     * In download mode the back key first leaves distance mode, stopping location listening; only
     * a back press outside distance mode sets the result, and the event is still passed to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && GCoreMain.IsDownloadCourse()) {
            if (byDistanceMode) {
                GCoreMain.stopListening()
                byDistanceMode = false
            } else {
                if (mapDowned) setResult(1) else setResult(0)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Taken before super.onCreate so courseData is set before anything later in creation can
        // use it.
        courseData = GCoreMain.courseData
        super.onCreate(savedInstanceState)
        this.title = GCoreMain.menuTitle + "//" + getString(R.string.course_list)
        // Distance mode in download mode registers a ViewCourseSelect with
        // GCoreMain.startListening; mGpsHandler, created further down, is what rebuilds the list
        // from the location.
        if (byDistanceMode && GCoreMain.IsDownloadCourse()) {
            viewCourseSelect = ViewCourseSelect(this)
            GCoreMain.startListening(this, viewCourseSelect!!)
        }
        intent.getStringExtra("com.mivinex.android.apis.Path")
        // Builds the adapter from getData, which in non-distance modes also sets maxListCount for
        // the current selectedArea.
        UpdateCourseList()
        maxListCount = 0
        // Reset for each new screen so the back result reflects only downloads made here.
        mapDowned = false
        // Posted once by the load thread after InitCourse succeeds; opens hole 0 of courseData and
        // starts PlayPlayMode from the main thread, and a NullPointerException there only skips
        // the start.
        mProgressHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    GCoreMapDisplay.InitHole(courseData, 0, 0)
                    val intent: Intent = Intent(
                        baseContext,
                        PlayPlayMode::class.java
                    )
                    this@MainCourseSelect.startActivity(intent)
                } catch (e: NullPointerException) {
                }
            }
        }
        // msg.what is the full id of the DIALOG_DOWN_START or DIALOG_DOWN_ALREADY dialog whose
        // button was pressed, so its low 16 bits are the club index used for the wait, success and
        // fail dialogs.
        mDownloadHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val what = msg.what
                val club = downItem.club
                // The wait dialog is shown on the main thread before the worker starts, and every
                // worker path that reaches the end or a return dismisses it.
                val progressDialog = onCourseSelectDialog(DIALOG_DOWN_WAIT or (what and 0xffff))
                progressDialog!!.show()
                Thread {
                    try {
                        // Remote folder from the area code: area 50100203 gives
                        // "<courseFolder>/501002/03" (area / 100 padded to six digits, area % 100
                        // to two).
                        val strUrl: String = String.format(
                            Locale.getDefault(),
                            "%s/%06d/%02d",
                            GCoreMain.courseFolder, club!!.area / 100, club.area % 100
                        )

                        // Local folder name uses the same two area parts, joined with backslashes.
                        val strPath: String = String.format("Course\\%06d\\%02d", club.area / 100, club.area % 100)
                        var strFile: String = String.format("%s.dat", club.nameEng)
                        val strDat: String = String.format("%s.dat", club.nameEng)

                        GCoreUtils.DownloadBinaryFile(strUrl, strFile, strPath, strDat)
                        // Success is judged only by whether "<nameEng>.dat" now exists in the
                        // local folder, not by anything DownloadBinaryFile returns.
                        val dir: File = GCoreMain.appContext.getDir(strPath, Context.MODE_PRIVATE)
                        strFile = club.nameEng + ".dat"
                        if (!File(dir, strFile).exists()) {
                            progressDialog.dismiss()
                            mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_FAIL or (what and 0xffff))
                            return@Thread
                        } else {
                            // The club is registered with GCoreParsing and mapDowned is set as
                            // soon as the file exists, before the license count below is settled.
                            GCoreParsing.AddToClubList(what and 0xffff)
                            mapDowned = true
                            // A download is counted against the license only when it is not
                            // nine-hole, not area-free and club.updated is 1; short-circuiting
                            // means IncrementDownloadCount runs only in that case, and a false
                            // result takes the else branch with no success dialog.
                            if (downItem.ninehole || downItem.areafree || club.updated != 1 || IncrementDownloadCount(
                                    what
                                )
                            ) {
                                var strTitle: String?
                                if (club.updated == 1 || club.updated == 2) {
                                    // The row map is fetched by the saved clickPosition and edited
                                    // in place, so the adapter sees the change without a new
                                    // getData.
                                    val itemAtPosition =
                                        this@MainCourseSelect.listView.getItemAtPosition(clickPosition) as MutableMap<String?, String?>
                                    strTitle = itemAtPosition["title"]
                                    if (club.updated == 1) strTitle =
                                        strTitle!!.replaceFirst("\\(N".toRegex(), "\\(D")
                                    else
                                        strTitle = strTitle!!.replaceFirst("\\(U".toRegex(), "\\(D")

                                    // In distance mode the distance is read by the club index
                                    // stored in the row, not by row position.
                                    if (byDistanceMode) {
                                        strTitle = String.format(
                                            Locale.getDefault(), "%d : %s",
                                            GCoreParsing.tpCourseDistance[itemAtPosition["index"] as Int].toInt(),
                                            strTitle
                                        )
                                    }
                                    itemAtPosition["title"] = strTitle
                                    // The worker thread cannot touch the adapter, so the refresh
                                    // is posted to mUpdateHandler.
                                    mUpdateHandler!!.sendEmptyMessage(what)
                                    // For areas whose area / 10000 equals AREA_USA or AREA_JAPAN,
                                    // one per-region counter is lowered, indexed by area / 100 %
                                    // 100 (area 10010512 gives 5); checkUpdateMode picks the
                                    // updated counter or the local one.
                                    if (club.area / 10000 == 1001 || club.area / 10000 == 5012) {
                                        if (checkUpdateMode) GCoreParsing.countUpdatedList[club.area / 100 % 100]--
                                        else
                                            GCoreParsing.countLocalUSAList[club.area / 100 % 100]--
                                    }
                                    // Marking the club 3 makes its row show "(D)" and makes the
                                    // next tap on it open DIALOG_DOWN_ALREADY.
                                    club.updated = 3
                                }
                                // Counted downloads show the license counts: downTotal % 100000 is
                                // the total, so downTotal 200050 with downDowned 12 shows total
                                // 50, downloaded 12, remaining 38.
                                if (!downItem.ninehole && !downItem.areafree) {
                                    strTitle = String.format(
                                        Locale.getDefault(), "%s\n(%s %d, %s %d, %s %d)", club.nameKor,
                                        getString(R.string.main_total), GCoreMain.downTotal % 100000,
                                        getString(R.string.main_downed), GCoreMain.downDowned,
                                        getString(R.string.main_remain), GCoreMain.downTotal % 100000 - GCoreMain.downDowned
                                    )
                                } else if (club.area / 10000 == 5010) strTitle =
                                    String.format("%s CC", club.nameKor)
                                else strTitle = String.format("%s", club.nameKor)
                                downloadMessage = strTitle
                                progressDialog.dismiss()
                                mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_SUCCESS or (what and 0xffff))
                            } else {
                                progressDialog.dismiss()
                                return@Thread
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        progressDialog.dismiss()
                        mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_FAIL or (what and 0xffff))
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                        progressDialog.dismiss()
                        mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_FAIL or (what and 0xffff))
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                        progressDialog.dismiss()
                        mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_FAIL or (what and 0xffff))
                    } catch (e: ExecutionException) {
                        e.printStackTrace()
                        progressDialog.dismiss()
                        mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_FAIL or (what and 0xffff))
                    } catch (e: TimeoutException) {
                        e.printStackTrace()
                        progressDialog.dismiss()
                        mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_FAIL or (what and 0xffff))
                    }
                    // Runs after success or any caught exception; the two return@Thread exits skip
                    // these resets.
                    nowLoading = false
                    actCanceled = false
                }.start()
            }
        }
        // Main-thread refresh so rows redraw with the rewritten title and the updated status
        // letter.
        mUpdateHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                (listAdapter as BaseAdapter).notifyDataSetChanged()
            }
        }
        // msg.what is the full dialog id (kind plus club index), built into a dialog and shown on
        // the main thread.
        mResultHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                onCourseSelectDialog(msg.what)!!.show()
            }
        }
        // Stored in the companion object so location code outside this activity can post to it; it
        // recounts clubs near the current longitude and latitude and rebuilds the adapter.
        mGpsHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                maxListCount = GCoreParsing.GetCountByLocation(GCoreMain.longitude, GCoreMain.latitude)
                UpdateCourseList()
            }
        }
    }

    /**
     * Reports a counted download to the server with device ID, new downloaded count, area and
     * name; returns false on any failure so the caller shows no success dialog.
     */
    private fun IncrementDownloadCount(id: Int): Boolean {
        var strId: String?
        GCoreMain.downDowned++
        strId = try {
            // downDowned has already been raised at this point, and no path below lowers it again.
            GCoreMain.GetDeviceID()
        } catch (e: NullPointerException) {
            nowLoading = false
            actCanceled = false
            return false
        }
        // A null device ID gives false without posting a fail dialog; only the flags are reset.
        if (strId == null) {
            nowLoading = false
            actCanceled = false
            return false
        }

        val dir: File = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE)
        try {
            // Query string for the server script, with id, the new down count, the club area and
            // nameEng.
            strId = String.format(
                Locale.getDefault(), "a_demo_update.php?id=%s&down=%d&area=%d&name=%s", strId,
                GCoreMain.downDowned, downItem.club!!.area, downItem.club!!.nameEng
            )

            // The server response goes to Course/temp.dat and is never read; the file is deleted
            // once the call returns without a caught exception.
            GCoreUtils.DownloadPhpStream("Android/Demo", strId, "Course", "temp.dat")
        } catch (e: InterruptedException) {
            e.printStackTrace()
            mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_FAIL or (id and 0xffff))
            nowLoading = false
            actCanceled = false
            return false
        } catch (e: ExecutionException) {
            e.printStackTrace()
            mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_FAIL or (id and 0xffff))
            nowLoading = false
            actCanceled = false
            return false
        } catch (e: TimeoutException) {
            e.printStackTrace()
            mResultHandler!!.sendEmptyMessage(DIALOG_DOWN_FAIL or (id and 0xffff))
            nowLoading = false
            actCanceled = false
            return false
        }
        File(dir, "temp.dat").delete()
        return true
    }

    /**
     * Builds the list rows from the club list of the selected area.
     */
    protected fun getData(): List<*> {
        // Each row map has "title" (nameKor), "name" (nameEng), "area" and "index", the club's
        // position in pubList or memList.
        val myData = ArrayList<MutableMap<String, Any>>()

        var checkUpdated = false
        if (GCoreMain.IsDownloadCourse()) {
            // In download mode with distance sorting, maxListCount comes from mGpsHandler, so it
            // is left as is here; zero gives one placeholder row that onListItemClick and getView
            // both recognize by its title.
            if (byDistanceMode) {
                if (maxListCount == 0) {
                    val item = HashMap<String, Any>()
                    item["title"] = "<Empty List>"
                    item["name"] = ""
                    item["area"] = 0
                    item["index"] = 0
                    myData.add(item)
                    return myData
                }
            } else {
                // Update mode lists only clubs counted by GetUpdatedCount; otherwise all clubs of
                // selectedArea are counted.
                if (checkUpdateMode) {
                    maxListCount = GCoreParsing.GetUpdatedCount(selectedArea)
                } else {
                    maxListCount = GCoreParsing.GetAreaCount(selectedArea)
                }
            }
            // Marks download mode, which keeps the row order as given instead of sorting.
            checkUpdated = true
        } else {
            maxListCount = GCoreParsing.GetAreaCount(selectedArea)
        }
        val list = if (selectedArea == 99999999) GCoreParsing.clubListData.pubList
        else
            GCoreParsing.clubListData.memList

        // The first maxCount entries of GCoreParsing.tempCourseList are read as club indices into
        // the chosen list; a count of zero gives an empty list outside distance mode.
        val maxCount = maxListCount
        if (maxCount > 0) {
            var count = 0
            do {
                val club = list[GCoreParsing.tempCourseList[count++]]

                val item = HashMap<String, Any>()
                // Null names become empty strings so sorting and display never see null.
                item["title"] = club!!.nameKor ?: ""
                item["name"] = club.nameEng ?: ""
                item["area"] = club.area
                item["index"] = GCoreParsing.tempCourseList[count - 1]
                myData.add(item)
            } while (count < maxCount)

        }
        // Rows are sorted by title with the locale collator outside download mode, and also in
        // download mode when selectedArea is 9990000.
        if (!checkUpdated || selectedArea == 9990000) myData.sortWith(sDisplayNameComparator)


        return myData
    }

    /**
     * In download mode a tap checks license and nine-hole status and asks before downloading;
     * otherwise it loads the course on a worker thread.
     */
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val clickItem = l.getItemAtPosition(position) as Map<String, Any>
        // Taps are ignored while a load or download is pending, and the placeholder row in
        // distance mode does nothing.
        if (nowLoading) return
        if (byDistanceMode && clickItem["title"] == "<Empty List>") return

        clickIndex = clickItem["index"] as Int
        clickPosition = position
        if (GCoreMain.IsDownloadCourse()) {
            // Download mode always reads memList, whatever selectedArea is, and a null entry ends
            // the tap.
            val lic: TypeClublist_? = GCoreParsing.clubListData.memList[clickIndex]
            if (lic == null) return
            downItem.club = lic
            // Both flags are reset per tap so a previous club's state cannot carry over.
            downItem.ninehole = false
            // Update mode and areas allowed by CheckMapArea are area-free; all other clubs are
            // probed below for hole counts.
            if (checkUpdateMode || CheckMapArea(lic.area)) downItem.areafree = true
            else {
                downItem.areafree = false
                // The probe downloads the club's "<nameEng>CC.dat" into Course/temp.dat, as text
                // for AREA_KOREA areas and as binary otherwise.
                val dir: File = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE)
                val f: File = File(dir, "temp.dat")
                try {
                    val strUrl = String.format(
                        Locale.getDefault(), "Course_V30/%06d/%02d/%sCC", lic.area / 100,
                        lic.area % 100, lic.nameEng
                    )
                    var strDat: String
                    if (lic.area / 10000 == 5010) {
                        strDat = String.format("%sCC.dat", lic.nameEng)
                        GCoreUtils.DownloadTextFile(strUrl, strDat, "Course", "temp.dat")
                    }
                    else {
                        strDat = String.format("%sCC.dat", lic.nameEng)
                        GCoreUtils.DownloadBinaryFile(strUrl, strDat, "Course", "temp.dat")
                    }

                    // Only the second line is used: its first two tokens are multiplied, and a
                    // product below 18 marks the course nine-hole, so 1 and 9 give 9 (nine-hole)
                    // while 2 and 9 give 18.
                    val readFD: BufferedReader = BufferedReader(FileReader(f))
                    readFD.readLine()
                    val readLine = readFD.readLine()
                    readFD.close()
                    val st: StringTokenizer = StringTokenizer(readLine)
                    var strSt = st.nextToken()
                    val holeCount = Integer.parseInt(strSt)
                    strSt = st.nextToken()
                    val count0_8 = Integer.parseInt(strSt)
                    if (holeCount * count0_8 < 18) downItem.ninehole = true
                } catch (e: IOException) {
                    // Any failure while probing leaves ninehole false, so the download is treated
                    // as counted.
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                } catch (e: NoSuchElementException) {
                    e.printStackTrace()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                } catch (e: TimeoutException) {
                    e.printStackTrace()
                }
                // The probe file is deleted whether or not it was read.
                f.delete()
            }


            // A new, counted club with no downloads left (downTotal 200050 and downDowned 50 leave
            // 0) gets the license dialog instead of a download prompt.
            if (!downItem.ninehole && !downItem.areafree && lic.updated == 1 && GCoreMain.downTotal % 100000 - GCoreMain.downDowned <= 0) {
                val alertDlg = onCourseSelectDialog(clickIndex or DIALOG_MORE_LICENSE)
                alertDlg!!.show()
            } else {

                // The prompt text includes license counts only for counted downloads; AREA_KOREA
                // areas append " CC" to the name.
                var str: String?
                if (!downItem.ninehole && !downItem.areafree) str = String.format(
                    Locale.getDefault(), "%s\n(%s %d, %s %d, %s %d)", lic.nameKor,
                    getString(R.string.main_total),
                    GCoreMain.downTotal % 100000, getString(R.string.main_downed),
                    GCoreMain.downDowned, getString(R.string.main_remain),
                    GCoreMain.downTotal % 100000 - GCoreMain.downDowned
                )
                else if (lic.area / 10000 == 5010) str =
                    String.format("%s CC", lic.nameKor) else str =
                    String.format("%s", lic.nameKor)

                downloadMessage = str
                // An already downloaded club (updated 3) gets a re-download prompt; both dialogs
                // send their id to mDownloadHandler on confirm.
                val alertDlg = if (lic.updated == 3) onCourseSelectDialog(
                    clickIndex or DIALOG_DOWN_ALREADY
                )

                else
                    onCourseSelectDialog(clickIndex or DIALOG_DOWN_START)

                alertDlg!!.show()
            }
        } else {
            // The progress dialog must be created and shown here, before the thread starts,
            // because the thread passes mProgressDialog to InitUnZipper.
            nowLoading = true
            actCanceled = false
            val alertDlg = onCourseSelectDialog(clickIndex or DIALOG_SELECT)
            alertDlg!!.show()

            Thread {
                // The club is read from the list chosen by selectedArea, matching the list getData
                // used for the row.
                val club: TypeClublist_?
                club = if (selectedArea == 99999999) {
                    GCoreParsing.clubListData.pubList[clickIndex]
                } else {
                    GCoreParsing.clubListData.memList[clickIndex]
                }
                GCoreCompress.InitUnZipper(mProgressDialog)
                // The club's version and index are written into courseData before InitCourse reads
                // it.
                courseData.map_ver = club!!.ver
                courseData.index = clickIndex
                // The load uses the row's area and nameEng; on success a cancel pressed during the
                // load only marks courseData invalid and the activity stays open.
                if (GCoreParsing.InitCourse(clickItem["area"] as Int, clickItem["name"] as String, courseData, false)) {
                    if (actCanceled) courseData.valid = false
                    else {
                        // When the load completes, the course origin is set from the club's
                        // center, PlayPlayMode is started through mProgressHandler, and this
                        // activity finishes with RESULT_OK.
                        courseData.load_type = 2
                        courseData.east = club.center.x
                        courseData.north = club.center.y
                        mProgressHandler!!.sendEmptyMessage(0)
                        setResult(RESULT_OK)
                        finish()
                    }
                }
                // The progress dialog is dismissed and the flags reset whether the load succeeded,
                // failed or was cancelled.
                alertDlg.dismiss()
                nowLoading = false
                actCanceled = false
            }.start()
        }
    }

    fun UpdateCourseList() {
        // SelectAdapter adds the status prefixes, versions, distances and notice images.
        listAdapter = SelectAdapter(
            this, getData() as List<HashMap<String, String>>, R.layout.gcore_course_list, arrayOf<String?>("title", "image", "image"),
            intArrayOf(R.id.list_text, R.id.list_image, R.id.list_image1)
        )
        // Lets typed text filter the list by row content.
        getListView().setTextFilterEnabled(true)
    }

    /**
     * Builds, but does not show, the dialog for an id whose high 16 bits pick the kind and low 16
     * bits the club index; 0x00020025 gives DIALOG_DOWN_START for club 37, and an unknown kind
     * returns null.
     */
    protected fun onCourseSelectDialog(id: Int): Dialog? {
        var dialog: Dialog? = null
        var club: TypeClublist_? = null
        val message: String
        // Clearing the low 16 bits leaves only the kind, so an index of 65536 or more would spill
        // into the kind bits.
        val idx = id and 0x0000ffff.inv()

        if (selectedArea == 99999999) club = GCoreParsing.clubListData.pubList[id and 0x0000ffff]
        else
            club = GCoreParsing.clubListData.memList[id and 0x0000ffff]

        when (idx) {
            // Load progress dialog; both its cancel button and a back press stop the unzipper and
            // set actCanceled, which the load thread reads after InitCourse.
            DIALOG_SELECT -> {
                mProgressDialog = ProgressDialog(this)
                mProgressDialog!!.setIcon(R.drawable.alert_dialog_icon)
                mProgressDialog!!.setTitle(club!!.nameKor)
                mProgressDialog!!.setMessage(getString(R.string.main_loading))
                mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                mProgressDialog!!.max = MAX_PROGRESS
                mProgressDialog!!.setButton2(
                    getText(
                        R.string.alert_dialog_cancel
                    )
                ) { dialog, whichButton ->
                    GCoreCompress.UnZipperCancel()
                    actCanceled = true
                }
                mProgressDialog!!.setOnCancelListener { dialog -> GCoreCompress.UnZipperCancel(); actCanceled = true }
                dialog = mProgressDialog
            }

            // Confirming forwards this same id to mDownloadHandler, which is how the club index
            // reaches the download thread.
            DIALOG_DOWN_START -> {
                message = String.format("%s ?", getString(R.string.download_course))
                dialog = AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon).setTitle(message)
                    .setMessage(downloadMessage).setPositiveButton(
                        R.string.alert_dialog_ok
                    ) { dialog, whichButton ->
                        dialog.dismiss()
                        mDownloadHandler!!.sendEmptyMessage(id)
                    }.setNegativeButton(
                        R.string.alert_dialog_cancel
                    ) { dialog, whichButton ->
                        nowLoading = false
                        actCanceled = true
                    }.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
                        nowLoading = false
                        actCanceled = true
                    }).create()
            }

            // Indeterminate and not cancelable, so it stays until the download thread dismisses
            // it.
            DIALOG_DOWN_WAIT -> {
                dialog = ProgressDialog(this)
                dialog.setTitle(downItem.club!!.nameKor)
                dialog.setMessage(getString(R.string.main_downloading))
                dialog.isIndeterminate = true
                dialog.setCancelable(false)
            }

            DIALOG_DOWN_SUCCESS -> dialog = AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.download_success).setMessage(downloadMessage)
                .setPositiveButton(R.string.alert_dialog_ok) { dialog, whichButton ->
                    nowLoading = false
                    actCanceled = false
                }.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
                    nowLoading = false
                    actCanceled = true
                }).create()

            // The failed club's name is the message; OK only closes the dialog and leaves
            // nowLoading unchanged.
            DIALOG_DOWN_FAIL -> dialog = AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.download_failed).setMessage(club!!.nameKor)
                .setPositiveButton(R.string.alert_dialog_ok) { dialog, whichButton -> }
                .setNegativeButton(
                    R.string.alert_dialog_cancel
                ) { dialog, whichButton ->
                    nowLoading = false
                    actCanceled = false
                }.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
                    nowLoading = false
                    actCanceled = true
                }).create()

            // Offers a fresh download of an already downloaded club through the same
            // mDownloadHandler path as DIALOG_DOWN_START.
            DIALOG_DOWN_ALREADY -> {
                dialog = AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.already_download).setMessage(downloadMessage)
                    .setPositiveButton(
                        getString(R.string.system_download)
                    ) { dialog, whichButton ->
                        dialog.dismiss()
                        mDownloadHandler!!.sendEmptyMessage(id)
                    }.setNegativeButton(
                        R.string.alert_dialog_cancel
                    ) { dialog, whichButton ->
                        nowLoading = false
                        actCanceled = true
                    }.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
                        nowLoading = false
                        actCanceled = true
                    }).create()
            }

            // Shown when no counted downloads remain; it repeats the total, downloaded and
            // remaining counts.
            DIALOG_MORE_LICENSE -> {
                val strLicense =
                    String.format(Locale.getDefault(), "%s\n(%s %d, %s %d, %s %d)", getString(R.string.buy_license),
                        getString(R.string.main_total), GCoreMain.downTotal % 100000, getString(R.string.main_downed),
                        GCoreMain.downDowned, getString(R.string.main_remain),
                        GCoreMain.downTotal % 100000 - GCoreMain.downDowned
                    )

                dialog = AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.license_expired).setMessage(strLicense).setPositiveButton(
                        R.string.alert_dialog_ok
                    ) { dialog, whichButton ->
                        nowLoading = false
                        actCanceled = true
                    }.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
                        nowLoading = false
                        actCanceled = true
                    }).create()
            }

            // The download button here only closes the dialog; cancel and back reset the flags as
            // in the other prompts.
            DIALOG_DOWN_GREEN -> {
                message = String.format("%s ?", getString(R.string.download_green))
                dialog = AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon).setTitle(message)
                    .setMessage(downloadMessage).setPositiveButton(
                        R.string.system_download
                    ) { dialog, whichButton ->
                        dialog.dismiss()
                    }.setNegativeButton(
                        R.string.alert_dialog_cancel
                    ) { dialog, whichButton ->
                        nowLoading = false
                        actCanceled = true
                    }.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
                        nowLoading = false
                        actCanceled = true
                    }).create()
            }
        }

        return dialog
    }

    /**
     * Static state shared with other classes and kept across instances of this activity.
     */
    companion object {
        /**
         * Set through SetSelectedArea before the activity opens; 99999999 selects pubList and any
         * other value memList.
         */
        private var selectedArea = 0
        @JvmField
        var maxListCount = 0
        @JvmField
        var viewCourseSelect: ViewCourseSelect? = null
        /**
         * Set by cancel paths in the dialogs; the load thread reads it to mark courseData invalid.
         */
        private var actCanceled = false
        @JvmField
        var byDistanceMode = false
        @JvmField
        var checkUpdateMode = false
        @JvmField
        var mapDowned = false
        @JvmField
        var mGpsHandler: Handler? = null
        /**
         * Dialog kinds occupy only the high 16 bits so any of them can be ORed with a club index.
         */
        private const val DIALOG_SELECT = 0x00010000
        private const val DIALOG_DOWN_START = 0x00020000
        private const val DIALOG_DOWN_WAIT = 0x00030000
        private const val DIALOG_DOWN_SUCCESS = 0x00040000
        private const val DIALOG_DOWN_FAIL = 0x00050000
        private const val DIALOG_DOWN_ALREADY = 0x00060000
        private const val DIALOG_MORE_LICENSE = 0x00070000
        private const val DIALOG_DOWN_GREEN = 0x00080000
        /**
         * Maximum of the load progress dialog's bar.
         */
        const val MAX_PROGRESS = 100

        @JvmStatic
        fun SetSelectedArea(area: Int) {
            selectedArea = area
        }

        /**
         * These area codes are compared with club.area / 10000.
         */
        const val AREA_USA: Int = 1001
        const val AREA_CANADA: Int = 1002

        const val AREA_AUSTRALIA: Int = 2001

        const val AREA_UK: Int = 3001
        const val AREA_FRANCE: Int = 3002
        const val AREA_GERMANY: Int = 3003
        const val AREA_ITALIA: Int = 3004
        const val AREA_SPAIN: Int = 3005
        const val AREA_SWEDEN: Int = 3006
        const val AREA_IRELAND: Int = 3007
        const val AREA_AUSTRIA: Int = 3008
        const val AREA_DENMARK: Int = 3009
        const val AREA_FINLAND: Int = 3010
        const val AREA_NETHERLANDS: Int = 3011
        const val AREA_NORWAY: Int = 3012
        const val AREA_SWISS: Int = 3013
        const val AREA_PORTUGAL: Int = 3014
        const val AREA_EUROPE: Int = 3999

        const val AREA_KOREA: Int = 5010
        const val AREA_CHINA: Int = 5011
        const val AREA_JAPAN: Int = 5012
        const val AREA_INDONESIA: Int = 5031
        const val AREA_MALAYSIA: Int = 5032
        const val AREA_PHILIPPINES: Int = 5033
        const val AREA_THAILAND: Int = 5035
        /**
         * Looked up by CheckMapArea at index (license class - 11).
         */
        private val mapCountry = intArrayOf(
            5010, 5011, 5012, 5031, 5032, 5033, 5034, 5035, 5036, 5041,
            1001, 1002, 1003, 1101, 1102, 0, 0, 0, 0, 0,
            2001, 2002, 0, 0, 0, 0, 0, 0, 0, 0,
            3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008, 3009, 3010,
            4001, 0
        )

        @JvmStatic
        fun CheckMapArea(area: Int): Boolean {
            // license class taken from downTotal; 999 allows every area
            var index = GCoreMain.downTotal / 100000

            // Classes 1 and 2 are mapped to 11 and 21; any other nonzero class is used directly,
            // so downTotal 200050 gives class 2 and the check compares area / 10000 with
            // mapCountry[10].
            when (index) {
                0 -> return false
                1 -> index = 11
                2 -> index = 21
            }
            // The 999 test comes first, so class 999 never reaches the array lookup.
            return index == 999 || area / 10000 == mapCountry[index - 11]
        }

        /**
         * Orders rows by "title" for getData's sorting.
         */
        private val sDisplayNameComparator: Comparator<Map<*, *>> = object : Comparator<Map<*, *>> {

            // Collator of the default locale, so the order follows local alphabet rules rather
            // than raw character codes.
            private val collator: Collator = Collator.getInstance()

            override fun compare(map1: Map<*, *>, map2: Map<*, *>): Int {
                return collator.compare(map1["title"], map2["title"])
            }
        }
    }

    /**
     * Passed to GCoreMain.startListening in distance mode; its onDraw draws nothing.
     */
    class ViewCourseSelect(context: Context?) :
        View(context) {
        override fun onDraw(canvas: Canvas) {
        }
    }
}
