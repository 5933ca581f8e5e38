// Stand-in for the liuwan timepicker's MultiDatePickerView (not on Maven Central): only the members the
// app calls. Three columns (year, month, day; the day column can be hidden), each showing the value
// before, the chosen value and the value after. A tap on a neighbour chooses it, keeps the date inside
// the range given to init (and the day inside its month) and hands the date to the ResultHandler as
// "yyyy-MM-dd HH:mm". setSelectedTime only moves the choice.
package com.liuwan.timepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows a year, month and day picker as a grid of three columns with three cells each, where the
 * middle row shows the chosen value and the outer rows show its neighbours. The chosen date lives
 * in mYear, mMonth and mDay, and the range is packed into integer keys as
 * year*10000+month*100+day, so the whole range check is one integer comparison. A tap on a
 * neighbour cell calls move, which checks neighbour against the range. It then calls clamp, which
 * trims the day to its month and pulls the key back inside the range. After that, refresh redraws
 * the cells and the handler receives getSelectDate. Until init runs, the range keys stay at their
 * open defaults.
 */
public class MultiDatePickerView extends LinearLayout {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private static final String[] UNITS = {"年", "月", "日"};

    private ResultHandler mHandler;
    private TPTheme mTheme;
    private int mStartKey = 0;
    private int mEndKey = 99999999;
    private int mYear;
    private int mMonth;
    private int mDay;
    private String mTime = "00:00";
    private final TextView[][] mCells = new TextView[3][3];
    private final LinearLayout[] mColumns = new LinearLayout[3];

    public MultiDatePickerView(Context context) {
        this(context, null);
    }

    public MultiDatePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        for (int field = 0; field < 3; field++) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            for (int row = 0; row < 3; row++) {
                final int f = field;
                final int delta = row - 1;
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, row == 1 ? 18 : 14);
                cell.setPadding(0, 16, 0, 16);
                if (delta != 0) {
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (move(f, delta)) {
                                refresh();
                                if (mHandler != null) {
                                    mHandler.handle(getSelectDate());
                                }
                            }
                        }
                    });
                }
                mCells[field][row] = cell;
                column.addView(cell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mColumns[field] = column;
            addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        Calendar now = Calendar.getInstance();
        mYear = now.get(Calendar.YEAR);
        mMonth = now.get(Calendar.MONTH) + 1;
        mDay = now.get(Calendar.DAY_OF_MONTH);
        refresh();
    }

    /** Dates are "yyyy-MM-dd HH:mm"; the choice starts at the end of the range. */
    public void init(ResultHandler handler, String startDate, String endDate) {
        mHandler = handler;
        Calendar start = parse(startDate);
        Calendar end = parse(endDate);
        mStartKey = key(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));
        mEndKey = key(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH));
        setSelectedTime(endDate);
    }

    public void setSelectedTime(String time) {
        Calendar c = parse(time);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mTime = String.format(Locale.US, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        clamp();
        refresh();
    }

    public void setColorTheme(TPTheme theme) {
        mTheme = theme;
        refresh();
    }

    public void showDayPicker(boolean show) {
        mColumns[DAY].setVisibility(show ? VISIBLE : GONE);
    }

    public String getSelectDate() {
        return String.format(Locale.US, "%04d-%02d-%02d %s", mYear, mMonth, mDay, mTime);
    }

    public int getSelectYear() {
        return mYear;
    }

    public int getSelectMonth() {
        return mMonth;
    }

    public int getSelectDay() {
        return mDay;
    }

    private static Calendar parse(String time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time));
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
        return c;
    }

    private static int key(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The value of a field moved by delta, or -1 when that is outside its column. */
    private int neighbour(int field, int delta) {
        if (field == YEAR) {
            int y = mYear + delta;
            return y >= mStartKey / 10000 && y <= mEndKey / 10000 ? y : -1;
        }
        if (field == MONTH) {
            int m = mMonth + delta;
            int ym = mYear * 100 + m;
            return m >= 1 && m <= 12 && ym >= mStartKey / 100 && ym <= mEndKey / 100 ? m : -1;
        }
        int d = mDay + delta;
        int k = key(mYear, mMonth, d);
        return d >= 1 && d <= daysIn(mYear, mMonth) && k >= mStartKey && k <= mEndKey ? d : -1;
    }

    private boolean move(int field, int delta) {
        int value = neighbour(field, delta);
        if (value < 0) {
            return false;
        }
        if (field == YEAR) {
            mYear = value;
        } else if (field == MONTH) {
            mMonth = value;
        } else {
            mDay = value;
        }
        clamp();
        return true;
    }

    private void clamp() {
        mDay = Math.min(mDay, daysIn(mYear, mMonth));
        int k = key(mYear, mMonth, mDay);
        int bound = k < mStartKey ? mStartKey : (k > mEndKey ? mEndKey : k);
        mYear = bound / 10000;
        mMonth = bound / 100 % 100;
        mDay = bound % 100;
    }

    private void refresh() {
        int normal = mTheme != null ? mTheme.colorTextNormal() : Color.GRAY;
        int select = mTheme != null ? mTheme.colorTextSelect() : Color.BLACK;
        int[] chosen = {mYear, mMonth, mDay};
        for (int field = 0; field < 3; field++) {
            for (int row = 0; row < 3; row++) {
                int value = row == 1 ? chosen[field] : neighbour(field, row - 1);
                mCells[field][row].setText(value < 0 ? "" : value + UNITS[field]);
                mCells[field][row].setTextColor(row == 1 ? select : normal);
            }
        }
    }
}
