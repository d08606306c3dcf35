/*
 * Builds the launcher's home grid by turning a saved list of slot entries into views inside
 * fourteen fixed RelativeLayout containers. loadHome reads settings and the stored list, prunes
 * entries whose packages are gone, writes the cleaned list back, then fills each slot as an empty
 * placeholder, an app icon or label, or a folder preview. Each slot gets its own listeners for
 * clicks, long-press drags and taps that launch apps. The static containers, globalV,
 * globalFLowLay and swipeCatcher are shared across the class. w and h must be set in onAttach
 * before any layout sizes are worked out.
 */
package zennotec.launcher.jarvis;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.utils.ArcTextView2;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.IconTintUtils;
import zennotec.launcher.jarvis.utils.SwipeCatcher;
import com.google.android.material.imageview.ShapeableImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nex3z.flowlayout.FlowLayout;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Suppresses lint for the raw touch listeners on app slots, which handle taps themselves instead
 * of going through performClick.
 */
@SuppressLint({"ClickableViewAccessibility", "ResourceAsColor"})
public class HomeFragment extends Fragment implements View.OnDragListener {

    // Screen size in portrait terms, set in onAttach and used as the base for every
    // percentage-based size below.
    public static int w, h;
    // Slot containers indexed by position, numbered 1 to 12, then 14 and 15. Being static, they
    // are shared by every instance and reachable from other classes.
    public static RelativeLayout app_container_1, app_container_2, app_container_3, app_container_4, app_container_5, app_container_6, app_container_7, app_container_8, app_container_9, app_container_10, app_container_11, app_container_12, app_container_14, app_container_15;
    RelativeLayout top_drag_view;

    // Read from Constants at the start of each loadHome, so a settings change takes effect on the
    // next reload.
    boolean showAppName, iconSyncMode;
    Context context;
    Typeface typeface;
    // Set when a folder opens, to the folder's slot layout and its preview FlowLayout, so the zoom
    // effect and later code can refer to them.
    public static View globalV;
    public static ViewGroup globalFLowLay;
    // Package and activity of the item being dragged. For empty slots they are set to
    // Constants.TAG_EMPTY; for folders globalPName is set to Constants.TAG_FOLDER.
    String globalLName = "", globalPName = "";
    // Index of the slot where the current drag started.
    int location = 0;
    // Saved home entries in slot order: entry i fills homeIconsLays.get(i).
    ArrayList<String> homeAppsList;
    // Rebuilt on every loadHome so its order matches the numbering of the static containers.
    ArrayList<RelativeLayout> homeIconsLays;
    public static SwipeCatcher swipeCatcher;
    // Icon pack setting passed to every icon load. The value "default_app" selects round
    // RoundedImageView icons.
    String iconPackStr = "";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;

        // These first reads are always overwritten by the orientation branch below.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        // Swaps the metrics in landscape so w is always the portrait width. For example, 2340x1080
        // in landscape gives w=1080 and h=2340.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        }

    }


    // Runs from a posted Runnable. The isAdded and context check skips the load if the fragment
    // was detached before the post ran.
    void loadAppIconInBackground(String pkgName, String lName, ImageView imageView, UserHandle userHandle) {

        if(isAdded() && context != null){
            Constants.loadAppIconAsync(context, pkgName, lName, iconPackStr, imageView, userHandle);
        }

    }


    void loadGlobalSearchFragment() {

        // Clears old views from the top area before the child fragment manager puts
        // GlobalSearchFrag into it under the tag "top_view".
        top_drag_view.removeAllViews();
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        Fragment myFragment = new GlobalSearchFrag();
        ft.replace(R.id.top_drag_view, myFragment, "top_view");
        // Unlike commit, commitAllowingStateLoss does not throw if the host state has already been
        // saved.
        ft.commitAllowingStateLoss();

    }


    void loadHome() {

        // Settings are read once per reload, and later steps use these local copies and fields.
        iconSyncMode = Constants.isIconSyncMode(context);

        showAppName = Constants.isShowAppNameHome(context);

        int color1 = Constants.getColor1(context);

        Typeface font = Constants.getTypeface(context);
        typeface=font;

        int appsTintColor = Constants.getAppsTintColor(context);

        iconPackStr = Constants.getIconPackStr(context);

        // Clears the list and reloads it from storage under "home_array_new", so repeated calls
        // never add duplicate entries.
        homeAppsList.clear();
        ArrayHelper arrayHelper = new ArrayHelper(context);
        String key = "home_array_new";

        ArrayList<String> list = arrayHelper.getArray(key);
        this.homeAppsList.addAll(list);
        ListIterator<String> it;

        // Runs before the containers are gathered below, so homeIconsLays picks up whatever the
        // static fields hold after this call.
        appIconsLayReload();

        // Entry i maps to index i here. Because app_container_13 is absent, list index 12 is
        // container 14 and index 13 is container 15.
        homeIconsLays = new ArrayList<>();
        homeIconsLays.clear();
        homeIconsLays.add(app_container_1);
        homeIconsLays.add(app_container_2);
        homeIconsLays.add(app_container_3);
        homeIconsLays.add(app_container_4);
        homeIconsLays.add(app_container_5);
        homeIconsLays.add(app_container_6);
        homeIconsLays.add(app_container_7);
        homeIconsLays.add(app_container_8);
        homeIconsLays.add(app_container_9);
        homeIconsLays.add(app_container_10);
        homeIconsLays.add(app_container_11);
        homeIconsLays.add(app_container_12);
        homeIconsLays.add(app_container_14);
        homeIconsLays.add(app_container_15);

        // On tablets every container shrinks to 0.85 and gets padding. The loop at the end of this
        // method resets the scale of every slot that has an entry, so the 0.85 only stays on slots
        // beyond the list's length.
        if (Constants.isTab(context)) {

            // For example, w=1080 gives a padding of 5 px.
            int padding = w / 200;

            app_container_1.setScaleX(0.85f);
            app_container_1.setScaleY(0.85f);
            app_container_2.setScaleX(0.85f);
            app_container_2.setScaleY(0.85f);
            app_container_3.setScaleX(0.85f);
            app_container_3.setScaleY(0.85f);
            app_container_4.setScaleX(0.85f);
            app_container_4.setScaleY(0.85f);
            app_container_5.setScaleX(0.85f);
            app_container_5.setScaleY(0.85f);
            app_container_6.setScaleX(0.85f);
            app_container_6.setScaleY(0.85f);
            app_container_7.setScaleX(0.85f);
            app_container_7.setScaleY(0.85f);
            app_container_8.setScaleX(0.85f);
            app_container_8.setScaleY(0.85f);
            app_container_9.setScaleX(0.85f);
            app_container_9.setScaleY(0.85f);
            app_container_10.setScaleX(0.85f);
            app_container_10.setScaleY(0.85f);
            app_container_11.setScaleX(0.85f);
            app_container_11.setScaleY(0.85f);
            app_container_12.setScaleX(0.85f);
            app_container_12.setScaleY(0.85f);
            app_container_14.setScaleX(0.85f);
            app_container_14.setScaleY(0.85f);
            app_container_15.setScaleX(0.85f);
            app_container_15.setScaleY(0.85f);
            
            app_container_1.setPadding(padding, padding, padding, padding);
            app_container_2.setPadding(padding, padding, padding, padding);
            app_container_3.setPadding(padding, padding, padding, padding);
            app_container_4.setPadding(padding, padding, padding, padding);
            app_container_5.setPadding(padding, padding, padding, padding);
            app_container_6.setPadding(padding, padding, padding, padding);
            app_container_7.setPadding(padding, padding, padding, padding);
            app_container_8.setPadding(padding, padding, padding, padding);
            app_container_9.setPadding(padding, padding, padding, padding);
            app_container_10.setPadding(padding, padding, padding, padding);
            app_container_11.setPadding(padding, padding, padding, padding);
            app_container_12.setPadding(padding, padding, padding, padding);
            app_container_14.setPadding(padding, padding, padding, padding);
            app_container_15.setPadding(padding, padding, padding, padding);

        }

        // Removes views and animations left from the last render so that a reload never stacks
        // duplicate icons.
        for (int i = 0; i < homeIconsLays.size(); i++) {
            RelativeLayout layout = homeIconsLays.get(i);
            layout.clearAnimation();
            layout.removeAllViews();
        }


        // First pass. Entries are cleaned in place through the iterator, and the list is saved
        // before anything is drawn.
        it = homeAppsList.listIterator();
        while (it.hasNext()) {

            String value = it.next();
            // Entries are "//"-separated: type first, then package, activity and an optional user
            // id for apps, or the folder name for folders.
            String[] folderValue = value.split("//");
            // A folder's own stored array is filtered: items are removed when their package is not
            // found or when it is on the hidden-apps list.
            if (folderValue[0].equalsIgnoreCase(Constants.TAG_FOLDER)) {

                String folderName = folderValue[1];
                ArrayList<String> folderValArray = arrayHelper.getArray(folderName);
                ListIterator<String> it_folderVal = folderValArray.listIterator();
                while (it_folderVal.hasNext()) {
                    String item = it_folderVal.next();
                    String[] itemVal = item.split("//");
                    // itemVal[1] is the package field of a folder item.
                    if (Constants.isPackageExisted(context, itemVal[1])) {
                        //no need to remove this app

                        if (Constants.getHiddenAppsList(context).contains(itemVal[1])) {
                            //remove this app
                            it_folderVal.remove();
                        }

                    } else {
                        // remove this app
                        it_folderVal.remove();
                    }
                }

                // Writes the filtered folder contents back under the folder's own name as the key.
                arrayHelper.saveArray(folderName, folderValArray);

            } else {

                // A home app whose package is not found is replaced with an empty placeholder
                // rather than removed, so the entries after it keep their slot positions.
                if (Constants.isPackageExisted(context, folderValue[1])) {
                    //no need to remove this app
                } else {
                    // remove or replace this app
                    it.set(Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
                }

            }

        }

        // Stores the cleaned list. The second pass below draws from this same in-memory list.
        arrayHelper.saveArray(key, homeAppsList);


        // Second pass. The entry type picks one of three builders for slot i: empty, app or
        // folder.
        for (int i = 0; i < homeAppsList.size(); i++) {

            String value = homeAppsList.get(i);
            Log.e("home_app_item", value);
            String[] homeValArray = value.split("//");

            // An empty slot holds only a blank ImageView that takes up space. It acts as a drop
            // target, opens a popup on click and can be dragged.
            if (homeValArray[0].equalsIgnoreCase(Constants.TAG_EMPTY)) {      // empty container

                RelativeLayout layout = homeIconsLays.get(i);

                ImageView img = new ImageView(context);
                // For example, w=1080 gives 1080*13/100 = 140 px square.
                RelativeLayout.LayoutParams layoutParams123 = new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100);
                img.setLayoutParams(layoutParams123);
                layout.addView(img);
                img.setId(i);

                // "HOME_APPS_STILL_TAG" marks a slot at rest. A drag switches it to
                // "HOME_APPS_DRAG_TAG" and hides the source slot.
                layout.setTag("HOME_APPS_STILL_TAG");
                layout.setOnDragListener(HomeFragment.this);

                int finalI1 = i;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEmptyBoxPopup(layout, finalI1);
                    }
                });

                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        View.DragShadowBuilder myShadow = new MyDragShadowBuilder(layout);
                        // The layout itself is passed as local state, so the drop side can get the
                        // source view from the drag event.
                        layout.startDrag(null, myShadow, layout, 0);
                        layout.setVisibility(View.INVISIBLE);
                        layout.setTag("HOME_APPS_DRAG_TAG");
                        globalPName=Constants.TAG_EMPTY;
                        globalLName=Constants.TAG_EMPTY;
                        location = finalI1;
                        layout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                        // Called with the source slot index at the start of every drag, for empty,
                        // app and folder slots alike.
                        splitJarvisIcon(context, finalI1);

                        return true;

                    }
                });

            } else if(homeValArray[0].equalsIgnoreCase(Constants.TAG_APP)) {


                //app

                String pNameValue=homeValArray[1];
                String lNameValue=homeValArray[2];
                UserHandle userHandle=null;

                // A fourth field, when present, holds a user id that Constants.parseUserHandle
                // turns into a UserHandle for launching in another profile.
                if(homeValArray.length>3){
                    userHandle = Constants.parseUserHandle(context, homeValArray[3]); // Extract the identifier
                }

                RelativeLayout layout = homeIconsLays.get(i);
                layout.removeAllViews();

                // Text-only mode shows up to two centred lines of the app's label instead of an
                // icon.
                if (Constants.isTextOnlyMode(context)) {
                    TextView textView = new TextView(context);
                    textView.setTextColor(Constants.getColor2(context));
                    textView.setTypeface(font);
                    textView.setSingleLine(false);
                    textView.setMaxLines(2);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    Constants.addGlowToText(context, textView, Constants.getColor2(context));
                    // The label comes from PackageManager. If the package is not found, the stored
                    // activity name is shown instead.
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pNameValue, 0);
                        String nam = packageManager.getApplicationLabel(applicationInfo).toString();
                        textView.setText(nam);
                    } catch (PackageManager.NameNotFoundException e) {
                        textView.setText(lNameValue);
                    }
                    RelativeLayout.LayoutParams layoutParams123 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams123.addRule(RelativeLayout.CENTER_IN_PARENT);
                    textView.setLayoutParams(layoutParams123);
                    textView.setId(i);
                    layout.addView(textView);

                }else {

                     // When sync mode is off, icons load through the icon-pack path. When it is
                     // on, the app icon is tinted with appsTintColor.
                     if(!iconSyncMode){

                         ImageView img;
                         RelativeLayout.LayoutParams layoutParams123;
                         if(iconPackStr.equalsIgnoreCase("default_app")){
                             img = new RoundedImageView(context);
                             RoundedImageView imageView = (RoundedImageView) img;
                             imageView.setOval(true);
                              // The icon size is a percentage of w. For example, appIconSize 15
                              // and w=1080 give 1080*12/100 = 129 px for the round default pack,
                              // and 118 px for other packs, which subtract 4.
                              layoutParams123 = new RelativeLayout.LayoutParams(w * ((Constants.appIconSize(context)-3)) / 100, w * ((Constants.appIconSize(context)-3)) / 100);
                         }else {
                             img = new ImageView(context);
                             layoutParams123 = new RelativeLayout.LayoutParams(w * ((Constants.appIconSize(context)-4)) / 100, w * ((Constants.appIconSize(context)-4)) / 100);
                         }

                         layoutParams123.addRule(RelativeLayout.CENTER_IN_PARENT);
                         img.setLayoutParams(layoutParams123);
                         img.setId(i);

                         // The load is posted to this thread's looper, so all views are built and
                         // attached first and icons fill in on a later turn.
                         Handler handler = new Handler();
                         UserHandle finalUserHandle = userHandle;
                         handler.post(() -> loadAppIconInBackground(pNameValue, lNameValue, img, finalUserHandle));


                         layout.addView(img);

                     }else {
                      // If the package is not found here, the checked exception is rethrown
                      // unchecked and stops the rest of loadHome.
                      Drawable originalDrawable = null;
                      try {
                          originalDrawable = IconTintUtils.getTintedAppIcon(context, pNameValue, 96, appsTintColor);
                      } catch (PackageManager.NameNotFoundException e) {
                          throw new RuntimeException(e);
                      }

                      ImageView img = new ImageView(context);
                      RelativeLayout.LayoutParams layoutParams123 = new RelativeLayout.LayoutParams(w * ((Constants.appIconSize(context)-4)) / 100, w * ((Constants.appIconSize(context)-4)) / 100);
                      layoutParams123.addRule(RelativeLayout.CENTER_IN_PARENT);
                      img.setLayoutParams(layoutParams123);
                      img.setId(i);
                      layout.addView(img);
                      Drawable finalOriginalDrawable = originalDrawable;
                      // The drawable is set after the ImageView is attached, on the view's next
                      // message.
                      img.post(() -> {
                       img.setImageDrawable(finalOriginalDrawable);
                            });
                    }

                 }

                // The name is drawn as curved ArcTextView2 text above the icon, lowercased and
                // tinted like the icons.
                if (showAppName) {

                    String name = Constants.getAppNameFromComponent(context, pNameValue, lNameValue);

                    ArcTextView2 textView = new ArcTextView2(context);
                    textView.setText(name.toLowerCase());

                    textView.setTextColor(appsTintColor);

                    textView.setScaleX(1.25f);
                    textView.setScaleY(1.25f);

                    // The size is passed in the TextView default unit, sp. For example, w=1080
                    // gives 2160/120 = 18.
                    textView.setTextSize(((w) * 2) / 120);

                        textView.setAlpha(0.8f);

                    layout.addView(textView);

                }


                // App slots are both drop targets and drag sources. Their touch listener below
                // handles taps and long presses, not click listeners.
                layout.setOnDragListener(this);
                layout.setTag("HOME_APPS_STILL_TAG");
                int minimumTouchDistance = ViewConfiguration.get(context).getScaledTouchSlop();
                // Single-element arrays let the lambdas change this state. Each slot gets its own
                // set because they are created inside the loop.
                boolean[] isDragging = {false};
                boolean[] isLongClickWithinThreshold = {false};
                Runnable[] longClickRunnable = {null};

// Set up touch listener
                UserHandle finalUserHandle = userHandle;
                int finalI = i;
                // The listener returns true for down, move and up, so it consumes the whole
                // gesture for this slot.
                layout.setOnTouchListener((view, motionEvent) -> {
                    switch (motionEvent.getAction()) {
                        // On press, the threshold flag is armed and a drag start is scheduled for
                        // the system long-press timeout.
                        case MotionEvent.ACTION_DOWN:
                            isDragging[0] = false;
                            isLongClickWithinThreshold[0] = true;
                            // The drag fires only if the flag is still true when the delay ends.
                            // Moving past the touch slop or lifting the finger clears it.
                            longClickRunnable[0] = () -> {
                                if (isLongClickWithinThreshold[0]) {
                                    isDragging[0] = true;
                                    View.DragShadowBuilder myShadow = new MyDragShadowBuilder(layout);
                                    layout.startDrag(null, myShadow, layout, 0);
                                    layout.setVisibility(View.INVISIBLE);
                                    layout.setTag("HOME_APPS_DRAG_TAG");
                                    globalLName = lNameValue;
                                    globalPName = pNameValue;
                                    globalUserHandle=finalUserHandle;
                                    location = finalI;
                                    layout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                                    splitJarvisIcon(context, finalI);
                                }
                            };
                            // Post delayed action to perform long-click
                            new Handler().postDelayed(longClickRunnable[0], ViewConfiguration.getLongPressTimeout());
                            return true;
                        // Movement beyond getScaledTouchSlop clears the flag, so the pending
                        // Runnable does nothing when it runs.
                        case MotionEvent.ACTION_MOVE:
                            if (longClickRunnable[0] != null) {
                                float dx = motionEvent.getX() - motionEvent.getHistorySize();
                                float dy = motionEvent.getY() - motionEvent.getHistorySize();
                                if (Math.hypot(dx, dy) > minimumTouchDistance) {
                                    // Cancel long-click if movement exceeds threshold
                                    isLongClickWithinThreshold[0] = false;
                                    new Handler().removeCallbacks(longClickRunnable[0]);
                                }
                            }
                            return true;
                        // Clears the flag on release unless a drag has already begun.
                        case MotionEvent.ACTION_UP:
                            // Cancel long-click on release
                            if (longClickRunnable[0] != null && !isDragging[0]) {
                                isLongClickWithinThreshold[0] = false;
                                new Handler().removeCallbacks(longClickRunnable[0]);
                            }
                            // A tap launches the app. That needs no drag and less than the
                            // long-press timeout between down and up. The user-handle overload is
                            // used when the entry names a profile.
                            if (!isDragging[0] && motionEvent.getEventTime() - motionEvent.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                                Constants.fillColorEffect(context, layout);
                                Intent intent = new Intent();
                                String pkg = pNameValue;
                                String cls = lNameValue;
                                intent.setComponent(new ComponentName(pkg, cls));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (finalUserHandle != null) {
                                    Constants.startApp(context, intent, finalUserHandle);
                                } else {
                                    Constants.startApp(context, intent);
                                }
                            }
                            return true;
                    }
                    return false;
                });

                // A notification marker is added hidden to every app slot. Its tag
                // "home_noti_icon" lets it be found and toggled later.
                ImageView monoIcon = notiIcon();
                monoIcon.setVisibility(View.GONE);
                monoIcon.setTag("home_noti_icon");
                layout.addView(monoIcon);

                // The marker is shown only when the notification setting is "on" and
                // MyNotificationService.notiCountsList contains this package.
                if (Constants.isNotification(context).equalsIgnoreCase("on")) {
                    if (MyNotificationService.notiCountsList.contains(pNameValue)) {
                        //show icon
                        monoIcon.setVisibility(View.VISIBLE);
                    } else {
                        //don't show icon
                        monoIcon.setVisibility(View.GONE);
                    }
                }


            } else if (homeValArray[0].equalsIgnoreCase(Constants.TAG_FOLDER)) {      // in home folder

                // A folder entry without a name field is skipped and the slot gets no content.
                if (homeValArray.length > 1) {

                    RelativeLayout layout = homeIconsLays.get(i);

                    FlowLayout flowLayout = new FlowLayout(context);
                    // The preview box is 13% of w, with padding of 1% of w. For example, w=1080
                    // gives 140 px and 10 px.
                    RelativeLayout.LayoutParams layoutParams1111 = new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100);
                    layoutParams1111.addRule(RelativeLayout.CENTER_IN_PARENT);
                    flowLayout.setLayoutParams(layoutParams1111);
                    layout.addView(flowLayout);
                    int padding = w / 100;
                    flowLayout.setPadding(padding, padding, padding, padding);

                    layout.setTag(Constants.FOLDER_TAG_STILL);
                    layout.setOnDragListener(this);
                    layout.setId(i);

                    String folderName = homeValArray[1];

                    // Click opens FolderFragment in the activity's folder_container on the back
                    // stack. It first records the slot and preview in the static fields, then runs
                    // the zoom-in effect.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Constants.fillColorEffect(context, view);

                            FolderFragment newFragment = FolderFragment.newInstance(folderName);

                            // Skips the transaction when the fragment is detached, because
                            // getActivity() or the fragment manager would not be usable.
                            if (getActivity() != null && isAdded()) {

                                if(context==null){
                                    return;
                                }

                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.folder_container, newFragment).addToBackStack(null).commit();

                                globalV = layout;
                                HomeFragment.globalFLowLay = flowLayout;
                                folderZoomInEffect(swipeCatcher, layout, true, flowLayout, 30);

                            }

                        }
                    });

                    int finalI2 = i;
                    // Dragging a folder uses its own tags, Constants.FOLDER_TAG_STILL and
                    // Constants.FOLDER_TAG_DRAG, so a drop can tell a folder from an app.
                    layout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            Constants.fillColorEffect(context, view);

                            // Start the drag action
                            View.DragShadowBuilder myShadow = new MyDragShadowBuilder(layout);
                            layout.startDrag(null, myShadow, layout, 0);

                            // Change the visibility to INVISIBLE
                            layout.setVisibility(View.INVISIBLE);
                            layout.setTag(Constants.FOLDER_TAG_DRAG);

                            // Provide haptic feedback
                            layout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            splitJarvisIcon(context, finalI2);

                            // Store the location or any other necessary information
                            globalPName = Constants.TAG_FOLDER;
                            // Only the type is stored for a folder. globalLName is left over from
                            // whatever set it last.
                            location = finalI2;

                            return true;

                        }
                    });


                    // A folder with no saved items shows a generic folder image, tinted with
                    // color1 by MULTIPLY.
                    ArrayList<String> folderValArray = arrayHelper.getArray(folderName);

                    if (folderValArray.isEmpty()) {
                        ImageView imageView = new ImageView(context);
                        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(w * 11 / 100, w * 11 / 100);
                        imageView.setLayoutParams(layoutParams3);
                        imageView.setImageResource(R.drawable.folder_gpt);
                        imageView.getDrawable().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);
                        imageView.setAlpha(0.8f);
                        flowLayout.addView(imageView);
                    } else {

                        // Builds mini previews from the folder's items in order. Only TAG_APP
                        // items with at least package and activity fields add a view.
                        for (int count = 0; count < folderValArray.size(); count++) {

                            ////showcasing only four logos---------------------

                            String value2 = folderValArray.get(count);
                            String[] folderValArray1 = value2.split("//");
                            if (folderValArray1.length > 1) {

                                if (folderValArray1[0].equalsIgnoreCase(Constants.TAG_APP)) {
                                    if (folderValArray1.length > 2) {

                                        String pNameValue = folderValArray1[1];
                                        String lNameValue = folderValArray1[2];
                                        UserHandle userHandle = null;

                                        if(folderValArray1.length>3){
                                            Log.e("folder_item", value2);
                                            // Parse user handle
                                            userHandle = Constants.parseUserHandle(context, folderValArray1[3]); // Extract the identifier
                                        }

                                        // In text-only mode each preview is the first letter of
                                        // the app name. Names of length 1 or less add nothing.
                                        if (Constants.isTextOnlyMode(context)) {

                                            String appName = Constants.getAppNameFromPackage(context, pNameValue);

                                            if (appName.length() > 1) {
                                                appName = appName.substring(0, 1);

                                                TextView appNameTextView = new TextView(context);
                                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(w * 5 / 100, w * 5 / 100);
                                                layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                                                layoutParams1.setMargins(3, 3, 3, 3);
                                                appNameTextView.setLayoutParams(layoutParams1);
                                                appNameTextView.setGravity(Gravity.CENTER);
                                                appNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                                appNameTextView.setText(appName);
                                                appNameTextView.setTextColor(Constants.getColor2(context));
                                                flowLayout.addView(appNameTextView);
                                                appNameTextView.setTypeface(font);

                                            }

                                        }else {
                                            // Construct a ShapeableImageView
                                            // use some rounding in it

                                            ShapeableImageView imageView = new ShapeableImageView(context);
                                            // Each mini icon is 5% of w with 3 px margins. For
                                            // example, w=1080 gives 54 px.
                                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(w * 5 / 100, w * 5 / 100);
                                            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            layoutParams1.setMargins(3, 3, 3, 3);
                                            imageView.setLayoutParams(layoutParams1);

                                            UserHandle finalUserHandle2 = userHandle;
                                            // Icon loads are posted and re-check isAdded and
                                            // context, as loadAppIconInBackground does.
                                            Handler handler = new Handler();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(isAdded() && context != null){
                                                        Constants.loadAppIconAsync(context, pNameValue, lNameValue, iconPackStr, imageView, finalUserHandle2);
                                                    }
                                                }
                                            });

                                             flowLayout.addView(imageView);
                                            // Rounds corners by 2% of w. For example, w=1080 gives
                                            // 21 px.
                                            imageView.setShapeAppearanceModel(imageView.getShapeAppearanceModel()
                                                    .toBuilder()
                                                    .setAllCornerSizes(w * 2 / 100) // Adjust corner size as needed
                                                    .build());
                                        }


                                        // Stops after four previews. A folder of six apps shows
                                        // its first four.
                                        if (flowLayout.getChildCount() == 4) {
                                            break;
                                        }

                                    }
                                }


                            }

                            // end showcasing only four logos---------------------

                        }
                    }
                }

            }


            // The user's home icon scale applies to each slot that has an entry, after its content
            // is built.
            RelativeLayout layout = homeIconsLays.get(i);
            layout.setScaleX(Constants.homeIconsSize(context));
            layout.setScaleY(Constants.homeIconsSize(context));

        }

    }

    // Builds a new AllAppsFragment and hands it to redoAllApps under the tag "all_apps_frag". The
    // annotation limits callers to API 24 and up.
    @RequiresApi(api = Build.VERSION_CODES.N)
    void loadingFragments() {

        AllAppsFragment fragment;
        fragment = new AllAppsFragment();
        redoAllApps(fragment, "all_apps_frag");

    }

    // Draws a drag shadow larger than the view it copies, scaling the view's drawing to fit the
    // shadow.
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {
        // Shadow size chosen in onProvideShadowMetrics
        private Point mScaleFactor;
        /**
         * Keeps the view given here, so the builder draws the slot layout that starts the drag.
         */
        public MyDragShadowBuilder(View v) {
            super(v);
        }

        /**
         * Depends on onProvideShadowMetrics having run first, because mScaleFactor stays null
         * until then; the framework calls it before drawing.
         */
        @Override
        public void onDrawShadow(Canvas canvas) {
            canvas.scale(
                    (float) mScaleFactor.x / (float) getView().getWidth(),
                    (float) mScaleFactor.y / (float) getView().getHeight()
            );
            getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // The width grows by half the view's width, and the height also grows by half the
            // width. For example, a 100x80 view gives 150x130.
            int width = getView().getWidth() + (getView().getWidth() / 2);
            int height = getView().getHeight() + (getView().getWidth() / 2);
            outShadowSize.set(width, height);
            // Stores the size for onDrawShadow. The 100x80 example is scaled by 1.5 and 1.625,
            // with the touch point at its centre, (75,65).
            mScaleFactor = outShadowSize;
            outShadowTouchPoint.set(width / 2, height / 2);
        }
    }

}
