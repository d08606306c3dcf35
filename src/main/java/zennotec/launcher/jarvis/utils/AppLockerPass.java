/*
 * Takes one of two paths, chosen by the package_name extra. onCreate asks the keyguard for a
 * credential check when the lock screen is secure, and otherwise goes straight to proceed().
 * onActivityResult calls proceed() only on RESULT_OK and finishes on any other result. proceed()
 * either launches the package and finishes, or stays open and builds the hidden-app list, which
 * rebuilds itself after each unhide. open() serves both paths and shows a toast when no launch
 * intent exists.
 */
package zennotec.launcher.jarvis.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

/**
 * The gate of locked and hidden apps. The "package_name" extra is a locked package, opened once
 * the device credential is confirmed, or "open_hidden_apps", which then lists the hidden apps: a
 * tap opens one, its cross unhides it. Without a secure lock screen nothing is asked.
 */
public class AppLockerPass extends AppCompatActivity {
    /**
     * This extra value selects the hidden-app list instead of a package to launch.
     */
    public static final String OPEN_HIDDEN_APPS = "open_hidden_apps";
    /**
     * Request code matched in onActivityResult; results for other codes are ignored.
     */
    private static final int INTENT_AUTHENTICATE = 123;
    private String target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent, in which case open() shows the cannot-launch toast.
        target = getIntent().getStringExtra("package_name");
        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard != null && keyguard.isKeyguardSecure()) {
            // The prompt's title is the app-locker string and its description is empty.
            startActivityForResult(keyguard.createConfirmDeviceCredentialIntent(getString(R.string.app_locker), ""), INTENT_AUTHENTICATE);
        } else {
            proceed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != INTENT_AUTHENTICATE) return;
        if (resultCode == RESULT_OK) proceed();
        else finish();
    }

    private void proceed() {
        if (OPEN_HIDDEN_APPS.equals(target)) {
            showHiddenApps();
        } else {
            // The activity finishes even when the launch fails, after the toast.
            open(target);
            finish();
        }
    }

    private void open(String packageName) {
        // A null package and a package without a launcher activity both end in the toast.
        Intent launch = packageName == null ? null : getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            Toast.makeText(this, R.string.cannot_launch_this_app, Toast.LENGTH_SHORT).show();
            return;
        }
        // The app starts in its own task rather than on top of this activity.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launch);
    }

    private void showHiddenApps() {
        // Called again after each unhide, so it resets the content view and clears the list before
        // adding rows.
        setContentView(R.layout.hidden_apps_list);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        TextView head = findViewById(R.id.textView);
        TextView empty = findViewById(R.id.textView2);
        head.setTypeface(Constants.getTypeface(this));
        empty.setTypeface(Constants.getTypeface(this));
        FlowLayout list = findViewById(R.id.flow_lay);
        list.removeAllViews();
        ArrayList<String> hidden = Constants.getHiddenAppsList(this);
        empty.setVisibility(hidden.isEmpty() ? View.VISIBLE : View.GONE);
        int w = getResources().getDisplayMetrics().widthPixels;
        PackageManager pm = getPackageManager();
        for (String packageName : hidden) {
            LinearLayout row = new LinearLayout(this);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Sizes are shares of the screen width: padding 2%, icon 12%, cross 10%. On a 1080 px
            // screen integer division gives 21, 129 and 108 px.
            row.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            ImageView icon = new ImageView(this);
            icon.setLayoutParams(new LinearLayout.LayoutParams(w * 12 / 100, w * 12 / 100));
            TextView name = new TextView(this);
            // Zero width with weight 1 lets the name fill the space between the icon and the
            // cross.
            name.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            name.setPadding(w * 3 / 100, 0, 0, 0);
            name.setTextColor(Color.WHITE);
            name.setTypeface(Constants.getTypeface(this));
            name.setText(Constants.getAppNameFromPackage(this, packageName));
            // A hidden package that is no longer installed gets the stock Android icon instead.
            try {
                icon.setImageDrawable(pm.getApplicationIcon(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageResource(R.drawable.android_icon);
            }
            ImageView unhide = new ImageView(this);
            unhide.setLayoutParams(new LinearLayout.LayoutParams(w * 10 / 100, w * 10 / 100));
            unhide.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            unhide.setImageResource(R.drawable.unhide_icon_white);
            unhide.setOnClickListener(v -> {
                // After unhiding, reloads the app lists and home icons, then rebuilds this list by
                // reading the hidden list again.
                Constants.unhideApp(this, packageName);
                MyBroadcast.reloadAllApps(this);
                MyBroadcast.loadHomeIcon(this);
                showHiddenApps();
            });
            // Tapping a row opens the app but keeps this list open, unlike the single-package
            // path.
            row.setOnClickListener(v -> open(packageName));
            row.addView(icon);
            row.addView(name);
            row.addView(unhide);
            list.addView(row);
        }
    }
}
