/*
 * Replacement for itangqi's WaveLoadingView, which no registry serves here (see README, stubs/):
 * a view filled from the bottom up to its progress value (0-100), with a wave on the surface that
 * moves while the animation runs.
 */
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveLoadingView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private final ValueAnimator shift = ValueAnimator.ofFloat(0f, 1f);
    private int progress;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View. This stub reads none of the library's XML settings (shape,
     * border, titles, amplitude) and always fills a plain rectangle, whereas the library draws a
     * circle by default.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.CYAN);
        shift.setDuration(1500);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setInterpolator(new LinearInterpolator());
        shift.addUpdateListener(animation -> invalidate());
    }

    public void startAnimation() {
        if (!shift.isStarted()) shift.start();
    }

    public void cancelAnimation() {
        shift.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shift.cancel();
    }

    public void setProgressValue(int progress) {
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
        int w = getWidth(), h = getHeight();
        float level = h * (100 - progress) / 100f;
        float amplitude = h / 30f;
        wave.reset();
        wave.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            wave.lineTo(x, level + (float) (amplitude * Math.sin(2 * Math.PI * ((float) x / Math.max(1, w) + (float) shift.getAnimatedValue()))));
        }
        wave.lineTo(w, h);
        wave.close();
        canvas.drawPath(wave, wavePaint);
    }
}
