/*
 * Configures MPAndroidChart views for display: a horizontal stacked bar chart filled with fixed
 * numbers, two ring-shaped pie chart variants, and a monthly line chart of done counts. Each
 * function turns its input into entries, wraps them in a data set and a data object, assigns that
 * to the chart, and then sets axes, touch, description, legend and animation. Empty pie or line
 * input clears the chart instead of drawing. Calls share no state; only the labelled pie's value
 * formatter keeps its own counter, created anew on each call.
 */
package com.weltarix.shopmanager.widget

import android.content.Context
import android.graphics.Color
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ViewPortHandler
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.bean.TradeTrendData

object MpChartUtil {

    /**
     * Draws five stacked bars from numbers generated here, not from any argument; a null chart
     * makes the call a no-op.
     */
    fun drawHorizontalBarChart(hBarChart: HorizontalBarChart?) {
        if (hBarChart == null) {
            return
        }

        val yVals1: IntArray = IntArray(5)
        val yVals2: IntArray = IntArray(5)

        // After this loop yVals1 holds 0..4 and yVals2 holds 4..0, so the two arrays always sum to
        // 4 at each index.
        for (i in 0..4) {
            //设置Y轴坐标值
            yVals1[i] = i
            yVals2[i] = 4 - i
        }

        val yVals = ArrayList<BarEntry>() //定义一个BarEntry接收两个数组的每个值
        for (i in 0..4) {
            // Reading index 4-i gives the bar at x=i the stack (4-i, i); for example x=0 gets (4,
            // 0) and x=3 gets (1, 3), so every bar has a total length of 4.
            yVals.add(BarEntry(i.toFloat(), floatArrayOf(yVals1[4 - i].toFloat(), yVals2[4 - i].toFloat())))
        }

        val barDataSet = BarDataSet(yVals, "")  //将每个BarEntry添加进集合中
        // The two colors apply to the two stack segments in order: the first to yVals1's segment
        // and the second to yVals2's.
        val colors = intArrayOf(-27748, -7159819)  //条目颜色

        // A single color in this list is used for every value label.
        val textColors = intArrayOf(Color.WHITE)  //条目文字颜色
        barDataSet.colors = colors.asList() //为数据集设置颜色
        barDataSet.setDrawValues(true)  //设置集合文字是否显示
        barDataSet.setValueTextColors(textColors.asList())  //每条文字的颜色

        val dataSets = ArrayList<IBarDataSet>() //定义dataSets接收barDataSet
        dataSets.add(barDataSet)

        val barData = BarData(dataSets)
        // Stack values are shown as whole numbers, so 3.0 is drawn as "3" rather than with
        // decimals.
        barData.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                return value.toInt().toString()
            }
        })

        hBarChart.data = barData  //数据显现到图表中
        hBarChart.xAxis.position = XAxis.XAxisPosition.BOTTOM //x轴文字显示位置
        hBarChart.xAxis.setDrawGridLines(false)  //消除图表的内部网格线
        hBarChart.xAxis.setDrawAxisLine(false)  //消除x轴axis线
        hBarChart.xAxis.textColor = Color.WHITE  // x轴文字颜色

        hBarChart.xAxis.setAvoidFirstLastClipping(true) //图表左右两边留白

        hBarChart.xAxis.axisLineColor = Color.WHITE //X轴颜色
        hBarChart.axisRight.isEnabled = false  //消除右边Y轴
        hBarChart.axisLeft.isEnabled = false  //消除左边Y轴

        // With values drawn inside the bars, the white text is read against the segment colors,
        // not the chart background.
        hBarChart.setDrawValueAboveBar(false)  //将每个柱状图文字显示在图标内

        //添加描述
        val description = Description()
        description.text = ""
        hBarChart.description = description

        hBarChart.setNoDataText("暂无数据")  //没有数据时集合文字显示
        hBarChart.setDrawGridBackground(false)  //消除网格
        hBarChart.isDoubleTapToZoomEnabled = false   //双击缩放
        hBarChart.setTouchEnabled(false)  //禁用触摸
        hBarChart.isDragEnabled = false  //拖动
        hBarChart.setScaleEnabled(false)   //缩放
        hBarChart.setBackgroundColor(Color.TRANSPARENT)   //背景颜色

        val legend = hBarChart.legend
        legend.isEnabled = false

        //图标从上往下动画
        hBarChart.animateY(1000)
    }

    /**
     * Builds a ring chart whose slices are labelled from description. When every value is zero,
     * each slice gets weight 1, so [0, 0, 0] draws three equal thirds instead of an empty ring.
     */
    fun drawPatrolPieChart(chart: PieChart, data: List<Float>, colors: List<Int>, description: List<String>, textColor: Int) {
        if (data.isEmpty()) {
            chart.setNoDataText("")
            chart.description = Description().also { it.text = "" }
            chart.clear()
            chart.invalidate()
            return
        }

        val yVals1 = ArrayList<PieEntry>()
        // Only an all-zero list takes the equal-split branch; [0, 3, 0] has count 1, so its values
        // are used as given and the zero entries get no visible share.
        val count = data.count { it != 0f }
        if (count == 0) {
            // 全部为0时各扇形等分
            for (i in 0 until data.size) {
                yVals1.add(PieEntry(1f, 1f))
            }
        } else {
            for (i in 0 until data.size) {
                val d = data[i]
                // The value is also passed as the entry's second argument, which MPAndroidChart
                // stores as the entry's data object.
                yVals1.add(PieEntry(d, d))
            }
        }

        //数据集合
        val pieDataSet = PieDataSet(yVals1, "")
        pieDataSet.setSliceSpace(5f)
        // The color at index i paints slice i; the library reuses colors in order when there are
        // fewer colors than slices.
        pieDataSet.colors = colors   //扇形颜色
        pieDataSet.setDrawValues(true) // 文字显示

        pieDataSet.valueLinePart1OffsetPercentage = 100f   //折线中间那段长度占比
        pieDataSet.valueLineColor = Color.LTGRAY   //折线颜色

        // 突出值在饼形图上的位置
        pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieDataSet.valueTextColor = textColor   //扇形外围value文字颜色
        pieDataSet.valueTextSize = 10f //扇形外围value文字大小

        val pieDataReal = PieData(pieDataSet)
        pieDataReal.setDrawValues(true)

        //为每条数据设置显示文字
        pieDataReal.setValueFormatter(object : IValueFormatter {
            // The counter lives in this formatter object and is never reset between draws, so each
            // redraw continues from where the previous pass stopped.
            var index = 0
            override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                // Wrapping to 0 cycles the labels; with three labels, five calls return labels 0,
                // 1, 2, 0, 1. Because index is reset and then read, description must be non-empty
                // whenever data is non-empty.
                if (index >= description.size) {
                    index = 0
                }
                return description[index++];
            }
        })
        chart.data = pieDataReal

        //图标配置
        chart.setNoDataText("")
        val des = Description() //空的描述
        des.text = ""  //描述为空字符串
        chart.description = des

        // A zero radius removes the translucent band between the ring and the hole, and the
        // transparent hole lets the view behind show through.
        chart.setTransparentCircleRadius(0f)  //设置环形与中间空心圆之间的透明区的半径
        chart.setHoleColor(Color.TRANSPARENT)  //设置中间空心圆背景颜色

        // A hole of 75% of the radius leaves a thin ring, and with center text off, nothing is
        // drawn inside it.
        chart.setHoleRadius(75f)
        chart.setCenterTextRadiusPercent(0f)

        // 是否在缺损圆上显示文字
        chart.setDrawCenterText(false)
        chart.setDrawHoleEnabled(true)  // 值为true时，在饼状图中间会出现孔洞
        chart.setTouchEnabled(false)  //关闭触摸
        chart.setDrawEntryLabels(false)  // 文字显示
        chart.isRotationEnabled = false //饼状图中心点是否可以通过拖动改变

        //不显示图例
        val legend = chart.legend
        legend.isEnabled = false;
        // Redraws at once without animation, unlike the unlabelled variant, which animates.
        chart.invalidate()
    }


    /**
     * Unlabelled ring chart. Zero values are passed through unchanged here, with no equal-split
     * fallback, and values are hidden on both the data set and the data object.
     */
    fun drawPatrolPieChart(chart: PieChart, data: List<Float>, colors: List<Int>, textColor: Int) {
        if (data.isEmpty()) {
            chart.setNoDataText("")
            chart.description = Description().also { it.text = "" }
            chart.clear()
            chart.invalidate()
            return
        }

        val yVals1 = ArrayList<PieEntry>()

        for (i in 0 until data.size) {
            val d = data[i]
            yVals1.add(PieEntry(d, d))
        }

        //数据集合
        val pieDataSet = PieDataSet(yVals1, "")
        pieDataSet.setSliceSpace(5f)
        pieDataSet.colors = colors   //扇形颜色
        pieDataSet.setDrawValues(false) // 文字显示

        pieDataSet.valueLinePart1OffsetPercentage = 100f   //折线中间那段长度占比
        pieDataSet.valueLineColor = Color.LTGRAY   //折线颜色

        // 突出值在饼形图上的位置
        pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieDataSet.valueTextColor = textColor   //扇形外围value文字颜色
        pieDataSet.valueTextSize = 10f //扇形外围value文字大小

        val pieDataReal = PieData(pieDataSet)
        pieDataReal.setDrawValues(false)

        chart.data = pieDataReal

        //图标配置
        chart.setNoDataText("")
        val des = Description() //空的描述
        des.text = ""  //描述为空字符串
        chart.description = des

        chart.setTransparentCircleRadius(0f)  //设置环形与中间空心圆之间的透明区的半径
        chart.setHoleColor(Color.TRANSPARENT)  //设置中间空心圆背景颜色

        chart.setHoleRadius(75f)
        chart.setCenterTextRadiusPercent(0f)

        // 是否在缺损圆上显示文字
        chart.setDrawCenterText(false)
        chart.setDrawHoleEnabled(true)  // 值为true时，在饼状图中间会出现孔洞
        chart.setTouchEnabled(false)  //关闭触摸
        chart.setDrawEntryLabels(false)  // 文字显示
        chart.isRotationEnabled = false //饼状图中心点是否可以通过拖动改变

        //不显示图例
        val legend = chart.legend
        legend.isEnabled = false;
        // The animation drives the redraw, so no separate invalidate call is made here.
        chart.animateXY(1000, 1000)
    }

    /**
     * Plots one point per item, with month on the x axis and doneCount on the y axis; a null
     * context or chart makes the call a no-op.
     */
    fun drawLineChart(context: Context?, lcChart: LineChart?, data: List<TradeTrendData>) {
        if (context == null || lcChart == null) {
            return
        }

        // The description and no-data text are set before the empty check, so a cleared chart
        // shows "暂无数据" without the default description label.
        lcChart.description = Description().also { it.text = "" }
        lcChart.setNoDataText("暂无数据")
        if (data.isEmpty()) {
            lcChart.clear()
            return
        }

        val values = ArrayList<Entry>() //一个Entry代表一个点
        // Entries are added in list order without sorting, so callers should pass the items
        // ordered by month for the line to run from left to right.
        for (i in data.indices) {
            values.add(Entry(data[i].month.toFloat(), data[i].doneCount.toFloat()))
        }

        //为一条线添加数据
        val set: LineDataSet = LineDataSet(values, "成单数")
        set.setDrawFilled(false)  //设置包含的范围区域填充颜色
        set.lineWidth = 1.5f  //线宽
        set.color = context.resources.getColor(R.color.colorPrimary)  //线的颜色
        set.setDrawCircleHole(false)  //不显示拐点内的空心
        set.setCircleColor(set.color)  //拐点圆的颜色与线相同
        set.setCircleSize(1.5f) //拐点圆的大小
        set.highLightColor = 0x66666666  //点击后区分横纵比较线的颜色

        set.setDrawCircles(false)
        // With circles and both highlight lines off, a touched point is marked only by the marker
        // view set at the end of this function.
        set.setDrawHorizontalHighlightIndicator(false)
        set.setDrawVerticalHighlightIndicator(false)

        val dataSets = ArrayList<ILineDataSet>() //接收多组数据，可实现多条折线图（此处只有一条）
        dataSets.add(set) //将数据赋予dataSets
        //系统提供的数据集合类（最后）
        val lineData = LineData(set)
        lineData.setDrawValues(false)

        // Clearing first drops any data and highlight left over from an earlier call before the
        // new data is attached.
        lcChart.clear()
        lcChart.data = lineData  // 添加数据

        lcChart.xAxis.position = XAxis.XAxisPosition.BOTTOM //x轴显示位置
        lcChart.xAxis.setDrawGridLines(false)  //不显示x轴网格线
        lcChart.xAxis.setDrawAxisLine(true)  //显示x轴线
        // A granularity of 1 keeps axis labels at whole months; without it a label at 3.5 would
        // also format as "3月" and repeat the label at 3.
        lcChart.xAxis.granularity = 1f //x轴最小间隔
        lcChart.xAxis.textColor = 0xFFA2A2A2.toInt()  // x轴文字颜色
        lcChart.xAxis.setAvoidFirstLastClipping(true) //图表左右两边留白
        lcChart.xAxis.axisLineColor = 0xFFE6E6E6.toInt() //X轴颜色
        lcChart.xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return value.toInt().toString() + "月"
            }
        }

        lcChart.axisRight.isEnabled = false  //消除右边Y轴
        lcChart.axisLeft.isEnabled = true  //启用左边Y轴
        lcChart.axisLeft.setDrawGridLines(false)  //Y轴上的横向线消除
        lcChart.axisLeft.setDrawAxisLine(false)
        lcChart.axisLeft.granularity = 1f
        lcChart.axisLeft.setDrawZeroLine(false)   //取消0线
        // With a minimum of 0, a step of 1 and integer formatting, the left axis shows only whole
        // counts.
        lcChart.axisLeft.axisMinimum = 0f
        lcChart.axisLeft.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return value.toInt().toString()
            }
        }

        // Because empty data returned earlier, max is never null here, so the 0f fallback is not
        // reached; counts [2, 7, 5] give an axis top of 7, and the highest point touches the top
        // edge.
        val max = data.maxByOrNull { it.doneCount }
        lcChart.axisLeft.axisMaximum = max?.doneCount?.toFloat() ?: 0f

        //添加描述
        val description = Description()
        description.text = ""
        lcChart.description = description

        lcChart.setNoDataText("暂无数据")
        lcChart.setDrawGridBackground(false)  //消除网格
        lcChart.isDoubleTapToZoomEnabled = false //双击缩放
        // Touch and drag stay on so a tap can highlight a point and show the marker, while scaling
        // and double-tap zoom remain off.
        lcChart.setTouchEnabled(true)  //启用触摸
        lcChart.isDragEnabled = true  //拖动
        lcChart.setScaleEnabled(false)   //缩放
        lcChart.setBackgroundColor(Color.TRANSPARENT)   //背景

        val legend = lcChart.legend
        legend.isEnabled = false

        //图表从左往右动画
        lcChart.animateX(1000)

        // A new marker is created on every call and replaces any marker attached by an earlier
        // call.
        val mv = MyMarkerView(context)
        mv.chartView = lcChart // For bounds control

        lcChart.marker = mv // Set the marker to the chart
        lcChart.setDrawMarkers(true)
    }
}
