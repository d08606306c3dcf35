/*
 * Shows the saved list of locked apps as removable rows, but only once the device credential is
 * confirmed. onCreate reads the screen size and views, then either starts the system credential
 * screen or, when the keyguard is not secure, builds the list at once. onActivityResult builds the
 * list on success and closes the activity otherwise. loadLockedList turns each stored package name
 * into a row with icon, label and a cross. Tapping the cross drops that package, saves the list
 * under "APP_LOCKER", slides the row away and rebuilds all rows.
 */
package zennotec.launcher.jarvis.settings;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.utils.ArrayHelper;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

public class LockedAppsActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; loadLockedList uses it, so rows can only be built after
     * onCreate has run.
     */
    Context context;
    /**
     * Width in pixels; every row size is a percentage of it, e.g. at 1080 px the row is 1069 px
     * (99%), the icon 162 px (15%) and the cross 108 px (10%).
     */
    int screenWidth;
    int screenHeight;
    FlowLayout flow_lay;
    TextView headText;
    TextView textView2;

    /**
     * Rebuilds every row from the stored list; runs after credential confirmation, directly from
     * onCreate on a non-secure keyguard, and at the end of each removal animation.
     */
    void loadLockedList() {
        textView2.setVisibility(View.GONE);

        ArrayList<String> arrayList = Constants.getLockedList(context);

        // Clearing first keeps repeated calls from stacking duplicate rows.
        flow_lay.removeAllViews();

        // The empty-list message was hidden above, so it shows only when no package is stored.
        if(arrayList.size() == 0) {
            textView2.setVisibility(View.VISIBLE);
        }

        for(int i = 0; i < arrayList.size(); i++) {
            final ArrayList<String> lockedList = arrayList;
            final String packageName = arrayList.get(i);
            final RelativeLayout relativeLayout = new RelativeLayout(context);
            ViewGroup.LayoutParams flowParam = new ViewGroup.LayoutParams(screenWidth *99/100, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(flowParam);
            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);


            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth *15/100, screenWidth *15/100);
            imageView.setLayoutParams(params);

            // An uninstalled package leaves the icon blank; the error is only printed.
            try {
                imageView.setImageDrawable(context.getPackageManager().getApplicationIcon(arrayList.get(i)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);

            params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // The 20% left margin keeps the label clear of the 15%-wide icon.
            params.setMargins(screenWidth *20/100, 0, 0, 0);
            textView.setLayoutParams(params);

            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                // On NameNotFoundException applicationInfo stays null and the row reads
                // "(unknown)".
                applicationInfo = packageManager.getApplicationInfo(arrayList.get(i), 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
            final String title = ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)").toString();
            textView.setText(title);

            ImageView crossImage = new ImageView(context);
            // A 10% square held at the row's end, 3% in from the right; the 2% padding shrinks the
            // drawn cross inside it.
            RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(screenWidth *10/100, screenWidth *10/100);
            crossParams.addRule(RelativeLayout.CENTER_VERTICAL);
            crossParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            crossParams.setMargins(0, 0, screenWidth *3/100, 0);
            crossImage.setLayoutParams(crossParams);
            crossImage.setPadding(screenWidth *2/100, screenWidth *2/100, screenWidth *2/100, screenWidth *2/100);
            crossImage.setImageResource(R.drawable.cross_icon);
            crossImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list captured here is the one read when this row was built and is shared
                    // by all rows; the row removes its own package from it and saves the whole
                    // list, and does nothing when that package is already gone.
                    if (!lockedList.remove(packageName)) {
                        return;
                    }

                    new ArrayHelper(context).saveArray("APP_LOCKER", lockedList);

                    // The row slides left by one screen width over 500 ms; only then is the list
                    // rebuilt from storage, so the row stays visible during the slide.
                    relativeLayout.animate()
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    loadLockedList();
                                }
                            })
                            .translationX(-screenWidth)
                            .setDuration(500);
                }
            });


            relativeLayout.addView(textView);
            relativeLayout.addView(crossImage);
            relativeLayout.setPadding(screenWidth *2/100, screenWidth *2/100, screenWidth *2/100, screenWidth *2/100);

            // The icon view is added only outside text-only mode; in text-only mode the label
            // takes its place.
            if(!Constants.isTextOnlyMode(context)) {
                relativeLayout.addView(imageView);
            }
            else {
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, giving 14 sp text; params is the label's
                // own params object from above, so the margin drops to 10 px and is reapplied.
                textView.setTextSize(2, 14);
                textView.setTextColor(Constants.getColor2(context));
                textView.setTypeface(Constants.getTypeface(context));
                params.setMargins(10, 0, 0, 0);
                textView.setLayoutParams(params);
            }

            flow_lay.addView(relativeLayout);
        }
    }

    /**
     * Request code that ties the credential result to this activity's request.
     */
    private int INTENT_AUTHENTICATE = 122;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == INTENT_AUTHENTICATE) {
            // A cancelled or failed confirmation closes the screen without ever showing the list.
            if (resultCode == RESULT_OK) {
                loadLockedList();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().hide();
        }
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);

        context = this;
        // Read before any row is built, since all sizes in loadLockedList derive from it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        setContentView(R.layout.locked_apps_list);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        flow_lay = (FlowLayout) findViewById(R.id.flow_lay);
        headText = (TextView) findViewById(R.id.textView);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView2.setTypeface(Constants.getTypeface(context));
        headText.setTypeface(Constants.getTypeface(context));

        // Kept hidden until loadLockedList knows whether the list is empty.
        textView2.setVisibility(View.GONE);

        // The list is shown only after the device credential is confirmed
        KeyguardManager keyguardManager =
                (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardSecure()) {
            Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent("", "");
            startActivityForResult(authIntent, INTENT_AUTHENTICATE);
        } else {
            // Without a secure lock screen there is no credential to confirm, so the list is shown
            // directly.
            loadLockedList();
        }
    }
}
