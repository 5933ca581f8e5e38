/*
 * Keeps the caret pinned to the end of the text and filters rapid taps. Every selection change is
 * pushed back to the end. An ACTION_DOWN that arrives under 500 ms after the previous one is
 * consumed before it reaches the base class.
 */
package com.weltarix.shopmanager.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 光标固定在文本末尾，用户不可设置
 */
public class LockSelectionEditText extends AppCompatEditText {

    private long lastTime = 0;

    public LockSelectionEditText(Context context) {
        super(context);
    }

    public LockSelectionEditText(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public LockSelectionEditText(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下事件时候进行过滤
            long currentTime = System.currentTimeMillis();
            // lastTime is updated on both paths, so each gap is measured from the last down
            // whether or not it was swallowed: downs at 0, 300 and 900 ms pass, are swallowed,
            // then pass.
            if ((currentTime - lastTime) < 500) {
                lastTime = currentTime;
                return true;
            } else {
                lastTime = currentTime;
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }
}
