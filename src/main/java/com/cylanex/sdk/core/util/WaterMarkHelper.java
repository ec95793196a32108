/*
 * Builds a custom Drawable on the spot. The paint is created once per call, draw repeats the text
 * over a grid rotated around the view centre, and alpha and color filter changes go straight to
 * that paint.
 */
package com.cylanex.sdk.core.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class WaterMarkHelper {
    private WaterMarkHelper() {
    }

    // 用文字（用户名）斜向平铺作为视图背景
    public static void setWaterMarkBackground(View view, final String text) {
        final float dp = view.getResources().getDisplayMetrics().density;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0x1A is 26 of 255, so the text is white at roughly 10% opacity.
        paint.setColor(0x1AFFFFFF);
        // Text size is in pixels, so multiplying by density gives 14 dp.
        paint.setTextSize(14 * dp);
        view.setBackground(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // A null or empty text leaves the background blank.
                if (TextHelper.isEmpty(text)) {
                    return;
                }
                Rect b = getBounds();
                // 以中心向四周各铺一个边长，旋转后仍盖满
                int size = Math.max(b.width(), b.height());
                canvas.save();
                canvas.rotate(-30, b.centerX(), b.centerY());
                // Rows are 80 dp apart, and columns advance by the text width plus a 60 dp gap.
                // Example: bounds of 1080×1920 at density 1 give size 1920, so rows run from
                // centerY−1920 to centerY+1920, which is 48 rows.
                for (float y = b.centerY() - size; y < b.centerY() + size; y += 80 * dp) {
                    for (float x = b.centerX() - size; x < b.centerX() + size; x += paint.measureText(text) + 60 * dp) {
                        canvas.drawText(text, x, y, paint);
                    }
                }
                canvas.restore();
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
        });
    }
}
