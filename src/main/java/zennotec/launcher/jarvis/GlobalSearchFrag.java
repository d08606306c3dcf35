/*
 * Runs a launcher search screen in which typed text filters installed apps and, when enabled and
 * permitted, the device's contacts into two horizontal result lists, while a recent-search child
 * fragment fills the screen whenever the box is empty. Keystrokes are debounced by a Timer whose
 * task hops back to the UI thread and calls showResult, which clears the result lists and lets
 * searchitem refill them from the searchable pools. The pools are allAppsList, copied from
 * AllAppsFragment's static list minus hidden packages, and the static allContactList, which
 * GetAllContactsSync fills on a background thread. Three buttons hand the query to maps, the app
 * store or web search, and the mic opens a voice assistant. Local broadcasts registered in
 * onCreate and released in onDestroy re-theme the screen, rebuild the app pool and reload
 * contacts. Public static fields carry the touched app's details from the adapter's touch listener
 * to the delayed long-press popup runnable.
 */
package zennotec.launcher.jarvis;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.dialer.ContactsSingle;
import zennotec.launcher.jarvis.utils.CustomEditText;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GlobalSearchFrag extends Fragment implements View.OnDragListener {
    /**
     * Root layout of the screen; a tap on it hides the keyboard and, 200 ms later, closes the home
     * screen's top view.
     */
    LinearLayout mainlay;

    /**
     * Display size in pixels, read in onCreateView; nearly every size and margin here is a
     * percentage of these two values.
     */
    int screenWidth;
    int screenHeight;

    RecyclerView apps_search_recylerview;

    Context context;
    FragmentTransaction fragmentTransactionSearch;

    LinearLayout search_container, search_buttons_lay, button_1, button_2, button_3;
    RelativeLayout search_lay, recent_search_container;

    ImageView search_icon, mic_icon;
    /**
     * Static, so the adapters' touch listeners and other classes can reach the query box; each
     * onCreateView replaces it with the newly inflated view.
     */
    public static CustomEditText search_edit;

    AppSearchAdapter homeSearchAdapter;
    /**
     * Searchable pool of apps: AllAppsFragment's static list with every hidden package removed,
     * rebuilt by the searchUpdate receiver.
     */
    ArrayList<PInfo> allAppsList;
    /**
     * Current app results; homeSearchAdapter wraps this same list object, so searchitem refills it
     * in place and then notifies the adapter.
     */
    ArrayList<PInfo> applistitem;
    /**
     * Static, so it outlives any one fragment instance; Contactlist swaps its contents under its
     * own lock, and searchitem reads it under the same lock.
     */
    public static ArrayList<ContactsSingle> allContactList = new ArrayList<>();
    /**
     * Read from preferences once per onCreateView; when false, searchitem leaves the app result
     * list untouched.
     */
    boolean isAppSearchEnabled = true;
    /**
     * Set true only after the contact-search setting and the READ_CONTACTS permission are both
     * confirmed; when false, searchitem skips contacts.
     */
    public boolean isContactSearchEnabled = false;
    Typeface typeface;

    ContactsAdapter contactsAdapter;
    LinearLayout contacts_search_container, apps_search_container;
    RecyclerView contacts_search_recylerview;
    /**
     * Debounce timer for the query box; onTextChanged cancels it and afterTextChanged schedules a
     * fresh one, so only the last keystroke's task runs.
     */
    private Timer timer;

    ImageView button_1_img, button_2_img, button_3_img;
    TextView button_1_txt, button_2_txt, button_3_txt, contacts_text, apps_text;
    LinearLayout search_string_container;
    TextView search_string_text;

    /**
     * Icon edge length as a percentage of screen width, replaced in onCreateView by the stored
     * home-app size; with 14 on a 1080 px screen an icon is 1080*14/100 = 151 px.
     */
    int appIconSize = 14;
    private static final int READ_CONTACTS = 112;

    /**
     * Current contact results; contactsAdapter wraps this same list object, so clearing or
     * refilling it and notifying the adapter changes what is shown.
     */
    ArrayList<ContactsSingle> allContactListForRecyler = new ArrayList<>();


    // Broadcast receiver to handle the theme apply event
    private BroadcastReceiver themeApply = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Re-applies colors, typeface and layout sizes of the search bar whenever the theme
            // broadcast arrives.
            changeTheme();
        }
    };
    /**
     * Re-checks contact search when the contacts broadcast arrives: if the setting is on but
     * READ_CONTACTS has been revoked, both contact preferences are switched off; if it is on and
     * granted, contacts are reloaded in the background; if it is off, both contact lists are
     * emptied and the preferences stay off.
     */
    private BroadcastReceiver updateUiBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isContactSearchEnabled(context)) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    Constants.setContactSearchEnabled(context, false);
                    Constants.setContactRecentSearchEnabled(context, false);

                } else {
                    if (Constants.isContactSearchEnabled(context)) {
                        isContactSearchEnabled = true;
                        GetAllContactsSync c = new GetAllContactsSync();
                        c.execute();
                    }
                }
            } else {
                allContactListForRecyler.clear();
                allContactList.clear();
                Constants.setContactSearchEnabled(context, false);
                Constants.setContactRecentSearchEnabled(context, false);
            }

        }
    };
    /**
     * Rebuilds the app pool when the installed-app list changes. It clears the shown results
     * first, then copies AllAppsFragment's list, strips hidden packages by a case-insensitive name
     * match, and swaps in a new adapter over applistitem so the text-only setting is read again.
     * It does nothing until onCreateView has created applistitem.
     */
    private BroadcastReceiver searchUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (applistitem != null) {
                applistitem.clear();
                if (allAppsList != null) {
                    allAppsList.clear();
                    if (zennotec.launcher.jarvis.AllAppsFragment.allAppsList != null) {
                        allAppsList.addAll(zennotec.launcher.jarvis.AllAppsFragment.allAppsList);
                        ArrayList<String> hiddenApps = new ArrayList<>();
                        hiddenApps.addAll(Constants.getHiddenAppsList(arg0));
                        // For each hidden package name a full pass over the pool removes every
                        // matching entry, going through the iterator so removal during the pass
                        // does not throw.
                        for (int i = 0; i < hiddenApps.size(); i++) {
                            Iterator<PInfo> iterator = allAppsList.iterator();
                            while (iterator.hasNext()) {
                                PInfo pInfo = iterator.next();
                                if (pInfo.getPname().equalsIgnoreCase(hiddenApps.get(i))) {
                                    iterator.remove();
                                }
                            }
                        }
                        apps_search_recylerview.setAdapter(null);
                        homeSearchAdapter = new AppSearchAdapter(arg0, applistitem, Constants.isTextOnlyMode(arg0));
                        apps_search_recylerview.setAdapter(homeSearchAdapter);
                    }
                }
            }
        }
    };


    /**
     * Applies the current theme colors and typeface and lays out the search bar. It runs at the
     * end of onCreateView and on each theme broadcast, and its layout params replace the ones
     * onCreateView set on search_lay and both icons.
     */
    void changeTheme() {
        Constants.getTheme(context);
        typeface = Constants.getTypeface(context);

        search_edit.setTextColor(Constants.getColor2(context));
        search_edit.setHintTextColor(Constants.getColor2(context));
        // The box is 95% of the screen width wide and 14% of it tall; on a 1080 px screen that is
        // 1080*95/100 = 1026 by 1080*14/100 = 151 px, and the multiplication happens before the
        // integer division so little is lost to truncation.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(screenWidth * 95 / 100, screenWidth * 14 / 100);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        search_edit.setLayoutParams(params1);
        // The margin is set on the same params object already attached to the box, so it is part
        // of that box's layout.
        params1.setMargins(0, 0, 0, 0);
        search_edit.setBackgroundResource(R.drawable.search_header);
        // MULTIPLY tints the white parts of the background drawable with the theme's first color
        // while dark parts stay dark.
        search_edit.getBackground().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);

        search_icon.setImageResource(R.drawable.search_icon);
        search_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        mic_icon.setImageResource(R.drawable.d_mic);
        mic_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 3% of width; on a 1080 px screen 1080*3/100 = 3240/100 = 32 px, the fraction
        // being dropped by integer division.
        layoutParams.setMargins(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
        search_lay.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams sIconP = new RelativeLayout.LayoutParams(screenWidth * 6 / 100, screenWidth * 6 / 100);
        sIconP.addRule(RelativeLayout.CENTER_VERTICAL);
        sIconP.setMargins(screenWidth * 5 / 100, 0, 0, 0);
        search_icon.setLayoutParams(sIconP);

        RelativeLayout.LayoutParams micIconP = new RelativeLayout.LayoutParams(screenWidth * 6 / 100, screenWidth * 6 / 100);
        micIconP.addRule(RelativeLayout.CENTER_VERTICAL);
        micIconP.addRule(RelativeLayout.ALIGN_PARENT_END);
        micIconP.setMargins(0, 0, screenWidth * 5 / 100, 0);
        mic_icon.setLayoutParams(micIconP);

        search_edit.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);

        search_string_text.setTypeface(typeface);

    }

    /**
     * Tries the system voice-command action first, then the search app's launch intent, and falls
     * back to a toast when neither exists.
     */
    public void launchGoogleAssistant(Context context) {
        try {
            // Attempt to launch Google Assistant using the standard intent
            Intent assistantIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
            // NEW_TASK lets startActivity work even when the given context is not an Activity.
            assistantIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Check if there's an activity that can handle this intent
            if (assistantIntent.resolveActivity(context.getPackageManager()) != null) {
                // Google Assistant or default voice assistant is available, start it
                context.startActivity(assistantIntent);
            } else {
                // If ACTION_VOICE_COMMAND doesn't work, try to launch Google directly
                Intent googleSearchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.googlequicksearchbox");

                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry, which selects the toast branch.
                if (googleSearchIntent != null) {
                    // Google app is installed, start it
                    googleSearchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(googleSearchIntent);
                } else {
                    // Google app not found, show a toast message
                    Toast.makeText(context, context.getString(R.string.google_assistant_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any failure in resolving or starting the activity ends here with an error toast
            // instead of propagating to the click handler.
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.error_launching_google_assistant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the host context for later use; onAttach runs before onCreate, so the receivers
     * registered there have a context to bind to.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listen for contacts, app list and theme updates

        LocalBroadcastManager.getInstance(context).registerReceiver(updateUiBroadcast, new IntentFilter("contacts_broadcast"));
        // All three receivers go through the same local broadcast manager, so only broadcasts sent
        // inside this app reach them; onDestroy unregisters the same three.
        LocalBroadcastManager.getInstance(context).registerReceiver(searchUpdate, new IntentFilter("search_apps_update"));
        LocalBroadcastManager.getInstance(context).registerReceiver(themeApply, new IntentFilter("global_search_apply_theme"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment machinery adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.search_activity, container, false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        appIconSize = Constants.getHomeAppSize(context);
        typeface = Constants.getTypeface(context);
        // The Handler binds to the thread that runs onCreateView, the main thread, so the
        // long-press popup runnable posted to it runs on the UI thread; both fields are static and
        // are replaced each time the view is created.
        oneSecondHandler = new android.os.Handler();

        // Shows the app popup for the item whose details the touch listener last stored in the
        // static fields, at the raw touch position recorded on ACTION_DOWN.
        oneSecondRunnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGLobal, initialX, initialY, pNameGlobal, lNameGlobal, luserHandle, false, false, false);
                }
            }
        };
        // A fresh pool and result list per view; the adapter built below wraps applistitem, so the
        // list must exist before the adapter.
        allAppsList = new ArrayList<>();
        applistitem = new ArrayList<>();
        if (zennotec.launcher.jarvis.AllAppsFragment.allAppsList != null) {
            allAppsList.clear();
            allAppsList.addAll(zennotec.launcher.jarvis.AllAppsFragment.allAppsList);
        }
        // Same hidden-app filtering as the searchUpdate receiver, applied to the initial copy of
        // the pool.
        ArrayList<String> hiddenApps = new ArrayList<>();
        hiddenApps.addAll(Constants.getHiddenAppsList(context));
        for (int i = 0; i < hiddenApps.size(); i++) {
            Iterator<PInfo> iterator = allAppsList.iterator();
            while (iterator.hasNext()) {
                PInfo pInfo = iterator.next();
                if (pInfo.getPname().equalsIgnoreCase(hiddenApps.get(i))) {
                    iterator.remove();
                }
            }
        }
        //get preference
        if (Constants.isAppSearchEnabled(context)) {
            // The preference is sampled here only, so a change takes effect the next time the view
            // is created.
            isAppSearchEnabled = true;
        } else {
            isAppSearchEnabled = false;
        }

        search_icon = (ImageView) v.findViewById(R.id.search_icon);
        mic_icon = (ImageView) v.findViewById(R.id.mic_icon);
        mainlay = (LinearLayout) v.findViewById(R.id.mainlay);

        // Hides the keyboard before starting the assistant so it is not left open over the new
        // activity.
        mic_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Constants.hideKeyboard(getActivity());
                }
                Constants.animateButtonPress(v);

                launchGoogleAssistant(context);


            }
        });


        // The 200 ms delay lets the keyboard finish hiding before the top view is closed.
        mainlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getActivity());
                android.os.Handler handler2 = new android.os.Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        if (HomeFragment.dragTopLayout != null) {
                            HomeFragment.dragTopLayout.closeTopView(true);

                        }
                    }
                }, 200);
            }
        });
        // Container for the recent-search child fragment; afterTextChanged hides it while the box
        // has text and shows it again when the box is empty.
        recent_search_container = (RelativeLayout) v.findViewById(R.id.recent_search_container);

        search_container = (LinearLayout) v.findViewById(R.id.search_container);
        search_lay = (RelativeLayout) v.findViewById(R.id.search_lay);
        search_edit = (CustomEditText) v.findViewById(R.id.search_edit);
        search_string_container = (LinearLayout) v.findViewById(R.id.search_string_container);
        search_string_text = (TextView) v.findViewById(R.id.search_string_text);

        search_buttons_lay = (LinearLayout) v.findViewById(R.id.search_buttons_lay);
        search_string_container.setPadding(0, 0, 0, 0);
        search_buttons_lay.setPadding(0, screenHeight * 2 / 100, 0, 0);

        button_1 = (LinearLayout) v.findViewById(R.id.button_1);
        button_2 = (LinearLayout) v.findViewById(R.id.button_2);
        button_3 = (LinearLayout) v.findViewById(R.id.button_3);
        button_1_img = (ImageView) v.findViewById(R.id.button_1_img);
        button_2_img = (ImageView) v.findViewById(R.id.button_2_img);
        button_3_img = (ImageView) v.findViewById(R.id.button_3_img);
        button_1_txt = (TextView) v.findViewById(R.id.button_1_txt);
        button_2_txt = (TextView) v.findViewById(R.id.button_2_txt);
        button_3_txt = (TextView) v.findViewById(R.id.button_3_txt);

        // Each of the three action buttons takes a third of the width, 1080*33/100 = 356 px on a
        // 1080 px screen, with icons of 8% of width.
        button_1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 33 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
        button_2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 33 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
        button_3.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 33 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
        button_1_img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 8 / 100, screenWidth * 8 / 100));
        button_2_img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 8 / 100, screenWidth * 8 / 100));
        button_3_img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 8 / 100, screenWidth * 8 / 100));

        button_1_txt.setText(R.string.maps_str);
        button_2_txt.setText(R.string.play_store_str);
        button_3_txt.setText(R.string.google_str);
        button_1_txt.setTypeface(typeface);
        button_2_txt.setTypeface(typeface);
        button_3_txt.setTypeface(typeface);

        // The contact and app result sections start hidden and are shown by searchitem only when
        // it finds matches.
        contacts_search_container = (LinearLayout) v.findViewById(R.id.contact_search_container);
        contacts_text = (TextView) v.findViewById(R.id.contacts_text);
        contacts_text.setTypeface(typeface);
        contacts_search_recylerview = (RecyclerView) v.findViewById(R.id.contacts_recyler_view);
        apps_search_container = (LinearLayout) v.findViewById(R.id.apps_search_container);
        apps_text = (TextView) v.findViewById(R.id.apps_text);

        // These search_lay and icon params are temporary: changeTheme, called near the end of this
        // method, replaces them.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        search_lay.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams sIconP1 = new RelativeLayout.LayoutParams(screenWidth * 6 / 100, screenWidth * 6 / 100);
        sIconP1.addRule(RelativeLayout.CENTER_VERTICAL);
        sIconP1.setMargins(screenWidth * 10 / 100, 0, 0, 0);
        search_icon.setLayoutParams(sIconP1);
        RelativeLayout.LayoutParams micIconP1 = new RelativeLayout.LayoutParams(screenWidth * 6 / 100, screenWidth * 6 / 100);
        micIconP1.addRule(RelativeLayout.CENTER_VERTICAL);
        micIconP1.addRule(RelativeLayout.ALIGN_PARENT_END);
        micIconP1.setMargins(0, 0, screenWidth * 10 / 100, 0);
        mic_icon.setLayoutParams(sIconP1);


        // The hint and text colors set here are also overwritten by changeTheme with the theme's
        // second color.
        search_edit.setHint(R.string.type_here_to_search);
        search_edit.setHintTextColor(Color.parseColor("#333333"));
        search_edit.setTextColor(Color.parseColor("#333333"));

        search_edit.setTypeface(typeface);
        search_edit.setGravity(Gravity.CENTER);
        // Text is centered and the cursor hidden, so the box reads like a label until the user
        // types.
        search_edit.setCursorVisible(false);


        // Grows the search bar vertically from zero to full height over 200 ms around its center,
        // while the width stays at full scale throughout.
        scaleAnimate(search_lay, 1, 1, 0, 1, 200);

        apps_search_recylerview = (RecyclerView) v.findViewById(R.id.apps_recyler_view);
        homeSearchAdapter = new AppSearchAdapter(context, applistitem, Constants.isTextOnlyMode(context));
        apps_search_recylerview.setAdapter(homeSearchAdapter);
        // Results scroll sideways; the contact list below uses the same horizontal layout.
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        apps_search_recylerview.setLayoutManager(mLayoutManager1);
        // The watcher is a field initialized when the fragment object is built, so it already
        // exists at this point.
        search_edit.addTextChangedListener(textWatcher);

        search_container.setPadding(screenWidth * 2 / 100, screenHeight / 100, screenWidth * 2 / 100, screenHeight / 100);
        apps_text.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        contacts_text.setPadding(0, screenWidth / 100, 0, screenWidth / 100);
        apps_text.setTypeface(typeface);

        apps_search_container.setVisibility(View.GONE);
        contacts_search_container.setVisibility(View.GONE);
        contacts_text.setVisibility(View.GONE);
        // Same contact-setting and permission check as the contacts broadcast receiver, run once
        // for each new view.
        if (Constants.isContactSearchEnabled(context)) {

            // Without the permission, both contact settings are switched off and any previously
            // loaded contacts are dropped, so no stale names show.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                Constants.setContactSearchEnabled(context, false);
                Constants.setContactRecentSearchEnabled(context, false);
                allContactListForRecyler.clear();
                allContactList.clear();
            } else {
                if (Constants.isContactSearchEnabled(context)) {
                    isContactSearchEnabled = true;
                    // Loading runs on a background thread; until it finishes, allContactList may
                    // still be empty and searches find no contacts.
                    GetAllContactsSync c = new GetAllContactsSync();
                    c.execute();
                }
            }
        } else {
            allContactListForRecyler.clear();
            allContactList.clear();
            Constants.setContactSearchEnabled(context, false);
            Constants.setContactRecentSearchEnabled(context, false);

        }

        // The adapter wraps the same list that searchitem clears and refills, so a notify is all
        // it needs to show new results.
        contactsAdapter = new ContactsAdapter(allContactListForRecyler);
        contacts_search_recylerview.setAdapter(contactsAdapter);
        LinearLayoutManager mLayoutManager11 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        contacts_search_recylerview.setLayoutManager(mLayoutManager11);

        // Each action button shrinks to 95% on tap, hides the keyboard, and 100 ms later restores
        // its size and acts on the text the box holds at that moment.
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setScaleX((float) 0.95);
                v.setScaleY((float) 0.95);
                Constants.hideKeyboard(getActivity());
                android.os.Handler handler2 = new android.os.Handler();
                handler2.postDelayed(new Runnable() {
                    public void run() {
                        v.setScaleX((float) 1);
                        v.setScaleY((float) 1);
                        // Uri.encode escapes spaces and reserved characters so the query survives
                        // as a single q parameter.
                        String url = "http://maps.google.co.in/maps?q=" + Uri.encode(search_edit.getText().toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        // The recent-search entry is the untrimmed query followed by a suffix that
                        // records which button was used.
                        String listString = search_edit.getText().toString() + "//TAG_MAP";
                        Constants.addToStringSearchedList(context, listString);

                    }
                }, 100);
            }
        });
        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setScaleX((float) 0.95);
                v.setScaleY((float) 0.95);
                Constants.hideKeyboard(getActivity());
                android.os.Handler handler2 = new android.os.Handler();
                handler2.postDelayed(new Runnable() {
                    public void run() {
                        v.setScaleX((float) 1);
                        v.setScaleY((float) 1);
                        // The store search uses the trimmed query; the recent entry below still
                        // stores the untrimmed text.
                        String query = search_edit.getText().toString().trim();
                        // The market scheme opens the store app if one is installed; when no
                        // activity handles it, startActivity throws ActivityNotFoundException and
                        // the web search page is opened instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query))));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/search?q=" + Uri.encode(query))));
                        }

                        String listString = search_edit.getText().toString() + "//TAG_PLAY";
                        Constants.addToStringSearchedList(context, listString);

                    }
                }, 100);
            }
        });
        button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setScaleX((float) 0.95);
                v.setScaleY((float) 0.95);
                Constants.hideKeyboard(getActivity());
                android.os.Handler handler2 = new android.os.Handler();
                handler2.postDelayed(new Runnable() {
                    public void run() {
                        v.setScaleX((float) 1);
                        v.setScaleY((float) 1);
                        String url = "http://www.google.com/search?q=" + Uri.encode(search_edit.getText().toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        String listString = search_edit.getText().toString() + "//TAG_GOOGLE";
                        Constants.addToStringSearchedList(context, listString);

                    }
                }, 100);
            }
        });


        // The quoted-query line is shown only if search suggestions are enabled in preferences.
        if (Constants.isSearchSugEnabled(context)) {
            search_string_container.setVisibility(View.VISIBLE);
        } else {
            search_string_container.setVisibility(View.GONE);
        }

        // Runs after every view above is bound, because it sets colors and params on them.
        changeTheme();
        // Shows the recent-search child fragment first, since the box is empty when the screen
        // opens.
        replaceRecentFragment(new RecentSearchFragment(), "RECENT_FRAG");

        return v;
    }

    /**
     * Swaps the child fragment shown in the recent-search container.
     */
    void replaceRecentFragment(Fragment fragmentNew, String tag) {
        // Removes any views still in the container before the replace transaction puts the new
        // fragment there.
        recent_search_container.removeAllViews();
        fragmentTransactionSearch = getChildFragmentManager().beginTransaction();
        fragmentTransactionSearch.replace(R.id.recent_search_container, fragmentNew, tag);
        // Allowing state loss keeps the commit from throwing if it runs after the fragment's state
        // has been saved; the catch is that this transaction may be lost on restore.
        fragmentTransactionSearch.commitAllowingStateLoss();
    }

    /**
     * Debounces typing: each change cancels the pending timer, and the final change schedules a
     * search 150 ms later, so typing "abc" quickly triggers only one search, 150 ms after the "c".
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            // Cancelling a Timer also ends its thread, which is why afterTextChanged creates a new
            // Timer each time rather than reusing this one.
            if (timer != null) {
                timer.cancel();
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A length above zero includes whitespace-only text; showResult trims before deciding
            // whether to search.
            if (editable.length() > 0) {
                if (Constants.isSearchSugEnabled(context)) {
                    search_string_container.setVisibility(View.VISIBLE);
                } else {
                    search_string_container.setVisibility(View.GONE);
                }
                // Shows the search label, two spaces, then the query in double quotes, for example
                // a query of cat becomes the label followed by "cat".
                search_string_text.setText(getString(R.string.search_str) + "  " + "\"" + editable.toString() + "\"");

                recent_search_container.setVisibility(View.GONE);
                // The TimerTask runs on the Timer's own thread, so the search itself is posted
                // back to the UI thread, where views and adapters may be touched.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The fragment may be detached before the 150 ms pass; getActivity is then
                        // null and the search is skipped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    showResult();

                                }
                            });
                        }
                    }
                }, 150);

            } else if (editable.length() == 0) {
                // An emptied box brings back the recent searches and hides both result sections
                // and the quoted-query line.
                recent_search_container.setVisibility(View.VISIBLE);
                contacts_search_container.setVisibility(View.GONE);
                apps_search_container.setVisibility(View.GONE);
                search_string_container.setVisibility(View.GONE);

            }
        }
    };

    /**
     * Clears both result lists, then either refills them through searchitem or, for blank or
     * whitespace-only text, notifies both adapters and hides both sections.
     */
    void showResult() {
        int length = search_edit.getText().toString().trim().length();
        applistitem.clear();
        allContactListForRecyler.clear();
        if (length > 0) {
            // The untrimmed text is passed on, so leading or trailing spaces take part in matching
            // and in the contact length check.
            searchitem(search_edit.getText().toString());
        } else {
            homeSearchAdapter.notifyDataSetChanged();
            contactsAdapter.notifyDataSetChanged();
            apps_search_container.setVisibility(View.GONE);
            contacts_search_container.setVisibility(View.GONE);
        }

    }

    /**
     * State shared between the app touch listener and oneSecondRunnable: the listener writes the
     * touched item's package, launch name, user handle, position, view and touch point, and the
     * runnable reads them when it fires.
     */
    public static long startTime = 0;
    public static boolean touchedNow;
    public static String pNameGlobal = "", lNameGlobal = "", luserHandle = "";
    public static View viewGlobal;
    public static Handler oneSecondHandler;
    public static Runnable oneSecondRunnable;
    public static int locationGLobal;
    public static float initialX = 0, initialY = 0;
    public static long endtime = 0;

    /**
     * Shows app results as cards with icon and name, or name only in text-only mode. Touch
     * handling tells a quick tap, which launches the app, from a press held past 200 ms, which
     * opens the app popup.
     */
    public class AppSearchAdapter extends RecyclerView.Adapter<AppSearchAdapter.MyViewHolder> {
        private List<PInfo> arcDialogLists;
        private Context context;
        private boolean isTextOnly;

        public AppSearchAdapter(Context context, List<PInfo> arcDialogLists, boolean isTextOnly) {
            this.arcDialogLists = arcDialogLists;
            this.context = context;
            this.isTextOnly = isTextOnly;

        }


        /**
         * All sizing is done once per holder from the screen width, so recycled holders keep their
         * layout and onBindViewHolder only sets content.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView appName;
            public ShapeableImageView imageView;
            public LinearLayout singleList;
            public ImageView arrowIcon;

            public MyViewHolder(View view) {
                super(view);
                appName = (TextView) view.findViewById(R.id.text1);
                imageView = (ShapeableImageView) view.findViewById(R.id.icon1);
                singleList = (LinearLayout) view.findViewById(R.id.mainlay);
                arrowIcon = view.findViewById(R.id.arrow_icon);
                Constants.setAdaptiveShape(context, imageView);
                // Square icon of appIconSize percent of the screen width, for example 14 gives 151
                // px on a 1080 px screen.
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(appIconSize * screenWidth / 100, appIconSize * screenWidth / 100);
                lp2.setMargins(screenWidth * 3 / 100, screenWidth / 100, screenWidth * 2 / 100, screenWidth / 100);
                imageView.setLayoutParams(lp2);
                // The name and the card are both 22% of the screen width; one line with an end
                // ellipsis keeps long names from widening the card.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(22 * screenWidth / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                appName.setLayoutParams(lp1);
                appName.setEllipsize(TextUtils.TruncateAt.END);
                appName.setGravity(Gravity.CENTER);
                appName.setSingleLine(false);
                appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                appName.setPadding(0, 0, 0, 0);
                appName.setMaxLines(1);
                appName.setEllipsize(TextUtils.TruncateAt.END);
                appName.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(22 * screenWidth / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp8.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                singleList.setLayoutParams(lp8);


                RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(5 * screenWidth / 100, 5 * screenWidth / 100);
                rp2.addRule(RelativeLayout.ALIGN_PARENT_END);
                rp2.setMargins(0, 0, screenWidth * 3 / 100, 0);
                arrowIcon.setLayoutParams(rp2);
                arrowIcon.setAlpha(0.7f);

                appName.setTypeface(typeface);

                // In text-only mode the card gets the shape background chosen in preferences in
                // place of an icon.
                if (isTextOnly) {
                    singleList.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
                }

            }


        }

        @Override
        public int getItemCount() {
            return arcDialogLists.size();
        }


        @Override
        public AppSearchAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_search_single, parent, false);

            return new AppSearchAdapter.MyViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(final AppSearchAdapter.MyViewHolder holder, final int position) {

            // Holds the app at this position; the touch listener below captures it so a later
            // touch acts on this app.
            final PInfo settingsList = arcDialogLists.get(position);
            holder.appName.setText(settingsList.getAppname());

            // The icon comes from the PInfo already in memory, so binding does not load anything.
            if (!isTextOnly) {
                Drawable icon = settingsList.getIcon();
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageDrawable(icon);
            } else {
                holder.imageView.setVisibility(View.GONE);
                holder.appName.setTextColor(Constants.getColor2(context));
                holder.appName.setPadding(screenWidth * 2 / 100, screenHeight * 2 / 100, screenWidth * 2 / 100, screenHeight * 2 / 100);

            }

            // Handles raw touches instead of a click listener so that a long press can open the
            // popup.
            holder.singleList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // These statics are rewritten on every event for this card, so the popup
                    // runnable always reads the most recently touched card.
                    pNameGlobal = settingsList.getPname();
                    lNameGlobal = settingsList.getLaunchName();
                    // Concatenating with an empty string turns the user handle into its string
                    // form for the recent-apps entry.
                    luserHandle = settingsList.userHandle + "";
                    locationGLobal = position;
                    viewGlobal = holder.singleList;

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        Constants.fillColorEffect(context, holder.singleList);
                        // The press start time is kept for the tap check on ACTION_UP, and the
                        // popup is posted to run 200 ms from now.
                        startTime = System.currentTimeMillis();

                        touchedNow = true;
                        if (touchedNow) {
                            touchedNow = false;
                            oneSecondHandler.postDelayed(oneSecondRunnable, 200);

                        }
                        // Raw screen coordinates are used so that movement is measured the same
                        // way wherever the list has scrolled.
                        initialY = motionEvent.getRawY();
                        initialX = motionEvent.getRawX();
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        touchedNow = false;

                        endtime = System.currentTimeMillis();
                        // A release less than 600 ms after the press counts as a tap: the pending
                        // popup is removed, the keyboard hidden, the app recorded and launched,
                        // and the top view closed; a longer press launches nothing here.
                        if (endtime - startTime < 600) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);

                            holder.singleList.setAlpha(1.0f);
                            if ((getActivity() != null) && (search_edit != null)) {
                                search_edit.clearFocus();
                                hideKeyboard(getActivity());
                            }


                            // The recent-apps entry joins package, launch name and user handle
                            // with double slashes.
                            Constants.addToRecentAppsList(context, pNameGlobal + "//" + lNameGlobal + "//" + luserHandle);
                            LaunchApp.launcheActivity(getActivity(), pNameGlobal, lNameGlobal, settingsList.userHandle, holder.singleList);

                            // Closing the top view returns the home screen to its normal state
                            // after the launch.
                            if (HomeFragment.dragTopLayout != null) {
                                HomeFragment.dragTopLayout.closeTopView(true);

                            }


                        }


                    }
                    // Moving more than 25 px from the press point along either axis cancels the
                    // pending popup; for example a press at x 500 that moves to x 530 cancels it,
                    // while the release can still launch the app if it is quick.
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        float x = motionEvent.getRawX();
                        float y = motionEvent.getRawY();
                        int MAX_DISTANCE = 25;

                        if (x > initialX + (MAX_DISTANCE)
                                || x < initialX - (MAX_DISTANCE)) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        } else if (y > initialY + (MAX_DISTANCE)
                                || y < initialY - (MAX_DISTANCE)) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        }

                    }
                    // A cancelled gesture, such as the list taking over a scroll, also drops the
                    // pending popup.
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        oneSecondHandler.removeCallbacks(oneSecondRunnable);

                    }

                    // Returning true consumes every event, so ACTION_MOVE and ACTION_UP keep
                    // coming to this listener.
                    return true;
                }
            });

        }
    }


    /**
     * Matches a name against a query without regard to case. Queries under three characters must
     * start the first word; for example "ma" does not match "Google Maps". Longer queries match if
     * any word starts with them or the whole name contains them; for example "map" and "oogl" both
     * match "Google Maps".
     */
    public static boolean containsIgnoreCaseApp(String str, String searchStr) {
        // A null name or query never matches, which keeps contacts without a display name out of
        // the results.
        if (str == null || searchStr == null) return false;
        str = str.toLowerCase();
        searchStr = searchStr.toLowerCase();
        // Splitting on single spaces can yield empty pieces; a name made only of spaces gives an
        // empty array, and then neither branch can match.
        String[] spaceSepratedList = str.split(" ");

        if (searchStr.length() < 3) {
            if (spaceSepratedList.length > 0 && spaceSepratedList[0].startsWith(searchStr))
                return true;
        } else {
            for (int i = 0; i < spaceSepratedList.length; i++) {
                if (spaceSepratedList[i].startsWith(searchStr))
                    return true;
                // Because this test looks at the whole name, a query of three or more characters
                // returns on the first pass whenever the name contains it anywhere.
                if ((searchStr.length() > 2) && str.contains(searchStr)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills both result lists from the pools and shows or hides each section. It runs on the UI
     * thread, called by showResult.
     */
    private void searchitem(String query) {
        // The locks cover the whole result lists; the contact pool's lock is the one that matters,
        // since Contactlist swaps that pool from a background thread.
        synchronized (applistitem) {
            applistitem.clear();
        }
        synchronized (allContactListForRecyler) {
            allContactListForRecyler.clear();
        }
        // Contacts are searched only when the setting and permission were both confirmed.
        if (isContactSearchEnabled) {


            // Matches are gathered into a local list so the pool's lock is held only while
            // scanning, not while sorting.
            List<ContactsSingle> localList1 = new ArrayList<>();

            synchronized (allContactList) {
                for (ContactsSingle item : allContactList) {
                    if (containsIgnoreCaseApp(item.getCONTACT_NAME(), query)) {
                        localList1.add(item);
                    }
                }
            }


            if (!localList1.isEmpty()) {
                // Sort by STARRED (descending), then TIMES_CONTACTED (descending), then name
                localList1.sort((a, b) -> {
                    // 1. STARRED: descending (1 before 0)
                    int starredCompare = Long.compare(b.getSTARRED(), a.getSTARRED());
                    if (starredCompare != 0) return starredCompare;

                    // 2. TIMES_CONTACTED: descending (most contacted first)
                    int timesCompare = Long.compare(b.getTIMES_CONTACTED(), a.getTIMES_CONTACTED());
                    if (timesCompare != 0) return timesCompare;

                    // 3. Name: alphabetically
                    return a.getCONTACT_NAME().compareToIgnoreCase(b.getCONTACT_NAME());
                });

                // Short queries keep only the top five after sorting: "jo" with eight matches
                // shows five, while "john" with eight matches shows all eight. The length counts
                // spaces as well, because the query is not trimmed.
                if (query.length() <= 3 && localList1.size() > 5) {
                    localList1 = new ArrayList<>(localList1.subList(0, 5));
                }

                // The result list is refilled in place, since contactsAdapter wraps this exact
                // object.
                synchronized (allContactListForRecyler) {
                    allContactListForRecyler.addAll(localList1);

                }

                contacts_search_container.setVisibility(View.VISIBLE);
                contacts_text.setVisibility(View.VISIBLE);
            } else {
                contacts_search_container.setVisibility(View.GONE);
                contacts_text.setVisibility(View.GONE);
            }
            // Notified whether or not matches were found, so an emptied list stops showing old
            // cards.
            contactsAdapter.notifyDataSetChanged();
        }
        // Apps are ranked in two tiers while the pool's order is kept within each tier.
        if (isAppSearchEnabled) {
            List<PInfo> appListItem = new ArrayList<>();
            // Lowercasing both sides makes the match case-insensitive; unlike contacts, app names
            // use plain prefix and substring tests, not containsIgnoreCaseApp.
            String term = query.toLowerCase();

            // 1. Add apps where name starts with the term
            for (PInfo item : allAppsList) {

                if (item.getAppname().toLowerCase().startsWith(term)) {
                    appListItem.add(item);
                }
            }

            // 2. If less than 4, add apps where name contains the term, but avoid duplicates
            if (appListItem.size() < 4) {
                // Substring matches are added only when fewer than four names start with the term.
                // For example, with "ca", Calculator, Calendar and Camera start with it, which is
                // three, so Scanner is appended as a substring match.
                for (PInfo item : allAppsList) {
                    // The contains check skips apps already added in the first tier; it uses
                    // PInfo's equals, or identity if PInfo does not override it.
                    if (item.getAppname().toLowerCase().contains(term) && !appListItem.contains(item)) {
                        appListItem.add(item);
                    }
                }
            }

            synchronized (applistitem) {
                applistitem.addAll(appListItem);
            }


            // The section appears only when at least one app matched.
            apps_search_container.setVisibility(applistitem.isEmpty() ? View.GONE : View.VISIBLE);

            homeSearchAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Shows contact results as photo-and-name cards, or name only in text-only mode; tapping a
     * card opens that contact in the system contacts viewer.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {
        private List<ContactsSingle> contactsSingles;

        /**
         * Stores the given list as is, so it sees every later clear and refill made to that list.
         */
        public ContactsAdapter(List<ContactsSingle> contactsSingles) {
            this.contactsSingles = contactsSingles;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView name;
            public ImageView appIcon;
            public LinearLayout singleList;
            public RelativeLayout containerLay;

            public MyViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.app_name);
                appIcon = (ImageView) view.findViewById(R.id.app_icon);
                singleList = (LinearLayout) view.findViewById(R.id.singlelist);
                containerLay = (RelativeLayout) view.findViewById(R.id.containerlay);


                // The photo uses the same appIconSize percentage as app icons, and the card is 22%
                // of the screen width like the app cards.
                RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(appIconSize * screenWidth / 100, appIconSize * screenWidth / 100);
                lp5.setMargins(0, screenWidth * 2 / 100, 0, 0);
                appIcon.setLayoutParams(lp5);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(22 * screenWidth / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                name.setLayoutParams(lp1);
                name.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(22 * screenWidth / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp8.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                singleList.setLayoutParams(lp8);
                singleList.setGravity(Gravity.CENTER);

                name.setTypeface(typeface);

                // Text-only mode is read from preferences each time a holder is created, rather
                // than once as the app adapter does.
                if (Constants.isTextOnlyMode(context)) {
                    singleList.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
                    singleList.setPadding(screenWidth * 2 / 100, screenHeight * 2 / 100, screenWidth * 2 / 100, screenHeight * 2 / 100);
                }

            }
        }

        @Override
        public int getItemCount() {
            return contactsSingles.size();
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_single, parent, false);

            return new MyViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Holds this position's contact; the click handler below captures it so a tap acts on
            // this contact.
            final ContactsSingle contactsSingle = contactsSingles.get(position);
            holder.name.setText(contactsSingle.getCONTACT_NAME());
            // The image string is the thumbnail URI read from the provider; a null value, meaning
            // no photo, shows the anonymous placeholder.
            String image = contactsSingle.getCONTACT_IMAGE();

            if (Constants.isTextOnlyMode(context)) {
                holder.appIcon.setVisibility(View.GONE);
                holder.name.setTextColor(Constants.getColor2(context));
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                if (image == null) {
                    holder.appIcon.setImageResource(R.drawable.anony_contact);
                } else {
                    // Glide loads the thumbnail off the main thread and hands back a Bitmap, which
                    // is then cropped to a circle.
                    Glide.with(context)
                            .asBitmap()
                            .load(image)
                            .into(new BitmapImageViewTarget(holder.appIcon) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // The load finishes asynchronously, so it is dropped if the
                                    // fragment has been removed meanwhile; getResources would
                                    // throw on a detached fragment.
                                    if (!isAdded() || context == null || resource == null || holder.appIcon == null)
                                        return;
                                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    drawable.setCircular(true);
                                    holder.appIcon.setImageDrawable(drawable);
                                }
                            });
                }
            }

            int star = contactsSingle.getSTARRED();

            // A tap shrinks the card to 90%, hides the keyboard and flashes a fill effect, then
            // 100 ms later restores the size and opens the contact.
            holder.singleList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    v.setScaleX((float) 0.9);
                    v.setScaleY((float) 0.9);
                    Constants.hideKeyboard(getActivity());
                    Constants.fillColorEffect(context, holder.singleList);
                    android.os.Handler handler2 = new android.os.Handler();
                    handler2.postDelayed(new Runnable() {
                        public void run() {
                            v.setScaleX((float) 1);
                            v.setScaleY((float) 1);
                            // The contact URI is the contacts table URI with the numeric id
                            // appended; any failure to start the viewer is swallowed.
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactsSingle.getCONTACT_ID()));
                                i.setData(uri);

                                startActivity(i);
                            } catch (Exception e) {

                            }
                            // The id is added to recent contacts even when the viewer failed to
                            // start.
                            Constants.addToRecentContactList(context, contactsSingle.getCONTACT_ID() + "");

                        }
                    }, 100);


                }
            });
        }
    }

    /**
     * Runs Contactlist on a background thread, then notifies the contact adapter on the main
     * thread.
     */
    public class GetAllContactsSync extends AsyncTask<String, Void, String> {
        // Call after onPreExecute method
        @Override
        protected String doInBackground(String... strings) {

            // Only the static pool is filled here; the shown contact list changes on the next
            // search, and the notify below redraws what is already shown.
            Contactlist(context);

            return null;
        }
        // Call after doInBackground method
        @Override
        protected void onPostExecute(String unused) {
            contactsAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }


    }

    /**
     * Replaces the static allContactList with every contact from the provider. The user's own
     * profile is listed first, then contacts with phone numbers. Contacts are gathered into a
     * local list and swapped in whole under the list's lock, which the search also holds while
     * reading. Any provider error is logged, leaving the list as far as it got.
     */
    public void Contactlist(Context context) {

        // Each loaded contact is collected in a local list first, so readers of the pool never see
        // a partly filled list.
        if (allContactList != null) {
            ArrayList<ContactsSingle> loadedContacts = new ArrayList<>();



            Log.e("contanct method called", "=======================");
            try {
                ContentResolver cr = context.getContentResolver();


                // Passing null selects every column; the sort string orders rows by profile flag,
                // then by whether the contact has a phone number, both descending.
                final Cursor phones = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "IS_USER_PROFILE DESC,HAS_PHONE_NUMBER DESC");
                // Column indexes are looked up once, before the loop, instead of once for each
                // row.
                int nameIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int thumbnailPicker = phones.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                final int idIndex = phones.getColumnIndex(ContactsContract.Contacts._ID);
                int star = phones.getColumnIndex(ContactsContract.Contacts.STARRED);
                int timesContacted = phones.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);

                while (phones.moveToNext()) {
                    ContactsSingle contactsSingle = new ContactsSingle();

                    contactsSingle.setCONTACT_ID(phones.getLong(idIndex));
                    contactsSingle.setCONTACT_NAME(phones.getString(nameIndex));

                    contactsSingle.setCONTACT_IMAGE(phones.getString(thumbnailPicker));
                    // Starred and times-contacted are kept for the search's sort, which ranks
                    // starred contacts first, then the most contacted.
                    contactsSingle.setSTARRED(phones.getInt(star));
                    contactsSingle.setTIMES_CONTACTED(phones.getInt(timesContacted));
                    loadedContacts.add(contactsSingle);
                }

                // Closing here releases the cursor once every row has been read.
                phones.close();


            } catch (Exception e) {
                e.printStackTrace();
            }
            // The pool is swapped even after an error, so whatever rows were read before the
            // failure become the new contents.
            synchronized (allContactList) {
                allContactList.clear();
                allContactList.addAll(loadedContacts);
            }


        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the three receivers registered in onCreate, through the same context, so
     * broadcasts stop reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateUiBroadcast);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(searchUpdate);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(themeApply);
        super.onDestroy();
    }

    /**
     * Returning false tells the platform this view does not accept the drag, so it gets no further
     * events for it.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        return false;
    }

    /**
     * Builds a drag shadow larger than the dragged view and touched at its center.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {
        private Point mScaleFactor;

        public MyDragShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scales the canvas from the view's size up to the shadow size set in
            // onProvideShadowMetrics, which the platform calls before drawing.
            canvas.scale((float) mScaleFactor.x / this.getView().getWidth(),
                    (float) mScaleFactor.y / this.getView().getHeight());
            this.getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point mScaleFactor, Point mTouchPoint) {
            // Both sides grow by a third of the view's width, so a 300 by 200 px view gets a 400
            // by 300 px shadow touched at 200, 150.
            int width = this.getView().getWidth() + this.getView().getWidth() / 3;
            int height = this.getView().getHeight() + this.getView().getWidth() / 3;
            mScaleFactor.set(width, height);
            this.mScaleFactor = mScaleFactor;
            mTouchPoint.set(width / 2, height / 2);
        }
    }

    /**
     * Hides the soft keyboard for whichever window the activity has focused.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // The flags value 0 asks for the keyboard to be hidden with no extra conditions.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Plays a scale animation about the view's center from sx, sy to dx, dy over duration
     * milliseconds.
     */
    public static void scaleAnimate(View view, float sx, float dx, float sy, float dy, int duration) {

        ScaleAnimation scaleAnimation = new ScaleAnimation(sx, dx, sy, dy, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        // Fill-after keeps the final scale once the animation ends, instead of snapping back to
        // the view's own scale.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);

    }


}
