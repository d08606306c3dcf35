/*
 * Shows one launcher folder as a grid of app tiles and lets the user launch, reorder, remove, add
 * and configure those apps. The folder is a list of strings saved by ArrayHelper under the folder
 * name; each entry holds a tag, package name, launch name and an optional user handle, joined by
 * "//". loadFolder rebuilds every tile from that saved list. Each edit changes folderList or a
 * freshly read copy, saves it, calls loadFolder again and sets CHANGES_DONE, so onDestroy later
 * asks the home screen to reload its icons. onAttach must run before onCreateView, because every
 * size comes from the screen dimensions it records.
 */
package zennotec.launcher.jarvis;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.settings.EditIconActivity;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;
import zennotec.launcher.jarvis.utils.UninstallActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nex3z.flowlayout.FlowLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The fragment is its own drag listener for the tiles, the background and the settings drop
 * target, so a single onDrag handles all drag events.
 */
public class FolderFragment extends Fragment implements View.OnDragListener {
    /**
     * Set in onAttach. Every size and margin in this class is a percentage of these two values.
     */
    int screenWidth, screenHeight;
    RelativeLayout rootView;
    FlowLayout folder_container;
    ImageView emptyIcon, removeIcon, settingsIcon,imgOptions;
    Context context;
    Typeface typeface;
    /**
     * Static flag, written by both the hold task and ACTION_DRAG_STARTED, so other classes can
     * read whether a drag is under way.
     */
    public static boolean drag_started = false;
    String iconPackString;

    /**
     * Filled in by the hold task just before a drag starts. ACTION_DROP on the settings target
     * reads them to know which app and which list index the sheet is for.
     */
    public  static String globalFolderName="",globalPName="",globalLName="";
    public  static int location;



    /**
     * Percentages used by addItemSettings. On a 1080×2000 screen a row is 2000*6/100 = 120 px
     * tall, and a row without onForce is 1080*55/100 = 594 px wide.
     */
    public static int box_height=6, widht=55;

    /**
     * Static, so it survives until this fragment is destroyed. Every edit sets it, and onDestroy
     * reads it and then resets it.
     */
    private static boolean CHANGES_DONE = false;

    /**
     * Key under which ArrayHelper stores this folder. loadFolder re-reads it from the arguments
     * each time.
     */
    String folderName="";

    ArrayHelper arrayHelper;

    PopupWindow popupWindow;

    /**
     * In-memory copy of the saved entries. A tile's view id equals its index here, which is what
     * the drop handlers depend on.
     */
    ArrayList<String> folderList = new ArrayList<>();

    RelativeLayout folder_root;


    /**
     * Returns the installed label for a package. If the package is not found it logs the stack
     * trace and returns "(unknown)". loadFolder uses it for each tile's caption.
     */
    public static String getAppNameFromPackage(Context context,String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "(unknown)";
        }
        String appName = packageManager.getApplicationLabel(applicationInfo).toString();
        return appName;
    }

    /**
     * Touch state shared by every tile's listener, because only one press is tracked at a time.
     */
    boolean touchedNow = false;
    float initialX, initialY;
    /**
     * Origin of the current drag in ACTION_DRAG_LOCATION. The value 0 means unset, and DROP and
     * ENDED reset it to 0.
     */
    float orignalPointX = 0, orignalPointY = 0;
    /**
     * Set when the finger moves more than 25 px after a press. A release with it set never
     * launches the app.
     */
    boolean cancelLaunch = false;

    /**
     * newInstance is the normal way to create the fragment. The framework also needs a public
     * no-argument constructor to re-create it from saved state.
     */
    public FolderFragment() {

    }

    /**
     * Builds a drag shadow larger than the tile, so the dragged app stays visible under the
     * finger.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        // Size of the drag shadow, used to scale the view when drawing it
        private Point mScaleFactor;

        public MyDragShadowBuilder (View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics (Point size, Point touch) {
            // Worked example: a 100×120 tile gives a shadow of 100+50 = 150 by 120+50 = 170, with
            // the touch point at (75, 85).
            int width, height;

            // Shadow width is one and a half times the view's width
            width = getView().getWidth() + getView().getWidth()/2;

            // Shadow height is the view's height plus half of its width
            height = getView().getHeight() + getView().getWidth()/2;

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set(width, height);

            // Keeps the computed size so onDrawShadow can scale to it. The framework asks for the
            // metrics before it draws the shadow, so this is set in time.
            mScaleFactor = size;

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {

            // Draws the view scaled up to the shadow size
            canvas.scale(
                    (float) mScaleFactor.x / getView().getWidth(),
                    (float) mScaleFactor.y / getView().getHeight()
            );
            getView().draw(canvas);

        }

    }

    LinearLayout settingsLay;

    /**
     * Tags that identify the drop targets in onDrag, as opposed to the still and dragged tile
     * tags.
     */
    String FOLDER_APP_SETTINGS = "FOLDER_APP_SETTINGS";
    String FOLDER_APP_REMOVE = "FOLDER_APP_REMOVE";


    /**
     * Builds one bottom-sheet option row: an icon of 7% of screen width, then a 14 sp label. With
     * onForce the row fills its parent's width; otherwise it is widht percent wide. In both cases
     * it is box_height percent of the screen height tall. With red set, the label turns red and
     * the icon is tinted red with MULTIPLY.
     */
    private static LinearLayout addItemSettings(Activity activity, Drawable icon, int text, boolean red, boolean onForce){
        int width=activity.getResources().getDisplayMetrics().widthPixels;
        int height=activity.getResources().getDisplayMetrics().heightPixels;
        Typeface custom_font = Constants.getTypeface(activity);
        LinearLayout linearLayout = new LinearLayout(activity);
        if(onForce){
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height*box_height/100));
        }
        else {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width*widht/100, height*box_height/100));
        }
        // Horizontal padding of 3% of screen width, e.g. 32 px on a 1080 px screen.
        linearLayout.setPadding(width*3/100, 0, width*3/100, 0);
        ImageView image=new ImageView(activity);
        image.setLayoutParams(new LinearLayout.LayoutParams(width*7/100, width*7/100));
        image.setImageDrawable(icon);
        TextView textView=new TextView(activity);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(width*3/100, 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(custom_font);
        textView.setTextColor(Color.parseColor("#FBFBFB"));
        linearLayout.addView(image);
        linearLayout.addView(textView);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        if(red){
            textView.setTextColor(Color.RED);
            image.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }

        return linearLayout;
    }




    /**
     * Rebuilds the whole grid from storage. It removes all tiles, reloads the list under
     * folderName, and creates one tile per valid entry with touch and drag handling. If the list
     * is empty it shows the placeholder instead. Each edit in this class ends by calling it.
     */
    private void loadFolder() {

        emptyIcon.setVisibility(View.GONE);
        // Old tiles must go first, or reloading would add a second copy of every tile.
        folder_container.removeAllViews();
        if (folderList != null) {
            folderList.clear();
        }

        // Without arguments, folderList stays as the cleared list, so the folder shows as empty.
        if (getArguments() != null) {
            folderName = getArguments().getString("ARG_FOLDER_NAME");
            folderList = arrayHelper.getArray(folderName);
        }

        typeface = Constants.getTypeface(context);
        iconPackString = Constants.getIconPackStr(context);


        // Data
        if (!folderList.isEmpty()) {
            for (int jk = 0; jk < folderList.size(); jk++) {
                // Example: "tag//pkg//pkg.Main" splits into three parts, and a fourth part, if
                // present, is parsed as the user handle. Entries with fewer than three parts get
                // no tile but still use up their index jk. This keeps tile ids equal to list
                // indices.
                String data[] = folderList.get(jk).split("//");
                if (data.length > 2) {
                    String tag=data[0];
                    String pname=data[1];
                    String lname = data[2];

                    UserHandle userHandleToLaunch=null;
                    if (data.length > 3) {
                        userHandleToLaunch=Constants.parseUserHandle(context, data[3]);
                    }

                    // View
                    RelativeLayout appContainer = new RelativeLayout(context);
                    // A tile is 21% of screen width, so about 226 px on a 1080 px screen. Its icon
                    // is 13%, about 140 px, centred in the tile.
                    appContainer.setLayoutParams(new FrameLayout.LayoutParams(screenWidth*21/100, FrameLayout.LayoutParams.WRAP_CONTENT));
                    appContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                    if(!Constants.isTextOnlyMode(context)) {
                        ShapeableImageView icon = new ShapeableImageView(context);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth * 13 / 100, screenWidth * 13 / 100);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        icon.setLayoutParams(params);
                        appContainer.addView(icon);
                        Constants.loadAppIconAsync(context,pname,lname,iconPackString,icon,userHandleToLaunch);
                        // With the "default_app" icon pack selected, icons get a translucent dark
                        // filter.
                        if(Constants.getIconPackStr(context).equalsIgnoreCase("default_app")){
                            icon.setColorFilter(Color.argb(60, 0, 0, 0));
                        }
                        Constants.setAdaptiveShape(context,icon);
                    }


                    TextView appLabel = new TextView(context);

                    appLabel.setTypeface(typeface);
                    appLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                    appLabel.setTextColor(Color.WHITE);
                    RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // A top margin of 14% of screen width puts the label just below the 13% icon
                    // inside the same RelativeLayout.
                    labelParams.setMargins(screenWidth / 100, screenWidth * 14 / 100, screenWidth / 100, screenHeight * 2 / 100);
                    appLabel.setLayoutParams(labelParams);
                    appLabel.setMaxLines(1);
                    appLabel.setEllipsize(TextUtils.TruncateAt.END);
                    appLabel.setText(getAppNameFromPackage(context,pname));

                    appContainer.addView(appLabel);

                    // Text-only mode has no icon, so the label is larger and vertically centred,
                    // and the tile widens to 80% of the screen width. This gives one name per row.
                    if(Constants.isTextOnlyMode(context)) {
                        appLabel.setTextColor(Constants.getColor2(context));
                        appLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        appLabel.setGravity(Gravity.CENTER_VERTICAL);


                        RelativeLayout.LayoutParams labelParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        labelParams2.setMargins(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
                        appLabel.setLayoutParams(labelParams2);
                        appContainer.setLayoutParams(new FrameLayout.LayoutParams(screenWidth * 80 / 100, FrameLayout.LayoutParams.WRAP_CONTENT));
                        appContainer.setGravity(Gravity.CENTER_VERTICAL);
                    }


                    // Marks the tile as a still drop target. The hold task switches the tile to
                    // the drag tag, and onDrag compares both tags to decide whether a drop is a
                    // reorder.
                    appContainer.setTag("IN_FOLDER_STILL_TAG");
                    appContainer.setOnDragListener(this);

                    //To get on Drop position
                    appContainer.setId(jk);

                    folder_container.addView(appContainer);

                    // Copies that the anonymous listener and the hold task can capture.
                    int finalJk = jk;
                    UserHandle finalUserHandle = userHandleToLaunch;
                    appContainer.setOnTouchListener(new View.OnTouchListener() {
                        Runnable updateTask;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // On a press, launch permission is reset, the time is noted, and the
                            // hold task is scheduled for 200 ms later. The touchedNow check passes
                            // on every press because the flag was set just above it.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                cancelLaunch = false;
                                startTime = System.currentTimeMillis();
                                touchedNow = true;
                                if (touchedNow) {
                                    touchedNow = false;
                                    // The hold task runs if the finger stays still for 200 ms. It
                                    // gives haptic feedback, schedules the app popup 500 ms later
                                    // (about 700 ms after the press), records the app in the
                                    // static globals, shows the drop targets, and starts a drag
                                    // with this tile as local state.
                                    updateTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            drag_started = false;
                                            if (getActivity() != null) {
                                                appContainer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                                                // Show the popup after 500ms
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The fragment may have been closed during the 500
                                                        // ms delay, so the popup is shown only while it is
                                                        // still attached.
                                                        if (isAdded() && getActivity() != null) {
                                                            MyPopUpWindow.showPopApp(
                                                                    getActivity(),
                                                                    appContainer,
                                                                    finalJk,
                                                                    initialX,
                                                                    initialY,
                                                                    pname,
                                                                    lname,
                                                                    "",
                                                                    true,
                                                                    false,
                                                                    false
                                                            );
                                                        } else {
                                                            Log.w("appContainerTouch", "Fragment not attached \u2014 skipping showPopApp()");
                                                        }
                                                    }
                                                }, 500);
                                            }

                                            // ACTION_DROP on the settings target reads these,
                                            // because by then this tile's own variables are out of
                                            // reach.
                                            globalPName = pname;
                                            globalLName = lname;
                                            location = finalJk;
                                            globalFolderName = folderName;

                                            showHideSettings(true);

                                            View.DragShadowBuilder shadowBuilder = new MyDragShadowBuilder(appContainer);
                                            // Passing the tile as local state lets onDrag fetch it
                                            // with getLocalState and read its id as the source
                                            // index.
                                            appContainer.startDrag(null, shadowBuilder, appContainer, 0);
                                            // The tile stays hidden while the shadow moves.
                                            // ACTION_DRAG_ENDED makes it visible again.
                                            appContainer.setVisibility(View.INVISIBLE);
                                            appContainer.setTag("IN_FOLDER_DRAG_TAG");
                                        }
                                    };
                                    // A release or movement before 200 ms removes this callback,
                                    // so a quick tap never starts a drag.
                                    oneSecondHandler.postDelayed(updateTask, 200);
                                }
                                // Raw screen coordinates serve as the origin for the 25 px move
                                // check and as the popup anchor.
                                initialY = event.getRawY();
                                initialX = event.getRawX();
                            }

                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                touchedNow = false;
                                endtime = System.currentTimeMillis();
                                // A release within 600 ms of the press, without a move, counts as
                                // a tap: it closes the folder and launches the app. A release
                                // between 200 and 600 ms comes after the drag task has already run.
                                if ((endtime - startTime) < 600 && !cancelLaunch) {
                                    // This cancels the hold task if it is still waiting. Then the
                                    // folder is popped off the back stack, the home zoom effect is
                                    // reversed, and the app opens with the user handle from its
                                    // entry.
                                    oneSecondHandler.removeCallbacks(updateTask);
                                    MyPopUpWindow.hidePopUpView();
                                    if (isAdded() && getActivity() != null) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }

                                    HomeFragment.folderZoomInEffect(HomeFragment.swipeCatcher, HomeFragment.globalV, false, HomeFragment.globalFLowLay, 30);
                                    LaunchApp.launcheActivity(context,pname,lname,finalUserHandle, v);

                                }
                            }

                            // Moving more than 25 px on either axis cancels the hold and blocks
                            // the launch. Example: a press at x=300 moved to x=326 is a swipe. The
                            // block stays in place until the next press resets cancelLaunch.
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                float currentX = event.getRawX();
                                float currentY = event.getRawY();

                                // Detect horizontal swipe
                                if (currentX > initialX + 25 || currentX < initialX - 25) {
                                    oneSecondHandler.removeCallbacks(updateTask);
                                    cancelLaunch = true;
                                }

                                // Detect vertical swipe
                                if (currentY > initialY + 25 || currentY < initialY - 25) {
                                    oneSecondHandler.removeCallbacks(updateTask);
                                    cancelLaunch = true;
                                }
                            }

                            // A cancelled gesture removes the pending hold but leaves cancelLaunch
                            // as it was.
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                oneSecondHandler.removeCallbacks(updateTask);
                            }

                            // Returning true keeps this tile receiving the MOVE and UP events of
                            // the gesture.
                            return true;
                        }


                    });
                }

            }
        } else {
            // No saved entries, so the placeholder icon is shown instead of tiles.
            ifEmptyAddIcon();
        }

        // The options button gets its listener again on each reload. It opens the add-apps and
        // add-collection popup.
        imgOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(imgOptions);  // Launch popup
            }
        });
    }

    /**
     * Shows the placeholder only when folderList is empty. It fades in from 0 to 0.3 alpha over
     * 300 ms, as a square of half the screen width centred in the parent.
     */
    private void ifEmptyAddIcon(){
        if(folderList.isEmpty()){
            emptyIcon.setVisibility(View.VISIBLE);
            emptyIcon.setAlpha(0f);
            emptyIcon.animate().alpha(0.3f).setDuration(300);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(screenWidth*50/100, screenWidth*50/100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            emptyIcon.setLayoutParams(params);
        }
    }



    /**
     * The folder name goes in the arguments bundle, so a fragment re-created by the framework
     * still knows which list to load.
     */
    public static FolderFragment newInstance(String folderName) {
        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putString("ARG_FOLDER_NAME", folderName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before onCreateView and stores the context and pixel sizes that every layout
     * calculation and loadFolder need.
     */
    @Override
    public void onAttach(@NonNull Context thisContext) {
        super.onAttach(thisContext);
        context = thisContext;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Scratch result of the lock check in lockApp, kept in a static field.
     */
    private static boolean isApplocked = false;



    /**
     * Toggles the app lock. A package already in the locked list is unlocked. Otherwise it is
     * locked only when the purchase check passes; if not, the purchase dialog appears.
     */
    private static void lockApp(Context context, String packageName) {
        ArrayList<String> lockedAppsList = Constants.getLockedList(context);

        if (lockedAppsList.contains(packageName)) {
            isApplocked = true;
        } else {
            isApplocked = false;
        }

        if (isApplocked) {
            Constants.unlockApp(context, packageName);
        } else {
            if (Constants.isItemPurchased(context)) {
                Constants.addApptoLock(context, packageName);
            } else {
                Constants.showPrimeDialog(context);
            }
        }


    }



    /**
     * Created in onCreateView and shared by every tile, so removeCallbacks in any touch event can
     * cancel the hold task posted from the press.
     */
    Handler oneSecondHandler;
    ScaleAnimation scaleAnimation;

    /**
     * Press and release times in milliseconds. Their difference decides whether a release counts
     * as a tap.
     */
    long startTime, endtime;

    /**
     * Holds the most recent reorder preview animation from gotoDraggedViewLocation or
     * comeBackToStillView.
     */
    Animation translateAnimation;


    /**
     * Inflates the layout and creates arrayHelper and the handler before loadFolder needs them. It
     * then styles the panel, wires the background tap to close the folder, builds the drop target
     * bar, and finally loads the tiles.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);

        arrayHelper = new ArrayHelper(context);
        oneSecondHandler = new Handler();

        // The system bars turn black while the folder is open. The background-tap handler makes
        // them transparent again after closing.
        if (requireActivity().getWindow() != null) {
            requireActivity().getWindow().setNavigationBarColor(Color.BLACK);
            requireActivity().getWindow().setStatusBarColor(Color.BLACK);
        }
        rootView = view.findViewById(R.id.rootView);
        imgOptions = view.findViewById(R.id.imgOptions);
        // The background also listens for drags, so drag events reach onDrag while the shadow is
        // away from any tile.
        rootView.setOnDragListener(this);
        emptyIcon = view.findViewById(R.id.emptyIcon);
        folder_container = view.findViewById(R.id.folder_container);
        folder_root = view.findViewById(R.id.folder_root);

        // The panel has a corner radius of 3% of screen width and a light accent colour, and fades
        // in over 600 ms.
        GradientDrawable gdthis=new GradientDrawable();
        gdthis.setCornerRadius(screenWidth*3/100);
        gdthis.setColor(Constants.getSettingsAccentColor(context,0.1f));
        folder_root.setBackground(gdthis);
        folder_root.setAlpha(0f);
        folder_root.animate().alpha(1f).setDuration(600);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Margins of 5% on each side and 30% at the bottom. On a 1080×2000 screen that is 54 px
        // and 600 px.
        layoutParams.setMargins(screenWidth*5/100, 0, screenWidth*5/100, screenHeight*30/100);
        folder_root.setLayoutParams(layoutParams);
        folder_root.setPadding(screenWidth*3/100, screenHeight*2/100, screenWidth*3/100, screenHeight*2/100);

        // A tap on the background hides any popup, pops the folder off the back stack and reverses
        // the home zoom. One second later it resets the bar colours.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPopUpWindow.hidePopUpView();
                if (isAdded() && getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                HomeFragment.folderZoomInEffect(HomeFragment.swipeCatcher,HomeFragment.globalV,false,HomeFragment.globalFLowLay, 30);
                // make transparent after 1 second
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed reset runs only if the fragment is still added and has a
                        // context.
                        if(isAdded() && context != null) {
                            if (requireActivity().getWindow() != null) {
                                requireActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
                                requireActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
                            }
                        }
                    }
                },1000);

            }
        });



        // Holder for the drop targets, pinned bottom centre at 15% of screen width tall. It stays
        // GONE until showHideSettings(true) runs when a drag begins.
        settingsLay=new LinearLayout(context);
        RelativeLayout.LayoutParams relativeParams=new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, screenWidth*15/100);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.setMargins(0, 0, 0, screenHeight*5/100);
        settingsLay.setLayoutParams(relativeParams);
        rootView.addView(settingsLay);

        settingsIcon=new ImageView(context);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(screenWidth*25/100, screenWidth*15/100);
        settingsIcon.setLayoutParams(lp);
        settingsIcon.setImageResource(R.drawable.drop_settings);
        settingsIcon.setPadding(screenWidth*2/100, screenWidth*2/100, screenWidth*2/100, screenWidth*2/100);
        settingsLay.addView(settingsIcon);



        removeIcon=new ImageView(context);
        LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(screenWidth*25/100, screenWidth*15/100);
        removeIcon.setLayoutParams(lp2);
        removeIcon.setImageResource(R.drawable.cross_icon);
        removeIcon.setPadding(screenWidth*2/100, screenWidth*2/100, screenWidth*2/100, screenWidth*2/100);

        settingsLay.setVisibility(View.GONE);


        // The tags let onDrag tell the targets apart. Both icons use this fragment as their drag
        // listener.
        settingsIcon.setOnDragListener(this);
        settingsIcon.setTag(FOLDER_APP_SETTINGS);

        removeIcon.setOnDragListener(this);
        removeIcon.setTag(FOLDER_APP_REMOVE);


        // Called last, because it uses emptyIcon, folder_container, imgOptions and settingsLay,
        // which are all set up above.
        loadFolder();

        return view;
    }

    /**
     * If anything changed, the flag is cleared first, so each batch of changes causes one reload.
     * About one second later a broadcast asks the home screen to reload its icons, provided the
     * context is still set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CHANGES_DONE) {
            CHANGES_DONE = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(context != null) {
                        MyBroadcast.loadHomeIcon(context);
                    }
                }
            },1000);

        }

    }


    /**
     * Handles drag events for the tiles, the background and the settings target. The local state
     * is always the dragged tile. The method returns true for every event, so each registered view
     * keeps receiving the drag.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        final View view = (View) event.getLocalState();
        // The dragged tile is a RelativeLayout, and its id is its index in folderList, so
        // owner.getId() gives the source position.
        ViewGroup owner = (ViewGroup) view;
        switch (event.getAction()) {
            // Every registered view receives the start event, so the target bar may be asked to
            // fade in several times per drag.
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                Log.e("drag_started","------");
                showHideSettings(true);
                break;
            // When the shadow enters another still tile, that tile slides toward the dragged
            // tile's place to preview the swap. Entering the settings target enlarges it by 25%
            // horizontally and 20% vertically.
            case DragEvent.ACTION_DRAG_ENTERED:
                if (v.getTag() == "IN_FOLDER_STILL_TAG" && view.getTag() == "IN_FOLDER_DRAG_TAG") {
                    gotoDraggedViewLocation(view, view, v);
                }
                if (v.getTag() == FOLDER_APP_SETTINGS && view.getTag() == "IN_FOLDER_DRAG_TAG") {
                    if (v != null) {
                        v.animate().scaleX(1.25f).scaleY(1.2f).setDuration(150);
                    }
                }


                break;
            // Leaving a tile slides it back to its own place, and leaving the settings target
            // restores its normal size.
            case DragEvent.ACTION_DRAG_EXITED:
                if (v.getTag() == "IN_FOLDER_STILL_TAG" && view.getTag() == "IN_FOLDER_DRAG_TAG") {
                    comeBackToStillView(view, view, v);
                }
                if (v.getTag() == FOLDER_APP_SETTINGS && view.getTag() == "IN_FOLDER_DRAG_TAG") {
                    if (v != null) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(300);
                    }
                }

                break;

            // A drop on a still tile exchanges the two entries, using their ids as indices. For
            // example, dragging tile 0 onto tile 3 swaps entries 0 and 3. The list is then saved
            // and the grid rebuilt.
            case DragEvent.ACTION_DROP:
                orignalPointX=0;
                orignalPointY=0;

                if (v.getTag() == "IN_FOLDER_STILL_TAG" && view.getTag() == "IN_FOLDER_DRAG_TAG") {
                    int sourceLocation = owner.getId();
                    int destLocation = ((ViewGroup) v).getId();
                    Collections.swap(folderList, destLocation, sourceLocation);
                    arrayHelper.saveArray(folderName, folderList);
                    loadFolder();
                    CHANGES_DONE = true;
                    showHideSettings(false);
                }


                // A drop on the settings target opens the option sheet for the app recorded by the
                // hold task. A drop tagged FOLDER_APP_REMOVE deletes the source entry, saves and
                // reloads.
                if (view.getTag() == "IN_FOLDER_DRAG_TAG") {
                    if (v.getTag() == FOLDER_APP_SETTINGS) {

                       final int sourceLocation = owner.getId();

                             if (v != null) {
                                 v.animate().scaleX(1f).scaleY(1f).setDuration(300);
                             }


                       showDragDropDialog(requireActivity(), location,globalPName,globalLName);
                    }
                    if (v.getTag() == FOLDER_APP_REMOVE) {
                        int sourceLocation = owner.getId();
                        folderList.remove(sourceLocation);
                        CHANGES_DONE = true;
                        arrayHelper.saveArray(folderName, folderList);
                        loadFolder();
                    }

                }
                // After any drop the target bar fades out.
                showHideSettings(false);
                break;

            // Restoring the tile is posted to run after the drag has finished. The tile is shown
            // again, and its tag is reset to still only if it still carries the drag tag.
            case DragEvent.ACTION_DRAG_ENDED:
                orignalPointX=0;
                orignalPointY=0;
                ((View) event.getLocalState()).post(new Runnable() {
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        if (owner.getTag() == "IN_FOLDER_DRAG_TAG") {
                            view.setTag("IN_FOLDER_STILL_TAG");
                            showHideSettings(false);

                        }

                    }
                });
                break;
            // The first location event records the drag origin. If the pointer later moves more
            // than 4% of screen width from it on either axis (about 43 px on a 1080 px screen),
            // the long-press popup is hidden.
            case DragEvent.ACTION_DRAG_LOCATION:
                if (orignalPointX == 0) {
                    orignalPointX = event.getX();
                }
                if (orignalPointY == 0) {
                    orignalPointY = event.getY();
                }

                float outsideX = screenWidth * 4 / 100;

                if (event.getX() > orignalPointX + outsideX || event.getX() < orignalPointX - outsideX || event.getY() > orignalPointY + outsideX || event.getY() < orignalPointY - outsideX) {
                    MyPopUpWindow.hidePopUpView();
                }
                break;
        }

        return true;
    }



    /**
     * true fades the target bar in from 0 over 500 ms. false fades it out and sets it GONE at the
     * end, so it stops taking space and receiving drops.
     */
    void showHideSettings(boolean b){
        if(b){
            settingsLay.setVisibility(View.VISIBLE);
            settingsLay.setAlpha(0f);
            settingsLay.animate().alpha(1f).setDuration(500);
        }
        else {
            settingsLay.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    settingsLay.setVisibility(View.GONE);
                }
            }).setDuration(500);
        }
    }
    /**
     * Slides dest toward the dragged tile over 200 ms and keeps it there (fill after). Every
     * caller passes the same view as view and dragView, so x and y are 0 and the offset is the
     * dragged position minus dest's position. Example: dragged tile at (100,400) and dest at
     * (340,400) give f=240, so dest moves by -240 px.
     */
    void gotoDraggedViewLocation(final View view, final View dragView, final View dest) {
        int[] loc = new int[2];
        dragView.getLocationInWindow(loc);
        int[] fragment = new int[2];
        view.getLocationInWindow(fragment);
        int x = loc[0] - fragment[0];
        int y = loc[1] - fragment[1];


        int[] coord1 = new int[2];
        dest.getLocationInWindow(coord1);
        int[] coord2 = new int[2];
        view.getLocationInWindow(coord2);
        int f = coord1[0] - coord2[0];
        int j = coord1[1] - coord2[1];

        translateAnimation = new TranslateAnimation(0, x - f, 0, y - j);
        translateAnimation.setDuration(200);

        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        dest.startAnimation(translateAnimation);


    }

    /**
     * Plays the reverse of gotoDraggedViewLocation: dest starts at the same offset and returns to
     * its own place over 200 ms.
     */
    void comeBackToStillView(final View view, final View dragView, final View dest) {
        int[] loc = new int[2];
        dragView.getLocationInWindow(loc);
        int[] fragment = new int[2];
        view.getLocationInWindow(fragment);
        int x = loc[0] - fragment[0];
        int y = loc[1] - fragment[1];


        int[] coord1 = new int[2];
        dest.getLocationInWindow(coord1);
        int[] coord2 = new int[2];
        view.getLocationInWindow(coord2);
        int f = coord1[0] - coord2[0];
        int j = coord1[1] - coord2[1];

        translateAnimation = new TranslateAnimation(x - f, 0, y - j, 0);
        translateAnimation.setDuration(200);

        translateAnimation.setFillAfter(true);
        dest.startAnimation(translateAnimation);
    }

    /**
     * Two lists that line up by index: translated names to display, and English names that become
     * asset file keys.
     */
    public ArrayList<String> collectionNamesArray, collectionNamesArrayToGet;

    /**
     * Opens a dialog with one chip per collection. Tapping a chip starts
     * LoadAndApplyCollectionTask with that collection's key. The task adds the matching installed
     * apps to the folder and dismisses the dialog.
     */
    void showCollectionDialog() {
        collectionNamesArray = new ArrayList<>();
        collectionNamesArray.add(getString(R.string.category_social));
        collectionNamesArray.add(getString(R.string.category_media));
        collectionNamesArray.add(getString(R.string.category_video));
        collectionNamesArray.add(getString(R.string.category_games));
        collectionNamesArray.add(getString(R.string.category_shopping));
        collectionNamesArray.add(getString(R.string.category_lifestyle));
        collectionNamesArray.add(getString(R.string.category_music));
        collectionNamesArray.add(getString(R.string.category_photos));
        collectionNamesArray.add(getString(R.string.category_productivity));
        collectionNamesArray.add(getString(R.string.category_tools));
        collectionNamesArray.add(getString(R.string.category_buisness));
        collectionNamesArray.add(getString(R.string.category_communication));
        collectionNamesArray.add(getString(R.string.category_entertainment));
        collectionNamesArray.add(getString(R.string.category_transport));
        collectionNamesArray.add(getString(R.string.category_personalization));

        collectionNamesArrayToGet = new ArrayList<>();
        collectionNamesArrayToGet.add("Social");
        collectionNamesArrayToGet.add("Media");
        collectionNamesArrayToGet.add("Video");
        collectionNamesArrayToGet.add("Games");
        collectionNamesArrayToGet.add("Shopping");
        collectionNamesArrayToGet.add("Lifestyle");
        collectionNamesArrayToGet.add("Music");
        collectionNamesArrayToGet.add("Photos");
        collectionNamesArrayToGet.add("Productivity");
        collectionNamesArrayToGet.add("Tools");
        collectionNamesArrayToGet.add("Business");
        collectionNamesArrayToGet.add("Communication");
        collectionNamesArrayToGet.add("Entertainment");
        collectionNamesArrayToGet.add("Transport");
        collectionNamesArrayToGet.add("Personalization");

        Dialog myDialog = new Dialog(context);
        LinearLayout mainLay = new LinearLayout(context);
        mainLay.setOrientation(LinearLayout.VERTICAL);
        myDialog.setContentView(mainLay);
        mainLay.setBackgroundColor(context.getColor(R.color.settings_back));


        TextView heading = new TextView(context);

        heading.setPadding(screenWidth * 3 / 100,
                screenWidth * 3 / 100,
                screenWidth * 3 / 100,
                screenWidth * 3 / 100);

        heading.setText(context.getString(R.string.add_collection));
        heading.setTextColor(Color.parseColor("#efefef"));
        heading.setTypeface(Constants.getTypeface(context));
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mainLay.addView(heading);

        ScrollView scrollView = new ScrollView(context);
        mainLay.addView(scrollView);

        FlowLayout categoryLay = new FlowLayout(context);

        categoryLay.setPadding(screenWidth * 2 / 100,
                0,
                screenWidth * 2 / 100,
                screenWidth * 2 / 100);

        scrollView.addView(categoryLay);

        for (int j = 0; j < collectionNamesArray.size(); j++) {
            String cat7 = collectionNamesArray.get(j);

            LinearLayout categoriesItem = new LinearLayout(context);
            // Chips are 41% of screen width plus 1% margins on each side. Two fit on one row of
            // the FlowLayout, which has 2% side padding.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth * 41 / 100, screenWidth * 15 / 100);
            params.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
            categoriesItem.setLayoutParams(params);
            categoriesItem.setOrientation(LinearLayout.HORIZONTAL);
            categoriesItem.setGravity(Gravity.CENTER_VERTICAL);

            TextView text = new TextView(context);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth * 30 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, screenWidth / 100, 0, screenWidth / 100);
            text.setLayoutParams(params2);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setMaxLines(1);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setTypeface(typeface);
            text.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
            text.setText(cat7);
            text.setTextColor(Color.parseColor("#fbfbfb"));

            ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.add_icon);
            icon.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
            icon.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 10 / 100, screenWidth * 6 / 100));

            categoriesItem.addView(text);
            categoriesItem.addView(icon);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getResources().getColor(R.color.settings_back_light));
            categoriesItem.setBackground(gd);

            categoriesItem.setElevation(1);

            int finalJ = j;
            // The key is the English name in lower case with spaces removed. For example,
            // "Productivity" becomes "productivity", and the task reads the asset
            // "productivity.txt".
            categoriesItem.setOnClickListener(v -> {
                        new LoadAndApplyCollectionTask(
                                myDialog,
                                collectionNamesArrayToGet.get(finalJ).toLowerCase().replace(" ", "")
                        ).execute();
                    }
            );

            categoryLay.addView(categoriesItem);
        }

        myDialog.show();
    }

    /**
     * Reads a collection asset off the main thread and, on the main thread, puts its apps ahead of
     * the existing folder entries, saves and reloads.
     */
    private class LoadAndApplyCollectionTask extends AsyncTask<Void, Void, ArrayList<String>> {
        private Dialog dialog;
        private String fileKey;

        LoadAndApplyCollectionTask(Dialog dialog, String fileKey) {
            this.dialog = dialog;
            this.fileKey = fileKey;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            ArrayList<String> resultList = new ArrayList<>();
            try {
                // The asset holds package names separated by commas. Whitespace around each name
                // is trimmed, and the names go into a set for lookup.
                InputStream inputStream = context.getAssets().open(fileKey + ".txt");
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();

                String fileData = new String(buffer);

                if (TextUtils.isEmpty(fileData)) return resultList;

                Set<String> packageSet = new HashSet<>();
                for (String pkg : fileData.split(",")) {
                    packageSet.add(pkg.trim());
                }

                // Keeps only apps found in AllAppsFragment.allAppsList, in that list's order. Each
                // becomes "tag//package//launch name", the form loadFolder splits.
                for (PInfo app : AllAppsFragment.allAppsList) {
                    if (packageSet.contains(app.getPname())) {
                        resultList.add(Constants.TAG_APP+"//"+app.getPname()+"//"+app.getLaunchName());
                    }
                }

            } catch (IOException e) {
                // After a read error, the result list stays empty, so onPostExecute saves only the
                // existing entries.
                Log.e("JarvisCollection", "File read error: " + fileKey, e);
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> resultList) {
            // Append the existing folder items after the collection apps
            if (folderList != null) {
                resultList.addAll(new ArrayList<>(folderList));
            }

            // With an empty folder name nothing is saved, but the grid is still reloaded.
            if (!TextUtils.isEmpty(folderName)) {
                arrayHelper.saveArray(folderName, resultList);
            }

            CHANGES_DONE = true;
            loadFolder();

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * Opens a full-screen picker over every app in AllAppsFragment.allAppsList. The selection is
     * stored on those shared PInfo objects, so it is cleared after saving. The chosen apps go
     * ahead of the existing entries.
     */
    private void showAppPickerDialog() {
        ArrayList<String> finalList=new ArrayList<>();

        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen); // fullscreen
        dialog.setContentView(R.layout.dialog_app_picker);

        LinearLayout main_container=dialog.findViewById(R.id.main_container);
        main_container.setBackgroundColor(Constants.getSettingsAccentColor(context,0.1f));

        TextView heading = dialog.findViewById(R.id.selectText);
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_apps);
        Button startButton = dialog.findViewById(R.id.btn_save);
        startButton.setTypeface(typeface);
        startButton.setTextColor(Color.WHITE);

        heading.setTypeface(typeface);

        // Your app list
        ArrayList<PInfo> appList = AllAppsFragment.allAppsList;

        // Setup RecyclerView
        AppListAdapter adapter = new AppListAdapter(context, appList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        startButton.setBackgroundColor(Constants.getSettingsAccentColor(context,0.5f));
        // Start button click
        startButton.setOnClickListener(v -> {
            ArrayList<PInfo> selected = adapter.getSelectedApps();


            // With nothing selected, a toast appears and the dialog stays open.
            if (selected.isEmpty()) {
                Toast.makeText(context, context.getString(R.string.please_select_apps_to_add), Toast.LENGTH_SHORT).show();
            } else {
                // Each chosen app becomes "tag//package//launch name", the same form the
                // collection task writes.
                for (PInfo p:selected){
                    finalList.add(Constants.TAG_APP+"//"+p.getPname()+"//"+p.getLaunchName());
                }


                finalList.addAll(new ArrayList<>(folderList));
                arrayHelper.saveArray(folderName,finalList);
                adapter.clearSelections();
                CHANGES_DONE=true;
                loadFolder();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Lists apps for the picker. Tapping a row flips the selection flag on its PInfo and rebinds
     * the row so the highlight follows.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

        private final ArrayList<PInfo> apps;
        private final Context context;

        public AppListAdapter(Context context, ArrayList<PInfo> apps) {
            this.context = context;
            this.apps = apps;
        }

        /**
         * Clears every selected flag and notifies only the rows that changed.
         */
        public void clearSelections() {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).isSelected()) {
                    apps.get(i).setSelected(false);
                    notifyItemChanged(i);
                }
            }
        }


        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
            PInfo app = apps.get(position);
            holder.icon.setImageDrawable(app.getIcon());
            holder.name.setText(app.getAppname());

            // highlight if selected
            if (app.isSelected()) {
                // Selected rows get the first theme colour as background; the others are
                // transparent.
                holder.itemView.setBackgroundColor(Constants.getColor1(context));
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Text-only mode hides the icon and uses 14 sp text in the second theme colour.
            if(Constants.isTextOnlyMode(context)){
                holder.icon.setVisibility(View.GONE);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.name.setTextColor(Constants.getColor2(context));
            }

            holder.itemView.setOnClickListener(v -> {
                app.setSelected(!app.isSelected());
                notifyItemChanged(position);
            });
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        /**
         * Returns the selected apps in list order. The Start button adds them in this order.
         */
        public ArrayList<PInfo> getSelectedApps() {
            ArrayList<PInfo> selected = new ArrayList<>();
            for (PInfo app : apps) {
                if (app.isSelected()) selected.add(app);
            }
            return selected;
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;

            AppViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.app_icon);
                name = itemView.findViewById(R.id.app_name);
                name.setTypeface(Constants.getTypeface(context));
            }
        }
    }

    /**
     * Shows a focusable popup below the options button with two items. Index 0 opens the app
     * picker and index 1 opens the collection dialog, and after either choice the popup is
     * dismissed. Touches outside it close it too.
     */
    private void showPopup(View anchorView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.popup_list, null);

        // Main container
        LinearLayout container = popupView.findViewById(R.id.popup_container);

        // Item data
        int[] icons = {R.drawable.add_icon_folder, R.drawable.grid_icon};
        final String[] texts = {context.getString(R.string.add_apps),context.getString(R.string.add_collection)};

        // Add items dynamically
        for (int i = 0; i < icons.length; i++) {
            View itemView = inflater.inflate(R.layout.popup_item, container, false);

            ImageView icon = itemView.findViewById(R.id.item_icon);
            TextView text = itemView.findViewById(R.id.item_text);
            text.setTypeface(typeface);

            icon.setImageResource(icons[i]);
            text.setText(texts[i]);

            int finalPosition = i; // for use in click
            itemView.setOnClickListener(v -> {
                if (finalPosition == 0) {
                    showAppPickerDialog();
                }
                if (finalPosition == 1) {
                    showCollectionDialog();

                }
                if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
            });

            container.addView(itemView);
        }

        // Create PopupWindow
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(8f);

        GradientDrawable gd=new GradientDrawable();
        gd.setColor(Constants.getSettingsAccentColor(context,0.1f));
        // The border is screenWidth/300 wide, e.g. 3 px on a 1080 px screen. The corners use the
        // same 3% radius as the folder panel.
        gd.setStroke(screenWidth/300, Color.parseColor("#50efefef"));
        gd.setCornerRadius(screenWidth*3/100);
        container.setBackground(gd);

        // Show below anchor
        popupWindow.showAsDropDown(anchorView, 0, 10); // offset down 10px
    }

    /**
     * Does nothing if the activity is finishing or destroyed. Otherwise it looks up the app's
     * label and icon on a background thread, then on the main thread fills the header, shows the
     * sheet and adds the option rows. If the package is not found, the label stays as the
     * unknown_app string and the layout's default icon stays.
     */
    private void showDragDropDialog(Activity activity, int location, String pName, String lName) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(R.layout.pop_up_option);

        RoundedImageView appIcon = bottomSheetDialog.findViewById(R.id.imageView20);
        TextView appNameText = bottomSheetDialog.findViewById(R.id.app_name_text);
        LinearLayout popUpOptionLay = bottomSheetDialog.findViewById(R.id.pop_up_option_lay);

        if (appIcon != null) {
            appIcon.setPadding(screenWidth / 200, screenWidth / 200, screenWidth / 200, screenWidth / 200);
            appIcon.setCornerRadius(screenWidth * 4 / 100);
        }
        if (appNameText != null) {
            appNameText.setMaxLines(1);
            appNameText.setEllipsize(TextUtils.TruncateAt.END);
            appNameText.setTypeface(Constants.getTypeface(activity));
            appNameText.setGravity(Gravity.CENTER_VERTICAL);
            appNameText.setTextColor(Color.WHITE);
        }

        new Thread(() -> {
            String appName = activity.getString(R.string.unknown_app);
            Drawable icon = null;
            try {
                PackageManager pm = activity.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(pName, PackageManager.GET_META_DATA);
                appName = pm.getApplicationLabel(appInfo).toString();
                String iconStr = Constants.getIconPackStr(activity);
                icon = Constants.getAppIcon(activity, pName, lName, iconStr, null);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("MyPopUpWindow", "Package not found: " + pName, e);
            }

            String finalAppName = appName;
            Drawable finalIcon = icon;

            new Handler(Looper.getMainLooper()).post(() -> {
                // The activity can close while the lookup runs, so it is checked again before any
                // view is touched.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                if (appNameText != null) appNameText.setText(finalAppName);
                if (appIcon != null && finalIcon != null) appIcon.setImageDrawable(finalIcon);
                bottomSheetDialog.show();
                populateDialogOptions(activity, bottomSheetDialog, popUpOptionLay,location, pName, lName);
            });
        }).start();
    }


    /**
     * Adds seven option rows in order: lock, hide, edit, store, info, remove, uninstall. The lock
     * row reads "unlock" when the package is already locked. appPosition is the list index used by
     * the remove row.
     */
    private void populateDialogOptions(Activity activity, BottomSheetDialog dialog, LinearLayout container,int appPosition, String pname, String lname) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        ArrayList<String> lockedAppsList = Constants.getLockedList(activity);
        boolean isAppLocked = lockedAppsList.contains(pname);

        LinearLayout lock=addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.lock_icon_white,null), isAppLocked?R.string.unlock_str:R.string.lock_str, false, true);
        LinearLayout hide=addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.hide_icon,null), R.string.hide_app_str, false, true);
        LinearLayout edit=addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.edit_app_icon,null), R.string.edit_app_icon, false, true);

        LinearLayout info=addItemSettings(activity,ResourcesCompat.getDrawable(activity.getResources(), R.drawable.info_icon,null), R.string.app_info, false, true);
        LinearLayout playStore=addItemSettings(activity,ResourcesCompat.getDrawable(activity.getResources(), R.drawable.baseline_play_arrow_24,null), R.string.play_store_str, false, true);
        LinearLayout remove=addItemSettings(activity,ResourcesCompat.getDrawable(activity.getResources(), R.drawable.cross_icon,null), R.string.remove_str, false, true);
        LinearLayout uninstall=addItemSettings(activity,ResourcesCompat.getDrawable(activity.getResources(), R.drawable.uninstall_icon_white,null), R.string.uninstall_str,true ,true);


        container.addView(lock);
        container.addView(hide);
        container.addView(edit);
        container.addView(playStore);
        container.addView(info);
        container.addView(remove);
        container.addView(uninstall);

        // Dismisses the sheet and toggles the lock. The grid is then reloaded on the next pass of
        // the main loop, if the fragment is still added.
        lock.setOnClickListener(v -> {
            dialog.dismiss();
            lockApp(activity,  pname);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                        if (isAdded() && activity != null) {
                            loadFolder();
                        }

                }
            });

        });

        // Requires the purchase. It adds the package to the hidden list and reloads all apps. On
        // the home screen, each entry whose second part matches the package (ignoring case) is
        // replaced with an empty slot. After one second it marks changes, closes the folder and
        // reverses the home zoom.
        hide.setOnClickListener(v -> {
            if (Constants.isItemPurchased(activity)) {
                dialog.dismiss();
                Constants.addAppTohiddenList(activity, pname);
                MyBroadcast.reloadAllApps(activity);

                //Also remove from Home Array
                ArrayHelper arrayHelper = new ArrayHelper(activity);
                ArrayList<String> arrayHomeNew = arrayHelper.getArray("home_array_new");

                // Search and clear matching package
                for (int i = 0; i < arrayHomeNew.size(); i++) {
                    String itemStr = arrayHomeNew.get(i);
                    String[] parts = itemStr.split("//");
                    if (parts.length > 1 && parts[1].equalsIgnoreCase(pname)) {
                        // Found the app, replace it with an empty slot
                        arrayHomeNew.set(i, Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
                    }
                }

                // Save updated array
                arrayHelper.saveArray("home_array_new", arrayHomeNew);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CHANGES_DONE = true;
                        if(isAdded() && getActivity() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        HomeFragment.folderZoomInEffect(HomeFragment.swipeCatcher,HomeFragment.globalV,false,HomeFragment.globalFLowLay, 30);
                    }
                },1000);




            } else {
                Constants.showPrimeDialog(activity);
            }
        });

        // Opens the icon editor for this app. If the label cannot be found, the package name is
        // used as the app name. compareString has the form ComponentName.toString() produces for
        // this package and launch name.
        edit.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(activity, EditIconActivity.class);
            PackageManager pm = activity.getPackageManager();
            String appName;
            try {
                ApplicationInfo info2 = pm.getApplicationInfo(pname, 0);
                appName = pm.getApplicationLabel(info2).toString();
            } catch (PackageManager.NameNotFoundException e) {
                appName = pname;
            }
            intent.putExtra("appname", appName);
            intent.putExtra("launchname", lname);
            intent.putExtra("packagename", pname);
            intent.putExtra("compareString", "ComponentInfo{" + pname + "/" + lname + "}");
            activity.startActivity(intent);
        });

        // Tries the store app's market URI first, then the store web page. If neither opens, a
        // toast appears.
        playStore.setOnClickListener(v -> {
            dialog.dismiss();
            String pkgName = pname;
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
            } catch (ActivityNotFoundException e) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Opens the system details screen for the package. If nothing handles that intent, it
        // falls back to the general list of applications.
        info.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + pname));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
            }
        });


        // Reads the saved folder list fresh, removes the entry at appPosition (the index the hold
        // task recorded) and saves it. The grid reload and the change flag run on the next pass of
        // the main loop, if the fragment is still added.
        remove.setOnClickListener(v -> {
            dialog.dismiss();
            ArrayHelper arrayHelper=new ArrayHelper(activity);
            ArrayList<String> folderArray = arrayHelper.getArray(folderName);
            folderArray.remove(appPosition);
            arrayHelper.saveArray(folderName, folderArray);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if(isAdded() && activity != null) {
                        loadFolder();
                        CHANGES_DONE = true;
                    }
                }
            });
        });

        uninstall.setOnClickListener(v -> {
            dialog.dismiss();
            uninstallApp(activity,pname);
        });
    }

    /**
     * Starts UninstallActivity with the package name as the "package_name" extra.
     */
    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(context, UninstallActivity.class);
        intent.putExtra("package_name", packageName);
        context.startActivity(intent);
    }
}
