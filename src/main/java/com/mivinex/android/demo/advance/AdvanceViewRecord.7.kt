package com.mivinex.android.demo.advance

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreUserData
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.text.Charsets

//자료 보기
class AdvanceViewRecord : Activity() {

    private var layoutRecordList: LinearLayout? = null
    private var layoutDetailed: LinearLayout? = null
    private var listRecord: ListView? = null

    companion object {
        @JvmField
        var recordModified: Boolean = false

        private var autoProgressHandler: Handler? = null
        private var recordListMax: Int = 0
        private var viewRecordMode: Int = 0

        /**
         * Fixed capacity of 1024 entries; only the first recordListMax are in use.
         */
        private val recordList = arrayOfNulls<_recordList_>(1024)
    }

    /**
     * One hole: par, up to six player results and the marks saved for player 0.
     */
    class _recdata_ {
        var parCount: Int = 0
        @JvmField
        var m_count: Int = 0
        @JvmField
        var result = arrayOfNulls<GCoreMain.TypeResult_>(6)
        @JvmField
        var mark: GCoreUserData._marker_ = GCoreUserData._marker_()
    }

    /**
     * One round: up to six players and 36 holes over at most four courses.
     */
    class _record_ {
        var version: Double = 0.toDouble()
        var zone: Int = 0
        var area: Int = 0
        var nameEng: String? = null
        var nameKor: String? = null
        var map_ver: Double = 0.toDouble()
        @JvmField
        var players: Int = 0
        @JvmField
        var playerNames = arrayOfNulls<String>(6)
        var courseCount: Int = 0
        @JvmField
        var courseUnit = 0
        @JvmField
        var courseNumber = IntArray(4)
        var courseNameCap = arrayOfNulls<String>(4)
        @JvmField
        var h_offset: Int = 0
        @JvmField
        var max_holes: Int = 0
        var drivings = IntArray(22)
        @JvmField
        var started = GCoreMain.tSYSTEMTIME()
        @JvmField
        var ended = GCoreMain.tSYSTEMTIME()
        @JvmField
        var record = arrayOfNulls<_recdata_>(36)
    }

    //선택한 코스를 기록 뒤에 추가
    private fun addCourseListener(courseIndex: Int) = DialogInterface.OnClickListener { dialog, _ ->
        RemoveSubviews()
        for (i in 0 until getRecordData().courseUnit) {
            // New holes are appended after the holes already recorded; max_holes 18 with
            // courseUnit 9 fills slots 18 to 26 of the 36.
            val holeIndex = getRecordData().max_holes + i
            // Hole slot in the course data is (low 16 bits of courseIndex) * course_unit + i;
            // courseIndex 2, course_unit 9 and i 3 give hole 21.
            val courseHole = (courseIndex and 0xffff) * getRecordCourseData().course_unit + i
            getRecordData().record[holeIndex] = _recdata_()
            // Par comes from the course data and throws if that hole or its advice is missing.
            getRecordData().record[holeIndex]!!.parCount = getRecordCourseData().hole[courseHole]?.advice?.par_cnt!!
            for (p in 0 until getRecordData().players) {
                getRecordData().record[holeIndex]!!.result[p] = GCoreMain.TypeResult_()
                getRecordData().record[holeIndex]!!.result[p]!!.score = 20560
                getRecordData().record[holeIndex]!!.result[p]!!.putting = 2
            }
        }
        if (getRecordData().courseUnit == 18) {
            // The slot uses max_holes before it is advanced; max_holes 18 with unit 18 gives slot
            // 1.
            getRecordData().courseNumber[getRecordData().max_holes / 18] = courseIndex and 0xffff
        } else {
            // max_holes 27 with unit 9 gives slot 3, the last of the four.
            getRecordData().courseNumber[getRecordData().max_holes / 9] = courseIndex and 0xffff
        }
        // This must come after the courseNumber write, which divides the old max_holes.
        getRecordData().max_holes += getRecordData().courseUnit
        autoProgressHandler!!.sendEmptyMessage(1)
        dialog.dismiss()
    }

    private fun dismissClickListener() = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
    }

    private fun dismissCancelListener() = DialogInterface.OnCancelListener { obj ->
        obj.dismiss()
    }

    //현재 자료를 지우고 목록으로 돌아감
    private fun deleteRecordListener() = DialogInterface.OnClickListener { dialog, _ ->
        DeleteRecord(getRecordCourseData().index)
        try {
            // DeleteRecord has cleared the list count, so the list is read again before the
            // adapter refreshes.
            LoadRecordList()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        (listRecord!!.adapter as BaseAdapter).notifyDataSetChanged()
        // Mode 0 goes with the record list shown and the detailed view hidden.
        viewRecordMode = 0
        RemoveSubviews()
        layoutRecordList!!.visibility = View.VISIBLE
        layoutDetailed!!.visibility = View.INVISIBLE

        dialog.dismiss()
    }

    /**
     * Does nothing, so the dialog's own default handling applies.
     */
    private fun ignoreClickListener() = DialogInterface.OnClickListener { _, _ -> }

    private fun ignoreCancelListener() = DialogInterface.OnCancelListener { }

    fun SaveRecordData(index: Int, rp: _record_): Boolean {
        val dir = GCoreMain.getAppContext().getDir("UserData", Context.MODE_PRIVATE)
        val file = File(dir, recordList[index]!!.fileName)

        // The header always writes version 1.21, not rp.version.
        val outString = StringBuilder(
            String.format(
                Locale.getDefault(), "%.2f\r\n%d %d\r\n%s\r\n",
                1.21, rp.zone, rp.area, rp.nameEng
            )
        )
        //지역 코드 5010 은 한글 이름의 끝 세 글자를 뺌
        if (rp.area / 10000 == 5010) {
            // Integer division keeps the leading digits, so 50101234 matches 5010; nameKor then
            // needs at least three characters.
            outString.append(String.format("%s\r\n", rp.nameKor!!.substring(0, rp.nameKor!!.length - 3)))
        } else {
            outString.append(String.format(Locale.getDefault(), "%s\r\n", rp.nameKor))
        }
        outString.append(String.format(Locale.getDefault(), "%.2f\r\n", rp.map_ver))
        outString.append(String.format(Locale.getDefault(), "%d\r\n", rp.players))
        for (i in 0 until rp.players) {
            outString.append(String.format("%s\r\n", rp.playerNames[i]))
        }
        outString.append(
            String.format(
                Locale.getDefault(), "%d %d %d %d %d %d %d\r\n",
                rp.started.wYear, rp.started.wMonth, rp.started.wDayOfWeek, rp.started.wDay,
                rp.started.wHour, rp.started.wMinute, rp.started.wSecond
            )
        )
        outString.append(
            String.format(
                Locale.getDefault(), "%d %d %d %d %d %d %d\r\n",
                rp.ended.wYear, rp.ended.wMonth, rp.ended.wDayOfWeek, rp.ended.wDay,
                rp.ended.wHour, rp.ended.wMinute, rp.ended.wSecond
            )
        )
        // drivings[0] is never written; indices 1 to 20 end with a space and 21 ends the line.
        for (i in 1 until 22) {
            if (i < 21) {
                outString.append(String.format(Locale.getDefault(), "%d ", rp.drivings[i]))
            } else {
                outString.append(String.format(Locale.getDefault(), "%d\r\n", rp.drivings[i]))
            }
        }
        outString.append(String.format(Locale.getDefault(), "%d\r\n", rp.courseUnit))
        // One block per course, so 27 holes of 9 give 3 blocks; courseUnit must not be zero.
        for (course in 0 until rp.max_holes / rp.courseUnit) {
            outString.append(String.format(Locale.getDefault(), "%d\r\n", rp.courseNumber[course]))
            for (hole in 0 until rp.courseUnit) {
                val holeIndex = hole + rp.courseUnit * course
                outString.append(
                    String.format(Locale.getDefault(), "%d %d\r\n", hole + 1, rp.record[holeIndex]!!.parCount)
                )
                val markCount = rp.record[holeIndex]!!.m_count
                for (player in 0 until rp.players) {
                    outString.append(
                        String.format(
                            Locale.getDefault(), "%d %d %d %d ",
                            rp.record[holeIndex]!!.result[player]!!.score,
                            rp.record[holeIndex]!!.result[player]!!.putting,
                            rp.record[holeIndex]!!.result[player]!!.out_bound,
                            rp.record[holeIndex]!!.result[player]!!.hazard
                        )
                    )
                    //표시 지점은 첫 번째 선수만 저장
                    if (player == 0) {
                        // Player 0's line ends with the mark count, then an x, y and club triple
                        // for each mark; other players always write 0.
                        outString.append(String.format(Locale.getDefault(), "%d", markCount))
                        for (m in 0 until markCount) {
                            outString.append(
                                String.format(
                                    Locale.getDefault(), " %.6f %.6f %d",
                                    rp.record[holeIndex]!!.mark.x[m],
                                    rp.record[holeIndex]!!.mark.y[m],
                                    rp.record[holeIndex]!!.mark.club[m]
                                )
                            )
                        }
                        outString.append("\r\n")
                    } else {
                        outString.append("0\r\n")
                    }
                }
            }
        }

        try {
            val stream = FileOutputStream(file)
            try {
                stream.write(outString.toString().toByteArray(Charsets.UTF_8))
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }
        // Only set after the write succeeded; a failure returns false and leaves the flag as it
        // was.
        recordModified = true
        return true
    }

    fun DeleteRecord(index: Int): Boolean {
        val dir = GCoreMain.getAppContext().getDir("UserData", Context.MODE_PRIVATE)
        File(dir, recordList[index]!!.fileName).delete()

        //지운 자료를 뺀 목록을 다시 씀
        val outString = StringBuilder()
        for (i in 0 until recordListMax) {
            if (i != index) {
                outString.append(String.format("%s\r\n", recordList[i]!!.fileName))
            }
        }
        val file = File(dir, "DataList.dat")
        try {
            val stream = FileOutputStream(file)
            try {
                stream.write(outString.toString().toByteArray(Charsets.UTF_8))
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // The list count is cleared, so recordList must be reloaded before it is read again.
        recordListMax = 0
        recordModified = true
        // Always returns true, even when DataList.dat could not be written.
        return true
    }
}
