package com.mivinex.android.demo.advance

import android.app.Activity
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMain.Companion.dispDensity
import com.mivinex.android.demo.GCoreMain.Companion.displayWidth
import com.mivinex.android.demo.R
import java.util.Locale

class AdvanceViewRecord : Activity() {

    private var recordData: _record_ = _record_()  // 뷰레코드 파일 정보
    private var recordCourseData: GCoreMain.TypeCourse_ = GCoreMain.TypeCourse_()  // 골프장 정보
    private val recordPlayers: Array<Button?> = arrayOfNulls<Button>(6)  // 선수 버튼
    private val recordScores: Array<Button?> = arrayOfNulls<Button>(6)  // 스코어 표시 버튼
    private val recordDeleteIndex: IntArray = IntArray(6)  // 타수 삭제 버튼 인덱스
    private val totalPar: IntArray = IntArray(6)  // 파 총계
    private var currPlayer: Int = 0  // 현재 선수

    /**
     * Builds the plain-text scorecard for recordList[index]. The date is the first 11 characters
     * of fileName, so a shorter name throws. Up to four course slots are read.
     */
    private fun GetScorecardString(index: Int): String {
        val sb = StringBuilder(
            String.format(
                "%s %s\n%s %s\n\n",
                getString(R.string.main_course),
                recordList[index]!!.nameKor,
                getString(R.string.gps_date),
                recordList[index]!!.fileName!!.substring(0, 11)
            )
        )
        val p: Int = recordData.players
        for (i in 0 until p) {
            // A player name line is written only when there is more than one player.
            if (recordData.players > 1) {
                sb.append(String.format("%s %s\n", getString(R.string.system_player), recordData.playerNames[i]))
            }
            for (j in 0..3) {
                // 255 marks an empty course slot
                if (recordData.courseNumber[j] != 255 && recordData.courseNumber[j] < recordCourseData.course_cnt) {
                    if (recordCourseData.course_unit == 18) {
                        // an 18-hole course is written as two halves of nine holes
                        sb.append(
                            String.format(
                                "%s %s\n\n",
                                getString(R.string.system_course),
                                recordCourseData.coursename[recordData.courseNumber[j]]
                            )
                        )
                        // Slot j of an 18-hole course becomes sections j * 2 and j * 2 + 1, and
                        // each gets its own header.
                        sb.append(GetHoleString(recordData.courseNumber[j], j * 2))
                        sb.append(GetParHandicapString(recordData.courseNumber[j], j * 2))
                        sb.append(GetScoreString(i, j * 2))
                        sb.append(
                            String.format(
                                "%s %s\n\n",
                                getString(R.string.system_course),
                                recordCourseData.coursename[recordData.courseNumber[j]]
                            )
                        )
                        sb.append(GetHoleString(recordData.courseNumber[j], j * 2 + 1))
                        sb.append(GetParHandicapString(recordData.courseNumber[j], j * 2 + 1))
                        sb.append(GetScoreString(i, j * 2 + 1))
                    } else {
                        sb.append(
                            String.format(
                                "%s %s\n",
                                getString(R.string.system_course),
                                recordCourseData.coursename[recordData.courseNumber[j]]
                            )
                        )
                        sb.append(GetHoleString(recordData.courseNumber[j], j))
                        sb.append(GetParHandicapString(recordData.courseNumber[j], j))
                        sb.append(GetScoreString(i, j))
                    }
                }
            }
            // A total is written once per player, after all of that player's courses.
            sb.append(GetTotalString())
        }
        return sb.toString()
    }

    private fun GetPlayerButton(): Button {
        // 90x40dp, single line, with long names cut with an ellipsis at the end.
        val sb: Button = Button(this@AdvanceViewRecord)
        sb.setLayoutParams(
            LinearLayout.LayoutParams(
                (90 * dispDensity).toInt(),
                (40 * dispDensity).toInt()
            )
        )

        sb.setTypeface(Typeface.DEFAULT_BOLD)
        sb.setSingleLine()
        sb.setEllipsize(TextUtils.TruncateAt.END)
        // This padding is in raw pixels and is not scaled by density.
        sb.setPadding(4, sb.getPaddingTop(), 6, sb.getPaddingBottom())
        return sb
    }

    /**
     * Finds the tapped button by identity among the active players. An unknown button, or the
     * current player, returns before any redraw.
     */
    private fun SetCurrentPlayer(sb: Button) {
        var i: Int
        i = 0
        while (i < recordData.players) {
            if (sb != recordPlayers[i]) {
                i++
                continue
            }
            break
        }
        if (i >= recordData.players) return
        if (currPlayer == i) return
        currPlayer = i
        // Buttons are restyled first, then the score view gets the new current score.
        SetPlayersButton()
        viewRecordScore!!.SetRecordCurrentScore(recordCourseData)
        // The flag is raised before invalidate() so it is already set when the redraw is
        // requested.
        setNeedsUpdate = true
        viewRecordScore!!.invalidate()
    }

    /**
     * The current player's button is 90dp wide and blue, and the others shrink to 46dp. Entries 0
     * until players must already be created, and with no players nothing changes.
     */
    private fun SetPlayersButton() {
        var i: Int
        val p: Int = recordData.players
        if (p <= 0) return
        i = 0
        while (true) {
            val sb: Button? = recordPlayers[i]
            sb!!.setTextColor(0xff000000.toInt())
            val sp: ViewGroup.LayoutParams = recordPlayers[i]!!.getLayoutParams()
            if (i == currPlayer) {
                sp.width = (90 * dispDensity).toInt()
                recordPlayers[i]!!.setLayoutParams(sp)
                recordPlayers[i]!!.setTextColor(0xff0000ff.toInt())
            } else {
                sp.width = (46 * dispDensity).toInt()
                recordPlayers[i]!!.setLayoutParams(sp)
            }
            if (i + 1 >= p) break
            i++
        }

        return
    }

    /**
     * Builds one nine-hole block for a course. count is the section slot, and it indexes the
     * six-entry totalPar, recordScores and recordDeleteIndex arrays, so it must stay below 6.
     */
    private fun GetLayoutScoreItem(course: Int, count: Int): LinearLayout {
        var hole_space_nor: Int = (8 * dispDensity).toInt()
        var hole_width_nor: Int = (24 * dispDensity).toInt()
        val hole_height: Int = (24 * dispDensity).toInt()
        var tsv: TextView?

        val llTop: LinearLayout = LinearLayout(this@AdvanceViewRecord)
        llTop.setOrientation(LinearLayout.VERTICAL)

        // At 320 px or less the fixed 24dp hole cells and 8dp spacer are kept.
        if (displayWidth > 320) {
            // Nine hole cells share the width left after 120dp of fixed columns. For example,
            // displayWidth 1080 at density 3 gives (1080 - 360) / 9 = 80 px per hole, and the left
            // spacer becomes (1080 - 312 - 720) / 2 = 24 px.
            hole_width_nor = ((displayWidth - 120 * dispDensity) / 9).toInt()
            hole_space_nor = ((displayWidth - 104 * dispDensity - hole_width_nor * 9) / 2).toInt()
        }

        var llAv: LinearLayout? = LinearLayout(this@AdvanceViewRecord)
        tsv = TextView(this@AdvanceViewRecord)
        tsv!!.setTextColor(-0x1000000)
        tsv.setTextSize(18f)
        var s: String =
            String.format("%s %s", getString(R.string.system_course), recordCourseData.coursename[course])
        tsv.setText(s)
        tsv.setPadding((4 * dispDensity).toInt(), 0, 0, 0)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x43246a)
        val lp: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                (displayWidth - 110 * dispDensity).toInt(),
                (30 * dispDensity).toInt()
            )
        lp.setMargins(hole_space_nor, (2 * dispDensity).toInt(), 0, 0)
        llAv.addView(tsv, lp)
        llAv.addView(View(this@AdvanceViewRecord), (20 * dispDensity).toInt(), (12 * dispDensity).toInt())
        val sb: Button = Button(this@AdvanceViewRecord)
        sb.setTextSize(15f)
        sb.setText(R.string.system_delete)
        sb.setTextColor(-0x10000)
        sb.setTypeface(Typeface.DEFAULT_BOLD)
        sb.setGravity(android.view.Gravity.CENTER)
        sb.setPadding(0, 0, 0, 0)
        // The listener receives the section slot count, not the course number.
        sb.setOnClickListener(View.OnClickListener { v -> getLayoutScoreItemLambda11(this@AdvanceViewRecord, count, v) })
        llAv.addView(sb, (74 * dispDensity).toInt(), (40 * dispDensity).toInt())
        llTop.addView(llAv)
        llTop.addView(View(this@AdvanceViewRecord), (20 * dispDensity).toInt(), (4 * dispDensity).toInt())
        llAv = LinearLayout(this@AdvanceViewRecord)
        var hole: Int
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("Hole")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        // The range runs to 9, but the break after j = 8 stops it at nine hole cells plus the
        // Total cell.
        for (j in 0..9) {
            // An 18-hole course shifts odd slots by 9. With out_in == 1, numbering continues
            // across courses by course_unit. A course under 18 holes shifts odd slots by
            // max_holes. Otherwise numbering starts at 0, and hole + 1 is what is shown.
            hole = if (recordCourseData.course_unit == 18) {
                j + 9 * (count % 2)
            } else if (recordCourseData.out_in == 1) {
                j + recordCourseData.course_unit * course
            } else if (recordCourseData.max_holes < 18 && count % 2 == 1) {
                j + recordCourseData.max_holes
            } else {
                j
            }
            tsv = TextView(this@AdvanceViewRecord)
            tsv.setGravity(android.view.Gravity.CENTER)
            tsv.setBackgroundColor(-0x2c4225)
            tsv.setTextSize(16f)
            s = String.format(Locale.getDefault(), "%d", hole + 1)
            tsv.setText(s)
            tsv.setTextColor(-0x1000000)
            llAv.addView(tsv, hole_width_nor, hole_height)
            if (j + 1 > 8) {
                tsv = TextView(this@AdvanceViewRecord)
                tsv.setTextSize(16f)
                // The shorter label matches the narrower 36dp total column on small screens.
                s = (if (displayWidth > 320) "Total" else "Tot")
                tsv.setText(s)
                tsv.setTextColor(-0x1000000)
                tsv.setGravity(android.view.Gravity.CENTER)
                tsv.setBackgroundColor(-0x2c4225)
                llAv.addView(
                    tsv,
                    (if (displayWidth > 320) 48 * dispDensity else 36 * dispDensity).toInt(),
                    hole_height
                )
                break
            }
        }
        llTop.addView(llAv)

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("Par")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        // Reset before summing, so rebuilding a slot does not add to an old total. For example,
        // pars 4,4,3,5,4,4,3,5,4 give 36.
        totalPar[count] = 0
        for (j: Int in 0..9) {
            // Par and handicap use their own index: j + course_unit * course, plus 9 for odd slots
            // on an 18-hole course. This can differ from the displayed hole number.
            var hole = j + recordCourseData.course_unit * course
            if (recordCourseData.course_unit == 18 && count % 2 != 0) hole += 9
            // The !! throws if the hole entry or its advice is null.
            totalPar[count] = totalPar[count] + recordCourseData.hole[hole]?.advice?.par_cnt!!
            tsv = TextView(this@AdvanceViewRecord)
            tsv.setGravity(android.view.Gravity.CENTER)
            tsv.setTextSize(16f)
            s = String.format(
                Locale.getDefault(),
                "%d",
                recordCourseData.hole[hole]?.advice?.par_cnt
            )
            tsv.setText(s)
            tsv.setTextColor(-0x1000000)
            llAv.addView(tsv, hole_width_nor, hole_height)
            if (j + 1 > 8) {
                tsv = TextView(this@AdvanceViewRecord)
                tsv.setTextSize(16f)
                s = String.format(Locale.getDefault(), "%d", totalPar[count])
                tsv.setText(s)
                tsv.setTextColor(-0x1000000)
                tsv.setGravity(android.view.Gravity.CENTER)
                llAv.addView(
                    tsv,
                    (if (displayWidth > 320) 48 * dispDensity else 36 * dispDensity).toInt(),
                    hole_height
                )
                break
            }
        }
        llTop.addView(llAv)

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("Handi")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        for (j: Int in 0..9) {
            var hole = j + recordCourseData.course_unit * course
            if (recordCourseData.course_unit == 18 && count % 2 != 0) hole += 9
            tsv = TextView(this@AdvanceViewRecord)
            tsv.setGravity(android.view.Gravity.CENTER)
            tsv.setTextSize(16f)
            s = String.format(
                Locale.getDefault(),
                "%d",
                recordCourseData.hole[hole]?.advice?.handicap
            )
            tsv.setText(s)
            tsv.setTextColor(-0x1000000)
            llAv.addView(tsv, hole_width_nor, hole_height)
            if (j + 1 > 8) break
        }
        llTop.addView(llAv)

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        val sbScore: Button? = Button(this@AdvanceViewRecord)
        sbScore!!.setTextSize(16f)
        sbScore.setText("Score")
        sbScore.setTextColor(-0xffff01)
        sbScore.setTypeface(Typeface.DEFAULT_BOLD)
        sbScore.setPadding(0, 0, 0, 0)
        var sp = LinearLayout.LayoutParams(
            (60 * dispDensity).toInt(),
            (48 * dispDensity).toInt()
        )
        sp.setMargins((6 * dispDensity).toInt(), 0, 0, 0)
        // Kept per slot so the score button can be reached outside this layout.
        recordScores[count] = sbScore
        recordScores[count]!!.setOnClickListener(View.OnClickListener { v -> getLayoutScoreItemLambda12(this@AdvanceViewRecord, v) })
        llAv.addView(sbScore, sp)

        val nbsc: View = View(this@AdvanceViewRecord)
        nbsc.setBackgroundColor(-0x19a)
        // Fills the score row across the 46dp label area and the nine hole cells.
        llAv.addView(
            nbsc,
            (46 * dispDensity + hole_width_nor * 9).toInt(),
            (40 * dispDensity).toInt()
        )
        llTop.addView(
            llAv,
            LinearLayout.LayoutParams(
                displayWidth,
                (40 * dispDensity).toInt()
            )
        )

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("Puts")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        llTop.addView(llAv)

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("O.B.")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        llTop.addView(llAv)

        llAv = LinearLayout(this@AdvanceViewRecord)
        llAv.addView(View(this@AdvanceViewRecord), hole_space_nor, hole_height)
        tsv = TextView(this@AdvanceViewRecord)
        tsv.setTextSize(16f)
        tsv.setText("Haza.")
        tsv.setTextColor(-0x1000000)
        tsv.setGravity(android.view.Gravity.CENTER_VERTICAL)
        tsv.setBackgroundColor(-0x2c4225)
        tsv.setPadding((6 * dispDensity).toInt(), 0, 0, 0)
        llAv.addView(tsv, (56 * dispDensity).toInt(), hole_height)
        llTop.addView(llAv)

        llTop.addView(View(this@AdvanceViewRecord), (12 * dispDensity).toInt(), (12 * dispDensity).toInt())

        // Maps the section slot to a course-half index, two per course. For example, course 1 with
        // slot 3 gives 1 * 2 + 1 = 3, and slot 2 gives 2.
        recordDeleteIndex[count] = course * 2 + count % 2

        return llTop
    }

    companion object {
        private var viewRecordScore: ViewRecordScore? = null
        private var setNeedsUpdate = false
        /**
         * These are companion state, so every instance of this activity shares them. recordList
         * holds at most 1024 records.
         */
        private val recordList: Array<_recordList_?> = arrayOfNulls<_recordList_>(1024)
    }

}
