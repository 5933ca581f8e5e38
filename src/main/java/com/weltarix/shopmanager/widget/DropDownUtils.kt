/*
 * Keeps one shared PopupWindow in a private field and builds every popup of the app on it: plain
 * drop-downs, a start/end date picker, a day/week/month picker and a form for a trace record with
 * tags. Each show method works as a toggle: if a popup is already held, it only closes it and
 * returns false, otherwise it inflates and wires a layout, opens it and returns true. The picker
 * and form methods end in show or showOnCenter, so they share that check and the field. Results
 * reach the caller through the handler interfaces, and the dismiss methods clear the field so that
 * the next call can open a new window.
 */
package com.weltarix.shopmanager.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.flyco.tablayout.listener.OnTabSelectListener
import com.liuwan.timepicker.MultiDatePickerView
import com.liuwan.timepicker.TPTheme
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.adapter.TagListAdapter
import com.weltarix.shopmanager.bean.BrandTagListData
import com.weltarix.shopmanager.bean.LabelList
import com.weltarix.shopmanager.bean.TraceRecordData
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import kotlinx.android.synthetic.main.holder_date.view.*
import kotlinx.android.synthetic.main.holder_date_picker2.view.*
import kotlinx.android.synthetic.main.holder_trace_record.view.*

object DropDownUtils {

    // Non-null from the moment a show call creates a window; only the dismiss methods set it back
    // to null.
    private var popupWindow: PopupWindow? = null

    // 显示：返回是否执行操作了
    fun show(layout: View, dropview: View): Boolean {
        // A second call while a window is held closes it instead of stacking another, and false
        // tells the caller that nothing was opened.
        return if (popupWindow != null) {
            dismiss()
            false
        } else {
            // The constructor's true makes the window focusable, but setFocusable(false) below
            // turns that off again for this drop-down.
            popupWindow = PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true).apply {
                // 设置点击窗口外边窗口消失
                setBackgroundDrawable(BitmapDrawable())
                setFocusable(false)
                isOutsideTouchable = true
            }
            // Anchors the window below dropview; with MATCH_PARENT width it spans the full width.
            popupWindow?.showAsDropDown(dropview)
            true
        }
    }

    // canTouchOutside：是否可以触摸弹窗之外的地方
    fun show(layout: View, dropview: View, canTouchOutside: Boolean): Boolean {
        return if (popupWindow != null) {
            dismiss()
            false
        } else {
            popupWindow = PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true).apply {
                // 设置点击窗口外边窗口消失
                setBackgroundDrawable(BitmapDrawable())
                setFocusable(false)
                isOutsideTouchable = canTouchOutside
            }
            popupWindow?.showAsDropDown(dropview)
            true
        }
    }

    //-----------start------------居中显示PopupWindow-------------
    fun showOnCenter(layout: View, dropview: View): Boolean {
        return if (popupWindow != null) {
            dismiss()
            false
        } else {
            popupWindow = PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true).apply {
                // 设置点击窗口外边窗口消失
                setBackgroundDrawable(BitmapDrawable())
                isOutsideTouchable = true
            }
            popupWindow?.showAtLocation(dropview, Gravity.FILL, 0, 0)
            true
        }
    }

    //-----------end------------居中显示PopupWindow---------------

    // 判断是否正在显示
    fun isShowing(): Boolean {
        // Reads the window's own state, so it gives false when no window is held and also when the
        // window was closed without going through dismiss.
        return popupWindow?.isShowing?:false
    }

    // 隐藏
    fun dismiss() {
        // Clearing the field after closing is what lets the next show call build a new window.
        popupWindow?.dismiss()
        popupWindow = null
    }

    // 隐藏
    fun dismiss(onDismissListener: PopupWindow.OnDismissListener) {
        // The listener is attached just before closing so that it fires for this close; when no
        // window is held, it is never attached or called.
        popupWindow?.setOnDismissListener(onDismissListener)
        popupWindow?.dismiss()
        popupWindow = null
    }

    // 隐藏监听
    fun setDismissListener(onDismissListener: PopupWindow.OnDismissListener) {
        // Applies only to the window held now; a later show creates a new window without it.
        popupWindow?.setOnDismissListener(onDismissListener)
    }

    // Opens a start/end date picker below view; in singleMode the end section is hidden and the
    // start date is passed as both results, and the Boolean result follows show's toggle rule.
    fun showDatePicker(context: Context, view: View, startDate: String, endDate: String, singleMode: Boolean, handlerDatePicker: DatePickerResultHandler?): Boolean {
        return if (popupWindow != null) {
            dismiss()
            false
        } else {
            val dateView = LayoutInflater.from(context).inflate(R.layout.holder_date, null)
            // Chooses which text field the wheel writes to: 0 for start, 1 for end, set by the
            // llStart and llEnd clicks.
            var type = 0
            dateView.tvStartTime.text = startDate
            dateView.tvEndTime.text = endDate
            if (singleMode) dateView.llMultiMode.visibility = View.GONE
            dateView.data_dissmiss.setOnClickListener {
                dismiss()
            }
            dateView.btnCancel.setOnClickListener {
                dismiss()
            }
            dateView.btnSubmit.setOnClickListener {
                if (!singleMode) {
                    // Only range mode is checked: equal dates pass without calling compareTime,
                    // and otherwise both are compared as "yyyy-MM-dd 00:00:00", where a result of
                    // -1 shows the toast and leaves the popup open.
                    if (dateView.tvStartTime.text.toString() != dateView.tvEndTime.text.toString()
                        && DateUtil.compareTime("${dateView.tvStartTime.text} 00:00:00", "${dateView.tvEndTime.text} 00:00:00") == -1) {
                        showToast(context, "结束时间必须大于开始时间")
                        return@setOnClickListener
                    }
                }
                handlerDatePicker?.handle(dateView.tvStartTime.text.toString(), if (singleMode) dateView.tvStartTime.text.toString() else dateView.tvEndTime.text.toString())
                dismiss()
            }
            dateView.llStart.setOnClickListener {
                dateView.tvStartTitle.setTextColor(dateView.resources.getColor(R.color.colorPrimary))
                dateView.tvStartTime.setTextColor(dateView.resources.getColor(R.color.colorPrimary))
                dateView.tvEndTitle.setTextColor(Color.BLACK)
                dateView.tvEndTime.setTextColor(dateView.resources.getColor(R.color.colorGrey))
                type = 0
                // Moves the wheel to the date in the chosen field, adding " 00:00" to match the
                // "yyyy-MM-dd HH:mm" format the picker was set up with.
                dateView.multiDatePickerView.setSelectedTime("${dateView.tvStartTime.text} 00:00")
            }
            dateView.llEnd.setOnClickListener {
                dateView.tvEndTitle.setTextColor(dateView.resources.getColor(R.color.colorPrimary))
                dateView.tvEndTime.setTextColor(dateView.resources.getColor(R.color.colorPrimary))
                dateView.tvStartTitle.setTextColor(Color.BLACK)
                dateView.tvStartTime.setTextColor(dateView.resources.getColor(R.color.colorGrey))
                type = 1
                dateView.multiDatePickerView.setSelectedTime("${dateView.tvEndTime.text} 00:00")
            }
            // Receives the picked time, keeps the date part before the space, and when compareTime
            // gives -1 against the other field it copies the same date there too, so both fields
            // never stay in that order; the range runs from three years back to the current time.
            dateView.multiDatePickerView.init(MultiDatePickerView.ResultHandler { time ->
                when (type) {
                    0 -> {
                        dateView.tvStartTime.text = time.toString().split(" ")[0]
                        if (dateView.tvStartTime.text.toString() != dateView.tvEndTime.text.toString()
                            && DateUtil.compareTime("${dateView.tvStartTime.text} 00:00:00", "${dateView.tvEndTime.text} 00:00:00") == -1) {
                            dateView.tvEndTime.text = time.toString().split(" ")[0]
                        }
                    }
                    1 -> {
                        dateView.tvEndTime.text = time.toString().split(" ")[0]
                        if (dateView.tvStartTime.text.toString() != dateView.tvEndTime.text.toString()
                            && DateUtil.compareTime("${dateView.tvStartTime.text} 00:00:00", "${dateView.tvEndTime.text} 00:00:00") == -1) {
                            dateView.tvStartTime.text = time.toString().split(" ")[0]
                        }
                    }
                    else -> {
                    }
                }

            }, DateUtil.getTimeFormatter(DateUtil.getYearBefore(3), "yyyy-MM-dd HH:mm"), DateUtil.getTimeFormatter(
                DateUtil.getSystemTime(), "yyyy-MM-dd HH:mm"))
            // Runs after init, so the start field is highlighted and the wheel is placed on
            // startDate on the initialized picker.
            dateView.llStart.performClick()
            dateView.multiDatePickerView.setColorTheme(object : TPTheme {
                override fun colorTextNormal(): Int {
                    return dateView.resources.getColor(R.color.colorGrey)
                }

                override fun colorTextSelect(): Int {
                    return Color.BLACK
                }
            })
            // popupWindow is still null at this point, so show opens the window and returns true.
            show(dateView, view)
        }
    }

    // type picks the first tab (0 day, 1 week, 2 month) and initDate is a "yyyy-MM-dd" date; the
    // picker opens through showOnCenter.
    fun showDayWeekMonthPicker(context: Context, view: View, type: Int, initDate: String, handlerDatePicker: DayWeekMonthPickerResultHandler?): Boolean {
        return if (popupWindow != null) {
            dismiss()
            false
        } else {
            val pickView = LayoutInflater.from(context).inflate(R.layout.holder_date_picker2, null)
            pickView.picker_dissmiss.setOnClickListener {
                dismiss()
            }
            pickView.tvPickerCancel.setOnClickListener {
                dismiss()
            }
            pickView.tvPickerSubmit.setOnClickListener {
                // selectDate comes back as "yyyy-MM-dd HH:mm", so the part before the space is the
                // date.
                val selectDate = pickView.datePickerView.selectDate.split(" ")[0]
                when (pickView.segmentTabLayout.currentTab) {
                    // The day label swaps dashes for dots and appends 日, so "yyyy-MM-dd" becomes
                    // "yyyy.MM.dd日".
                    0 -> {
                        // 日
                        handlerDatePicker?.handle("${selectDate.replace("-", ".")}日", selectDate, 0)
                    }
                    1 -> {
                        // 周
                        // 本周星期天
                        val currentSunday = DateUtil.getCurrentSunday(selectDate)
                        val selectedWeek = DateUtil.getWeekOfMonth(currentSunday)
                        // The month in the label comes from the week's Sunday, not from the picked
                        // date, so a week that crosses months is named after Sunday's month; toInt
                        // drops the leading zero, so "03" gives 3月.
                        handlerDatePicker?.handle("${currentSunday.split("-")[1].toInt()}月第$selectedWeek" + "周", selectDate, 1)
                    }
                    2 -> {
                        // 月
                        handlerDatePicker?.handle("${pickView.datePickerView.selectYear}年${pickView.datePickerView.selectMonth}月", selectDate, 2)
                    }
                    else -> {

                    }
                }
                dismiss()
            }
            // The order of the tabs sets the indices 0, 1 and 2 that the type codes and all the
            // when branches here depend on.
            pickView.segmentTabLayout.setTabData(arrayOf("日", "周", "月"))
            pickView.segmentTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    val selectDate = pickView.datePickerView.selectDate.split(" ")[0]
                    when (position) {
                        0 -> {
                            // 日
                            pickView.datePickerView.showDayPicker(true)
                            pickView.tvPickerTime.text = "${pickView.datePickerView.selectYear}年${pickView.datePickerView.selectMonth}月${pickView.datePickerView.selectDay}日"
                        }
                        1 -> {
                            // 周
                            pickView.datePickerView.showDayPicker(true)
                            val selectedWeek = DateUtil.getWeekOfMonth(DateUtil.getCurrentSunday(selectDate))
                            // 本周星期天
                            val currentSunday = DateUtil.getCurrentSunday(selectDate).replace("-", ".")
                            // 本周星期六
                            val previousSaturday = DateUtil.getPreviousSaturday(selectDate).replace("-", ".")
                            // The header shows the week label followed by the Sunday and Saturday
                            // dates in dotted form, both taken from DateUtil for the picked date.
                            pickView.tvPickerTime.text = "${currentSunday.split(".")[1].toInt()}月第$selectedWeek" + "周 (${currentSunday} - ${previousSaturday})"
                        }
                        2 -> {
                            // 月
                            pickView.datePickerView.showDayPicker(false)
                            pickView.tvPickerTime.text = "${pickView.datePickerView.selectYear}年${pickView.datePickerView.selectMonth}月"
                        }
                        else -> {

                        }
                    }
                }

                override fun onTabReselect(position: Int) {

                }
            })
            // Called on every change of the wheel; it ignores time, reads selectDate instead and
            // redraws the header for the tab that is current.
            pickView.datePickerView.init(
                MultiDatePickerView.ResultHandler { time ->
                    val selectDate = pickView.datePickerView.selectDate.split(" ")[0]
                    when (pickView.segmentTabLayout.currentTab) {
                        0 -> {
                            // 日
                            pickView.tvPickerTime.text = "${pickView.datePickerView.selectYear}年${pickView.datePickerView.selectMonth}月${pickView.datePickerView.selectDay}日"
                        }
                        1 -> {
                            // 周
                            val selectedWeek = DateUtil.getWeekOfMonth(DateUtil.getCurrentSunday(selectDate))
                            // 本周星期天
                            val currentSunday = DateUtil.getCurrentSunday(selectDate).replace("-", ".")
                            // 本周星期六
                            val previousSaturday = DateUtil.getPreviousSaturday(selectDate).replace("-", ".")
                            pickView.tvPickerTime.text = "${currentSunday.split(".")[1].toInt()}月第$selectedWeek" + "周 (${currentSunday} - ${previousSaturday})"
                        }
                        2 -> {
                            // 月
                            pickView.tvPickerTime.text = "${pickView.datePickerView.selectYear}年${pickView.datePickerView.selectMonth}月"
                        }
                        else -> {

                        }
                    }
                }, DateUtil.getTimeFormatter(
                    DateUtil.getYearBefore(3), "yyyy-MM-dd HH:mm"), DateUtil.getTimeFormatter(
                    DateUtil.getSystemTime(), "yyyy-MM-dd HH:mm"))
            pickView.datePickerView.setColorTheme(object : TPTheme {
                override fun colorTextNormal(): Int {
                    return pickView.resources.getColor(R.color.colorGrey)
                }

                override fun colorTextSelect(): Int {
                    return Color.BLACK
                }
            })
            // Sets the wheel to initDate after init has set the range, before the tab and header
            // are filled in for type.
            pickView.datePickerView.setSelectedTime("$initDate 00:00")
            pickView.segmentTabLayout.currentTab = type
            // The header for the first tab is filled here directly from initDate, using the same
            // formats as in onTabSelect.
            when (type) {
                0 -> {
                    // 日
                    pickView.datePickerView.showDayPicker(true)
                    pickView.tvPickerTime.text = "${pickView.datePickerView.selectYear}年${pickView.datePickerView.selectMonth}月${pickView.datePickerView.selectDay}日"
                }
                1 -> {
                    // 周
                    pickView.datePickerView.showDayPicker(true)
                    val selectedWeek = DateUtil.getWeekOfMonth(DateUtil.getCurrentSunday(initDate))
                    // 本周星期天
                    val currentSunday = DateUtil.getCurrentSunday(initDate).replace("-", ".")
                    // 本周星期六
                    val previousSaturday = DateUtil.getPreviousSaturday(initDate).replace("-", ".")
                    pickView.tvPickerTime.text = "${currentSunday.split(".")[1].toInt()}月第$selectedWeek" + "周 (${currentSunday} - ${previousSaturday})"
                }
                2 -> {
                    // 月
                    pickView.datePickerView.showDayPicker(false)
                    pickView.tvPickerTime.text = "${pickView.datePickerView.selectYear}年${pickView.datePickerView.selectMonth}月"
                }
                else -> {

                }
            }
            showOnCenter(pickView, view)
        }
    }

    // info is the label shown to the user, selectDate is "yyyy-MM-dd", and type is the tab index.
    interface DayWeekMonthPickerResultHandler {
        fun handle(info: String, selectDate: String, type: Int)
    }

    // Opens a centered form to record a follow-up: tag choices, a remark and a bought/not-bought
    // choice, filled in beforehand from traceRecordData when it is given.
    fun showRecordView(context: Context, view: View, tagList: ArrayList<BrandTagListData>?, traceRecordData: TraceRecordData?, handler: AddRecordResultHandler?): Boolean {
        return if (popupWindow != null) {
            dismiss()
            false
        } else {
            // 处理选中状态
            tagList?.forEach { parentTag ->
                traceRecordData?.let { item ->
                    parentTag.tagList.forEach { childTag -> childTag.select = false }
                    item.labelList?.forEach { selected ->
                        if (parentTag.tagName == selected.tagName) {
                            parentTag.tagList.forEach { childTag ->
                                childTag.select = selected.tagValues.contains(childTag.tagValue)
                            }
                        }
                    }
                }
            }

            val toFollowView = LayoutInflater.from(context).inflate(R.layout.holder_trace_record, null)
            toFollowView.rlvTag.apply {
                layoutManager = LinearLayoutManager(this.context)
                setHasFixedSize(true)
                isNestedScrollingEnabled = false
                // The adapter gets the same list, so submit reads the select flags from the
                // objects it shows.
                val tagListAdapter = TagListAdapter(tagList)
                tagListAdapter.setEnableLoadMore(false)
                adapter = tagListAdapter
            }
            // The watcher is added before setText below, so a remark filled in beforehand also
            // updates the "n/100" counter.
            toFollowView.etRecord.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    toFollowView.tvCountInput.text = "${s?.length}/100"
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
            traceRecordData?.let {
                toFollowView.etRecord.setText(it.remark)
                // isTrade 0 checks rbUnBuy and 1 checks rbBuy; any other value leaves both
                // unchecked.
                when (it.isTrade) {
                    0 -> {
                        toFollowView.rbUnBuy.isChecked = true
                    }
                    1 -> {
                        toFollowView.rbBuy.isChecked = true
                    }
                    else -> {

                    }
                }
            }
            toFollowView.dissmiss.setOnClickListener {
                dismiss()
            }
            toFollowView.tvCancel.setOnClickListener {
                // 取消跟进该客户嘛？
                ToastDialog(context).apply {
                    setContent("确定取消跟进该客户吗？")
                    setNegativeButton("取消", null)
                    setPositiveButton("确定") {
                        dismiss()
                        DropDownUtils.dismiss()
                    }
                }.show()
            }
            toFollowView.tvSubmit.setOnClickListener {
                // For each parent tag, builds a LabelList of its selected values (null values
                // become ""), drops parents with none selected, and gives null when tagList is
                // null; an empty remark is passed as null; the popup is not closed here.
                handler?.handle(tagList?.map {
                    LabelList(it.tagName, it.tagList.filter { tag -> tag.select }.map { tag -> tag.tagValue?:"" })
                }?.filter { it.tagValues.any() }, if (toFollowView.etRecord.text.isEmpty()) null else toFollowView.etRecord.text.toString(),
                    when {
                        // rbBuy is checked first, so it gives 1, rbUnBuy gives 0, and null means
                        // neither is checked.
                        toFollowView.rbBuy.isChecked -> 1
                        toFollowView.rbUnBuy.isChecked -> 0
                        else -> null
                    })
            }
            showOnCenter(toFollowView, view)
        }
    }

    // In singleMode, startTime and endTime are the same date.
    interface DatePickerResultHandler {
        fun handle(startTime: String, endTime: String)
    }

    // Declared as a fun interface, so a caller can pass a lambda.
    fun interface AddRecordResultHandler {
        fun handle(labelList: List<LabelList>?, remark: String?, isTrade: Int?)
    }

}
