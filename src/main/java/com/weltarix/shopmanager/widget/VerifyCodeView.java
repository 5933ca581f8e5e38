/*
 * Builds its whole view in code: a horizontal row of CODE_LENGTH equal-width bordered TextViews,
 * with a numeric EditText of the same height added over it, its text and background transparent.
 * The EditText, added last, lies on top and takes touches and keyboard input. Its TextWatcher
 * copies each character into the box at the same index and then tells the listener whether the
 * code is complete. Callers read the code through getEditContent or reach the field through
 * getEditText.
 */
package com.weltarix.shopmanager.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A row of code boxes fed by one invisible EditText laid over them. inputComplete fires when every
 * box is filled, invalidContent when an edit leaves them incomplete.
 */
public class VerifyCodeView extends RelativeLayout {
    /**
     * Sets both the number of boxes and the LengthFilter's maximum; sharing one constant keeps the
     * two in step.
     */
    private static final int CODE_LENGTH = 6;

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private final EditText editText;
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 5 dp and 48 dp in pixels for this screen. For example, at density 2.0 they give a 10 px
        // margin and a 96 px box height, truncated by the int cast.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int boxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(2, Color.LTGRAY);
            box.setBackground(border);
            // Width 0 with weight 1 splits the row evenly: each box gets a sixth of the width left
            // after margins of 5 dp on each side of every box.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, boxHeight, 1f);
            lp.setMargins(margin, 0, margin, 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        // The number input type brings up a digit keyboard. The LengthFilter drops any character
        // past the sixth, pasted text included.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and background and a hidden cursor make the field invisible while it
        // still takes focus and input; the boxes show what it holds.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        // Long-press is off, so no selection or paste menu opens over the boxes.
        editText.setLongClickable(false);
        // Same height as the boxes, so the field covers the row.
        LayoutParams editLp = new LayoutParams(LayoutParams.MATCH_PARENT, boxHeight);
        addView(editText, editLp);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Every box is rewritten on each change, so a deletion clears the trailing
                    // boxes. For example, text "12" fills boxes 0 and 1 and empties 2 to 5.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (inputCompleteListener != null) {
                    // Any length other than six, including a deletion from a full code, calls
                    // invalidContent. Each change fires exactly one of the two callbacks, so the
                    // listener hears invalidContent on every keystroke before completion.
                    if (s.length() == CODE_LENGTH) {
                        inputCompleteListener.inputComplete();
                    } else {
                        inputCompleteListener.invalidContent();
                    }
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public EditText getEditText() {
        return editText;
    }

    /** The code typed so far. */
    public String getEditContent() {
        return editText.getText().toString();
    }
}
