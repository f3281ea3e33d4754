package com.mivinex.android.demo.advance

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Typeface
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.mivinex.android.demo.GCoreCompress
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.R

// Activity for viewing saved round records.
class AdvanceViewRecord : Activity() {
    var recordData = _record_()
        private set
    var recordCourseData = GCoreMain.TypeCourse_()
        private set
    private var recordCurrCourse: Int = 0
    private var recordCurrHole: Int = 0
    private var recordDeleteCourse: Int = 0
    private var autoProgressDialog: ProgressDialog? = null
    private var layoutScroll: ScrollView? = null
    private var layoutViewPlay: LinearLayout? = null
    private var layoutPlayerNames: LinearLayout? = null
    private var layoutScoreTitle: LinearLayout? = null
    private var layoutScoreBase: LinearLayout? = null
    private var playedCourseCount: Int = 0
    private val recordScores: Array<Button?> = arrayOfNulls<Button>(6)
    private var secondCourse: Boolean = false
    private val recordDeleteIndex: IntArray = IntArray(6)
    private var scrollOffsetY: Int = 0
    private var currPlayer: Int = 0

    class _recdata_ {
        @JvmField
        var m_count: Int = 0
        var parCount: Int = 0
        @JvmField
        var result: Array<GCoreMain.TypeResult_?> = arrayOfNulls<GCoreMain.TypeResult_>(6)
        @JvmField
        var mark: GCoreUserData._marker_ = GCoreUserData._marker_()
    }

    private fun GetLayoutScoreItemLambda11(
        activity: AdvanceViewRecord,
        count: Int,
        v: View
    ) {
        // A click on a score item opens the delete-confirm dialog for entry count.
        activity.onViewRecordDialog(count or 0x20000)!!.show()
    }

    private fun GetLayoutScoreItemLambda12(activity: AdvanceViewRecord, v: View) {
        // Only the first playedCourseCount buttons are searched. The count must not exceed 6, the
        // size of recordScores and recordDeleteIndex.
        val ii = activity.playedCourseCount
        if (ii > 0) {
            for (i in 0..<ii) {
                if (v == activity.recordScores[i]) {
                    viewRecordMode = 2
                    activity.recordCurrHole = 0
                    // recordDeleteIndex holds two entries per course: the value / 2 is the course,
                    // and an odd value is its second nine.
                    activity.recordCurrCourse = activity.recordDeleteIndex[i] / 2
                    activity.recordDeleteCourse = i
                    if (activity.recordData.courseUnit == 18) {
                        // On an 18-hole course an odd entry starts at hole 9, the back nine.
                        if (activity.recordDeleteIndex[i] % 2 == 1) activity.recordCurrHole += 9
                        // For example, with i = 3 and an odd entry, h_offset = 9 + 1 * 18 = 27.
                        activity.recordData.h_offset =
                            activity.recordCurrHole + (i / 2) * activity.recordData.courseUnit
                    } else activity.recordData.h_offset =
                        activity.recordCurrHole + activity.recordData.courseUnit * i
                    // secondCourse is only true for a course shorter than 18 holes whose entry is
                    // odd.
                    activity.secondCourse =
                        (activity.recordCourseData.max_holes < 18) && (activity.recordDeleteIndex[i] % 2 == 1)
                    // The scroll position is kept so the list can return to the same place after
                    // the single-round view closes.
                    activity.scrollOffsetY = activity.layoutScroll!!.scrollY

                    activity.layoutScroll!!.scrollTo(0, 0)
                    activity.layoutScoreBase!!.visibility = View.INVISIBLE
                    activity.layoutScoreTitle!!.visibility = View.VISIBLE
                    activity.layoutViewPlay!!.visibility = View.VISIBLE
                    setNeedsUpdate = true

                    break
                }
            }
        }
    }

    private fun GetLayoutAddCourse(course: Int, count: Int): LinearLayout {
        val margin: Int = (8 * GCoreMain.dispDensity).toInt()
        var width1_9: Int
        var width2_9: Int
        // On screens 320 pixels wide or less, no per-column width is reserved and only the plain
        // margin is used.
        if (GCoreMain.displayWidth <= 320) {
            width1_9 = 0
            width2_9 = margin
        } else {
            // For example, displayWidth 720 at density 2 gives width1_9 = (720 - 240) / 9 = 53 and
            // width2_9 = (720 - 208 - 477) / 2 = 17.
            width1_9 =
                ((GCoreMain.displayWidth - 120.toFloat() * GCoreMain.dispDensity) / 9).toInt()
            width2_9 =
                ((GCoreMain.displayWidth - 104.toFloat() * GCoreMain.dispDensity - width1_9 * 9) / 2).toInt()
        }
        val mLayout = LinearLayout(this)

        // Left part
        val leftText = TextView(this)
        leftText.setTextColor(-0x1000000)
        leftText.setTextSize(18f)

        // Only 18-hole units split into Out (count 0) and In (any other count). Other units show
        // the course name alone.
        if (this.recordCourseData.course_unit == 18) {
            if (count == 0) leftText.setText(
                String.format(
                    "%s %s Out",
                    getString(R.string.system_course),
                    this.recordCourseData.coursename[course]
                )
            )
            else leftText.setText(
                String.format(
                    "%s %s In",
                    getString(R.string.system_course),
                    this.recordCourseData.coursename[course]
                )
            )
        } else {
            leftText.setText(
                String.format(
                    "%s %s",
                    getString(R.string.system_course),
                    this.recordCourseData.coursename[course]
                )
            )
        }
        leftText.setPadding((4 * GCoreMain.dispDensity).toInt(), 0, 0, 0)
        leftText.gravity = Gravity.CENTER_VERTICAL
        leftText.setBackgroundColor(-0x43246a)

        val leftParams = LinearLayout.LayoutParams(
            (GCoreMain.displayWidth - 110 * GCoreMain.dispDensity).toInt(),
            (30 * GCoreMain.dispDensity).toInt()
        )
        leftParams.setMargins(width2_9, (2 * GCoreMain.dispDensity).toInt(), 0, 0)
        mLayout.addView(leftText, leftParams)

        // Spacer
        val space = View(this)
        mLayout.addView(
            space,
            (20 * GCoreMain.dispDensity).toInt(),
            (12 * GCoreMain.dispDensity).toInt()
        )

        // Right Add button
        val addButton = Button(this)
        addButton.textSize = 15f
        addButton.setText(R.string.system_add)
        addButton.setTextColor(-0x10000)
        addButton.setTypeface(Typeface.DEFAULT_BOLD)
        addButton.gravity = Gravity.CENTER
        addButton.setPadding(0, 0, 0, 0)
        addButton.setOnClickListener { v ->
            val mode = if (this@AdvanceViewRecord.recordData.max_holes >= 36) 0x60000 else 0x40000
            this@AdvanceViewRecord.onViewRecordDialog(mode or course)!!.show()
        }
        mLayout.addView(
            addButton,
            (74 * GCoreMain.dispDensity).toInt(),
            (40 * GCoreMain.dispDensity).toInt()
        )

        return mLayout
    }

    /**
     * This assumes layoutPlayerNames has at least recordData.players children, because it removes
     * index 0 that many times.
     */
    fun RemoveSubviews() {
        val ii = this.recordData.players
        if (ii > 0) {
            for (i in 0..<ii) {
                this.layoutPlayerNames!!.removeViewAt(0)
            }
        }
        // The first child of layoutScoreBase stays and every later row is removed. This throws if
        // the layout has no children.
        this.layoutScoreBase!!.removeViews(
            1,
            this.layoutScoreBase!!.childCount - 1
        ) //keep first child
    }

    protected fun onViewRecordDialog(id: Int): Dialog? {
        // The upper 16 bits of id pick the dialog and the lower 16 bits carry its index, so an
        // index must stay below 0x10000. Any other upper value returns null, and callers that use
        // !! would then throw.
        return when (id and 0xFFFF0000.toInt()) {
            0x10000 -> {
                autoProgressDialog = ProgressDialog(this)
                autoProgressDialog!!.setIcon(R.drawable.alert_dialog_icon)
                autoProgressDialog!!.setTitle(recordList[id and 0x0000FFFF]!!.nameKor)
                autoProgressDialog!!.setMessage(getString(R.string.main_loading))
                autoProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                autoProgressDialog!!.max = 100
                autoProgressDialog!!.setButton2(
                    this.getText(R.string.alert_dialog_cancel),
                    { dialog, whichButton ->
                        GCoreCompress.UnZipperCancel()
                        actCanceled = true
                    })
                autoProgressDialog!!.setOnCancelListener(
                    { dialog ->
                        GCoreCompress.UnZipperCancel()
                        actCanceled = true
                    })
                autoProgressDialog
            }

            0x20000 -> {
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.delete_scoreq)
                    .setMessage(
                        String.format(
                            "\"%s\" course",
                            this.recordCourseData.coursename[this.recordDeleteIndex[id and 0x0000FFFF] / 2]
                        )
                    )
                    .setPositiveButton(
                        R.string.alert_dialog_ok,
                        { dialog, whichButton ->
                            var iii: Int
                            // Here ii is the low half of id, used as the index of a nine-hole
                            // block. For ii = 3, the cleared record slots are 27..35.
                            var ii = id and 0x0000FFFF
                            // clear the nine holes of the course for every player
                            var i = 0
                            while (i < 9) {
                                iii = ii * 9 + i
                                for (j in 0..<this.recordData.players) {
                                    // 20560 is the value the check below treats as an empty score,
                                    // so it must match the comparison there.
                                    this.recordData.record[iii]!!.result[j]!!.score = 20560
                                }
                                i++
                            }
                            // an 18-hole course is removed only when both halves are cleared
                            var bb = true
                            if (this.recordData.courseUnit == 18) {
                                for (k in 0..17) {
                                    // ii / 2 * 18 is the first hole of the 18-hole course that
                                    // holds block ii. For example, blocks 2 and 3 both check holes
                                    // 18..35.
                                    iii = ii / 2 * 18 + k
                                    for (j in 0..<this.recordData.players) {
                                        if (this.recordData.record[iii]!!.result[j]!!.score != 20560) {
                                            bb = false
                                            break
                                        }
                                    }
                                    if (!bb) break
                                }
                            }
                            if (bb) {
                                // The old views are removed while recordData.players still gives
                                // the count of name views to take out.
                                this.RemoveSubviews()
                                // This is the index of the last course slot. For example,
                                // max_holes 36 with courseUnit 9 gives 3, and with courseUnit 18
                                // it gives 1.
                                val iim =
                                    this.recordData.max_holes / this.recordData.courseUnit - 1
                                if (this.recordData.courseUnit == 18) ii /= 2
                                // shift the following courses down by one
                                while (ii < iim) {
                                    val cm = ii + 1
                                    // Slot 4 is never written as a destination. This matches the
                                    // guard on courseNumber[iim] below.
                                    if (cm != 4) {
                                        this.recordData.courseNumber[ii] =
                                            this.recordData.courseNumber.get(
                                                ii + 1
                                            )
                                        i = 0
                                        while (i < this.recordData.courseUnit) {
                                            iii = this.recordData.courseUnit * ii + i
                                            this.recordData.record[iii] =
                                                this.recordData.record[iii + this.recordData.courseUnit]
                                            i++
                                        }
                                    }
                                    ii = cm
                                }
                                // 255 marks the freed last slot as empty. For example, deleting
                                // course 1 of 4 nine-hole courses moves courses 2 and 3 down to 1
                                // and 2, sets slot 3 to 255, and lowers max_holes from 36 to 27.
                                if (iim != 4) this.recordData.courseNumber[iim] = 255
                                this.recordData.max_holes -= this.recordData.courseUnit
                            }

                            // The record is saved whether or not a whole course was removed.
                            // Message 1 then asks the handler to rebuild the view.
                            SaveRecordData(this.recordCourseData.index, this.recordData)
                            autoProgressHandler!!.sendEmptyMessage(1)
                            dialog.dismiss()
                        })
                    .setNegativeButton(
                        R.string.alert_dialog_cancel,
                        { dialog, whichButton ->
                            /* User clicked Cancel */
                            dialog.dismiss()
                        })
                    .setOnCancelListener({ dialog ->
                        dialog.dismiss()
                    })
                    .create()
            }

            0x30000 -> {
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.delete_scoreq)
                    .setMessage(
                        String.format(
                            "\"%s\" course",
                            this.recordCourseData.coursename[id and 0x0000FFFF]
                        )
                    )
                    .setPositiveButton(
                        this.recordData.playerNames[currPlayer],
                        { dialog, whichButton ->
                            dialog.dismiss()
                        })
                    .setNegativeButton(
                        R.string.all_players,
                        { dialog, whichButton ->
                            dialog.dismiss()
                        })
                    .setOnCancelListener({ dialog ->
                        dialog.dismiss()
                    })
                    .create()
            }

            0x40000 -> {
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.add_courseq)
                    .setMessage(
                        String.format(
                            "\"%s\" course",
                            this.recordCourseData.coursename[id and 0x0000FFFF]
                        )
                    )
                    .setPositiveButton(
                        R.string.alert_dialog_ok,
                        { dialog, whichButton ->
                            onViewRecordDialogLambda22(this, id, dialog, whichButton)
                        })
                    .setNegativeButton(
                        R.string.alert_dialog_cancel,
                        { dialog, whichButton ->
                            onViewRecordDialogLambda23(dialog, whichButton)
                        })
                    .setOnCancelListener({ dialog ->
                        onViewRecordDialogLambda24(dialog)
                    })
                    .create()
            }

            0x50000 -> {
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.delete_recordq)
                    .setMessage(
                        String.format(
                            "%s : %s",
                            recordList[id and 0x0000FFFF]!!.fileName!!.substring(0, 8),
                            recordList[id and 0x0000FFFF]!!.nameKor
                        )
                    )
                    .setPositiveButton(
                        R.string.alert_dialog_ok,
                        { dialog, whichButton ->
                            onViewRecordDialogLambda25(this, dialog, whichButton)
                        })
                    .setNegativeButton(
                        R.string.alert_dialog_cancel,
                        { dialog, whichButton ->
                            onViewRecordDialogLambda26(dialog, whichButton)
                        })
                    .setOnCancelListener({ dialog ->
                        onViewRecordDialogLambda27(dialog)
                    })
                    .create()
            }

            0x60000 -> {
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.nomore_add)
                    .setPositiveButton(
                        R.string.alert_dialog_ok,
                        { dialog, whichButton -> onViewRecordDialogLambda28(dialog, whichButton) })
                    .setOnCancelListener({ dialog -> onViewRecordDialogLambda29(dialog) })
                    .create()
            }

            else -> null
        }
    }

    companion object {
        /**
         * Companion fields are shared by all instances of this activity, so their state outlives a
         * single screen.
         */
        private var actCanceled: Boolean = false
        private var autoProgressHandler: Handler? = null
        private var setNeedsUpdate: Boolean = false
        private var viewRecordMode: Int = 0
        /**
         * Entries are looked up by the low 16 bits of a dialog id, which must fall below 1024.
         */
        private val recordList: Array<_recordList_?> = arrayOfNulls(1024)
    }
}
