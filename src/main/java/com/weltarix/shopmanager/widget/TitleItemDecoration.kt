/*
 * Draws header strips above rows of a RecyclerView of SortModel items: either one fixed title
 * above the first row, or a letters header wherever an item's letters differ from the previous
 * item's. getItemOffsets reserves mTitleHeight pixels above those rows, and onDraw paints the
 * header into exactly that gap, so both must pick the same positions. Both index mData by layout
 * position and skip children outside it.
 */
package com.weltarix.shopmanager.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.bean.SortModel

/***
 * 要展示的标题以及数据源
 */
class TitleItemDecoration<T> : RecyclerView.ItemDecoration where T : SortModel {
    private var mData: List<T>? = null
    private var mPaint: Paint? = null
    /**
     * When non-null, only position 0 gets a header and the items' letters are ignored.
     */
    private var mTitle: String? = null
    private var mBounds: Rect? = null
    /**
     * 标题文字的左侧内边距
     */
    private var mLeftMargin = 20

    /**
     * The 30dp header height and 16sp text size are converted to pixels for the screen, e.g. at
     * density 3 the header is 90 px tall.
     */
    constructor(context: Context, title: String, data: List<T>) {
        mTitle = title
        mData = data
        mPaint = Paint()
        mBounds = Rect()
        mTitleHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            30f,
            context.resources.displayMetrics
        ).toInt()
        mTitleTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            16f,
            context.resources.displayMetrics
        ).toInt()
        mPaint!!.textSize = mTitleTextSize.toFloat()
        mPaint!!.isAntiAlias = true
        mLeftMargin = context.resources.getDimension(R.dimen.dp_16).toInt()
    }

    /**
     * Leaves mTitle null, so every change of letters between neighbouring items gets a header.
     */
    constructor(context: Context, data: List<T>) {
        mData = data
        mPaint = Paint()
        mBounds = Rect()
        mTitleHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            30f,
            context.resources.displayMetrics
        ).toInt()
        mTitleTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            16f,
            context.resources.displayMetrics
        ).toInt()
        mPaint!!.textSize = mTitleTextSize.toFloat()
        mPaint!!.isAntiAlias = true
        mLeftMargin = context.resources.getDimension(R.dimen.dp_16).toInt()
    }

    /**
     * Only swaps the reference; headers follow the new list the next time the RecyclerView calls
     * getItemOffsets and onDraw.
     */
    fun setData(data: List<T>) {
        this.mData = data
    }

    /**
     * 高度
     */
    private var mTitleHeight = 0

    /**
     * 在item之间绘制，绘制时，先绘制完分割线，再绘制此处绘制的内容，
     * 正是以此为跳板，实现的在顶部之间绘制
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val paddingLeft = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val view: View = parent.getChildAt(i)
            val params = view.layoutParams as RecyclerView.LayoutParams
            // The same index getItemOffsets uses, so the painted header lands in the space
            // reserved for this row.
            val pos: Int = params.getViewLayoutPosition()
            // NO_POSITION is -1, so this admits 0 until mData.size; a null mData counts as size 0
            // and skips every child.
            if (pos > RecyclerView.NO_POSITION && (mData?.size ?: 0) > pos) {
                //处理第一个位置特殊情况，因为第一个跟其他不一样，
                // 如果是第一个绘制分类headerView
                if (pos == 0) {
                    drawTitle(c, paddingLeft, right, view, params, pos)
                } else {
                    //因为分类是重复的，所以需要判断一下如果这一项跟上一项
                    // 的分类相同就不绘制了，
                    // 只绘制不同的分类
                    if (mTitle.isNullOrEmpty() && mData?.get(pos)?.letters != null && (mData?.get(pos)?.letters != mData?.get(pos - 1)?.letters)) {
                        drawTitle(c, paddingLeft, right, view, params, pos)
                    }
                }
            }
        }
    }


    /**
     * 绘制分类
     *
     * @param left
     * @param right
     * @param child
     * @param params
     * @param position
     */
    private fun drawTitle(
        c: Canvas, left: Int, right: Int, child: View,
        params: RecyclerView.LayoutParams, position: Int
    ) {
        mPaint!!.setColor(TITLE_BG_COLOR)
        // Fills the band between mTitleHeight above the child's top margin and that margin, across
        // the parent's width minus its horizontal padding.
        c.drawRect(
            left.toFloat(), (child.top - params.topMargin - mTitleHeight).toFloat(), right.toFloat(),
            (child.top - params.topMargin).toFloat(), mPaint!!
        )
        mPaint!!.setColor(TITLE_TEXT_COLOR)

        if (mTitle != null) {
            //绘制当前项的标题 给定都是相同的标题
            mPaint!!.getTextBounds(mTitle!!, 0, mTitle!!.length, mBounds)
            // The baseline sits mTitleHeight/2 - textHeight/2 above the band's bottom, centring
            // the measured text. For example, a 90 px band and 32 px text bounds put the baseline
            // 29 px up, leaving 29 px above the text. Integer division rounds both halves down.
            c.drawText(
                mTitle!!, child.paddingLeft.toFloat() + mLeftMargin,
                (child.top - params.topMargin
                        - (mTitleHeight / 2 - mBounds!!.height() / 2)).toFloat(), mPaint!!
            )
        } else if (mData != null) {
            //绘制当前项的分类字母
            mPaint!!.getTextBounds(
                mData?.get(position)?.letters ?: "", 0, mData?.get(position)?.letters?.length ?: 0, mBounds
            )
            c.drawText(
                mData?.get(position)?.letters ?: "", child.paddingLeft.toFloat() + mLeftMargin,
                (child.top - params.topMargin
                        - (mTitleHeight / 2 - mBounds!!.height() / 2)).toFloat(), mPaint!!
            )
        }
    }

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val params = view.layoutParams as RecyclerView.LayoutParams
        val pos: Int = params.getViewLayoutPosition()
        if (pos > RecyclerView.NO_POSITION && (mData?.size ?: 0) > pos) {
            //如果是第一个，则腾出顶部的位置
            if (pos == 0) {
                outRect.set(0, mTitleHeight, 0, 0) //左上右下
            } else {
                //其他位置仅在分类变化时腾出位置
                if (mTitle == null) {
                    //同样的相同的Title 不腾出位置
                    if (mData?.get(pos)?.letters != null && (mData?.get(pos)?.letters != mData?.get(pos - 1)?.letters)) {
                        outRect.set(0, mTitleHeight, 0, 0) //左上右下
                    } else {
                        outRect.set(0, 0, 0, 0) //左上右下
                    }
                } else {
                    outRect.set(0, 0, 0, 0) //左上右下
                }
            }
        }
    }

    /**
     * 此处不绘制任何内容
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    }

    companion object {
        private const val TAG = "TitleItemDecoration"
        private const val TITLE_BG_COLOR = Color.TRANSPARENT
        private val TITLE_TEXT_COLOR = Color.parseColor("#FF000000")
        /**
         * Lives in the companion, so every instance shares one value, which each constructor
         * overwrites.
         */
        private var mTitleTextSize = 0
    }
}
