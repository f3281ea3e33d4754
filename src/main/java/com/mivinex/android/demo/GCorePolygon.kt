/*
 * Tests whether a point lies inside a polygon, computes a polygon's signed area and centroid, and
 * finds where a ray or line from a point meets polygon edges. Map data in GCoreMain.TypeMapdata_
 * is turned into view Points through GCoreMapDisplay.GetPointFromView, then checked by the
 * even-odd crossing test in CheckInside. MapPolygonCenter shifts map coordinates to their minimum,
 * scales them into integers and passes them to PolygonCenter, which divides by PolygonArea. The
 * instance methods PolygonCross and GetPolygonIntersect compute edge intersections and keep only
 * those that CheckValidPoint and CheckVector accept. Point arrays come with an explicit count, and
 * every slot below that count must be non-null or `!!` throws.
 */
package com.mivinex.android.demo

import android.graphics.Point
import android.graphics.PointF
import kotlin.math.pow

class GCorePolygon {
    companion object {
        //점이 경게선 밖에 있는지 안에 있는지 검사한다.
        @JvmStatic
        fun CheckInside(points: Array<Point?>, length: Int, pt: Point): Boolean {
            // j starts at the last vertex, so the first edge checked is the closing edge from the
            // last vertex back to the first.
            var j = length - 1
            var res = false

            for (i in 0 until length) {
                // The first test holds only when the edge straddles the horizontal line through
                // pt, so the divisor is never zero. The right side is the edge's x at pt.y in
                // integer arithmetic. Example: edge (0,0)-(0,10) with pt (5,5) gives x 0, and 5 <
                // 0 is false, so there is no flip.
                if ((points[i]!!.y > pt.y) != (points[j]!!.y > pt.y) && pt.x < (points[j]!!.x - points[i]!!.x) * (pt.y - points[i]!!.y) / (points[j]!!.y - points[i]!!.y) + points[i]!!.x
                ) {
                    // Each edge crossed to the right of pt flips the result, so an odd number of
                    // crossings means inside.
                    res = !res
                }
                j = i
            }
            return res
        }

        fun GetMapPoints(map: GCoreMain.TypeMapdata_, points: Array<Point?>) {
            var i: Int
            i = 0
            // Fills slots 0 until map.count with view coordinates, so points needs at least
            // map.count slots.
            while (i < map.count) {
                val pt = GCoreMapDisplay.GetPointFromView(map.data[i]?.x, map.data[i]?.y)
                points[i] = Point()
                points[i]!!.x = pt.x
                points[i]!!.y = pt.y
                i++
            }
        }

        //점이 경게선 밖에 있는지 안에 있는지 검사한다.
        fun CheckInsideView(map: GCoreMain.TypeMapdata_, pt: Point): Boolean {
            // The buffer has MAX_DATA_BUFFER slots, so map.count must not be larger.
            val path = arrayOfNulls<Point>(GCoreMain.MAX_DATA_BUFFER)
            return if (map.count != 0) {
                GetMapPoints(map, path)
                CheckInside(path, map.count, pt)
            } else false
        }

        //점이 경게선 밖에 있는지 안에 있는지 검사한다.
        @JvmStatic
        fun CheckInsideView(map: GCoreMain.TypeMapdata_, pt: PointF): Boolean {
            val path = arrayOfNulls<Point>(GCoreMain.MAX_DATA_BUFFER)
            val point = Point()
            // toInt truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
            point.x = pt.x.toInt()
            point.y = pt.y.toInt()
            return if (map.count != 0) {
                GetMapPoints(map, path)
                CheckInside(path, map.count, point)
            } else false
        }

        //점이 경게선 밖에 있는지 안에 있는지 검사한다.
        @JvmStatic
        fun CheckInsidePosition(map: GCoreMain.TypeMapdata_, x: Double, y: Double): Boolean {
            // x and y are converted to view coordinates first, then tested with the same rule as
            // CheckInsideView.
            return if (map.count != 0) CheckInsideView(map, GCoreMapDisplay.GetPointFromView(x, y)) else false
        }

        //점이 경게선 밖에 있는지 안에 있는지 검사한다.
        fun CheckInsideOrNear(map: GCoreMain.TypeMapdata_, x: Double, y: Double): Boolean {
            var i: Int
            if (map.count == 0) return false
            if (CheckInsideView(map, GCoreMapDisplay.GetPointFromView(x, y))) return true

            //CheckInside 이 참이면 무조건 리턴
            //점이 다각형 밖에 있더라도 가장 가까운 꼭짓점까지의 거리가 10 보다 작다면 다각형 밖 이라는 판정을 무시
            var min = 100000.0
            // This loop uses the raw map coordinates, not view coordinates, so the threshold of 10
            // is in the units GCoreUtils.GetLength returns for map data. Only vertices are
            // measured, not points along the edges.
            i = 0
            while (i < map.count) {
                val dis = GCoreUtils.GetLength(x, y, map.data[i]!!.x, map.data[i]!!.y)
                if (dis < min) min = dis
                i++
            }
            // The result is true when the nearest vertex is closer than 10. Because min starts at
            // 100000, a polygon whose vertices are all farther than that still returns false.
            return if (min < 10) true else false
        }

        fun PolygonArea(points: Array<Point?>, count: Int): Double {
            var j: Int
            var total = 0.0
            var i = 0
            while (i < count) {
                j = (i + 1) % count
                // This is the shoelace sum. Each cross product is computed in Long before it is
                // added to the Double. With count 0 the loop is skipped and the area is 0.
                total = total + points[i]!!.x.toLong() * points[j]!!.y - points[i]!!.y.toLong() * points[j]!!.x
                i++
            }
            // Example: the square (0,0),(10,0),(10,10),(0,10) gives cross products 0, 100, 100 and
            // 0, a total of 200, and an area of 100.
            total /= 2.0
            // The area keeps its sign, negative for clockwise vertices, as PolygonCenter needs.
            return total
        }
        /**
         * The centroid is the sum of (xi+xj)*f divided by 6*area. f and area share their sign, so
         * vertex order cancels out. With zero area the factor becomes infinite; toInt maps NaN to
         * 0 and infinities to the Int limits.
         */
        fun PolygonCenter(points: Array<Point?>, count: Int): Point {
            val area = PolygonArea(points, count)
            val cur = Point()
            var cx: Double
            var cy: Double
            cx = 0.0
            cy = 0.0
            for (i in 0 until count) {
                val j = (i + 1) % count
                val f: Double
                f = (points[i]!!.x.toLong() * points[j]!!.y - points[j]!!.x.toLong() * points[i]!!.y).toDouble()
                cx += (points[i]!!.x + points[j]!!.x) * f
                cy += (points[i]!!.y + points[j]!!.y) * f
            }
            // For the square above, cx = 20*100 + 10*100 = 3000, and 3000/(6*100) gives 5, the
            // middle of the square.
            cx *= 1 / (6 * area)
            cy *= 1 / (6 * area)
            cur.x = cx.toInt();
            cur.y = cy.toInt();
            return cur
        }

        //지도 다각형의 무게중심 좌표를 구한다.
        @JvmStatic
        fun MapPolygonCenter(map: GCoreMain.TypeMapdata_): GCoreMain.TypeData_ {
            // Shifting by the minimum keeps the values small, so the 1E6 scale fits in Int and
            // PolygonCenter's products stay precise.
            val Center = GCoreMain.TypeData_()
            val Points = arrayOfNulls<Point>(GCoreMain.MAX_DATA_BUFFER)
            var min_x = map.data[0]?.x ?: 0.0
            var min_y = map.data[0]?.y ?: 0.0
            for (i in 1 until map.count) {
                min_x = if (map.data[i]!!.x < min_x) map.data[i]!!.x else min_x
                min_y = if (map.data[i]!!.y < min_y) map.data[i]!!.y else min_y
            }

            //최소 좌표 기준으로 옮기고 1E6 배 하여 정수 좌표로 만든다.
            for (i in 0 until map.count) {
                Points[i] = Point()
                // Example: x 127.5 with min_x 127.4 becomes about 100000. The Double subtraction
                // can make it 99999 after truncation.
                Points[i]!!.x = ((map.data[i]!!.x - min_x) * 1E6).toInt()
                Points[i]!!.y = ((map.data[i]!!.y - min_y) * 1E6).toInt()
            }
            //최적화된 다각형의 좌표이동을 위해 centerpoint를 취한다.
            val pt = PolygonCenter(Points, map.count)
            // Undoes the scaling and the shift to return to map coordinates.
            Center.x = min_x + pt.x / 1E6
            Center.y = min_y + pt.y / 1E6
            return Center
        }
    }

    // 점이 두 점이 이루는 사각 범위 안에 있는지 검사한다.
    fun CheckValidPoint(pt1: Point, pt2: Point, x: Int, y: Int): Boolean {
        // Accepts (x, y) inside the inclusive box spanned by pt1 and pt2, whichever corner is
        // smaller. Equal x or y values fall to the else branches, which still test the right
        // bounds.
        var ret = false
        if (pt1.x < pt2.x) {
            if (pt1.y < pt2.y) {
                if ((pt1.x <= x && x <= pt2.x) &&
                    (pt1.y <= y && y <= pt2.y)
                ) ret = true
            } else {
                if ((pt1.x <= x && x <= pt2.x) &&
                    (pt2.y <= y && y <= pt1.y)
                ) ret = true
            }
        } else {
            if (pt1.y < pt2.y) {
                if ((pt2.x <= x && x <= pt1.x) &&
                    (pt1.y <= y && y <= pt2.y)
                ) ret = true
            } else {
                if ((pt2.x <= x && x <= pt1.x) &&
                    (pt2.y <= y && y <= pt1.y)
                ) ret = true
            }
        }
        return ret
    }

    /**
     * Checks that (x, y) lies on the side of ct that the direction (xx, yy) points to. For a
     * non-vertical direction only x is compared, and the comparison includes equality; for a
     * vertical direction y must be strictly beyond ct.y.
     */
    fun CheckVector(ct: Point, xx: Int, yy: Int, x: Int, y: Int): Boolean {
        var ret = false
        if (xx == 0) {
            if (yy > 0) {
                if (y > ct.y) {
                    ret = true
                }
            } else {
                if (y < ct.y) {
                    ret = true
                }
            }
        } else if (xx > 0) {
            if (x >= ct.x) {
                ret = true
            }
        } else {
            if (x <= ct.x) {
                ret = true
            }
        }
        return ret
    }

    // Polygon에 중심점에서 벡터를 이용해 맞부딪은 점을 찾아온다.
    fun PolygonCross(points: Array<Point?>, count: Int, ct: Point, xx: Int, yy: Int): Point {
        var y1: Int
        var x1: Int
        // Candidate intersections go here, at most 128.
        val tmp = arrayOfNulls<Point>(128)
        var tmp_count = 0
        if (xx == 0 && yy == 0) {
            return ct
        }
        if (xx != 0) {
            // cc is the slope of the ray through ct.
            val cc = yy.toDouble() / xx.toDouble()
            for (i in 0 until count) {
                // A vertical edge is met at its own x, with y taken from the ray.
                if (points[(i + 1) % count]!!.x == points[i]!!.x) {
                    x1 = points[i]!!.x
                    y1 = (ct.y + (x1 - ct.x) * cc).toInt()
                } else {
                    val k = (points[(i + 1) % count]!!.y - points[i]!!.y).toDouble() / (points[(i + 1) % count]!!.x.toDouble() - points[i]!!.x)
                    //교점좌표
                    x1 = ((cc * ct.x - k * points[i]!!.x - ct.y + points[i]!!.y) / (cc - k)).toInt()
                    y1 = (points[i]!!.y + k * (x1 - points[i]!!.x)).toInt()
                }
                if (CheckValidPoint(points[i]!!, points[(i + 1) % count]!!, x1, y1)) {
                    if (CheckVector(ct, xx, yy, x1, y1)) {
                        tmp[tmp_count] = Point()
                        tmp[tmp_count] = GCoreUtils.SetPoint(x1, y1)
                        tmp_count++
                    }
                }
            }
        } else {
            // A vertical ray skips vertical edges and takes each other edge's y at ct.x.
            for (i in 0 until count) {
                if (points[(i + 1) % count]!!.x == points[i]!!.x) {
                } else {
                    val k =
                        (points[(i + 1) % count]!!.y - points[i]!!.y).toDouble() / (points[(i + 1) % count]!!.x.toDouble() - points[i]!!.x)
                    y1 = (points[i]!!.y + k * (ct.x - points[i]!!.x)).toInt()
                    if (CheckValidPoint(
                            points[i]!!,
                            points[(i + 1) % count]!!,
                            ct.x,
                            y1
                        )
                    ) {
                        if (CheckVector(ct, xx, yy, ct.x, y1)) {
                            tmp[tmp_count] = Point()
                            tmp[tmp_count] = GCoreUtils.SetPoint(ct.x, y1)
                            tmp_count++
                        }
                    }
                }
            }
        }
        //Polygon중점에서 교정들과 중에서 가장 먼 교점을 구하여 리턴한다.
        if (tmp_count == 0) {
            return ct
        }
        var len = 0.0
        var max_len = 0.0
        var idx = 0
        // The farthest candidate wins, and ties keep the earlier one. A candidate at distance 0
        // never beats max_len 0, so idx stays 0.
        for (i in 0 until tmp_count) {
            len = Math.sqrt(((ct.x - tmp[i]!!.x).toDouble()).pow(2.0) + (ct.y - tmp[i]!!.y).toDouble().pow(2.0))
            if (len > max_len) {
                max_len = len
                idx = i
            }
        }
        return tmp[idx]!!
    }

    //사용자 좌표로 변환된후의 사용이 가능하고 인수 type Point로 들어와 적용함.
    fun GetPolygonIntersect(points: Array<Point?>, count: Int, p1: Point, p2: Point, out: IntArray): Int {
        // Writes into out the index i of each edge (i, i+1) that the infinite line through p1 and
        // p2 crosses with y smaller than p1.y, and returns how many there are. p2 only sets the
        // direction, and out needs room for that count.
        var tmpCount = 0
        if (p2.x - p1.x != 0) {
            // Example: p1 (0,10) and p2 (10,0) give k = -1.
            val k = (p2.y - p1.y).toDouble() / (p2.x - p1.x)
            for (i in 0 until count) {
                val x1: Int
                val y1: Int
                if (points[(i + 1) % count]!!.x == points[i]!!.x) {
                    x1 = points[i]!!.x
                    y1 = (p1.y + (x1 - p1.x) * k).toInt()
                } else {
                    val k1 = (points[(i + 1) % count]!!.y - points[i]!!.y).toDouble() / (points[(i + 1) % count]!!.x - points[i]!!.x)
                    //교점좌표
                    x1 = ((k * p1.x - k1 * points[i]!!.x - p1.y + points[i]!!.y) / (k - k1)).toInt()
                    y1 = (k1 * (x1 - points[i]!!.x) + points[i]!!.y).toInt()
                }
                // Only crossings that lie within the edge's box and have y below p1.y are kept;
                // crossings at p1.y or above are dropped.
                if (CheckValidPoint(points[i]!!, points[(i + 1) % count]!!, x1, y1) && y1 < p1.y) {
                    out[tmpCount++] = i
                }
            }
        } else {
            for (i in 0 until count) {
                if (points[(i + 1) % count]!!.x == points[i]!!.x) {
                } else {
                    val k1 = (points[(i + 1) % count]!!.y - points[i]!!.y).toDouble() / (points[(i + 1) % count]!!.x - points[i]!!.x)
                    // The line through p1 is vertical here, so the crossing is the edge's y at
                    // p1.x.
                    val y1 = (k1 * (p1.x - points[i]!!.x) + points[i]!!.y).toInt()
                    if (CheckValidPoint(
                            points[i]!!,
                            points[(i + 1) % count]!!,
                            p1.x,
                            y1
                        ) && y1 < p1.y
                    ) {
                        out[tmpCount++] = i
                    }
                }
            }
        }
        return tmpCount
    }
}
