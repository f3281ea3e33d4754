/*
 * Lets the user shift a hole's map onto the GPS position. The screen draws the current green.
 * Pressing the adjust button takes the offset between the map's current view point and its center
 * and adds it to the hole's stored adjustment. It then writes every stored adjustment to a
 * per-club file and moves all of the hole's geometry by that offset. onCreate copies
 * GCoreMain.courseData into a companion field that the drawing view and the static helpers both
 * read, so onCreate must run before either is used. GPS listening starts on this screen's view and
 * is either handed back to the play-mode view with RESULT_OK after an adjustment, or stopped with
 * RESULT_CANCELED on back.
 */
package com.mivinex.android.demo.play

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.jvm.JvmStatic

@Suppress("unused")
class PlayAdjustHole : Activity() {

    /**
     * Back stops GPS listening before leaving, so no further updates reach this screen's view, and
     * reports the screen as cancelled. The key event is still passed on to the default handling
     * afterwards.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GCoreMain.stopListening()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Filled first so the lateinit companion field is ready before the view that draws from it
        // is created.
        courseData = GCoreMain.courseData
        super.onCreate(savedInstanceState)

        val strings = resources.getTextArray(R.array.str_play_menu)
        // The title is the sixth entry of the play menu string array.
        title = strings[5].toString()

        // The map view is added as the first content view. The button layout below is added as a
        // second content view that lies over it.
        viewPlayAdjustHole = ViewPlayAdjustHole(this).apply { setBackgroundColor(Color.WHITE) }
        addContentView(viewPlayAdjustHole, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val linearLayout1 = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Spacer whose height is the display height less 64 density-independent pixels, which
        // pushes the button row toward the bottom. For example, 1920 px at density 3.0 gives 1920
        // - 192 = 1728 px.
        val textView1 = TextView(this).apply { height = GCoreMain.displayHeight - (64 * GCoreMain.dispDensity).toInt() }
        linearLayout1.addView(textView1)

        val linearLayout2 = LinearLayout(this).apply {
            // A blank 208 by 24 dp view sits to the left of the button and pushes it right within
            // the row.
            addView(View(this@PlayAdjustHole), (208 * GCoreMain.dispDensity).toInt(), (24 * GCoreMain.dispDensity).toInt())
        }

        val buttonAdjust = Button(this).apply {
            setText(R.string.system_adjust)
            textSize = 20f
            setOnClickListener { view ->
                val adjust = GCoreMain.TypeData_()
                val localCourse = courseData
                // The offset is how far the displayed view point lies from the map's center. For
                // example, view (120, 45) and center (100, 50) give (20, -5).
                adjust.x = GCoreMapDisplay.currView.x - GCoreMapDisplay.currCenter.x
                adjust.y = GCoreMapDisplay.currView.y - GCoreMapDisplay.currCenter.y

                // h_offset picks the adjustment slot for the current hole, which is the same index
                // adjustCourseData uses to pick the hole it shifts.
                val hole = localCourse.h_offset
                // one_f counts slots in use, so it grows only when this slot held a different hole
                // or course, or is null. Adjusting the same hole again leaves the count unchanged.
                if (localCourse.adjust.one[hole]?.hole != localCourse.curr_hole || localCourse.adjust.one[hole]?.course != localCourse.curr_course) ++localCourse.adjust.one_f

                localCourse.adjust.one[hole]?.hole = localCourse.curr_hole
                localCourse.adjust.one[hole]?.course = localCourse.curr_course

                // The slot keeps the running total of all offsets, while the course geometry below
                // receives only this click's offset. For example, a stored (3, 2) plus (20, -5)
                // becomes (23, -3). The !! throws if the slot or its point is null.
                localCourse.adjust.one[hole]?.data?.x = adjust.x + localCourse.adjust.one[hole]?.data?.x!!
                localCourse.adjust.one[hole]?.data?.y = adjust.y + localCourse.adjust.one[hole]?.data?.y!!

                // Saved before the geometry is moved, so the file gets the totals just
                // accumulated. Its Boolean result is not checked.
                saveAdjustData(localCourse)
                adjustCourseData(adjust)

                try {
                    // Rebuilds the display state for the current hole from the shifted data. A
                    // NullPointerException there is dropped, so the screen still closes.
                    GCoreMapDisplay.InitHole(localCourse, localCourse.curr_course, localCourse.curr_hole)
                } catch (ignored: NullPointerException) {
                }

                GCoreMapDisplay.resetBackupValue()
                PlayPlayMode.SetHoleNumber(localCourse)
                PlayPlayMode.setNeedsUpdate = true
                // Listening is handed back to the play-mode view before returning to it.
                GCoreMain.startListening(this@PlayAdjustHole, PlayPlayMode.viewPlayMode)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        linearLayout2.addView(buttonAdjust, (100 * GCoreMain.dispDensity).toInt(), (44 * GCoreMain.dispDensity).toInt())
        linearLayout1.addView(linearLayout2)

        addContentView(linearLayout1, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Starts GPS updates for this screen's view. Back stops them and the adjust button hands
        // them to the play-mode view.
        GCoreMain.startListening(this, viewPlayAdjustHole)
    }

    /**
     * Draws the current green, first moving the map's current position to the latest GPS fix when
     * a new one has arrived.
     */
    @SuppressLint("ViewConstructor")
    class ViewPlayAdjustHole(context: Context) : View(context) {

        override fun onDraw(canvas: Canvas) {
            // The status flag is cleared after use, so each fix moves the position once rather
            // than on every redraw.
            if (GCoreMain.gpsGetStatus()) {
                GCoreMapDisplay.SetCurrPosition(GCoreMain.longitude, GCoreMain.latitude)
                GCoreMain.gpsClearStatus()
            }

            GCoreMapDisplay.DisplayGreen(canvas, courseData, 19)
        }
    }

    companion object {

        /**
         * Shared by the activity, its view and the static helpers. Reading it before onCreate has
         * run throws UninitializedPropertyAccessException.
         */
        lateinit var courseData: GCoreMain.TypeCourse_

        /**
         * Holds the last created map view. Nothing in this class clears it when the activity
         * finishes.
         */
        var viewPlayAdjustHole: ViewPlayAdjustHole? = null

        /**
         * Writes cp's whole-course offset and every matching per-hole offset to a text file, or
         * deletes the file when nothing is left to store. Returns true only after a successful
         * write.
         */
        @JvmStatic
        fun saveAdjustData(cp: GCoreMain.TypeCourse_): Boolean {
            // The directory name comes from the area number split into its leading digits and its
            // last two digits. For example, area 1234507 gives Course\012345\07.
            val adjust = String.format("Course\\%06d\\%02d", cp.area / 100, cp.area % 100)
            val adjustDir = GCoreMain.appContext.getDir(adjust, Context.MODE_PRIVATE)
            val adjustPath = cp.clubname_en + "CC.ini"
            val adjustFile = File(adjustDir, adjustPath)

            // No adjustment left: drop the stored file instead of writing an empty one
            if (adjustFile.exists() && cp.adjust.all_f == 0 && cp.adjust.one_f <= 0) {
                adjustFile.delete()
                // A false result therefore means either that the stored file was removed or that
                // the write below failed.
                return false
            } else {
                // Also reached when no file exists and nothing is adjusted. In that case a file
                // holding only the header, the terminator and the map version is written, such as
                // 0, 0 and 1.25 on three lines.
                val adjustSetting = StringBuilder().apply {
                    // The first line is the whole-course flag, followed by its x and y to four
                    // decimals only when the flag is nonzero. For example, 0 alone, or 1 2.5000
                    // -1.0000.
                    append(String.format(Locale.getDefault(), "%d", cp.adjust.all_f))

                    if (cp.adjust.all_f != 0) {
                        append(String.format(Locale.getDefault(), " %.4f %.4f", cp.adjust.all.x, cp.adjust.all.y))
                    }

                    append("\r\n")

                    // Per-hole lines are written only while at least one slot is in use. The scan
                    // covers courses 0 to course_cnt - 1 and, within each, holes 0 to course_unit
                    // - 1.
                    if (cp.adjust.one_f > 0 && cp.course_cnt > 0) {
                        run courseLoop@ {
                            var course = 0
                            while (true) {
                                val cou = course + 1

                                if (cp.course_unit > 0) {
                                    run holeLoop@ {
                                        var hole = 0
                                        while (true) {
                                            val h = hole + 1

                                            // Slots are laid out course by course. With
                                            // course_unit 9, course 1 and hole 3 give index 12.
                                            val index = (cp.course_unit * course) + hole
                                            // A slot is written only when its stored course and
                                            // hole match this scan position, so slots holding
                                            // other positions or left null are skipped.
                                            if (cp.adjust.one[index]?.course == course && cp.adjust.one[index]?.hole == hole) {
                                                // The course is written zero-based and the hole
                                                // one-based. Slot 12 from the example gives a line
                                                // such as 1 1 4 x y, ended by a bare newline.
                                                append(String.format(Locale.getDefault(), "1 %d %d %.6f %.6f\n", course, h, cp.adjust.one[index]?.data?.x, cp.adjust.one[index]?.data?.y))
                                            }

                                            // Stops after hole course_unit - 1. Both loops run
                                            // their body at least once, which the guards on
                                            // course_unit and course_cnt allow.
                                            if (h >= cp.course_unit) {
                                                return@holeLoop
                                            }

                                            hole = h
                                        }
                                    }
                                }

                                if (cou >= cp.course_cnt) {
                                    break
                                }

                                course = cou
                            }
                        }
                    }

                    // A 0 line closes the per-hole list, and the map version follows with two
                    // decimals.
                    append("0\r\n")
                    append(String.format(Locale.getDefault(), "%.2f\r\n", cp.map_ver))
                }

                // A FileNotFoundException when opening and an IOException when writing both return
                // false. The text is written as UTF-8 bytes.
                try {
                    FileOutputStream(adjustFile).apply {
                        try {
                            write(adjustSetting.toString().toByteArray())
                            close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            // The stream is closed on the failure path too before returning.
                            close()
                            return false
                        }
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    return false
                }

                return true
            }
        }

        /**
         * Moves every point of the current hole, plus the course's p_green shapes, by the given
         * offset, changing courseData in place. Returns at once when the hole slot for h_offset is
         * null.
         */
        @JvmStatic
        fun adjustCourseData(adjust: GCoreMain.TypeData_) {
            val hole = courseData.hole[courseData.h_offset] ?: return
            hole.outline.apply {
                // Each point loop has the same form: it is skipped when count is zero, and
                // otherwise shifts indices 0 to count - 1. A null point throws through the !!.
                if (count > 0) run loop@ {
                    var i = 0
                    while (true) {
                        val index = i + 1
                        data[i]?.x = data[i]?.x!! + adjust.x
                        data[i]?.y = data[i]?.y!! + adjust.y
                        if (index >= count) {
                            break
                        } else {
                            i = index
                        }
                    }
                }
            }

            hole.teebox.apply {
                if (count > 0) run loop@ {
                    var i = 0
                    while (true) {
                        val index = i + 1
                        data[i]?.x = data[i]?.x!! + adjust.x
                        data[i]?.y = data[i]?.y!! + adjust.y
                        if (index >= count) {
                            break
                        } else {
                            i = index
                        }
                    }
                }
            }

            hole.IP.apply {
                if (count > 0) run loop@ {
                    var i = 0
                    while (true) {
                        val index = i + 1
                        data[i]?.x = data[i]?.x!! + adjust.x
                        data[i]?.y = data[i]?.y!! + adjust.y

                        if (index >= count) {
                            break
                        } else {
                            i = index
                        }
                    }
                }
            }

            // Shape groups use a separate field, fw_cnt here, for how many shapes there are, and
            // each shape has its own count of points. For example, fw_cnt 2 shifts fairway[0] and
            // fairway[1].
            if (hole.fw_cnt > 0) run loop@ {
                var i = 0
                while (true) {
                    val index = i + 1
                    hole.fairway[i]!!.apply {
                        if (count > 0) run loop@ {
                            var j = 0
                            while (true) {
                                val jndex = j + 1
                                data[j]?.x = data[j]?.x!! + adjust.x
                                data[j]?.y = data[j]?.y!! + adjust.y
                                if (jndex >= count) {
                                    break
                                } else {
                                    j = jndex
                                }
                            }
                        }
                    }

                    if (index >= hole.fw_cnt) {
                        break
                    } else {
                        i = index
                    }
                }
            }

            if (hole.gr_cnt > 0) run loop@ {
                var i = 0
                while (true) {
                    val index = i + 1

                    // Each green's center and pin center move by the same offset as its outline,
                    // keeping their positions relative to it.
                    hole.center[i]?.x = hole.center[i]?.x!! + adjust.x
                    hole.center[i]?.y = hole.center[i]?.y!! + adjust.y
                    hole.pin_center[i]?.x = hole.pin_center[i]?.x!! + adjust.x
                    hole.pin_center[i]?.y = hole.pin_center[i]?.y!! + adjust.y

                    hole.green[i]!!.apply {
                        if (count > 0) run loop@ {
                            var j = 0
                            while (true) {
                                val jndex = j + 1
                                data[j]?.x = data[j]?.x!! + adjust.x
                                data[j]?.y = data[j]?.y!! + adjust.y
                                if (jndex >= count) {
                                    break
                                } else {
                                    j = jndex
                                }
                            }
                        }
                    }

                    if (index >= hole.gr_cnt) {
                        break
                    } else {
                        i = index
                    }
                }
            }

            if (hole.bk_cnt > 0) run loop@ {
                var i = 0
                while (true) {
                    val index = i + 1
                    hole.bunker[i]!!.apply {
                        if (count > 0) run loop@ {
                            var j = 0
                            while (true) {
                                val jndex = j + 1
                                data[j]?.x = data[j]?.x!! + adjust.x
                                data[j]?.y = data[j]?.y!! + adjust.y
                                if (jndex >= count) {
                                    break
                                } else {
                                    j = jndex
                                }
                            }
                        }
                    }

                    if (index >= hole.bk_cnt) {
                        break
                    } else {
                        i = index
                    }
                }
            }

            if (hole.gb_cnt > 0) run loop@ {
                var i = 0
                while (true) {
                    val index = i + 1
                    hole.gbunker[i]!!.apply {
                        if (count > 0) run loop@ {
                            var j = 0
                            while (true) {
                                val jndex = j + 1
                                data[j]?.x = data[j]?.x!! + adjust.x
                                data[j]?.y = data[j]?.y!! + adjust.y
                                if (jndex >= count) {
                                    break
                                } else {
                                    j = jndex
                                }
                            }
                        }
                    }

                    if (index >= hole.gb_cnt) {
                        break
                    } else {
                        i = index
                    }
                }
            }

            if (hole.wt_cnt > 0) run loop@ {
                var i = 0
                while (true) {
                    val index = i + 1
                    hole.water[i]!!.apply {
                        if (count > 0) run loop@ {
                            var j = 0
                            while (true) {
                                val jndex = j + 1
                                data[j]?.x = data[j]?.x!! + adjust.x
                                data[j]?.y = data[j]?.y!! + adjust.y
                                if (jndex >= count) {
                                    break
                                } else {
                                    j = jndex
                                }
                            }
                        }
                    }

                    if (index >= hole.wt_cnt) {
                        break
                    } else {
                        i = index
                    }
                }
            }

            // p_green is taken from courseData.green rather than from the hole, but it is shifted
            // in the same call.
            if (courseData.green.pg_cnt > 0) run loop@ {
                var i = 0
                while (true) {
                    val index = i + 1
                    courseData.green.p_green[i]!!.apply {
                        if (count > 0) {
                            var j = 0
                            while (true) {
                                val jndex = j + 1
                                data[j]?.x = data[j]?.x!! + adjust.x
                                data[j]?.y = data[j]?.y!! + adjust.y
                                if (jndex >= count) {
                                    break
                                } else {
                                    j = jndex
                                }
                            }
                        }
                    }
                    if (index >= courseData.green.pg_cnt) {
                        break
                    } else {
                        i = index
                    }
                }
            }

            hole.trees.apply {
                if (count > 0) run loop@ {
                    var i = 0
                    while (true) {
                        val index = i + 1
                        data[i]?.x = data[i]?.x!! + adjust.x
                        data[i]?.y = data[i]?.y!! + adjust.y
                        if (index >= count) {
                            break
                        } else {
                            i = index
                        }
                    }
                }
            }

            if (hole.ob_cnt > 0) run loop@ {
                var i = 0
                while (true) {
                    val index = i + 1
                    hole.OBlines[i]!!.apply {
                        if (count > 0) {
                            var j = 0
                            while (true) {
                                val jndex = j + 1
                                data[j]?.x = data[j]?.x!! + adjust.x
                                data[j]?.y = data[j]?.y!! + adjust.y
                                if (jndex >= count) {
                                    break
                                } else {
                                    j = jndex
                                }
                            }
                        }
                    }
                    if (index >= hole.ob_cnt) {
                        break
                    } else {
                        i = index
                    }
                }
            }

            // The first set of green slopes starts at index 0, and gs1_cnt of them are shifted.
            if (hole.gs1_cnt > 0) run loop@ {
                var i = 0
                while (true) {
                    val index = i + 1
                    hole.greenslope[i]!!.apply {
                        if (count > 0) run loop@ {
                            var j = 0
                            while (true) {
                                val jndex = j + 1
                                data[j]?.x = data[j]?.x!! + adjust.x
                                data[j]?.y = data[j]?.y!! + adjust.y
                                if (jndex >= count) {
                                    break
                                } else {
                                    j = jndex
                                }
                            }
                        }
                    }

                    if (index >= hole.gs1_cnt) {
                        break
                    } else {
                        i = index
                    }
                }
            }

            also {
                // The second set of green slopes is stored from index 10 on
                val gs2 = 10
                if (hole.gs2_cnt > 0) run loop@ {
                    var i = 0
                    while (true) {
                        val index = i + 1
                        // With gs2_cnt 3, this shifts greenslope[10] to greenslope[12].
                        hole.greenslope[i + gs2]!!.apply {
                            if (count > 0) run loop@ {
                                var j = 0
                                while (true) {
                                    val jndex = j + 1
                                    data[j]?.x = data[j]?.x!! + adjust.x
                                    data[j]?.y = data[j]?.y!! + adjust.y
                                    if (jndex >= count) {
                                        break
                                    } else {
                                        j = jndex
                                    }
                                }
                            }
                        }

                        if (index >= hole.gs2_cnt) {
                            break
                        } else {
                            i = index
                        }
                    }
                }
            }

            // The advice dog point is a single coordinate pair, shifted by the same offset as the
            // shapes above.
            hole.advice.also {
                it.dog_x = it.dog_x + adjust.x
                it.dog_y = it.dog_y + adjust.y
            }
        }
    }
}
