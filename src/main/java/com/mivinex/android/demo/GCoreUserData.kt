/*
 * Keeps the player's per-club distance table and, for each hole row, a list of marked shot
 * positions, and uses them to pick a club, draw the shots and compute average distances.
 * SetClubNumber picks the club whose stored length is nearest a given distance, unless a club
 * chosen with SetSelectedClub is still in force near where it was chosen. SetKeyMark appends the
 * current view position as a shot and writes a trailing entry after it whose club slot holds the
 * current green index. DeleteMark keeps that trailing entry in place, and AverageDriving reads it.
 * InitUserData must run before any marker access, since marker starts as nulls.
 */
package com.mivinex.android.demo

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import java.util.Locale
import kotlin.math.abs

// do not change index!!!
object GCoreUserData {
    const val CLUB_NONE = 0
    const val CLUB_DRIVER = 1
    const val CLUB_WOOD3 = 2
    const val CLUB_WOOD5 = 3
    const val CLUB_WOOD7 = 4
    const val CLUB_WOOD9 = 5
    const val CLUB_UTIL3 = 6
    const val CLUB_UTIL4 = 7
    const val CLUB_UTIL5 = 8
    const val CLUB_IRON2 = 9
    const val CLUB_IRON3 = 10
    const val CLUB_IRON4 = 11
    const val CLUB_IRON5 = 12
    const val CLUB_IRON6 = 13
    const val CLUB_IRON7 = 14
    const val CLUB_IRON8 = 15
    const val CLUB_IRON9 = 16
    const val CLUB_PITCHING = 17
    const val CLUB_APPROACH = 18
    const val CLUB_SAND = 19
    const val CLUB_WEDGE58 = 20
    const val CLUB_WEDGE60 = 21
    /**
     * Size of every per-club array; valid club indexes run from CLUB_NONE to CLUB_WEDGE60.
     */
    const val CLUB_MAX = 22
    /**
     * Shots kept per hole row; SetKeyMark stops adding once a row holds this many.
     */
    const val MAX_MARK_POINT = 9
    @JvmField
    var club_max = 0
    /**
     * Club forced by SetSelectedClub; 0 means none, and CheckSelectedClub resets it to 0 once the
     * view moves away.
     */
    private var selectedClub = 0
    @JvmField
    var userClubLength = IntArray(CLUB_MAX)
    @JvmField
    var userAverageLength = IntArray(CLUB_MAX)
    @JvmField
    var userAverageCount = IntArray(CLUB_MAX)
    /**
     * Per-club results of AverageDriving: summed first, then divided in place, so afterwards each
     * entry is an integer mean and averageCount holds its sample count.
     */
    var averageDriving = IntArray(CLUB_MAX)
    var averageCount = IntArray(CLUB_MAX)
    // What the marks of this round have added to the stored averages so far (PlaySetScore).
    @JvmField
    var foldedDriving = IntArray(CLUB_MAX)
    @JvmField
    var foldedCount = IntArray(CLUB_MAX)
    /**
     * Club last picked by SetClubNumber or SetSelectedClub; SetKeyMark records it with each new
     * shot.
     */
    @JvmField
    var club_number = 1
    /**
     * Stored length of club_number; CheckSelectedClub uses half of it as the radius in which a
     * selected club stays active.
     */
    @JvmField
    var clubLength = 230
    @JvmField
    var club_min = 1000
    /**
     * Map position where the selected club was chosen.
     */
    private val selectedMark = GCoreMain.TypeData_()

    // 18Hole(Best Case):
    // Holeinone
    // Albatron
    // Eagle
    // Birdie
    // Par
    // Boggy
    // Double Bogy
    // Triple Bogy etc...
    class _marker_ {
        // Each array has one slot more than MAX_MARK_POINT, so with nine shots in slots 0 to 8 the
        // trailing green entry still fits in slot 9.
        @JvmField
        var x = DoubleArray(MAX_MARK_POINT + 1)
        @JvmField
        var y = DoubleArray(MAX_MARK_POINT + 1)
        @JvmField
        var club = IntArray(MAX_MARK_POINT + 1)
    }

    /**
     * One shot list per hole row, null until InitUserData fills it.
     */
    @JvmField
    var marker = arrayOfNulls<_marker_>(GCoreMain.MAX_HOLE_NUMBERS)
    /**
     * Number of shots in each row, which is also the slot of the trailing green entry; rows are
     * indexed by h_offset plus f_second.
     */
    @JvmField
    var mark_idx = IntArray(GCoreMain.MAX_HOLE_NUMBERS)
    @JvmStatic
    fun InitUserData() {
        // Allocates a fresh marker for every row, discarding earlier shots; the counts in mark_idx
        // are left as they are.
        var i = 0
        while (true) {
            marker[i++] = _marker_()
            if (i >= GCoreMain.MAX_HOLE_NUMBERS) break
        }
    }

    // 드라이브 자리에서 시작을 했을 경우
    // 드라이브 자리에서 선택 거리라서 이걸로 처리
    private fun CheckDrivingClub(cp: GCoreMain.TypeCourse_): Boolean {
        // Returns true when no shot is marked on this row yet, or when the view lies within 30 of
        // any teebox point, so the driver is allowed only from the tee.
        if (mark_idx[cp.h_offset + cp.f_second] == 0) {
            return true
        }
        var i = 0
        while (i < cp.hole[cp.h_offset]?.teebox?.count!!) {
            if (GCoreUtils.GetLength2(GCoreMapDisplay.currView, cp.hole[cp.h_offset]?.teebox?.data?.get(i)) < 30) return true
            i++
        }
        return false
    }

    private fun CheckSelectedClub(): Boolean {
        if (selectedClub == 0) return false
        // The selection holds while the view is within half the club's length of where it was
        // made; for example, clubLength 150 keeps it inside 75, and leaving that radius clears it.
        return if (GCoreUtils.GetLength2(GCoreMapDisplay.currView, selectedMark) < clubLength / 2) {
            true
        } else {
            selectedClub = 0
            false
        }
    }

    fun SetSelectedClub(number: Int) {
        club_number = number
        selectedClub = number
        selectedMark.x = GCoreMapDisplay.currView.x
        selectedMark.y = GCoreMapDisplay.currView.y
        clubLength = userClubLength[number]
    }

    @JvmStatic
    fun SetClubNumber(cp: GCoreMain.TypeCourse_, lengthIn: Double) {
        if (CheckSelectedClub()) {
            club_number = selectedClub
            return
        }
        // The distance is truncated to an integer before ToUserUnit converts it, so it compares
        // directly with userClubLength.
        val length = GCoreUtils.ToUserUnit(lengthIn.toInt())
        var min = 10000
        var number = CLUB_DRIVER
        var i = CLUB_DRIVER
        // Scans CLUB_DRIVER through CLUB_WEDGE58 for the nearest nonzero stored length; the strict
        // comparison keeps the earlier club on a tie, so 160 against a 6-iron of 170 and a 7-iron
        // of 150 picks the 6-iron. If every length is zero, the result stays CLUB_DRIVER.
        while (i < CLUB_WEDGE60) {
            if (abs(length - userClubLength[i]) < min && userClubLength[i] != 0) {
                min = abs(length - userClubLength[i])
                number = i
            }
            i++
        }

        // 드라이브 자리에서 시작을 했을 경우
        // 드라이브 자리에서 선택 거리라서 이걸로 처리
        if (number == CLUB_DRIVER && !CheckDrivingClub(cp)) {
            // Away from the tee the driver is not allowed, so the scan restarts from CLUB_WOOD3;
            // if every later length is zero, number remains CLUB_DRIVER.
            min = 10000
            i = CLUB_WOOD3
            while (i < CLUB_WEDGE60) {
                if (abs(length - userClubLength[i]) < min && userClubLength[i] != 0) {
                    min = abs(length - userClubLength[i])
                    number = i
                }
                ++i
            }
        }

        club_number = number
        clubLength = userClubLength[number]
    }

    /**
     * Runs the same nearest-length search as SetClubNumber, without the selected-club override or
     * the tee check, and changes no state.
     */
    fun GetClubNumber(lengthIn: Double): Int {
        val length = GCoreUtils.ToUserUnit(lengthIn.toInt())
        var min = 10000
        var number = CLUB_DRIVER
        var i = CLUB_DRIVER
        while (i < CLUB_WEDGE60) {
            if (abs(length - userClubLength[i]) < min && userClubLength[i] != 0) {
                min = abs(length - userClubLength[i])
                number = i
            }
            i++
        }
        return number
    }

    fun GetTeeboxLength(cp: GCoreMain.TypeCourse_, x: Double, y: Double): Double {
        var j: Int
        val ldata = GCoreMain.TypeData_()
        ldata.x = x
        ldata.y = y
        j = 0
        // Returns 100000 when the hole has no teebox points.
        var shortest = 100000.0
        while (j < cp.hole[cp.h_offset]?.teebox?.count!!) {
            val length = GCoreUtils.GetLength2(ldata, cp.hole[cp.h_offset]?.teebox?.data?.get(j))
            if (length < shortest) {
                shortest = length
            }
            ++j
        }
        return shortest
    }

    fun SetKeyMark(cp: GCoreMain.TypeCourse_): Int {
        // index selects this hole's row; a full row of MAX_MARK_POINT shots is returned unchanged.
        val index = cp.h_offset + cp.f_second
        // 18Hole(Best Case):
        // Holeinone
        // Albatross
        // Eagle
        // Birdie
        // Par
        // Boggy
        // Double Bogy
        // Triple Bogy etc...
        if (mark_idx[index] >= MAX_MARK_POINT) return mark_idx[index]
        // On the first shot of a hole with par above 3, taken more than 50 from every teebox
        // point, a driver shot from a middle teebox point is inserted ahead of it.
        if (mark_idx[index] == 0 &&
                cp.hole[cp.h_offset]?.advice?.par_cnt!! > 3 &&
                GetTeeboxLength(cp, GCoreMapDisplay.currView.x, GCoreMapDisplay.currView.y) > 50 &&
                cp.hole[cp.h_offset]?.teebox?.count!! > 0) {
            // Middle teebox index: with 3 points it is (4 shr 1) - 1 = 1, and with 4 points it is
            // (5 shr 1) - 1 = 1, the lower of the two middle ones.
            val num = (cp.hole[cp.h_offset]?.teebox?.count!! + 1)
                    .shr(1) - 1
            marker[index]!!.x[mark_idx[index]] = cp.hole[cp.h_offset]?.teebox?.data?.get(num)?.x!!
            marker[index]!!.y[mark_idx[index]] = cp.hole[cp.h_offset]?.teebox?.data?.get(num)?.y!!
            marker[index]!!.club[mark_idx[index]] = CLUB_DRIVER
            mark_idx[index]++
        }
        marker[index]!!.x[mark_idx[index]] = GCoreMapDisplay.currView.x
        marker[index]!!.y[mark_idx[index]] = GCoreMapDisplay.currView.y
        marker[index]!!.club[mark_idx[index]] = club_number
        // After the increment, the slot past the last shot receives the trailing entry;
        // AverageDriving reads its club slot as the green whose center ends the last shot.
        mark_idx[index]++
        marker[index]!!.x[mark_idx[index]] = cp.map_ver
        marker[index]!!.y[mark_idx[index]] = 1.21
        marker[index]!!.club[mark_idx[index]] = GCoreMapDisplay.GetCurrentGreen()
        // Returns the new shot count.
        return mark_idx[index]
    }

    @JvmStatic
    fun ClearAllMarkIndex() {
        var i = 0
        while (true) {
            // Empties every row and also zeroes the folded per-club totals.
            mark_idx[i++] = 0
            if (i >= GCoreMain.MAX_HOLE_NUMBERS) break
        }
        foldedDriving.fill(0)
        foldedCount.fill(0)
    }

    fun ClearMarkIndex(ho_num: Int) {
        // Only the count is reset; the stored positions stay until they are overwritten.
        mark_idx[ho_num] = 0
    }

    fun DeleteMark(ho_num: Int) {
        // The count drops, never below zero, and the green entry kept after the shots moves down
        // with it.
        if (mark_idx[ho_num] > 0) {
            val m = marker[ho_num]!!
            mark_idx[ho_num]--
            m.x[mark_idx[ho_num]] = m.x[mark_idx[ho_num] + 1]
            m.y[mark_idx[ho_num]] = m.y[mark_idx[ho_num] + 1]
            m.club[mark_idx[ho_num]] = m.club[mark_idx[ho_num] + 1]
        }
    }

    @JvmStatic
    fun GetMarkCount(ho_num: Int): Int {
        return mark_idx[ho_num]
    }

    @JvmStatic
    fun DisplayMark(c: Canvas, paint: Paint, cp: GCoreMain.TypeCourse_, ho_num: Int, draw: Boolean): Point {
        val point = Point()
        // point.x is the distance from the last shot to the current view, and point.y is the
        // length of the last shot, each truncated and capped at 999; with no shots both are 0.
        if (mark_idx[ho_num] < 1) return point
        var length = GCoreUtils.GetLength(marker[ho_num]!!.x[mark_idx[ho_num] - 1],
                marker[ho_num]!!.y[mark_idx[ho_num] - 1],
                GCoreMapDisplay.currView.x, GCoreMapDisplay.currView.y)
        point.x = (if (length > 999) 999 else length).toInt()
        length = 0.0
        // The previous shot counts only if it is not at (0, 0); otherwise point.y stays 0.
        if (mark_idx[ho_num] >= 2 && (marker[ho_num]!!.x[mark_idx[ho_num] - 2] != 0.0 ||
                        marker[ho_num]!!.y[mark_idx[ho_num] - 2] != 0.0)) length = GCoreUtils.GetLength(marker[ho_num]!!.x[mark_idx[ho_num] - 1],
                marker[ho_num]!!.y[mark_idx[ho_num] - 1],
                marker[ho_num]!!.x[mark_idx[ho_num] - 2],
                marker[ho_num]!!.y[mark_idx[ho_num] - 2])
        point.y = (if (length > 999) 999 else length).toInt()
        // Distances are returned even when nothing is drawn, and courses with f_mycc set skip
        // drawing as well.
        if (!draw) return point
        if (cp.f_mycc) return point
        paint.textSize = 16 * GCoreMain.dispDensity
        paint.style = Paint.Style.FILL
        if (mark_idx[ho_num] > 0) {
            var i = 0
            do {
                // Draws at most MAX_MARK_POINT markers, numbered from 1.
                if (i >= MAX_MARK_POINT) break
                val draw_pos = GCoreMapDisplay.GetPointByOffsetFromView(marker[ho_num]!!.x[i], marker[ho_num]!!.y[i])
                // After the line from the previous marker is drawn, that marker's circle and label
                // are drawn again so the line passes under them.
                if (i > 0) {
                    paint.color = Color.YELLOW
                    val ps = GCoreMapDisplay.GetPointByOffsetFromView(marker[ho_num]!!.x[i - 1], marker[ho_num]!!.y[i - 1])
                    c.drawLine(draw_pos.x.toFloat(),
                            draw_pos.y.toFloat(),
                            ps.x.toFloat(),
                            ps.y.toFloat(), paint)
                    paint.color = 0xFF7F00FF.toInt()
                    c.drawCircle(ps.x.toFloat(), ps.y.toFloat(), 8 * GCoreMain.dispDensity, paint)
                    paint.color = Color.YELLOW
                    val prevText = java.lang.String.format(Locale.getDefault(), "%d", i)
                    c.drawText(prevText, ps.x - 5 * GCoreMain.dispDensity,
                            ps.y + 6 * GCoreMain.dispDensity, paint)
                }
                paint.color = 0xFF7F00FF.toInt()
                c.drawCircle(draw_pos.x.toFloat(), draw_pos.y.toFloat(), 8 * GCoreMain.dispDensity, paint)
                paint.color = Color.YELLOW
                val text = java.lang.String.format(Locale.getDefault(), "%d", i + 1)
                c.drawText(text, draw_pos.x - 5 * GCoreMain.dispDensity,
                        draw_pos.y + 6 * GCoreMain.dispDensity, paint)
                i++
            } while (i < mark_idx[ho_num])
        }
        return point
    }

    // 평균 비거리 계산 메소드
    fun AverageDriving(cp: GCoreMain.TypeCourse_) {
        var i = CLUB_DRIVER
        while (i < CLUB_MAX) {
            averageDriving[i] = 0
            averageCount[i] = 0
            i++
        }
        // Rows cover max_holes plus f_second, and k % max_holes maps each row to its hole.
        val rowCount = cp.max_holes + cp.f_second
        if (rowCount > 0) {
            var k = 0
            var l = 0
            while (k < rowCount) {
                // Only rows with 1 to 8 shots are used; a full row of 9 is skipped.
                if (mark_idx[k] in 1 until MAX_MARK_POINT) {
                    var j = 0
                    while (true) {
                        l = j + 1
                        if (marker[k]!!.club[j] != 0) {
                            // The last shot runs to the center of the green stored in the trailing
                            // entry; every other shot runs to the next mark.
                            val length =
                                    if (l == mark_idx[k])
                                        GCoreUtils.GetLength(marker[k]!!.x[j], marker[k]!!.y[j],
                                                cp.hole[k % cp.max_holes]?.center?.get(marker[k]!!.club[mark_idx[k]])?.x!!,
                                                cp.hole[k % cp.max_holes]?.center?.get(marker[k]!!.club[mark_idx[k]])?.y!!)
                                    else
                                        GCoreUtils.GetLength(marker[k]!!.x[j], marker[k]!!.y[j],
                                                marker[k]!!.x[l], marker[k]!!.y[l])
                            // METER_TO_YARD is the yards-per-metre ratio. It is applied whenever
                            // GetUnit() is non-zero.
                            val dis_usr = (if (GCoreUtils.GetUnit() != 0) length / GCoreUtils.METER_TO_YARD else length)
                            // Shots outside half to one and a half times the stored length are
                            // dropped; with integer division, a length of 200 accepts 100 < d <
                            // 300, and 151 accepts 75 < d < 226.
                            if (userClubLength[marker[k]!!.club[j]] / 2 < dis_usr && dis_usr < userClubLength[marker[k]!!.club[j]] * 3 / 2) {
                                averageDriving[marker[k]!!.club[j]] += dis_usr.toInt()
                                averageCount[marker[k]!!.club[j]]++
                            }
                        }
                        if (l >= mark_idx[k]) break
                        j = l
                    }
                }
                ++k
            }
            k = 1
            while (k < CLUB_MAX) {
                // Integer division leaves a truncated mean; clubs with no accepted shots stay 0.
                if (averageCount[k] != 0) averageDriving[k] /= averageCount[k]
                k++
            }
        }
    }
}
