/*
 * A ViewPager whose touch handlers catch IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown by the base class. The exception is printed and the event
 * is reported as not handled, so the app does not crash.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SafeViewPager extends ViewPager {
    public SafeViewPager(Context context) {
        super(context);
    }

    public SafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            // Returning false leaves the touch stream with the child views.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            // Returning false tells the parent this event was not consumed.
            return false;
        }
    }
}
