package com.mivinex.android.demo.advance

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.R
import java.util.Locale

/**
 * Shows one player's per-hole record in 9-hole blocks, with score, putts, OB and hazard rows and a
 * total column.
 */
class AdvanceViewRecord: Activity() {

    // define for View Record
    class _recdata_ {
        /** カウント  */
        @JvmField
        var m_count = 0
        /** 各ホールの規定打数  */
        var parCount = 0
        /** 各プレーヤーの概要  */
        @JvmField
        var result = arrayOfNulls<GCoreMain.TypeResult_>(6)
        @JvmField
        var mark = GCoreUserData._marker_()
    }

    private var recordCurrCourse = 0        // 現在、タップしたE/Wの値
    private var recordCurrHole = 0          // 現在、タップしたホールの値
    private var currPlayer = 0              // タップしたプレーヤーの値
    private var secondCourse = false

    private var recordCourse: TextView? = null
    private var recordScoreLabel: TextView? = null
    private var recordHole: Button? = null
    private var recordPar: Button? = null
    /**
     * Per-block totals; a block index must stay below 6.
     */
    private val countScore = IntArray(6)
    private val totalPar = IntArray(6)
    private val totalScore = IntArray(6)
    private val totalPuts = IntArray(6)
    private val totalOB = IntArray(6)
    private val totalHazard = IntArray(6)

    private val changedScore = BooleanArray(6)
    private val changedPuts = BooleanArray(6)
    private val changedOB = BooleanArray(6)
    private val changedHazard = BooleanArray(6)

    inner class ViewRecordScore internal constructor(context: AdvanceViewRecord) : View(context) {

        @Throws(NullPointerException::class)
        fun DrawScoreByCourse(canvas: Canvas, paint: Paint?, x: Int, y: Int, course: Int, count: Int) {
            // Cell width is 24dp on displays up to 320px wide; otherwise nine cells share the
            // width left after 120dp, e.g. 720px at density 2 gives (720 - 240) / 9 = 53px.
            var rectW = (24 * GCoreMain.dispDensity).toInt()
            if (GCoreMain.displayWidth > 320) {
                rectW = ((GCoreMain.displayWidth - 120 * GCoreMain.dispDensity) / 9).toInt()
            }
            var rectIdx = 0
            var tempValue: Int
            // The totals are shared fields indexed by block, so they are reset here or a redraw
            // would add to the previous values.
            countScore[count] = 0
            totalPar[count] = 0
            totalScore[count] = 0
            totalPuts[count] = 0
            totalOB[count] = 0
            totalHazard[count] = 0
            var ii = 0
            while (ii <= 8) {
                rectIdx = ii + recordData.courseUnit * course
                // 18ホール単位の場合、奇数番目は後半9ホールの値を読む
                if (recordData.courseUnit == 18 && count % 2 != 0) rectIdx += 9
                // With valid course data, par is read from the course holes; otherwise it comes
                // from the per-hole records at the same index as the scores.
                if (recordCourseData.valid) {
                    tempValue = recordCourseData.hole[rectIdx]?.advice?.par_cnt!!
                    totalPar[count] += tempValue
                } else {
                    // For 18-hole units, blocks pair up as front and back nine of one course, e.g.
                    // count 3 and ii 0 gives 1 * 18 + 0 + 9 = 27.
                    rectIdx = if (recordData.courseUnit == 18) count / 2 * recordData
                        .courseUnit + ii + count % 2 * 9
                    else ii + recordData.courseUnit * count
                    totalPar[count] += recordData.record[rectIdx]!!.parCount
                }
                rectIdx = if (recordData.courseUnit == 18) count / 2 * recordData
                    .courseUnit + ii + count % 2 * 9
                else ii + recordData.courseUnit * count
                // 20560: スコア未入力
                if (recordData.record[rectIdx]!!
                        .result[currPlayer]!!.score != 20560) {
                    // Only holes with an entered score count toward the score, putt, OB and hazard
                    // totals; par is summed over all nine holes.
                    countScore[count]++
                    val scoreStr = String.format(Locale.getDefault(), "%d",
                        recordData.record[rectIdx]!!.result[currPlayer]!!.score)
                    totalScore[count] += recordData.record[rectIdx]!!.result[currPlayer]!!.score
                    canvas.drawText(
                        scoreStr,
                        (x + ii * rectW).toFloat(),
                        y + 98 * GCoreMain.dispDensity, paint!!
                    )
                    val puttsStr = String.format(Locale.getDefault(), "%d",
                        recordData.record[rectIdx]!!.result[currPlayer]!!.putting)
                    totalPuts[count] += recordData.record[rectIdx]!!.result[currPlayer]!!.putting
                    canvas.drawText(
                        puttsStr,
                        (x + ii * rectW).toFloat(),
                        y + 130 * GCoreMain.dispDensity, paint
                    )
                    val oBStr = String.format(Locale.getDefault(), "%d",
                        recordData.record[rectIdx]!!.result[currPlayer]!!.out_bound)
                    totalOB[count] += recordData.record[rectIdx]!!.result[currPlayer]!!.out_bound
                    canvas.drawText(
                        oBStr,
                        (x + ii * rectW).toFloat(),
                        y + 154 * GCoreMain.dispDensity, paint
                    )
                    val hazardStr = String.format(Locale.getDefault(), "%d",
                        recordData.record[rectIdx]!!.result[currPlayer]!!.hazard)
                    totalHazard[count] += recordData.record[rectIdx]!!.result[currPlayer]!!.hazard
                    canvas.drawText(
                        hazardStr,
                        (x + ii * rectW).toFloat(),
                        y + 178 * GCoreMain.dispDensity, paint
                    )
                }
                ii++
            }
            // Score values are added to par, so this cell shows the block's par plus the summed
            // scores.
            var totalStr = String.format(Locale.getDefault(), "%d", totalPar[count] + totalScore[count])
            canvas.drawText(
                totalStr, (x + 9 * rectW + 8 * GCoreMain.dispDensity).toFloat(),
                y + 98 * GCoreMain.dispDensity, paint!!
            )
            totalStr = String.format(Locale.getDefault(), "%d", totalPuts[count])
            canvas.drawText(
                totalStr, (x + 9 * rectW + 8 * GCoreMain.dispDensity).toFloat(),
                y + 130 * GCoreMain.dispDensity, paint
            )
            totalStr = String.format(Locale.getDefault(), "%d", totalOB[count])
            canvas.drawText(
                totalStr, (x + 9 * rectW + 8 * GCoreMain.dispDensity).toFloat(),
                y + 154 * GCoreMain.dispDensity, paint
            )
            totalStr = String.format(Locale.getDefault(), "%d", totalHazard[count])
            canvas.drawText(
                totalStr, (x + 9 * rectW + 8 * GCoreMain.dispDensity).toFloat(),
                y + 178 * GCoreMain.dispDensity, paint
            )
        }

        fun DrawScoreBase(canvas: Canvas, paint: Paint, x: Int, y: Int, course: Int, count: Int) {
            var rectW = (24 * GCoreMain.dispDensity).toInt()
            val rectH = (24 * GCoreMain.dispDensity).toInt()
            // The default 304dp is the 56dp label column, nine 24dp cells and a 32dp total column;
            // on wider displays the total column becomes 48dp.
            var totalX = (304 * GCoreMain.dispDensity).toInt()
            if (GCoreMain.displayWidth > 320) {
                rectW = ((GCoreMain.displayWidth - 120 * GCoreMain.dispDensity) / 9).toInt()
                totalX = (rectW * 9 + 104 * GCoreMain.dispDensity).toInt()
            }
            paint.setStyle(Paint.Style.STROKE)
            paint.setColor(Color.BLACK)
            canvas.drawRect(
                x.toFloat(),
                y.toFloat(), (x + totalX).toFloat(), y + 184 * GCoreMain.dispDensity, paint
            )
            var ii = 0
            // Ten lines bound the nine hole columns to the right of the 56dp label column.
            while (ii <= 9) {
                canvas.drawLine(
                    x + 56 * GCoreMain.dispDensity + (ii * rectW).toFloat(),
                    y.toFloat(),
                    x + 56 * GCoreMain.dispDensity + (ii * rectW).toFloat(),
                    y + 184 * GCoreMain.dispDensity, paint
                )
                ii++
            }
            var jj = 1
            // Three row lines under the top edge, and three more shifted down 88dp for the lower
            // rows.
            while (jj <= 3) {
                canvas.drawLine(
                    x.toFloat(),
                    (y + jj * rectH).toFloat(),
                    (x + totalX).toFloat(),
                    (y + jj * rectH).toFloat(), paint
                )
                canvas.drawLine(
                    x.toFloat(),
                    y + 88 * GCoreMain.dispDensity + (jj * rectH).toFloat(),
                    (x + totalX).toFloat(),
                    y + 88 * GCoreMain.dispDensity + (jj * rectH).toFloat(), paint
                )
                jj++
            }
            // マス目の描画 OK

            paint.setStyle(Paint.Style.FILL)
            paint.setColor(Color.BLACK)
            paint.setTextSize(16 * GCoreMain.dispDensity)
            paint.setTextAlign(Paint.Align.CENTER)
            try {
                DrawScoreByCourse(
                    canvas, paint,
                    if (GCoreMain.displayWidth > 320) (x + rectW / 2 + 56 * GCoreMain.dispDensity).toInt()
                    else (x + 66 * GCoreMain.dispDensity).toInt(), y, course, count
                )
            } catch (e: NullPointerException) {
            }
        }

        fun DrawHoleButtons() {
            // コースデータが有効な場合のみ、図解ホールの情報を再セット
            if (recordCourseData.valid) {
                try {
                    GCoreMapDisplay.InitHole(recordCourseData, recordCurrCourse, recordCurrHole)
                } catch (e: NullPointerException) {
                }

            }
            recordCourse!!.text = String.format(
                "%s %s", getString(R.string.system_course),
                recordCourseData.coursename[recordCurrCourse]
            )

            if (recordData.record[recordData.h_offset]!!.result[currPlayer]!!.score != 20560) {
                val strTebiki = resources.getTextArray(R.array.str_scores)
                recordScoreLabel!!.text = String.format(
                    "%s: %s",
                    getString(R.string.system_score),
                    strTebiki[recordData.record[recordData.h_offset]!!.result[currPlayer]!!.score + 4]
                )
            } else {
                recordScoreLabel!!.text = String.format("%s:", getString(R.string.system_score))
            }

            // One-based hole number, e.g. hole index 2 on course 1 with out_in 1 shows 3 + 9 = 12.
            var holeIdx = recordCurrHole + 1 + recordCurrCourse * recordCourseData.out_in * 9
            // On the second course the number continues after the first course's max_holes.
            if (secondCourse) holeIdx += recordCourseData.max_holes
            recordHole!!.text = String.format(Locale.getDefault(), "Hole: %d", holeIdx)
            if (recordCourseData.valid) {
                recordPar!!.text = String.format(
                    Locale.getDefault(), "Par: %d",
                    recordCourseData.hole[recordCourseData.h_offset]?.advice?.par_cnt
                )
            } else {
                recordPar!!.text = String.format(
                    Locale.getDefault(), "Par: %d",
                    recordData.record[recordData.h_offset]!!.parCount
                )
            }
        }

        /** スコア変更の反映を取消.  */
        fun ClearRecordChangedScore(player: Int) {
            // Resets only this player's change flags; player must be 0 to 5.
            changedScore[player] = false
            changedPuts[player] = false
            changedOB[player] = false
            changedHazard[player] = false
        }

    }

}
