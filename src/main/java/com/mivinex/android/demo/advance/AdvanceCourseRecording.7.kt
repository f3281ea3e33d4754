package com.mivinex.android.demo.advance

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMapDisplay
import java.util.Locale

class AdvanceCourseRecording : Activity(), View.OnKeyListener {
	// variables for advance course recording
	private var buttonGreen1: Button? = null
	private var buttonGreen2: Button? = null
	private val textviewIndexs = arrayOfNulls<TextView>(5)
	private val textviewTargets = arrayOfNulls<TextView>(5)
	private val buttonMarks = arrayOfNulls<Button>(5)
	private val buttonTargets = arrayOfNulls<Button>(5)

	// course recording view

	inner class ViewCourseRecording(context: Context?) : View(context) {
		override fun onTouchEvent(event: MotionEvent): Boolean {
			// Touch selection is only active in mode 2. Other modes fall through to the default
			// View handling.
			if (recordingMode != 2) {
				return super.onTouchEvent(event)
			}
			val x = event.x
			val y = event.y
			// top edge of the five target rows
			val top = ((GCoreMain.displayHeight - 430 * GCoreMain.dispDensity) * 0.4 + 74 * GCoreMain.dispDensity).toInt()
			when (event.action) {
				MotionEvent.ACTION_DOWN -> {
					touchedPoint.set(x, y)
					if (106 * GCoreMain.dispDensity < x && x < 234 * GCoreMain.dispDensity && top < y && y < top + 240 * GCoreMain.dispDensity) {
						// Consuming DOWN inside the box keeps the UP of the same gesture coming to
						// this view.
						return true
					}
				}
				// This counts as a tap only if the finger lifted within 8 raw pixels of the down
				// point, not scaled by density, and still inside the row box.
				MotionEvent.ACTION_UP -> if (Math.abs(x - touchedPoint.x) < 8 && Math.abs(y - touchedPoint.y) < 8 && (106 * GCoreMain.dispDensity < x && x < 234 * GCoreMain.dispDensity && top < y && y < top + 240 * GCoreMain.dispDensity)) {
					// Each row is 48dp high and the hit box is 240dp, so the index is 0..4. For
					// example, a tap 100dp below top picks row 2.
					recordingIndex = ((y - top) / (48 * GCoreMain.dispDensity)).toInt()
					setNeedsUpdate = true
					invalidate()
				}
			}
			return super.onTouchEvent(event)
		}

		override fun onDraw(canvas: Canvas) {
			var color: Int
			val paint = Paint()
			paint.isAntiAlias = true
			when (recordingMode) {
				1 -> DrawRecordingScoreBase(canvas, paint)
				2 -> {
					if (setNeedsUpdate) {
						for (i in 0..4) {
							if (i == recordingIndex) {
								textviewIndexs[i]!!.setBackgroundColor(Color.BLUE)
								textviewTargets[i]!!.setBackgroundColor(Color.BLUE)
								buttonMarks[i]!!.visibility = VISIBLE
								buttonTargets[i]!!.setTextColor(Color.BLUE)
							} else {
								textviewIndexs[i]!!.setBackgroundColor(Color.LTGRAY)
								textviewTargets[i]!!.setBackgroundColor(Color.LTGRAY)
								buttonMarks[i]!!.visibility = INVISIBLE
								buttonTargets[i]!!.setTextColor(Color.BLACK)
							}
							// Each hole has five ints in recordingMarked, at recordingHole * 5 +
							// row. A row shows red when bit recordingCurrent[row] is set in its
							// int.
							color = if (recordingMarked[recordingHole * 5 + i] shr recordingCurrent[i] and 1 == 1) {
								Color.RED
							} else {
								if (i == recordingIndex) Color.WHITE else Color.BLACK
							}
							textviewIndexs[i]!!.setTextColor(color)
							textviewTargets[i]!!.setTextColor(color)
							var text = ""
							var target = 0
							when (i) {
								// Rows 0 and 1 show current + 1 with the Center label.
								0, 1 -> {
									text = String.format(Locale.getDefault(), "%d", recordingCurrent[i] + 1)
									target = 1
								}
								// Rows 2 and 3 pack two choices per number. For example, current 3
								// shows "2" with Back, and current 2 shows "2" with Front.
								2 -> {
									text = String.format(Locale.getDefault(), "%d", recordingCurrent[i] / 2 + 1)
									target = if (recordingCurrent[i] % 2 == 1) 2 else 0
								}
								3 -> {
									text = String.format(Locale.getDefault(), "%d", recordingCurrent[i] / 2 + 1)
									target = if (recordingCurrent[i] % 2 == 1) 2 else 0
								}
								// Row 4 alternates Front and Center. For example, current 5 shows
								// "3" with Center.
								4 -> {
									text = String.format(Locale.getDefault(), "%d", recordingCurrent[i] / 2 + 1)
									target = recordingCurrent[i] % 2
								}
							}
							textviewIndexs[i]!!.text = text
							textviewTargets[i]!!.text = recordingTarget[target]
						}
					}
					// The row views are only rewritten when a tap or other caller sets the flag.
					// Clearing it stops every redraw from resetting them.
					setNeedsUpdate = false
				}
				3 -> {
					// 15 means bits 0..3 of row 4 are all marked for this hole. Only then are both
					// green buttons shown.
					if (recordingMarked[recordingHole * 5 + 4] == 15) {
						buttonGreen1!!.visibility = VISIBLE
						buttonGreen2!!.visibility = VISIBLE
					} else {
						buttonGreen1!!.visibility = INVISIBLE
						buttonGreen2!!.visibility = INVISIBLE
					}
					GCoreMapDisplay.PreviewGreen(canvas, paint, recordingGreenData)
				}
				else -> {}
			}
		}

		// draw score card of course recording
		fun DrawRecordingScoreBase(c: Canvas, paint: Paint) {
			val tox: Int
			val toy: Int
			val voff: Int
			val hoff: Int
			val mw: Int
			val mh: Int
			tox = ((GCoreMain.displayHeight - 430 * GCoreMain.dispDensity) * 0.5 + 54 * GCoreMain.dispDensity).toInt()
			toy = ((GCoreMain.displayHeight - 430 * GCoreMain.dispDensity) * 0.1 + 84 * GCoreMain.dispDensity).toInt()
			mw = (24 * GCoreMain.dispDensity).toInt()
			mh = mw
			// The table is 312dp wide: a 60dp label column, nine 24dp holes and a 36dp Tot column.
			// hoff is the left edge of the hole columns, which centers the table horizontally.
			hoff = (60 * GCoreMain.dispDensity + (GCoreMain.displayWidth - 312 * GCoreMain.dispDensity) / 2).toInt()
			// voff is the left edge of the label column.
			voff = (hoff - 60 * GCoreMain.dispDensity).toInt()
			paint.color = Color.YELLOW
			paint.style = Paint.Style.FILL
			// This highlights the current hole's Par and Handi cells. The column is hole % 9, and
			// holes 9..17 drop by toy into the back-nine block. For example, hole 12 is column 3
			// of the back block.
			c.drawRect((hoff + mw * (recordingHole % 9)).toFloat(), (tox + mh + toy * (recordingHole / 9)).toFloat(), (hoff + mw + mw * (recordingHole % 9)).toFloat(), (tox + mh * 3 + toy * (recordingHole / 9)).toFloat(), paint)
			paint.color = 0xFFD3BDDB.toInt()
			c.drawRect(voff.toFloat(), tox.toFloat(), (hoff + mw * 9 + 36 * GCoreMain.dispDensity).toFloat(), (tox + mh).toFloat(), paint) // front nine hole row
			c.drawRect(voff.toFloat(), (tox + mh).toFloat(), hoff.toFloat(), (tox + mh * 2).toFloat(), paint) // Par label
			c.drawRect(voff.toFloat(), (tox + mh * 2).toFloat(), hoff.toFloat(), (tox + mh * 3).toFloat(), paint) // Handi label
			c.drawRect(voff.toFloat(), (tox + toy).toFloat(), (hoff + mw * 9 + 36 * GCoreMain.dispDensity).toFloat(), (tox + toy + mh).toFloat(), paint) // back nine hole row
			c.drawRect(voff.toFloat(), (tox + toy + mh).toFloat(), hoff.toFloat(), (tox + toy + mh * 2).toFloat(), paint) // Par label
			c.drawRect(voff.toFloat(), (tox + toy + mh * 2).toFloat(), hoff.toFloat(), (tox + toy + mh * 3).toFloat(), paint) // Handi label
			paint.color = Color.BLACK
			paint.style = Paint.Style.STROKE
			c.drawRect(voff.toFloat(), tox.toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + mh * 3).toFloat(), paint)
			c.drawLine(voff.toFloat(), (tox + mh).toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + mh).toFloat(), paint)
			c.drawLine(voff.toFloat(), (tox + mh * 2).toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + mh * 2).toFloat(), paint)
			c.drawRect(voff.toFloat(), (tox + toy).toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + toy + mh * 3).toFloat(), paint)
			c.drawLine(voff.toFloat(), (tox + toy + mh).toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + toy + mh).toFloat(), paint)
			c.drawLine(voff.toFloat(), (tox + toy + mh * 2).toFloat(), (GCoreMain.displayWidth - voff).toFloat(), (tox + toy + mh * 2).toFloat(), paint)
			// Ten lines bound nine hole columns. The last one also separates the Tot column.
			for (i in 0..9) {
				c.drawLine((hoff + mw * i).toFloat(), tox.toFloat(), (hoff + mw * i).toFloat(), (tox + mh * 3).toFloat(), paint)
				c.drawLine((hoff + mw * i).toFloat(), (tox + toy).toFloat(), (hoff + mw * i).toFloat(), (tox + toy + mh * 3).toFloat(), paint)
			}
			paint.textSize = 16 * GCoreMain.dispDensity
			paint.color = Color.BLACK
			paint.style = Paint.Style.FILL
			c.drawText("Hole", voff + 8 * GCoreMain.dispDensity, tox + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Tot", hoff + mw * 9 + 7 * GCoreMain.dispDensity, tox + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Par", voff + 8 * GCoreMain.dispDensity, tox + mh + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Handi", voff + 8 * GCoreMain.dispDensity, tox + mh * 2 + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Hole", voff + 8 * GCoreMain.dispDensity, tox + toy + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Tot", hoff + mw * 9 + 7 * GCoreMain.dispDensity, tox + toy + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Par", voff + 8 * GCoreMain.dispDensity, tox + toy + mh + 18 * GCoreMain.dispDensity, paint)
			c.drawText("Handi", voff + 8 * GCoreMain.dispDensity, tox + toy + mh * 2 + 18 * GCoreMain.dispDensity, paint)
			var f_par = 0
			var b_par = 0
			var tmp: String
			for (i in 0..8) {
				tmp = String.format(Locale.getDefault(), "%d", i + 1)
				c.drawText(tmp, hoff + 8 * GCoreMain.dispDensity + i * mw, tox + 18 * GCoreMain.dispDensity, paint)
				tmp = String.format(Locale.getDefault(), "%d", i + 10)
				c.drawText(tmp, hoff + 3 * GCoreMain.dispDensity + i * mw, tox + 18 * GCoreMain.dispDensity + toy, paint)
			}
			for (i in 0..8) {
				// A zero par or handicap is treated as unset. It is neither drawn nor added to the
				// total.
				if (recordingPar[i] != 0) {
					f_par += recordingPar[i]
					tmp = String.format(Locale.getDefault(), "%d", recordingPar[i])
					c.drawText(tmp, hoff + 8 * GCoreMain.dispDensity + i * mw, tox + 42 * GCoreMain.dispDensity, paint)
				}
				if (recordingHandicap[i] != 0) {
					tmp = String.format(Locale.getDefault(), "%d", recordingHandicap[i])
					// Two-digit values start 5dp further left so they fit the 24dp cell.
					if (recordingHandicap[i] < 10)
						c.drawText(tmp, hoff + 8 * GCoreMain.dispDensity + i * mw, tox + 66 * GCoreMain.dispDensity, paint) else
						c.drawText(tmp, hoff + 3 * GCoreMain.dispDensity + i * mw, tox + 66 * GCoreMain.dispDensity, paint)
				}
				if (recordingPar[i + 9] != 0) {
					b_par += recordingPar[i + 9]
					tmp = String.format(Locale.getDefault(), "%d", recordingPar[i + 9])
					c.drawText(tmp, hoff + 8 * GCoreMain.dispDensity + i * mw, tox + 42 * GCoreMain.dispDensity + toy, paint)
				}
				if (recordingHandicap[i + 9] != 0) {
					tmp = String.format(Locale.getDefault(), "%d", recordingHandicap[i + 9])
					if (recordingHandicap[i + 9] < 10)
						c.drawText(tmp, hoff + 8 * GCoreMain.dispDensity + i * mw, tox + 66 * GCoreMain.dispDensity + toy, paint) else
						c.drawText(tmp, hoff + 3 * GCoreMain.dispDensity + i * mw, tox + 66 * GCoreMain.dispDensity + toy, paint)
				}
			}
			tmp = String.format(Locale.getDefault(), "%d", f_par)
			// The total is moved 4dp left when it has two digits.
			c.drawText(tmp, hoff + 229 * GCoreMain.dispDensity - if (f_par >= 10) 4 * GCoreMain.dispDensity else 0f, tox + 42 * GCoreMain.dispDensity, paint)
			tmp = String.format(Locale.getDefault(), "%d", b_par)
			c.drawText(tmp, hoff + 229 * GCoreMain.dispDensity - if (b_par >= 10) 4 * GCoreMain.dispDensity else 0f, tox + 42 * GCoreMain.dispDensity + toy, paint)
		}
	}

	/**
	 * Recording state lives in the companion object, so it is shared by all instances of the
	 * activity and the view. recordingMode 1 draws the scorecard, 2 the target rows and 3 the
	 * green preview.
	 */
	companion object {
		private var recordingMode = 0
		private var recordingHole = 0
		private var recordingIndex = 0
		private var setNeedsUpdate = false
		private val recordingPar = IntArray(18)
		private val recordingHandicap = IntArray(18)
		private val recordingCurrent = IntArray(5)
		private val recordingMarked = IntArray(18 * 5)
		private val recordingTarget = arrayOf("Front", "Center", "Back")
		var recordingGreenData: Array<GCoreMain.TypeData_?> = arrayOfNulls(48)
		var recordingTeebox: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 8)
		var recordingIP: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 8)
		var recordingBunker: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 8 * 4)
		var recordingWater: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 8 * 2)
		var recordingGreen: Array<GCoreMain.TypeData_?> = arrayOfNulls(18 * 4)
		var touchedPoint = PointF()
	}
}
