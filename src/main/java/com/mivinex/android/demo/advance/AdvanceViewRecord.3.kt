package com.mivinex.android.demo.advance

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreUserData

class AdvanceViewRecord : Activity()
{
    /**
     * Holds one hole's record, with result entries for up to six players.
     */
    class _recdata_ {    // record data for each hole
        @JvmField var m_count: Int = 0
        var parCount: Int = 0
        @JvmField var result: Array<GCoreMain.TypeResult_?> = arrayOfNulls(6)
        @JvmField var mark: GCoreUserData._marker_ = GCoreUserData._marker_()
    }
    /**
     * Holes from every course are kept in one record array, and h_offset picks the current hole's
     * entry in it.
     */
    var recordData: _record_ = _record_()
    private var recordDeleteCourse: Int = 0

    /**
     * Hole index within the current course, kept in the range 0 to courseUnit - 1 by the prev and
     * next handlers.
     */
    private var recordCurrHole: Int = 0
    private var currPlayer: Int = 0

    /**
     * The per-player arrays hold six entries, so recordData.players must not exceed 6.
     */
    private val scorePuts = IntArray(6)
    private val scoreOB = IntArray(6)
    private val scoreHazard = IntArray(6)
    private val scorePos = IntArray(6)

    private var layoutSetScore: LinearLayout? = null
    private var layoutViewPlay: LinearLayout? = null
    private var listRecord: ListView? = null

    private var recordDate: Button? = null
    private var recordClub: Button? = null
    private var recordScore: Button? = null


    /*************************
        button click events
     ************************/

    private fun onClickPrevHole(activity: AdvanceViewRecord, v: View) {
        // Stops at the first hole, so extra clicks do nothing.
        if(activity.recordCurrHole > 0) {
            activity.recordCurrHole--
            if(activity.recordData.courseUnit == 18) {
                // Integer division happens first, so with recordDeleteCourse = 3 and 18 holes the
                // offset is hole + 1 * 18; with 9 holes the else branch gives hole + 27.
                activity.recordData.h_offset = activity.recordCurrHole + activity.recordDeleteCourse /2 * activity.recordData.courseUnit
            } else {
                activity.recordData.h_offset = activity.recordCurrHole + activity.recordDeleteCourse * activity.recordData.courseUnit
            }

            if (activity.recordData.players > 0) {
                for (i in 0 until activity.recordData.players) {
                    // Pending changes for each player are cleared before the new hole's scores are
                    // loaded into the view.
                    viewRecordScore!!.ClearRecordChangedScore(i)
                }
            }
            viewRecordScore!!.SetRecordCurrentScore(activity.recordCourseData)

            // The flag is set before invalidate so the next draw sees the new hole.
            setNeedsUpdate = true
            viewRecordScore!!.invalidate()
        }
    }
    private fun onClickNextHole(activity: AdvanceViewRecord, v: View) {
        // Stops at the last hole, courseUnit - 1.
        if(activity.recordCurrHole < (activity.recordData.courseUnit - 1)) {
            activity.recordCurrHole++
            if(activity.recordData.courseUnit == 18) {
                activity.recordData.h_offset = activity.recordCurrHole + activity.recordDeleteCourse /2 * activity.recordData.courseUnit
            } else {
                activity.recordData.h_offset = activity.recordCurrHole + activity.recordDeleteCourse * activity.recordData.courseUnit
            }

            if (activity.recordData.players > 0) {
                for(i in 0 until activity.recordData.players) {
                    viewRecordScore!!.ClearRecordChangedScore(i)
                }
            }
            viewRecordScore!!.SetRecordCurrentScore(activity.recordCourseData)

            setNeedsUpdate = true
            viewRecordScore!!.invalidate()
        }
    }
    private fun onClickSetScoreShow(activity: AdvanceViewRecord, v: View) {
        // Mode 3 is the score-setting layout and mode 2 is the play layout, matching the layout
        // switch below.
        viewRecordMode = 3
        if (activity.recordData.players > 0) {
            for (i in 0 until activity.recordData.players) {
                viewRecordScore!!.ClearRecordChangedScore(i)
            }
        }
        viewRecordScore!!.SetRecordCurrentScore(activity.recordCourseData)

        // set to SET mode layout
        activity.layoutViewPlay!!.visibility = View.INVISIBLE
        activity.layoutSetScore!!.visibility = View.VISIBLE
    }
    private fun onClickSaveAllScores(activity: AdvanceViewRecord, v: View) {
        if(activity.recordData.players > 0) {
            for(i in 0 until activity.recordData.players) {
                // The record entry at h_offset and each player's result must be non-null, or these
                // lines throw.
                activity.recordData.record[activity.recordData.h_offset]!!.result[i]!!.score = activity.scorePos[i]
                activity.recordData.record[activity.recordData.h_offset]!!.result[i]!!.putting = activity.scorePuts[i]
                activity.recordData.record[activity.recordData.h_offset]!!.result[i]!!.out_bound = activity.scoreOB[i]
                activity.recordData.record[activity.recordData.h_offset]!!.result[i]!!.hazard = activity.scoreHazard[i]
            }
        }
        // Every player's values are stored before the whole record is saved once.
        activity.SaveRecordData(activity.recordCourseData.index, activity.recordData)
        viewRecordMode = 2

        // set to PLAY mode layout
        activity.layoutSetScore!!.visibility = View.INVISIBLE
        activity.layoutViewPlay!!.visibility = View.VISIBLE

        setNeedsUpdate = true
        viewRecordScore!!.invalidate()
    }
    private fun onClickSaveCurrentScore(activity: AdvanceViewRecord, v: View) {
        // Only the current player's result is overwritten; the other players keep their stored
        // values.
        activity.recordData.record[activity.recordData.h_offset]!!.result[activity.currPlayer]!!.score = activity.scorePos[activity.currPlayer]
        activity.recordData.record[activity.recordData.h_offset]!!.result[activity.currPlayer]!!.putting = activity.scorePuts[activity.currPlayer]
        activity.recordData.record[activity.recordData.h_offset]!!.result[activity.currPlayer]!!.out_bound = activity.scoreOB[activity.currPlayer]
        activity.recordData.record[activity.recordData.h_offset]!!.result[activity.currPlayer]!!.hazard = activity.scoreHazard[activity.currPlayer]

        activity.SaveRecordData(activity.recordCourseData.index, activity.recordData)
        viewRecordMode = 2

        // set to PLAY mode layout
        activity.layoutSetScore!!.visibility = View.INVISIBLE
        activity.layoutViewPlay!!.visibility = View.VISIBLE

        setNeedsUpdate = true
        viewRecordScore!!.invalidate()
    }
    private fun onClickSortByDate(activity: AdvanceViewRecord, v: View) {
        sortOrder = 0
        activity.recordDate!!.setTextColor(Color.BLUE)
        activity.recordClub!!.setTextColor(Color.BLACK)
        activity.recordScore!!.setTextColor(Color.BLACK)

        // Each click flips the direction: a stored 1 gives descending order and resets to 0, and 0
        // gives ascending order.
        if(sortUpDown[0] == 1) {// sort to up, decreased
            sortUpDown[0] = 0
            if(recordListMax > 0) {
                // Exchange sort: pass n swaps in any later entry that should come first, so slot n
                // is final after the pass. It takes O(n^2) compares on at most 1024 entries, and
                // equal keys may change order.
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        // Only the first 11 characters of fileName are compared, as plain strings;
                        // a shorter name throws.
                        val temp1: String = recordList[i]!!.fileName!!.substring(0, 11)
                        val temp2: String = recordList[n]!!.fileName!!.substring(0, 11)
                        if (temp1.compareTo(temp2) > 0) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        } else {                // sort to down
            sortUpDown[0] = 1
            if(recordListMax > 0) {
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        val temp1: String = recordList[i]!!.fileName!!.substring(0, 11)
                        val temp2: String = recordList[n]!!.fileName!!.substring(0, 11)
                        if (temp1.compareTo(temp2) < 0) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        }
        (activity.listRecord!!.adapter as BaseAdapter).notifyDataSetChanged()
    }
    private fun onClickSortByClub(activity: AdvanceViewRecord, v: View) {
        sortOrder = 1
        activity.recordDate!!.setTextColor(Color.BLACK)
        activity.recordClub!!.setTextColor(Color.BLUE)
        activity.recordScore!!.setTextColor(Color.BLACK)

        if(sortUpDown[1] == 1) {// sort to up, decreased
            sortUpDown[1] = 0
            if(recordListMax > 0) {
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        // String compareTo orders by character code, not by locale rules.
                        if (recordList[i]!!.nameKor!!.compareTo(recordList[n]!!.nameKor!!) > 0) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        } else {                // sort to down
            sortUpDown[1] = 1
            if(recordListMax > 0) {
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        if (recordList[i]!!.nameKor!!.compareTo(recordList[n]!!.nameKor!!) < 0) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        }
        (activity.listRecord!!.adapter as BaseAdapter).notifyDataSetChanged()
    }
    private fun onClickSortByScore(activity: AdvanceViewRecord, v: View) {
        sortOrder = 2
        activity.recordDate!!.setTextColor(Color.BLACK)
        activity.recordClub!!.setTextColor(Color.BLACK)
        activity.recordScore!!.setTextColor(Color.BLUE)

        if(sortUpDown[2] == 1) {// sort to up, decreased
            sortUpDown[2] = 0
            if(recordListMax > 0) {
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        // Scores compare as integers, so 72 comes before 80 in ascending order.
                        if (recordList[i]!!.score > recordList[n]!!.score) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        } else {                // sort to down
            sortUpDown[2] = 1
            if(recordListMax > 0) {
                for(n in 0 until recordListMax) {
                    for (i in (n + 1) until recordListMax) {
                        if (recordList[i]!!.score < recordList[n]!!.score) {
                            val tempList: _recordList_? = recordList[n]
                            recordList[n] = recordList[i]
                            recordList[i] = tempList
                        }
                    }
                }
            }
        }
        (activity.listRecord!!.adapter as BaseAdapter).notifyDataSetChanged()
    }


    /**
     * These fields live in the companion object, so every instance of this activity shares them
     * and they outlast any single instance.
     */
    companion object {
        private var viewRecordScore: ViewRecordScore? = null
        /**
         * Fixed capacity, so recordListMax must stay at or below 1024.
         */
        private val recordList: Array<_recordList_?> = arrayOfNulls(1024)
        private var recordListMax = 0

        private var setNeedsUpdate = false
        private var viewRecordMode = 0
        /**
         * One direction flag per sort key, indexed the same way as sortOrder.
         */
        private val sortUpDown = IntArray(3)
        private var sortOrder = 0  // 0 - date, 1 - club, 2 - score
    }
}
