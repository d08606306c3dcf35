/*
 * The constructor builds the whole dialog and show only displays it. The explore button just
 * dismisses, and the dismiss listener turns every way of closing into one call of the callback.
 */
package zennotec.launcher.jarvis.jarviswidgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

/**
 * Shown once after the prime purchase: a thank-you with a button to explore the features. The
 * callback runs when it closes.
 */
public class PrimeSuccessDialog {
    private final Dialog dialog;

    public PrimeSuccessDialog(Activity activity, Runnable onDismiss) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_prime_success);
        if (dialog.getWindow() != null) {
            // A transparent window lets the layout's own background shape show instead of the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(Constants.getTypeface(activity));
        title.setTextColor(Constants.getSettingsAccentColor(activity, 1f));
        dialog.findViewById(R.id.btnExplore).setOnClickListener(v -> dialog.dismiss());
        // onDismiss runs on each dismissal, so it must not be null.
        dialog.setOnDismissListener(d -> onDismiss.run());
    }

    public void show() {
        dialog.show();
    }
}
