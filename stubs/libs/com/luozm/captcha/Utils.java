// Stand-in for com.luozm.captcha.Utils (the captcha library is not on Maven Central): dp2px, plus
// getTraceDrawable, which the app calls though the library has no such method.
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;

public class Utils {
    private static final int[] COLORS = {0xFF1E88E5, 0xFFFB8C00, 0xFF43A047, 0xFFE53935, 0xFF9E9E9E};

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A horizontal bar for a JSON array of counts (numbers): one part per count, side by side in
     * turn in blue, orange, green, red and grey, each count * width / maxCount pixels wide, filling
     * the height it is given.
     */
    public static Drawable getTraceDrawable(JSONArray counts, final int width, final int maxCount) {
        final int[] parts = new int[counts.length()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = counts.optInt(i);
        }
        return new Drawable() {
            private final Paint paint = new Paint();

            @Override
            public void draw(Canvas canvas) {
                float left = getBounds().left;
                for (int i = 0; i < parts.length; i++) {
                    float w = maxCount > 0 ? (float) parts[i] * width / maxCount : 0f;
                    paint.setColor(COLORS[i % COLORS.length]);
                    canvas.drawRect(left, getBounds().top, left + w, getBounds().bottom, paint);
                    left += w;
                }
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
