/*
 * Draws a ring of sixty radial ticks and marks the one at currentIndex as longer and in the
 * highlight paint. Each setter changes state or a paint colour, then invalidates. onDraw
 * recomputes centre, radius and stroke widths from the view's current size on every pass, so the
 * ring follows any resize.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sixty ticks around a circle, one per second of the stopwatch; the current one is drawn longer
 * in the highlight colour, the rest dull. An index of -1 highlights none.
 */
public class CircularVisualizerView extends View {
    private static final int TICKS = 60;
    private final Paint dull = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentIndex = -1;

    public CircularVisualizerView(Context context) {
        this(context, null);
    }

    public CircularVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dull.setColor(Color.GRAY);
        highlight.setColor(Color.WHITE);
        dull.setStrokeCap(Paint.Cap.ROUND);
        highlight.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        invalidate();
    }

    public void setHighlightColor(int color) {
        highlight.setColor(color);
        invalidate();
    }

    public void setDullColor(int color) {
        dull.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the shorter side, so the ring stays centred and fits a non-square
        // view; e.g. 400x300 gives cx 200, cy 150, r 150.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        // Stroke widths scale with the radius: at r 150 the dull ticks are 3.75 px wide and the
        // highlight 6 px.
        dull.setStrokeWidth(r / 40);
        highlight.setStrokeWidth(r / 25);
        for (int i = 0; i < TICKS; i++) {
            boolean current = i == currentIndex;
            // Subtracting PI/2 puts tick 0 at twelve o'clock, and each step adds 6 degrees
            // clockwise on screen; tick 15 gives angle 0 and points right.
            double angle = 2 * Math.PI * i / TICKS - Math.PI / 2;
            // Every tick ends at 0.95 r, but the current one starts at 0.72 r instead of 0.82 r,
            // so it is 0.23 r long against 0.13 r. An index outside 0..59, including -1, matches
            // no tick.
            float inner = r * (current ? 0.72f : 0.82f);
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + r * 0.95f * cos, cy + r * 0.95f * sin, current ? highlight : dull);
        }
    }
}
