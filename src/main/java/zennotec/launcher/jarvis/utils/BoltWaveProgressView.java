/*
 * Draws three layers in order, all sized from the view's current width and height. First a
 * wave-topped fill clipped to a rounded box, then the box's outline, then a fixed bolt shape.
 * setProgress clamps its input and setWaveColor changes the fill paint; both only request a
 * redraw.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded box filled from the bottom to its progress (0-100) with a wavy surface, a lightning
 * bolt drawn over it.
 */
public class BoltWaveProgressView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;

    public BoltWaveProgressView(Context context) {
        this(context, null);
    }

    public BoltWaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.CYAN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.GRAY);
        boltPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Clamped, so −5 draws an empty box and 150 a full one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The corner radius is a sixth of the shorter side. The outline is a fortieth of the
        // width, but never under 1 px.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 6;
        framePaint.setStrokeWidth(Math.max(1, w / 40));
        RectF box = new RectF(0, 0, w, h);
        canvas.save();
        path.reset();
        path.addRoundRect(box, r, r, Path.Direction.CW);
        // The clip keeps the wave inside the rounded corners. save/restore removes it before the
        // outline is drawn.
        canvas.clipPath(path);
        // Surface height measured from the top: at progress 30 in a 200 px tall view, level =
        // 200·70/100 = 140.
        float level = h * (100 - progress) / 100f;
        path.reset();
        path.moveTo(0, h);
        for (float x = 0; x <= w; x += 3) {
            // Two full sine periods across the width with amplitude h/40, sampled every 3 px. The
            // path is then closed back along the bottom edge.
            path.lineTo(x, level + (float) (h / 40 * Math.sin(4 * Math.PI * x / w)));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, wavePaint);
        canvas.restore();
        canvas.drawRoundRect(box, r, r, framePaint);
        path.reset();
        // Bolt corners are fractions of width and height, so the bolt scales with the view.
        path.moveTo(w * 0.55f, h * 0.15f);
        path.lineTo(w * 0.3f, h * 0.55f);
        path.lineTo(w * 0.5f, h * 0.55f);
        path.lineTo(w * 0.42f, h * 0.85f);
        path.lineTo(w * 0.7f, h * 0.42f);
        path.lineTo(w * 0.5f, h * 0.42f);
        path.close();
        canvas.drawPath(path, boltPaint);
    }
}
