package com.mivinex.android.demo.advance

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.R
import java.util.Locale

class AdvanceViewRecord : Activity() {
	private var currPlayer: Int = 0

	class _recordList_ {
		var fileName: String? = null
		var nameEng: String? = null
		var nameKor: String? = null
		var missed_out: Int = 0
		var missed_in: Int = 0
		var total_out: Int = 0
		var total_in: Int = 0
		var score: Int = 0
	}

	companion object {
		private val recordList = arrayOfNulls<_recordList_>(1024)
		private var recordListMax: Int = 0
		private var viewRecordMode: Int = 0
		private var sortOrder: Int = 0
	}

	private inner class RecordAdapter(context: Context?, textViewResourceId: Int) :
		ArrayAdapter<Any>(context!!, textViewResourceId) {

		//#region RecordAdapter override
		override fun getCount(): Int {
			// The count comes from the shared recordListMax, not from items added to the adapter.
			return recordListMax
		}

		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			var recordView = convertView
			if (recordView == null) {
				val vi = this@AdvanceViewRecord.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE
				) as LayoutInflater
				recordView = vi.inflate(R.layout.gcore_record_list, null)
			}

			run {
				val fileName: String
				val textView = recordView!!.findViewById<TextView>(R.id.tv_recorddate)
				// The column matching sortOrder (0 date, 1 club, 2 score) is drawn in cyan.
				if (sortOrder == 0) textView.setTextColor(Color.CYAN) else textView.setTextColor(Color.WHITE)
				fileName = recordList[position]!!.fileName!!
				// The first 8 characters of the file name are shown as the date, so shorter names
				// throw here.
				val scoreDate = fileName.substring(0, 8)
				textView.text = scoreDate

				val textView2 = recordView.findViewById<TextView>(R.id.tv_recordclub)
				if (sortOrder == 1) textView2.setTextColor(Color.CYAN) else textView2.setTextColor(Color.WHITE)
				textView2.text = recordList[position]!!.nameKor

				val textView3 = recordView.findViewById<TextView>(R.id.tv_recordscore)
				if (sortOrder == 2) textView3.setTextColor(Color.CYAN) else textView3.setTextColor(Color.WHITE)
				var wScore: String
				// An asterisk marks a score with any missed count in or out.
				if (recordList[position]!!.missed_in != 0 || recordList[position]!!.missed_out != 0) {
					wScore = String.format(Locale.getDefault(), "%d*", recordList[position]!!.score)
				} else {
					wScore = String.format(Locale.getDefault(), "%d", recordList[position]!!.score)
				}
				textView3.text = wScore
			}

			return recordView!!
		}
		//#endregion RecordAdapter override
	}

	private val changedScore = BooleanArray(6)
	private val changedPuts = BooleanArray(6)
	private val scorePuts = IntArray(6)
	private var scoreMax: Int = 0
	private var scoreMin: Int = 0
	private val scorePos = IntArray(6)

	//#region ViewRecordScore
	internal inner class ViewRecordScore(context: Context) : View(context) {

		override fun onTouchEvent(event: MotionEvent): Boolean {
			// Score picking is live only while viewRecordMode is 3.
			if (viewRecordMode != 3) return super.onTouchEvent(event)
			val touchEventX = event.x
			val touchEventY = event.y
			val delY = (40 * GCoreMain.dispDensity).toInt()
			// Left column selects the score, right column selects the putts
			when (event.action) {
				MotionEvent.ACTION_DOWN -> {
					touchedPoint.set(touchEventX, touchEventY)
					// Returning true on ACTION_DOWN inside a column makes the view receive the
					// matching ACTION_UP. Touches elsewhere fall through to super.
					if (8 * GCoreMain.dispDensity < touchEventX && touchEventX < 140 * GCoreMain.dispDensity &&
						122 * GCoreMain.dispDensity < touchEventY &&
						touchEventY < 158 * GCoreMain.dispDensity + (scoreMax - scoreMin) * delY) {
						return true
					}
					if (140 * GCoreMain.dispDensity < touchEventX && touchEventX < 220 * GCoreMain.dispDensity &&
						122 * GCoreMain.dispDensity < touchEventY &&
						touchEventY < 158 * GCoreMain.dispDensity + delY * 4) {
						return true
					}
				}
				// A tap counts only if the finger moved less than 8 raw pixels on each axis since
				// ACTION_DOWN.
				MotionEvent.ACTION_UP -> if (Math.abs(touchEventX - touchedPoint.x) < 8.0f &&
					Math.abs(touchEventY - touchedPoint.y) < 8.0f) {
					if (8 * GCoreMain.dispDensity < touchEventX && touchEventX < 140 * GCoreMain.dispDensity &&
						122 * GCoreMain.dispDensity < touchEventY &&
						touchEventY < 158 * GCoreMain.dispDensity + (scoreMax - scoreMin) * delY) {
						// Rows are measured from 120dp while the hit zone starts at 122dp, so the
						// first row maps to scoreMin. With density 2, delY is 80px, and y=400
						// gives (400-240)/80 = 2, or scoreMin+2.
						scorePos[currPlayer] = ((touchEventY - 120 * GCoreMain.dispDensity) / delY).toInt() + scoreMin
						changedScore[currPlayer] = true
						invalidate()
					}

					if (140 * GCoreMain.dispDensity < touchEventX && touchEventX < 220 * GCoreMain.dispDensity &&
						122 * GCoreMain.dispDensity < touchEventY &&
						touchEventY < 158 * GCoreMain.dispDensity + delY * 4) {
						// The putts column has no offset, so its rows give 0 to 4 putts.
						scorePuts[currPlayer] = ((touchEventY - 120 * GCoreMain.dispDensity) / delY).toInt()
						changedPuts[currPlayer] = true
						invalidate()
					}
				}
			}

			return super.onTouchEvent(event)
		}
	}
	//#endregion ViewRecordScore

}
