package com.mivinex.android.demo.advance

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMain.Companion.dispDensity
import com.mivinex.android.demo.GCoreMain.Companion.displayHeight
import com.mivinex.android.demo.GCoreMain.Companion.displayWidth
import com.mivinex.android.demo.GCoreMapDisplay
import com.mivinex.android.demo.GCoreUserData
import com.mivinex.android.demo.R
import java.util.Locale

/**
 * レコードクラス
 */
class AdvanceViewRecord : Activity() {

	private val countScore     = IntArray(6)
	private val totalPar       = IntArray(6)
	private val totalScore     = IntArray(6)
	private val totalPuts      = IntArray(6)
	private val changedScore   = BooleanArray(6)
	private val changedPuts    = BooleanArray(6)
	private val scorePuts      = IntArray(6)
	private val scorePos       = IntArray(6)

	private var recordSaveAll  : Button? = null
	private var currPlayer     : Int = 0
	private var playedCourseCount: Int = 0
	private var paramsRecordView: ViewGroup.LayoutParams? = null
	private var layoutScroll   : ScrollView? = null
	private var layoutScoreBase: LinearLayout? = null
	private var scrollOffsetY  : Int = 0
	private var scoreMin       : Int = 0
	private var scoreMax       : Int = 0

	// スコアデータ
	class _recdata_ {
		@JvmField var m_count    = 0
		var parCount   = 0
		@JvmField var result = arrayOfNulls<GCoreMain.TypeResult_>(6)
		@JvmField var mark   = GCoreUserData._marker_()
	}

	/**
	 * DisplayMode = Record スコア表示クラス
	 */
	inner class ViewRecordScore(context: Context) : View(context) {

		/**
		 * スコアベース画面の表示
		 * @param canvas Canvasデータ
		 */
		override fun onDraw(canvas: Canvas) {

			// 画面、フォント設定
			val paint = Paint()
			paint.isAntiAlias = true
			var xStart = (8 * dispDensity).toInt()
			val yStart = (88 * dispDensity).toInt()

			// 画面サイズによる領域の定義
			if (displayWidth > 320) {
				// dummy is one of nine equal columns after 120 dp is reserved, and xStart centres
				// 104 dp plus those columns. Example: width 480 at density 1.0 gives dummy 40 and
				// xStart (480-104-360)/2 = 8.
				val dummy = ((

					displayWidth - 120 * dispDensity

					 ) / 9).toInt()
				xStart = ((

					displayWidth - 104 * dispDensity - dummy * 9

					 ) / 2).toInt()
			}

			when (viewRecordMode) {

				//              スコア一覧表示
				1 -> {
					val hStart = (50 * dispDensity).toInt()
					val vStep  = (240 * dispDensity).toInt()

					var i = 0
					// At most four course slots are read; the first slot holding 255 ends the
					// list, so later slots are ignored.
					while (i < 4 && recordData.courseNumber[i].toInt() != 255) {

						/** 18ホール時の描画 */
						if (recordData.courseUnit == 18) {
							// In 18-hole mode each course fills two stacked blocks, so block
							// indexes are i*2 and i*2+1 and each course moves down two vSteps.
							DrawScoreBase(canvas, paint, xStart, hStart + vStep * 2 * i,
								recordData.courseNumber[i], i * 2)
							DrawScoreBase(canvas, paint, xStart, hStart + vStep * 2 * i + vStep,
								recordData.courseNumber[i], i * 2 + 1)
						} else {
							/**
							 * 9ホール時の描画
							 */
							DrawScoreBase(canvas, paint, xStart, hStart + vStep * i, recordData.courseNumber[i], i)
						}
						++i
					}

					/**
					 * 描画したコース数
					 */
					if (recordData.courseUnit == 18) {
						// playedCourseCount counts drawn blocks, not courses; the totals, averages
						// and view height below all depend on it.
						this@AdvanceViewRecord.playedCourseCount = i * 2
					} else {
						this@AdvanceViewRecord.playedCourseCount = i
					}

					paint.style = Paint.Style.FILL
					paint.textSize = 22 * dispDensity
					paint.textAlign = Paint.Align.LEFT

					var xTry = 0

					/** 36ホール未満の場合のオフセット */
					val yOffset = if (recordData.max_holes < 36) {
						(36 *

							dispDensity * recordCourseData.max_holes

							/ 9).toInt()
					} else {
						0
					}

					/** コース別の総スコア取得及び描画 */

					var par       = totalPar[xTry]
					var score     = totalScore[xTry]
					var sumByHole = par + score

					// This builds a line such as "Total: 40 + 38 = 78", with block 0 always
					// included.
					var totalByCourse = String.format(Locale.getDefault(), "Total: %d", sumByHole)

					xTry = 1
					while (xTry < playedCourseCount) {
						val courseSum = if (recordData.courseUnit == 18) {
							// Block xTry belongs to course xTry/2 in 18-hole mode; an unused slot
							// adds 0 to the sum.
							if (recordData.courseNumber[xTry / 2].toInt() == 255) 0 else totalPar[xTry] + totalScore[xTry]
						} else {
							if (recordData.courseNumber[xTry].toInt() == 255) 0 else totalPar[xTry] + totalScore[xTry]

						}

						totalByCourse += String.format(Locale.getDefault(), " + %d", courseSum)
						sumByHole += courseSum
						xTry++
					}
					totalByCourse += String.format(Locale.getDefault(), " = %d", sumByHole)
					var textWidth = paint.measureText(totalByCourse)
					canvas.drawText(totalByCourse, ((displayWidth - textWidth - 8 * dispDensity) / 2).toInt().toFloat(), (hStart + playedCourseCount * vStep + yOffset).toFloat(), paint)
					par       = 0
					score     = 0
					var avg = 0.0
					// With no counted holes the average stays 0.0 and no division by zero happens.
					if (countScore[0] != 0) avg = (totalPuts[0]).toDouble() / countScore[0]

					/** 平均パット数の取得及び描画 */
					var avgByHole = String.format(Locale.getDefault(), "Puts/H: %.1f", avg)
					// par and score are reused here as the hole count and the putt total, so the
					// overall figure is weighted by holes: 18 putts over 9 holes plus 9 over 3
					// gives 27/12 = 2.25, not 2.5.
					par += countScore[0]
					score += totalPuts[0]
					xTry = 1
					while (xTry < playedCourseCount) {
						var avgByCourse = 0.0
						if (countScore[xTry] != 0) avgByCourse = totalPuts[xTry].toDouble() / countScore[xTry]
						avgByHole += String.format(Locale.getDefault(), "+%.1f", avgByCourse)
						par += countScore[xTry]
						score += totalPuts[xTry]
						xTry++
					}
					avg = 0.0
					if (par != 0) avg = score.toDouble() / par
					avgByHole += String.format(Locale.getDefault(), " = %.1f", avg)
					textWidth = paint.measureText(avgByHole)
					canvas.drawText(avgByHole, ((displayWidth - textWidth - 8 * dispDensity) / 2).toInt().toFloat(), (hStart + playedCourseCount * vStep + 26 * dispDensity + yOffset).toFloat(), paint)
					setNeedsUpdate = false

					/** スコア一覧を画面の大きさに合わせて表示 */
					paramsRecordView!!.height = (104 * dispDensity).toInt() + hStart + playedCourseCount * vStep + yOffset
					viewRecordScore!!.layoutParams = paramsRecordView
					layoutScoreBase!!.layoutParams = paramsRecordView
					// The saved scroll position is applied once and then cleared, so later redraws
					// keep the user's own scrolling.
					if (scrollOffsetY != 0) {
						layoutScroll!!.scrollTo(0, scrollOffsetY)
						scrollOffsetY = 0
					}
				}

				2 -> {
					// Buttons are rebuilt only while setNeedsUpdate is set, and the flag is
					// cleared at the end of each draw.
					if (setNeedsUpdate) DrawHoleButtons()
					var x: Int
					var y: Int
					val w = displayWidth
					val h = displayHeight
					x = (10 * dispDensity).toInt()
					y = (44 * dispDensity).toInt()
					canvas.drawLine(x.toFloat(), yStart.toFloat(), (w - x).toFloat(), yStart.toFloat(), paint)
					canvas.drawLine((w / 2).toFloat(), yStart.toFloat(), (w / 2).toFloat(), (h - 92 * dispDensity).toFloat(), paint)
					paint.color = Color.LTGRAY
					canvas.drawRect(x.toFloat(), (yStart + 4 * dispDensity).toFloat(), (w / 2 - 10).toFloat(), (h - 92
						* dispDensity).toFloat(), paint)
					for (i in 0..4) {
						x = ((w / 2 + 10).toFloat()).toInt()
						canvas.drawRect(x.toFloat(), yStart + 4 * dispDensity + i * y, (w - 10 * dispDensity).toFloat(), (yStart + (i + 1)

							* y).toFloat(), paint)
					}

					/*密度が1.0以外の時のみ6段目の枠を追加する*/
					if (dispDensity != 1.0f) {
						canvas.drawRect((w / 2 + 10).toFloat(), (yStart + 4 * dispDensity + 5 * y).toFloat(), (w - 10 * dispDensity).toFloat(), (yStart + (5

							+ 1) * y).toFloat(), paint)
					}

					/*ホールの描画*/
					if (recordCourseData.valid) {
						GCoreMapDisplay.DrawRecordHole(canvas, paint, recordCourseData, recordData, currPlayer, yStart)
					}

					/*表示領域の再設定*/
					paramsRecordView!!.height = h - (46 * dispDensity).toInt()
					viewRecordScore!!.layoutParams = paramsRecordView
					layoutScoreBase!!.layoutParams = paramsRecordView
					setNeedsUpdate = false
				}

				/**
				 * スコアベースの表示
				 */
				3 -> {
					/**
					 * 全員保存ボタンの表示切り替え
					 */
					if (recordData.players > 1) recordSaveAll!!.visibility = View.VISIBLE
					else recordSaveAll!!.visibility = View.INVISIBLE

					/**
					 * UI表示の初期化
					 */
					if (setNeedsUpdate) DrawHoleButtons()
					paint.style = Paint.Style.STROKE
					paint.color = Color.BLACK

					/**
					 * スコアベースの表示
					 */
					val h = (40 * dispDensity).toInt()

					canvas.drawRect(xStart.toFloat(), yStart.toFloat(), 140 * dispDensity, 160 * dispDensity + (scoreMax

						- scoreMin) * h, paint)

					canvas.drawRect(140 * dispDensity, yStart.toFloat(), 220 * dispDensity, 160 * dispDensity + h * 4, paint)

					canvas.drawRect(228 * dispDensity, yStart.toFloat(), 312 * dispDensity, 120 * dispDensity, paint)
					canvas.drawRect(228 * dispDensity, 204 * dispDensity, 312
						* dispDensity, 236 * dispDensity, paint)
					canvas.drawLine(xStart.toFloat(), 120 * dispDensity, 220 * dispDensity, 120 * dispDensity, paint)

					/**
					 * スコアと、選択中の部分の強調表示
					 */
					paint.textSize = 18 * dispDensity
					paint.typeface = Typeface.DEFAULT_BOLD
					paint.style = Paint.Style.FILL

					var r = recordData.record[recordData.h_offset]

					// The lighter highlight shows while the stored score equals 20560 and this
					// player has not changed it here.
					if (r!!.result[currPlayer]!!.score == 20560 && changedScore[currPlayer] == false) {
						paint.setARGB(255, 0, 204, 255)
					} else {
						paint.setARGB(255, 0, 102, 255)
					}

					// Rows are drawn relative to scoreMin, so scorePos must lie within
					// scoreMin..scoreMax to stay inside the box.
					canvas.drawRect(10 * dispDensity, 122 * dispDensity + (scorePos[currPlayer] - scoreMin)

						* h, 138 * dispDensity, 158 * dispDensity + (scorePos[currPlayer]

						- scoreMin) * h, paint)

					val scoreOfPlayer = resources.getTextArray(R.array.str_scores)
					for (i in scoreMin..scoreMax) {
						if (i == scorePos[currPlayer]) paint.color = Color.WHITE else paint.color = Color.BLACK

						// str_scores is read at i+4, so it must hold entries up to scoreMax+4 and
						// scoreMin must not be below -4.
						val string = String.format("%s", scoreOfPlayer[i + 4])

						canvas.drawText(string, 12 * dispDensity, 146 * dispDensity + (i - scoreMin) * h, paint)
					}

					/**
					 * パット数と、選択中の部分の強調表示
					 */
					r = recordData.record[recordData.h_offset]
					if (r!!.result[currPlayer]!!.score == 20560 && changedPuts[currPlayer] == false) {
						paint.setARGB(255, 0, 204, 255)
					} else {
						paint.setARGB(255, 0, 102, 255)
					}

					// Putt rows are not offset, so scorePuts must be between 0 and 4.
					canvas.drawRect(142 * dispDensity, 122 * dispDensity + scorePuts[currPlayer] * h, 218 * dispDensity,

						158 * dispDensity + scorePuts[currPlayer] * h, paint)
					paint.textSize = 22 * dispDensity

					for (i in 0..4) {
						if (i == scorePuts[currPlayer]) paint.color = Color.WHITE else paint.color = Color.BLACK

						val text: String
						text = String.format(Locale.getDefault(), "%d", i)

						canvas.drawText(text, 174 * dispDensity, 148 * dispDensity + i * h, paint)
					}

					/**
					 * 表示領域の高さ設定
					 */
					if (160 * dispDensity + h * (scoreMax - scoreMin) < displayHeight - (46 * dispDensity).toInt()) {
						paramsRecordView!!.height = displayHeight - (46 * dispDensity).toInt()
					} else {
						paramsRecordView!!.height = (160 * dispDensity).toInt() + h * (scoreMax - scoreMin)
					}
					viewRecordScore!!.layoutParams = paramsRecordView
					layoutScoreBase!!.layoutParams = paramsRecordView
					setNeedsUpdate = false
				}

			}
		}

	}

	companion object {
		/**
		 * These values are shared by every instance; viewRecordMode 1 draws the list, 2 the hole
		 * and 3 the score input.
		 */
		private var setNeedsUpdate   = false
		private var viewRecordMode   = 0
		var viewRecordScore: ViewRecordScore? = null
	}
}
