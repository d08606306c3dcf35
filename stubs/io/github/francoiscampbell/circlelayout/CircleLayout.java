/*
 * Replacement for francoiscampbell's CircleLayout, which no registry serves here (see README,
 * stubs/): a ViewGroup that places its children evenly on a circle, the first at the top, going
 * clockwise.
 */
package io.github.francoiscampbell.circlelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CircleLayout extends ViewGroup {
    public CircleLayout(Context context) {
        super(context);
    }

    /**
     * The attributes go only to ViewGroup. This stub reads none of the library's own XML settings,
     * such as angle or radius, and always uses the fixed top-first, clockwise layout.
     */
    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (size == 0) size = Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) return;
        int cx = (r - l) / 2, cy = (b - t) / 2;
        int largest = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        double radius = Math.min(cx, cy) - largest / 2.0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            int x = cx + (int) Math.round(radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = cy + (int) Math.round(radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
