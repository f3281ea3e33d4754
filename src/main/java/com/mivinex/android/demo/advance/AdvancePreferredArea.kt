/*
 * Lets the user tick preferred areas and stores the choice as a bit mask under "preferred_area" in
 * the "GCore_Pref" preferences. onCreate reads the mask into prefArea and loads icon ids into
 * areaList. It then builds one row map per unique area title through the data getter and copies
 * each bit into itemSelected before attaching the adapter. On every checkbox or title tap, the
 * adapter writes itemSelected back as a new mask. Row position, bit number and itemSelected index
 * are the same number throughout.
 */
package com.mivinex.android.demo.advance

import android.app.ListActivity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.mivinex.android.demo.R
import com.mivinex.android.demo.main.MainSelectRegion

class AdvancePreferredArea : ListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("GCore_Pref", MODE_PRIVATE)
        // A missing key yields 0, so no area starts selected.
        prefArea = prefs.getInt("preferred_area", 0)

        areaList = MainSelectRegion.getCountryImage()
        val myData = data
        val values = arrayOfNulls<String>(myData.size)
        for (i in values.indices)
            // Titles are taken from the rows in order, so values[i] and myData[i] describe the
            // same area.
            values[i] = myData[i]!!["title"] as String?

        // Each bit of prefArea marks one selected area
        for (i in values.indices)
            itemSelected[i] =
                prefArea shr i and 0x01 == 0x01
        setListAdapter(PreferredAreaAdapter(this, values, myData))
    }

    protected val data: List<Map<*, *>?>
        protected get() {
            val myData: MutableList<Map<*, *>?> = ArrayList<Map<*, *>?>()
            val areaEntries = resources.getTextArray(R.array.str_select_area)
            val areaAddedCheck = HashMap<String, Boolean?>()
            var i = 0
            var areaIndex = 0
            val areaCount = areaEntries.size
            // Each resource entry holds fields joined by "//"; the first is used as the title and
            // the last as the area.
            while (i < areaCount) {
                val names = areaEntries[i].toString().split("//").toTypedArray()
                // Repeated titles are skipped. For example, entries "A//x", "A//y" and "B//z" give
                // only rows A (bit 0) and B (bit 1).
                if (areaAddedCheck[names[0]] != null) {
                    i++;
                    continue
                }
                val map: MutableMap<String?, Any?> = HashMap<String?, Any?>()
                // The icon index areaIndex counts unique titles only, so it stays in step with the row
                // position and the bit number.
                map["icon"] = areaList.get(areaIndex)
                map["title"] = names[0]
                map["area"] = names[names.size - 1]
                // Example: prefArea 5 (binary 101) marks rows 0 and 2 as checked and row 1 as not.
                map["checked"] = prefArea shr areaIndex and 0x01 == 0x01
                myData.add(map)
                i++
                areaAddedCheck.put(names[0], true)
                // At most 11 rows are built, however many entries the resource holds.
                if (++areaIndex >= 11) break
            }
            return myData
        }

    inner class PreferredAreaAdapter(
        context: Context, // ArrayAdapter의 생성자. context와 String[] 배열을 받습니다.
        values: Array<String?>,
        var myData: List<Map<*, *>?>
    ) :
        ArrayAdapter<String?>(context, R.layout.preferred_area_list, values) {
        var values: Array<String?>

        init {
            this.values = values
            this.myData = myData
            // 생성자의 세번째 인자 values는 보여줄 텍스트의 배열입니다.
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // 1. LayoutInflater 생성
            val mInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // 2. 행마다 새 뷰를 inflate합니다.
            val rowView = mInflater.inflate(
                R.layout.preferred_area_list,
                parent,
                false
            )

            // 3. rowView의 요소 중 ImageView 이미지뷰를 가져옵니다.
            val imgView = rowView.findViewById<ImageView>(R.id.preferredImage)

            // 3. rowView의 요소 중 TextView 객체를 가져옵니다.
            val textView = rowView.findViewById<TextView>(R.id.preferredText)

            // Tapping the title flips the checkbox. setChecked also fires the checkbox listener
            // set below, which records the same value and saves again.
            textView.setOnClickListener(View.OnClickListener {
                if (rowView.findViewById<CheckBox>(R.id.preferredCheck).isChecked()) {
                    rowView.findViewById<CheckBox>(R.id.preferredCheck)
                        .setChecked(false)
                    itemSelected[position] = false
                } else {
                    rowView.findViewById<CheckBox>(R.id.preferredCheck)
                        .setChecked(true)
                    itemSelected[position] = true
                }

                savePreferredArea()
            })

            val cb = rowView.findViewById<CheckBox>(R.id.preferredCheck)
            // Each listener captures this row's position, so a toggle lands on the matching
            // itemSelected entry and bit.
            cb.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                itemSelected[position] = isChecked

                savePreferredArea()
            })

            val map: Map<*, *> = myData.get(position)!!
            imgView.setImageResource((map["icon"] as Int?)!!)
            textView.text = map["title"] as String?

            cb.isChecked = itemSelected[position]

            return rowView
        }

        /**
         * Packs itemSelected into an Int by setting bit i for each selected row; with rows 0 and 2
         * ticked the stored value is 1 or 4 = 5. apply writes the preference in the background.
         */
        private fun savePreferredArea() {
            // make prefArea Int value
            var area = 0
            for (i in values.indices) if (itemSelected[i] == true) area = (1 shl i) or area

            val prefs = getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE)
            val ed = prefs.edit()
            ed.putInt("preferred_area", area)
            ed.apply()
        }
    }

    companion object {
        /**
         * Shared by onCreate, the data getter and the adapter, it holds the mask read at start.
         */
        private var prefArea = 0x00000000

        private var areaList = IntArray(12)

        /**
         * Holds one flag per bit of an Int mask, indexed by row position.
         */
        var itemSelected: BooleanArray = BooleanArray(32)
    }
}
