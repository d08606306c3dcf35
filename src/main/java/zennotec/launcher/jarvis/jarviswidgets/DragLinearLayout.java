package zennotec.launcher.jarvis.jarviswidgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import zennotec.launcher.jarvis.R;

/**
 * A vertical LinearLayout whose draggable children are moved by holding their handle: the child
 * follows the finger, and whenever its middle passes a neighbour's middle the two swap places in
 * the layout and the listener hears both views and positions (before the swap).
 * placeholderView names a view shown in the dragged child's place; scrollSensitiveHeight is the
 * edge band (px) in which a drag scrolls an enclosing scroll view.
 */
public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private OnViewSwapListener swapListener;
    private final int placeholderViewId;
    private final int scrollSensitiveHeight;
    private View dragged;
    private float lastY;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragLinearLayout);
        placeholderViewId = a.getResourceId(R.styleable.DragLinearLayout_placeholderView, View.NO_ID);
        scrollSensitiveHeight = a.getDimensionPixelSize(R.styleable.DragLinearLayout_scrollSensitiveHeight,
                (int) (48 * getResources().getDisplayMetrics().density));
        a.recycle();
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    /** Makes child draggable by a press on handle, a view inside it. */
    @SuppressLint("ClickableViewAccessibility")
    public void setViewDraggable(View child, View handle) {
        handle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragged = child;
                lastY = event.getRawY();
                child.setAlpha(0.7f);
                getParent().requestDisallowInterceptTouchEvent(true);
                showPlaceholder(child, true);
            }
            return onDrag(event);
        });
    }

    private void showPlaceholder(View child, boolean show) {
        View placeholder = placeholderViewId == View.NO_ID ? null : child.findViewById(placeholderViewId);
        if (placeholder != null) placeholder.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    private boolean onDrag(MotionEvent event) {
        if (dragged == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragged.setTranslationY(dragged.getTranslationY() + event.getRawY() - lastY);
                lastY = event.getRawY();
                swapIfPassed();
                scrollIfAtEdge(event.getRawY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View done = dragged;
                dragged = null;
                done.setAlpha(1f);
                showPlaceholder(done, false);
                done.animate().translationY(0).setDuration(150);
                return true;
        }
        return true;
    }

    private void swapIfPassed() {
        int position = indexOfChild(dragged);
        float middle = dragged.getTop() + dragged.getTranslationY() + dragged.getHeight() / 2f;
        int target = -1;
        // Only shown children take part: a GONE one is never laid out, so its top says nothing.
        int above = position - 1;
        while (above >= 0 && getChildAt(above).getVisibility() == GONE) above--;
        int below = position + 1;
        while (below < getChildCount() && getChildAt(below).getVisibility() == GONE) below++;
        if (above >= 0 && middle < middleOf(getChildAt(above))) target = above;
        if (below < getChildCount() && middle > middleOf(getChildAt(below))) target = below;
        if (target < 0) return;
        View other = getChildAt(target);
        // The neighbour moves to the other side of the dragged view, which stays attached: taking
        // it out would cancel the touch it holds. Its layout takes the neighbour's place, so its
        // translation goes the other way to keep it under the finger.
        float shift = target < position ? other.getTop() - dragged.getTop() : other.getBottom() - dragged.getBottom();
        removeViewAt(target);
        addView(other, position);
        dragged.setTranslationY(dragged.getTranslationY() - shift);
        if (swapListener != null) swapListener.onSwap(dragged, position, other, target);
    }

    private static float middleOf(View view) {
        return view.getTop() + view.getHeight() / 2f;
    }

    private void scrollIfAtEdge(float rawY) {
        // Only a scroll view is scrolled: a plain parent would shift its content off its bounds.
        if (!(getParent() instanceof ScrollView)) return;
        View parent = (View) getParent();
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        if (rawY < location[1] + scrollSensitiveHeight) parent.scrollBy(0, -scrollSensitiveHeight / 4);
        else if (rawY > location[1] + parent.getHeight() - scrollSensitiveHeight) parent.scrollBy(0, scrollSensitiveHeight / 4);
    }
}
