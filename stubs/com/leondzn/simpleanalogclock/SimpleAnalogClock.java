/*
 * Replacement for leondzn's SimpleAnalogClock, which no registry serves here (see README,
 * stubs/): a round face with hour, minute and second hands set by setTime, each tinted.
 */
package com.leondzn.simpleanalogclock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a plain filled circle and three line hands, and reads no custom attributes, so tints set
 * in layout XML have no effect here, while the library's widget reads its tint attributes from
 * XML.
 */
public class SimpleAnalogClock extends View {
    private final Paint face = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hour = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint minute = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint second = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int hours, minutes, seconds;

    public SimpleAnalogClock(Context context) {
        this(context, null);
    }

    public SimpleAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        face.setColor(Color.DKGRAY);
        hour.setColor(Color.WHITE);
        minute.setColor(Color.WHITE);
        second.setColor(Color.RED);
        hour.setStrokeCap(Paint.Cap.ROUND);
        minute.setStrokeCap(Paint.Cap.ROUND);
        second.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTime(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        invalidate();
    }

    public void setFaceTint(int color) {
        face.setColor(color);
        invalidate();
    }

    public void setHourTint(int color) {
        hour.setColor(color);
        invalidate();
    }

    public void setMinuteTint(int color) {
        minute.setColor(color);
        invalidate();
    }

    public void setSecondTint(int color) {
        second.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, face);
        hour.setStrokeWidth(r / 12);
        minute.setStrokeWidth(r / 18);
        second.setStrokeWidth(r / 40);
        hand(canvas, cx, cy, r * 0.5f, (hours % 12 + minutes / 60f) / 12f, hour);
        hand(canvas, cx, cy, r * 0.75f, (minutes + seconds / 60f) / 60f, minute);
        hand(canvas, cx, cy, r * 0.85f, seconds / 60f, second);
    }

    private static void hand(Canvas canvas, float cx, float cy, float length, float turn, Paint paint) {
        double angle = 2 * Math.PI * turn - Math.PI / 2;
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)), cy + (float) (length * Math.sin(angle)), paint);
    }
}
