/*
 * Text view that draws its own text in two parts with a number between them, and the number uses
 * its own size and color. init splits the text once at %% into text1 and text2. onMeasure sums the
 * three widths, and onDraw draws the parts side by side on one baseline. Both paints use the asset
 * font fonts/specialNumber.ttf.
 */
package com.weltarix.shopmanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.weltarix.shopmanager.R;

public class SpecialNumberTextView extends AppCompatTextView {

    Paint paintNumber = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);

    String text1 = "";
    String text2 = "";
    String numberText = "";
    float measuredText1;
    float measuredText2;
    int numberTextSize = 22;
    int numberTextColor = Color.RED;
    int normalTextSize = 22;
    int normalTextColor = Color.RED;
    private Rect mBound;

    public SpecialNumberTextView(Context context,  AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SpecialNumberTextView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // numberText, numberTextSize in pixels and numberTextColor are read from XML, with
        // defaults of empty, 22 and red; the code-only constructor keeps the field defaults.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SpecialNumberTextView,defStyleAttr, 0);
        String number = attributes.getString(R.styleable.SpecialNumberTextView_numberText);
        numberText = number != null ? number : "";
        numberTextSize  = attributes.getDimensionPixelSize(R.styleable.SpecialNumberTextView_numberTextSize, 22);
        numberTextColor = attributes.getColor(R.styleable.SpecialNumberTextView_numberTextColor, Color.RED);
        attributes.recycle();

        init(context);
    }

    public SpecialNumberTextView(Context context) {
        super(context);
        init(context);
    }

    public void setNumber(int number){
        // requestLayout is called as well as invalidate because the measured width includes the
        // number's width.
        numberText = number + "";
        invalidate();
        requestLayout();
    }

    private void init(Context context) {

        paintNumber.setTextSize(numberTextSize);
        paintNumber.setColor(numberTextColor);

        // The normal paint copies the view's text size and color once, at construction, as do
        // text1 and text2.
        paintNormal.setTextSize(getTextSize());
        paintNormal.setColor(getCurrentTextColor());

        // 文本中用%%标记数字的位置
        String[] split = getText().toString().split("%%");
        // "a%%b" gives text1 a and text2 b, and text without %% goes entirely to text1. "a%%"
        // yields a single part because split drops trailing empty strings, so text2 stays empty.
        if(split.length > 0){
            text1 = split[0];
        }
        if(split.length > 1){
            text2 = split[1];
        }

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/specialNumber.ttf");
        paintNumber.setTypeface(typeface);
        paintNormal.setTypeface(typeface);
    }

    /**
     * AT_MOST takes the smaller of content and limit, so 180 px of content under a 150 px limit
     * gives 150. EXACTLY uses the spec, and UNSPECIFIED uses the content size.
     */
    private int getViewSize(int mode, int spec, int contentSize){

        switch (mode){
            case MeasureSpec.AT_MOST:
                return Math.min(contentSize, spec);

            case MeasureSpec.EXACTLY:
                return spec;

            case MeasureSpec.UNSPECIFIED:
                return contentSize;

        }

        return spec;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = 0;
        float text1Width = paintNormal.measureText(text1);
        float numberWidth = paintNumber.measureText(numberText);
        float text2Width = paintNormal.measureText(text2);
        width += text1Width + text2Width + numberWidth;
        int height = 0;
        // The height comes from the number paint alone.
        height += paintNumber.descent() - paintNumber.ascent();
        width = getViewSize(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec), width);
        height = getViewSize(MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getSize(heightMeasureSpec), height);

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        mBound = new Rect();
        paintNormal.getTextBounds(this.getText().toString(), 0, this.getText().toString().length(), mBound);

        measuredText1 = paintNormal.measureText(text1);
        measuredText2 = paintNumber.measureText(numberText);
        // The baseline sits half the full text's bound height below the middle: a 60 px tall view
        // with 20 px bounds draws at y 40. The number starts where text1 ends, and text2 starts
        // after both.
        canvas.drawText(text1,0,this.getHeight()/2+mBound.height()/2,paintNormal);
        canvas.drawText(numberText,measuredText1,this.getHeight()/2+mBound.height()/2,paintNumber);
        canvas.drawText(text2,measuredText1+measuredText2,this.getHeight()/2+mBound.height()/2,paintNormal);
    }

}
