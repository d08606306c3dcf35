/*
 * Builds and runs the launcher home screen. onCreate registers local broadcast receivers and
 * prepares the home list, the storage helper and the audio manager. onCreateView inflates the
 * layout and wires the assistant icon, the four utility icons, the pull-down search panel, the
 * slide-up app drawer and the swipe gestures, then loads the home grid and its child fragments.
 * onDrag reorders home entries, or moves them into folders, in the list stored under
 * "home_array_new" and reloads the grid after each change. Many views and flags are public static,
 * so they are shared across the app rather than held per instance.
 */
package zennotec.launcher.jarvis;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.dialer.DialerActivity;
import zennotec.launcher.jarvis.media.MediaWidgetActivity;
import zennotec.launcher.jarvis.news.FeedWrapper;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.SwipeCatcher;
import zennotec.launcher.jarvis.voiceassist.JarvisVoiceAssist;
import com.google.android.material.imageview.ShapeableImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;
import java.util.ArrayList;
import java.util.Collections;

public class HomeFragment extends Fragment implements View.OnDragListener {
    /**
     * Screen width and height, used for proportional sizes with integer maths. For example, with
     * w=1080 the music icon padding is 1080*3/100 = 32 px.
     */
    public static int w, h;
    /**
     * This class only sets this to true, on ACTION_DRAG_STARTED.
     */
    public static boolean drag_started = false;

    /**
     * Pull-down panel that holds global search; opening it runs the EXPANDED branch of its
     * listener below.
     */
    public static DragTopLayout dragTopLayout;
    /**
     * Slide-up app drawer; its slide offset drives the drawer translation and the arrow animation.
     */
    public static SlidingUpPanelLayout sliding_layout;
    public static RelativeLayout util_icon_1, util_icon_2, util_icon_3, util_icon_4;
    /**
     * Assistant icon: a tap opens the voice assistant and a long press enters DIY mode.
     */
    public static ShapeableImageView jarvis_icon;

    Handler oneSecondHandler;
    /**
     * In-memory copy of the home grid entries, where each index matches the id of a cell's first
     * child. Entries are "//"-separated strings: the first part is a kind, such as a folder
     * marker, and the second part is its value. Swaps are saved back under "home_array_new".
     */
    ArrayList<String> homeAppsList;
    /**
     * Persists string lists by key; used here for the home list and for each folder's contents.
     */
    ArrayHelper arrayHelper;
    ImageView split_settings_icon;
    public static ImageView musicIcon;
    public static TextView search_text;
    public static SwipeCatcher swipeCatcher;
    public static RelativeLayout maha_main_lay;

    /**
     * Set just before SettingsPage opens and cleared in onResume, so exactly one return animation
     * plays when the user comes back.
     */
    public static boolean onResumeAnimationAfterClick = false;
    public static RelativeLayout jarvis_text_lay;
    public static ImageView bottom_arrow_1, bottom_arrow_2, bottom_arrow_3;
    public static RelativeLayout bottom_container;

    /**
     * Drawer content; it sits 10% of h lower while the drawer is closed and slides up to 0 as the
     * drawer opens.
     */
    RelativeLayout all_apps_fragment_container;
    AudioManager audio_mngr;

    /**
     * Must already be set when onCreate runs, because onCreate passes it to LocalBroadcastManager
     * and calls getSystemService on it.
     */
    Context context;

    /**
     * Rebuilds the top container with a fresh HomeViewPagerFragment whenever "relog_home_top" is
     * broadcast.
     */
    private BroadcastReceiver reloadHomeTopContainer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded() prevents a fragment transaction from running while this fragment is
            // detached from its activity.
            if (context != null && isAdded()) {
                redoTopContainer(new HomeViewPagerFragment(), "home_top_container");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each receiver stays registered with the local broadcast manager until it is
        // unregistered, so it can fire whenever its action name is sent.
        LocalBroadcastManager.getInstance(context).registerReceiver(loadHomeIcons, new IntentFilter("load_home_icons"));
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadHomeTopContainer, new IntentFilter("relog_home_top"));
        LocalBroadcastManager.getInstance(context).registerReceiver(load_zoom_in_calendar, new IntentFilter("load_zoom_in_calendar"));
        audio_mngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        homeAppsList = new ArrayList<>();
        oneSecondHandler = new Handler();
        arrayHelper = new ArrayHelper(context);
        fillWithEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View v = inflater.inflate(R.layout.home_frag, container, false);
        // This must run before the rest of the method, because every line after it dereferences
        // the view fields.
        findViewByIds(v);
        settingsLayoutParams();
        loadingFragments();
        // If the app popup is showing, a tap only dismisses it. Otherwise the tap restores the app
        // icons, counts an ad step for users who have not purchased, and opens the voice
        // assistant.
        jarvis_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                    MyPopUpWindow.popupWindowApp.dismiss();
                } else {
                    appIconGoAwayComeBack(false);
                    if (getActivity() != null && !Constants.isItemPurchased(context)) {
                        incrementAdCounter(getActivity());
                    }
                    Intent jarvis = new Intent(context, JarvisVoiceAssist.class);
                    startActivity(jarvis);
                }
            }
        });
        // Returning true consumes the long press, so the click listener does not also fire and
        // open the assistant.
        jarvis_icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Constants.DIY_MODE_ON = true;
                Constants.DIY_WHICH_ONE = 0;
                MyBroadcast.start_diy_mode(context);
                return true;
            }
        });
        // All four utility icons share one pattern. DOWN grows the icon to 1.2x and returns true
        // so the rest of the gesture is delivered. UP shrinks it back and acts only when the
        // finger lifts inside the view. CANCEL just restores the scale.
        util_icon_3.setOnTouchListener((v1, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    v1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    Constants.fillColorEffect(context, v1);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    // A release outside the bounds counts as a cancel. For example, on a 100 px
                    // wide icon, lifting at x=120 does nothing.
                    if (event.getX() < 0 || event.getX() > v1.getWidth() || event.getY() < 0 || event.getY() > v1.getHeight())
                        return true;

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                    } else {
                        // Zooms swipeCatcher toward the assistant icon by 2.8x and hides it after
                        // 600 ms, once the zoom has had time to play. It then loads FeedWrapper
                        // into the feed container.
                        folderZoomInEffect(swipeCatcher, jarvis_icon, true, null, 2.8f);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeCatcher.setVisibility(View.GONE);
                            }
                        }, 600);
                        redoFeedWrapper(new FeedWrapper(), "feed_wrapper");
                        Constants.utilSoundEffect(context);
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                }

            }
            // Other actions, such as MOVE, are not handled and return false.
            return false;
        });
        // Opens the media widget. enterExitMusicActivity runs after startActivity so that its
        // effect applies to the new activity.
        util_icon_4.setOnTouchListener((v1, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    v1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    Constants.fillColorEffect(context, v1);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    if (event.getX() < 0 || event.getX() > v1.getWidth() || event.getY() < 0 || event.getY() > v1.getHeight())
                        return true;

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                    } else {
                        Constants.clickSoundEffect(context);

                        if (getActivity() != null && !Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                        Intent in = new Intent(context, MediaWidgetActivity.class);
                        startActivity(in);
                        enterExitMusicActivity(context, true);
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                }

            }
            return false;
        });
        // Toggles the flashlight through flashLightOnOff.
        util_icon_1.setOnTouchListener((v1, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    v1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    Constants.fillColorEffect(context, v1);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    if (event.getX() < 0 || event.getX() > v1.getWidth() || event.getY() < 0 || event.getY() > v1.getHeight())
                        return true;

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                    } else {
                        if (getActivity() != null && !Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                        flashLightOnOff();
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                }

            }
            return false;
        });
        // Plays a sound, restores the app icons and flips the assistant arc before opening the
        // dialer.
        util_icon_2.setOnTouchListener((v1, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    v1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    Constants.fillColorEffect(context, v1);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    if (event.getX() < 0 || event.getX() > v1.getWidth() || event.getY() < 0 || event.getY() > v1.getHeight())
                        return true;

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                    } else {
                        Constants.utilSoundEffect(context);
                        appIconGoAwayComeBack(false);
                        flipArcToCallBUtton(jarvis_icon);
                        if (getActivity() != null && !Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                        Intent in = new Intent(context, DialerActivity.class);
                        context.startActivity(in);
                        // overridePendingTransition is an Activity method, so the fade is applied
                        // only when the context is an Activity.
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                }

            }
            return false;
        });
        // The search panel starts closed, so the home screen shows first.
        dragTopLayout.closeTopView(true);
        dragTopLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState state) {
                // On opening, the search field takes focus, recent searches reload, global search
                // is notified, and the recent list fades in.
                if (state == DragTopLayout.PanelState.EXPANDED) {
                    if (GlobalSearchFrag.search_edit != null) {
                        GlobalSearchFrag.search_edit.requestFocus();
                        Constants.reloadRecentFrag(context);
                        Constants.sendMessageGlobalSearch(context);
                        if (RecentSearchFragment.mainlay != null) {
                            RecentSearchFragment.mainlay.animate().alpha(1.0f).setDuration(300);
                        }
                        // Simulate a tap so the search field takes the keyboard
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GlobalSearchFrag.search_edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                                GlobalSearchFrag.search_edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                            }
                        }, 200);

                    }
                } else if (state == DragTopLayout.PanelState.COLLAPSED) {
                    // On closing, the query is cleared and the recent list is hidden at once. The
                    // next opening therefore fades it in from 0 over 300 ms.
                    if (GlobalSearchFrag.search_edit != null)
                        GlobalSearchFrag.search_edit.setText("");
                    if (RecentSearchFragment.mainlay != null)
                        RecentSearchFragment.mainlay.setAlpha(0.0f);
                }
            }

            @Override
            public void onSliding(float ratio) {
                Log.d("sliding", "" + (int) ((1 - ratio) * 1));
            }

            @Override
            public void onRefresh() {
            }
        });

        // Both views send their drag events to onDrag. The HOME_GLOW_DROP tag is how onDrag
        // recognises a drop on the settings icon.
        bottom_container.setOnDragListener(this);
        split_settings_icon.setOnDragListener(this);
        split_settings_icon.setTag("HOME_GLOW_DROP");
        musicIcon.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
        musicIcon.setImageResource(R.drawable.d_music);
        // MULTIPLY tints the music drawable with the theme colour from getColor2.
        musicIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        getRingerModeString();
        // This matches the slide listener at offset 0. For example, with h=2000 the drawer content
        // starts 200 px down.
        all_apps_fragment_container.setTranslationY(h * 10 / 100);
        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // With h=2000, w=1080 and offset 0.5: f=0.5, y=200*0.5=100, lx=rx=540*0.5=270. The
                // outer arrows spread to ±270 px and rotate ±45°, and the middle arrow's alpha
                // becomes 0.5. At offset 1 the content is at 0, the arrows are at ±540 rotated
                // 90°, and the middle arrow is invisible.
                float f = 1 - slideOffset;
                // h*10/100 is computed in integers before multiplying by f, so any remainder of
                // h*10 over 100 is dropped.
                float y = h * 10 / 100 * f;
                all_apps_fragment_container.setTranslationY(y);
                float lx = w * 50 / 100 * slideOffset;
                float rx = w * 50 / 100 * slideOffset;
                bottom_arrow_1.setTranslationX(-lx);
                bottom_arrow_3.setTranslationX(rx);

                bottom_arrow_1.setRotation(slideOffset * 90f);
                bottom_arrow_3.setRotation(-slideOffset * 90f);

                bottom_arrow_2.setAlpha(f);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });
        search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel triggers the EXPANDED branch of the panel listener, which
                // focuses the search field.
                dragTopLayout.openTopView(true);
                Constants.clickSoundEffect(context);
            }
        });

        jarvis_text_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before SettingsPage starts so that onResume, on return, plays
                // the chosen animation.
                onResumeAnimationAfterClick = true;
                Constants.animateButtonPress(v);
                Constants.clickSoundEffect(context);
                Intent in = new Intent(context, SettingsPage.class);
                startActivity(in);
            }
        });
        // Both layouts pass every event to the detector and return true. This keeps the whole
        // stream, starting with DOWN, coming to them, which the detector needs to recognise
        // swipes.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureSwipeListenerApps(this));
        maha_main_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        bottom_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // The home grid and child fragments load only after all listeners are attached.
        loadHome();
        loadGlobalSearchFragment();
        redoTopContainer(new HomeViewPagerFragment(), "home_top_container");
        startEndPulseEffect(context);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
        setJarvisTextString(context);
        // The settings showcase appears only for users who have not purchased.
        if (!Constants.isItemPurchased(context)) {
            showSettingsShowcaseAndOpen();
        }
        // The theme is applied last, after every view has been configured.
        applyTheme();

        return v;
    }

    /**
     * location and the two names are passed to showDragDropDialog when something is dropped on the
     * HOME_GLOW_DROP icon.
     */
    int location = 0;
    String globalPName = "", globalLName = "";
    /**
     * Where the current drag began. The value 0 means unset; both fields are reset on drop and on
     * drag end.
     */
    float orignalPointX = 0.0F;
    float orignalPointY = 0.0F;

    /**
     * v is the view receiving the event, and the local state is the cell being dragged. dropTarget
     * is that same dragged cell, cast to ViewGroup so its first child's id can be read. Tags give
     * each cell's role: "STILL" for a cell at rest and "DRAG" for one in motion. Returning true
     * for every event keeps this listener receiving the rest of the drag.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        View view = (View) event.getLocalState();
        ViewGroup dropTarget = (ViewGroup) view;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                Log.e("drag_started", "------");
                break;
            // When a drag hovers over a cell: an app over an app, or a folder over any cell, calls
            // gotoDraggedViewLocation; a folder under a dragged app grows to 1.3x to show it will
            // accept the app.
            case DragEvent.ACTION_DRAG_ENTERED:
                if (v.getTag() == "HOME_GLOW_DROP") {
                    view.getTag();
                }
                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    gotoDraggedViewLocation(view, view, v);
                }
                if (v.getTag() == Constants.FOLDER_TAG_STILL) {
                    if (view.getTag() == "HOME_APPS_DRAG_TAG") {
                        scaleZoomAnimate(v, 1.3f, 1.3f);
                    }
                    if (view.getTag() == Constants.FOLDER_TAG_DRAG) {
                        gotoDraggedViewLocation(view, view, v);
                    }
                }
                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == Constants.FOLDER_TAG_DRAG) {
                    gotoDraggedViewLocation(view, view, v);
                }
                break;
            // When the drag leaves a cell, each hover effect is undone with comeBackToStillView or
            // scaleNormalAnimate.
            case DragEvent.ACTION_DRAG_EXITED:
                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    comeBackToStillView(view, view, v);
                }
                if (v.getTag() == Constants.FOLDER_TAG_STILL) {
                    if (view.getTag() == "HOME_APPS_DRAG_TAG") {
                        scaleNormalAnimate(v, 1.3f, 1.3f);
                    }
                    if (view.getTag() == Constants.FOLDER_TAG_DRAG) {
                        comeBackToStillView(view, view, v);
                    }
                }
                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == Constants.FOLDER_TAG_DRAG) {
                    comeBackToStillView(view, view, v);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Reset touch start position on ACTION_DRAG_ENDED
                orignalPointX = 0f;
                orignalPointY = 0f;
                // Every listening view receives DRAG_ENDED, so the reset here runs whether or not
                // a drop happened.
                jarvisIconBackNormal();
                View v1 = (View) event.getLocalState();
                if (v1 != null && dropTarget != null && view != null) {
                    // This is posted to run after the current dispatch. It shows the dragged cell
                    // again and switches its own tag from DRAG back to the matching STILL tag.
                    v1.post(() -> {
                        view.setVisibility(View.VISIBLE);
                        if (dropTarget.getTag() == "HOME_APPS_DRAG_TAG") {
                            view.setTag("HOME_APPS_STILL_TAG");
                        } else if (dropTarget.getTag() == Constants.FOLDER_TAG_DRAG) {
                            view.setTag(Constants.FOLDER_TAG_STILL);
                        }
                    });
                } else {
                    Log.w("onDrag", "Dropped view or draggedView was null at drag end.");
                }

                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // The first location event records the origin. Because 0 means unset, an origin
                // exactly at 0 is recorded again on the next event.
                if (orignalPointX == 0f) {
                    orignalPointX = event.getX();
                }
                if (orignalPointY == 0f) {
                    orignalPointY = event.getY();
                }

                // For example, with w=1080 the radius is 43 px. From an origin at x=500, moving
                // past 543 or below 457 on either axis hides the popup.
                final float cancelRadius1 = w * 4 / 100;

                if (event.getX() > orignalPointX + cancelRadius1 || event.getX() < orignalPointX - cancelRadius1 ||
                        event.getY() > orignalPointY + cancelRadius1 || event.getY() < orignalPointY - cancelRadius1) {
                    MyPopUpWindow.hidePopUpView();
                }
                break;
            case DragEvent.ACTION_DROP:
                orignalPointX = 0f;
                orignalPointY = 0f;
                // When an app is dropped on an app, the first-child ids of both cells are indices
                // into the home list. Dropping from the cell whose child id is 5 onto the cell
                // whose child id is 2 swaps entries 2 and 5, then saves and reloads.
                if (v.getTag() == "HOME_APPS_STILL_TAG") {
                    if (view.getTag() == "HOME_APPS_DRAG_TAG") {
                        int drop_position = ((ViewGroup) v).getChildAt(0).getId();
                        int drag_position = dropTarget.getChildAt(0).getId();
                        Collections.swap(homeAppsList, drop_position, drag_position);
                        arrayHelper.saveArray("home_array_new", homeAppsList);
                        loadHome();
                    }

                    if (view.getTag() == Constants.FOLDER_TAG_DRAG) {
                        int drop_position = ((ViewGroup) v).getChildAt(0).getId();
                        // A dragged folder's index is its own id, not the id of a child.
                        int drag_position = view.getId();
                        Collections.swap(homeAppsList, drop_position, drag_position);
                        arrayHelper.saveArray("home_array_new", homeAppsList);
                        loadHome();
                    }
                }
                if (v.getTag() == "HOME_GLOW_DROP") {
                    MyPopUpWindow.showDragDropDialog(getActivity(), location, globalPName, globalLName);
                }
                // When an app is dropped on a folder, the target entry at v.getId() is split on
                // "//". If it is a folder, its second part names the stored list of the folder's
                // contents. The app is appended unless its entry has no "//" or starts with
                // TAG_EMPTY.
                if (v.getTag() == Constants.FOLDER_TAG_STILL) {
                    if (view.getTag() == "HOME_APPS_DRAG_TAG") {
                        int drag_position = dropTarget.getChildAt(0).getId();
                        ArrayList<String> folder_array = arrayHelper.getArray("home_array_new");
                        String pkg = folder_array.get(drag_position);
                        String getTag = folder_array.get(v.getId());
                        String[] tag_string = getTag.split("//");
                        if (tag_string[0].equalsIgnoreCase(Constants.TAG_FOLDER)) {
                            String folder_name_given = tag_string[1];
                            ArrayList<String> arrayList = arrayHelper.getArray(folder_name_given);
                            String[] folderolat = pkg.split("//");
                            if (folderolat.length > 1) {
                                if (!folderolat[0].equalsIgnoreCase(Constants.TAG_EMPTY)) {
                                    arrayList.add(pkg);
                                    arrayHelper.saveArray(folder_name_given, arrayList);
                                }
                            }
                        }
                        // The dragged slot is emptied and saved whether or not the app was added
                        // to a folder.
                        folder_array.set(drag_position, Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
                        arrayHelper.saveArray("home_array_new", folder_array);
                        loadHome();
                    }
                    // A folder dropped on a folder swaps their stored entries. homeAppsList is
                    // refilled from the saved list so the in-memory copy matches storage.
                    if (view.getTag() == Constants.FOLDER_TAG_DRAG) {
                        ArrayHelper arrayHelper1 = new ArrayHelper(context);
                        ArrayList<String> myArray = arrayHelper1.getArray("home_array_new");
                        Collections.swap(myArray, v.getId(), view.getId());
                        homeAppsList.clear();
                        homeAppsList.addAll(myArray);
                        arrayHelper1.saveArray("home_array_new", myArray);
                        loadHome();
                    }

                }


                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the voice assistant clears its flag and restores the app icons.
        if (JarvisVoiceAssist.JARVIS_ASSIST_SHOWING) {
            JarvisVoiceAssist.JARVIS_ASSIST_SHOWING = false;
            appIconGoAwayComeBack(false);
        }
        if (onResumeAnimationAfterClick) {
            onResumeAnimationAfterClick = false;
            // Values 1 to 5 each select one animation; any other value plays none.
            int i = Constants.whichReturnAnimation(context);
            if (i == 1) {
                homePageAnimation1(context);
            } else if (i == 2) {
                homePageAnimation2();
            } else if (i == 3) {
                homePageAnimation3(context);
            } else if (i == 4) {
                homePageAnimation4(context);
            } else if (i == 5) {
                homePageAnimation5(context);
            }
        }
        // The clock and battery dialog shows once per request, because the flag is cleared before
        // the dialog opens.
        if (Constants.showClockBatteryAnimDialog) {
            Constants.showClockBatteryAnimDialog = false;
            showClockBatteryAnimDialog(context);
        }
    }

}
