/*
 * Builds a bottom-anchored list dialog entirely in code. A transparent vertical contentGroup holds
 * a rounded menuList card and, when setCancelButton is called, a separate cancel button beneath
 * it. The setters add views to these layouts and return this, so calls can be chained before
 * show(). Item taps run their callback and then dismiss the dialog. isShow tracks visibility, so
 * show() and dismiss() act only on a real change, and the dismiss listener keeps the flag in step
 * when the dialog closes some other way.
 */
package com.weltarix.shopmanager.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.weltarix.shopmanager.R

/**
 * 仿Ios底部弹窗列表工具类
 * 底部列表
 */
class IosBottomListWindow(private val activity: Activity) {
    private var mDialog: Dialog? = null
    private val commonMargin: Int = dpToPx(16f, activity).toInt()    //边距
    private val itemMargin: Int = dpToPx(14f, activity).toInt()      //item间的间隙
    /**
     * Property initializers run top to bottom, and initMenuList reads commonMargin. The two
     * margins must therefore stay declared above these lines, or the margins would be read as 0.
     */
    private val contentGroup = initContentGroup()                         //主要的布局内容
    private val menuList = initMenuList()
    private var majorTitle: TextView? = null                            //主标题
    private var title: TextView? = null                                 //标题
    var isShow = false                                                  //是否显示窗口

    init {
        // menuList is added first, so a cancel button added later always lands below it.
        contentGroup.addView(menuList)
        initDialog()                                                    //初始化窗口
    }


    private fun initDialog(){
        mDialog = Dialog(activity)
        mDialog?.setContentView(contentGroup)
        mDialog?.setCancelable(true)
        mDialog?.setCanceledOnTouchOutside(true)
        // Back and a touch outside cancel the dialog without this dismiss(), so isShow is reset here.
        mDialog?.setOnDismissListener { isShow = false }
        val window = mDialog!!.window
        val display = window!!.windowManager.defaultDisplay        //获取窗口管理对象
        val attributes = window.attributes                              //获取对话框当前的参数值
        attributes.width = display.width                                //引用的是屏幕的宽度
        window.attributes = attributes                                  //设置生效
        // Bottom gravity together with menu_animation makes the sheet rise from the screen edge.
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.menu_animation)              //底部升起动画
        window.setBackgroundDrawableResource(android.R.color.transparent)    //背景透明
    }

    //显示弹窗
     fun show(){
        // Guarded so that repeated show() calls neither reshow the dialog nor disturb the flag.
        if (!isShow){
            mDialog?.show()
            isShow = true
        }
    }

    //消失弹窗
     fun dismiss(){
        if (isShow){
            mDialog?.dismiss()
            isShow = false
        }

    }

    //设置主标题
    fun setMajorTitle(text : String): IosBottomListWindow{
        val textTitle = TextView(activity)
        val paramsT = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        // dpToPx rounds half up. For example, 20dp at density 2 gives 40.5, which truncates to
        // 40px.
        val titleMargin = dpToPx(20f,activity).toInt()
        // If setTitle has already run, only a top margin is used, because the title's own 15dp
        // margin provides the spacing between the two.
        if (title == null){
            paramsT.setMargins(0,titleMargin,0,titleMargin)
        }else{
            paramsT.setMargins(0,titleMargin,0,0)
        }
        textTitle.layoutParams = paramsT
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
        textTitle.setTextColor(Color.parseColor("#8f8f8f"))

        textTitle.setTypeface(Typeface.DEFAULT_BOLD)             //设置粗体
        textTitle.text = text
        majorTitle = textTitle
        // Index 0 places it above any title and items already added. Calling the method twice adds
        // two views, and majorTitle keeps only the newer one.
        menuList.addView(majorTitle,0)
        return this
    }



    //设置标题
    fun setTitle(text : String) : IosBottomListWindow{

        val textTitle = TextView(activity)
        val paramsT = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        val titleMargin = dpToPx(15f,activity).toInt()

        // With a major title present, the top margin is dropped so the two titles sit close
        // together.
        if (majorTitle == null){
            paramsT.setMargins(0,titleMargin,0,titleMargin)
        }else{
            paramsT.setMargins(0,0,0,titleMargin)
        }
        textTitle.layoutParams = paramsT
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
        textTitle.setTextColor(Color.parseColor("#8f8f8f"))
        textTitle.text = text

        title = textTitle
        // Index 1 puts the title directly under the major title, giving the order [major, title,
        // items…]. If setMajorTitle is called afterwards, it inserts at 0, so that order still
        // holds.
        if (majorTitle == null){
            menuList.addView(title,0)
        }else{
            menuList.addView(title,1)
        }
        return this
    }


    //设置item,textColor：字的颜色
    open fun setItem(text: String,textColor: Int = 0, itemClickListener:() -> Unit) : IosBottomListWindow{
        val textBtn = TextView(activity)
        val paramsW = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        textBtn.setPadding(0,itemMargin,0,itemMargin)
        textBtn.layoutParams = paramsW
        textBtn.gravity = Gravity.CENTER
        textBtn.setBackgroundResource(R.drawable.bottom_menu_btn_selector)
        textBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f)
        // A textColor of 0 selects the default #FF3B30. An explicit colour int of 0 therefore can
        // never be applied.
        if (textColor == 0){
            textBtn.setTextColor(Color.parseColor("#FF3B30"))
        }else{
            try {
                textBtn.setTextColor(textColor)
            }catch (e : Throwable){
                e.printStackTrace()
            }
        }
        textBtn.text = text
        textBtn.setOnClickListener {
            // The callback runs before dismiss(), so it executes while the dialog is still
            // showing.
            itemClickListener()
            dismiss()    //消失弹窗
        }
        // 添加分割线
        val line = View(activity)
        // A 1px divider precedes every item, including the first one, where it separates the
        // titles from the list.
        line.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
        line.setBackgroundColor(Color.parseColor("#dcdbdf"))  //颜色
        menuList.addView(line)  // 加入显示列表
        menuList.addView(textBtn)
        return this
    }


    //添加取消按钮，textColor：字的颜色
    open fun setCancelButton(text: String, textColor: Int = 0): IosBottomListWindow {
        val btnCancel = TextView(activity)
        val paramsCancel = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The side margins match menuList, so both cards line up. menuList's bottom margin gives
        // the gap above this button, and this button's own bottom margin lifts it off the screen
        // edge.
        paramsCancel.setMargins(commonMargin, 0, commonMargin, commonMargin)
        btnCancel.layoutParams = paramsCancel
        btnCancel.setPadding(0, itemMargin, 0, itemMargin)
        // 按下效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            btnCancel.background = btnCancel.resources.getDrawable(R.drawable.bottom_menu_btn_selector)
        }
        // As with items, 0 selects the default colour, here #3498DB.
        if (textColor == 0){
            btnCancel.setTextColor(Color.parseColor("#3498DB"))
        }else{
            try {
                btnCancel.setTextColor(textColor)
            }catch (e : Throwable){
                e.printStackTrace()
            }
        }
        btnCancel.gravity = Gravity.CENTER
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        btnCancel.text = text
        // The cancel button only dismisses the dialog and runs no caller callback.
        btnCancel.setOnClickListener { dismiss() }
        // Added to contentGroup rather than menuList, so it forms its own card regardless of when
        // items are added.
        contentGroup.addView(btnCancel)
        return this
    }

    private fun initContentGroup(): LinearLayout {
        // 竖直排列菜单列表和取消按钮
        val layout = LinearLayout(activity)
        val paramsT = FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = paramsT
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.TRANSPARENT)
        return layout
    }

    //获取状态栏高度
    private fun getBottomStatusHeight(context: Context): Int {
        // getIdentifier returns 0 when no such platform dimen exists, so this method then yields
        // 0.
        val resourceId : Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0){
            context.resources.getDimensionPixelSize(resourceId)
        }else 0
    }

    private fun initMenuList() : LinearLayout{
        // 菜单列表
        val menuList = LinearLayout(activity)
        val paramsW = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The bottom margin separates the card from the cancel button, or from the screen edge
        // when there is no cancel button.
        paramsW.setMargins(commonMargin, 0, commonMargin, commonMargin)
        menuList.layoutParams = paramsW
        menuList.gravity = Gravity.CENTER_HORIZONTAL
        menuList.orientation = LinearLayout.VERTICAL
        // Below this API level the list has no rounded background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            menuList.background = activity.resources.getDrawable(R.drawable.corners_bg)  //圆角背景
        }
        return menuList
    }

    private fun dpToPx(dpValue: Float, context: Context) : Float{
        val scale : Float = context.resources.displayMetrics.density
        // The 0.5 makes the callers' toInt() round to nearest instead of truncating. For example,
        // 14dp at density 1.75 gives 24.5 + 0.5 = 25.0, which becomes 25px.
        return (dpValue * scale + 0.5f)
    }
}
