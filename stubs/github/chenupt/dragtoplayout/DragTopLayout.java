/*
 * Replacement for chenupt's DragTopLayout, which no registry serves here (see README, stubs/). Its
 * first child is the top view and its second the content: dragging the content down (when touch
 * mode is on) or openTopView pulls the top view in from above; dragging up or closeTopView puts it
 * away. The listener hears the slide ratio and each settled state.
 */
package github.chenupt.dragtoplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DragTopLayout extends FrameLayout {
    public enum PanelState {
        COLLAPSED, EXPANDED, SLIDING
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        void onSliding(float ratio);

        /**
         * This stub never calls onRefresh, while chenupt's layout calls it when the panel is
         * pulled down past its refresh ratio.
         */
        void onRefresh();
    }

    private final int touchSlop;
    private PanelListener listener;
    private PanelState state = PanelState.COLLAPSED;
    private boolean touchMode = true;
    private float offset;
    private float downY, downX, startOffset;
    private boolean dragging;
    private ValueAnimator animator;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DragTopLayout listener(PanelListener listener) {
        this.listener = listener;
        return this;
    }

    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    public void openTopView(boolean anim) {
        settle(topHeight(), anim);
    }

    public void closeTopView(boolean anim) {
        settle(0, anim);
    }

    private int topHeight() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (state == PanelState.EXPANDED) offset = topHeight();
        apply();
    }

    private void apply() {
        if (getChildCount() < 2) return;
        View top = getChildAt(0);
        top.setTranslationY(offset - top.getHeight());
        getChildAt(1).setTranslationY(offset);
    }

    private void moveTo(float newOffset) {
        offset = Math.max(0, Math.min(topHeight(), newOffset));
        apply();
        if (listener != null && topHeight() > 0) listener.onSliding(offset / topHeight());
    }

    private void settle(float target, boolean anim) {
        if (animator != null) animator.cancel();
        PanelState end = target > 0 ? PanelState.EXPANDED : PanelState.COLLAPSED;
        if (!anim) {
            moveTo(target);
            setState(end);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> moveTo((float) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                setState(end);
            }
        });
        animator.start();
    }

    private void setState(PanelState newState) {
        if (state == newState) return;
        state = newState;
        if (listener != null) listener.onPanelStateChanged(newState);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchMode) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                boolean vertical = Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX);
                boolean towardsOther = state == PanelState.EXPANDED ? dy < 0 : dy > 0;
                if (vertical && towardsOther) dragging = true;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchMode) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (state != PanelState.SLIDING) setState(PanelState.SLIDING);
                    moveTo(startOffset + ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean opening = ev.getY() > downY;
                    float travelled = Math.abs(offset - startOffset);
                    boolean far = travelled > topHeight() / 4f;
                    settle((opening == far) ? topHeight() : 0, true);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
