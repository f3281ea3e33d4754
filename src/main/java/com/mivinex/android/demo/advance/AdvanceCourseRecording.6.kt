package com.mivinex.android.demo.advance

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreParsing
import com.mivinex.android.demo.R
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Arrays
import java.util.Locale

public class AdvanceCourseRecording : Activity(), View.OnKeyListener {

	public companion object {
		
		@JvmField
		public var myCourseList: Array<_myCourseList_?> = arrayOfNulls<_myCourseList_>(1024)
		@JvmField
		public var myCourseListMax: Int = 0
		private var recordingMode: Int = 0
		private var sortOrder: Int = 0
		
		private var listRecording: ListView? = null
		private var viewCourseRecording: ViewCourseRecording? = null

		@JvmStatic
		@Throws(IOException::class)
		fun LoadMyCourseList() {
			var courseName: String
			var index: Int = 0
			var currentIndex: Int
			val courseDirectory: File = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE)
			val listFile = File(courseDirectory, "MyCourseList.dat")
			
			if (listFile.exists() == true) {
				try {
					val ifs = FileInputStream(listFile)
					val reader = BufferedReader(InputStreamReader(ifs))
					
					currentIndex = 0
					while (true) {
						index = currentIndex + 1
						courseName = reader.readLine() ?: break
						myCourseList[currentIndex] = _myCourseList_()

						// Each line starts with the zone as an integer and then the file name,
						// separated by single spaces.
						val courseSplit = courseName.split(" ")
						myCourseList[currentIndex]!!.zone = courseSplit[0].toInt()
						myCourseList[currentIndex]!!.fileName = courseSplit[1]
						
						val pattern = Regex("""([\"])(.*?)\1""")
						GCoreParsing.matcher = pattern.findAll(courseName)
						GCoreParsing.matcher.let {
							myCourseList[currentIndex]!!.nameEng = it.elementAt(2).value.replace("\"", "")
							myCourseList[currentIndex]!!.nameKor = it.elementAt(3).value
						}
						
						currentIndex = index
					}
					ifs.close()
					
					// index is one past the last line read when readLine returns null, so this is
					// the line count: three lines give index 4 and a count of 3, and an empty file
					// gives 0. If the file is missing or an IOException is caught, the count keeps
					// its previous value.
					myCourseListMax = index - 1
					val aCompare = Comparator<_myCourseList_> { first, second -> first.fileName!!.compareTo(second.fileName!!) }
					// The end index is exclusive, so only the occupied prefix is sorted by file
					// name and the null slots past it are never compared.
					Arrays.sort(myCourseList, 0, myCourseListMax, aCompare)

				} catch (ioe: IOException) {}
			}
		}
    }
	
	public class _myCourseList_ {
		@JvmField
		var zone: Int = 0
		@JvmField
		var nameEng: String? = null
		@JvmField
		var nameKor: String? = null
		var fileName: String? = null
	}

	private var listCourse: _myCourseList_? = null

	private var layoutRecordingList: FrameLayout? = null
	private var layoutScoreCard: LinearLayout? = null

	private var buttonNewCourse: Button? = null
	private var buttonDelete: Button? = null

	private var viewNewSpace: View? = null

	private var recordingName: String? = null

	private var recordingDelete: Boolean = false

	fun UpdateMyCourseList() {

		// The whole list file is rewritten from the first myCourseListMax entries, one
		// CRLF-terminated line each, with nameKor in double quotes.
		val listFileName = StringBuilder()
		for (index in 0..(myCourseListMax-1)) {
			listFileName.append(String.format(Locale.getDefault(), "%d %s %s \"%s\"\r\n", myCourseList[index]!!.zone, myCourseList[index]!!.fileName, myCourseList[index]!!.nameEng, myCourseList[index]!!.nameKor))
		}

		val courseDirectory: File = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE)
		val listFile = File(courseDirectory, "MyCourseList.dat")

		try {
			val ofs = FileOutputStream(listFile)
			try {
				ofs.write(listFileName.toString().toByteArray())
				ofs.close()
			} catch (ioe: IOException) {
				ioe.printStackTrace()
			}
		} catch (fnf: FileNotFoundException) {
			fnf.printStackTrace()
		}

		(listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()
		// Signals GCoreParsing that the course list on disk has changed.
		GCoreParsing.myCourseChanged = true
	}

	fun DeleteMyCourse(index: Int) {

		val courseDirectory: File = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE)

		val FileName = myCourseList[index]!!.fileName
		val deleteFile = File(courseDirectory, FileName)
		deleteFile.delete()

		var tempList: _myCourseList_? = myCourseList[index]
		// Later entries move down one slot, and the removed entry goes to the last occupied slot,
		// which the decrement then puts outside the count. With a count of 4 and index 1, slots 2
		// and 3 move to 1 and 2, the removed entry goes to slot 3, and the count becomes 3.
		for (curIndex in index..(myCourseListMax-2)) {
			myCourseList[curIndex] = myCourseList[curIndex+1]
		}
		myCourseList[myCourseListMax-1] = tempList
		myCourseListMax--
		UpdateMyCourseList()
	}

	private inner class RecordingAdapter(context: Context?, textViewResourceId: Int) : ArrayAdapter<Any>(context!!, textViewResourceId) {
		
		override fun getCount(): Int  {
			// Only the occupied prefix of the shared array is shown.
			return myCourseListMax
		}
		
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			var convertView = convertView

			if (convertView == null) {
				val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
				convertView = vi.inflate(R.layout.gcore_recording_list, null)
			}
			
			val recordingDate = convertView!!.findViewById(R.id.tv_recordingdate) as TextView
			// sortOrder 0 highlights the date column, and 1 highlights the name column.
			if (sortOrder == 0) recordingDate.setTextColor(Color.CYAN) else recordingDate.setTextColor(Color.WHITE)
			// The file name must have at least 8 characters; its first 8 are shown in the date
			// column.
			recordingDate.text = myCourseList[position]!!.fileName!!.substring(0, 8)
			
			val recordingClub = convertView.findViewById(R.id.tv_recordingclub) as TextView
			if (recordingDelete) {
				recordingClub.setTextColor(Color.RED)
				recordingClub.text = String.format("<Del> %s", myCourseList[position]!!.nameKor)
			} else {
				if (sortOrder == 1) recordingClub.setTextColor(Color.CYAN) else recordingClub.setTextColor(Color.WHITE)
				recordingClub.text = myCourseList[position]!!.nameKor
			}

			return convertView
		}
	}

	// The upper 16 bits of the id select the dialog, the lower 16 bits hold the course index.
	protected fun onRecordingDialog(id: Int): Dialog? {
		var dialog: Dialog? = null
		
		// 0xffff0000 is a Long literal, so toInt() turns it into the Int mask that keeps only the
		// upper 16 bits; the cases below are 1, 2, 3 and 4 shifted left by 16.
		when(id and 0xffff0000.toInt()) {
			65536 -> {
				dialog = ProgressDialog(this)
				dialog.setTitle(myCourseList[0xffff and id]!!.nameKor)
				dialog.setMessage(getString(R.string.main_loading))
				dialog.setIndeterminate(true)
				dialog.setCancelable(false)
			}
			131072 -> {
				dialog = AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.delete_courseq)
						.setMessage(String.format("%s : %s", myCourseList[0xffff and id]!!.fileName!!.substring(0,8), myCourseList[0xffff and id]!!.nameKor))
						.setPositiveButton(R.string.alert_dialog_ok, object: DialogInterface.OnClickListener {
							override fun onClick(dialog: DialogInterface, whichButton: Int) {
								DeleteMyCourse(0xffff and id)
								
								try {
									// Reloading re-reads the rewritten file, which also re-sorts
									// it by file name.
									LoadMyCourseList()
								} catch (e: IOException) {
									e.printStackTrace()
								}
								
								if (myCourseListMax == 0) {
									recordingDelete = false
									buttonDelete!!.setText(R.string.system_delete)
									buttonNewCourse!!.setVisibility(View.VISIBLE)
									// The spacer takes half of the width left after 148 dp of
									// buttons. With a width of 1080 px and a density of 3, that is
									// (1080 - 444) / 2 = 318 px.
									viewNewSpace!!.setLayoutParams(LinearLayout.LayoutParams(((GCoreMain.displayWidth - 148 * GCoreMain.dispDensity) / 2).toInt(), (60 * GCoreMain.dispDensity).toInt()))
									buttonDelete!!.setVisibility(View.INVISIBLE)
								}
								
								(listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()
								dialog.dismiss()
							} }).setNegativeButton(R.string.alert_dialog_cancel, object: DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface, whichButton: Int) { dialog.dismiss() } })
						.setOnCancelListener(object: DialogInterface.OnCancelListener {
					override fun onCancel(dialog: DialogInterface) { dialog.dismiss() } }) .create()

			}
			196608 -> {
				dialog = ProgressDialog(this)
				// This dialog ignores the index bits and takes its title from recordingName.
				dialog.setTitle(recordingName)
				dialog.setMessage(getString(R.string.main_saving))
				dialog.setIndeterminate(true)
				dialog.setCancelable(false)
			}
			262144 -> {
				dialog = AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.quit_mycourseq).setPositiveButton(R.string.alert_dialog_ok, object: DialogInterface.OnClickListener {
							override fun onClick(dialog: DialogInterface, whichButton: Int) {
								GCoreMain.stopListening()
								recordingMode = 0
								
								if (myCourseListMax != 0) {
									recordingDelete = false
									// The spacer is sized the same way for 280 dp of buttons, so
									// 1080 px at density 3 gives 120 px.
									viewNewSpace!!.setLayoutParams(LinearLayout.LayoutParams(((GCoreMain.displayWidth - 280 * GCoreMain.dispDensity) / 2).toInt(), (60 * GCoreMain.dispDensity).toInt()))
									buttonDelete!!.setVisibility(View.VISIBLE)
								}
								
								(listRecording!!.adapter as BaseAdapter).notifyDataSetChanged()

								listCourse = null
								layoutRecordingList!!.setVisibility(View.VISIBLE)
								layoutScoreCard!!.setVisibility(View.INVISIBLE)
								viewCourseRecording!!.invalidate()
							} }).setNegativeButton(R.string.alert_dialog_cancel, object: DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface, whichButton: Int) { } })
						.setOnCancelListener(object: DialogInterface.OnCancelListener {
					override fun onCancel(dialog: DialogInterface) { } })
						.create()
			}
		}
		// An id whose upper bits match no case returns null.
		return dialog
	}

	
}
