/*
 * Shows distances between GPS positions the user marks and from the newest mark to the current
 * position. Marks live in a ring of coordinate and time slots. Each press of the mark button moves
 * a shared index backward and records the current longitude, latitude and system time in that
 * slot. UpdateMeasureList reads the index and writes the newest-mark-to-here distance and the
 * current time into row 0, then the distances between neighbouring marks into the rows below. It
 * runs after every mark press and unit toggle, and for every message handled by the static
 * handler; onCreate fixes the row count, and so the ring size, from the screen height.
 */
package com.mivinex.android.demo.advance

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.mivinex.android.demo.GCoreMain
import com.mivinex.android.demo.GCoreMain.Companion.GetSystemTime
import com.mivinex.android.demo.GCoreMain.Companion.dispDensity
import com.mivinex.android.demo.GCoreMain.Companion.displayHeight
import com.mivinex.android.demo.GCoreMain.Companion.displayWidth
import com.mivinex.android.demo.GCoreMain.Companion.latitude
import com.mivinex.android.demo.GCoreMain.Companion.longitude
import com.mivinex.android.demo.GCoreMain.Companion.startListening
import com.mivinex.android.demo.GCoreUtils
import com.mivinex.android.demo.R

import java.util.Locale

class AdvanceMeasureDistance : Activity() {
    /**
     * Slot of the newest mark. It starts equal to measureListMax, meaning no mark yet. Each mark
     * press decrements it and wraps to measureListMax - 1 below zero, so marks fill slots from the
     * end backward and then overwrite the oldest.
     */
    private var measureIndex = 0
    /**
     * Number of list rows and of ring slots in use, capped at MAX_MEASURE_POINT.
     */
    private var measureListMax = 0
    /**
     * Row views by row number: slot 0 comes from the layout XML and shows the live distance, while
     * slots 1 to measureListMax - 1 are filled by getListLayout.
     */
    private val drivingValue = arrayOfNulls<TextView>(MAX_MEASURE_POINT)
    private val drivingTime = arrayOfNulls<TextView>(MAX_MEASURE_POINT)
    /**
     * Marked positions, with x holding longitude and y holding latitude; a slot whose x and y are
     * both 0.0 counts as unset.
     */
    private val measureMark = arrayOfNulls<GCoreMain.TypeData_>(MAX_MEASURE_POINT)
    private val measureTime = arrayOfNulls<GCoreMain.tSYSTEMTIME>(MAX_MEASURE_POINT)
    
    companion object {
        private const val MAX_MEASURE_POINT = 16
        // Any message this handler receives just refreshes the list.
        lateinit var mGpsHandler: Handler
        var viewMeasureDistance: ViewMeasureDistance? = null
    }
    
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back opens a confirmation instead of leaving at once; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onMeasureDistanceDialog().show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    
    //对话框显示
    protected fun onMeasureDistanceDialog(): Dialog {
        // Only the positive button stops GPS listening and closes the screen; cancel and dismissal
        // change nothing.
        return AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.quit_measureq)
                .setPositiveButton(R.string.alert_dialog_ok) { _, _ -> // 停止GPS获取
                    GCoreMain.stopListening()
                    finish()
                }
                .setNegativeButton(R.string.alert_dialog_cancel) { _, _ -> }
                .setOnCancelListener { }
                .create()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gcore_measuredistance)
        
        // 视图
        viewMeasureDistance = ViewMeasureDistance(this)
        
        // 开始GPS获取
        startListening(this, viewMeasureDistance)
        
        // 任意点间距离
        var layout = findViewById<LinearLayout>(R.id.md_layouttop)
        // The top area is 68 dp plus a fifth of the height left after 430 dp, e.g. 1920 px at
        // density 3 gives 204 + 0.2 × 630 = 330 px.
        var parames =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (68 * dispDensity + 0.2 *
                        (displayHeight - 430 * dispDensity)).toInt())
        layout.layoutParams = parames
        var view = findViewById<View>(R.id.md_topspace)
        // Half the width beyond 304 dp, which is the width of one list row (86 + 10 + 92 + 8 + 108
        // dp), so this spacer centres the block.
        parames = LinearLayout.LayoutParams((((displayWidth - 304 * dispDensity) / 2).toInt()), (68 * dispDensity).toInt())
        view.layoutParams = parames
        view = findViewById(R.id.md_leftspace)
        parames = LinearLayout.LayoutParams((((displayWidth - 304 * dispDensity) / 2).toInt()), (12 * dispDensity).toInt())
        view.layoutParams = parames
        // 显示条目数
        measureListMax = (((displayHeight - 160 * dispDensity) / (52 * dispDensity)).toInt())
        // The row count is the number of 52 dp rows that fit below 160 dp, truncated, e.g. (1920 −
        // 480) / 156 = 9.2 gives 9 at density 3. The cap keeps it within the arrays.
        if (measureListMax > MAX_MEASURE_POINT)
            measureListMax = MAX_MEASURE_POINT
        // 条目
        layout = findViewById<LinearLayout>(R.id.md_layoutlist)
        // Builds rows 1 to measureListMax − 1 only, because row 0 is the fixed live row from the
        // layout.
        for (cnt in 1..measureListMax - 1) {
            layout.addView(getListLayout(cnt), displayWidth, (52 * dispDensity).toInt())
        }
        view = findViewById(R.id.md_buttonspace)
        // Centres a 238 dp button strip the same way the spacers centre the rows.
        parames = LinearLayout.LayoutParams(((displayWidth - 238 * dispDensity) / 2).toInt(), (60 * dispDensity).toInt())
        view.setLayoutParams(parames)
        
        // 标记
        drivingValue[0] = findViewById<TextView>(R.id.tv_mdmoving)
        drivingTime[0] = findViewById<TextView>(R.id.tv_mdmoving_t)
        // An index equal to measureListMax marks the ring as empty, and UpdateMeasureList checks
        // for this before reading any slot.
        measureIndex = measureListMax
        // Slots are filled before any mark is set, so the later !! reads never meet null.
        if (measureListMax > 0) {
            for (cnt in 0..measureListMax - 1) {
                measureMark[cnt] = GCoreMain.TypeData_()
                measureTime[cnt] = GCoreMain.tSYSTEMTIME()
            }
        }
        findViewById<Button>(R.id.bt_mdmark).setOnClickListener {
            // With measureListMax 4 the index goes 4 → 3 → 2 → 1 → 0 → 3, so the fifth mark
            // overwrites the first.
            if (--measureIndex < 0) {
                measureIndex = measureListMax - 1
            }
            // GetSystemTime fills this slot's time object, and that stamp is later shown beside
            // the distance ending at this mark.
            val sysTime = measureTime[measureIndex]!!
            GetSystemTime(sysTime)
            measureMark[measureIndex]!!.x =  longitude
            measureMark[measureIndex]!!.y = latitude
            UpdateMeasureList()
        }
        val button = findViewById<Button>(R.id.bt_mdunit)
        // GetUnit() == 1 selects the yard icon and any other value the meter icon; the same test
        // runs again after each toggle.
        if (GCoreUtils.GetUnit() == 1) {
            button.setBackgroundResource(R.drawable.and_yard)
        } else {
            button.setBackgroundResource(R.drawable.and_meter)
        }
        button.setOnClickListener(View.OnClickListener {
            // After the toggle, the icon is set again and the list is refreshed.
            GCoreUtils.SetUnit()
            if (GCoreUtils.GetUnit() == 1) {
                button.setBackgroundResource(R.drawable.and_yard)
            } else {
                button.setBackgroundResource(R.drawable.and_meter)
            }
            UpdateMeasureList()
        })
        
        // 初始化GPS信息
        mGpsHandler = object : Handler() {
            // The handler is created on the thread running onCreate, so its messages are handled
            // on that thread, where the text views can be updated.
            override fun handleMessage(msg: Message) {
                UpdateMeasureList()
            }
        }

    }
    
    // 条目
    private fun getListLayout(index: Int): LinearLayout {
        // Builds one list row with a centring spacer, a numbered button, a distance cell and a
        // time cell, 304 dp wide in total. It stores both cells at the row's index so
        // UpdateMeasureList can fill them.
        val layout = LinearLayout(this)
        var view = View(this)
        layout.addView(view, (((displayWidth - 304 * dispDensity) / 2).toInt()), (44 * dispDensity).toInt())
        val button = Button(this)
        val txt = String.format(Locale.getDefault(), "%d", index)
        button.text = txt
        button.textSize = 20f
        button.setTextColor(-0xdddd9a)
        layout.addView(button, (86 * dispDensity).toInt(), (44 * dispDensity).toInt())
        view = View(this)
        layout.addView(view, (10 * dispDensity).toInt(), (44 * dispDensity).toInt())
        drivingValue[index] = TextView(this)
        drivingValue[index]!!.gravity = Gravity.CENTER
        drivingValue[index]!!.setBackgroundColor(-0x333334)
        drivingValue[index]!!.setTextColor(-0x1000000)
        drivingValue[index]!!.textSize = 24f
        drivingValue[index]!!.setPadding(4, 0, 0, 0)
        layout.addView(drivingValue[index], (92 * dispDensity).toInt(), (44 * dispDensity).toInt())
        view = View(this)
        layout.addView(view, (8 * dispDensity).toInt(), (44 * dispDensity).toInt())
        drivingTime[index] = TextView(this)
        drivingTime[index]!!.gravity = Gravity.CENTER
        drivingTime[index]!!.setBackgroundColor(-0x333334)
        drivingTime[index]!!.setTextColor(-0x1000000)
        drivingTime[index]!!.textSize = 24f
        layout.addView(drivingTime[index], (108 * dispDensity).toInt(), (44 * dispDensity).toInt())
        return layout
    }
    
    // 更新
    fun UpdateMeasureList() {
        // Distances are rounded by adding 0.5 before truncating, e.g. 12.6 becomes 13.
        val sysTime = GCoreMain.tSYSTEMTIME()
        // No mark set yet
        if (measureIndex >= measureListMax)
            // Every row stays untouched until the first mark exists.
            return
        // 現在走行状態①
        val txt = if (measureMark[measureIndex]!!.x == 0.0 && measureMark[measureIndex]!!.y == 0.0)
            "0"
        else
            String.format(Locale.getDefault(),
                "%d", (GCoreUtils.GetLength(measureMark[measureIndex]!!.x, measureMark[measureIndex]!!.y, longitude, latitude) + 0.5).toInt()
            )
        drivingValue[0]!!.setText(txt)
        GetSystemTime(sysTime)
        val ecTime = String.format(Locale.getDefault(),
            "%02d:%02d:%02d", sysTime.wHour, sysTime.wMinute, sysTime.wSecond
        )
        drivingTime[0]!!.setText(ecTime)
        
        // マークした地点間距離②
        for (cnt in measureIndex..measureIndex + measureListMax - 1 - 1) {
            // ptn2 is the newer mark and ptn1 the one set before it, wrapping round the ring. With
            // measureListMax 4 and measureIndex 2, cnt runs from 2 to 4 and compares slots 2 and
            // 3, then 3 and 0, then 0 and 1.
            val ptn1 = (cnt + 1) % measureListMax
            val ptn2 = cnt % measureListMax
            // A pair with an unset slot is skipped, so its row keeps whatever text it had.
            if (measureMark[ptn1]!!.x == 0.0 && measureMark[ptn1]!!.y == 0.0)
                continue
            if (measureMark[ptn2]!!.x == 0.0 && measureMark[ptn2]!!.y == 0.0)
                continue
            val txt = String.format(Locale.getDefault(),
                "%d", (GCoreUtils.GetLength(
                    measureMark[ptn2]!!.x, measureMark[ptn2]!!.y,
                    measureMark[ptn1]!!.x, measureMark[ptn1]!!.y
                ) + 0.5).toInt()
            )
            // cnt − measureIndex + 1 maps the newest pair to row 1 and the oldest to row
            // measureListMax − 1.
            drivingValue[cnt - measureIndex + 1]!!.setText(txt)
            // The time shown is when the older mark of the pair was set.
            val sysTime = measureTime[ptn1]!!
            val ecTime = String.format(Locale.getDefault(),
                "%02d:%02d:%02d", sysTime.wHour, sysTime.wMinute, sysTime.wSecond
            )
            drivingTime[cnt - measureIndex + 1]!!.setText(ecTime)
        }
    }

    // 描画
    class ViewMeasureDistance(context: Context) : View(context) {
        /**
         * Draws nothing; the instance is only handed to startListening.
         */
        override fun onDraw(canvas: Canvas) {}
    }
    
}
