/*
 * onMeasure measures the children with the layout's own specs, then onLayout centres each child on
 * its point of the arc. Each setter requests a new layout, so a change shows on the next pass.
 */
package zennotec.launcher.jarvis.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children evenly along an arc of the given radius around its centre: from the start
 * angle over the sweep, in degrees counted counter-clockwise from three o'clock (so start 180,
 * sweep -180 is the upper half).
 */
public class ArcLayout extends ViewGroup {
    private float radius = 200f;
    private float startAngle = 180f;
    private float sweepAngle = -180f;

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        requestLayout();
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // The centre is in the layout's own coordinates, since l, t, r and b are in the parent's.
        float cx = (r - l) / 2f, cy = (b - t) / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Both ends are used: four children over -180 degrees from 180 sit at 180, 120, 60 and
            // 0, and a single child sits at startAngle.
            float step = count > 1 ? sweepAngle / (count - 1) : 0;
            double angle = Math.toRadians(startAngle + step * i);
            int x = Math.round(cx + (float) (radius * Math.cos(angle)) - child.getMeasuredWidth() / 2f);
            // Screen y grows downward, so the sine is subtracted: with radius 200, a child at 90
            // degrees is centred 200 px above the middle.
            int y = Math.round(cy - (float) (radius * Math.sin(angle)) - child.getMeasuredHeight() / 2f);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
