/*
 * Lays out the launcher home screen: fifteen icon slots, a menu for empty slots, a first-launch
 * showcase for the settings button, and a configurable pulse animation. appIconsLayReload discards
 * and recreates every slot inside the static app_icons_lay, gives each an id equal to its child
 * index, and places them by RelativeLayout rules as two mirrored five-slot arcs plus a bottom row.
 * showEmptyBoxPopup either hands a slot index to MyPopUpWindow or turns that slot's entry in the
 * saved "home_array_new" list into a folder, then broadcasts a reload. Every size and margin is a
 * percentage of the static w or h, and context and app_icons_lay must be set before these methods
 * run.
 */
package zennotec.launcher.jarvis;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import java.util.ArrayList;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * The view fields are static so that static methods such as startEndPulseEffect can reach them
 * without an instance; each reload or restart replaces what they point to.
 */
public class HomeFragment extends Fragment implements View.OnDragListener{


    /**
     * The PulsatorLayout currently attached to pulse_lay. It stays null until the pulse is first
     * switched on, and it is replaced on every later switch-on.
     */
    private static PulsatorLayout pulseEffect;
    /**
     * Host for the pulse view; startEndPulseEffect does nothing at all while this is null.
     */
    private static RelativeLayout pulse_lay;
    /**
     * Target of the first-launch showcase; the delayed runnable gives up if this is still null
     * when it fires.
     */
    private static ImageView settings_2;

    /**
     * Base for icon sizes, horizontal margins, corner radii and stroke widths, and also for icon
     * heights, since heights are derived from the same value.
     */
    public static int w;
    /**
     * Base for the bottom-row margins and the empty-slot popup height.
     */
    public static int h;

    /**
     * Used to build every view and to read settings; it must be non-null before any instance
     * method here runs.
     */
    Context context;

    /**
     * The most recent empty-slot popup. Its item listeners dismiss whatever this field holds at
     * click time, which is always the popup created by the latest showEmptyBoxPopup call.
     */
    PopupWindow popupWindow;


    /**
     * Slot order matters: appIconsLayReload adds them in this order and uses the child index as
     * the id, so app_container_no_more gets id 12, app_container_14 gets id 13 and
     * app_container_15 gets id 14.
     */
    public static RelativeLayout app_container_1,app_container_2,app_container_3,app_container_4,app_container_5,app_container_6,app_container_7,app_container_8,app_container_9,app_container_10,app_container_11,
            app_container_12,app_container_no_more,app_container_14,app_container_15;

    /**
     * Parent of all fifteen slots; it must be non-null before appIconsLayReload is called.
     */
    public static RelativeLayout app_icons_lay;



    /**
     * Rebuilds the slot views from scratch. Any children, listeners or references held on the old
     * containers are lost, because the static fields are re-pointed at new, empty views.
     */
    void appIconsLayReload(){

        app_icons_lay.removeAllViews();


        // New instances on each call; after this the previous containers are no longer attached to
        // app_icons_lay.
        app_container_1 = new RelativeLayout(context);
        app_container_2 = new RelativeLayout(context);
        app_container_3 = new RelativeLayout(context);
        app_container_4 = new RelativeLayout(context);
        app_container_5 = new RelativeLayout(context);
        app_container_6 = new RelativeLayout(context);
        app_container_7 = new RelativeLayout(context);
        app_container_8 = new RelativeLayout(context);
        app_container_9 = new RelativeLayout(context);
        app_container_10 = new RelativeLayout(context);
        app_container_11 = new RelativeLayout(context);
        app_container_12 = new RelativeLayout(context);
        app_container_no_more = new RelativeLayout(context);
        app_container_14 = new RelativeLayout(context);
        app_container_15 = new RelativeLayout(context);

        // The order of these addView calls sets each child's index, and the loop below turns that
        // index into the id used by the ABOVE and BELOW rules.
        app_icons_lay.addView(app_container_1);
        app_icons_lay.addView(app_container_2);
        app_icons_lay.addView(app_container_3);
        app_icons_lay.addView(app_container_4);
        app_icons_lay.addView(app_container_5);
        app_icons_lay.addView(app_container_6);
        app_icons_lay.addView(app_container_7);
        app_icons_lay.addView(app_container_8);
        app_icons_lay.addView(app_container_9);
        app_icons_lay.addView(app_container_10);
        app_icons_lay.addView(app_container_11);
        app_icons_lay.addView(app_container_12);
        app_icons_lay.addView(app_container_no_more);
        app_icons_lay.addView(app_container_14);
        app_icons_lay.addView(app_container_15);

        // INVISIBLE rather than GONE, so this slot is still measured and laid out while not being
        // drawn.
        app_container_no_more.setVisibility(View.INVISIBLE);


        app_container_1.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_2.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_3.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_4.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_5.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_6.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_7.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_8.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_9.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_10.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_no_more.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_12.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_14.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_11.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_15.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));


        // ids follow the child order so the layout rules below can refer to them
        for (int i=0;i<app_icons_lay.getChildCount();i++){
            ((RelativeLayout)app_icons_lay.getChildAt(i)).setId(i);
        }


        //set Size
        int width_height = Constants.appIconSize(context) * w / 100;
        // This is the slot height. In text-only mode the width grows by 30% and the height becomes
        // 70% of that enlarged width. For example, with appIconSize 15 and w 1080 the base is 162;
        // text-only mode gives a width of 210 (210.6 truncated) and a height of 147. Integer
        // division truncates at every step.
        int width_height_2 = Constants.appIconSize(context) * w / 100;
        if (Constants.isTextOnlyMode(context)){
            width_height = width_height * 130/100;
            width_height_2 = width_height* 70/100;
        }
        // The left column is a chain: 1 above 2, 2 above 3, 3 vertically centred, 4 below 3, 5
        // below 4. Start margins of 25%, 12%, 5%, 12% and 25% of w bend the chain into an arc
        // bulging toward the screen edge; with w 1080 these are 270, 129, 54, 129 and 270 px.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams1.addRule(RelativeLayout.ABOVE, app_container_2.getId());
        layoutParams1.setMargins(w * 25/100,0,0,w /100);
        app_container_1.setLayoutParams(layoutParams1);

        // The params variable names do not follow the container numbers: layoutParams7 is applied
        // to container 6, layoutParams9 to container 7 and layoutParams95 to container 9. The
        // right column mirrors the left one using end margins.
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams7.addRule(RelativeLayout.ABOVE, app_container_7.getId());
        layoutParams7.setMargins(0,0,w *25/100,w /100);
        app_container_6.setLayoutParams(layoutParams7);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams2.addRule(RelativeLayout.ABOVE, app_container_3.getId());
        layoutParams2.setMargins(w * 12/100,0,0,w * 3/100);
        app_container_2.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams9.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams9.addRule(RelativeLayout.ABOVE, app_container_8.getId());
        layoutParams9.setMargins(0,0,w * 12/100,w * 3/100);
        app_container_7.setLayoutParams(layoutParams9);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Container 3 anchors the left column; every other left slot is positioned relative to it
        // through the ids set earlier, so those ids must exist before these rules are added.
        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams3.setMargins(w * 5/100,0,0,0);
        app_container_3.setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Container 8 anchors the right column in the same way that container 3 anchors the left.
        layoutParams8.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams8.setMargins(0,0,w * 5 /100,0);
        app_container_8.setLayoutParams(layoutParams8);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams4.addRule(RelativeLayout.BELOW, app_container_3.getId());
        layoutParams4.setMargins(w * 12/100,w * 3/100,0,0);
        app_container_4.setLayoutParams(layoutParams4);

        RelativeLayout.LayoutParams layoutParams95 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams95.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams95.addRule(RelativeLayout.BELOW, app_container_8.getId());
        layoutParams95.setMargins(0,w * 3/100,w * 12/100,0);
        app_container_9.setLayoutParams(layoutParams95);

        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams5.addRule(RelativeLayout.BELOW, app_container_4.getId());
        layoutParams5.setMargins(w * 25/100,w /100,0,0);
        app_container_5.setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams10.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams10.addRule(RelativeLayout.BELOW, app_container_9.getId());
        layoutParams10.setMargins(0,w /100,w * 25/100,0);
        app_container_10.setLayoutParams(layoutParams10);

        // The hidden slot is horizontally centred on the bottom edge with a margin of h/200, for
        // example 11 px when h is 2340.
        RelativeLayout.LayoutParams layoutParamsno_more = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParamsno_more.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsno_more.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // Align with bottom of parent
        layoutParamsno_more.setMargins(0, 0, 0, h / 200);
        app_container_no_more.setLayoutParams(layoutParamsno_more);

        // The corner slots form two rows. Slots 11 and 15 sit h*8/100 above the bottom and 2% of w
        // in from the sides, while slots 12 and 14 sit h/100 above the bottom and 12% of w in.
        // With h 2340 the two bottom margins are 187 and 23 px.
        RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams11.setMargins(w * 2/100, 0, 0, h * 8 /100);
        app_container_11.setLayoutParams(layoutParams11);

        RelativeLayout.LayoutParams layoutParams15 = new RelativeLayout.LayoutParams(width_height, width_height_2);
        layoutParams15.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams15.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams15.setMargins(w / 100, 0, w * 2/100, h * 8 /100);
        app_container_15.setLayoutParams(layoutParams15);

        RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams12.setMargins(w * 12/100,0,0, h /100);
        app_container_12.setLayoutParams(layoutParams12);

        RelativeLayout.LayoutParams layoutParams14 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams14.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams14.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams14.setMargins(0,0,w * 12/100, h /100);
        app_container_14.setLayoutParams(layoutParams14);

    }



    /**
     * Shows a two-item menu under anchorView for the slot at index array_no in "home_array_new".
     * That index must be valid for the saved list, or the folder action throws when it reads the
     * entry.
     */
    private void showEmptyBoxPopup(View anchorView, int array_no) {
        Typeface typeface = Constants.getTypeface(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a root, so the popup's size comes from the PopupWindow constructor
        // below rather than from the layout's root params.
        View popupView = inflater.inflate(R.layout.popup_list, null);

        // Find the container for the popup items
        LinearLayout container = popupView.findViewById(R.id.popup_container);

        // Define the items for the popup menu
        int[] icons = {R.drawable.baseline_apps_24, R.drawable.folder_icon_small};
        // Parallel to icons: index 0 adds an app and index 1 makes a folder, and the click
        // listener switches on that same index.
        String[] texts = {context.getString(R.string.add_app), context.getString(R.string.make_folder)};

        // Add items to the popup menu
        for (int i = 0; i < icons.length; i++) {
            View popupItemView = inflater.inflate(R.layout.popup_item, container, false);

            ImageView icon = popupItemView.findViewById(R.id.item_icon);
            TextView text = popupItemView.findViewById(R.id.item_text);
            text.setTypeface(typeface);
            icon.setImageResource(icons[i]);
            text.setText(texts[i]);

            int finalI = i; // Use final or effectively final variable for lambda
            popupItemView.setOnClickListener(v -> {
                // Handle click on each item
                if (finalI == 0) {
                    // Only the slot index is passed on; how the chosen app is stored is handled by
                    // MyPopUpWindow.
                    MyPopUpWindow.selectHomeApp(context,array_no,false);
                }
                if (finalI == 1) {
                    ArrayHelper arrayHelper = new ArrayHelper(context);

                    // Entries are stored as "type//value" strings; a folder entry is written in
                    // the same form with a generated key as its value.
                    ArrayList<String> alphaArray = arrayHelper.getArray("home_array_new");

                    String item = alphaArray.get(array_no);

                    String[] itemArray = item.split("//");

                    // An entry without the "//" separator, such as an empty string, splits into
                    // one part and is left untouched, so no folder is created and no reload is
                    // broadcast.
                    if (itemArray.length > 1){

                        String type = itemArray[0];

                        // A random 10-character key names the new folder's own saved list.
                        String uniqueFolderString  = Constants.generateRandomString(10);

                        // IF IT IS APP
                        if (type.equalsIgnoreCase(Constants.TAG_APP)){
                            String add_app_folder = Constants.TAG_APP+"//"+itemArray[1]+"//"+itemArray[1];
                            ArrayList<String> folder_array_list = new ArrayList<>();
                            folder_array_list.add(add_app_folder);
                            arrayHelper.saveArray(uniqueFolderString, folder_array_list);
                        }


                        String folder_string = Constants.TAG_FOLDER + "//" + uniqueFolderString;

                        // The entry is replaced at the same index, so every other slot keeps its
                        // position.
                        alphaArray.set(array_no,folder_string);

                        arrayHelper.saveArray("home_array_new", alphaArray);

                        // This is sent only after the save, so a reload triggered by the broadcast
                        // reads the updated list.
                        MyBroadcast.loadHomeIcon(context);


                    }

                }
                // Close the popup once the item has been handled
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            });

            container.addView(popupItemView);
        }

        // Create the popup window
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                h * 15/100,
                true);  // Focusable

        // Set background (transparent to allow for custom layout background)
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set outside touchable
        popupWindow.setOutsideTouchable(true);

        // Set elevation for shadow
        popupWindow.setElevation(8f);

        // Create a custom background with rounded corners
        GradientDrawable background = new GradientDrawable();
        // The container, not the window, draws the visible background; the window's own background
        // is transparent.
        background.setColor(Constants.getSettingsAccentColor(context, 0.08f)); // Background color
        // For example, w 1080 gives a 32 px radius.
        background.setCornerRadius(w * 3 / 100); // Rounded corners
        // The stroke is w/400 px wide, for example 2 px at w 1080; integer division makes it 0
        // when w is below 400.
        background.setStroke(w / 400, Color.parseColor("#20efefef")); // Border color and thickness

        // Apply the custom background to the container
        container.setBackground(background);

        // Determine the position to show the popup
        popupWindow.showAsDropDown(anchorView, 0, 10); // Y offset
    }


    /**
     * Opens a dialog that only shows the widgets layout; no listeners or data are attached to it
     * here.
     */
    private void showHomePageWidgets(){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.home_page_widgets);
        dialog.show();
    }



    /**
     * Builds a 40%-of-w-wide vertical menu of three rows, each 10% of w tall. Only the widgets row
     * gets a click listener here.
     */
    private void showHomePopSettings(){
    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(w * 40/100,w *20/100));
    linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(Color.parseColor("#111111"));
        shape.setCornerRadius(w*3/100);
        shape.setStroke(w/300, Constants.getColor2(context));
        linearLayout.setBackground(shape);

        TextView add_apps_ = new TextView(context);
    add_apps_.setText(getString(R.string.add_apps));
    add_apps_.setLayoutParams(new LinearLayout.LayoutParams(w * 40/100,w * 10/100));
        add_apps_.setGravity(Gravity.CENTER);
        add_apps_.setTypeface(Constants.getTypeface(context));
        add_apps_.setTextColor(Color.WHITE);
        linearLayout.addView(add_apps_);



        TextView customise_home = new TextView(context);
        customise_home.setText(getString(R.string.customise_home));
        customise_home.setLayoutParams(new LinearLayout.LayoutParams(w * 40/100,w * 10/100));
        customise_home.setGravity(Gravity.CENTER);
        customise_home.setTypeface(Constants.getTypeface(context));
        customise_home.setTextColor(Color.WHITE);
        linearLayout.addView(customise_home);

        TextView home_page_widget = new TextView(context);
        home_page_widget.setText(getString(R.string.home_page_widget));
        home_page_widget.setLayoutParams(new LinearLayout.LayoutParams(w * 40/100,w * 10/100));
        home_page_widget.setGravity(Gravity.CENTER);
        home_page_widget.setTypeface(Constants.getTypeface(context));
        home_page_widget.setTextColor(Color.WHITE);
        linearLayout.addView(home_page_widget);

        // This local variable shadows the popupWindow field, so the dismiss call in
        // showEmptyBoxPopup never affects this window. Its height of 30% of w fits the three 10%
        // rows.
        final PopupWindow popupWindow = new PopupWindow(linearLayout,w * 40/100,w * 30/100,true);


        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }


        home_page_widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the widgets dialog on each click, without closing this menu first.
                showHomePageWidgets();
            }
        });



    }


    /**
     * Waits two seconds, then, on first launch only, highlights settings_2 with a showcase.
     * Tapping it opens SettingsPage and clears the flag. The delay lets the fragment finish
     * attaching, and the guard handles the case where it has detached in the meantime.
     */
    private void showSettingsShowcaseAndOpen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay
                if (!isAdded() || context == null || settings_2 == null) return;

                // Captured by the listener below, which writes the flag through this same
                // instance.
                SharedPreferences prefs = MyApplication.getPrefs(context);

                // A missing key counts as a first launch, so the showcase appears until the flag
                // has been written false.
                boolean isFirstLaunch = prefs.getBoolean("first_launch", true);
                if (!isFirstLaunch || getActivity() == null) return;

                TapTargetView.showFor(getActivity(),
                        TapTarget.forView(settings_2, getString(R.string.settings_str), getString(R.string.customize_your_launcher_here))
                                .outerCircleColor(R.color.settings_back_light)
                                .targetCircleColor(android.R.color.white)
                                .textColor(android.R.color.white)
                                .titleTextSize(20)
                                .descriptionTextSize(16)
                                .cancelable(false)
                                .tintTarget(true),
                        new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                                // Settings opens before the flag is cleared. Because the showcase
                                // is not cancelable, the flag is only written when the user taps
                                // the target, so the showcase shows again on every call until
                                // then.
                                Intent intent = new Intent(context, SettingsPage.class);
                                startActivity(intent);


                                // apply writes the flag asynchronously; a later check in the same
                                // process still sees false through this preferences object.
                                prefs.edit().putBoolean("first_launch", false).apply();
                            }
                        });
            }
        }, 2000);
    }


    /**
     * Static, so settings screens can restart or stop the pulse without a fragment instance. It
     * uses the static pulse_lay and w, does nothing until pulse_lay is set, and each "on" call
     * tears down the old pulse and builds a new one from the current settings.
     */
    public static void startEndPulseEffect(Context context1) {



        if (pulse_lay != null){
            if (Constants.getPulseOnOff(context1)){
                // The old view is detached before it is stopped and replaced, so only one pulse
                // view is ever attached.
                pulse_lay.removeAllViews();
                if (pulseEffect != null){
                    pulseEffect.stop();
                    pulseEffect = null;
                }

                // Create a new pulse effect layout and set up parameters
                pulseEffect = new PulsatorLayout(context1);
                // Percentage of w used for both sides of the pulse view; for example, 50 with w
                // 1080 gives a 540 px square.
                int sizePercent = Constants.getPulseSize(context1);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        sizePercent * w / 100,
                        sizePercent * w / 100
                );
                pulseEffect.setLayoutParams(params);

                // Set the customized pulse color, duration and count
                int customColor = Constants.getPulseColor(context1);
                int duration = Constants.getPulseDuration(context1);
                int count = Constants.getPulseCount(context1);

                // Apply the properties to pulseEffect
                pulseEffect.setColor(customColor);
                pulseEffect.setDuration(duration); // Duration in milliseconds
                pulseEffect.setCount(count);       // Number of pulses
                pulseEffect.start();               // Start the pulse effect


                // Add the pulse layout to the main layout
                pulse_lay.addView(pulseEffect);
            }
            else {
                // pulseEffect is stopped but not set to null here, so the next "on" call stops it
                // again before replacing it.
                if (pulseEffect != null){
                    pulseEffect.stop();
                }
                pulse_lay.removeAllViews();

            }
        }
    }

    public static void startChargingAnimation() {
    }


    public static void stopCharging() {
    }



}
