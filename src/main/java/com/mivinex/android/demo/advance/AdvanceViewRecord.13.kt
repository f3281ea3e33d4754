package com.mivinex.android.demo.advance

import android.app.Activity
import android.content.Context
import com.mivinex.android.demo.GCoreMain
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import kotlin.jvm.Throws

class AdvanceViewRecord : Activity() {
    companion object {
        /**
         * The read loop stops at this capacity of 1024, so further lines are ignored.
         */
        private val recordList: Array<_recordList_?> = arrayOfNulls(1024)
        private var recordListMax = 0
        @JvmField
        var recordModified = false
        private var sortOrder = 0

        // create record list
        @JvmStatic
        @Throws(IOException::class)
        fun LoadRecordList() {
            // Reloads only when nothing is loaded or recordModified is set; an absent or empty
            // file leaves the count at 0, so every call rereads.
            if (recordListMax == 0 || recordModified) {
                val userData = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE)
                // Slots past the new count keep stale entries; this method never reads them.
                recordListMax = 0
                sortOrder = 0
                var file: File
                file = File(userData, "DataList.dat")
                if (file.exists()) {
                    var reader: BufferedReader
                    reader = BufferedReader(FileReader(file), 65536)
                    var line: String?
                    line = reader.readLine()
                    // read line
                    while (line != null && recordListMax < 1024) {
                        if (recordListMax == 0) {
                            // The count advances only when AddRecordList returns true, so a
                            // rejected line leaves no gap.
                            if (AddRecordList(recordListMax, line)) recordListMax++
                        } else {
                            // The key is chars 0-7 plus chars 12 up to the last four; a line
                            // shorter than 12 chars throws.
                            val dateTime1: String
                            dateTime1 = String.format(
                                "%s_%s",
                                line.substring(0, 8),
                                line.substring(12, line.length - 4)
                            )
                            val dateTime2: String
                            dateTime2 = String.format(
                                "%s_%s",
                                recordList[recordListMax - 1]!!.fileName!!
                                    .substring(0, 8),
                                recordList[recordListMax - 1]!!.fileName!!
                                    .substring(
                                        12,
                                        recordList[recordListMax - 1]!!.fileName!!
                                            .length - 4
                                    )
                            )
                            // Compared only with the last kept record, so duplicate keys collapse
                            // only when the lines are adjacent in the file.
                            if (dateTime1 != dateTime2) {
                                if (AddRecordList(recordListMax, line)) recordListMax++
                            } else {
                                // same key as the previous record: keep it only if the delay grew by more than 5
                                val delay1: Int
                                delay1 = line.substring(9, 11).toInt()
                                val delay2: Int
                                delay2 = recordList[recordListMax - 1]!!.fileName!!
                                    .substring(9, 11)
                                    .toInt()
                                // For example, if the previous delay is 03, a line with 09 is kept
                                // (6 > 5) and a line with 08 is dropped.
                                if (delay1 - delay2 > 5) {
                                    if (AddRecordList(recordListMax, line)) recordListMax++
                                }
                            }
                        }
                        line = reader.readLine()
                    }
                    reader.close()
                    // sort record list
                    if (recordListMax > 0) {
                        var i: Int
                        i = 0
                        // Exchange sort into descending order of the first 11 chars; equal
                        // prefixes are never swapped.
                        while (i + 1 < recordListMax) {
                            var j: Int
                            j = i + 1
                            while (j + 1 <= recordListMax) {
                                if (recordList[j]!!.fileName!!
                                        .substring(0, 11)
                                        .compareTo(
                                            recordList[i]!!.fileName!!
                                                .substring(0, 11)
                                        ) > 0
                                ) {
                                    val tmp: _recordList_?
                                    tmp = recordList[i]
                                    recordList[i] = recordList[j]
                                    recordList[j] = tmp
                                }
                                j++
                            }
                            i++
                        }
                    }
                }
            }
        }
    }
}
