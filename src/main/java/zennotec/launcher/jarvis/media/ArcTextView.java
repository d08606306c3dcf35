/*
 * Draws its text along a circular arc whose chord spans the view's width. sweep() sets the bend
 * and subclasses override it: a positive sweep lays the text over the top of a circle so its ends
 * fall, and a negative one lays it along the bottom so its ends rise. Setters change the shared
 * paint and ask for a new layout when the measured size may change, or only a redraw otherwise.
 */
package zennotec.launcher.jarvis.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Text drawn centred along an arc that bends downward at its ends, as the song title over the
 * media controls.
 */
public class ArcTextView extends View {
    /**
     * Shared by onMeasure and onDraw; its text size is in pixels after the sp conversion in
     * setTextSize.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arc = new Path();
    private CharSequence text = "";

    public ArcTextView(Context context) {
        this(context, null);
    }

    public ArcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(14);
    }

    public void setText(CharSequence text) {
        // Null is stored as empty, so measureText and drawTextOnPath always get a string.
        this.text = text == null ? "" : text;
        // The measured width depends on the text, so layout must run again, not just a redraw.
        requestLayout();
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** In sp. */
    public void setTextSize(float size) {
        // For example, 14 sp on a display whose scaled density is 2 gives 28 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    /** The sweep of the arc in degrees: upward for positive, downward for negative bends. */
    protected float sweep() {
        return 120f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Leaves 20% spare width and two and a half line heights, room for the arc's bend. For
        // example, text 100 px wide with no padding asks for 120 px; resolveSize keeps that unless
        // the parent's spec caps or fixes it.
        int width = (int) Math.ceil(paint.measureText(text.toString()) * 1.2f) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil((paint.descent() - paint.ascent()) * 2.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), textHeight = paint.descent() - paint.ascent();
        float sweep = sweep();
        // Chosen so the chord equals the width, since chord = 2·r·sin(sweep/2). With sweep 120 and
        // w 300, r = 150 / sin 60° ≈ 173.2, and the ends sit r·(1 − cos 60°) ≈ 86.6 px from the
        // middle. sweep() must not return 0, which would make r infinite.
        float radius = (float) (w / 2 / Math.sin(Math.toRadians(Math.abs(sweep) / 2)));
        float cx = w / 2;
        arc.reset();
        if (sweep > 0) {
            // The circle's top is one line height down so glyphs above the peak stay inside. In
            // Android's clockwise degrees 270 is straight up, so the arc runs from 210 to 330,
            // left to right.
            float top = textHeight;
            arc.addArc(new RectF(cx - radius, top, cx + radius, top + 2 * radius), 270 - sweep / 2, sweep);
        } else {
            // The bottom sits one descent above the view's edge so descenders fit. Starting at 90
            // − sweep/2 (150 for −120) and sweeping backwards through 90, straight down, it ends
            // at 30, still left to right.
            float bottom = h - paint.descent();
            arc.addArc(new RectF(cx - radius, bottom - 2 * radius, cx + radius, bottom), 90 - sweep / 2, sweep);
        }
        // With zero offsets the baseline lies on the arc, and the CENTER alignment from the
        // constructor centres the text along it.
        canvas.drawTextOnPath(text.toString(), arc, 0, 0, paint);
    }
}
