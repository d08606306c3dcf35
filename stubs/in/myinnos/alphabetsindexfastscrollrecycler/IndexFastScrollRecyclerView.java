/*
 * Replacement for myinnos' IndexFastScrollRecyclerView, which no registry serves here (see README,
 * stubs/): a RecyclerView that draws an index bar of its adapter's sections (the adapter is a
 * SectionIndexer) along its right edge and scrolls to the section whose letter is touched, showing
 * that letter large while the finger is on the bar.
 */
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The bar rectangle is recomputed from the view's current size on each draw and touch, and the
 * touched section is the only state shared between them: a down press inside the bar is
 * intercepted and sets it by mapping the finger's height into 0 to sections minus one, each
 * further event moves it and scrolls the layout manager to the adapter's position for that
 * section, and up or cancel resets it to -1, which hides the preview.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barWidth, barMargin, cornerRadius, previewTextSize;
    private boolean barVisible = true;
    private int touchedSection = -1;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = sp(20);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(12));
        previewTextSize = sp(50);
        barPaint.setColor(Color.BLACK);
        previewPaint.setColor(Color.parseColor("#99000000"));
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setIndexbarWidth(float width) {
        barWidth = width;
        invalidate();
    }

    public void setIndexbarMargin(float margin) {
        barMargin = margin;
        invalidate();
    }

    public void setIndexBarCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setIndexBarTransparentValue(float alpha) {
        barPaint.setAlpha((int) (255 * alpha));
        invalidate();
    }

    public void setIndexBarStrokeVisibility(boolean shown) {
        barPaint.setStyle(shown ? Paint.Style.FILL_AND_STROKE : Paint.Style.FILL);
        invalidate();
    }

    public void setIndexTextSize(int size) {
        textPaint.setTextSize(sp(size));
        invalidate();
    }

    public void setPreviewTextSize(int size) {
        previewTextSize = sp(size);
    }

    public void setPreviewColor(String color) {
        previewPaint.setColor(Color.parseColor(color));
    }

    public void setIndexBarVisibility(boolean shown) {
        barVisible = shown;
        invalidate();
    }

    public void setIndexBarColor(String color) {
        int alpha = barPaint.getAlpha();
        barPaint.setColor(Color.parseColor(color));
        barPaint.setAlpha(Math.min(alpha, barPaint.getAlpha()));
        invalidate();
    }

    private Object[] sections() {
        return getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : new Object[0];
    }

    private RectF bar() {
        return new RectF(getWidth() - barWidth - barMargin, barMargin, getWidth() - barMargin, getHeight() - barMargin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (!barVisible || sections.length == 0) return;
        RectF bar = bar();
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, barPaint);
        float step = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + step * i + step / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        if (touchedSection >= 0 && touchedSection < sections.length) {
            float size = previewTextSize * 1.6f;
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            canvas.drawRoundRect(new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2), size / 8, size / 8, previewPaint);
            Paint big = new Paint(textPaint);
            big.setTextSize(previewTextSize);
            canvas.drawText(String.valueOf(sections[touchedSection]), cx, cy - (big.ascent() + big.descent()) / 2, big);
        }
    }

    private int sectionAt(float y) {
        RectF bar = bar();
        int count = sections().length;
        return Math.max(0, Math.min(count - 1, (int) ((y - bar.top) / bar.height() * count)));
    }

    private boolean onBar(MotionEvent e) {
        return barVisible && sections().length > 0 && bar().contains(e.getX(), e.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return (e.getActionMasked() == MotionEvent.ACTION_DOWN && onBar(e)) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && onBar(e)) touchedSection = sectionAt(e.getY());
        if (touchedSection < 0) return super.onTouchEvent(e);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedSection = -1;
        } else {
            touchedSection = sectionAt(e.getY());
            scrollToSection(touchedSection);
        }
        invalidate();
        return true;
    }

    private void scrollToSection(int section) {
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        if (getLayoutManager() != null && position >= 0) getLayoutManager().scrollToPosition(position);
    }
}
