/*
 * Lets the user choose how launcher app icons look: an icon pack, the home icon size, the adaptive
 * icon switch and an adaptive icon shape, with a live preview of four sample app icons. onCreate
 * reads the saved pack and size, builds the preview row and the shape tiles, and wires every
 * control. Each control saves its choice through the Constants helpers or the shared preferences,
 * updates SELECT_ICON_PACK or SELECT_SIZE, and calls previewLoad to redraw the samples. Most
 * controls also set SOMETHING_CHANGED, and onStop then evicts the icon cache and triggers the
 * reload broadcasts. The custom shape dialog keeps its corner values in shared fields that its
 * listeners and shapeChange read, and it applies its result at once instead of leaving that to
 * onStop.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.MyIconManager;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

import static zennotec.launcher.MyBroadcast.loadHomeIcon;
import static zennotec.launcher.MyBroadcast.reloadAllApps;
import static zennotec.launcher.jarvis.Constants.adaptiveShapeSave;
import static zennotec.launcher.jarvis.Constants.getAppIcon;
import static zennotec.launcher.jarvis.Constants.getHomeAppSize;
import static zennotec.launcher.jarvis.Constants.getSettingsAccentColor;
import static zennotec.launcher.jarvis.Constants.iconCache;
import static zennotec.launcher.jarvis.Constants.isAdaptiveIcon;
import static zennotec.launcher.jarvis.Constants.isItemPurchased;
import static zennotec.launcher.jarvis.Constants.setAdaptiveIcon;
import static zennotec.launcher.jarvis.Constants.setAdaptiveShape;
import static zennotec.launcher.jarvis.Constants.setIconPackStr;
import static zennotec.launcher.jarvis.utils.MyIconManager.clearIconPackStuff;

/**
 * Almost every method reads context, the screen size or views that onCreate assigns, so onCreate
 * must run before any listener, dialog or preview code.
 */
public class IconPackActivity extends AppCompatActivity {

    /**
     * Screen size in pixels, read once in onCreate; every view size here is a percentage of it,
     * e.g. 15% of a 1080 px width is 162 px.
     */
    int screenWidth, screenHeight;
    LinearLayout mainlay, previewLayout;
    RelativeLayout main_container;
    LinearLayout preview_box;
    RelativeLayout icon_pack_box, adaptive_container;
    /**
     * Saved icon pack package, or "default_app" (or an empty string) for system icons. It is set
     * from preferences in onCreate and changed by the pack dialog and the adaptive switch, and
     * previewLoad picks its lookup path from it.
     */
    private String SELECT_ICON_PACK;
    Typeface typeface;
    /**
     * Icon size as a percentage of screen width, kept within 14..19 by the size slider; the
     * initial 15 is replaced in onCreate by getHomeAppSize.
     */
    private int SELECT_SIZE = 15;
    TextView iconSizeText, previewText, iconPackText, create_icon_shape, select_text;
    SwitchCompat adaptiveIconSwitch;
    SeekBar seekBar;
    ImageView back_arrow;
    TextView textView12;
    Context context;
    /**
     * Marks that a saved setting changed and the launcher icons must be rebuilt when the screen
     * stops. Every assignment in this class sets it to true, so once set it stays set for the life
     * of the activity.
     */
    boolean SOMETHING_CHANGED = false;
    LinearLayout adaptiveBox;

    /**
     * Opens a dialog for a custom shape: a radio pair picks the corner family and four sliders set
     * the four corner sizes, each change reshaping the sample icon through shapeChange. Saving
     * writes the five values as one string and rebuilds the icons at once.
     */
    private void createShapeIcon() {
        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.create_icon_shape);
        // The dialog takes 90% of the screen width and 80% of its height.
        dialog.getWindow().setLayout((screenWidth * 90) / 100, (screenHeight * 80) / 100);

        final ShapeableImageView shapeIcon = dialog.findViewById(R.id.shapeIcon);
        // The sample icon is a square 20% of the screen width with 5% margins, e.g. 216 px with 54
        // px margins on a 1080 px wide screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((screenWidth * 20) / 100, (screenWidth * 20) / 100);
        layoutParams.setMargins((screenWidth * 5) / 100, (screenWidth * 5) / 100, (screenWidth * 5) / 100, (screenWidth * 5) / 100);
        shapeIcon.setLayoutParams(layoutParams);
        shapeIcon.setImageResource(R.drawable.shape_1_dummy);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        final RadioButton radio_1 = dialog.findViewById(R.id.radio_1);
        final RadioButton radio_2 = dialog.findViewById(R.id.radio_2);

        /*seekbars---------------**/
        final SeekBar seek1 = dialog.findViewById(R.id.seek1);
        final SeekBar seek2 = dialog.findViewById(R.id.seek2);
        final SeekBar seek3 = dialog.findViewById(R.id.seek3);
        final SeekBar seek4 = dialog.findViewById(R.id.seek4);
        // Each corner ranges from 0 to 90 and is passed to the shape builder as a corner size in
        // pixels.
        seek1.setMax(90);
        seek2.setMax(90);
        seek3.setMax(90);
        seek4.setMax(90);

        // The shape fields start again from the dialog's defaults: radio_1 is checked to match
        // cornerFamily 0, and every corner starts at 0 like its slider. The group listener is
        // attached later, so this initial check does not write the field.
        cornerFamily = 0;
        topLeft = 0;
        topRight = 0;
        bottomLeft = 0;
        bottomRight = 0;
        radio_1.setChecked(true);
        TextView save_change = dialog.findViewById(R.id.save_change);
        save_change.setTypeface(typeface);
        save_change.setBackgroundColor(getSettingsAccentColor(context, 0.3f));

        save_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a purchase nothing is saved and the dialog stays open behind the
                // purchase prompt.
                if (!isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }
                // saved as cornerFamily//topLeft//topRight//bottomLeft//bottomRight
                String newShapeSave = cornerFamily + "//" + topLeft + "//" + topRight + "//" + bottomLeft + "//" + bottomRight;
                Log.e("shape_new", newShapeSave);
                adaptiveShapeSave(context, newShapeSave);
                // This path never sets SOMETHING_CHANGED, so it rebuilds the icons itself before
                // dismissing and starting MainActivity.
                applyChangesAll();
                dialog.dismiss();
                startActivity(new Intent(context, MainActivity.class));
            }
        });

        // The family values match the Material CornerFamily constants, 0 for rounded and 1 for cut
        // corners. Changing the family does not call shapeChange, so the sample shows the new
        // family only after the next slider move.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_1) {
                    cornerFamily = 0;
                } else if (checkedId == R.id.radio_2) {
                    cornerFamily = 1;
                }
            }
        });
        // Each slider stores its own corner and reapplies all four corners with the current
        // family, so the sample always reflects the full set of fields.
        seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                topLeft = progress;
                shapeChange(shapeIcon);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                topRight = progress;
                shapeChange(shapeIcon);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seek3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bottomLeft = progress;
                shapeChange(shapeIcon);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seek4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bottomRight = progress;
                shapeChange(shapeIcon);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dialog.show();
    }

    /**
     * Corner values under edit in the shape dialog: reset each time it opens, written by its
     * listeners, and read by shapeChange and by the save button.
     */
    private int cornerFamily = 0;
    private int topLeft = 0;
    private int topRight = 0;
    private int bottomLeft = 0;
    private int bottomRight = 0;

    /**
     * Collects the package name of each activity that handles the given intent action. A package
     * with several matching activities is added once per activity, and the list is empty when
     * nothing matches.
     */
    private ArrayList<String> getInstalledIconPacks(String value) {
        PackageManager manager;
        ResolveInfo info;
        List<ResolveInfo> resolveInfoList;
        ArrayList<String> packs = new ArrayList<>();

        Intent i = new Intent(value);
        manager = context.getPackageManager();
        resolveInfoList = manager.queryIntentActivities(i, PackageManager.GET_META_DATA);
        if (resolveInfoList != null) {
            for (int j = 0; j < resolveInfoList.size(); j++) {
                info = resolveInfoList.get(j);
                String value1 = info.activityInfo.packageName;

                if (value1 != null) {
                    packs.add(value1);
                }
            }

        }
        return packs;
    }

    /**
     * Drawables for the preview row, reused across calls and cleared at the start of each
     * previewLoad.
     */
    ArrayList<Drawable> iconsList = new ArrayList<>();


    /**
     * Rebuilds the preview: loads four fixed app icons, either as system icons through getAppIcon
     * or from the selected pack through MyIconManager, then lays them out at SELECT_SIZE percent
     * of the screen width. For example with size 15 on a 1080 px screen each icon is 162 px with
     * 32 px margins, since 1080 * 3 / 100 truncates to 32.
     */
    private void previewLoad() {

        iconsList.clear();

        // Matching is case-insensitive, so the "Default_APP" key used in the pack list also
        // selects the system icon path.
        if (SELECT_ICON_PACK.equalsIgnoreCase("") || SELECT_ICON_PACK.equalsIgnoreCase("default_app")) {

            Drawable youtubeDrawable = getAppIcon(context, "com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity", SELECT_ICON_PACK, null);
            Drawable launcher_systemIcon = getAppIcon(context, "com.android.chrome", "com.google.android.apps.chrome.Main", SELECT_ICON_PACK, null);
            Drawable googleDrawable = getAppIcon(context, "com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity", SELECT_ICON_PACK, null);
            Drawable appcheckerDrawable = getAppIcon(context, "com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail", SELECT_ICON_PACK, null);

            iconsList.add(youtubeDrawable);
            iconsList.add(launcher_systemIcon);
            iconsList.add(googleDrawable);
            iconsList.add(appcheckerDrawable);

        } else {
            Drawable youtubeDrawable = MyIconManager.getDrawableIconForPackage2(this, SELECT_ICON_PACK, "com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity", null);
            Drawable launcher_systemIcon = MyIconManager.getDrawableIconForPackage2(this, SELECT_ICON_PACK, "com.android.chrome", "com.google.android.apps.chrome.Main", null);
            Drawable googleDrawable = MyIconManager.getDrawableIconForPackage2(this, SELECT_ICON_PACK, "com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity", null);
            Drawable appcheckerDrawable = MyIconManager.getDrawableIconForPackage2(this, SELECT_ICON_PACK, "com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail", null);

            iconsList.add(youtubeDrawable);
            iconsList.add(launcher_systemIcon);
            iconsList.add(googleDrawable);
            iconsList.add(appcheckerDrawable);

        }
        // Old icons are removed first so that repeated calls replace the row instead of appending
        // to it.
        previewLayout.removeAllViews();
        for (int i = 0; i < iconsList.size(); i++) {
            ShapeableImageView img = new ShapeableImageView(context);
            LinearLayout.LayoutParams paramsa = new LinearLayout.LayoutParams((SELECT_SIZE * screenWidth) / 100, (SELECT_SIZE * screenWidth) / 100);
            paramsa.setMargins((screenWidth * 3) / 100, (screenWidth * 3) / 100, (screenWidth * 3) / 100, (screenWidth * 3) / 100);
            img.setLayoutParams(paramsa);
            img.setImageDrawable(iconsList.get(i));
            previewLayout.addView(img);
            // Each sample icon then gets the shape applied by setAdaptiveShape, so a newly saved
            // shape shows up on the next redraw.
            setAdaptiveShape(context, img);

        }
        // The adaptive shape picker only applies to system icons, so it is hidden while an icon
        // pack is selected. As in the check above, the empty string also counts as system icons.
        if (SELECT_ICON_PACK.equalsIgnoreCase("") || SELECT_ICON_PACK.equalsIgnoreCase("default_app")) {
            adaptive_container.setVisibility(View.VISIBLE);
        } else {
            adaptive_container.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the name of the chosen pack in the selector. The label lookup falls back to
     * "(unknown)" when the package is not found; "default_app" shows the system default string
     * instead, whatever that lookup returns.
     */
    private void selectIconPackSetText(String packageName) {
        ApplicationInfo ai;
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            ai = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String applicationName = (ai != null ? packageManager.getApplicationLabel(ai) : "(unknown)").toString();

        if (packageName.equalsIgnoreCase("default_app")) {
            select_text.setText(getString(R.string.system_default));
        } else {
            select_text.setText(applicationName);
        }
    }

    /**
     * Copies the view's current shape model and replaces all four corners with the shared dialog
     * fields, using the same family for each.
     */
    private void shapeChange(ShapeableImageView shape) {
        shape.setShapeAppearanceModel(shape.getShapeAppearanceModel()
                .toBuilder()
                .setTopLeftCorner(cornerFamily, (float) topLeft)
                .setTopRightCorner(cornerFamily, (float) topRight)
                .setBottomLeftCorner(cornerFamily, (float) bottomLeft)
                .setBottomRightCorner(cornerFamily, (float) bottomRight)
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned right after super so that every later helper call in this method can
        // use it.
        super.onCreate(savedInstanceState);
        context = this;
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setStatusBarColor(Color.BLACK);
        setContentView(R.layout.icon_pack_activity);
        View decorView = getWindow().getDecorView();
        Constants.showThemeUnavailableDialog(this);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        typeface = Constants.getTypeface(context);

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        mainlay = findViewById(R.id.mainlay);
        main_container = findViewById(R.id.main_container);
        preview_box = findViewById(R.id.preview_box);
        iconSizeText = findViewById(R.id.textView14);
        previewText = findViewById(R.id.textView13);
        previewLayout = findViewById(R.id.preview_layout);
        iconPackText = findViewById(R.id.textView155);
        select_text = findViewById(R.id.select_text);
        create_icon_shape = findViewById(R.id.create_icon_shape);
        icon_pack_box = findViewById(R.id.icon_pack_box);
        iconPackText.setTypeface(typeface);
        create_icon_shape.setTypeface(typeface);
        select_text.setTypeface(typeface);
        adaptiveIconSwitch = findViewById(R.id.textView15);
        adaptive_container = findViewById(R.id.adaptive_container);
        adaptiveBox = findViewById(R.id.adaptive_icon_box);
        previewText.setTypeface(typeface);
        iconSizeText.setTypeface(typeface);
        adaptiveIconSwitch.setTypeface(typeface);
        seekBar = findViewById(R.id.seek_bar);
        back_arrow = findViewById(R.id.back_arrow);

        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textView12 = findViewById(R.id.textView12);
        textView12.setTypeface(typeface);

        /*previewLayout-----*/
        LinearLayout.LayoutParams previewLP = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (screenWidth * 30) / 100);
        previewLayout.setLayoutParams(previewLP);

        // SELECT_ICON_PACK must be read before previewLoad, which calls string methods on it.
        SELECT_ICON_PACK = Constants.getIconPackStr(context);
        SELECT_SIZE = getHomeAppSize(context);

        selectIconPackSetText(SELECT_ICON_PACK);

        previewLoad();
        // The slider covers sizes 14 through 19. The saved size is set before the listener is
        // attached, so this first setProgress neither saves nor redraws anything.
        seekBar.setMax(19);
        seekBar.setMin(14);
        seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        seekBar.setProgress(SELECT_SIZE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values below 14 are forced back to 14; the setProgress call re-enters this
                // listener with 14, which then takes the else branch.
                if (progress < 14) {
                    SELECT_SIZE = 14;
                    seekBar.setProgress(14);
                } else
                    SELECT_SIZE = progress;
                SOMETHING_CHANGED = true;
                previewLoad();
                // Every move saves the size as a string under HOME_APPS_SIZE and redraws the
                // preview, so the stored value always matches the slider.
                MyApplication.getPrefs(context).edit().putString("HOME_APPS_SIZE", "" + SELECT_SIZE).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        /*adaptive icon layout setup*/

        RelativeLayout circle = getAdaptiveShape(0, 60, 60, 60, 0, true);
        RelativeLayout roundhard = getAdaptiveShape(0, 80, 80, 80, 80, false);
        RelativeLayout round = getAdaptiveShape(0, 60, 60, 60, 60, false);
        RelativeLayout roundsoft = getAdaptiveShape(0, 70, 70, 70, 70, false);
        RelativeLayout squiclesoft = getAdaptiveShape(0, 10, 10, 10, 10, true);
        RelativeLayout squicle = getAdaptiveShape(0, 20, 20, 20, 20, true);
        RelativeLayout squaresoft = getAdaptiveShape(0, 40, 40, 40, 40, false);
        RelativeLayout triangle = getAdaptiveShape(1, 10, 10, 10, 10, true);
        RelativeLayout squaretriangle = getAdaptiveShape(1, 20, 20, 20, 20, true);
        RelativeLayout trianglesoft = getAdaptiveShape(1, 40, 40, 40, 40, true);
        RelativeLayout softdiamond = getAdaptiveShape(1, 41, 41, 69, 69, true);
        RelativeLayout bubble = getAdaptiveShape(0, 90, 90, 32, 32, true);
        RelativeLayout hole = getAdaptiveShape(0, 90, 17, 90, 90, true);


        adaptiveBox.addView(roundhard);
        adaptiveBox.addView(roundsoft);
        adaptiveBox.addView(round);
        adaptiveBox.addView(squaresoft);
        adaptiveBox.addView(squicle);
        adaptiveBox.addView(squiclesoft);
        adaptiveBox.addView(circle);
        adaptiveBox.addView(hole);
        adaptiveBox.addView(bubble);
        adaptiveBox.addView(softdiamond);
        adaptiveBox.addView(trianglesoft);
        adaptiveBox.addView(squaretriangle);
        adaptiveBox.addView(triangle);

        // Each tile saves the same family and corner values it was drawn with, in the saved shape
        // format, then redraws the preview; the locked tiles first require a purchase.
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                SOMETHING_CHANGED = true;
                adaptiveShapeSave(context, "0//60//60//60//0");
                previewLoad();

            }
        });
        hole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }
                adaptiveShapeSave(context, "0//90//17//90//90");
                SOMETHING_CHANGED = true;
                previewLoad();
            }
        });
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }
                adaptiveShapeSave(context, "0//90//90//32//32");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        softdiamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }
                adaptiveShapeSave(context, "1//41//41//69//69");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        trianglesoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }
                adaptiveShapeSave(context, "1//40//40//40//40");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        squaretriangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }
                adaptiveShapeSave(context, "1//20//20//20//20");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        triangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }
                adaptiveShapeSave(context, "1//10//10//10//10");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });


        // The four tiles built without a lock (roundhard, roundsoft, round, squaresoft) also skip
        // the purchase check in their click handlers.
        roundhard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                adaptiveShapeSave(context, "0//80//80//80//80");
                previewLoad();
                SOMETHING_CHANGED = true;


            }
        });
        roundsoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                adaptiveShapeSave(context, "0//70//70//70//70");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        round.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adaptiveShapeSave(context, "0//60//60//60//60");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        squaresoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adaptiveShapeSave(context, "0//40//40//40//40");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        squicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }
                adaptiveShapeSave(context, "0//20//20//20//20");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        squiclesoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }
                adaptiveShapeSave(context, "0//10//10//10//10");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });


        // The pack selector gets a rounded accent background with a corner radius of 3% of the
        // screen width.
        GradientDrawable icon_back = new GradientDrawable();
        icon_back.setCornerRadius((screenWidth * 3) / 100);
        icon_back.setColor(getSettingsAccentColor(context, 0.3f));
        icon_pack_box.setBackground(icon_back);
        icon_pack_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIconPacks();
            }
        });

        GradientDrawable create_icon_back = new GradientDrawable();
        create_icon_back.setCornerRadius((screenWidth * 3) / 100);
        create_icon_back.setColor(getSettingsAccentColor(context, 0.3f));
        create_icon_shape.setBackground(create_icon_back);
        create_icon_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both calls use the view's single animator, so X and Y shrink to 0.95 together
                // over 150 ms; the end action then restores the scale and opens the shape dialog.
                create_icon_shape.animate().scaleX(0.95f).setDuration(150);
                create_icon_shape.animate().withEndAction(() -> {
                    create_icon_shape.animate().scaleX(1.0f).setDuration(150);
                    create_icon_shape.animate().scaleY(1.0f).setDuration(150);
                    createShapeIcon();
                }).scaleY(0.95f).setDuration(150);
            }
        });


        // Called last, after the views it uses have been found.
        updateAdaptiveSwitch();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Clears cached icons when a cache exists, so the reloads that follow cannot reuse drawables
     * built under the old settings, then triggers the app list and home icon reloads.
     */
    void applyChangesAll() {
        Toast.makeText(context, getString(R.string.applying_icon_pack), Toast.LENGTH_SHORT).show();
        if (iconCache != null)
            iconCache.evictAll();
        reloadAllApps(context);
        loadHomeIcon(context);
    }

    /**
     * Does the rebuild only when a setting changed, so leaving the screen without edits costs
     * nothing.
     */
    void applyChangeNow() {
        if (SOMETHING_CHANGED) {
            applyChangesAll();
        }
    }

    /**
     * Pending changes are applied whenever the screen stops, whether through the back arrow,
     * finish or another activity covering it.
     */
    @Override
    protected void onStop() {
        applyChangeNow();
        super.onStop();
    }

    /**
     * Builds one shape tile: a translucent square 15% of the screen width with 2% margins, shaped
     * by the given family and corner sizes, and a lock icon 6% of the width centered on it when
     * show_primelock holds. Callers attach their own click handlers.
     */
    public RelativeLayout getAdaptiveShape(int family, int a, int b, int c, int d, boolean show_primelock) {

        // A completed purchase hides the lock whatever the caller asked for.
        if (isItemPurchased(context)) show_primelock = false;
        RelativeLayout holder = new RelativeLayout(context);
        ShapeableImageView shapeableImageView = new ShapeableImageView(context);
        shapeableImageView.setShapeAppearanceModel(shapeableImageView.getShapeAppearanceModel()
                .toBuilder()
                .setTopLeftCorner(family, (float) a)
                .setTopRightCorner(family, (float) b)
                .setBottomLeftCorner(family, (float) c)
                .setBottomRightCorner(family, (float) d)
                .build());

        RelativeLayout.LayoutParams imgLP = new RelativeLayout.LayoutParams((screenWidth * 15) / 100, (screenWidth * 15) / 100);
        imgLP.setMargins((screenWidth * 2) / 100, (screenWidth * 2) / 100, (screenWidth * 2) / 100, (screenWidth * 2) / 100);
        shapeableImageView.setLayoutParams(imgLP);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The fill uses a semi-transparent light color so only the tile's outline shape stands
        // out.
        gradientDrawable.setColor(Color.parseColor("#80efefef"));
        shapeableImageView.setImageDrawable(gradientDrawable);
        holder.addView(shapeableImageView);

        ImageView imageView = new ImageView(context);

        RelativeLayout.LayoutParams imgLP2 = new RelativeLayout.LayoutParams((screenWidth * 6) / 100, (screenWidth * 6) / 100);
        imgLP2.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(imgLP2);
        imageView.setImageResource(R.drawable.lock_icon_white);
        if (show_primelock) {
            holder.addView(imageView);
        }

        return holder;
    }

    /**
     * Opens the pack picker. The rows are the system default first, then each package found by
     * getInstalledIconPacks for the theme action, then a "get_more" row, and the row matching the
     * current selection is highlighted. A tap runs its action after 100 ms.
     */
    void loadIconPacks() {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.icon_pack_dialog);
        dialog.show();
        LinearLayout lins = dialog.findViewById(R.id.flow_lay);
        ArrayList<String> iconPacks = new ArrayList<>();
        ArrayList<IconPackList> arrayList = new ArrayList<>();
        // The list has just been created, so this clear has no effect.
        arrayList.clear();
        ArrayList<String> themePack = new ArrayList<>();
        themePack.add("Default_APP");
        themePack.addAll(getInstalledIconPacks("org.adw.launcher.THEMES"));
        themePack.add("get_more");

        for (int i = 0; i < themePack.size(); i++) {
            String packName = themePack.get(i);
            Drawable icon = null;

            IconPackList iconPackList = new IconPackList();
            if (packName.equalsIgnoreCase("Default_APP")) {
                icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.android_icon, null);
                iconPackList.setAppImage(icon);
                iconPackList.setPackName(getString(R.string.system_default));
                iconPackList.setPackPakage(packName);
            } else if (packName.equalsIgnoreCase("get_more")) {
                icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.more_creation, null);
                iconPackList.setAppImage(icon);
                iconPackList.setPackName(getString(R.string.download_more_play_store));
                iconPackList.setPackPakage(packName);
            } else {
                // When a package cannot be found its icon stays null and its name unset, but the
                // row is still added with the package name as its key.
                try {
                    icon = context.getPackageManager().getApplicationIcon(packName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                iconPackList.setAppImage(icon);
                final PackageManager pm = context.getApplicationContext().getPackageManager();
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(packName, PackageManager.GET_META_DATA);
                    final String applicationName = pm.getApplicationLabel(ai).toString();
                    iconPackList.setPackName(applicationName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                iconPackList.setPackPakage(packName);
            }

            arrayList.add(iconPackList);
        }
        for (int i = 0; i < arrayList.size(); i++) {
            final Drawable img = arrayList.get(i).getAppImage();
            final String packPakage = arrayList.get(i).getPackPakage();
            final String packName = arrayList.get(i).getPackName();
            final LinearLayout appHolder = new LinearLayout(context);
            appHolder.setOrientation(LinearLayout.HORIZONTAL);
            appHolder.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each row is 90% of the screen width with a 10% square icon and a single-line label
            // cut off with an ellipsis.
            appHolder.setLayoutParams(new LinearLayout.LayoutParams((screenWidth * 90) / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
            appHolder.setPadding((screenWidth * 5) / 100, screenHeight / 100, screenHeight / 100, screenHeight / 100);
            final ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(img);

            imageView.setLayoutParams(new LinearLayout.LayoutParams((screenWidth * 10) / 100, (screenWidth * 10) / 100));

            appHolder.addView(imageView);

            final TextView appLabel = new TextView(context);
            appLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth * 10) / 100));
            appLabel.setText(packName);
            appLabel.setTextColor(Color.parseColor("#fbfbfb"));
            appHolder.addView(appLabel);
            appLabel.setTypeface(typeface);
            appLabel.setGravity(Gravity.CENTER_VERTICAL);
            appLabel.setPadding((screenWidth * 4) / 100, 0, 0, screenWidth / 100);
            appLabel.setEllipsize(TextUtils.TruncateAt.END);
            appLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            appLabel.setMaxLines(1);

            lins.addView(appHolder);


            if (packPakage.equalsIgnoreCase("get_more")) {
                appHolder.setBackgroundColor(Color.parseColor("#10efefef"));
            }
            // The system default row's label also names adaptive icons.
            if (packPakage.equalsIgnoreCase("default_app")) {
                appLabel.setText(appLabel.getText().toString() + " - " + getString(R.string.adaptive_icons));
            }

            final int finalI = i;
            appHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is posted on a Handler 100 ms after the tap rather than run
                    // directly.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (context == null) {
                                return;
                            }

                            // Opens a store search through a market URI and falls back to the web
                            // search URL when no app can handle that URI.
                            if (packPakage.equalsIgnoreCase("get_more")) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://search?q=icon pack free")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/search?q=icon pack free")));
                                }
                                return;
                            }


                            // Index 0 is always the system default row because it is added first,
                            // so the choice is made by position rather than by package name.
                            if (finalI != 0) {
                                if (isItemPurchased(context)) {
                                    // Choosing a real pack requires a purchase; it saves the pack,
                                    // clears the icon manager's pack data and refreshes the
                                    // preview and label before closing.
                                    setIconPackStr(context, packPakage);
                                    clearIconPackStuff();
                                    appHolder.setBackgroundColor(0);
                                    SOMETHING_CHANGED = true;
                                    SELECT_ICON_PACK = packPakage;
                                    previewLoad();
                                    selectIconPackSetText(SELECT_ICON_PACK);
                                    dialog.dismiss();
                                } else {
                                    Constants.showPrimeDialog(IconPackActivity.this);
                                    return;
                                }
                            } else {
                                // Returning to system icons clears the pack data, saves an empty
                                // custom icon list and stores "default_app", then refreshes the
                                // screen the same way a pack choice does.
                                clearIconPackStuff();
                                ArrayHelper arrayHelper = new ArrayHelper(context);
                                ArrayList<String> current_icon = arrayHelper.getArray(Constants.CUSTOM_ICONS_LIST);
                                ArrayList<String> customIconsList = new ArrayList<>();
                                arrayHelper.saveArray(Constants.CUSTOM_ICONS_LIST, customIconsList);
                                setIconPackStr(context, "default_app");
                                SOMETHING_CHANGED = true;
                                dialog.dismiss();
                                SELECT_ICON_PACK = "default_app";
                                previewLoad();
                                selectIconPackSetText("default_app");
                                return;

                            }
                        }
                    }, 100);
                }
            });
            // The comparison is case-insensitive, so a saved "default_app" highlights the
            // "Default_APP" row.
            if (packPakage.equalsIgnoreCase(SELECT_ICON_PACK)) {
                GradientDrawable radius_drawable = new GradientDrawable();
                radius_drawable.setColor(getSettingsAccentColor(context, 0.3f));
                appHolder.setBackground(radius_drawable);
            }
        }


    }

    /**
     * The saved state is set before the listener is attached, so the initial check does not fire
     * it. Toggling either way saves the flag and also switches back to system icons, since the
     * adaptive option only shows while no pack is selected.
     */
    void updateAdaptiveSwitch() {

        if (isAdaptiveIcon(context)) {
            adaptiveIconSwitch.setChecked(true);
        } else {
            adaptiveIconSwitch.setChecked(false);
        }

        adaptiveIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAdaptiveIcon(context, isChecked);
                setIconPackStr(context, "default_app");
                SELECT_ICON_PACK = "default_app";
                selectIconPackSetText(SELECT_ICON_PACK);
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
    }
}
