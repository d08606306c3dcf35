package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical arc (the battery level) filled from the bottom to its progress (0-100): the fill
 * fades from the start to the end colour over the track, with tick marks beside it. It takes
 * touches, so a touch listener hears the whole press.
 */
public class VerticalArcProgressView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marks = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startColor = Color.CYAN, endColor = Color.BLUE;
    private int progress;

    public VerticalArcProgressView(Context context) {
        this(context, null);
    }

    public VerticalArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        fill.setStyle(Paint.Style.STROKE);
        track.setStrokeCap(Paint.Cap.ROUND);
        fill.setStrokeCap(Paint.Cap.ROUND);
        track.setColor(Color.DKGRAY);
        marks.setColor(Color.GRAY);
        setClickable(true);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setColors(int startColor, int trackColor, int endColor, int markColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        track.setColor(trackColor);
        marks.setColor(markColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), stroke = Math.max(2, w / 8);
        track.setStrokeWidth(stroke);
        fill.setStrokeWidth(stroke);
        marks.setStrokeWidth(Math.max(1, stroke / 4));
        // The arc is the left half of an ellipse as tall as the view, bulging to the left.
        RectF oval = new RectF(stroke, stroke / 2, w * 2 - stroke, h - stroke / 2);
        canvas.drawArc(oval, 90, 180, false, track);
        fill.setShader(new LinearGradient(0, h, 0, 0, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawArc(oval, 90, 180 * progress / 100f, false, fill);
        for (int i = 0; i <= 10; i++) {
            double angle = Math.toRadians(90 + 18 * i);
            float cx = oval.centerX(), cy = oval.centerY(), rx = oval.width() / 2, ry = oval.height() / 2;
            float x = cx + (float) (Math.cos(angle) * rx), y = cy + (float) (Math.sin(angle) * ry);
            canvas.drawLine(x + stroke, y, x + stroke * 1.8f, y, marks);
        }
    }
}
