/*
 * Builds a panel of recently used apps and recently opened contacts as tiles created in code
 * inside two flow layouts. onAttach stores the context, onCreate registers a local broadcast
 * receiver that reruns init, and onCreateView binds the layout's views into static fields,
 * prepares the delayed long-press runnable and calls init. init styles the panel, then fills the
 * app section through showRecentAppsItems and the contact section through showHideRecentContacts.
 * App tiles share static touch state (package, activity, tile, index, touch-down coordinates),
 * which the delayed runnable reads when it opens the app popup.
 */
package zennotec.launcher.jarvis;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.jarvis.dialer.ContactsSingle;
import zennotec.launcher.jarvis.utils.LaunchApp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.imageview.ShapeableImageView;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Because the views and sizes are static, the static builders work only after onCreateView of some
 * instance has assigned them, and they always draw into the most recently created view hierarchy.
 */
public class RecentSearchFragment extends Fragment {
    Context context;
    /**
     * Set by an app tile's touch listener on every event and read by oneSecondRunnable when it
     * fires, so the popup always refers to the tile touched last.
     */
    public static String pNameGlobal = "", lNameGlobal = "";
    /**
     * Assigned in onCreateView; only showHideRecentContacts guards against them still being null.
     */
    private static LinearLayout recent_apps_container, recent_contact_container;
    private static FlowLayout recent_apps_lay, recent_contacts_lay;
    /**
     * Icon edge length as a percentage of screen width, read again from Constants before each
     * build; for example 15 on a 1080 px wide screen gives 15 * 1080 / 100 = 162 px.
     */
    private static int size;
    /**
     * oneSecondHandler is created in onCreateView on the thread that inflates the view, and an
     * ACTION_DOWN on an app tile posts oneSecondRunnable to it with a 200 ms delay.
     */
    public static Handler oneSecondHandler, twoSecondHandler;
    public static Runnable oneSecondRunnable, twoSecondRunnable;
    /**
     * The tile view and its list index for the current touch, passed to the popup as its anchor
     * and location.
     */
    public static View viewGlobal;
    public static LinearLayout mainlay;
    private static Activity activity;
    private static int screenWidth;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used both for the 25 px movement check and
     * as the popup position.
     */
    public static float initialX;
    public static float initialY;
    public static TextView recent_apps_text, recent_contacts_text;
    private static Typeface typeface;
    public static int locationGLobal;

    /**
     * Time of the last ACTION_DOWN in milliseconds; ACTION_UP compares endtime against it to
     * detect a quick tap.
     */
    public static long startTime;

    public static long endtime;
    public static boolean touchedNow;

    TextView recent_searched_text;
    /**
     * Reset to an empty string on every app tile touch.
     */
    public static String luserhandle = "";
    private static int screenHeight;

    /**
     * Does nothing before onCreateView has bound the contact container. Contacts appear only when
     * the setting is enabled and READ_CONTACTS is granted, because showRecentContactsItems queries
     * the contacts provider; otherwise the section is hidden and left unbuilt.
     */
    public static void showHideRecentContacts(Context context) {

        if (recent_contact_container != null) {

            if (Constants.isContactRecentSearchEnabled(context)) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                    recent_contact_container.setVisibility(View.VISIBLE);
                    showRecentContactsItems(context);
                } else {

                    recent_contact_container.setVisibility(View.GONE);
                }
            } else {

                recent_contact_container.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reads stored recent entries of the form "package//activity" with an optional third "//" part
     * holding a user handle, drops hidden packages and builds at most eight tiles. A tile launches
     * the app on a quick tap and opens a popup when held.
     */
    private static void showRecentAppsItems(Context context) {

        // The hidden packages are copied into a local list that is only read while filtering
        // below.
        List<String> hiddenList = new ArrayList<>();
        hiddenList.addAll(Constants.getHiddenAppsList(context));

        size = Constants.getHomeAppSize(context);
        ArrayList<String> recentList = Constants.getRecentAppsList(context);

        // An empty list hides the section without clearing old tiles; otherwise the old tiles are
        // removed first, so a repeated init from the broadcast does not duplicate them.
        if (recentList.size() == 0) {

            recent_apps_container.setVisibility(View.GONE);
        } else {

            recent_apps_container.setVisibility(View.VISIBLE);
            recent_apps_lay.removeAllViews();

            // For each hidden package, every entry whose package part matches it, ignoring case,
            // is removed through the iterator so the list can shrink while it is walked. Example:
            // hidden ["com.a"] and recent ["com.a//Main", "com.b//Main"] leave ["com.b//Main"].
            for (int hid = 0; hid < hiddenList.size(); hid++) {

                for (Iterator<String> iterator = recentList.iterator(); iterator.hasNext(); ) {

                    if (iterator.next().split("//")[0].equalsIgnoreCase(hiddenList.get(hid))) {

                        iterator.remove();
                    }
                }
            }

            for (int i = 0; i < recentList.size(); i++) {

                // Only indices 0 to 7 are considered, so at most eight tiles are built; an entry
                // without an activity part still uses one of those eight positions.
                if (i <= 7) {

                    String recentItem = recentList.get(i);
                    String[] recentItemArry = recentItem.split("//");
                    Log.e("recent_item", recentItem);
                    if (recentItemArry.length >= 2) {

                        final String pName = recentItemArry[0];
                        final String lName = recentItemArry[1];
                        final UserHandle usrHand;
                        // The third part is turned into a UserHandle by Constants; entries with
                        // only two parts launch with a null handle.
                        if (recentItemArry.length > 2) {

                            usrHand = Constants.parseUserHandle(context, recentItemArry[2]);
                        } else {

                            usrHand = null;
                        }

                        final LinearLayout appSingle = new LinearLayout(context);
                        // Each tile is 22% of the screen width with 1% margins; on a 1080 px
                        // screen that is 237 px wide with 10 px margins, so about four fit per
                        // row.
                        LinearLayout.LayoutParams appSingleParam = new LinearLayout.LayoutParams(screenWidth * 22 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
                        appSingleParam.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                        appSingle.setLayoutParams(appSingleParam);
                        appSingle.setOrientation(LinearLayout.VERTICAL);
                        appSingle.setGravity(Gravity.CENTER);
                        recent_apps_lay.addView(appSingle);
                        GradientDrawable shapedrawable = new GradientDrawable();
                        shapedrawable.setColor(Color.parseColor("#90000000"));
                        shapedrawable.setCornerRadius(screenWidth * 2 / 100);

                        ShapeableImageView icon = new ShapeableImageView(context);
                        Constants.setAdaptiveShape(context, icon);
                        // The icon is a square of size percent of the screen width with a 2% top
                        // margin.
                        LinearLayout.LayoutParams iconPram = new LinearLayout.LayoutParams(size * screenWidth / 100, size * screenWidth / 100);
                        iconPram.setMargins(0, screenWidth * 2 / 100, 0, 0);
                        icon.setLayoutParams(iconPram);
                        appSingle.addView(icon);


                        TextView iconText = new TextView(context);
                        iconText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        iconText.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                        iconText.setGravity(Gravity.CENTER);
                        iconText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        appSingle.addView(iconText);

                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo mApplicationInfo = null;
                        // A package that is no longer installed throws NameNotFoundException,
                        // which is ignored, and the tile is labelled "???".
                        try {
                            mApplicationInfo = packageManager.getApplicationInfo(pName, 0);
                        } catch (final PackageManager.NameNotFoundException ignored) {
                        }
                        final String mAppName = ((mApplicationInfo != null) ? packageManager.getApplicationLabel(mApplicationInfo) : "???").toString();
                        iconText.setText(mAppName);
                        iconText.setMaxLines(1);
                        iconText.setEllipsize(TextUtils.TruncateAt.END);
                        iconText.setTypeface(typeface);

                        // Text-only mode hides the icon and draws a larger label on a shaped
                        // background padded by 2% of the width and height. Otherwise the icon is
                        // loaded asynchronously with the current icon pack and the entry's user
                        // handle.
                        if (Constants.isTextOnlyMode(context)) {

                            icon.setVisibility(View.GONE);
                            iconText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            iconText.setTextColor(Constants.getColor2(context));
                            appSingle.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
                            appSingle.setPadding(screenWidth * 2 / 100, screenHeight * 2 / 100, screenWidth * 2 / 100, screenHeight * 2 / 100);
                        } else {

                            Constants.loadAppIconAsync(context, pName, lName, Constants.getIconPackStr(context), icon, usrHand);
                            icon.setVisibility(View.VISIBLE);
                        }

                        // Touch handling is attached only when onCreateView found an activity.
                        if (activity != null) {
                            int finalI = i;
                            appSingle.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {


                                    // The shared globals are overwritten on every event type, not
                                    // only on ACTION_DOWN, so oneSecondRunnable always sees the
                                    // tile under the current gesture.
                                    pNameGlobal = pName;
                                    lNameGlobal = lName;
                                    luserhandle = "";
                                    locationGLobal = finalI;
                                    viewGlobal = appSingle;

                                    // On ACTION_DOWN the tile is highlighted and the start time
                                    // recorded. touchedNow is set and then cleared at once, so the
                                    // runnable is always posted. If ACTION_UP, ACTION_CANCEL or a
                                    // large move does not remove it within 200 ms, it runs and
                                    // opens the popup.
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                        Constants.fillColorEffect(context, appSingle);

                                        startTime = System.currentTimeMillis();
                                        touchedNow = true;

                                        if (touchedNow) {

                                            touchedNow = false;

                                            oneSecondHandler.postDelayed(oneSecondRunnable, 200);
                                        }

                                        initialY = event.getRawY();
                                        initialX = event.getRawX();
                                    }

                                    if (event.getAction() == MotionEvent.ACTION_UP) {

                                        touchedNow = false;

                                        endtime = System.currentTimeMillis();
                                        // A release under 600 ms after the press counts as a tap:
                                        // the pending popup is removed and the app launched with
                                        // the entry's user handle. Example: down at 1000 ms and up
                                        // at 1150 ms gives 150 < 600, so the app launches.
                                        if (endtime - startTime < 600) {
                                            /**cancel runnable*/
                                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                            /**launch app*/
                                            LaunchApp.launcheActivity(context, pName, lName, usrHand, v);
                                        }
                                    }
                                    if (event.getAction() == MotionEvent.ACTION_MOVE) {

                                        float currentX = event.getRawX();
                                        float currentY = event.getRawY();
                                        // Moving more than 25 px on either axis from the
                                        // touch-down point cancels the pending popup. Example:
                                        // down at x=100 and a move to x=130 exceeds 125, so the
                                        // popup is removed.
                                        int val = 25;
                                        if (currentX > initialX + val || currentX < initialX - val) {

                                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                        }

                                        if (currentY > initialY + val || currentY < initialY - val) {

                                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                        }
                                    }
                                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                    }

                                    // Returning true keeps this listener receiving the rest of the
                                    // gesture, which the MOVE, UP and CANCEL branches rely on.
                                    return true;
                                }
                            });
                        }
                    }
                }
            }

            // If every entry was hidden or had no activity part, no tile was added and the section
            // is hidden after all.
            if (recent_apps_lay.getChildCount() == 0) {

                recent_apps_container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves each stored contact ID with its own contacts-provider query, keeps the contacts
     * still found and builds tiles for the first four. A tap opens the contact through the gesture
     * listener.
     */
    private static void showRecentContactsItems(Context context) {

        List<ContactsSingle> recentContactsList = new ArrayList<>();

        ArrayList<String> recentCotacts = Constants.getRecentContactList(context);

        if (recentCotacts.size() == 0) {

            recent_contact_container.setVisibility(View.GONE);
        } else {

            recent_contact_container.setVisibility(View.VISIBLE);
            // Old tiles are cleared so that rebuilding on every init does not stack duplicates.
            recent_contacts_lay.removeAllViews();

            for (int h = 0; h < recentCotacts.size(); h++) {

                String s = recentCotacts.get(h);
                String name = "", id = "", looup = "";

                Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
                // The ID is bound as a selection argument, so each query returns at most the row
                // with that _ID.
                String SELECTION = ContactsContract.Contacts._ID + " = ? ";
                String[] SELECTION_ARGS = {String.valueOf(s)};
                Cursor c = context.getContentResolver().query(CONTENT_URI, null, SELECTION, SELECTION_ARGS, null);

                // An ID whose contact no longer exists returns no rows and is skipped without any
                // trace in the list.
                if (c != null && c.getCount() > 0) {

                    c.moveToFirst();

                    while (c != null && !c.isAfterLast()) {

                        if (c.getColumnIndex(ContactsContract.Contacts._ID) >= 0) {

                            String _id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                            // Only the row whose _ID equals the stored string is used, so an ID
                            // stored in a different textual form never matches.
                            if (s.equals(_id)) {

                                name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                int image = c.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                                // Phone._ID and Contacts._ID both name the "_id" column, so this
                                // reads the same contact ID from the contacts row.
                                id = String.valueOf(c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
                                looup = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                                ContactsSingle news = new ContactsSingle();
                                news.setCONTACT_NAME(name);
                                news.setCONTACT_IMAGE(c.getString(image));
                                news.setCONTACT_ID(Long.parseLong(id));
                                news.setLOOK_UP_KEY(looup);
                                news.setCONTACT_IMAGE(c.getString(image));
                                recentContactsList.add(news);
                            }
                        }
                        c.moveToNext();
                    }
                }

                // The cursor is closed after each ID, whether or not it returned rows.
                if (c != null) {
                    c.close();
                }
            }

            // The icon size is read again here because this method can also be reached through
            // showHideRecentContacts, without init.
            size = Constants.getHomeAppSize(context);

            for (int i = 0; i < recentContactsList.size(); i++) {

                // Only indices 0 to 3 are built, so at most four contacts appear even when more
                // IDs resolve.
                if (i <= 3) {

                    final ContactsSingle contactsHolder = recentContactsList.get(i);
                    String uri = contactsHolder.getCONTACT_IMAGE();
                    String contactname = contactsHolder.getCONTACT_NAME();

                    final LinearLayout contactSingle = new LinearLayout(context);
                    LinearLayout.LayoutParams contactSingleParam = new LinearLayout.LayoutParams(screenWidth * 22 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
                    contactSingleParam.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                    contactSingle.setLayoutParams(contactSingleParam);
                    contactSingle.setOrientation(LinearLayout.VERTICAL);
                    contactSingle.setGravity(Gravity.CENTER);
                    recent_contacts_lay.addView(contactSingle);
                    GradientDrawable shapedrawable = new GradientDrawable();
                    shapedrawable.setColor(Color.parseColor("#90000000"));
                    shapedrawable.setCornerRadius(screenWidth * 2 / 100);

                    ImageView contactimage = new ImageView(context);
                    LinearLayout.LayoutParams imagePram = new LinearLayout.LayoutParams(size * screenWidth / 100, size * screenWidth / 100);
                    imagePram.setMargins(0, screenWidth * 2 / 100, 0, 0);
                    contactimage.setLayoutParams(imagePram);
                    contactSingle.addView(contactimage);

                    if (!Constants.isTextOnlyMode(context)) {

                        // A contact without a thumbnail URI shows the bundled placeholder.
                        // Otherwise Glide loads the thumbnail as a bitmap, and the overridden
                        // setResource wraps it in a circular RoundedBitmapDrawable before it is
                        // shown.
                        if (uri == null) {

                            contactimage.setImageResource(R.drawable.anony_contact);
                        } else {

                            // Glide is given the application context, so the request follows the
                            // application's lifecycle rather than the fragment's.
                            Glide.with(context.getApplicationContext())
                                    .asBitmap()
                                    .load(uri)
                                    .into(new BitmapImageViewTarget(contactimage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            contactimage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                        }
                    } else {

                        contactimage.setVisibility(View.GONE);
                    }

                    TextView contactText = new TextView(context);
                    contactText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    contactText.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                    contactText.setText(contactname);
                    contactText.setGravity(Gravity.CENTER);
                    contactText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    contactSingle.addView(contactText);
                    contactText.setMaxLines(1);
                    contactText.setEllipsize(TextUtils.TruncateAt.END);
                    contactText.setTypeface(typeface);

                    // Text-only mode uses the same larger label, shaped background and 2% padding
                    // as the app tiles.
                    if (Constants.isTextOnlyMode(context)) {

                        contactText.setTextColor(Constants.getColor2(context));
                        contactText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        contactSingle.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
                        contactSingle.setPadding(screenWidth * 2 / 100, screenHeight * 2 / 100, screenWidth * 2 / 100, screenHeight * 2 / 100);

                    }

                    // The tile's list index becomes its view ID.
                    contactSingle.setId(i);

                    /**click to open contact*/
                    if (activity != null) {

                        // Each tile gets its own listener and detector holding that contact's ID
                        // and lookup key, so taps open the right contact.
                        GestureSwipeListenerContact gestureSwipeListenerContact = new GestureSwipeListenerContact(activity, contactSingle, contactsHolder.getCONTACT_ID(), contactsHolder.getLOOK_UP_KEY());
                        GestureDetector gestureDetector = new GestureDetector(context, gestureSwipeListenerContact);

                        contactSingle.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {

                                // Every event highlights the tile and is passed to the detector;
                                // returning true lets the detector see the whole sequence it needs
                                // to confirm single and double taps.
                                Constants.fillColorEffect(context, contactSingle);
                                gestureDetector.onTouchEvent(event);
                                return true;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Uses the context stored in onAttach, which always runs before onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver2,
                new IntentFilter("RELOAD_RECENT_FRAGMENT"));
    }

    /**
     * A local broadcast with action "RELOAD_RECENT_FRAGMENT" reruns init, rebuilding both sections
     * from the stored lists.
     */
    private BroadcastReceiver mMessageReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            init();
        }
    };

    /**
     * The empty public constructor lets the framework recreate the fragment.
     */
    public RecentSearchFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container.
        View rootView = inflater.inflate(R.layout.recent_search_fragment, container, false);
        activity = getActivity();
        // All tile, icon and padding sizes below are percentages of these pixel dimensions.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        recent_searched_text = rootView.findViewById(R.id.recent_searched_text);

        size = Constants.getHomeAppSize(context);

        recent_contact_container = rootView.findViewById(R.id.recent_contact_container);
        recent_contacts_text = rootView.findViewById(R.id.recent_contacts_text);
        recent_contacts_lay = rootView.findViewById(R.id.recent_contacts_lay);

        recent_apps_container = rootView.findViewById(R.id.recent_apps_container);
        recent_apps_text = rootView.findViewById(R.id.recent_apps_text);
        recent_apps_lay = rootView.findViewById(R.id.recent_apps_lay);

        mainlay = rootView.findViewById(R.id.mainlay);
        // The main layout starts fully transparent.
        mainlay.setAlpha(0);

        // Bound to the looper of the thread running onCreateView, so the runnable runs on that
        // thread.
        oneSecondHandler = new Handler();

        // Opens the app popup from the shared globals written by the tile's touch listener.
        // getActivity is checked again because the fragment may have been detached during the 200
        // ms delay.
        oneSecondRunnable = new Runnable() {
            @Override
            public void run() {

                if (getActivity() != null) {
                    MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGLobal, initialX, initialY, pNameGlobal, lNameGlobal, "", false, false, false);
                }
            }
        };

        // init runs last because it uses every view looked up above.
        init();

        return rootView;
    }

    /**
     * Can run many times (once per view creation and once per reload broadcast), because both
     * builders clear their layouts before adding tiles.
     */
    void init() {

        typeface = Constants.getTypeface(context);

        recent_contacts_lay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        recent_apps_lay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);

        recent_searched_text.setTypeface(typeface);
        recent_apps_text.setTypeface(typeface);
        recent_contacts_text.setTypeface(typeface);

        recent_contact_container.setPadding(screenWidth / 100, screenWidth * 3 / 100, screenWidth / 100, 0);
        recent_apps_container.setPadding(screenWidth / 100, 0, screenWidth / 100, screenWidth * 3 / 100);
        recent_searched_text.setPadding(screenWidth / 100, screenWidth * 2 / 100, 0, 0);

        // The "recently searched" heading is always hidden here.
        recent_searched_text.setVisibility(View.GONE);

        if (Constants.isRecentAppSearchEnabled(context)) {

            recent_apps_container.setVisibility(View.VISIBLE);
            showRecentAppsItems(context);
        } else {

            recent_apps_container.setVisibility(View.GONE);
        }

        // The contact section is hidden first and only shown again by showHideRecentContacts when
        // the setting and permission allow it.
        recent_contact_container.setVisibility(View.GONE);
        showHideRecentContacts(context);
    }


    /**recent contacts*/
    private static class GestureSwipeListenerContact extends GestureDetector.SimpleOnGestureListener {

        /**
         * Activity used to hide the keyboard and start the contact viewer.
         */
        final Activity myContext;
        View view;
        long id;
        String lookUpkey;

        public GestureSwipeListenerContact(Activity myContext, View view, long id, String lookUpkey) {
            this.myContext = myContext;
            this.view = view;
            this.id = id;
            this.lookUpkey = lookUpkey;
        }


        @Override
        public boolean onDown(MotionEvent e) {

            return super.onDown(e);
        }


        /**
         * Hides the keyboard and shrinks the tile to 85% over 150 ms. When the animation ends, the
         * contact is opened with ACTION_VIEW on its lookup URI and the home top view is closed. A
         * failed startActivity is only printed, and the tile is not scaled back here.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            Constants.hideKeyboard(myContext);

            view.animate()
                    .scaleX(0.85f)
                    .scaleY(0.85f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                Intent i = new Intent("android.intent.action.VIEW");
                                // A lookup URI built from both the ID and the lookup key lets the
                                // contacts app find the contact even if its row ID has changed.
                                Uri uri = ContactsContract.Contacts.getLookupUri(id, lookUpkey);
                                i.setData(uri);
                                try {
                                    myContext.startActivity(i);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (HomeFragment.dragTopLayout != null) {
                                    HomeFragment.dragTopLayout.closeTopView(true);
                                }
                            } catch (Exception e) {

                            }
                        }
                    })
                    .setDuration(150);

            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Returning false leaves flings unhandled.
            return false;
        }

        /**
         * Bounces the tile: scaleX and scaleY share the view's single animator, shrink to 90% and,
         * at the end, return to full size over 100 ms. Double taps trigger no other action.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            view.animate()
                    .scaleX(0.9f)
                    .setDuration(300);

            view.animate()
                    .scaleY(0.9f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {

                            view.animate()
                                    .scaleX(1f)
                                    .setDuration(100);

                            view.animate()
                                    .scaleY(1f)
                                    .setDuration(100);
                        }
                    })
                    .setDuration(100);

            return super.onDoubleTap(e);
        }

        /**
         * The same bounce as a double tap; a long press on a contact opens nothing.
         */
        @Override
        public void onLongPress(MotionEvent e) {

            super.onLongPress(e);

            view.animate()
                    .scaleX(0.9f)
                    .setDuration(300);

            view.animate()
                    .scaleY(0.9f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {

                            view.animate()
                                    .scaleX(1f)
                                    .setDuration(100);

                            view.animate()
                                    .scaleY(1f)
                                    .setDuration(100);
                        }
                    }).setDuration(100);
        }
    }


    /**recent apps*/
    private static class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {

        /**
         * Activity used to hide the keyboard, launch the app and show its popup.
         */
        final Activity myContext;
        View view;
        String pName, lName;

        public GestureSwipeListenerApps(Activity myContext, View view, String pName, String lName) {
            this.myContext = myContext;
            this.view = view;
            this.pName = pName;
            this.lName = lName;
        }

        @Override
        public boolean onDown(MotionEvent e) {

            return super.onDown(e);
        }


        /**
         * Fades the tile to 70% opacity over 50 ms, then restores it, launches the app with a null
         * user handle and closes the home top view.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            Constants.hideKeyboard(myContext);

            view.animate()
                    .alpha(0.7f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {

                            view.setAlpha(1f);
                            LaunchApp.launcheActivity(myContext, pName, lName, null, view);
                            if (HomeFragment.dragTopLayout != null) {
                                HomeFragment.dragTopLayout.closeTopView(true);
                            }
                        }
                    })
                    .setDuration(50);
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }

        /**
         * After the bounce, the popup opens at the raw tap position, using the tile's view ID as
         * its location.
         */
        @Override
        public boolean onDoubleTap(final MotionEvent e) {

            view.animate()
                    .scaleX(0.9f)
                    .setDuration(300);

            view.animate()
                    .scaleY(0.9f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {

                            view.animate()
                                    .scaleX(1f)
                                    .setDuration(100);

                            view.animate()
                                    .scaleY(1f)
                                    .setDuration(100);

                            if (myContext != null) {

                                MyPopUpWindow.showPopApp(myContext, view, view.getId(), e.getRawX(), e.getRawY(), pName, lName, "", false, false, false);
                            }
                        }
                    })
                    .setDuration(100);

            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {

            super.onLongPress(e);

            // Uses the fragment's static activity field rather than myContext, so no popup appears
            // before onCreateView has assigned it.
            if (activity != null) {

                MyPopUpWindow.showPopApp(activity, view, view.getId(), e.getRawX(), e.getRawY(), pName, lName, "", false, false, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver2);
        super.onDestroy();
    }

    /**
     * The context stored here is used by onCreate, onCreateView and init, so none of them may run
     * before the fragment is attached.
     */
    @Override
    public void onAttach(Context context1) {
        super.onAttach(context1);

        context = context1;
    }
}
