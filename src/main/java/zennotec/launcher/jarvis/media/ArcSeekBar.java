/*
 * layoutOval recomputes the half circle from the current size before both drawing and touch
 * handling, so both use the same geometry. A touch becomes an angle around the circle's centre and
 * then a value. Every change passes through the private setProgress, which clamps to 0..max,
 * redraws and tells the listener only when the value really changed.
 */
package zennotec.launcher.jarvis.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar bent into the upper half of a circle, 0 at its left end and max (100 unless set) at
 * its right. Dragging along it sets the progress and tells the listener, as a SeekBar does.
 */
public class ArcSeekBar extends View {

    public interface OnArcSeekBarChangeListener {
        void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(ArcSeekBar seekBar);

        void onStopTrackingTouch(ArcSeekBar seekBar);
    }

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnArcSeekBarChangeListener listener;
    /**
     * setMax keeps this at least 1, so drawing and touch handling never divide by zero.
     */
    private int max = 100;
    private int progress;

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        track.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        track.setColor(Color.DKGRAY);
        progressPaint.setColor(Color.WHITE);
        thumb.setColor(Color.WHITE);
    }

    public void setOnArcSeekBarChangeListener(OnArcSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        // The current progress is re-clamped to the new max, which notifies the listener, as not
        // from the user, if it had to shrink.
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        int clamped = Math.max(0, Math.min(max, value));
        boolean changed = clamped != progress;
        progress = clamped;
        invalidate();
        if (changed && listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    private void layoutOval() {
        // The stroke is a fortieth of the width, at least 4 px: a 400 px wide view gets a 10 px
        // stroke.
        float stroke = Math.max(4, getWidth() / 40f);
        track.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // The radius fits both half the width and the height, less two strokes: for 400 x 300, r =
        // min(200, 300) - 20 = 180, centred 20 px above the bottom.
        float r = Math.min(getWidth() / 2f, getHeight()) - stroke * 2;
        float cx = getWidth() / 2f, cy = getHeight() - stroke * 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutOval();
        // drawArc starts at the left end (180) and positive sweeps run clockwise over the top:
        // progress 25 of 100 gives 45 degrees.
        float sweep = 180f * progress / max;
        canvas.drawArc(oval, 180, 180, false, track);
        canvas.drawArc(oval, 180, sweep, false, progressPaint);
        double angle = Math.toRadians(180 + sweep);
        canvas.drawCircle(oval.centerX() + (float) (Math.cos(angle) * oval.width() / 2),
                oval.centerY() + (float) (Math.sin(angle) * oval.height() / 2), track.getStrokeWidth() * 1.2f, thumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        layoutOval();
        // Subtracting the touch y from the centre makes angles above the centre positive: straight
        // above gives 90, so with max 100 the value is round(90 / 180 * 100) = 50.
        double angle = Math.toDegrees(Math.atan2(oval.centerY() - event.getY(), event.getX() - oval.centerX()));
        // 180 at the left end, 0 at the right; below the centre line it sticks to the nearer end.
        double fromLeft = angle < 0 ? (event.getX() < oval.centerX() ? 0 : 180) : 180 - angle;
        int value = (int) Math.round(fromLeft / 180 * max);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is applied before onStopTrackingTouch, so the listener sees the
                // final value.
                setProgress(value, true);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
