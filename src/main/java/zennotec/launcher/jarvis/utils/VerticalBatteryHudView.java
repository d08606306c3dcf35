/*
 * Draws a vertical battery gauge: a rounded body outline, a fill that rises from the bottom in
 * proportion to the percentage and changes colour by level, a blurred glow behind it while
 * charging, and the percentage as centred text. The paints are built once in init, and onDraw
 * copies the current colour fields onto them, so each public setter only stores a value and calls
 * invalidate to get a redraw that uses it.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class VerticalBatteryHudView extends View {

    private Paint fillPaint, borderPaint, fillOutlinePaint;

    private Paint glowPaint;

    private RectF batteryRect = new RectF();
    /**
     * Drives both the fill height and the printed text; the setter stores it unchanged, and it is
     * 75 until set.
     */
    private int batteryPercent = 75;
    private boolean isCharging = false;

    private Paint textPaint;

    /**
     * Colours live in fields and are copied onto the paints at draw time, so a setter's change
     * shows on the next draw.
     */
    private int borderColor = Color.CYAN;
    private int glowColor = Color.CYAN;
    private int textColor = Color.WHITE;

    private int highColor = Color.GREEN;
    private int midColor = Color.YELLOW;
    private int lowColor = Color.RED;

    /**
     * Two-argument constructor, the form used when the view is inflated from a layout.
     */
    public VerticalBatteryHudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Set the layer type to software because we're using BlurMaskFilter
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Border paint setup
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6f);
        borderPaint.setColor(borderColor);

        // Glow paint setup
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setColor(glowColor);
        // SOLID blur keeps the shape opaque and adds a 20px halo outside it, which forms the
        // visible glow around the body.
        glowPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));

        // Fill paint setup
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        fillOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillOutlinePaint.setStyle(Paint.Style.STROKE);
        fillOutlinePaint.setColor(Color.BLACK);
        // A 12px black stroke drawn over the fill's edge separates the fill from the border.
        fillOutlinePaint.setStrokeWidth(12f);


        // Text paint setup
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(25f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.MONOSPACE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // Corners scale with width: a 120px-wide view gets a 30px radius on the body and 20px on
        // the fill.
        float cornerRadius = w / 4f;

        // Define battery rectangle bounds
        batteryRect.set(10, 10, w - 10, h - 10);

        // Draw glow if charging
        if (isCharging) {
            glowPaint.setColor(glowColor);
            canvas.drawRoundRect(batteryRect, cornerRadius, cornerRadius, glowPaint);
        }


        // Calculate fill height based on percentage
        float fillHeight = (batteryPercent / 100f) * batteryRect.height();
        // The fill grows upward from the bottom. With h = 210 the body is 190 tall, so 50% gives
        // fillHeight 95 and fillTop 105, and after the 12px inset the fill spans 117 to 188.
        float fillTop = batteryRect.bottom - fillHeight;

        // Thresholds are exclusive: 51 and above uses the high colour, 21–50 the mid colour, and
        // 20 or below the low colour.
        if (batteryPercent > 50) {
            fillPaint.setColor(highColor);
        } else if (batteryPercent > 20) {
            fillPaint.setColor(midColor);
        } else {
            fillPaint.setColor(lowColor);
        }

        // Inset 12px on every side, so the fill sits inside the 6px border stroke with a gap.
        RectF fillRect = new RectF(
                batteryRect.left + 12,
                fillTop + 12,
                batteryRect.right - 12,
                batteryRect.bottom - 12
        );

        canvas.drawRoundRect(fillRect, cornerRadius / 1.5f, cornerRadius / 1.5f, fillPaint);
        // The outline is drawn after the fill so its stroke covers the fill's edge.
        canvas.drawRoundRect(fillRect, cornerRadius / 1.5f, cornerRadius / 1.5f, fillOutlinePaint);


        // Draw border
        borderPaint.setColor(borderColor);
        // The border is drawn after the glow and the fill so it stays on top of both.
        canvas.drawRoundRect(batteryRect, cornerRadius, cornerRadius, borderPaint);

        // Draw percentage text
        textPaint.setColor(textColor);
        // The baseline sits 12px below centre, about half the 25px text size, so the digits look
        // vertically centred.
        canvas.drawText(batteryPercent + "%", w / 2f, (h / 2f + 12), textPaint);
    }

    // === Public Setters ===

    public void setBatteryPercent(int percent) {
        this.batteryPercent = percent;
        // invalidate only schedules onDraw; the new value is read there.
        invalidate();
    }

    public void setCharging(boolean charging) {
        this.isCharging = charging;
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public void setGlowColor(int color) {
        this.glowColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    /**
     * The three fill colours, chosen in onDraw by the 50 and 20 thresholds.
     */
    public void setFillColors(int high, int mid, int low) {
        this.highColor = high;
        this.midColor = mid;
        this.lowColor = low;
        invalidate();
    }
}
