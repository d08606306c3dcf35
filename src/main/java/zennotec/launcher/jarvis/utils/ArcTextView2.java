package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.util.AttributeSet;

import zennotec.launcher.jarvis.media.ArcTextView;

/**
 * The app name over a home icon: ArcTextView's text, bent the other way so it follows the top of
 * the round icon below it.
 */
public class ArcTextView2 extends ArcTextView {
    public ArcTextView2(Context context) {
        super(context);
    }

    public ArcTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float sweep() {
        return -super.sweep();
    }
}
