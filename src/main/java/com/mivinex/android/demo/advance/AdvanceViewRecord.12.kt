package com.mivinex.android.demo.advance

import android.app.Activity
import android.content.Context
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreUserData
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Scanner
import java.util.StringTokenizer

// This file shows part of the AdvanceViewRecord class: the parsing of a saved record file
// into a record and the filling of the record list from it.
// Members used here, declared in other parts:
//   class _record_
//   class _recordList_
//   fun GetRecordData(fileName: String?, rp: _record_): Boolean
class AdvanceViewRecord : Activity() {

    class _recdata_ {
        @JvmField
        var m_count = 0
        var parCount = 0
        @JvmField
        var result = arrayOfNulls<GCoreMain.TypeResult_>(6)
        @JvmField
        var mark = GCoreUserData._marker_()
    }

    companion object {

        private val recordList = arrayOfNulls<_recordList_>(1024)

        @Throws(IOException::class)
        private fun GetRecordV30(fileName: String, rp: _record_): Boolean {
            var fileRecord: FileReader
            var retValue = false
            var token: StringTokenizer
            var index: Int
            var tempLine: String?

            val dir = GCoreMain.getAppContext().getDir("UserData", Context.MODE_PRIVATE)
            var fileset = File(dir, fileName)
            if (fileset.exists() == false)
                return retValue

            val file = File(dir, fileName)
            // The file is read twice. The raw bytes are decoded as EUC-KR only to get the Korean
            // name, while FileReader uses the default charset for the rest.
            val Korbyte = file.readBytes()
            fileRecord = FileReader(fileset)

            val inFileList = BufferedReader(fileRecord, 65536)            // 충분한 버퍼를 둔다

            // 1.1 version
            token = StringTokenizer(inFileList.readLine())
            rp.version = token.nextToken().toDouble()
            // Files outside versions 30 to 99 yield false without being parsed further.
            if (rp.version < 30 || rp.version > 99) {
                inFileList.close()
                return retValue
            }
            // 1.2 map version
            rp.map_ver = token.nextToken().toDouble()
            // 1.3 max holes (read and ignored)
            token.nextToken().toInt()

            // 1.4 zone
            rp.zone = token.nextToken().toInt()
            // 1.5 area
            rp.area = token.nextToken().toInt()
            // 1.7 name_eng
            rp.nameEng = token.nextToken()
            // 1.8 name_kor


            //temp말고 한글 골프장 명!!받아 오자!!
            val Korfis = ByteArrayInputStream(Korbyte)
            val KorisrB = InputStreamReader(Korfis, "euc-kr")
            val br = BufferedReader(KorisrB)

            var temp = br.readLine()

            // skip the six fields in front of the Korean name
            val st = Scanner(temp)
            // After the six leading fields, switching the delimiter to newline returns the rest of
            // the line, so a name containing spaces stays whole.
            st.next(); st.next(); st.next(); st.next(); st.next(); st.next()
            st.useDelimiter("\n")
            rp.nameKor = st.next()

            st.close()

            token = StringTokenizer(inFileList.readLine())

            // 2.1 start
            rp.started!!.wYear = token.nextToken().toInt()
            rp.started!!.wMonth = token.nextToken().toInt()
            rp.started!!.wDayOfWeek = token.nextToken().toInt()
            rp.started!!.wDay = token.nextToken().toInt()
            rp.started!!.wHour = token.nextToken().toInt()
            rp.started!!.wMinute = token.nextToken().toInt()
            rp.started!!.wSecond = token.nextToken().toInt()

            // 2.2 record
            var j = 0
            // All 36 slots get a fresh record before any hole is read, so unplayed holes keep
            // parCount 0.
            while (j++ < 36) {         // 최대 36홀 만큼 기록을 준비한다
                rp.record[j - 1] = _recdata_()
                rp.record[j - 1]!!.result[0] = GCoreMain.TypeResult_()
                if (j >= 36) {
                    rp.courseUnit = 9
                    rp.players = 1            // it means single player
                    rp.playerNames[0] = "MyScore"
                    break
                }
            }

            index = 0

            tempLine = inFileList.readLine()
            // Each hole takes three lines: end time, hole data, drivings. ended keeps the values
            // from the last group.
            while (tempLine != null) {
                token = StringTokenizer(tempLine)

                rp.ended!!.wYear = token.nextToken().toInt()
                rp.ended!!.wMonth = token.nextToken().toInt()
                rp.ended!!.wDayOfWeek = token.nextToken().toInt()
                rp.ended!!.wDay = token.nextToken().toInt()
                rp.ended!!.wHour = token.nextToken().toInt()
                rp.ended!!.wMinute = token.nextToken().toInt()
                rp.ended!!.wSecond = token.nextToken().toInt()

                // 2.3 Get courses
                token = StringTokenizer(inFileList.readLine())
                val tempstr = token.nextToken()
                val tempCS = tempstr.subSequence(0, 1)                // 첫 글자가 코스 이름, 나머지는 홀 번호 (예: A01)

                // Lcount reaches index only when no earlier slot holds this course letter.
                var Lcount = 0
                if (index > 0) {
                    j = 0
                    while (j++ < index) {
                        if (rp.courseNameCap[j - 1] != null) {
                            if (rp.courseNameCap[j - 1] == tempCS) {
                                break
                            }
                        }
                        ++Lcount
                    }
                }
                if (Lcount == index) {        // New Course
                    rp.courseNumber[index] = index
                    rp.courseNameCap[index] = tempCS.toString()
                    ++index
                }

                var lPos = 0
                // The letter is always present by now, so lPos - 1 is its slot.
                while (lPos++ < index) {
                    if (rp.courseNameCap[lPos - 1] != null) {
                        if (rp.courseNameCap[lPos - 1] == tempCS) {
                            break
                        }
                    }
                }

                var hole = Integer.parseInt(tempstr.subSequence(1, tempstr.length).toString())    // 3.0
                if (hole > 9)
                    rp.courseUnit = 18

                // 3.1 par / 3.2 putting
                val hole2 = (lPos - 1) * 9 + (hole - 1)
                // This returns true before courseCount and the unused courseNumber slots are set
                // below.
                if (hole2 >= 36)                // reset the max_holes
                {
                    rp.max_holes = 36
                    inFileList.close()
                    return true
                }
                // max_holes counts holes whose par was still 0, so a repeated hole is not counted
                // twice.
                if (rp.record[hole2]!!.parCount == 0) ++rp.max_holes
                var tempi = Integer.parseInt(token.nextToken())
                // Low nibble is par, high nibble is putting. Example: 67 (0x43) gives par 3 and
                // putting 4.
                rp.record[hole2]!!.parCount = tempi and 0x0f
                rp.record[hole2]!!.result[0]!!.putting = tempi and 0xf0 shr 4

                // 3.3 hazard / 3.4 out_bound
                tempi = Integer.parseInt(token.nextToken())
                rp.record[hole2]!!.result[0]!!.hazard = tempi and 0x0f
                rp.record[hole2]!!.result[0]!!.out_bound = tempi and 0xf0 shr 4

                // 3.5 score
                rp.record[hole2]!!.result[0]!!.score = Integer.parseInt(token.nextToken())
                // A score above twice the par plus one is replaced by the par. Example: with par
                // 4, any score over 9 becomes 4.
                if (rp.record[hole2]!!.result[0]!!.score > rp.record[hole2]!!.parCount * 2 + 1) rp.record[hole2]!!.result[0]!!.score = rp.record[hole2]!!.parCount

                // 3.6 # of marks & mark_position & club_selected
                val lCnt = Integer.parseInt(token.nextToken())
                rp.record[hole2]!!.m_count = lCnt
                if (lCnt > 0) {
                    tempi = 0
                    while (tempi++ < lCnt) {
                        rp.record[hole2]!!.mark.x!![tempi - 1] = java.lang.Double.parseDouble(token.nextToken())
                        rp.record[hole2]!!.mark.y!![tempi - 1] = java.lang.Double.parseDouble(token.nextToken())
                        rp.record[hole2]!!.mark.club!![tempi - 1] = Integer.parseInt(token.nextToken())
                    }
                }


                // 후처리 #1. driving
                token = StringTokenizer(inFileList.readLine())
                j = 0
                // This fills drivings[1..21]; slot 0 is never written here, and missing tokens
                // leave old values in place.
                while (j++ < 21) {
                    if (token.hasMoreTokens())
                        rp.drivings[j] = Integer.parseInt(token.nextToken())
                }
                tempLine = inFileList.readLine()
            }

            inFileList.close()
            retValue = true

            rp.courseCount = index
            // Course slots beyond the ones found, up to 4, are marked 255.
            if (index < 4) {
                j = 0
                while (j++ < 4) {
                    if (j > index)
                        rp.courseNumber[j - 1] = 255
                }
            }

            return retValue
        }

        fun ParsingRecord(index: Int, rp: _record_) {
            var i = 0
            var missed_out = 0
            var missed_in = 0
            var score_out = 0
            var score_in = 0
            var total_out = 0
            var total_in = 0


            // The post-increment test runs holes 0 to 8, which is the front nine.
            do {
                if (rp.record[i]!!.result[0]!!.score == 20560)          // 20560 marks a missed hole
                    ++missed_out
                else
                    score_out += rp.record[i]!!.result[0]!!.score + rp.record[i]!!.parCount
                total_out += rp.record[i]!!.parCount
            } while (i++ < 8)

            // The missed flags are only ever set to 1 here, never cleared, so a reused slot keeps
            // an earlier 1.
            if (missed_out != 0) recordList[index]!!.missed_out = 1
            recordList[index]!!.total_out = total_out

            // max_holes is a count used as an exclusive end, capped at 18. The back nine is read
            // only when more than nine holes were counted.
            if (9 < Math.min(rp.max_holes, 18)) {
                i = 9
                do {
                    if (rp.record[i]!!.result[0]!!.score == 20560)
                        ++missed_in
                    else
                        score_in += rp.record[i]!!.result[0]!!.score + rp.record[i]!!.parCount
                    total_in += rp.record[i]!!.parCount
                } while (++i < Math.min(rp.max_holes, 18))
            }


            if (missed_in != 0) recordList[index]!!.missed_in = 1
            recordList[index]!!.total_in = total_in

            recordList[index]!!.score = score_out + score_in
            recordList[index]!!.nameEng = rp.nameEng
            recordList[index]!!.nameKor = rp.nameKor
        }

        fun AddRecordList(index: Int, fileName: String?): Boolean {
            var ret = false
            var rp = _record_()
            // An existing slot is reused; index must be below 1024.
            if (recordList[index] == null)
                recordList[index] = _recordList_()

            // The file name is stored even when reading fails.
            recordList[index]!!.fileName = fileName
            try {
                ret = GetRecordData(fileName, rp)
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            if (!ret)
                return ret

            ParsingRecord(index, rp)

            return ret
        }
    }

}
