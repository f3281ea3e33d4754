package com.mivinex.android.demo.advance

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import com.mivinex.android.demo.GCoreCompress
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreParsing
import com.mivinex.android.demo.GCoreUserData
import java.io.IOException
import java.util.Locale

class AdvanceViewRecord : Activity() {
    companion object {
        /**
         * Fixed at 1024 slots and indexed by list position. Entries are dereferenced with !!, so a
         * clicked row must have a filled slot.
         */
        private val recordList = arrayOfNulls<_recordList_>(1024)

        private fun loadRecordInBackground(record: AdvanceViewRecord, i: Int, dialog: Dialog) {
            GCoreCompress.InitUnZipper(record.autoProgressDialog)
            try {
                // An IOException is only printed; loading goes on with whatever recordData already
                // holds.
                GetRecordData(recordList[i]!!.fileName, record.recordData)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            record.recordCourseData.map_ver = record.recordData.map_ver
            record.recordCourseData.index = i
            val nameEng = recordList[i]!!.nameEng
            if (nameEng != null && GCoreParsing.InitCourse(record.recordData.area, nameEng, record.recordCourseData, true)) {
                // The cancel flag is read only after InitCourse returns. A cancelled load marks
                // the course invalid and never notifies the handler.
                if (actCanceled) {
                    record.recordCourseData.valid = false
                } else {
                    // 코스 번호를 바꾸고 기록데이터에 코스번호를 추가한다.
                    if (record.recordData.version >= 30 && record.recordData.version <= 99) {
                        // courseNumber is filled from index 0 in the order of recordCourseData's
                        // courses, not the record's. Each course takes the first record course
                        // name that matches it exactly, with case counting. Example: if course_cap
                        // is [A, B, C] and the record holds C and A, the result is [0, 2].
                        var i_nc = 0
                        for (i_cc in 0 until record.recordCourseData.course_cnt) {
                            for (i_ac in 0 until record.recordData.courseCount) {
                                if (record.recordCourseData.course_cap[i_cc].equals(record.recordData.courseNameCap[i_ac], ignoreCase = false)) {
                                    record.recordData.courseNumber[i_nc] = i_cc
                                    i_nc++
                                    break;
                                }
                            }
                        }
                    }

                    record.recordCourseData.clubname_kr = recordList[i]!!.nameKor
                    record.currPlayer = 0
                    autoProgressHandler!!.sendEmptyMessage(0)
                }
            }
            // Runs on every path, including failure and cancel, so the dialog always closes and
            // the next load starts uncancelled.
            dialog.dismiss()
            actCanceled = false
        }

        private fun onRecordItemClick(record: AdvanceViewRecord, av: AdapterView<*>, v: View, position: Int, id: Long) {
            // The row position is ORed into the low bits beside bit 16. This keeps the two apart
            // while position stays below 0x10000, which the 1024-slot recordList guarantees.
            val dialog: Dialog? = record.onViewRecordDialog(0x00010000 or position)
            dialog!!.show()

            Thread {
                loadRecordInBackground(record, position, dialog)
            }.start()
        }

        private var autoProgressHandler: Handler? = null // MAIN --> Score
        private var actCanceled = false // 액티비티가 취소되었음이 이걸로 판단된다.
    }

    var recordData = _record_()                   // 기록 데이터
        private set
    var recordCourseData = GCoreMain.TypeCourse_()
        private set
    private var autoProgressDialog: ProgressDialog? = null
    private var currPlayer: Int = 0
    private var playedCourseCount: Int = 0              // 기록의 코스카운트
    private val countScore = IntArray(6)
    private val totalPar = IntArray(6)
    private val totalScore = IntArray(6)
    private val totalPuts = IntArray(6)
    private val totalOB = IntArray(6)
    private val totalHazard = IntArray(6)

    class _recdata_ {                   // 스코어 카드에 넘겨지는 데이터 버퍼
        @JvmField
        var m_count: Int = 0                    // 플레이어 수
        var parCount: Int = 0                   // 코스별 파카운트
        @JvmField
        var result = arrayOfNulls<GCoreMain.TypeResult_>(6)
        @JvmField
        var mark = GCoreUserData._marker_()
    }

    private fun GetHoleString(course: Int, count: Int): String {
        var s = "Hole    "
        var holesGap = 0
        for (i in 0..8) {
            holesGap = i
            if (recordCourseData.course_unit == 18) {
                // With 18-hole units, odd count values show the back nine. For example, count 1
                // gives holes 10 to 18.
                holesGap += count % 2 * 9
            } else if (recordCourseData.out_in == 1) {
                holesGap += course * recordCourseData.course_unit
            } else if (recordCourseData.max_holes >= 18 || count % 2 != 1) {
            } else {
                holesGap += recordCourseData.max_holes
            }
            // One-digit numbers get two spaces on each side and two-digit numbers get one, so
            // every column is five characters wide.
            s += if (holesGap < 9) {
                String.format(Locale.getDefault(), "  %d  ", holesGap + 1)
            } else {
                String.format(Locale.getDefault(), " %d ", holesGap + 1)
            }
        }
        return "$s Tot\n"
    }

    private fun GetParHandicapString(course: Int, count: Int): String {
        var parCnt = "Par     "
        var holeHandi = "Handi  "
        for (i in 0..8) {
            // Example: course 1 with course_unit 9 reads hole indexes 9 to 17.
            var holesGap = i + course * recordCourseData.course_unit
            if (recordCourseData.course_unit == 18 && count % 2 != 0) {
                holesGap += 9
            }

            parCnt += String.format(
                Locale.getDefault(), "  %d  ",
                recordCourseData.hole[holesGap]?.advice?.par_cnt
            )
            holeHandi += if (recordCourseData.hole[holesGap]?.advice?.handicap!! > 9) {
                String.format(
                    Locale.getDefault(), " %d ",
                    recordCourseData.hole[holesGap]?.advice?.handicap
                )
            } else {
                String.format(
                    Locale.getDefault(), "  %d  ",
                    recordCourseData.hole[holesGap]?.advice?.handicap
                )
            }

        }

        parCnt += String.format(Locale.getDefault(), "  %d", totalPar[count])

        return String.format(
            """
            %s
            %s
            
            """ .trimIndent(), parCnt, holeHandi
        )
    }

    private fun GetScoreString(player: Int, count: Int): String {
        var score = "Score  "
        var puts = "Puts    "
        var ob = "O.B.    "
        var hazard = "Haza.  "
        var holesGap: Int

        // Totals for this half are zeroed first, so calling again for the same count does not add
        // twice.
        countScore[count] = 0
        totalScore[count] = 0
        totalPuts[count] = 0
        totalOB[count] = 0
        totalHazard[count] = 0

        for (i in 0..8) {
            holesGap = i
            if (recordData.courseUnit == 18) {
                // Example with 18-hole units: count 3 reads indexes 27 to 35.
                holesGap += count / 2 * recordData.courseUnit
                holesGap += count % 2 * 9
            } else {
                holesGap += recordData.courseUnit * count
            }
            val result = recordData.record[holesGap]!!.result[player]!!
            // 0x5050 은 플레이하지 않은 홀
            if (result.score != 0x5050) {
                countScore[count]++
                score += if (result.score < 0) {
                    String.format(Locale.getDefault(), " %d ", result.score)
                } else {
                    String.format(Locale.getDefault(), "  %d  ", result.score)
                }
                totalScore[count] += result.score
                val holePt = result.putting
                puts += String.format(Locale.getDefault(), "  %d  ", holePt)
                totalPuts[count] += holePt
                val holeOB = result.out_bound
                ob += String.format(Locale.getDefault(), "  %d  ", holeOB)
                totalOB[count] += holeOB
                val holeHazard = result.hazard
                hazard += String.format(Locale.getDefault(), "  %d  ", holeHazard)
                totalHazard[count] += holeHazard
            } else {
                score += "      "
                puts += "      "
                ob += "      "
                hazard += "      "
            }
        }
        // totalPar is added to the summed scores. For example, par 36 and scores summing to 4
        // print 40.
        score += String.format(
            Locale.getDefault(),
            "  %d",
            totalScore[count] + totalPar[count]
        )
        puts += String.format(Locale.getDefault(), "  %d", totalPuts[count])
        ob += String.format(Locale.getDefault(), "   %d", totalOB[count])
        hazard += String.format(Locale.getDefault(), "   %d", totalHazard[count])

        return String.format(
            """
            %s
            %s
            %s
            %s
            
            
            """.trimIndent(), score, puts, ob, hazard
        )
    }

    private fun GetTotalString(): String {
        var tot = totalPar[0] + totalScore[0]
        var str = String.format(Locale.getDefault(), "Total: %d", tot)
        var eTot: Int
        for (i in 1 until playedCourseCount) {
            eTot = if (recordData.courseUnit == 18) {
                // With 18-hole units, two halves share one courseNumber entry. A half whose entry
                // is 0xFF adds 0 to the total.
                if (recordData.courseNumber[i / 2] != 0xFF) {
                    totalPar[i] + totalScore[i]
                } else {
                    0
                }
            } else {
                if (recordData.courseNumber[i] != 0xFF) {
                    totalPar[i] + totalScore[i]
                } else {
                    0
                }
            }
            str += String.format(Locale.getDefault(), " + %d", eTot)
            tot += eTot
        }
        str += String.format(Locale.getDefault(), " = %d\n", tot)

        var pCal = if (countScore[0] != 0) totalPuts[0].toDouble() / countScore[0].toDouble() else 0.0
        str += String.format(Locale.getDefault(), "Puts/H: %.1f", pCal)
        var pCalCnt = countScore[0]
        var pCalPut = totalPuts[0]
        for (i in 1 until playedCourseCount) {
            pCal = if (countScore[i] != 0) totalPuts[i].toDouble() / countScore[i].toDouble() else 0.0
            str += String.format(Locale.getDefault(), "+%.1f", pCal)
            pCalCnt += countScore[i]
            pCalPut += totalPuts[i]
        }

        // The overall average is weighted by holes played, not an average of the per-half values.
        // For example, 18 puts over 9 holes and 15 over 6 gives 33/15 = 2.2.
        pCal = if (pCalCnt != 0) pCalPut.toDouble() / pCalCnt.toDouble() else 0.0
        str += String.format(Locale.getDefault(), " = %.1f\n\n", pCal)

        return str
    }
}
