package com.mivinex.android.demo.advance

import android.app.Activity
import android.view.View
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreParsing
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.Locale

// Writes the recorded course data to the MyCourse directory, appending it to the course list file.
// Members used here but declared elsewhere in this class:
//   fun SetGreenData(front: GCoreMain.TypeData_?, center: GCoreMain.TypeData_?)
//   fun LoadMyCourseList() (companion object)
//   class _myCourseList_
@Suppress("KDocUnresolvedReference", "KDocUnknownTag")
class AdvanceCourseRecording : Activity(), View.OnKeyListener {
    /**
     * Recording state is shared by every instance of this activity.
     */
    companion object {
        @JvmField
        var myCourseListMax: Int = 0

        /**
         * Per-hole arrays for 18 holes. recordingMarked has 5 entries per hole, one per type in
         * recordingString order.
         */
        private val recordingPar = IntArray(18)
        private val recordingHandicap = IntArray(18)
        private val recordingMarked = IntArray(18 * 5)

        /** 홀당 최대 개수: Tee 8 / IP 8 / 벙커 32 / 워터 16 / 그린 4  */
        private val recordingMax = intArrayOf(8, 8, 32, 16, 4)
        /**
         * Type tags written to the file, in the same order as recordingMax.
         */
        private val recordingString = arrayOf("T", "I", "B", "W", "G")

        /** 그린 좌표 48점  */
        private var recordingGreenData: Array<GCoreMain.TypeData_?> = arrayOfNulls(48)

        /** 티, IP, 벙커, 워터, 그린 위치/데이터 저장 공간  */
        private var recordingTeebox: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 8)
        /**
         * Slot storage is laid out as recordingMax[type] * hole + slot, e.g. bunker slot 3 of hole
         * 2 (0-based) is at 32 * 2 + 3 = 67.
         */
        private var recordingIP: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 8)
        private var recordingBunker: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 32)
        private var recordingWater: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 16)
        private var recordingGreen: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 4)

        @JvmField
        var myCourseList: Array<_myCourseList_?> = arrayOfNulls(1024)
    }

    private var listCourse: _myCourseList_? = null
    private var recordingName: String? = null
    private val recordingTime = GCoreMain.tSYSTEMTIME()

    /**
     * 녹화한 코스 데이터 파일 저장
     * @return  항상 true
     */
    fun SaveRecordingData(): Boolean {
        var stringBuilder = StringBuilder()
        val directory = GCoreMain.appContext.getDir("MyCourse", MODE_PRIVATE)
        val datestamp = String.format(Locale.getDefault(),"%04d%02d%02d%02d%02d%02d", recordingTime.wYear, recordingTime.wMonth, recordingTime.wDay, recordingTime.wHour, recordingTime.wMinute, recordingTime.wSecond)
        // Name is the first ten stamp digits, "_", the full 14-digit stamp, then ".dat".
        val filename = String.format(Locale.getDefault(),"%04d%02d%02d%02d_%s.dat", recordingTime.wYear, recordingTime.wMonth, recordingTime.wDay, recordingTime.wHour, datestamp)
        var file = File(directory, filename)
        var tmp : Int
        var line : String?
        if(!file.exists()) {
            var areaZone = GCoreParsing.GetAreaZone(GCoreMain.longitude, GCoreMain.latitude)
            val listFile = File(directory, "MyCourseList.dat")
            if(listFile.exists()) {
                try {
                    val buffer = BufferedReader(FileReader(listFile), 64 * 1024)
                    try {
                        line = buffer.readLine()
                        while (line != null) {
                            // readLine strips line ends, so CRLF is added back before the whole
                            // list is rewritten with the new entry last.
                            line = String.format("%s\r\n", line)
                            stringBuilder.append(line)
                            try {
                                line = buffer.readLine()
                            } catch (ex: IOException) {
                                ex.printStackTrace()
                                line = null
                            }
                        }
                        buffer.close()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }
                } catch (ex: FileNotFoundException) {
                    ex.printStackTrace()
                }
            }
            // List entry: area zone, data filename, stamp, quoted name. A null recordingName is
            // written as "null".
            stringBuilder.append(String.format(Locale.getDefault(),"%d %s %s \"%s\"\r\n", areaZone, filename, datestamp, recordingName))
            try {
                val outputStream1 = FileOutputStream(listFile)
                try {
                    // toByteArray() encodes as UTF-8.
                    outputStream1.write(stringBuilder.toString().toByteArray())
                    outputStream1.close()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }
            } catch (ex: FileNotFoundException) {
                ex.printStackTrace()
            }
            try {
                LoadMyCourseList()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            // 리스트에 마지막으로 추가된 코스
            listCourse = myCourseList[myCourseListMax - 1]
            GCoreParsing.myCourseChanged = true

            // 파일명 다시 생성.
            file = File(directory, filename)
        }
        var pSour : Array<GCoreMain.TypeData_?>
        var index : Int
        var idx : Int
        var x : Double
        var y : Double
        stringBuilder = StringBuilder()
        var hole = 0
        while (hole < 18) {
            // 타격 정보
            var type = 0
            while (type < 2) {
                // Start values lie above any longitude or latitude, so the first marked point
                // always replaces them.
                x = 180.0e2
                y = 90.0e2
                pSour = if (type == 0)  recordingTeebox else recordingIP
                if ((recordingMax[type]).also { index = it } > 0) {
                    tmp = 0
                    idx = 0
                    while (idx < index) {
                        // recordingMarked holds one bitmask per hole and type (index hole * 5 +
                        // type); bit n set means slot n was recorded.
                        if ((recordingMarked[(hole * 5) + type] and (1 shl idx)) == (1 shl idx)) {
                            if(pSour[(recordingMax[type] * hole) + idx]!!.x < x) x = pSour[(recordingMax[type] * hole) + idx]!!.x
                            if(pSour[(recordingMax[type] * hole) + idx]!!.y < y) y = pSour[(recordingMax[type] * hole) + idx]!!.y
                            tmp++
                        }
                        idx++
                    }
                } else {
                    tmp = 0
                }
                // A "T" or "I" line is written only when at least one slot is marked. Each marked
                // point is then stored as its offset from the min corner in millionths, truncated,
                // e.g. x 127.0001234 with min 127.0 gives 123.
                if(tmp != 0) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%s 1 %d %.4f %.4f\r\n", recordingString[type], tmp, x, y))
                    if (recordingMax[type] > 0) {
                        var j = 0
                        while (j < recordingMax[type]) {
                            if ((recordingMarked[hole * 5 + type] and (1 shl j)) == (1 shl j)) {
                                stringBuilder.append(
                                    String.format(
                                        Locale.getDefault(), " %d %d",
                                        ((pSour[(recordingMax[type] * hole) + j]!!.x - x) * 1e6).toInt(),
                                        ((pSour[(recordingMax[type] * hole) + j]!!.y - y) * 1e6).toInt()
                                    )
                                )
                            }
                            j++
                        }
                    }
                    stringBuilder.append("\r\n")
                }
                type++
            }

            // 벙커, 워터
            type = 2
            while (type < 4) {
                pSour = if (type == 2) recordingBunker else recordingWater
                index = 1
                idx = 0
                tmp = 0
                // Bunker and water slots are read in pairs (tmp, tmp+1), stepping by 2; each pair
                // is one hazard. Two marked slots write a min corner plus two point lines, and a
                // single marked slot writes its own point with the fixed " 0 0 5 5" extent.
                while (tmp < recordingMax[type]) {
                    if ((recordingMarked[(hole * 5) + type] and (1 shl tmp)) == (1 shl tmp)) {
                        if ((recordingMarked[(hole * 5) + type] and (1 shl (tmp + 1))) == (1 shl (tmp + 1))) {
                            x = pSour[(recordingMax[type] * hole) + tmp]!!.x
                            y = pSour[(recordingMax[type] * hole) + tmp]!!.y
                            if(pSour[(recordingMax[type] * hole) + tmp + 1]!!.x < x) x = pSour[(recordingMax[type] * hole) + tmp + 1]!!.x
                            if(pSour[(recordingMax[type] * hole) + tmp + 1]!!.y < y) y = pSour[(recordingMax[type] * hole) + tmp + 1]!!.y
                            stringBuilder.append(String.format(Locale.getDefault(),"%s %d 2 %.4f %.4f\r\n", recordingString[type], index, x, y))
                            stringBuilder.append(
                                String.format(
                                    Locale.getDefault(), " %d %d",
                                    ((x + pSour[(recordingMax[type] * hole) + tmp]!!.x) * 1e6).toInt(),
                                    ((y + pSour[(recordingMax[type] * hole) + tmp]!!.y) * 1e6).toInt()
                                )
                            )
                            stringBuilder.append(
                                String.format(
                                    Locale.getDefault(), " %d %d\r\n",
                                    ((x + pSour[(recordingMax[type] * hole) + tmp + 1]!!.x) * 1e6).toInt(),
                                    ((y + pSour[(recordingMax[type] * hole) + tmp + 1]!!.y) * 1e6).toInt()
                                )
                            )
                        } else {
                            stringBuilder.append(
                                String.format(
                                    Locale.getDefault(),
                                    "%s %d 2 %.4f %.4f\r\n",
                                    recordingString[type],
                                    index,
                                    pSour[(recordingMax[type] * hole) + tmp]!!.x,
                                    pSour[(recordingMax[type] * hole) + tmp]!!.y
                                )
                            )
                            stringBuilder.append(" 0 0 5 5\r\n")
                        }
                        // Hazard numbers run from 1 per type and hole and advance only when a
                        // hazard is written.
                        index++
                    } else if ((recordingMarked[(hole * 5) + type] and (1 shl (tmp + 1))) == (1 shl (tmp + 1))) {
                        stringBuilder.append(
                            String.format(
                                Locale.getDefault(),
                                "%s %d 2 %.4f %.4f\r\n",
                                recordingString[type],
                                index,
                                pSour[(recordingMax[type] * hole) + tmp + 1]!!.x,
                                pSour[(recordingMax[type] * hole) + tmp + 1]!!.y
                            )
                        )
                        stringBuilder.append(" 0 0 5 5\r\n")
                        index++
                    }
                    tmp += 2
                }
                type++
            }

            // 그린
            index = 1
            tmp = 0
            // Green slots pair as front (tmp) and center (tmp+1), matching SetGreenData(front,
            // center). Here type is only a flag: 0 skips output, so a front without a center
            // writes nothing.
            while (tmp < recordingMax[4]) {
                type = 1
                if ((recordingMarked[(hole * 5) + 4] and (1 shl tmp)) == (1 shl tmp)) {
                    if ((recordingMarked[(hole * 5) + 4] and (1 shl (tmp + 1))) == (1 shl (tmp + 1))) {
                        SetGreenData(
                            recordingGreen[(recordingMax[4] * hole) + tmp],
                            recordingGreen[(recordingMax[4] * hole) + tmp + 1]
                        )
                    } else {
                        type = 0
                    }
                } else if ((recordingMarked[(hole * 5) + 4] and (1 shl (tmp + 1))) == (1 shl (tmp + 1))) {
                    //  그린 중심에서 x 로 0.0005 떨어진 위치를 임의로 만들어 그린 데이터 생성.
                    val terrain = GCoreMain.TypeData_()
                    // Only the center is marked, so a front is made 0.0005 east of it (5.0 * 1e-4
                    // added to x).
                    terrain.x = recordingGreen[(recordingMax[4] * hole) + tmp+1]!!.x + 5.0 * 1.0e-4
                    terrain.y = recordingGreen[(recordingMax[4] * hole) + tmp+1]!!.y
                    SetGreenData(terrain, recordingGreen[(recordingMax[4] * hole) + tmp + 1])
                } else {
                    type = 0
                }
                if(type != 0) {
                    // All 48 recordingGreenData entries must be non-null after SetGreenData, or
                    // the !! reads throw. Their min x and y go in the "G" header.
                    x = recordingGreenData[0]!!.x
                    y = recordingGreenData[0]!!.y
                    var j = 1
                    while(j < 48) {
                        if(recordingGreenData[j]!!.x < x) x = recordingGreenData[j]!!.x
                        if(recordingGreenData[j]!!.y < y) y = recordingGreenData[j]!!.y
                        j++
                    }
                    stringBuilder.append(String.format(Locale.getDefault(), "%s %d %d %.4f %.4f", recordingString[4], index, 48, x, y))
                    j = 0
                    while(j < 48) {
                        // Breaks before pairs 0, 20 and 40, so the header line ends and rows hold
                        // 20, 20 and 8 pairs.
                        if (j % 20 == 0) stringBuilder.append("\r\n")
                        stringBuilder.append(String.format(Locale.getDefault(), " %d %d", ((recordingGreenData[j]!!.x + x) * 1e6).toInt(), ((recordingGreenData[j]!!.y + y) * 1e6).toInt()))
                        j++
                    }
                    stringBuilder.append("\r\n")

                    // The center slot tmp+1 is always marked when this runs, whether it was paired
                    // or alone.
                    stringBuilder.append(String.format(Locale.getDefault(), "GC %d 1 %.4f %.4f\r\n", index, recordingGreen[(recordingMax[4] * hole) + tmp + 1]!!.x, recordingGreen[(recordingMax[4] * hole) + tmp + 1]!!.y))
                    stringBuilder.append(" 0 0\r\n")
                    index++
                }
                tmp += 2
            }

            // Par 등
            stringBuilder.append(String.format(Locale.getDefault(),"A %d %d 0\r\n \"NONE\"\r\n", recordingPar[hole], recordingHandicap[hole]))

            // Hole
            stringBuilder.append(String.format(Locale.getDefault(),"EOF 1 %d\r\n", hole + 1))
            hole++
        }
        try {
            val outputStream = FileOutputStream(file)
            try {
                outputStream.write(stringBuilder.toString().toByteArray())
                outputStream.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        }
        // I/O failures are only printed. The result is true either way.
        return true
    }

}
