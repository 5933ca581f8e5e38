/*
 * Vertical index bar that draws a list of strings, one per row, and reports which string the
 * finger is over. onDraw sizes the rows to fit, capped at 50 px each, draws a circle behind the
 * chosen entry and centers each string in its row. dispatchTouchEvent maps the touch y to a row
 * using the row height from the last draw. It updates choose, notifies the listener and shows the
 * entry in the optional dialog TextView, and it clears all of this on ACTION_UP.
 */
package com.weltarix.shopmanager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.weltarix.shopmanager.R;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View{

    public ArrayList<String> sideList = new ArrayList<>();

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted entry, or -1 when none is highlighted; only touch handling changes
     * it.
     */
    private int choose = -1;//选中
    private Paint paint = new Paint();

    private TextView mTextDialog;

    /**
     * Row height in pixels; onDraw writes it and dispatchTouchEvent reads it, so touches follow
     * the layout of the last draw.
     */
    private int singleHeight = 50;//每个字母占用的高度
    private int marginTop = 0;//字母表上面间隔的高度

    public  SideBar(Context context) {
        super(context);
    }


    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setSideBarData(List<String> data){
        sideList.clear();
        sideList.addAll(data);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度

        if(sideList.size()>0){
            // Rows share the height evenly and are then capped at 50: 26 entries in 520 px get 20
            // each, and 26 entries in 2000 px get 50 each.
            singleHeight = height/ sideList.size();     //获取每一个字母的高度
        }
        if(singleHeight > 50){
            singleHeight = 50;
        }
        for (int i = 0; i < sideList.size(); i++) {
            float xPos = paint.measureText(sideList.get(i));
            float yPos = singleHeight/2+i*singleHeight+marginTop;
            if (i == choose) {
                paint.setColor(getResources().getColor(R.color.colorPrimary));
                // The circle fits the row height or the width, whichever is smaller: a 50 px row
                // in a 40 px wide bar gets a radius of 20.
                int radius = singleHeight>width?width/2:singleHeight/2;
                canvas.drawCircle(width / 2f,yPos, radius, paint);
            }
        }

        for (int i = 0; i < sideList.size(); i++) {
            paint.setColor(getResources().getColor(R.color.colorPrimary));
            paint.setAntiAlias(true);
            paint.setTextSize(28.0f);
            Rect bounds = new Rect();
            paint.getTextBounds(sideList.get(i), 0,sideList.get(i).length(), bounds);
            int textWidth = bounds.width();
            int textHeight = bounds.height();

            float xPos = (float) (width/2.0-textWidth/2.0);
            // Entry i is centered on y = (i+0.5)*singleHeight + marginTop, the middle of the row a
            // touch maps to it, the same point as its highlight circle.
            float yPos = singleHeight/2+i*singleHeight+marginTop;
            if (i == choose) {
                paint.setColor(Color.parseColor("#ffffff"));
                paint.setFakeBoldText(true);
            }
            // Adding half the text height lowers the baseline so the glyphs sit centered on yPos.
            canvas.drawText(sideList.get(i), xPos, yPos+textHeight/2, paint);
            // reset clears the white color and bold style of a chosen entry, so the next entry
            // starts from plain settings.
            paint.reset();
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();//点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // With marginTop 0 and 50 px rows, y 130 gives index 2. The cast truncates toward zero, so
        // y -30 also gives 0; rows past either end fail the range check below.
        final int index = (int) ((y-marginTop) / singleHeight);//点击位置对应的字母索引
        switch (action) {
            // Only ACTION_UP clears the selection; every other action, ACTION_CANCEL included,
            // goes to the default branch.
            case MotionEvent.ACTION_UP:
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(INVISIBLE);
                }
                break;
            default:
                // The listener fires only when the finger moves onto a different entry that is in
                // range, not on every move.
                if (oldChoose != index) {
                    if (index >= 0 && index < sideList.size()) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(sideList.get(index));
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(sideList.get(index));
                            mTextDialog.setVisibility(VISIBLE);
                        }

                        choose = index;
                        invalidate();
                    }
                }

                break;
        }
        return true;
    }

    /**
     * 向外公开的方法
     *
     * @param onTouchingLetterChangedListener
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 接口
     *
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
