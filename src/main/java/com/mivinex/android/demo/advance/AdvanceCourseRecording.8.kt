package com.mivinex.android.demo.advance

import android.app.Activity
import android.content.Context
import android.view.View
import com.mivinex.android.demo.GCoreMain
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.nio.ByteBuffer
import java.util.StringTokenizer

class AdvanceCourseRecording : Activity(), View.OnKeyListener {

    companion object {
        @JvmField
        var myCourseListMax = 0
        private var sortOrder = 0
        var viewCourseRecording: ViewCourseRecording? = null
        private val recordingPar = IntArray(18)
        private val recordingHandicap = IntArray(18)
        /**
         * 18 holes times 5 kinds, indexed w * 5 + k with k in T, I, B, W, G order.
         */
        private val recordingMarked = IntArray(90)
        /**
         * Slots per hole in each point array. Hole w starts at w * h.
         */
        private val recordingMax = intArrayOf(8, 8, 32, 16, 4) //T,I,B,W,G
        /**
         * 18 holes times 4 green slots.
         */
        private var recordingGreen: Array<GCoreMain.TypeData_?> = arrayOfNulls(72)
        @JvmField
        var myCourseList: Array<_myCourseList_?> = arrayOfNulls(1024)

        @JvmStatic
        fun GetRecordingBound(index: Int, clubList: GCoreMain.TypeClublist_) {
            LoadRecordingData(index)
            var i: Int
            var ip: GCoreMain.TypeData_?
            var min_x = 180 * 100.0
            var max_x = -180 * 100.0
            var min_y = 90 * 100.0
            var max_y = -90 * 100.0
            i = 0
            while (i < 18) {
                // The stride is 8 (recordingMax[0]) per hole, so this reads each hole's first tee
                // point.
                ip = getRecordingTeebox()[i * 8]
                if (ip != null) {
                    if (ip!!.x < min_x) min_x = ip.x
                    if (ip!!.x > max_x) max_x = ip.x
                    if (ip!!.y < min_y) min_y = ip.y
                    if (ip!!.y > max_y) max_y = ip.y
                }
                i++
            }
            // lefttop takes min x and max y, and rightbot takes max x and min y, each shifted by
            // 0.005. For example, min_x 127.1 gives lefttop.x 127.095.
            clubList.lefttop.x = min_x - 0.005
            clubList.lefttop.y = max_y + 0.005
            clubList.rightbot.x = max_x + 0.005
            clubList.rightbot.y = min_y + 0.005
            // left, top, right and bottom reuse coordinates of the two corners.
            clubList.left.x = clubList.lefttop.x
            clubList.left.y = clubList.rightbot.y
            clubList.top.x = clubList.lefttop.x
            clubList.top.y = clubList.lefttop.y
            clubList.right.x = clubList.rightbot.x
            clubList.right.y = clubList.lefttop.y
            clubList.bottom.x = clubList.rightbot.x
            clubList.bottom.y = clubList.rightbot.y
        }

        @JvmStatic
        fun GetMyCourseFileName(name: String): String? {
            var i: Int
            // Loads only while the list is empty. A missing or empty file leads to a reload on
            // every call and a null return.
            if (myCourseListMax == 0) {
                try {
                    LoadMyCourseList()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            i = 0
            if (myCourseListMax > 0) {
                do {
                    // The first entry whose nameEng matches wins.
                    if (name == myCourseList[i]!!.nameEng) return myCourseList[i]!!.fileName
                    i++
                } while (i < myCourseListMax)
            }
            return null
        }

        @JvmStatic
        @Throws(IOException::class)
        fun LoadMyCourseList() {
            var st: StringTokenizer? = null
            // The count restarts at zero, so a reload replaces the list instead of appending to
            // it.
            sortOrder = 0
            var line: String?
            myCourseListMax = 0
            val context = GCoreMain.getAppContext()
            val dir = context.getDir("MyCourse", Context.MODE_PRIVATE)
            val target = File(dir, "MyCourseList.dat")

            if (target.exists()) {
                val `in` = BufferedReader(FileReader(target), 65536)
                line = `in`.readLine()

                // Capped at 1024, the size of myCourseList. Any later lines are ignored.
                while (line != null && myCourseListMax < 1024) {
                    st = StringTokenizer(line)

                    //-- format --
                    // zone §  fileName  §  nameEng §  "nameKor" §

                    myCourseList[myCourseListMax] = _myCourseList_()
                    // A line holds zone, fileName and nameEng separated by whitespace, then a
                    // quoted nameKor that may contain spaces. A bad line throws and ends the load,
                    // and the count covers only fully parsed lines.
                    myCourseList!![myCourseListMax]!!.zone = st!!.nextToken().toInt()
                    myCourseList!![myCourseListMax]!!.fileName = st!!.nextToken()
                    myCourseList!![myCourseListMax]!!.nameEng = st!!.nextToken()
                    //-- Skip to the quoted korean course name--
                    st!!.nextToken("\"\t\n\r")
                    // The previous call skipped up to the opening quote. This call returns
                    // everything up to the closing quote.
                    myCourseList[myCourseListMax]!!.nameKor = st!!.nextToken("\"")
                    // Consumes the closing quote and restores whitespace delimiters.
                    st!!.nextToken(" \t\n\r")

                    myCourseListMax++
                    line = `in`.readLine()
                } //end of while
                `in`.close()
            } //if
        }

        fun LoadRecordingData(index: Int): Boolean {
            val context = GCoreMain.getAppContext()
            val dir = context.getDir("MyCourse", Context.MODE_PRIVATE)
            // index must name a loaded entry, or the !! on a null slot throws.
            val myCourse = myCourseList[index]
            val fileName = myCourse!!.fileName
            val file = File(dir, fileName)
            //--- string에 파일내용을 옮기는 코드 ---
            var inStr: String
            try {
                var byte_size = 0
                val buf = ByteArray(2048) //버퍼
                val fis = FileInputStream(file) // input stream 열기~
                // This first pass only counts bytes so the second pass can size its buffer.
                while (fis.available() > 0) {    //끝이 아닐동안 반복~
                    val i = fis.read(buf)
                    if (i > 0) byte_size += i
                }

                fis.close()

                val fis2 = FileInputStream(file) // input stream 열기~
                val rBuffer = ByteBuffer.allocate(byte_size)
                fis2.read(rBuffer.array(), 0, byte_size) // 입력스트림으로 입력~
                inStr = String(rBuffer.array(), 0, byte_size, Charsets.UTF_8)
                fis2.close()
            } catch (e: IOException) { //에러처리~
                e.printStackTrace()
                return false
            }

            //--- End of string에 파일내용을 옮기는 코드 ---
            if (inStr.length == 0) return false

            var i = 0
            // Only the marks are cleared here, because the marks below are ORed in.
            while (i++ < 90) recordingMarked[i - 1] = 0

            val st = StringTokenizer(inStr)
            var h = 0

            var p: Array<GCoreMain.TypeData_?>?
            // one block per hole, each ending with "EOF"
            for (w in 0 until 18) {
                // Every record header is type, x, y. For point records, y is the count of lo/la
                // pairs after the two base values.
                var `val` = st.nextToken()
                var x = st.nextToken().toInt()
                var y = st.nextToken().toInt()
                // A hole ends at "EOF". An unknown type makes the load return false. Bad numbers
                // or running out of tokens throw instead of returning false.
                while (`val` != "EOF") {
                    when (`val`) {
                        "A" -> {
                            recordingPar[w] = x
                            recordingHandicap[w] = y
                            // The third number after par and handicap is read and discarded.
                            st.nextToken().toInt()
                            // These calls skip the quoted text. The whitespace-delimited call then
                            // consumes the closing quote and restores the default delimiters.
                            st.nextToken("\"")
                            st.nextToken("\"")
                            st.nextToken(" \t\n\r")
                            `val` = st.nextToken()
                            x = st.nextToken().toInt()
                            y = st.nextToken().toInt()
                            continue
                        }
                        "T", "I", "B", "W", "G", "GC" -> {
                            p = null
                            // base coordinates; the points below are offsets in millionths
                            val baseX = st.nextToken().toDouble()
                            val baseY = st.nextToken().toDouble()
                            when (`val`) {
                                "T" -> {
                                    // Sets the low y bits, one per tee point, so y = 3 gives 2^3 -
                                    // 1 = 7 (binary 111).
                                    recordingMarked[w * 5 + 0] = (Math.pow(2.0, y.toDouble()) - 1).toInt()
                                    p = getRecordingTeebox()
                                    h = recordingMax[0]
                                }
                                "I" -> {
                                    recordingMarked[w * 5 + 1] = (Math.pow(2.0, y.toDouble()) - 1).toInt()
                                    p = getRecordingIP()
                                    h = recordingMax[1]
                                }
                                "B" -> {
                                    // Each 1-based item x owns two bits, so x = 2 ORs in 3 shl 2 =
                                    // 12 (binary 1100), and x = 16 takes the top two bits of the
                                    // Int.
                                    recordingMarked[w * 5 + 2] =
                                        recordingMarked!![w * 5 + 2] or (3 shl (x - 1) * 2)
                                    p = getRecordingBunker()
                                    h = recordingMax[2]
                                }
                                "W" -> {
                                    recordingMarked!![w * 5 + 3] =
                                        recordingMarked!![w * 5 + 3] or (3 shl (x - 1) * 2)
                                    p = getRecordingWater()
                                    h = recordingMax[3]
                                }
                                "G" -> {
                                    recordingMarked!![w * 5 + 4] =
                                        recordingMarked!![w * 5 + 4] or (3 shl (x - 1) * 2)
                                    p = getRecordingGreenData()
                                    h = recordingMax[4]
                                }
                                "GC" -> {
                                    p = getRecordingGreen()
                                    h = recordingMax[4]
                                }
                            }

                            //Read point
                            if (p != null) {
                                if (y > 0) {
                                    var i = 0
                                    do {
                                        var lo = st.nextToken().toInt()
                                        var la = st.nextToken().toInt()

                                        // Only indices 0..128 are stored. Further pairs are still
                                        // read so later tokens stay aligned.
                                        if (i <= 2 * 64) {
                                            when (`val`) {
                                                "T" -> {
                                                    p!![w * h + i] = GCoreMain.TypeData_()
                                                    // Offsets are in millionths, so baseY 37.5 with la
                                                    // 1500 gives 37.5015.
                                                    p!![w * h + i]!!.y = baseY + la.toDouble() / 1000000
                                                    p!![w * h + i]!!.x = lo.toDouble() / 1000000 + baseX
                                                }
                                                "I" -> {
                                                    p!![w * h + i] = GCoreMain.TypeData_()
                                                    p[w * h + i]!!.y = baseY + la.toDouble() / 1000000
                                                    p[w * h + i]!!.x = lo.toDouble() / 1000000 + baseX
                                                }
                                                "B", "W" -> {
                                                    // Item x starts at slot (x - 1) * 2 of its hole. For
                                                    // example, hole 1 with bunker x = 3 and i = 0 gives
                                                    // 32 + 4 = 36.
                                                    p!![w * h + (x - 1) * 2 + i] = GCoreMain.TypeData_()
                                                    p[w * h + (x - 1) * 2 + i]!!.y = baseY + la.toDouble() / 1000000
                                                    p[w * h + (x - 1) * 2 + i]!!.x = lo.toDouble() / 1000000 + baseX
                                                }
                                                "GC" -> {
                                                    // GC points start one past the item's even slot,
                                                    // which G fills below. With h = 4, hole 0 and x = 1,
                                                    // G goes to slot 0 and GC starts at slot 1.
                                                    p!![w * h + (x - 1) * 2 + 1 + i] = GCoreMain.TypeData_()
                                                    p[w * h + (x - 1) * 2 + 1 + i]!!.y = baseY + la.toDouble() / 1000000
                                                    p!![w * h + (x - 1) * 2 + 1 + i]!!.x = lo.toDouble() / 1000000 + baseX
                                                }
                                                else -> {
                                                    // G points always start at index 0, so each G record
                                                    // overwrites the points of the one before.
                                                    p!![i] = GCoreMain.TypeData_()
                                                    p!![i]!!.y = baseY + la.toDouble() / 1000000
                                                    p[i]!!.x = lo.toDouble() / 1000000 + baseX
                                                }
                                            }
                                        }

                                        i++
                                    } while (i < y)
                                }
                                if (`val` == "G") {
                                    // Copies only G's first point into the even green slot of item
                                    // x. This needs a G point stored by this record or an earlier
                                    // one.
                                    getRecordingGreen()[w * h + (x - 1) * 2] = GCoreMain.TypeData_()
                                    getRecordingGreen()[w * h + (x - 1) * 2]!!.y = getRecordingGreenData()[0]!!.y
                                    getRecordingGreen()[w * h + (x - 1) * 2]!!.x = getRecordingGreenData()[0]!!.x
                                }
                                `val` = st.nextToken()
                                x = st.nextToken().toInt()
                                y = st.nextToken().toInt()
                            }
                        }
                        else -> return false
                    }
                } //loop
            }
            return true
        }

    }//end companion


    class _myCourseList_ {
        @JvmField
        var zone: Int = 0
        var fileName: String? = null
        @JvmField
        var nameEng: String? = null
        @JvmField
        var nameKor: String? = null
    }
}//end class
