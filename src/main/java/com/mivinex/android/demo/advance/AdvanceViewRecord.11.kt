package com.mivinex.android.demo.advance

import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.view.View
import android.widget.Spinner
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreUserData
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.StringTokenizer

class AdvanceViewRecord : Activity()
{
	private var recordCurrCourse = 0
	private var recordCurrHole = 0

	private var currPlayer = 0 // spinner current player
	private var scoreMax = 0
	private var scoreMin = 0
	private val changedScore = BooleanArray(6)
	private val changedPuts = BooleanArray(6)
	private val changedOB = BooleanArray(6)
	private val changedHazard = BooleanArray(6)
	private val scorePuts = IntArray(6)
	private var spinHazard: Spinner? = null
	private var spinOB: Spinner? = null
	private val scoreOB = IntArray(6)
	private val scoreHazard = IntArray(6)
	private val scorePos = IntArray(6)

	class _recdata_
	{
		@JvmField var m_count = 0
		var parCount = 0
		@JvmField var result = arrayOfNulls<GCoreMain.TypeResult_?>(6)
		@JvmField var mark = GCoreUserData._marker_()
	}

	inner class ViewRecordScore(context: Context) : View(context)
	{
		// par comes from the course data when it is valid, otherwise from the stored record;
		// the current player's unchanged values are reloaded from the record and the score range is set from par
		fun SetRecordCurrentScore(cp: GCoreMain.TypeCourse_)
		{
			// Holes are numbered across courses, so course 1, hole 3 with 9 holes per course reads
			// hole 12.
			val tc: Int = if (cp.valid) cp.hole[recordCurrHole + recordCurrCourse * cp.course_unit]!!.advice!!.par_cnt else getRecordData().record[getRecordData().h_offset]!!.parCount
			if (!changedPuts[currPlayer]) scorePuts[currPlayer] = getRecordData().record[getRecordData().h_offset]!!.result[currPlayer]!!.putting
			if (!changedOB[currPlayer]) scoreOB[currPlayer] = getRecordData().record[getRecordData().h_offset]!!.result[currPlayer]!!.out_bound
			if (spinOB != null) spinOB!!.setSelection(scoreOB[currPlayer])
			if (!changedHazard[currPlayer]) scoreHazard[currPlayer] = getRecordData().record[getRecordData().h_offset]!!.result[currPlayer]!!.hazard
			if (spinHazard != null) spinHazard!!.setSelection(scoreHazard[currPlayer])
			if (!changedScore[currPlayer]) scorePos[currPlayer] = getRecordData().record[getRecordData().h_offset]!!.result[currPlayer]!!.score
			// A stored score equal to 0x5050 or outside -4..9 is shown as 0.
			if (scorePos[currPlayer] == 0x5050 || scorePos[currPlayer] < -4 || scorePos[currPlayer] > 9) scorePos[currPlayer] = 0
			// The range follows par and the lower bound never goes below -3: par 4 gives -3..5,
			// and par 3 gives -2..4.
			scoreMin = 1 - tc
			if (scoreMin < -3) scoreMin = -3
			scoreMax = 1 + tc
		}
	}

	companion object
	{
		var viewRecordScore: ViewRecordScore? = null
		var touchedPoint = PointF()

		@Throws(IOException::class, NumberFormatException::class)
		@JvmStatic fun GetRecordData(fileName: String?, rp: _record_): Boolean
		{
			val userData = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE)
			val userFile = File(userData, fileName)
			if (!userFile.exists()) return false
			val realFile = BufferedReader(FileReader(userFile), 0x10000)
			var line = realFile.readLine()
			val st = StringTokenizer(line)
			rp.version = st.nextToken().toDouble()
			// Versions 30 to 99 inclusive are parsed by GetRecordV30. This reader is closed first
			// so it does not stay open.
			if (rp.version >= 30.0 && rp.version <= 99.0) //new version
			{
				realFile.close()
				return GetRecordV30(fileName, rp)
			}

			// line 1 : zone, area
			line = realFile.readLine()
			var st2 = StringTokenizer(line)
			rp.zone = st2.nextToken().toInt()
			rp.area = st2.nextToken().toInt()

			// line 2, 3 : english and kor zone/course name
			rp.nameEng = realFile.readLine()
			rp.nameKor = realFile.readLine()
			if (rp.area / 10000 == 5010) rp.nameKor += " CC"

			// line 4 : map version
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			rp.map_ver = st2.nextToken().toDouble()

			// line 5 : number of player
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			rp.players = st2.nextToken().toInt()
			// Zero players means the record is rejected.
			if (rp.players == 0)
			{
				realFile.close()
				return false
			}

			// line 6~ : player name
			var i = 0
			while (i < rp.players)
			{
				rp.playerNames[i] = realFile.readLine() // maybe empty
				i++
			}

			// start time
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			rp.started.wYear = st2.nextToken().toInt()
			rp.started.wMonth = st2.nextToken().toInt()
			rp.started.wDayOfWeek = st2.nextToken().toInt()
			rp.started.wDay = st2.nextToken().toInt()
			rp.started.wHour = st2.nextToken().toInt()
			rp.started.wMinute = st2.nextToken().toInt()
			rp.started.wSecond = st2.nextToken().toInt()

			// end time
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			rp.ended.wYear = st2.nextToken().toInt()
			rp.ended.wMonth = st2.nextToken().toInt()
			rp.ended.wDayOfWeek = st2.nextToken().toInt()
			rp.ended.wDay = st2.nextToken().toInt()
			rp.ended.wHour = st2.nextToken().toInt()
			rp.ended.wMinute = st2.nextToken().toInt()
			rp.ended.wSecond = st2.nextToken().toInt()

			// driving distance
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			i = 1
			// Distances fill indices 1..21, and index 0 is never written.
			while (i < 22)
			{
				rp.drivings[i] = st2.nextToken().toInt()
				i++
			}

			// course unit
			line = realFile.readLine()
			st2 = StringTokenizer(line)
			rp.courseUnit = st2.nextToken().toInt()

			// player result
			i = 0
			// All 36 records get a result object for each player. Result slots at or beyond the
			// player count stay null.
			while (i < 36)
			{
				rp.record[i] = _recdata_()
				run {
					var j = 0
					while (j < rp.players)
					{
						rp.record[i]!!.result[j] = GCoreMain.TypeResult_()
						++j
					}
				}
				++i
			}
			line = realFile.readLine()
			var icc = 0
			// Each course block is a course number line, then per hole a line with a field and
			// par, then one line per player.
			while (line != null) // course
			{
				st2 = StringTokenizer(line)
				rp.courseNumber[icc] = st2.nextToken().toInt()
				var j = icc * rp.courseUnit
				var u = 0
				while (u < rp.courseUnit) // unit hole
				{
					line = realFile.readLine()
					st2 = StringTokenizer(line)
					st2.nextToken().toInt() // first field is read but not used
					// Parsing stops at 36 holes. The first field of this hole line is already
					// consumed, and any lines after it are ignored.
					if (j >= 36)
					{
						rp.max_holes = 36
						realFile.close()
						return true
					}
					rp.record[j]!!.parCount = st2.nextToken().toInt()
					for (k in 0 until rp.players)
					{
						line = realFile.readLine()
						st2 = StringTokenizer(line)
						rp.record[j]!!.result[k]!!.score = st2.nextToken().toInt()
						rp.record[j]!!.result[k]!!.putting = st2.nextToken().toInt()
						rp.record[j]!!.result[k]!!.out_bound = st2.nextToken().toInt()
						rp.record[j]!!.result[k]!!.hazard = st2.nextToken().toInt()
						// Only player 0's mark count is kept in m_count. Every player's marks go
						// into the same mark arrays, so a later player overwrites earlier entries
						// at the same index.
						i = st2.nextToken().toInt()
						if (k == 0) rp.record[j]!!.m_count = i
						var px = 0
						while (px < i)
						{
							rp.record[j]!!.mark.x[px] = st2.nextToken().toDouble()
							rp.record[j]!!.mark.y[px] = st2.nextToken().toDouble()
							rp.record[j]!!.mark.club[px] = st2.nextToken().toInt()
							px++
						}
					}
					j++
					u++
				}
				line = realFile.readLine()
				icc++
			}
			realFile.close()
			// Up to 4 course slots are kept, and each unused slot is set to 0xff.
			if (icc < 4)
			{
				i = icc
				while (i < 4)
				{
					rp.courseNumber[i] = 0xff
					i++
				}
			}
			// For example, 2 courses of 9 holes give 18.
			rp.max_holes = icc * rp.courseUnit
			return true
		}
	}
}
