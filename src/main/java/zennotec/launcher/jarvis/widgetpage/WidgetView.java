package zennotec.launcher.jarvis.widgetpage;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The host view of one app widget. A press held past the long-press timeout reaches the view's
 * long-click listener even when the widget's own children take the touch.
 */
public class WidgetView extends AppWidgetHostView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable longPress = () -> {
        longPressed = true;
        performLongClick();
    };
    private float downX, downY;
    private boolean longPressed;

    public WidgetView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                longPressed = false;
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                    handler.removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                break;
        }
        // Once the long press fired, the rest of the gesture stays away from the widget.
        return longPressed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (longPressed) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                longPressed = false;
            }
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(longPress);
        }
        return super.onTouchEvent(event);
    }
}
