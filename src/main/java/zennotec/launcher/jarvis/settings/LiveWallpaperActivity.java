/*
 * Shows a two-column grid of live wallpapers fetched from the server and lets the user filter it
 * with category chips. A chosen video is downloaded into the app cache and handed to the system
 * live wallpaper picker. onCreate sends one Volley POST, and its success listener fills
 * wallListSingles, builds the adapter and adds the chip row. A tap on an unlocked item starts
 * DownloadGif, with the singleTap flag blocking a second download, and onPostExecute calls
 * applyTheme, which saves the cache path, sends a refresh broadcast and opens the picker after one
 * second. A "gotoLiveWall" flag in the "wallpaper_prefs" file carries over to onResume, where an
 * interstitial loaded in onCreate is shown to users without a purchase.
 */
package zennotec.launcher.jarvis.settings;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.NewBillingPage;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.diyfragments.LiveWallService;
import zennotec.launcher.jarvis.diyfragments.WallListSingle;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.BoltWaveProgressView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns all shared state; the inner adapter and download task read and write its
 * fields (context, singleTap, VIDEO_SIZE, seekBar, recyler_view) directly rather than receiving
 * them as arguments.
 */
public class LiveWallpaperActivity extends AppCompatActivity {

    /**
     * Held only between load and show inside watchAdToUnLock; set back to null when the ad is
     * dismissed, fails to load or fails to show.
     */
    private RewardedAd mRewardedAd;
    ProgressBar circleProgressBar;
    int screenHeight;
    TextView headerText;
    int screenWidth;
    /**
     * Loaded once in onCreate and set to null after it is dismissed or fails to show, so each
     * loaded ad can be shown at most once; in this class only onCreate loads another.
     */
    private InterstitialAd mInterstitialAd;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Endpoint for the wallpaper list; the same Constants.BASE_URL is also prepended to the
     * thumbnail and video paths that the response returns.
     */
    private String LIVE_WALL_URL = Constants.BASE_URL + "api/get/livewall";
    RecyclerView recyler_view;
    WallpaperAdapter wallpaperAdapter;
    /**
     * Server path of the last unlocked wallpaper the user tapped, overwritten on every such tap.
     */
    String CLICKED_WALL_PATH = "";
    /**
     * True while no download is running. The grid tap clears it before starting DownloadGif and
     * onPostExecute sets it back, so a tap in between only shows the "please wait" toast.
     */
    boolean singleTap = true;
    /**
     * Wave progress view that takes the grid's place during a download and receives the
     * percentages published by DownloadGif.
     */
    BoltWaveProgressView seekBar;
    DownloadGif downloadGif;
    RequestQueue requestQueue;
    ArrayHelper arrayHelper;
    ImageView arrowImage;
    Typeface typeface;
    Context context;
    SharedPreferences sharedPreferences;
    RelativeLayout prLay;
    ConstraintLayout mainContainer;
    /**
     * Text of the selected chip: "#all" once the chips are built, then the text of whichever chip
     * was tapped last.
     */
    String CURRENT_CAT = "";
    public static boolean showLiveWallAd = false;

    /**
     * Expected download size in bytes, used as the denominator for progress. It is set from the
     * item's wall_size, read as millions of bytes, before each download.
     */
    private int VIDEO_SIZE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen width in pixels scales the chip margins, padding and corner radii; for example, a
        // width of 1080 gives 32 px margins.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        context = LiveWallpaperActivity.this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        setContentView(R.layout.live_wallpaper_activity);
        // From API 30 the window draws behind the system bars. The listener pads the root by the
        // bar insets so content stays clear of them, and it passes the insets on unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            View root = findViewById(R.id.main_container);

            root.setOnApplyWindowInsetsListener((v, insets) -> {
                Insets insetss = insets.getInsets(WindowInsets.Type.systemBars());
                v.setPadding(insetss.left, insetss.top, insetss.right, insetss.bottom);
                return insets;
            });
        }

        sharedPreferences = MyApplication.getPrefs(context);
        typeface = Constants.getTypeface(context);

        prLay = findViewById(R.id.prLay);

        mainContainer = findViewById(R.id.main_container);

        arrayHelper = new ArrayHelper(context);
        arrowImage = findViewById(R.id.arrowImage);
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyler_view = findViewById(R.id.recyler_view);

        headerText = findViewById(R.id.headerText);
        headerText.setTypeface(typeface);

        unableToGetWallpaper = findViewById(R.id.textView13);
        unableToGetWallpaper.setTypeface(typeface);
        circleProgressBar = findViewById(R.id.progressBar2);
        seekBar = findViewById(R.id.progressBar);

        // set wave cover progress
        seekBar.setWaveColor(Constants.getSettingsAccentColor(context, 1));

        // Starts empty; onPostExecute also resets it to 0 after every download.
        seekBar.setProgress(0);
        cat_lin = findViewById(R.id.cat_lin);

        // Without a connection no request is sent and the error text replaces the spinner at once;
        // the interstitial load below runs in either case.
        if(Constants.haveNetworkConnection(context)) {

            vollyGetWallpapers();

        }else{
            circleProgressBar.setVisibility(View.GONE);
            unableToGetWallpaper.setVisibility(View.VISIBLE);
        }
        // The ad has to be loaded here for onResume to have one to show when the user comes back
        // from the system picker.
        loadInterstitialAd();
    }

    TextView unableToGetWallpaper;
    ArrayList<WallListSingle> wallListSingles = new ArrayList<>();

    LinearLayout cat_lin;
    /**
     * Ad unit id passed to InterstitialAd.load.
     */
    private String J_LIVE_WALL_INTER = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Ad unit id passed to RewardedAd.load in watchAdToUnLock.
     */
    private String J_LIVE_WALL_REWARD = "";
    private String TAG = "AD_LOAD_LIVE";

    /**
     * Sends a broadcast with the action "wallpaper_refresh" to any receiver registered for it.
     * applyTheme calls this after saving the new video path, so a receiver that reads "live_path"
     * sees the updated value.
     */
    public static void reloadWallService(Context context){
        //call this to play new wallpaper
        Intent intent = new Intent("wallpaper_refresh");
        context.sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // applyTheme sets this flag after it launches the picker, and returning from the picker
        // resumes this activity. The flag is cleared before the ad is shown, so a later resume
        // does not show the ad again.
        SharedPreferences prefs = getSharedPreferences("wallpaper_prefs", MODE_PRIVATE);
        if (prefs.getBoolean("gotoLiveWall", false)) {
            prefs.edit().putBoolean("gotoLiveWall", false).apply();
            showAdAfterWallpaperApplied();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so the request queued by vollyGetWallpapers is
        // no longer processed after the activity is destroyed.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Runs on the main thread from onPostExecute, and only after a successful download. The order
     * is: save the path, broadcast, clear the system wallpaper, then open the picker 1000 ms
     * later. The saved path is the same file DownloadGif writes.
     */
    void applyTheme(){
        // Logs the previously stored path before it is overwritten.
        Log.e("live_path",sharedPreferences.getString("live_path",""));
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so
        // readers of the same preferences see the new path before the broadcast goes out.
        sharedPreferences.edit().putString("live_path",getCacheDir()+"/jarvis_live.mp4").apply();

        // First reload wallpaper service
        reloadWallService(context);

        // Clear system wallpaper
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            // Resets the system wallpaper. A failure here is only printed, and the picker is still
            // opened afterwards.
            wallpaperManager.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Open the live wallpaper picker after a short delay
        new Handler().postDelayed(new Runnable() {
            // The Handler is built without a looper argument, so it binds to the calling thread's
            // looper, here the main thread, and the picker starts on the UI thread after 1000 ms.
            @Override
            public void run() {
                try {
                    // Launch live wallpaper
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    // The extra preselects LiveWallService in the system picker, so the user only
                    // has to confirm it.
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(context, LiveWallService.class));
                    startActivity(intent);

                    // Set only after startActivity returns without throwing. Any exception in this
                    // block is swallowed, which leaves the flag unset and means no ad on return.
                    getSharedPreferences("wallpaper_prefs", MODE_PRIVATE)
                            .edit()
                            .putBoolean("gotoLiveWall", true)
                            .apply();

                } catch (Exception e) {
                }
            }
        }, 1000);
    }

    /**
     * Returns at once for purchasers. Otherwise it shows the loaded interstitial, if any; the
     * callbacks from setAdCallbacks then clear the field after dismissal or failure.
     */
    public void showAdAfterWallpaperApplied() {
        if (Constants.isItemPurchased(context)) return;

        if (mInterstitialAd != null) {
            try {
                mInterstitialAd.show(this);
            } catch (Exception e) {
                Log.e("AdMob", "Error showing interstitial", e);
            }
        } else {
            Log.d("AdMob", "Interstitial ad not ready");
        }
    }
    /**
     * Requests one interstitial for non-purchasers when Constants.canShowAd allows it. The result
     * arrives later, and until onAdLoaded runs the field stays null, so
     * showAdAfterWallpaperApplied only logs.
     */
    private void loadInterstitialAd() {
        if (Constants.isItemPurchased(context)) return; // Don't load ads for premium users

        if (!Constants.canShowAd(context)) {
            return;
        }

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, J_LIVE_WALL_INTER, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e("AdMob", "Failed to load interstitial: " + loadAdError.getMessage());
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            Log.d("AdMob", "Interstitial ad loaded");
                            // The callbacks must be attached to this instance before it is shown,
                            // because they are what clear the field afterwards.
                            setAdCallbacks();
                        }
                    });
        } catch (Exception e) {
            Log.e("AdMob", "Error loading interstitial", e);
        }
    }

    private void setAdCallbacks() {
        if(Constants.isItemPurchased(context)){
            return;
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdMob", "Interstitial closed");
                    // Clearing the field after dismissal keeps the same ad from being shown twice;
                    // no new load follows here.
                    mInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("AdMob", "Failed to show interstitial: " + adError.getMessage());
                    mInterstitialAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AdMob", "Interstitial shown");
                }
            });
        }
    }

    /**
     * Style for the selected chip: accent fill from getSettingsAccentColor with 0.2f, stroke from
     * the 1f variant. At a width of 1080 the corner is 2160/100 = 21 px (integer division) and the
     * stroke is 1080/300 = 3 px.
     */
    private void highlightCategory(TextView textView) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Constants.getSettingsAccentColor(context, 0.2f));
        drawable.setCornerRadius(screenWidth * 2 / 100);
        drawable.setStroke(screenWidth / 300, Constants.getSettingsAccentColor(context, 1f));
        textView.setBackground(drawable);
    }

    /**
     * Style for an unselected chip: black fill with a dark grey stroke. At a width of 1080 the
     * corner is 3240/100 = 32 px and the stroke is 1080/200 = 5 px.
     */
    private void unhighlightCategory(TextView textView) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#000000"));
        drawable.setCornerRadius(screenWidth * 3 / 100);
        drawable.setStroke(screenWidth / 200, Color.parseColor("#111111"));
        textView.setBackground(drawable);
    }

    /**
     * Clears the list and queues one JSON POST. The list, adapter, layout manager and chips are
     * all built in the success listener, which Volley calls on the main thread. Chips are appended
     * to cat_lin without removing earlier ones.
     */
    void vollyGetWallpapers(){
        wallListSingles.clear();
        // The queue is created once and reused; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        HashMap<String,String> param = new HashMap<>();
        // The request body is a JSON object with a single "myval" field.
        param.put("myval","YOUR_API_KEY");
        JSONObject arr = new JSONObject(param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                LIVE_WALL_URL, arr, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response with success false shows the error text. A missing "success" key
                    // throws JSONException, which leads to the same state through the catch.
                    if(response.getBoolean("success")){
                        Log.e("server_res",response.toString());
                        JSONArray all_data = response.getJSONArray("msg");
                        // Every entry needs all five string fields. getString throws on a missing
                        // key, which jumps to the catch and ends the loop, leaving the items added
                        // so far in wallListSingles.
                        for (int i=0;i<all_data.length();i++){
                            JSONObject app_data = (JSONObject)all_data.get(i);
                            String wall_path = app_data.getString("wall_path");
                            String wall_category = app_data.getString("wall_category");
                            String wall_thum = app_data.getString("wall_thum");
                            String wall_size = app_data.getString("wall_size");
                            String wall_price = app_data.getString("wall_price");
                            // The constructor takes price before size, which is the reverse of the
                            // order the fields are read above.
                            WallListSingle wallListSingle = new WallListSingle(wall_path,wall_category,
                                    wall_thum,wall_price,wall_size);
                            wallListSingles.add(wallListSingle);
                        }
                        // The grid shows the items in the reverse of the order the server sent.
                        Collections.reverse(wallListSingles);
                        wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                        recyler_view.setAdapter(wallpaperAdapter);
                        GridLayoutManager layoutManager = new GridLayoutManager(context,2);
                        recyler_view.setLayoutManager(layoutManager);

                        circleProgressBar.setVisibility(View.GONE);

                        // Categories are collected from all items, and the LinkedHashSet drops
                        // exact, case-sensitive duplicates. The two pseudo-categories are then
                        // added and the whole list sorted. For example, "Space", "Anime", "Space"
                        // becomes "#all", "#shuffle all", "Anime", "Space", because '#' sorts
                        // before letters and digits.
                        ArrayList<String> all_cat = new ArrayList<>();
                        for (int i=0;i<wallListSingles.size();i++){
                            all_cat.add(wallListSingles.get(i).getWall_category());
                        }
                        Set<String> dupsExcluded = new LinkedHashSet<String>(all_cat);
                        all_cat.clear();

                        all_cat.add("#all");
                        all_cat.add("#shuffle all");

                        all_cat.addAll(dupsExcluded);
                        // Sorting puts "#all" at index 0 unless a category sorts before it, such
                        // as one that starts with a space or '!'. That matters because index 0 is
                        // the chip highlighted at start.
                        Collections.sort(all_cat);

                        for(int j=0; j<all_cat.size();j++){
                            String catName = all_cat.get(j);

                            TextView all_text = new TextView(context);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            // At a width of 1080, margins and padding are 32 px on each side.
                            layoutParams.setMargins(screenWidth * 3 / 100, screenWidth * 3 / 100,
                                    screenWidth * 3 / 100, screenWidth * 3 / 100);
                            all_text.setLayoutParams(layoutParams);
                            all_text.setText(catName);
                            all_text.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100,
                                    screenWidth * 3 / 100, screenWidth * 3 / 100);
                            all_text.setTextColor(Color.WHITE);
                            all_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            // Assigned on every pass, so after the loop it holds "#all", matching
                            // the unfiltered adapter set above.
                            CURRENT_CAT = "#all";

                            cat_lin.addView(all_text);
                            all_text.setTypeface(typeface);


                            // Only the chip at index 0 starts highlighted and becomes the tracked
                            // selection; every other chip starts unstyled.
                            if (j == 0) {
                                selectedCategoryTextView = all_text;
                                highlightCategory(all_text);
                            } else {
                                unhighlightCategory(all_text);
                            }


                            // A chip tap animates the chip, moves the highlight to it and replaces
                            // the grid's adapter with a list chosen by the chip text.
                            all_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Both animate() calls return the view's single
                                    // ViewPropertyAnimator, so scaleX and scaleY shrink together
                                    // over 200 ms; the end action scales both back to 1 over
                                    // another 200 ms.
                                    v.animate()
                                            .scaleX(0.90f)
                                            .setDuration(200);
                                    v.animate()
                                            .scaleY(0.90f)
                                            .withEndAction(() -> {
                                                v.animate()
                                                        .scaleX(1f)
                                                        .setDuration(200);
                                                v.animate()
                                                        .scaleY(1f)
                                                        .setDuration(200);
                                            })
                                            .setDuration(200);
                                    // The previous chip loses its style before the tapped chip
                                    // gains it, so exactly one chip stays highlighted; tapping the
                                    // selected chip again just restyles it.
                                    if (selectedCategoryTextView != null) {
                                        unhighlightCategory(selectedCategoryTextView);
                                    }

                                    highlightCategory(all_text);
                                    selectedCategoryTextView = all_text;

                                    CURRENT_CAT = catName;

                                    // local_array collects the items whose category equals the
                                    // chip text, ignoring case. It is used only when the chip is a
                                    // real category, not one of the two pseudo-categories.
                                    recyler_view.setAdapter(null);
                                    ArrayList<WallListSingle> local_array = new ArrayList<>();
                                    local_array.clear();

                                    // Because the match ignores case, chips "Space" and "space"
                                    // would each show the items of both spellings, even though the
                                    // set above keeps both as separate chips.
                                    for(int k=0; k<wallListSingles.size(); k++){
                                        WallListSingle wallListSingle = wallListSingles.get(k);
                                        String wall_cat = wallListSingle.getWall_category();
                                        if(CURRENT_CAT.equalsIgnoreCase(wall_cat)){
                                            local_array.add(wallListSingle);
                                        }
                                    }

                                    // "#all" shows the list in its stored reversed order.
                                    // "#shuffle all" shuffles a copy, so wallListSingles keeps its
                                    // order for later taps.
                                    if(CURRENT_CAT.equalsIgnoreCase("#all")){
                                        wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                                        recyler_view.setAdapter(wallpaperAdapter);

                                    }else if(CURRENT_CAT.equalsIgnoreCase("#shuffle all")){
                                        ArrayList<WallListSingle> local_array_mixed = new ArrayList<>();
                                        local_array_mixed.addAll(wallListSingles);
                                        Collections.shuffle(local_array_mixed);
                                        wallpaperAdapter = new WallpaperAdapter(local_array_mixed);
                                        recyler_view.setAdapter(wallpaperAdapter);

                                    }else{
                                        wallpaperAdapter = new WallpaperAdapter(local_array);
                                        recyler_view.setAdapter(wallpaperAdapter);

                                    }



                                }
                            });
                        }
                    } else {
                        circleProgressBar.setVisibility(View.GONE);
                        unableToGetWallpaper.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    circleProgressBar.setVisibility(View.GONE);
                    unableToGetWallpaper.setVisibility(View.VISIBLE);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text replaces the spinner for any failure. The server's body is
                // logged when it sent a response.
                circleProgressBar.setVisibility(View.GONE);
                unableToGetWallpaper.setVisibility(View.VISIBLE);
                if (error != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {

                        // Logs the response object. For a ServerError, the body is then decoded
                        // with the charset from the response headers, falling back to utf-8, and
                        // logged.
                        Log.e("server_res", networkResponse.toString() + "");

                        unableToGetWallpaper.setVisibility(View.VISIBLE);

                        if (error instanceof ServerError) {
                            if (networkResponse != null) {
                                try {
                                    String res = new String(networkResponse.data,
                                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                    Log.e("server_error", res);
                                    circleProgressBar.setVisibility(View.GONE);

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns an explicit JSON content type as the request headers.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json");
                return headers;
            }


        };
        // Each attempt times out after 3000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The chip that is highlighted now; a chip tap unstyles it before styling the new one.
     */
    private TextView selectedCategoryTextView = null;

    /**
     * Binds a list of WallListSingle items to grid cells. It keeps the list it is given rather
     * than copying it, so for "#all" it shows wallListSingles itself.
     */
    public class  WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder>{

        private List<WallListSingle> wallpaperLists;

        @Override
        public int getItemCount() {
            return wallpaperLists.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public RoundedImageView wallImg;
            public ImageView lockImage;

            public MyViewHolder(View view) {
                super(view);
                wallImg = (RoundedImageView) view.findViewById(R.id.imageView13);
                lockImage = (ImageView)view.findViewById(R.id.lock_icon);
            }
        }

        public WallpaperAdapter(List<WallListSingle> moviesList) {
            this.wallpaperLists = moviesList;
        }

        /**
         * Returning the position as the view type gives every position its own type, so
         * RecyclerView reuses a holder only for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final WallListSingle wallList = wallpaperLists.get(position);

            // The thumbnail path from the server is appended to BASE_URL, and loading_icon shows
            // until Glide finishes.
            Glide.with(context).load(Constants.BASE_URL + wallList.getWall_thum())
                    .placeholder(R.drawable.loading_icon).into(holder.wallImg);

            holder.wallImg.setCornerRadius(20);
            // The lock starts hidden and is shown only for non-purchasers on items whose price is
            // not "free" in any letter case.
            holder.lockImage.setVisibility(View.GONE);

            if(Constants.isItemPurchased(context)){
                holder.lockImage.setVisibility(View.GONE);
                holder.wallImg.setBackgroundColor(0);
            }else{
                if(wallList.getWall_price().equalsIgnoreCase("free")){
                    holder.lockImage.setVisibility(View.GONE);
                }else{
                    holder.lockImage.setVisibility(View.VISIBLE);
                }
            }

            // The tap checks the purchase and the price again at tap time, so a purchase made
            // after binding unlocks the item without a rebind.
            holder.wallImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(Constants.isItemPurchased(context) || wallList.getWall_price().equalsIgnoreCase("free")){
                        Log.d("wall_path_live_ace",""+wallList.getWall_path());
                        CLICKED_WALL_PATH = wallList.getWall_path();

                        // Only one download at a time; onPostExecute sets the flag back to true.
                        if (singleTap) {
                            singleTap = false;

                            // wall_size is read as millions of bytes and truncated: "3.7" gives
                            // 3,000,000, and "0.5" gives 0, which is raised to 1 and so 1,000,000.
                            // A non-numeric size throws NumberFormatException from parseDouble.
                            double size = Double.parseDouble(wallList.getWall_size());
                            VIDEO_SIZE = (int)size;
                            if(VIDEO_SIZE == 0){
                                VIDEO_SIZE = 1;
                            }

                            if(VIDEO_SIZE < 1){
                                VIDEO_SIZE = 1;
                            }

                            // A size of 2148 or more overflows int to a negative value, which
                            // DownloadGif replaces with 5,000,000.
                            VIDEO_SIZE = VIDEO_SIZE * 1000000;

                            Log.e("download_url", Constants.BASE_URL + wallList.getWall_path());
                            // The task receives the full URL, built from BASE_URL plus the wall
                            // path.
                            downloadGif = new DownloadGif(Constants.BASE_URL + wallList.getWall_path());
                            downloadGif.execute();

                        } else {
                            if (context != null) {
                                Toast.makeText(context, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                            }

                        }

                    }else{
                        // Locked items open the purchase dialog instead of downloading.
                        Constants.showPrimeDialog(LiveWallpaperActivity.this);
                    }

                }
            });

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_wallpaper_single, parent, false);

            return new MyViewHolder(itemView);
        }
    }

    /**
     * Downloads one URL to cache/jarvis_live.mp4 off the main thread and publishes a percentage
     * measured against VIDEO_SIZE. It returns the URL on success or null after any exception.
     * onPreExecute swaps the grid for the wave view; onPostExecute swaps them back and applies the
     * wallpaper on success.
     */
    private class DownloadGif extends AsyncTask<String, Integer, String> {

        /**
         * Full download URL passed in by the caller.
         */
        String wallId = "";

        public DownloadGif(String wallId){
            this.wallId = wallId;
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(wallId);
                URLConnection connection = url.openConnection();
                connection.connect();

                int fileLength = connection.getContentLength();

                // The body is read through url.openStream with an 8192-byte buffer and overwrites
                // any earlier file at the same path. try-with-resources closes both streams on
                // success and on error.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(context.getCacheDir() + "/jarvis_live.mp4")) {

                byte data[] = new byte[1024];

                long total = 0;

                int count;

                // VIDEO_SIZE is copied once so the divisor stays fixed for the whole loop.
                int sizeLive = VIDEO_SIZE;

                Log.e("sizeLive",""+sizeLive);

                // Negative only after the int overflow in the size conversion; 5,000,000 then
                // serves as the divisor.
                if(sizeLive<0){
                    sizeLive = 5000000;
                }

                while ((count = input.read(data)) != -1) {
                    total += count;

                    Log.e("totalLenght",""+total);

                    // Long arithmetic avoids overflow. With a 3,000,000 divisor, 1,500,000 bytes
                    // publishes 50, and a file larger than the stated size publishes values above
                    // 100.
                    publishProgress((int) (total * 100 / sizeLive));

                    output.write(data, 0, count);
                }

                // Flushing output
                output.flush();
                }
                // The URL tells onPostExecute that the download succeeded; the catch below logs
                // and falls through to null.
                return wallId;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {


            // The grid is restored after every download, whatever its outcome, and the apply flow
            // starts only when the download completed; the next tap may download again.
            singleTap = true;
            // These Constants flags and the MyBroadcast notice are set even when the download
            // failed.
            Constants.setWallpaperShowing(context,true);
            MyBroadcast.mainActivityChanges(context);

            seekBar.setProgress(0);
            seekBar.setVisibility(View.GONE);
            Constants.setAskDefaultLauncher(context,true);
            recyler_view.setVisibility(View.VISIBLE);


            if (result != null) {
                applyTheme();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            seekBar.setVisibility(View.VISIBLE);
            // Hiding the grid keeps other cells from being tapped while the wave shows progress.
            recyler_view.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage computed in doInBackground.
            seekBar.setProgress(values[0] );
            int per_lad = values[0];
        }
    }
    /**
     * Runs the same size conversion and download as the grid tap, but skips the singleTap and lock
     * checks. It is called when the rewarded ad closes. For example, a size of "2.0" gives a
     * 2,000,000-byte divisor.
     */
    void downloadGifExternal(WallListSingle wallListSingle){
        singleTap = false;
        double size = Double.parseDouble(wallListSingle.getWall_size());
        VIDEO_SIZE = (int)size;
        if(VIDEO_SIZE == 0){
            VIDEO_SIZE = 1;
        }

        if(VIDEO_SIZE < 1){
            VIDEO_SIZE = 1;
        }

        VIDEO_SIZE = VIDEO_SIZE * 1000000;

        Log.e("download_url", Constants.BASE_URL + wallListSingle.getWall_path());

        downloadGif = new DownloadGif(Constants.BASE_URL + wallListSingle.getWall_path());
        downloadGif.execute();
    }
    /**
     * Set to true once a rewarded ad has gone full screen; nothing in this class resets it.
     */
    public static boolean VIDEO_AD_SHOWN = false;
    /**
     * Dialog that offers a purchase or a rewarded ad for one wallpaper. Watch hides every control
     * and loads the ad, which is shown as soon as it arrives. Closing the ad starts the download
     * of this item, and earning the reward shows a toast, refreshes the grid and closes the
     * dialog.
     */
    private void watchAdToUnLock(Context context,WallListSingle wallListSingle){
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.watch_to_unlock);

        ImageView imageView6;
        Button watch_button;
        TextView prime_content,or_text,textView15;
        Button get_prime;

        imageView6 = (ImageView)dialog.findViewById(R.id.imageView6);
        watch_button = (Button) dialog.findViewById(R.id.watch_button);
        prime_content = (TextView)dialog.findViewById(R.id.prime_content);
        or_text = (TextView) dialog.findViewById(R.id.or_text);
        textView15 = (TextView) dialog.findViewById(R.id.textView15);
        get_prime = (Button) dialog.findViewById(R.id.get_prime);

        ProgressBar pr_bar = dialog.findViewById(R.id.pr_bar);

        get_prime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps once the watch flow has hidden the buttons.
                if(get_prime.getVisibility() == View.INVISIBLE){
                    return;
                }
                dialog.dismiss();
                Intent intent = new Intent(LiveWallpaperActivity.this, NewBillingPage.class);
                startActivity(intent);
            }
        });

        watch_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ignores repeat taps; after the first tap every choice is hidden and the spinner
                // runs until the ad shows.
                if(watch_button.getVisibility() == View.INVISIBLE){
                    return;
                }

                imageView6.setVisibility(View.INVISIBLE);
                pr_bar.setVisibility(View.VISIBLE);
                watch_button.setVisibility(View.INVISIBLE);
                prime_content.setVisibility(View.INVISIBLE);
                or_text.setVisibility(View.INVISIBLE);
                textView15.setVisibility(View.INVISIBLE);
                get_prime.setVisibility(View.INVISIBLE);

                // The ad is requested only on tap, so the spinner covers the load time.
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(LiveWallpaperActivity.this, J_LIVE_WALL_REWARD, adRequest,
                        new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d(TAG, loadAdError.toString());
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                Log.d(TAG, "Ad was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                mRewardedAd = null;
                                // The download starts when the user leaves the ad, through the
                                // method that skips the lock check.
                                downloadGifExternal(wallListSingle);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d(TAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad showed fullscreen content.");
                                VIDEO_AD_SHOWN = true;
                                // The spinner is hidden only once the ad is on screen.
                                if (pr_bar != null) {
                                    pr_bar.setVisibility(View.GONE);
                                }
                            }
                        });

                        // The ad is shown straight from the load callback, so nothing else has to
                        // hold it.
                        if (mRewardedAd != null) {
                            mRewardedAd.show(LiveWallpaperActivity.this, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    Log.d(TAG, "The user earned the reward.");
                                    rewardItem.getAmount();
                                    rewardItem.getType();
                                    if (context != null) {
                                        Toast.makeText(context, context.getString(R.string.live_wall_unlock), Toast.LENGTH_LONG).show();
                                    }
                                    if (wallpaperAdapter != null) {
                                        // Rebinding recomputes the lock from purchase and price
                                        // only, so the icon stays on for priced items.
                                        wallpaperAdapter.notifyDataSetChanged();
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            Log.d(TAG, "The rewarded ad wasn't ready yet.");
                        }
                    }
                });

            }
        });


        // The dialog is shown at once; everything else happens in its click listeners.
        dialog.show();
    }
}
