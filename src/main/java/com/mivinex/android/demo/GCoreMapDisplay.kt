/*
 * Draws a golf hole map, a green close-up and a shot-record view onto an Android Canvas, and turns
 * touch gestures into pan and zoom. Course points are taken relative to the viewer (currView) or
 * the green centre (currCenter). The east difference is shrunk by scaleAdjust, the result is
 * rotated by rotateAngle and scaled into pixels, and offsetValue and scaleValue then apply the
 * user's pan and zoom. InitHole has to run first for each hole: through GetAngle and CheckOutline
 * it sets rotateAngle, scaleAdjust, DISPLAY_BASE_Y, borderHeight and the record sizes that every
 * projection divides by. DisplayHole and DisplayGreen read this shared state on each frame, and
 * the MapTouch methods change it between frames.
 */
package com.mivinex.android.demo

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.mivinex.android.demo.GCoreMain.Companion.courseData
import com.mivinex.android.demo.GCoreMain.Companion.dispDensity
import com.mivinex.android.demo.GCoreMain.Companion.displayHeight
import com.mivinex.android.demo.GCoreMain.Companion.displayWidth
import com.mivinex.android.demo.GCoreMain.Companion.drawableClub
import com.mivinex.android.demo.GCoreMain.Companion.zoomLength
import com.mivinex.android.demo.GCoreMain.TypeBorder_
import com.mivinex.android.demo.GCoreMain.TypeCourse_
import com.mivinex.android.demo.GCoreMain.TypeData_
import com.mivinex.android.demo.GCoreMain.TypeGreen_
import com.mivinex.android.demo.GCoreMain.TypeHole_
import com.mivinex.android.demo.GCoreMain.TypeMapdata_
import com.mivinex.android.demo.advance.AdvanceViewRecord
import com.mivinex.android.demo.play.PlayPlayMode
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Every field below is global state shared by all callers, and nothing here synchronizes access.
 * The vals derived from the screen size are computed once, on first access to the object, so
 * displayWidth, displayHeight and dispDensity in GCoreMain must already hold their final values by
 * then.
 */
object GCoreMapDisplay {
    /**
     * Bit flags for the mode argument of DisplayGreen, which tests them as mode and (1 shl n):
     * WIDTH is bit 0, HEIGHT bit 1, GRID bit 2, FLAG bit 3, ADJUST bit 4, SLOPE bit 5 and BUNKER
     * bit 6. They can be combined; for example 1 or 4 = 5 draws the width lines and the grid
     * together.
     */
    const val DP_GREEN_ADJUST: Int = 16
    const val DP_GREEN_BUNKER: Int = 64
    const val DP_GREEN_FLAG: Int = 8
    const val DP_GREEN_GRID: Int = 4
    const val DP_GREEN_HEIGHT: Int = 2
    const val DP_GREEN_SLOPE: Int = 32
    const val DP_GREEN_WIDTH: Int = 1
    /**
     * MapTouchMove ignores a single-finger move that changes both x and y by less than this many
     * pixels, so tiny jitter does not pan the map.
     */
    private const val TOUCH_TOLERANCE: Float = 4.0f

    /**
     * Green index chosen by the user for holes with several greens. InitHole copies it into
     * currGreen and clamps it to gr_cnt - 1 when it is too large.
     */
    private var activeGreen = 0
    /**
     * Index into the current hole's teebox data. InitHole clamps it to the last tee, and
     * SetActiveTeebox advances it cyclically.
     */
    var activeTeebox: Int = 0
    /**
     * Vertical lift of the viewer anchor, set by GetAngle. It is 0 far from the green and grows as
     * the viewer gets closer, pushing DISPLAY_BASE_Y up the screen.
     */
    var baseYOffset: Double = 0.0
    /**
     * Extent of the hole outline in the raw projection of GetPointByAngle, measured by
     * CheckOutline. borderHeight is then clamped to between BASE_HEIGHT/2 and BASE_HEIGHT and used
     * as the divisor that fits the hole to the screen height.
     */
    var borderHeight: Double = 0.0
    var borderWidth: Double = 0.0
    /**
     * Height value of the current green, taken from hs_green or from GetHeightValue. It is -1000
     * when the hole has hs_length 0, the same marker GetHeightValue returns in that case.
     */
    var centerHeight: Double = 0.0
    var currGreen: Int = 0
    /**
     * Vertex indices and distances of the green's farthest (back) and nearest (front) vertex from
     * currView, refreshed by SetGreenDistance on each DisplayHole frame.
     */
    var greenBackIndex: Int = 0
    var greenBackLength: Double = 0.0
    var greenFrontIndex: Int = 0
    var greenFrontLength: Double = 0.0
    /**
     * Divisor of the green close-up projection in GetPointFromCenter. GetGreenInfo sets it to the
     * bounding-box width plus height of the green, never below 1.
     */
    var greenHeight: Double = 0.0
    /**
     * Combined zoom, scaleValue.y + GetHeightScale() - 1, recomputed by DisplayHole. It sizes
     * label text, leader lines and overlap spacing; InitHole sets it to 1 and DrawRecordHole to 0.
     */
    private var heightScale: Float = 0.0f
    /**
     * Marks that the current single-finger gesture began on the IP marker (ipClicked) or on the
     * second marker (secClicked), so MapTouchMove drags that marker instead of panning.
     */
    private var ipClicked: Boolean = false
    /**
     * Finger spread of the last pinch step in pixels. A value above 0 means a pinch is still in
     * progress; MapTouchEnd clears it.
     */
    var multiLength: Double = 0.0
    /**
     * Screen-pixel bounding box of outlinePoints computed by SetOutlineBorder. MapTouchMove reads
     * it to stop panning once the outline edge has passed the anchor or the move limits.
     */
    var outlineBottom: Float = 0f
    var outlineCount: Int = 0
    var outlineLeft: Float = 0f
    var outlineRight: Float = 0f
    var outlineTop: Float = 0f
    /**
     * Vertical extent and horizontal centring shift used by GetPointRecord, both set by
     * CheckOutline in the raw pixel units of GetPointByAngle.
     */
    var recordHeight: Double = 0.0
    var recordOffset: Double = 0.0
    /**
     * Screen rotation in radians, set from GetAngle by InitHole and on every DisplayHole frame. It
     * is applied by every projection except GetPointByAngle, which takes its angle as a parameter.
     */
    var rotateAngle: Double = 0.0
    var scaleAdjust: Double = 0.0
    private var secClicked: Boolean = false
    /**
     * sensorOffset is the gap between the hole's tee height value and PlayPlayMode.sensorAltitude.
     * sensorFixed records that GetHeightValue has already recalibrated that gap at a tee, so it
     * does not search the tees again.
     */
    private var sensorFixed: Boolean = false
    private var sensorOffset: Double = 0.0
    /**
     * Event time of the last handled touch. MapTouchStart uses it for the 100–300 ms double-tap
     * window, and both touch handlers use it for the 300 ms window after a pinch.
     */
    var touchedTime: Long = 0
    /**
     * Screen x where currView is projected. For example, a width of 1080 at density 3 gives (1080
     * - 108) / 2 = 486.
     */
    val DISPLAY_BASE_X: Double = ((displayWidth - 36 * dispDensity) / 2).toDouble()
    /**
     * Screen y where currView is projected. GetAngle reassigns it as displayHeight - 12 dp -
     * baseYOffset, so it moves up as the viewer nears the green.
     */
    var DISPLAY_BASE_Y: Double = displayHeight - 12 * dispDensity - baseYOffset
    /**
     * Raw pixels per coordinate unit before the hole is fitted. CheckOutline measures the outline
     * at this scale, and multiplying by BASE_HEIGHT / borderHeight later stretches the outline to
     * fill BASE_HEIGHT pixels vertically.
     */
    private val DISPLAY_SCALE_X: Int = (dispDensity * 100000).toInt()
    private val DISPLAY_SCALE_Y: Int = (100000 * dispDensity).toInt()
    /**
     * Drawable map area: the full width minus 20 dp and the full height minus 36 dp.
     */
    private val BASE_WIDTH = (displayWidth - 20 * dispDensity).toInt()
    private val BASE_HEIGHT = (displayHeight - 36 * dispDensity).toInt()
    /**
     * Target pixel size, four fifths of the screen height, that GetGreenInfo makes the green's
     * bounding-box width plus height fill.
     */
    private val GREEN_HEIGHT = displayHeight * 4 / 5
    /**
     * Compared by GetAngle with the GetLength2 distance from the viewer to the green centre, not
     * with a pixel count; at density 3 the threshold is 300.
     */
    private val MIN_KEY_MOVE = (100 * dispDensity).toInt()
    /**
     * Screen point where currCenter is projected in the green close-up. SetPinLocation stores pin
     * offsets relative to displayWidth / 2 and GREEN_BASE_Y, which is the same point.
     */
    private var GREEN_BASE_X: Int = displayWidth / 2
    var GREEN_BASE_Y: Int = (displayHeight / 2 - 24 * dispDensity).toInt()
    /**
     * Anchor and target height of the shot-record view used by GetPointRecord.
     */
    private val RECORD_BASE_X = displayWidth / 4.0
    var RECORD_BASE_Y: Double = (displayHeight - 104 * dispDensity).toDouble()
    var RECORD_HEIGHT: Int = (displayHeight / 3 + 80 * dispDensity).toInt()
    /**
     * Vertical pan limits in pixels. MapTouchMove stops dragging down once the outline top is
     * below MOVE_TOP, and stops dragging up once the outline bottom is above MOVE_BOTTOM.
     */
    private val MOVE_TOP = (108 * dispDensity).toInt()
    private val MOVE_BOTTOM = (displayHeight - 68 * dispDensity).toInt()
    /**
     * Ten slope colours. DisplayGreen indexes them by the tens digit of a slope's number (number %
     * 100 / 10) and also draws all ten as a legend, so the array needs exactly indices 0 to 9.
     */
    private val greenColor = intArrayOf(
        -0x1, -0x67, -0x100, -0x3400, -0x6700, -0x9a00, -0x10000, -0x340000, -0x670000, -0x9a0000
    )

    /**
     * currView is where distances are measured from and where the map is anchored. currBase is the
     * selected tee. currCenter is the green centre, or the pin once one is set. currTarget is the
     * point the map is turned toward.
     */
    var currView: TypeData_ = TypeData_()
    var currBase: TypeData_ = TypeData_()
    var currCenter: TypeData_ = TypeData_()
    var currTarget: TypeData_ = TypeData_()

    /**
     * offsetValue is the pan in pixels before zoom. scaleValue.y is the zoom factor that every
     * projection reads, while scaleValue.x is only written.
     */
    var offsetValue: PointF = PointF()
    var scaleValue: PointF = PointF()
    /**
     * beganOffset is the last finger position of a drag, with (0, 0) meaning unset. touchedPoint
     * is the last touch position. backupValue is the committed pan that each drag step adds to.
     */
    var beganOffset: PointF = PointF()
    var touchedPoint: PointF = PointF()
    var backupValue: PointF = PointF()

    /**
     * Screen points of the hole outline written by DisplayHole on each frame and read by
     * SetOutlineBorder, so the pan limits always lag one frame behind.
     */
    var outlinePoints: Array<Point?> = arrayOfNulls<Point>(GCoreMain.MAX_DATA_BUFFER)

    /**
     * Fills every slot of outlinePoints so the !! reads in SetOutlineBorder find a Point even
     * before DisplayHole has drawn. Call it once before any drawing.
     */
    @JvmStatic
    fun InitMapDisplay() {
        for (i in 0 until GCoreMain.MAX_DATA_BUFFER) {
            outlinePoints[i] = Point()
        }
    }

    /**
     * Cycles to the next green of the current hole. For example, with gr_cnt 2 the index goes 0,
     * 1, 0. The new index only takes effect at the next InitHole.
     */
    fun SetActiveGreen() {
        activeGreen = if ((activeGreen) < (courseData.hole[courseData.h_offset]!!.gr_cnt - 1)) {
            activeGreen + 1
        } else {
            0
        }
    }

    /**
     * Values at or above the hole's gr_cnt are ignored and leave the previous choice in place.
     */
    fun SetActiveGreen(green: Int) {
        if (green < courseData.hole[courseData.h_offset]!!.gr_cnt) {
            activeGreen = green
        }
    }

    fun GetActiveGreen(): Int {
        return activeGreen
    }

    fun GetCurrentGreen(): Int {
        return currGreen
    }

    /**
     * Cycles to the next tee and moves both the base and the viewer onto it. Holes with no tee
     * data are left unchanged. The rotation is not recomputed here; DisplayHole calls GetAngle on
     * its next frame.
     */
    fun SetActiveTeebox() {
        val hole = courseData.hole[courseData.h_offset]
        val mapdata = hole?.teebox
        if (mapdata == null || mapdata.count == 0) {
            return
        }
        activeTeebox = if (activeTeebox < (mapdata.count - 1)) {
            activeTeebox + 1
        } else {
            0
        }
        currBase.x = mapdata.data.get(activeTeebox)!!.x
        currView.x = currBase.x
        currBase.y = mapdata.data.get(activeTeebox)!!.y
        currView.y = currBase.y
    }

    fun GetCenterLength(): Double {
        return GCoreUtils.GetLength(currCenter.x, currCenter.y, currView.x, currView.y)
    }

    /**
     * Both of these distance helpers unwrap their arguments with !!, so a null coordinate throws
     * NullPointerException instead of yielding a distance.
     */
    fun GetLengthFromView(east: Double?, north: Double?): Double {
        return GCoreUtils.GetLength(currView.x, currView.y, east!!, north!!)
    }

    fun GetLengthFromCenter(east: Double?, north: Double?): Double {
        return GCoreUtils.GetLength(currCenter.x, currCenter.y, east!!, north!!)
    }

    /**
     * Applies pan and zoom about the anchor: base - (base - v - offset) * zoom. With base 486, v
     * 386, offset 0 and zoom 2 the result is 286, so points move away from a fixed anchor. Both
     * axes use scaleValue.y.
     */
    fun GetValueXByOffset(valueX: Float): Float {
        return (DISPLAY_BASE_X - (DISPLAY_BASE_X - valueX - offsetValue.x) * scaleValue.y).toFloat()
    }

    fun GetValueYByOffset(valueY: Float): Float {
        return (DISPLAY_BASE_Y - (DISPLAY_BASE_Y - valueY - offsetValue.y) * scaleValue.y).toFloat()
    }

    /**
     * Projection for the hole map without pan or zoom. The point is shifted so currView is the
     * origin, x is scaled by scaleAdjust, the result is rotated by rotateAngle and then scaled by
     * DISPLAY_SCALE * BASE_HEIGHT / borderHeight. The y term is subtracted because screen y grows
     * downward, so with rotateAngle 0 a point north of the viewer lands above the anchor.
     */
    fun GetPointFromView(x: Double?, y: Double?): Point {
        var localX: Double
        var localY: Double
        val point = Point()
        localX = (x!! - currView.x) * scaleAdjust
        localY = y!! - currView.y
        point.x = (DISPLAY_BASE_X + (localX * cos(
            rotateAngle
        ) - localY * sin(rotateAngle)) * DISPLAY_SCALE_X * BASE_HEIGHT / borderHeight).toInt()
        point.y = (DISPLAY_BASE_Y - (localX * sin(
            rotateAngle
        ) + localY * cos(rotateAngle)) * DISPLAY_SCALE_Y * BASE_HEIGHT / borderHeight).toInt()
        return point
    }

    /**
     * Inverse of GetPointFromView: it removes the scale, rotates by -rotateAngle and divides x by
     * scaleAdjust. It does not undo pan or zoom, so the IP points it receives are already in
     * unpanned pixels from GetReversePointByOffset.
     */
    fun GetReverseFromView(point: Point?): TypeData_ {
        var localX: Double
        var localY: Double
        val data = TypeData_()

        localX = (point!!.x - DISPLAY_BASE_X) / (DISPLAY_SCALE_X * BASE_HEIGHT / borderHeight)
        localY = (DISPLAY_BASE_Y - point.y) / (DISPLAY_SCALE_Y * BASE_HEIGHT / borderHeight)
        data.x = currView.x + (localX * cos(rotateAngle) + localY * sin(rotateAngle)) / scaleAdjust
        data.y = currView.y + (localY * cos(rotateAngle) - localX * sin(rotateAngle))
        return data
    }

    /**
     * Same result as GetPointByOffset(GetPointFromView(x, y)) once the algebra is expanded: x =
     * base + (d + offset) * zoom and y = base - (e - offset) * zoom. The only difference is that
     * it truncates to Int once instead of twice.
     */
    fun GetPointByOffsetFromView(x: Double?, y: Double?): Point {
        var localX: Double
        var localY: Double
        val point = Point()
        localX = (x!! - currView.x) * scaleAdjust
        localY = y!! - currView.y
        point.x = (DISPLAY_BASE_X + ((localX * cos(
            rotateAngle
        ) - localY * sin(rotateAngle)) * DISPLAY_SCALE_X * BASE_HEIGHT / borderHeight + offsetValue.x) * scaleValue.y).toInt()
        point.y = (DISPLAY_BASE_Y - ((localX * sin(
            rotateAngle
        ) + localY * cos(rotateAngle)) * DISPLAY_SCALE_Y * BASE_HEIGHT / borderHeight - offsetValue.y) * scaleValue.y).toInt()
        return point
    }

    fun GetPointByOffset(point: Point?): Point {
        val position = Point()
        position.x = (DISPLAY_BASE_X - (DISPLAY_BASE_X - point!!.x - offsetValue.x) * scaleValue.y).toInt()
        position.y = (DISPLAY_BASE_Y - (DISPLAY_BASE_Y - point.y - offsetValue.y) * scaleValue.y).toInt()
        return position
    }

    /**
     * Inverse of GetPointByOffset. It turns a touch position into unpanned map pixels with base -
     * offset - (base - s) / zoom. Continuing the example above, base 486, zoom 2, offset 0 and a
     * touch at 286 gives back 386.
     */
    fun GetReversePointByOffset(point: PointF): PointF {
        val position = PointF()
        position.x = (DISPLAY_BASE_X - offsetValue.x - (DISPLAY_BASE_X - point.x) / scaleValue.y).toFloat()
        position.y = (DISPLAY_BASE_Y - offsetValue.y - (DISPLAY_BASE_Y - point.y) / scaleValue.y).toFloat()
        return position
    }

    /**
     * Green close-up projection. It works like GetPointFromView but centres on currCenter at
     * GREEN_BASE and uses GREEN_HEIGHT / greenHeight as the fit, so greenHeight must be set by
     * GetGreenInfo first.
     */
    fun GetPointFromCenter(x: Double?, y: Double?): Point {
        var localX: Double
        var localY: Double
        val point = Point()
        localX = (x!! - currCenter.x) * scaleAdjust
        localY = y!! - currCenter.y
        point.x = (GREEN_BASE_X + (localX * cos(rotateAngle) - localY * sin(
            rotateAngle
        )) * DISPLAY_SCALE_X * GREEN_HEIGHT / greenHeight).toInt()
        point.y = (GREEN_BASE_Y - (localX * sin(rotateAngle) + localY * cos(
            rotateAngle
        )) * DISPLAY_SCALE_Y * GREEN_HEIGHT / greenHeight).toInt()
        return point
    }

    /**
     * Inverse of GetPointFromCenter. DisplayGreen uses it to turn the on-screen pin position back
     * into course coordinates.
     */
    fun GetReverseFromCenter(point: Point): TypeData_ {
        var localX: Double
        var localY: Double
        val data = TypeData_()
        localX = (point.x - GREEN_BASE_X).toDouble() / (DISPLAY_SCALE_X * GREEN_HEIGHT / greenHeight)
        localY = (GREEN_BASE_Y - point.y).toDouble() / (DISPLAY_SCALE_Y * GREEN_HEIGHT / greenHeight)
        data.x = currCenter.x + (localX * cos(rotateAngle) + localY * sin(rotateAngle)) / scaleAdjust
        data.y = currCenter.y + (localY * cos(rotateAngle) - localX * sin(rotateAngle))
        return data
    }

    /**
     * Raw projection with no border fit, pan or zoom and with an explicit angle. CheckOutline uses
     * it to measure the outline before borderHeight for that angle exists.
     */
    fun GetPointByAngle(x: Double?, y: Double?, angle: Double): Point {
        var localX: Double
        var localY: Double
        val point = Point()
        localX = (x!! - currView.x) * scaleAdjust
        localY = y!! - currView.y
        point.x =
            (DISPLAY_BASE_X + (localX * cos(angle) - localY * sin(angle)) * DISPLAY_SCALE_X).toInt()
        point.y =
            (DISPLAY_BASE_Y - (localX * sin(angle) + localY * cos(angle)) * DISPLAY_SCALE_Y).toInt()
        return point
    }

    /**
     * Screen position of currCenter under the given pan and zoom. With offsetValue and scaleValue
     * it matches where DisplayHole draws the green.
     */
    fun GetGreenCenterPoint(offset: PointF, scale: PointF): Point {
        val point = GetPointFromView(currCenter.x, currCenter.y)
        point.x = (DISPLAY_BASE_X - (DISPLAY_BASE_X - point.x - offset.x) * scale.y).toInt()
        point.y = (DISPLAY_BASE_Y - (DISPLAY_BASE_Y - point.y - offset.y) * scale.y).toInt()
        return point
    }

    /**
     * Record-view projection. recordOffset is added in raw pixel units before the fit to
     * RECORD_HEIGHT / recordHeight, which moves the outline's horizontal middle onto
     * RECORD_BASE_X.
     */
    fun GetPointRecord(x: Double?, y: Double?): Point {
        var localX: Double
        var localY: Double
        val point = Point()
        localX = (x!! - currView.x) * scaleAdjust
        localY = y!! - currView.y
        point.x = (RECORD_BASE_X + (recordOffset + (localX * cos(
            rotateAngle
        ) - localY * sin(rotateAngle))
                * DISPLAY_SCALE_X) * RECORD_HEIGHT / recordHeight).toInt()
        point.y = (RECORD_BASE_Y - (localX * sin(rotateAngle) + localY * cos(
            rotateAngle
        )) * DISPLAY_SCALE_Y * RECORD_HEIGHT / recordHeight).toInt()
        // Points outside the record panel are pinned to its edge rather than dropped, so shapes
        // are flattened against the border. For example, at density 2 and width 1080, x is kept
        // between 20 and 530.
        if (point.x < 10 * dispDensity) point.x = (10 * dispDensity).toInt()
        else if (point.x > displayWidth / 2 - 10) point.x = displayWidth / 2 - 10
        if (point.y < 10 + 88 * dispDensity) point.y = 10 + (88 * dispDensity).toInt()
        else if (point.y > displayHeight - 92 * dispDensity) point.y =
            displayHeight - (92 * dispDensity).toInt()
        return point
    }


    /**
     * Returns a height value for a course point as an Int, or -1000 when the hole has hs_length 0.
     * It recalibrates against the nearest tee until sensorFixed is set, interpolates in preview
     * modes, and otherwise shifts the sensor reading by sensorOffset.
     */
    private fun GetHeightValue(hp: TypeHole_, x: Double?, y: Double?): Int {
        if (hp.hs_length == 0) {
            return -1000
        }
        val data = GCoreUtils.SetData(x!!, y!!)
        // The loop finds the tee closest to the point. If it lies within 20, sensorOffset is reset
        // so the sensor reading matches that tee's height, and that height is returned directly.
        if (!sensorFixed) {
            var distance: Double
            var i: Int = 0
            var minDistance = 1000000.0
            val teeCount = hp.teebox.count
            if (teeCount > 0) {
                var k = 0
                while (true) {
                    distance = GCoreUtils.GetLength2(hp.teebox.data.get(k), data)
                    if (distance < minDistance) {
                        minDistance = distance
                        i = k
                    }
                    if (++k >= teeCount) break
                }
            }
            if (minDistance < 20.0) {
                sensorFixed = true
                val h: Int = (hp.hs_teebox.get(i))
                sensorOffset = h.toDouble() - PlayPlayMode.sensorAltitude
                return h
            }
        }
        if (PlayPlayMode.previewHole || PlayPlayMode.prevMode) {
            // 티박스와 그린 높이를 거리 비율로 보간한다
            val distTeeToPoint: Double = GCoreUtils.GetLength2(hp.teebox.data.get(0), data)
            val distPointToGreen: Double = GCoreUtils.GetLength2(hp.center.get(0), data)
            val ratio: Double = distTeeToPoint/(distTeeToPoint+distPointToGreen)
            return (hp.hs_teebox.get(0) + ratio * ((hp.hs_green.get(0)) - hp.hs_teebox.get(0))).toInt()
        } else {
            // Example: a sensorOffset of 18 from a tee calibration and a current sensor reading of
            // 15 returns 33.
            return (PlayPlayMode.sensorAltitude + sensorOffset).toInt()
        }
    }



    /**
     * Only moves the viewer. The rotation and distances follow on the next DisplayHole, which
     * calls GetAngle again.
     */
    fun SetCurrPosition(x: Double, y: Double) {
        currView.x = x
        currView.y = y
    }

    /**
     * Fit factor of the hole map. Once CheckOutline has clamped borderHeight it lies between 1 and
     * about 2; for example, borderHeight = 0.75 * BASE_HEIGHT gives 1.33.
     */
    fun GetHeightScale(): Float {
        return (BASE_HEIGHT / borderHeight).toFloat()
    }

    /**
     * Bounding box of the first outlineCount entries of outlinePoints. With no points, the
     * extremes stay at ±100000, which makes every pan check in MapTouchMove true, so panning is
     * locked.
     */
    fun SetOutlineBorder() {
        var left = 100000.toFloat()
        var top = 100000.toFloat()
        var right = -100000.toFloat()
        var bottom = -100000.toFloat()

        if (outlineCount > 0) {
            var i = 0
            while (true) {
                // Left and right only count points whose y lies strictly between 20 and
                // BASE_HEIGHT, so parts of the outline above or below the visible band do not
                // widen the horizontal limits. Top and bottom count every point.
                if ((20 < outlinePoints[i]!!.y) and (outlinePoints[i]!!.y < BASE_HEIGHT)) {
                    if (outlinePoints[i]!!.x < left) {
                        left = (outlinePoints[i]!!.x).toFloat()
                    }
                    if (outlinePoints[i]!!.x > right) {
                        right = (outlinePoints[i]!!.x).toFloat()
                    }
                }

                if (outlinePoints[i]!!.y < top) {
                    top = (outlinePoints[i]!!.y).toFloat()
                }
                if (outlinePoints[i]!!.y > bottom) {
                    bottom = (outlinePoints[i]!!.y).toFloat()
                }
                i++
                if (i >= outlineCount) break
            }
        }
        outlineLeft = left
        outlineRight = right
        outlineTop = top
        outlineBottom = bottom
    }

    /**
     * Fits the hole to the screen at a given rotation. It uses the first green when f_mycc is set
     * and gr_cnt is not 0, and the hole outline otherwise. It then sets borderWidth, borderHeight,
     * recordHeight and recordOffset from the raw projection.
     */
    fun CheckOutline(courseData: TypeCourse_, angle: Double) {
        val outline =
            if (courseData.f_mycc && ((courseData.hole[courseData.h_offset]?.gr_cnt) != 0)) {
                courseData.hole[courseData.h_offset]?.green?.get(0)
            } else {
                courseData.hole[courseData.h_offset]?.outline
            }
        var cnt: Int = outline!!.count
        var maxY: Double = -100000.0
        var maxX: Double = -100000.0
        var bottomY: Double = -100000.0
        var minY: Double = 100000.0
        var minX: Double = 100000.0
        // The walk runs from the last vertex down to index 0 by pre-decrementing cnt. maxY only
        // takes points above displayHeight, while bottomY takes every point, so the fitted height
        // ignores parts below the screen but the record height does not.
        if (cnt > 0) do {
            var x = (outline.data.get(--cnt)!!).x
            var y = (outline.data.get(cnt)!!).y
            val p = GetPointByAngle(
                x, y,
                angle
            )
            if (p.x > maxX) maxX = p.x.toDouble()
            if (p.x < minX) minX = p.x.toDouble()
            if ((p.y < displayHeight) and (p.y > maxY)) maxY = p.y.toDouble()
            if (p.y > bottomY) bottomY = p.y.toDouble()
            if (p.y < minY) minY = p.y.toDouble()
        } while (cnt != 0)
        borderWidth = maxX - minX + 1.0
        borderHeight = maxY - minY + 1.0
        // Example with BASE_HEIGHT 1800: a measured height of 3000 becomes 1800 and 500 becomes
        // 900. This keeps GetHeightScale between 1 and about 2.
        if (borderHeight > BASE_HEIGHT) {
            borderHeight = BASE_HEIGHT.toDouble()
        }
        if (borderHeight < (BASE_HEIGHT / 2)) {
            borderHeight = (BASE_HEIGHT / 2).toDouble()
        }
        // When f_mycc is set, the record height is 1.2 times the span from the top of the shape
        // down to the tee, with no horizontal shift. Otherwise it is the full vertical span,
        // shifted so the shape's middle sits on the anchor.
        if (courseData.f_mycc) {
            recordHeight =
                1.2 * (GetPointByAngle(
                    currBase.x, currBase.y,
                    angle
                ).y - minY)
            recordOffset = 0.0
        } else {
            recordHeight = bottomY - minY + 1.0
            recordOffset = DISPLAY_BASE_X - (maxX + minX) / 2.0
        }
    }

    /**
     * Returns the screen rotation and, as side effects, sets scaleAdjust, baseYOffset and
     * DISPLAY_BASE_Y, then refits the border through CheckOutline. Mode 2 measures from the tee
     * (currBase); any other mode measures from currView.
     */
    fun GetAngle(courseData: TypeCourse_, mode: Int): Double {
        val data = TypeData_()
        val dist: Double
        val angle: Double
        data.x = if (mode == 2) currBase.x else currView.x
        data.y = if (mode == 2) currBase.y else currView.y
        // currTarget.y is the latitude in degrees, and its cosine shrinks east-west differences
        // to match north-south ones. Example: 37.5 degrees gives a factor of about 0.793.
        scaleAdjust = cos(currTarget.y * GCoreUtils.MATH_PI / 180)
        dist = GCoreUtils.GetLength2(data, currCenter)
        // Near the green the map turns toward currCenter and the anchor rises linearly. For
        // example, at half of MIN_KEY_MOVE with a height of 2000 at density 3, baseYOffset = (1000
        // - 180) * 0.5 = 410. Farther away the map turns toward currTarget with no lift.
        if (dist < MIN_KEY_MOVE) {
            angle =
                atan2((currCenter.y - data.y), (currCenter.x - data.x) * scaleAdjust)
            baseYOffset = (displayHeight / 2.0 - 60*dispDensity) * (1 - dist / MIN_KEY_MOVE)
        } else {
            angle =
                atan2((currTarget.y - data.y), (currTarget.x - data.x) * scaleAdjust)
            baseYOffset = 0.0
        }

        val baseY = displayHeight - 12*dispDensity
        DISPLAY_BASE_Y = baseY - baseYOffset

        // atan2 gives the heading from east, so π/2 minus it turns the target to straight up.
        // Example: a target due east has angle 0, so the rotation is π/2, and GetPointFromView
        // then maps it to x' = 0 and y' > 0, above the anchor.
        val rotate = 1.57079632675 - angle
        CheckOutline(courseData, rotate)

        return rotate
    }


    /**
     * Prepares all shared state for a hole: indices, zoom, tee, green, target, viewer, club,
     * height calibration, rotation and pin. It must run before DisplayHole or DisplayGreen for
     * that hole.
     */
    @Throws(NullPointerException::class)
    fun InitHole(courseData: TypeCourse_, course: Int, hole: Int) {
        courseData.curr_hole = hole
        courseData.curr_course = course
        courseData.f_cancel = false
        // Holes are stored flat; for example, course 1, hole 3 and course_unit 9 give index 12.
        courseData.h_offset = hole + course * courseData.course_unit
        val holeInfo = courseData.hole[courseData.h_offset]!!
        borderWidth = BASE_WIDTH.toDouble()
        borderHeight = BASE_HEIGHT.toDouble()
        scaleValue.y = 1.0f
        scaleValue.x = scaleValue.y
        offsetValue.y = 1.0f
        offsetValue.x = offsetValue.y
        heightScale = 1.0f
        // With tees present, an out-of-range activeTeebox is clamped to the last tee, so switching
        // to a hole with fewer tees keeps a valid index.
        if (holeInfo.teebox.count != 0) {
            if (activeTeebox >= (holeInfo.teebox.count)) {
                activeTeebox = holeInfo.teebox.count - 1
            }
            currBase.x = holeInfo.teebox.data.get(activeTeebox)!!.x
            currBase.y = holeInfo.teebox.data.get(activeTeebox)!!.y
        } else {
            // With no tee data, f_mycc keeps the base on the viewer. Otherwise a tee is made at
            // the midpoint of the first two outline vertices and written into teebox slot 0 with
            // count 1, so later teebox reads find it.
            if (courseData.f_mycc) {
                currBase.x = currView.x
                currBase.y = currView.y
            } else {
                currBase.x = (((holeInfo.outline.data.get(0)!!.x + holeInfo.outline.data.get(1)!!.x) / 2))
                currBase.y = ((holeInfo.outline.data.get(0)!!.y + holeInfo.outline.data.get(1)!!.y) / 2)
                holeInfo.teebox.count = 1
                holeInfo.teebox.data.get(0)?.x = currBase.x
                holeInfo.teebox.data.get(0)?.y = currBase.y
                activeTeebox = 0
            }
        }
        // One green: centre and target are the same. No green: both fall back to the tee. Several
        // greens: the centre is the chosen green, but the target is the midpoint of the first two
        // greens, so the view faces between them.
        if (holeInfo.gr_cnt == 1) {
            currGreen = 0
            currTarget.x = holeInfo.center.get(0)!!.x
            currCenter.x = currTarget.x
            currTarget.y = holeInfo.center.get(0)!!.y
            currCenter.y = currTarget.y
        } else if (holeInfo.gr_cnt == 0) { // 그린 정보가 없는 경우,
            currGreen = 0
            currTarget.x = currBase.x
            currCenter.x = currTarget.x
            currTarget.y = currBase.y
            currCenter.y = currTarget.y
        } else {
            currGreen = if (activeGreen < holeInfo.gr_cnt) activeGreen else holeInfo.gr_cnt - 1
            currCenter.x = holeInfo.center.get(currGreen)!!.x
            currCenter.y =
                holeInfo.center.get(currGreen)!!.y
            currTarget.x = (holeInfo.center.get(0)!!.x + holeInfo.center.get(1)!!.x) / 2
            currTarget.y = (holeInfo.center.get(0)!!.y + holeInfo.center.get(1)!!.y) / 2
        }
        currView.x = currBase.x
        currView.y = currBase.y
        // The viewer starts on the tee, and the club is chosen from the distance from there to the
        // green centre.
        GCoreUserData.SetClubNumber(courseData, GetLengthFromCenter(
            currView.x,
            currView.y
        ))
        // sensorOffset is first calibrated against tee 0. A green height of 0 in hs_green is
        // treated as absent, and GetHeightValue estimates it instead.
        if (holeInfo.hs_length != 0) {
            sensorOffset = ((holeInfo.hs_teebox.get(0)) - PlayPlayMode.sensorAltitude).toDouble()
            if (holeInfo.hs_green.get(currGreen) != 0) {
                centerHeight = (holeInfo.hs_green.get(currGreen)).toDouble()
            } else {
                centerHeight = ((GetHeightValue(holeInfo, currCenter.x, currCenter.y)).toDouble())
            }
        } else {
            centerHeight = -1000.0
            sensorOffset = 0.0
        }
        // sensorFixed is cleared only after the height setup, so the next GetHeightValue call
        // searches for a tee again for this hole.
        sensorFixed = false
        PlayPlayMode.ipMode = false
        rotateAngle = GetAngle(courseData, 1)
        outlineCount = holeInfo.outline.count
        // The rotation above was computed against the green centre. When a pin offset is set,
        // currCenter then moves to the stored pin_center, so distances are measured to the pin
        // while currTarget stays unchanged.
        courseData.green.pin_x = holeInfo.pin_x[currGreen]
        courseData.green.pin_y = holeInfo.pin_y[currGreen]
        if (holeInfo.pin_x[currGreen] != 0 || holeInfo.pin_y[currGreen] != 0) {
            currCenter.x = holeInfo.pin_center[currGreen]!!.x
            currCenter.y =
                holeInfo.pin_center[currGreen]!!.y
        }
    }

    /**
     * Draws a number rounded by adding 0.5 and truncating, so 149.6 shows 150 and -2.7 shows -2.
     * It returns the character count.
     */
    fun DisplayNumber(
        canvas: Canvas,
        paint: Paint,
        number: Double,
        point: Point,
        align: Paint.Align?
    ): Int {
        // The baseline is moved down by 0.37 of the text size so the digits sit roughly centred on
        // point.y.
        val text = (number + 0.5).toInt().toString()
        paint.setTextAlign(align)
        canvas.drawText(
            text, point.x.toFloat(), (point.y + paint.getTextSize() * 0.37).toFloat(), paint
        )
        return text.length
    }

    /**
     * Draws a rounded box and then the rounded number on top of it, and returns the text's pixel
     * width. The box spans 6 dp left and 4 dp right of the text, from text top + 7 dp to bottom +
     * 13 dp around point.y, and the baseline is at point.y + 10 dp. The paint is left black.
     */
    fun DisplayNumberWithRect(
        canvas: Canvas,
        paint: Paint,
        number: Double,
        point: Point
    ): Int {

        val text = (number + 0.5).toInt().toString()

        val target = Rect()
        val box = RectF()
        paint.getTextBounds(text, 0, text.length, target)

        box.left =
            (point.x + target.left - 6 * dispDensity - (target.right - target.left) / 2.0f).toFloat()
        box.right =
            (point.x + target.right + 4 * dispDensity - (target.right - target.left) / 2.0f).toFloat()
        box.top = (target.top + point.y + 7 * dispDensity).toFloat()
        box.bottom = (target.bottom + point.y + 13 * dispDensity).toFloat()

        paint.setColor(-16711809)
        canvas.drawRoundRect(box, (6 * dispDensity).toFloat(), (6 * dispDensity).toFloat(), paint)
        paint.setColor(Color.BLACK)

        canvas.drawText(text, point.x.toFloat(), (point.y + 10 * dispDensity).toFloat(), paint)
        return target.right - target.left
    }

    /**
     * Draws a number and a string side by side in one rounded box. The box width is both text
     * widths plus 16 dp, and that width is returned. It moves the caller's point.x while laying
     * out, and leaves the paint in the given colour.
     */
    fun DisplayStringWithRect(
        canvas: Canvas,
        paint: Paint,
        number: Double,
        string1: String,
        color: Int,
        point: Point
    ): Int {
        val text0 = (number + 0.5).toInt().toString()
        val box = RectF()
        val target0 = Rect()
        val target1 = Rect()

        paint.getTextBounds(text0, 0, text0.length, target0)
        paint.getTextBounds(string1, 0, string1.length, target1)

        val width = (target0.right - target0.left + (target1.right - target1.left) + 16 * dispDensity)

        box.left = (point.x + target0.left - 8 * dispDensity - width / 2).toFloat()
        box.right = (point.x + target0.left + 4 * dispDensity + width / 2).toFloat()
        box.top = (target0.top + point.y + 7 * dispDensity).toFloat()
        box.bottom = (target0.bottom + point.y + 13 * dispDensity).toFloat()

        paint.setColor(-16711809)
        canvas.drawRoundRect(box, (6 * dispDensity).toFloat(), (6 * dispDensity).toFloat(), paint)
        paint.setColor(Color.BLACK)

        // point.x is moved to the left edge of the pair and then past the number plus 14 dp, so
        // the caller's Point is changed when this returns.
        point.x = point.x - (width / 2).toInt()
        canvas.drawText(
            text0, point.x + (target0.right - target0.left) / 2f, (point.y + 10 * dispDensity).toFloat(), paint
        )

        paint.setColor(color)
        point.x = point.x + (target0.right - target0.left + 14 * dispDensity).toInt()
        canvas.drawText(
            string1, point.x + (target1.right - target1.left) / 2f, (point.y + 10 * dispDensity).toFloat(), paint
        )

        return width.toInt()
    }

    /**
     * For each of the first cnt polygons, labels the distance from the viewer to its nearest
     * vertex, and also to its farthest vertex when both is true. A label is skipped when it would
     * overlap the previous one.
     */
    @Throws(ArrayIndexOutOfBoundsException::class)
    fun DisplayObjectDistance(
        canvas: Canvas,
        paint: Paint,
        cnt: Int,
        map: Array<TypeMapdata_?>,
        both: Boolean
    ) {
        var iMax: Int
        var iMin: Int
        var i = 0
        // 마지막으로 숫자를 표시한 위치, 겹침 방지용
        var prevPoint = Point(-100, -100)
        // Leader-line length in pixels shrinks with zoom; for example, a heightScale of 1 gives
        // 18.
        val lineLength = 20 - heightScale * 2

        while (i < cnt) {
            var dist = 0.0
            var minDist = 10000000.0
            iMax = 0
            iMin = 0
            // One pass finds the nearest and farthest vertex. Ties keep the first index, and dist
            // starts at 0, so the farthest is the one with the largest positive distance.
            val count = map[i]?.count ?: 0
            var j = 0
            while (j < count) {
                val distViewToObject = GetLengthFromView(map[i]?.data?.get(j)?.x!!, map[i]?.data?.get(j)?.y!!)
                if (distViewToObject > dist) {
                    dist = distViewToObject
                    iMax = j
                }
                if (distViewToObject < minDist) {
                    minDist = distViewToObject
                    iMin = j
                }
                j++
            }

            // align is not reset before the far label. If the far vertex is not near the green, it
            // keeps whatever alignment the near label chose.
            var align = Paint.Align.CENTER
            val nearPoint = GetPointByOffsetFromView(map[i]?.data?.get(iMin)?.x!!, map[i]?.data?.get(iMin)?.y!!)
            // Within 72 / heightScale of the green centre, the label moves sideways away from the
            // green and a leader line is drawn. The line is skipped when the moved label would
            // land on the previous one.
            if (GetLengthFromCenter(map[i]?.data?.get(iMin)?.x!!, map[i]?.data?.get(iMin)?.y!!) < 72 / heightScale) {
                // 그린 가까이에서는 숫자를 옆으로 비켜서 표시한다
                val greenPoint = GetGreenCenterPoint(offsetValue, scaleValue)
                if (nearPoint.x < greenPoint.x) {
                    if (abs(nearPoint.x - lineLength - prevPoint.x) > 32 + heightScale * 16
                        || abs(nearPoint.y - prevPoint.y) > 16 + 8 * heightScale) {
                        canvas.drawLine(nearPoint.x.toFloat(), nearPoint.y.toFloat(),
                            nearPoint.x - (lineLength - 2), nearPoint.y.toFloat(), paint)
                    }
                    nearPoint.x -= lineLength.toInt()
                    align = Paint.Align.RIGHT
                } else {
                    if (abs(nearPoint.x + lineLength - prevPoint.x) > 32 + heightScale * 16
                        || abs(nearPoint.y - prevPoint.y) > 16 + 8 * heightScale) {
                        canvas.drawLine(nearPoint.x.toFloat(), nearPoint.y.toFloat(),
                            lineLength - 2 + nearPoint.x, nearPoint.y.toFloat(), paint)
                    }
                    nearPoint.x += lineLength.toInt()
                    align = Paint.Align.LEFT
                }
            }
            // Overlap test against the last drawn label: a label is shown only if it is more than
            // 32 + 16 * heightScale pixels away horizontally or more than 16 + 8 * heightScale
            // vertically. For example, at heightScale 1 that is 48 or 24.
            if (abs(nearPoint.x - prevPoint.x) > heightScale * 16 + 32
                || abs(nearPoint.y - prevPoint.y) > 8 * heightScale + 16) {
                DisplayNumber(canvas, paint, minDist, nearPoint, align)
                prevPoint = nearPoint
            }
            if (both) {
                val farPoint = GetPointByOffsetFromView(map[i]?.data?.get(iMax)?.x!!, map[i]?.data?.get(iMax)?.y!!)
                if (GetLengthFromCenter(map[i]?.data?.get(iMax)?.x!!, map[i]?.data?.get(iMax)?.y!!) < 72 / heightScale) {
                    val greenPoint = GetGreenCenterPoint(offsetValue, scaleValue)
                    if (farPoint.x < greenPoint.x) {
                        if (abs(farPoint.x - lineLength - prevPoint.x) > 16 * heightScale + 32
                            || abs(farPoint.y - prevPoint.y) > 16 + 8 * heightScale) {
                            canvas.drawLine(farPoint.x.toFloat(), farPoint.y.toFloat(),
                                farPoint.x - (lineLength - 2), farPoint.y.toFloat(), paint)
                        }
                        farPoint.x -= lineLength.toInt()
                        align = Paint.Align.RIGHT
                    } else {
                        if (abs(farPoint.x + lineLength - prevPoint.x) > 16 * heightScale + 32
                            || abs(farPoint.y - prevPoint.y) > 16 + 8 * heightScale) {
                            canvas.drawLine(farPoint.x.toFloat(), farPoint.y.toFloat(),
                                lineLength - 2 + farPoint.x, farPoint.y.toFloat(), paint)
                        }
                        farPoint.x += lineLength.toInt()
                        align = Paint.Align.LEFT
                    }
                }
                if (abs(farPoint.x - prevPoint.x) > 32 + heightScale * 16
                    || abs(farPoint.y - prevPoint.y) > 8 * heightScale + 16) {
                    DisplayNumber(canvas, paint, dist, farPoint, align)
                    prevPoint = farPoint
                }
            }
            i++
        }
    }



    /**
     * Draws range rings every 100 units plus a club circle. Pixels per unit come from comparing
     * the screen distance with the real distance from the viewer to the first vertex of every
     * fairway, bunker and green.
     */
    @Throws(ArrayIndexOutOfBoundsException::class)
    fun DrivingDistance(canvas: Canvas, paint: Paint, hp: TypeHole_) {
        // 화면 거리와 실제 거리의 비율로 100 단위 원의 반지름을 구한다
        var screenLength = 0.0
        var realLength = 0.0
        for (i in 0 until hp.fw_cnt) {
            val length = GetLengthFromView(hp.fairway[i]?.data?.get(0)?.x, hp.fairway[i]?.data?.get(0)?.y)
            val point = GetPointFromView(hp.fairway[i]?.data?.get(0)?.x, hp.fairway[i]?.data?.get(0)?.y)
            screenLength += sqrt((DISPLAY_BASE_X - point.x).pow(2.0) + (DISPLAY_BASE_Y - point.y).pow(2.0))
            realLength += length
        }
        for (i in 0 until hp.bk_cnt) {
            val length = GetLengthFromView(hp.bunker[i]?.data?.get(0)?.x, hp.bunker[i]?.data?.get(0)?.y)
            val point = GetPointFromView(hp.bunker[i]?.data?.get(0)?.x, hp.bunker[i]?.data?.get(0)?.y)
            screenLength += sqrt((DISPLAY_BASE_X - point.x).pow(2.0) + (DISPLAY_BASE_Y - point.y).pow(2.0))
            realLength += length
        }
        for (i in 0 until hp.gr_cnt) {
            val length = GetLengthFromView(hp.green[i]?.data?.get(0)?.x, hp.green[i]?.data?.get(0)?.y)
            val point = GetPointFromView(hp.green[i]?.data?.get(0)?.x, hp.green[i]?.data?.get(0)?.y)
            screenLength += sqrt((DISPLAY_BASE_X - point.x).pow(2.0) + (DISPLAY_BASE_Y - point.y).pow(2.0))
            realLength += length
        }
        // Example: 600 summed pixels over 200 summed units is 3 pixels per unit, so 300 pixels per
        // ring at zoom 1 and 450 at zoom 1.5.
        val scale = screenLength / realLength * 100 * scaleValue.y
        val point: Point
        val fromGreen: Boolean
        // On par 3 holes the rings centre on the green. On other holes they do so only once the
        // viewer is closer to the green than the last tee is; otherwise they centre on the ball.
        if (hp.advice.par_cnt != 3) {
            val lastTee = hp.teebox.count - 1
            if (GetCenterLength() < GetLengthFromCenter(hp.teebox.data[lastTee]?.x, hp.teebox.data[lastTee]?.y)) {
                point = GetGreenCenterPoint(offsetValue, scaleValue)
                fromGreen = true
            } else {
                point = GetPointByOffset(Point(DISPLAY_BASE_X.toInt(), DISPLAY_BASE_Y.toInt()))
                fromGreen = false
            }
        } else {
            point = GetGreenCenterPoint(offsetValue, scaleValue)
            fromGreen = true
        }
        for (i in 1..3) {
            val radius = i * scale
            paint.style = Paint.Style.STROKE
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius.toFloat(), paint)
            // The label's y is where the circle crosses screen x = 24, below the centre for green
            // rings and above it for ball rings. If the ring does not reach x = 24, sqrt returns
            // NaN, the offset > 0.0 test is false, and the label is skipped.
            val offset = if (fromGreen) {
                point.y + sqrt(radius.pow(2.0) - (24 - point.x).toDouble().pow(2.0))
            } else {
                point.y - sqrt(radius.pow(2.0) - (24 - point.x).toDouble().pow(2.0))
            }
            if (offset > 0.0) {
                paint.style = Paint.Style.FILL
                DisplayNumber(canvas, paint, (i * 100).toDouble(), GCoreUtils.SetPoint(4, offset.toInt()), Paint.Align.LEFT)
            }
        }
        // The club circle uses the club length converted to the current unit at the same
        // pixels-per-unit rate. ipLength keeps its radius with the zoom divided out.
        if (GCoreUserData.clubLength != 0) {
            val ballPoint = GetPointByOffset(Point(DISPLAY_BASE_X.toInt(), DISPLAY_BASE_Y.toInt()))
            paint.style = Paint.Style.STROKE
            paint.color = Color.CYAN
            val clubRadius = GCoreUtils.ToCurrUnit(GCoreUserData.clubLength) * (scale / 100)
            canvas.drawCircle(ballPoint.x.toFloat(), ballPoint.y.toFloat(), clubRadius.toFloat(), paint)
            PlayPlayMode.ipLength = (clubRadius / scaleValue.y).toInt()
        }
    }

    /**
     * Builds an open path through the polygon's vertices with pan and zoom applied. With a FILL
     * paint, Canvas closes the path implicitly. An empty or null map draws nothing.
     */
    @Throws(NullPointerException::class)
    fun DisplayMap(canvas: Canvas, paint: Paint?, map: TypeMapdata_?) {
        val localPath = Path()
        if (map == null || (map.count == 0)) return
        var localPoint = GetPointByOffsetFromView(
            map.data[0]?.x,
            map.data[0]?.y
        )
        localPath.moveTo(localPoint.x.toFloat(), localPoint.y.toFloat())
        val cnt: Int = map.count
        var i: Int = 1
        while (i < cnt) {
            localPoint = GetPointByOffsetFromView(
                map.data.get(i)?.x,
                map.data.get(i)?.y
            )
            localPath.lineTo(localPoint.x.toFloat(), localPoint.y.toFloat())
            i++
        }

        canvas.drawPath(localPath, paint!!)
    }

    /**
     * Same as DisplayMap but in the record layout, where GetPointRecord pins off-panel vertices to
     * the panel edge.
     */
    fun DisplayRecordMap(canvas: Canvas, paint: Paint?, map: TypeMapdata_?) {
        val localPath = Path()
        if (map == null || (map.count == 0)) return
        var localPoint = GetPointRecord(
            map.data[0]?.x,
            map.data[0]?.y
        )
        localPath.moveTo(localPoint.x.toFloat(), localPoint.y.toFloat())
        val cnt = map.count
        var i: Int = 1
        while (i < cnt) {
            localPoint =
                GetPointRecord(
                    map.data.get(i)?.x,
                    map.data.get(i)?.y
                )
            localPath.lineTo(localPoint.x.toFloat(), localPoint.y.toFloat())
            i++
        }
        canvas.drawPath(localPath, paint!!)
    }

    /**
     * Draws one frame of the hole map from bottom to top: outline, fairways, bunkers, water, tees,
     * greens, rings, marks, distance labels, green cross, IP lines and ball. It also refreshes the
     * PlayPlayMode text views when setNeedsUpdate is set.
     */
    @Throws(NullPointerException::class)
    fun DisplayHole(canvas: Canvas, cp: TypeCourse_) {
        val hole = cp.hole[cp.h_offset]
        val path = Path()
        var point = Point()
        val centerLength = GetCenterLength()
        val paint = Paint()
        paint.isAntiAlias = true
        rotateAngle = GetAngle(cp, 1)
        // 그린에 가까워지면 자동으로 확대한다
        if (centerLength < 120.0 && scaleValue.y + GetHeightScale() < 3.0) {
            // This overrides the user's zoom on every frame while the viewer is within 120 and the
            // combined zoom is under 3. Example with GetHeightScale 1.2: at 90 the zoom becomes
            // 0.8 * 30 / 60 + 1 = 1.4, and below 60 it becomes 1.8, so the combined zoom reaches
            // 3.
            if (centerLength < 60.0) {
                scaleValue.y = (3.0 - GetHeightScale()).toFloat()
            } else {
                scaleValue.y = ((2.0 - GetHeightScale()) * (120.0 - centerLength) / 60.0 + 1.0).toFloat()
            }
        }
        // heightScale has to be set before any label sizes or overlap gaps are computed below.
        heightScale = (scaleValue.y + GetHeightScale() - 1.0).toFloat()
        paint.color = -13860820
        val outline = hole!!.outline
        if (outline.count != 0) {
            // The projected outline is cached in outlinePoints so MapTouchMove's pan limits can
            // use it. outlineCount is set by InitHole from the same outline.
            outlinePoints[0] = GetPointByOffsetFromView(outline.data[0]?.x, outline.data[0]?.y)
            path.moveTo(outlinePoints[0]!!.x.toFloat(), outlinePoints[0]!!.y.toFloat())
            for (i in 1 until outline.count) {
                outlinePoints[i] = GetPointByOffsetFromView(outline.data[i]?.x, outline.data[i]?.y)
                path.lineTo(outlinePoints[i]!!.x.toFloat(), outlinePoints[i]!!.y.toFloat())
            }
            canvas.drawPath(path, paint)
        }
        paint.color = -11492288
        for (i in 0 until hole.fw_cnt) {
            DisplayMap(canvas, paint, hole.fairway[i])
        }
        paint.color = -3355504
        for (i in 0 until hole.bk_cnt) {
            DisplayMap(canvas, paint, hole.bunker[i])
        }
        paint.color = Color.BLUE
        for (i in 0 until hole.wt_cnt) {
            DisplayMap(canvas, paint, hole.water[i])
        }
        paint.color = -16756736
        for (i in 0 until hole.teebox.count) {
            point = GetPointByOffsetFromView(hole.teebox.data[i]?.x, hole.teebox.data[i]?.y)
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 7 * dispDensity, paint)
        }
        paint.color = -7809968
        for (i in 0 until hole.gr_cnt) {
            DisplayMap(canvas, paint, hole.green[i])
        }
        paint.color = -13421773
        paint.isFakeBoldText = true
        paint.textSize = 24 * dispDensity
        // A failure inside DrivingDistance is caught so the rest of the frame still draws.
        try {
            DrivingDistance(canvas, paint, hole)
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }
        // The Point returned by DisplayMark carries two numbers rather than a screen position: x
        // is shown as distMoving and y as distDriving. With no marks, both stay 0.
        val markCount = GCoreUserData.GetMarkCount(cp.h_offset + cp.f_second)
        point.x = 0
        point.y = 0
        if (markCount > 0) {
            PlayPlayMode.textviewMarker!!.visibility = View.VISIBLE
            PlayPlayMode.buttonMarker!!.visibility = View.VISIBLE
            if (PlayPlayMode.setNeedsUpdate) {
                PlayPlayMode.textviewMarker!!.text = String.format(Locale.getDefault(), "%d", markCount)
            }
            point = GCoreUserData.DisplayMark(canvas, paint, cp, cp.h_offset + cp.f_second, PlayPlayMode.drawMark)
        } else {
            PlayPlayMode.textviewMarker!!.visibility = View.INVISIBLE
            PlayPlayMode.buttonMarker!!.visibility = View.INVISIBLE
        }
        if (PlayPlayMode.setNeedsUpdate) {
            PlayPlayMode.distMoving!!.text = String.format(Locale.getDefault(), "%d", (point.x + 0.5).toInt())
            PlayPlayMode.distDriving!!.text = String.format(Locale.getDefault(), "%d", (point.y + 0.5).toInt())
            PlayPlayMode.buttonSelectedClub!!.setBackgroundResource(drawableClub[GCoreUserData.club_number])
        }
        paint.style = Paint.Style.FILL
        paint.textSize = (heightScale * 9 + 18) * dispDensity
        paint.color = Color.BLACK
        try {
            DisplayObjectDistance(canvas, paint, hole.bk_cnt, hole.bunker, false)
        } catch (e: ArrayIndexOutOfBoundsException) {
        }
        paint.color = -16733441
        try {
            DisplayObjectDistance(canvas, paint, hole.wt_cnt, hole.water, true)
        } catch (e: ArrayIndexOutOfBoundsException) {
        }
        SetGreenDistance(hole.green[currGreen])
        // A set f_cancel is cleared once the front of the green is within 10.
        if (cp.f_cancel && greenFrontLength < 10.0) {
            cp.f_cancel = false
        }
        // Front and back labels appear only at a combined zoom of 2 or more.
        if (heightScale >= 2.0 && hole.green[currGreen] != null) {
            val greenData = hole.green[currGreen]?.data
            if (greenData != null) {
                paint.textSize = (18 + 9 * heightScale) * dispDensity
                paint.color = -13434880
                DisplayNumber(
                    canvas, paint, greenBackLength,
                    GetPointByOffsetFromView(greenData[greenBackIndex]?.x, greenData[greenBackIndex]?.y),
                    Paint.Align.CENTER
                )
                DisplayNumber(
                    canvas, paint, greenFrontLength,
                    GetPointByOffsetFromView(greenData[greenFrontIndex]?.x, greenData[greenFrontIndex]?.y),
                    Paint.Align.CENTER
                )
            }
        }
        paint.textSize = (22 + 11 * heightScale) * dispDensity
        val greenPoint = GetGreenCenterPoint(offsetValue, scaleValue)
        paint.color = Color.BLUE
        canvas.drawLine((greenPoint.x - 5).toFloat(), greenPoint.y.toFloat(), (greenPoint.x + 5).toFloat(), greenPoint.y.toFloat(), paint)
        canvas.drawLine(greenPoint.x.toFloat(), (greenPoint.y - 5).toFloat(), greenPoint.x.toFloat(), (greenPoint.y + 5).toFloat(), paint)
        paint.color = Color.RED
        DisplayNumber(canvas, paint, centerLength, greenPoint, Paint.Align.CENTER)
        // The putting distance view is shown within 15 of the green front or when the viewer is
        // inside the green.
        if (greenFrontLength < 15.0 || GCorePolygon.CheckInsidePosition(hole.green[currGreen]!!, currView.x, currView.y)) {
            PlayPlayMode.putDistance!!.visibility = View.VISIBLE
        } else {
            PlayPlayMode.putDistance!!.visibility = View.INVISIBLE
        }
        if (PlayPlayMode.setNeedsUpdate && !PlayPlayMode.markAction) {
            PlayPlayMode.greenCenter!!.text = String.format(Locale.getDefault(), "%d", (GetCenterLength() + 0.5).toInt())
            PlayPlayMode.greenFront!!.text = String.format(Locale.getDefault(), "%d", (greenFrontLength + 0.5).toInt())
            PlayPlayMode.greenBack!!.text = String.format(Locale.getDefault(), "%d", (greenBackLength + 0.5).toInt())
            if (!PlayPlayMode.ipMode) {
                if (hole.hs_length != 0) {
                    PlayPlayMode.greenHeight!!.visibility = View.VISIBLE
                    // Inside the green the viewer's height is taken as the green's own height, so
                    // the difference is 0. A negative difference turns the text blue, a positive
                    // one red, and %+d shows for example +3 or -2.
                    val viewHeight = if (GCorePolygon.CheckInsidePosition(hole.green[currGreen]!!, currView.x, currView.y)) {
                        centerHeight
                    } else {
                        GetHeightValue(hole, currView.x, currView.y).toDouble()
                    }
                    val heightDiff = (centerHeight - viewHeight).toInt()
                    if (heightDiff < 0) {
                        PlayPlayMode.greenHeight!!.setTextColor(Color.BLUE)
                    } else if (heightDiff > 0) {
                        PlayPlayMode.greenHeight!!.setTextColor(Color.RED)
                    } else {
                        PlayPlayMode.greenHeight!!.setTextColor(Color.BLACK)
                    }
                    PlayPlayMode.greenHeight!!.text = String.format(Locale.getDefault(), "%+d", heightDiff)
                } else {
                    PlayPlayMode.greenHeight!!.visibility = View.INVISIBLE
                }
            }
        }
        // ipPoint and secPoint are kept in unpanned pixels, so GetPointByOffset places them on
        // screen. A secPoint x of 0 means there is no second point. Lines run green → second → IP
        // → ball.
        if (PlayPlayMode.ipMode) {
            val ipLocation = GetPointByOffset(PlayPlayMode.ipPoint)
            val secLocation = GetPointByOffset(PlayPlayMode.secPoint)
            paint.color = -8453889
            if (PlayPlayMode.secPoint!!.x != 0) {
                canvas.drawLine(greenPoint.x.toFloat(), greenPoint.y.toFloat(), secLocation.x.toFloat(), secLocation.y.toFloat(), paint)
                canvas.drawLine(secLocation.x.toFloat(), secLocation.y.toFloat(), ipLocation.x.toFloat(), ipLocation.y.toFloat(), paint)
            } else {
                canvas.drawLine(greenPoint.x.toFloat(), greenPoint.y.toFloat(), ipLocation.x.toFloat(), ipLocation.y.toFloat(), paint)
            }
            canvas.drawLine(
                ipLocation.x.toFloat(), ipLocation.y.toFloat(),
                GetValueXByOffset(DISPLAY_BASE_X.toFloat()), GetValueYByOffset(DISPLAY_BASE_Y.toFloat()), paint
            )
            paint.color = Color.YELLOW
            canvas.drawCircle(ipLocation.x.toFloat(), ipLocation.y.toFloat(), dispDensity * 10.0f, paint)
            if (PlayPlayMode.secPoint!!.x != 0) {
                canvas.drawCircle(secLocation.x.toFloat(), secLocation.y.toFloat(), dispDensity * 10.0f, paint)
            }
            paint.textSize = 28 * dispDensity
            // Labels sit at segment midpoints: ball–IP, then either IP–second plus second–green,
            // or IP–green. When there is no second point, secData is replaced by ipData so the
            // last label measures from the IP to the green.
            val ipData = GetReverseFromView(PlayPlayMode.ipPoint)
            var secData = GetReverseFromView(PlayPlayMode.secPoint)
            point.x = ((ipLocation.x + GetValueXByOffset(DISPLAY_BASE_X.toFloat())) / 2).toInt()
            point.y = ((ipLocation.y + GetValueYByOffset(DISPLAY_BASE_Y.toFloat())) / 2).toInt()
            DisplayNumberWithRect(canvas, paint, GetLengthFromView(ipData.x, ipData.y), point)
            point.x = (ipLocation.x + greenPoint.x) / 2
            point.y = (ipLocation.y + greenPoint.y) / 2
            if (PlayPlayMode.secPoint!!.x != 0) {
                point.x = (ipLocation.x + secLocation.x) / 2
                point.y = (ipLocation.y + secLocation.y) / 2
                DisplayNumberWithRect(canvas, paint, GCoreUtils.GetLength(ipData.x, ipData.y, secData.x, secData.y), point)
                point.x = (secLocation.x + greenPoint.x) / 2
                point.y = (secLocation.y + greenPoint.y) / 2
            } else {
                secData = ipData
            }
            DisplayNumberWithRect(canvas, paint, GetLengthFromCenter(secData.x, secData.y), point)
        }
        // The ball bitmap is drawn with its top-left corner 7 dp up and left of the projected
        // anchor, and a 9 dp stroked ring is drawn around the same point.
        val ballPoint = GetPointByOffset(Point(DISPLAY_BASE_X.toInt(), DISPLAY_BASE_Y.toInt()))
        canvas.drawBitmap(
            PlayPlayMode.bitmapBall!!, ballPoint.x - dispDensity * 7,
            ballPoint.y - 7 * dispDensity, paint
        )
        paint.style = Paint.Style.STROKE
        paint.color = Color.YELLOW
        canvas.drawCircle(ballPoint.x.toFloat(), ballPoint.y.toFloat(), dispDensity * 9.0f, paint)
    }

    /**
     * Draws the hole in the record layout. Then, only for player 0, it connects the recorded shots
     * with numbered circles and lists up to maxRows shots at the right with distance, unit and
     * club icon, in rows 44 dp apart starting at y.
     */
    fun DrawRecordHole(c: Canvas, paint: Paint, cp: TypeCourse_, rp: AdvanceViewRecord._record_, player: Int, y: Int) {
        val hole = cp.hole[cp.h_offset] ?: return
        paint.color = -13860820
        DisplayRecordMap(c, paint, hole.outline)
        paint.color = -11492288
        for (i in 0 until hole.fw_cnt) {
            DisplayRecordMap(c, paint, hole.fairway[i])
        }
        paint.color = -3355504
        for (i in 0 until hole.bk_cnt) {
            DisplayRecordMap(c, paint, hole.bunker[i])
        }
        paint.color = Color.BLUE
        for (i in 0 until hole.wt_cnt) {
            DisplayRecordMap(c, paint, hole.water[i])
        }
        paint.color = -16756736
        for (i in 0 until hole.teebox.count) {
            val point = GetPointRecord(hole.teebox.data[i]?.x, hole.teebox.data[i]?.y)
            c.drawCircle(point.x.toFloat(), point.y.toFloat(), 3 * dispDensity, paint)
        }
        paint.color = -7809968
        for (i in 0 until hole.gr_cnt) {
            DisplayRecordMap(c, paint, hole.green[i])
        }
        if (player == 0) {
            val h_offset = rp.h_offset
            var prevPoint = Point()
            val h = (dispDensity * 44).toInt()
            paint.color = Color.BLACK
            paint.textAlign = Paint.Align.RIGHT
            paint.textSize = 14 * dispDensity
            heightScale = 0.0f
            // 목록에 표시할 수 있는 샷 수
            val maxRows = if (dispDensity == 1.0f) 5 else 6
            // The final mark is placed at the green centre, using its club value as the green
            // index. The second-to-last mark's distance is measured to that same centre, and every
            // other mark's distance to the next mark.
            val record = rp.record[h_offset]!!
            val m_count = record.m_count
            var distance = 0.0
            var i = 0
            while (i < m_count) {
                val next = i + 1
                val point: Point
                if (next == record.m_count) {
                    point = GetPointRecord(
                        hole.center[record.mark.club[i]]?.x,
                        hole.center[record.mark.club[i]]?.y
                    )
                } else {
                    point = GetPointRecord(record.mark.x[i], record.mark.y[i])
                    if (i + 2 == record.m_count) {
                        distance = GCoreUtils.GetLength(
                            record.mark.x[i], record.mark.y[i],
                            hole.center[record.mark.club[next]]?.x!!,
                            hole.center[record.mark.club[next]]?.y!!
                        )
                    } else {
                        distance = GCoreUtils.GetLength(
                            record.mark.x[i], record.mark.y[i],
                            record.mark.x[next], record.mark.y[next]
                        )
                    }
                }
                // From the second mark on, the line is drawn first and the previous circle and
                // number are drawn again on top, so the yellow line does not cover them.
                if (i != 0) {
                    paint.color = Color.YELLOW
                    c.drawLine(point.x.toFloat(), point.y.toFloat(), prevPoint.x.toFloat(), prevPoint.y.toFloat(), paint)
                    c.drawCircle(prevPoint.x.toFloat(), prevPoint.y.toFloat(), 8 * dispDensity, paint)
                    paint.color = Color.BLACK
                    paint.textSize = 16 * dispDensity
                    val text = String.format(Locale.getDefault(), "%d", i)
                    c.drawText(text, prevPoint.x + 4 * dispDensity, prevPoint.y + 6 * dispDensity, paint)
                }
                if (next == record.m_count) {
                    paint.color = Color.YELLOW
                    c.drawCircle(point.x.toFloat(), point.y.toFloat(), 2 * dispDensity, paint)
                } else {
                    paint.color = Color.YELLOW
                    c.drawCircle(point.x.toFloat(), point.y.toFloat(), dispDensity * 8, paint)
                    // Rows beyond maxRows are still drawn on the map but left out of the list.
                    if (i < maxRows) {
                        c.drawCircle(
                            displayWidth / 2 + 22 * dispDensity,
                            y + 24 * dispDensity + i * h,
                            dispDensity * 8, paint
                        )
                    }
                    paint.color = Color.BLACK
                    paint.textSize = dispDensity * 16
                    val text = String.format(Locale.getDefault(), "%d", next)
                    c.drawText(text, point.x + 4 * dispDensity, point.y + 6 * dispDensity, paint)
                    if (i < maxRows) {
                        c.drawText(text, displayWidth / 2 + 26 * dispDensity, y + dispDensity * 30 + (i * h).toFloat(), paint)
                        paint.textSize = 20 * dispDensity
                        DisplayNumber(
                            c, paint, distance,
                            GCoreUtils.SetPoint(displayWidth - (dispDensity * 44).toInt(), (24 * dispDensity + y + i * h).toInt()),
                            Paint.Align.RIGHT
                        )
                        // GetUnit() == 1 shows (Y); any other unit shows (M).
                        val unitText = if (GCoreUtils.GetUnit() == 1) "(Y)" else "(M)"
                        paint.textSize = dispDensity * 16
                        c.drawText(unitText, displayWidth - 16 * dispDensity, y + 30 * dispDensity + (i * h).toFloat(), paint)
                        val rect = Rect(
                            displayWidth / 2 + (dispDensity * 40).toInt(),
                            (y + 8 * dispDensity).toInt() + i * h,
                            displayWidth / 2 + (72 * dispDensity).toInt(),
                            (y + 40 * dispDensity).toInt() + i * h
                        )
                        c.drawBitmap(GCoreMain.GetClubBitmap(drawableClub[record.mark.club[i]]), null, rect, paint)
                    }
                }
                i = next
                prevPoint = point
            }
        }
    }



    /**
     * Axis-aligned bounding box of the first count points, plus the index of the vertex that sets
     * each side, where ties keep the first. With count 0 the sides stay at ±1000000 and the
     * indices at 0. It returns true in every case.
     */
    fun GetPolygonBorder(points: Array<Point?>, count: Int, border: TypeBorder_): Boolean {

        var i = 0
        var top = 1000000
        var bottom = -1000000
        var left = 1000000
        var right = -1000000
        var l_idx = 0
        var r_idx = 0
        var t_idx = 0
        var b_idx = 0


        while (i < count) {
            if (points[i]!!.x < left){
                left = points[i]!!.x
                l_idx = i
            }
            if (points[i]!!.x > right) {
                right = points[i]!!.x
                r_idx = i
            }
            if (points[i]!!.y < top) {
                top = points[i]!!.y
                t_idx = i
            }
            if (points[i]!!.y > bottom) {
                bottom = points[i]!!.y
                b_idx = i
            }
            i++
        }
        border.left = left
        border.top = top
        border.right = right
        border.bottom = bottom
        border.l_ind = l_idx
        border.t_ind = t_idx
        border.r_ind = r_idx
        border.b_ind = b_idx
        return true
    }

    /**
     * Fits the green to the close-up in two passes. The first pass uses greenHeight =
     * GREEN_HEIGHT, which gives raw pixels; greenHeight then becomes their width plus height, and
     * the second pass scales so that sum equals GREEN_HEIGHT.
     */
    fun GetGreenInfo(map: TypeMapdata_, green: TypeGreen_): Boolean {
        val border = TypeBorder_()
        val points: Array<Point?> = arrayOfNulls<Point>(GCoreMain.MAX_DATA_BUFFER)

        greenHeight = (GREEN_HEIGHT).toDouble()
        var i = 0
        while (i < map.count) {
            points[i] = Point()
            points[i] = GetPointFromCenter(
                map.data[i]?.x,
                map.data[i]?.y
            )

            i++

        }

        GetPolygonBorder(points, map.count, border)
        // Example: with GREEN_HEIGHT 1600 and a raw width of 300 and height of 500, greenHeight
        // becomes 800. The factor is then 2, and the refit box is about 600 + 1000 = 1600. The
        // floor of 1 keeps a single-point green from dividing by 0.
        greenHeight = ((border.right - border.left + border.bottom - border.top).toDouble())
        if (greenHeight < 1.0) {
            greenHeight = 1.0
        }

        green.count = map.count
        i = 0
        while (i < map.count) {
            green.points[i] = Point()
            green.points[i] = GetPointFromCenter(
                map.data[i]?.x,
                map.data[i]?.y
            )
            i++
        }
        GetPolygonBorder(green.points, map.count, green.border)

        return true
    }

    /**
     * Draws the close-up of the current green with the layers selected by the DP_GREEN bits in
     * mode. It returns false without drawing when the hole, the green or its points are missing.
     */
    fun DisplayGreen(canvas: Canvas, cp: TypeCourse_, mode: Int): Boolean {
        val green = cp.green
        val hole = cp.hole[cp.h_offset] ?: return false
        val map = hole.green.get(currGreen) ?: return false
        val tempCenter = TypeData_()
        val height = (44*dispDensity).toInt()
        val path = Path()
        val paint = Paint().apply {
            isAntiAlias = true
        }
        var gs_cnt = 0
        var gs_idx = 0

        if (map.count == 0) return false

        // currCenter is swapped to the green's own centre, not the pin, for the whole close-up and
        // restored at the end. Every early return happens before the swap.
        tempCenter.x = currCenter.x
        tempCenter.y = currCenter.y
        currCenter.x = hole.center.get(currGreen)?.x ?: 0.0
        currCenter.y = hole.center.get(currGreen)?.y ?: 0.0
        GetGreenInfo(map, green)
        val border = green.border

        if ((mode and (1 shl 6)) != 0) { // [bunker]
            val bk_cnt = hole.bk_cnt
            if (bk_cnt > 0) { // 벙커정보가 존재할 경우
                var k = 0
                while (true) {
                    val bunker
                        = hole.bunker[k]
                    ++k
                    if (bunker != null)
                        { // 현재그린에서 100M 이하의 거리에 있고, 거리간격이 20이하이면 그린에서 보이도록 지정한다
                            // The gap is the smallest vertex-to-vertex distance between bunker and
                            // green, checked over every pair. One path object is reused, and it is
                            // reset after each bunker.
                            if (!(GCoreUtils.GetLength2(currCenter,
                                    bunker.data[(bunker.count / 2)]
                                )
                                        > 100.0)) {
                                var k0:Int
                                var distance = 1000000.0
                                if ((map.count) > 0) {
                                    var i = 0
                                    do {
                                        if (bunker.count > 0) {
                                            k0 = 0
                                            while (true) {
                                                val distance0 = GCoreUtils.GetLength2(
                                                    bunker.data[k0],
                                                    map.data[i]
                                                )
                                                if (distance0 < distance) {
                                                    distance = distance0
                                                }
                                                if (++k0 >= bunker.count) {
                                                    break
                                                }
                                            }
                                        }
                                    } while (++i < map.count)
                                }

                            if (distance < 20.0) { // 벙커가 나타나야 하는 경우
                                paint.color = -3355504
                                val location0 =
                                    GetPointFromCenter(
                                        bunker.data[0]?.x,
                                        bunker.data[0]?.y
                                    )
                                path.moveTo(location0.x.toFloat(), location0.y.toFloat())
                                if ((1 < bunker.count)) {
                                    var i = 1
                                    do {
                                        val localPoint =
                                            GetPointFromCenter(
                                                bunker.data[i]?.x,
                                                bunker.data[i]?.y
                                            )
                                        path.lineTo(localPoint.x.toFloat(), localPoint.y.toFloat())
                                        i++
                                    } while ((i < bunker.count))
                                }
                                canvas.drawPath(path, paint)
                                path.reset()
                            }

                            }
                        }
                    if ((k >= bk_cnt)) {
                        break
                    }
                }


            }
        }
        // Without the slope layer the green is filled plainly. With it, the green is covered by
        // slope regions and an outline instead.
        if ((mode and (1 shl 5)) == 0) { // [slope] off: plain green
            paint.color = Color.GREEN
            val point = green.points.get(0)!!
            path.moveTo(point.x.toFloat(), point.y.toFloat())
            val cnt = green.count

            if ((1 < cnt)) {
                var i = 1
                do {
                    val localPoint = green.points.get(i++)!!
                    path.lineTo(localPoint.x.toFloat(), localPoint.y.toFloat())
                } while (i < cnt)
            }
            canvas.drawPath(path, paint)
        }
        paint.textSize =(32*dispDensity).toFloat()
        paint.color = Color.BLACK
        if (mode and (1 shl 0)!= 0) { // [width]
            canvas.drawLine(
                (border.left + 0).toFloat(), (border.top - height).toFloat(), (border.left + 0).toFloat(),
                (border.bottom + height).toFloat(), paint
            )
            canvas.drawLine(
                (border.right - 0).toFloat(), (border.top - height).toFloat(), (border.right - 0).toFloat(),
                (border.bottom + height).toFloat(), paint
            )
            // Shows the leftmost-to-rightmost vertex distance projected onto the screen's
            // horizontal axis, length * cos(heading + rotateAngle). For example, 30 at a combined
            // angle of 60° shows 15.
            val dy =
                (map.data[green.border.r_ind]?.y ?: 0.0) - (map.data[green.border.l_ind]?.y ?: 0.0)
            val dx =
                (map.data[green.border.r_ind]?.x ?: 0.0) - (map.data[green.border.l_ind]?.x ?: 0.0)

            DisplayNumber(
                canvas,
                paint,
                GCoreUtils.GetLength2(map.data[border.r_ind], map.data[border.l_ind])*cos(
                    atan2(
                        dy,
                        dx
                    ) + rotateAngle
                ),
                Point(
                    (border.left + border.right) / 2, (border.bottom + 24*
                            dispDensity).toInt()
                ),
                Paint.Align.CENTER
            )
        }
        if ((mode and (1 shl 1)) != 0) { // [height]
            canvas.drawLine(
                (green.border.left - height).toFloat(),
                (green.border.top + 0).toFloat(), (green.border.right + height).toFloat(),
                (green.border.top + 0).toFloat(), paint
            )
            canvas.drawLine(
                (green.border.left - height).toFloat(),
                (green.border.bottom - 0).toFloat(), (green.border.right + height).toFloat(),
                (green.border.bottom - 0).toFloat(), paint
            )
            // Depth is the distance between the top and bottom vertices projected onto the
            // screen's vertical axis with sin, mirroring the width label.
            val dy =
                (map.data.get(green.border.t_ind)?.y ?: 0.0) - (map.data.get(green.border.b_ind)?.y ?: 0.0)
            val dx =
                (map.data.get(green.border.t_ind)?.x ?: 0.0) - (map.data.get(green.border.b_ind)?.x ?: 0.0)
            val greenDepth =
                GCoreUtils.GetLength2(
                    map.data.get(green.border.t_ind),
                    map.data.get(green.border.b_ind)
                ) * sin(
                    atan2(
                        dy,
                        dx
                    ) + rotateAngle
                )
            // When the green starts less than 54 px from the left edge, the depth is centred in
            // that gap. Otherwise it is right-aligned 10 dp left of the green.
            if ((green.border.left < 54)) {
                DisplayNumber(
                    canvas,
                    paint,
                    greenDepth,
                    Point(
                        (green.border.left) / 2,
                        (green.border.top + green.border.bottom) / 2
                    ),
                    Paint.Align.CENTER
                )
            } else {
                DisplayNumber(
                    canvas,
                    paint,
                    greenDepth,
                    Point(
                        (green.border.left - (10 * dispDensity)).toInt(),
                        (green.border.top + green.border.bottom) / 2
                    ),
                    Paint.Align.RIGHT
                )
            }
        }
        // Grid lines every 10 dp, clipped to the green's bounding box, not to its outline.
        if ((mode and (1 shl 2)) != 0) { // [grid]
            val grid = (10*dispDensity).toInt()
            paint.color = -5066062
            var i = green.border.left + grid
            while (i < green.border.right) {
                canvas.drawLine(
                    i.toFloat(),
                    green.border.top.toFloat(),
                    i.toFloat(),
                    green.border.bottom.toFloat(),
                    paint
                )
                i += grid
            }
            var j = green.border.top + grid
            while (j < green.border.bottom) {
                canvas.drawLine(
                    green.border.left.toFloat(),
                    j.toFloat(),
                    green.border.right.toFloat(),
                    j.toFloat(),
                    paint
                )
                j += grid
            }
        }
        if ((mode and (1 shl 5)) != 0) { // [slope]
            val height = (12*dispDensity).toInt()
            paint.color = Color.BLACK
            canvas.drawRect(
                displayWidth-26*dispDensity,7*dispDensity,(displayWidth - 4).toFloat(),
                129*dispDensity, paint
            )
            // Legend boxes are stacked upward in 12 dp steps, with colour 0 at the bottom and
            // colour 9 at the top.
            for (j in 0..9) {
                paint.color = greenColor[j]
                canvas.drawRect(
                    displayWidth-25*dispDensity,116*dispDensity-j*height,(displayWidth-5).toFloat(),128*dispDensity-j*height, paint
                )
            }
            // The second green reads gs2_cnt regions starting at greenslope index 10; any other
            // green reads gs1_cnt regions from index 0.
            if (currGreen == 1) {
                gs_cnt = hole.gs2_cnt
                gs_idx = 10
            } else {
                gs_cnt = hole.gs1_cnt
                gs_idx = 0
            }
            if (gs_cnt > 0) {
                var j = 0
                while (true) {
                    val slope = hole.greenslope[j + gs_idx]!!
                    // The colour comes from the tens digit; for example, number 137 gives 137 %
                    // 100 = 37 and index 3.
                    paint.color = greenColor[slope.number % 100 / 10]
                    val localPoint = GetPointFromCenter(
                        slope.data[0]?.x,
                        slope.data[0]?.y
                    )
                    path.reset()
                    path.moveTo(localPoint.x.toFloat(), localPoint.y.toFloat())
                    val cnt = slope.count
                    if ((1 < cnt)) {
                        var cnt0 = 1
                        do {
                            val nextPoint =
                                GetPointFromCenter(
                                    slope.data[cnt0]?.x,
                                    slope.data[cnt0]?.y
                                )
                            path.lineTo(nextPoint.x.toFloat(), nextPoint.y.toFloat())
                            cnt0++
                        } while ((cnt0 < cnt))
                    }
                    canvas.drawPath(path, paint)
                    ++j
                    if ((j >= gs_cnt)) {
                        break
                    }
                }
            }
            // The loop draws each edge while ++j advances inside the call. The final line then
            // closes the outline from the last point back to point 0.
            paint.color = Color.BLACK
            var j = 0
            while (j < green.count - 1) {
                canvas.drawLine(
                    green.points[j]!!.x.toFloat(),
                    green.points[j]!!.y.toFloat(),
                    green.points.get(++j)!!.x.toFloat(),
                    green.points.get(j)!!.y.toFloat(),
                    paint
                )
            }
            canvas.drawLine(
                green.points[j]!!.x.toFloat(), green.points.get(j)!!.y.toFloat(),
                green.points.get(0)!!.x.toFloat(), green.points.get(0)!!.y.toFloat(), paint
            )
        }
        // The flag is placed at GREEN_BASE plus the stored pin offset. Its coordinates are written
        // back into pin_center, which InitHole later adopts as currCenter.
        if ((mode and (1 shl 3)) != 0) { // [flag]
            val currGreenPin = Point(GREEN_BASE_X, GREEN_BASE_Y)
            currGreenPin.x = currGreenPin.x + green.pin_x
            currGreenPin.y = currGreenPin.y + green.pin_y
            canvas.drawBitmap(
                PlayPlayMode.bitmapFlag!!, (currGreenPin.x - 5 * dispDensity), (currGreenPin.y - 27 * dispDensity), paint
            )
            hole.pin_center[currGreen] = GetReverseFromCenter(currGreenPin)
            val distPinToView = GCoreUtils.GetLength2(currView, hole.pin_center[currGreen])
            paint.color = Color.BLUE
            paint.setTextAlign(Paint.Align.CENTER)
            val viewPoint = GetPointFromCenter(currView.x, currView.y)
            canvas.drawLine(
                currGreenPin.x.toFloat(),
                currGreenPin.y.toFloat(),
                viewPoint.x.toFloat(),
                viewPoint.y.toFloat(),
                paint
            )
            canvas.drawText("*", viewPoint.x.toFloat(), (viewPoint.y + 18 * dispDensity).toFloat(), paint)
            paint.setTextSize((40 * dispDensity).toFloat())
            paint.color = Color.RED
            DisplayNumber(
                canvas, paint, distPinToView, Point(
                    (green.border.left + green.border.right) / 2,
                    (green.border.top - 24 * dispDensity).toInt()
                ), Paint.Align.CENTER
            )
        }
        // Shows the cross at the green centre, a line to the viewer and the viewer-to-centre
        // distance twice: next to the viewer and large above the green.
        if ((mode and (1 shl 4)) != 0) { // [adjust]
            val distViewToCenter = GetLengthFromCenter(currView.x, currView.y)
            paint.color = Color.RED
            paint.setTextAlign(Paint.Align.CENTER)
            canvas.drawLine(
                (GREEN_BASE_X - 10).toFloat(), GREEN_BASE_Y.toFloat(),
                (GREEN_BASE_X + 10).toFloat(), GREEN_BASE_Y.toFloat(), paint
            )
            canvas.drawLine(
                GREEN_BASE_X.toFloat(), (GREEN_BASE_Y - 10).toFloat(),
                GREEN_BASE_X.toFloat(), (GREEN_BASE_Y + 10).toFloat(), paint
            )
            val viewPoint = GetPointFromCenter(currView.x, currView.y)
            canvas.drawText("*", viewPoint.x.toFloat(), (viewPoint.y + 18*dispDensity), paint)
            paint.color = Color.BLUE
            canvas.drawLine(GREEN_BASE_X.toFloat(), GREEN_BASE_Y.toFloat(), viewPoint.x.toFloat(), viewPoint.y.toFloat(), paint)
            DisplayNumber(canvas, paint, distViewToCenter, viewPoint, Paint.Align.CENTER)
            paint.setTextSize((40*dispDensity))
            paint.color = Color.RED
            DisplayNumber(
                canvas, paint, distViewToCenter, Point(
                    (green.border.left + green.border.right) / 2,
                    (green.border.top - 24 * dispDensity).toInt()
                ), Paint.Align.CENTER
            )
        }
        currCenter.x = tempCenter.x
        currCenter.y = tempCenter.y
        return true
    }


    /**
     * Previews a green with no rotation and scaleAdjust 1. It overwrites the shared scaleAdjust,
     * rotateAngle and currCenter, so GetAngle or InitHole must run again before the hole map is
     * projected. The labels show raw vertex distances, not projected ones.
     */
    fun PreviewGreen(c: Canvas, paint: Paint, data: Array<TypeData_?>?) {
        val point = Point()
        val path = Path()
        val map = TypeMapdata_()
        val green = TypeGreen_()

        // The count is fixed at 48, so data needs at least 48 entries.
        map.count = 48
        if (data == null) {
            return
        }
        map.data = data
        scaleAdjust = 1.0
        rotateAngle = 0.0
        currCenter = GCorePolygon.MapPolygonCenter(map)
        GetGreenInfo(map, green)
        val border = green.border

        paint.color = Color.GREEN
        var i: Int
        var localPoint = green.points[0]!!
        path.moveTo(localPoint.x.toFloat(), localPoint.y.toFloat())
        val cnt: Int = green.count
        i = 1
        while (i < cnt) {
            localPoint = green.points.get(i++)!!
            path.lineTo(localPoint.x.toFloat(), localPoint.y.toFloat())
        }
        c.drawPath(path, paint)
        paint.color = Color.BLACK
        c.drawLine(
            border.left.toFloat(), (border.top - 44).toFloat(),
            border.left.toFloat(), (border.bottom + 44).toFloat(), paint
        )
        c.drawLine(
            border.right.toFloat(), (border.top - 44).toFloat(),
            border.right.toFloat(), (border.bottom + 44).toFloat(), paint
        )
        paint.textSize = (32 * dispDensity).toFloat()
        val distXC = GCoreUtils.GetLength2(map.data[border.r_ind], map.data[border.l_ind])
        point.set(
            (border.left + border.right) / 2,
            border.bottom + (24 * dispDensity).toInt()
        )
        DisplayNumber(c, paint, distXC, point, Paint.Align.CENTER)
        c.drawLine(
            (border.left - 44).toFloat(), border.top.toFloat(),
            (border.right + 44).toFloat(), border.top.toFloat(), paint
        )
        c.drawLine(
            (border.left - 44).toFloat(), border.bottom.toFloat(),
            (border.right + 44).toFloat(), border.bottom.toFloat(), paint
        )

        val distYC = GCoreUtils.GetLength2(map.data[border.t_ind], map.data[border.b_ind])
        if (border.left < 54) {
            point.set(border.left / 2, (border.top+border.bottom)/2)
            DisplayNumber(c, paint, distYC, point, Paint.Align.CENTER)
        } else {
            point.set(border.left - (10 * dispDensity).toInt(), (border.top + border.bottom) / 2)
            DisplayNumber(c, paint, distYC, point, Paint.Align.RIGHT)
        }
    }

    /**
     * Touches outside the close-up's green polygon are ignored. The stored offsets are relative to
     * GREEN_BASE, so DisplayGreen's flag layer redraws the pin at the same spot.
     */
    fun SetPinLocation(cp: TypeCourse_, point: Point) {
        if (GCorePolygon.CheckInside(cp.green.points, cp.green.count, point)) {
            cp.green.pin_x = point.x - displayWidth / 2
            cp.green.pin_y = point.y - GREEN_BASE_Y
        }
    }

    fun SetGreenDistance(map: TypeMapdata_?) {
        var frontIdx = 0
        var backIdx = 0
        var frontDist = 1.0E7
        var backDist = 0.0
        // A null or empty green sets both distances and both indices to 0.
        if (map == null || map.count == 0) {
            greenBackLength = 0.0
            greenFrontLength = 0.0
            greenBackIndex = 0
            greenFrontIndex = 0
            return
        }
        for (i in 0 until map.count) {
            val dist = GetLengthFromView(
                map.data[i]?.x,
                map.data[i]?.y
            )
            // backDist and backIdx track the largest distance, while frontDist and frontIdx track the
            // smallest. Ties keep the first vertex.
            if (dist > backDist){
                backIdx = i
                backDist = dist
            }
            if (dist < frontDist){
                frontIdx = i
                frontDist = dist
            }
        }
        greenBackLength = backDist      // 그린에서 가장 먼 거리
        greenFrontLength = frontDist      // 그린에서 가장 가까운 거리
        greenBackIndex = backIdx
        greenFrontIndex = frontIdx
    }

    /**
     * Leaves IP mode and clears both pan and zoom. beganOffset is left unchanged.
     */
    fun resetBackupValue(){
        PlayPlayMode.ipMode = false
        PlayPlayMode.greenHeight!!.visibility = View.VISIBLE
        offsetValue.x = 0.0f
        backupValue.x = offsetValue.x
        offsetValue.y = 0.0f
        backupValue.y = offsetValue.y
        scaleValue.x = 1.0f
        scaleValue.y = 1.0f
    }


    /**
     * Clears the pan and keeps the current zoom.
     */
    fun resetMovedValue(){
        offsetValue.x = 0.0f
        backupValue.x = offsetValue.x
        offsetValue.y = 0.0f
        backupValue.y = offsetValue.y
    }

    /**
     * Handles touch-down in three ways: with two or more fingers it records the pinch spread; just
     * after a pinch it swallows the touch; with one finger it converts the touch into unpanned map
     * pixels and checks for a double tap.
     */
    fun MapTouchStart(event:MotionEvent, x:Float, y:Float){
        var currentTime = event.eventTime
        var revPoint: PointF
        if(event.pointerCount>1) {  /* 멀티터치인 경우 */
            multiLength = sqrt(
                ((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                        + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1))).toDouble()
            )
            touchedTime = currentTime
            return
        } else if(multiLength>0.0){
            if(300L>currentTime - touchedTime){
                touchedTime = currentTime
                multiLength = 0.0
            }
            return
        } else {    //싱글터치
            // beganOffset is only taken when it is unset, and MapTouchEnd resets it to (0, 0).
            if((beganOffset.x==0.0f) and (beganOffset.y==0.0f)) {
                beganOffset.set(x, y)
            }
            revPoint = GetReversePointByOffset(PointF(beganOffset.x, beganOffset.y))

            // 이전 터치 위치 가까이에서 100~300ms 안에 다시 터치한 경우
            if((kotlin.math.abs(x-touchedPoint.x)<60f) and (kotlin.math.abs(y-touchedPoint.y)<60f)
                and (100L<currentTime-touchedTime) and (currentTime-touchedTime<300L)) {
                // A double tap near the second point removes it. One far enough from the IP moves
                // the second point there. The radius test compares a squared pixel distance with
                // 400 * density; at density 3 that is a radius of about 34.6 px.
                if (PlayPlayMode.ipMode) {                                       // IP모드인 경우 handling
                    if ((PlayPlayMode.secPoint!!.x != 0) and ((revPoint.x - PlayPlayMode.secPoint!!.x).toDouble().pow(2.0)
                                + (revPoint.y - PlayPlayMode.secPoint!!.y).toDouble().pow(2.0) < 400.0f*dispDensity)){
                        PlayPlayMode.secPoint!!.x = 0
                        PlayPlayMode.secPoint!!.y = 0
                        touchedTime = currentTime
                        touchedPoint.set(x, y)
                        return
                    }
                    if ((revPoint.x-PlayPlayMode.ipPoint!!.x).toDouble().pow(2.0)
                        + (revPoint.y-PlayPlayMode.ipPoint!!.y).toDouble().pow(2.0) > 400*dispDensity){
                        PlayPlayMode.secPoint!!.x = revPoint.x.toInt()
                        PlayPlayMode.secPoint!!.y = revPoint.y.toInt()
                    }
                }else {
                    // Zoom cycle on double tap: below 1 goes to 1; from 1 to under 1.5 goes to 2;
                    // otherwise a tap inside the green goes to 4 or 3, outside the green from 3 or
                    // more goes to 2, and else to 0.5 or 1, chosen by GetHeightScale.
                    if(scaleValue.y < 1.0){
                        scaleValue.y = 1.0f
                    } else if(scaleValue.y < 1.5){
                        scaleValue.y = 2.0f
                    } else {
                        var map = courseData.hole[courseData.h_offset]?.green?.get(currGreen)
                        if(GCorePolygon.CheckInsideView(map!!, revPoint)){ /* inside of green */
                            if (GetHeightScale()<2.0){
                                scaleValue.y = 4.0f
                            } else {
                                scaleValue.y = 3.0f
                            }
                        }else if(scaleValue.y>= 3.0){  /* outside of green with zoom in */
                            scaleValue.y = 2.0f
                        }else{  /* using basic zoom in */
                            if (GetHeightScale()<1.0){
                                scaleValue.y = 0.5f
                            }else{
                                scaleValue.y = 1.0f
                            }
                        }
                    }
                    val outline = courseData.hole[courseData.h_offset]?.outline
                    if(GCorePolygon.CheckInsideView(outline!!, revPoint)){
                        offsetValue.x = (DISPLAY_BASE_X - revPoint.x).toFloat()
                        // Trace: with this offset, GetValueYByOffset gives base - (displayHeight /
                        // (2 * zoom)) * zoom = base - displayHeight / 2. The tapped point
                        // therefore lands on DISPLAY_BASE_X, half a screen above the anchor. A tap
                        // outside the outline clears the pan.
                        offsetValue.y = (DISPLAY_BASE_Y - revPoint.y - displayHeight/(2*scaleValue.y)).toFloat()
                    }else{
                        offsetValue.x = 0.0f
                        offsetValue.y = 0.0f
                    }
                    if(!PlayPlayMode.previewHole){
                        PlayPlayMode.SetMoveTimer()
                    }
                }
            } else if(PlayPlayMode.ipMode){  //IP모드 일 때
                // A single tap picks which IP marker the next move drags, with the IP point tested
                // first. A tap on neither clears both.
                if( ((revPoint.x - PlayPlayMode.ipPoint!!.x).toDouble().pow(2.0)
                            + (revPoint.y - PlayPlayMode.ipPoint!!.y).toDouble().pow(2.0)) < (400*dispDensity) ){
                    ipClicked = true
                }else if( ((revPoint.x - PlayPlayMode.secPoint!!.x).toDouble().pow(2.0)
                            + (revPoint.y - PlayPlayMode.secPoint!!.y).toDouble().pow(2.0)) < (400*dispDensity) ){
                    secClicked = true
                } else {
                    ipClicked = false
                    secClicked = false
                }
            }
            touchedTime = currentTime
            touchedPoint.set(x, y)
        }
    }

    /**
     * Handles moves: a pinch steps the zoom, a single finger drags an IP marker or pans within the
     * outline limits, and the brief period after a pinch is ignored.
     */
    fun MapTouchMove(event:MotionEvent, x:Float, y:Float){
        var currentTime = event.eventTime
        if(event.pointerCount>1) {
            var length: Double = sqrt(
                ((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                        + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1))).toDouble()
            )

            // Zoom moves in steps of 0.1, from about 1 up to about 4. multiLength only moves when
            // a step is taken, so small changes in spread add up until they exceed zoomLength.
            if((length>multiLength+zoomLength).and(scaleValue.y<4.0)){
                scaleValue.y = scaleValue.y + 0.1f
                multiLength = length
            } else if((length<multiLength-zoomLength).and(scaleValue.y>1.0)){
                scaleValue.y = scaleValue.y - 0.1f
                multiLength = length
            } else if (multiLength==0.0){
                multiLength = length
            }
            touchedTime = currentTime
            /* still keep multi length */
            return
        } else if(multiLength>0.0){
            if(300L>currentTime - touchedTime){
                touchedTime = currentTime
                multiLength = 0.0
            }
            return
        } else {    //싱글터치
            // Within 50 ms of touch-down, or after a jump of more than 100 px, the anchor is reset
            // without panning, so the map does not leap.
            if( (currentTime-touchedTime<50L) or (kotlin.math.abs(x-touchedPoint.x)>100)
                or (kotlin.math.abs(y-touchedPoint.y)>100)){
                beganOffset.set(x,y)
                touchedPoint.set(x,y)
                return
            }
            if((kotlin.math.abs(x-touchedPoint.x)<TOUCH_TOLERANCE)and(kotlin.math.abs(y-touchedPoint.y)<TOUCH_TOLERANCE)) {
                return
            }
            if(PlayPlayMode.ipMode){
                if(ipClicked){
                    var revPoint = GetReversePointByOffset(PointF(x, y))    // 터치 시 좌표
                    PlayPlayMode.ipPoint!!.x = revPoint.x.toInt()
                    PlayPlayMode.ipPoint!!.y = revPoint.y.toInt()
                    return
                }
                if(secClicked){
                    var revPoint = GetReversePointByOffset(PointF(x, y))
                    PlayPlayMode.secPoint!!.x = revPoint.x.toInt()
                    PlayPlayMode.secPoint!!.y = revPoint.y.toInt()
                    return
                }
            }
            // The outline bounds come from the previous frame's outlinePoints.
            val prevOffsetValue: PointF = PointF(offsetValue.x, offsetValue.y)
            SetOutlineBorder()
            // The finger movement is divided by zoom and added to the committed pan. For example,
            // at zoom 2, a move of 40 px adds 20 to the offset, which moves the map 40 px on
            // screen.
            offsetValue.x = (x - beganOffset.x) / scaleValue.y + backupValue.x
            offsetValue.y = (y - beganOffset.y) / scaleValue.y + backupValue.y
            // A horizontal step is undone when it would push the outline further past the anchor:
            // rightward once the left edge is already right of DISPLAY_BASE_X, leftward once the
            // right edge is left of it.
            if(((offsetValue.x > prevOffsetValue.x) and (outlineLeft > DISPLAY_BASE_X)) or
                ((offsetValue.x < prevOffsetValue.x) and (outlineRight < DISPLAY_BASE_X))){
                offsetValue.x = prevOffsetValue.x
            }
            if(((offsetValue.y > prevOffsetValue.y) and (outlineTop > MOVE_TOP)) or
                ((offsetValue.y < prevOffsetValue.y) and (outlineBottom < MOVE_BOTTOM))){
                offsetValue.y = prevOffsetValue.y
            }
            // Committing the offset and resetting the anchor on every step makes each move add
            // only its own change.
            backupValue.x = offsetValue.x
            backupValue.y = offsetValue.y
            beganOffset.set(x,y)
            touchedPoint.set(x,y)
            if(!PlayPlayMode.previewHole){    //타이머 동작
                PlayPlayMode.SetMoveTimer()
            }
        }

    }

    /**
     * Ends a gesture: the drag anchor is unset, the pan is committed, any pinch is ended and, in
     * IP mode, marker dragging stops.
     */
    fun MapTouchEnd(){
        beganOffset.x = 0f
        beganOffset.y = 0f
        backupValue.x = offsetValue.x
        backupValue.y = offsetValue.y
        multiLength = 0.0
        if(PlayPlayMode.ipMode){
            ipClicked = false
            secClicked = false
        }
    }



}
