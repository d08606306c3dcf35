package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The home page's content root: the layer the home and folder code zoom, hide and show as one
 * piece while a folder, the news or the calendar is open.
 */
public class SwipeCatcher extends RelativeLayout {
    public SwipeCatcher(Context context) {
        super(context);
    }

    public SwipeCatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
