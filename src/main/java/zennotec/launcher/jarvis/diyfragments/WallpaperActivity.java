/*
 * Fetches a wallpaper catalogue from a server with a JSON POST, shows thumbnails in a three-column
 * grid under a strip of category labels, and applies a tapped wallpaper to the device. Tapping an
 * unlocked item starts DownloadBitmap, which streams the full image into a cache file while
 * updating a progress view. Its onPostExecute decodes that file and hands the bitmap to
 * ColorAndSetWallpaper. That task center-crops the bitmap to the screen, optionally blurs it, and
 * sets it as the system wallpaper. The adapter and DownloadBitmap share the singleTap flag, so a
 * second download cannot start while one is running. With color sync on, the wallpaper's primary
 * color is written into the settings, broadcasts refresh the rest of the launcher, and an
 * interstitial loaded in onCreate is offered after the download and after applying.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.utils.BoltWaveProgressView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.File;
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
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperActivity extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    Typeface typeface;
    /**
     * Ad unit identifier passed to InterstitialAd.load in loadInterstitialAd.
     */
    private String J_WALLPAPER_INTER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    LinearLayout containerBox;
    RelativeLayout root_layout;
    RecyclerView recyler_view;
    LinearLayout cat_lin;
    CheckBox checkboxSyncColor;
    CheckBox checkboxBlur;
    TextView labelDimValue;
    /**
     * Category label currently drawn with the accent background. The click handler unhighlights it
     * before highlighting the new label, so at most one label is highlighted at a time.
     */
    private TextView selectedCategoryTextView = null;
    /**
     * Endpoint that vollyGetWallpapers posts its JSON body to.
     */
    private String WALL_URL = Constants.BASE_URL + "api/get";
    TextView unableToGetWallpaper;
    TextView categoryText;
    ProgressBar progressBar;
    BoltWaveProgressView downloadProgressView;
    SeekBar seekbarDim;
    Context context;
    /**
     * Most recent download task, kept so onDestroy can cancel it; it is assigned only when the
     * delayed start in the adapter fires.
     */
    DownloadBitmap downloadBitmap;
    /**
     * Created lazily on the first fetch, reused by later fetches and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    int screenWidth, screenHeight;
    WallpaperAdapter wallpaperAdapter;
    /**
     * Full catalogue in display order, which is the server's order reversed. Filtering builds new
     * lists from it, and only vollyGetWallpapers clears and refills it.
     */
    ArrayList<WallListSingle> wallListSingles = new ArrayList<>();
    /**
     * Normalized category key: any label containing "#all" maps to "#all", and every other label
     * is used as its raw text.
     */
    String CURRENT_CAT = "";
    /**
     * Set to a lowercased six-character random string on each accepted tap.
     */
    String RANDOM_NAME;
    /**
     * True while no download is in progress. An accepted tap clears it and
     * DownloadBitmap.onPostExecute sets it back, so taps made during a download are ignored.
     */
    boolean singleTap = true;


    /**
     * Shrinks the view to 90% over 150 ms and then restores it over another 150 ms, 300 ms in
     * total, which is the same delay the adapter waits before starting a download.
     */
    private void animateButtonPress(View v) {
        v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(150).withEndAction(() -> v.animate().scaleX(1f).scaleY(1f).setDuration(150).start()).start();
    }

    /**
     * Blurs with the RenderScript intrinsic blur into a copy of the image. The radius is capped at
     * 25 because the intrinsic accepts only values up to 25: 20f passes unchanged and 40f becomes
     * 25. On any exception the unblurred input is returned, so the caller gets the input back
     * instead of null.
     */
    private Bitmap blurBitmap(Context context, Bitmap image, float blurRadius) {
        try {
            Bitmap outputBitmap = Bitmap.createBitmap(image);

            RenderScript rs = RenderScript.create(context);
            Allocation inputAllocation = Allocation.createFromBitmap(rs, image);
            Allocation outputAllocation = Allocation.createFromBitmap(rs, outputBitmap);

            // U8_4 is the element type for four 8-bit channels per pixel, the layout the bitmap
            // allocations use.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            scriptIntrinsicBlur.setRadius(Math.min(25f, blurRadius));
            scriptIntrinsicBlur.setInput(inputAllocation);
            scriptIntrinsicBlur.forEach(outputAllocation);

            // forEach writes only into the allocation, so the result must be copied back into the
            // bitmap before it is returned.
            outputAllocation.copyTo(outputBitmap);

            rs.destroy(); // Release RenderScript resources

            return outputBitmap;
        } catch (Exception e) {
            Log.e("Blur", "Error blurring bitmap", e);
            return image; // Return original in case of error
        }
    }

    /**
     * Scales the bitmap to cover the whole screen at its own aspect ratio, then cuts out a
     * centered, screen-sized window. Example: a 1000x1000 image on a 1080x2400 screen gives a
     * screen ratio of 0.45, below the bitmap ratio of 1, so it is scaled to 2400x2400; gapX =
     * (2400-1080)/2 = 660 and gapY = 0, so the crop starts at x 660.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap originalBitmap) {
        float bitmapWidth = originalBitmap.getWidth();
        float bitmapHeight = originalBitmap.getHeight();

        // These locals shadow the int fields of the same name and are read fresh from the current
        // display metrics.
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;

        Log.i("TAG", "bitmap_width " + bitmapWidth);
        Log.i("TAG", "bitmap_height " + bitmapHeight);

        float bitmapRatio = bitmapWidth / bitmapHeight;
        float screenRatio = screenWidth / screenHeight;

        Log.i("TAG", "bitmap_ratio " + bitmapRatio);
        Log.i("TAG", "screen_ratio " + screenRatio);

        int bitmapNewWidth, bitmapNewHeight;

        // A screen relatively wider than the image matches widths and lets the height overflow.
        // Example: 500x2000 (ratio 0.25) on a 0.45 screen becomes 1080x4320, so gapY =
        // (4320-2400)/2 = 960.
        if (screenRatio > bitmapRatio) {
            bitmapNewWidth = (int) screenWidth;
            bitmapNewHeight = (int) (bitmapNewWidth / bitmapRatio);
        } else {
            bitmapNewHeight = (int) screenHeight;
            bitmapNewWidth = (int) (bitmapNewHeight * bitmapRatio);
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, bitmapNewWidth, bitmapNewHeight, true);

        Log.i("TAG", "screenWidth " + screenWidth);
        Log.i("TAG", "screenHeight " + screenHeight);
        Log.i("TAG", "bitmapNewWidth " + bitmapNewWidth);
        Log.i("TAG", "bitmapNewHeight " + bitmapNewHeight);

        int gapX = (int) ((bitmapNewWidth - screenWidth) / 2);
        int gapY = (int) ((bitmapNewHeight - screenHeight) / 2);

        Log.i("TAG", "bitmapGapX " + gapX);
        Log.i("TAG", "bitmapGapY " + gapY);

        return Bitmap.createBitmap(scaledBitmap, gapX, gapY, (int) screenWidth, (int) screenHeight);
    }


    /**
     * Replaces the grid adapter with one for the chosen key. "#all" reuses the full list,
     * "#shuffle all" uses a shuffled copy, and any other key keeps the items whose category equals
     * it, ignoring case. A key that matches no item gives an empty grid.
     */
    private void filterWallpapersByCategory(String category) {
        List<WallListSingle> filteredList = new ArrayList<>();
        if (category.equalsIgnoreCase("#all")) {
            wallpaperAdapter = new WallpaperAdapter(wallListSingles);
        } else if (category.equalsIgnoreCase("#shuffle all")) {
            filteredList.addAll(wallListSingles);
            // The shuffle works on a copy, so wallListSingles keeps its order for later "#all"
            // selections.
            Collections.shuffle(filteredList);
            wallpaperAdapter = new WallpaperAdapter(filteredList);
        } else {
            for (WallListSingle wallpaper : wallListSingles) {
                if (wallpaper.getWall_category().equalsIgnoreCase(category)) {
                    filteredList.add(wallpaper);
                }
            }
            wallpaperAdapter = new WallpaperAdapter(filteredList);
        }

        recyler_view.setAdapter(wallpaperAdapter);
    }

    /**
     * Accent fill from getSettingsAccentColor with 0.2f and a border from the same call with 1f.
     * The border width is screenWidth/300 pixels in integer division, so a 1080 px wide screen
     * gets 3 px.
     */
    private void highlightCategory(TextView categoryTextView) {
        GradientDrawable background_new = new GradientDrawable();

        background_new.setColor(Constants.getSettingsAccentColor(context, 0.2f));
        background_new.setCornerRadius(0);
        background_new.setStroke(screenWidth / 300, Constants.getSettingsAccentColor(context, 1f));

        categoryTextView.setBackground(background_new);
    }


    /**
     * Loads the interstitial asynchronously. It returns early when the purchase flag is set or
     * canShowAd refuses, which leaves mInterstitialAd null so showAdAfterWallpaperApplied only
     * logs. This is called only from onCreate, so one ad is requested per activity instance.
     */
    private void loadInterstitialAd() {

        if (Constants.isItemPurchased(context)) {
            return;
        }

        if (!Constants.canShowAd(context)) {
            return;
        }




        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(context, J_WALLPAPER_INTER, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.e("AdMob", "Failed to load interstitial: " + loadAdError.getMessage());
                    mInterstitialAd = null;
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The ad is stored before setAdCallbacks runs, because that method attaches
                    // callbacks only to a non-null mInterstitialAd.
                    mInterstitialAd = interstitialAd;
                    Log.d("AdMob", "Interstitial ad loaded");
                    setAdCallbacks();
                }
            });
        } catch (Exception e) {
            Log.e("AdMob", "Error loading interstitial", e);
        }
    }

    /**
     * Clears mInterstitialAd when the ad is dismissed or fails to show, so the same ad object is
     * not shown twice. No new ad is requested here, so later show attempts in this activity find
     * null and only log.
     */
    private void setAdCallbacks() {

        if (Constants.isItemPurchased(context)) {
            return;
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdMob", "Interstitial closed");
                    mInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
     * Builds the category strip: "#all (N)" with the catalogue size, "#shuffle all", then each
     * distinct category in first-seen order. Example: items in Nature, City and Nature give "#all
     * (3)", "#shuffle all", "Nature", "City". The LinkedHashSet compares names case-sensitively,
     * so "nature" and "Nature" would be two labels.
     */
    private void setupCategoriesFromWallpapers(List<WallListSingle> wallpapers) {
        Set<String> categories = new LinkedHashSet<>();
        for (WallListSingle wallpaper : wallpapers) {
            categories.add(wallpaper.getWall_category());
        }

        List<String> categoryList = new ArrayList<>();
        categoryList.add("#all (" + wallpapers.size() + ")");
        categoryList.add("#shuffle all");
        categoryList.addAll(categories);

        // Reset here because the first label starts highlighted and the grid is refreshed to the
        // full list at the end of this method.
        CURRENT_CAT = "#all";

        for (int i = 0; i < categoryList.size(); i++) {
            TextView textView = new TextView(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);



            textView.setLayoutParams(layoutParams);
            textView.setText(categoryList.get(i));
            // Padding on each side is 2% of the screen width in integer math, e.g. 1080*2/100 = 21
            // px.
            textView.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTypeface(typeface);



            // The black fill and black border match unhighlightCategory, so resetting a label
            // restores exactly this starting look.
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#000000"));
            background.setCornerRadius(0);
            background.setStroke(screenWidth / 300, Color.parseColor("#000000"));
            textView.setBackground(background);

            // Only the first label, "#all (N)", starts highlighted, and it becomes the label the
            // first click will unhighlight.
            if(i == 0){
                selectedCategoryTextView = textView;
                highlightCategory(selectedCategoryTextView);
            }

            // The lambda needs an effectively final copy of the loop index.
            int finalI = i;
            textView.setOnClickListener(view -> {

                animateButtonPress(view);


                CURRENT_CAT = categoryList.get(finalI);
                // Maps the counted label "#all (N)" to the plain "#all" key that
                // filterWallpapersByCategory expects. "#shuffle all" does not contain the
                // substring "#all", so it passes through unchanged.
                if(categoryList.get(finalI).contains("#all")){
                    CURRENT_CAT = "#all";
                }

                filterWallpapersByCategory(CURRENT_CAT);

                if (selectedCategoryTextView != null) {
                    // Reset the previous category's background
                    unhighlightCategory(selectedCategoryTextView);
                }

                highlightCategory(textView);
                selectedCategoryTextView = textView;
            });

            cat_lin.addView(textView);
        }

        // Applies "#all" so the grid matches the label highlighted above.
        filterWallpapersByCategory("#all");

    }

    private void unhighlightCategory(TextView categoryTextView) {
        GradientDrawable backgroundDefault = new GradientDrawable();
        backgroundDefault.setColor(Color.parseColor("#000000"));
        backgroundDefault.setCornerRadius(0);
        backgroundDefault.setStroke(screenWidth / 300, Color.parseColor("#000000"));
        categoryTextView.setBackground(backgroundDefault);

    }

    /**
     * Sends the broadcast helpers that refresh the home screen, category page, search, widget
     * page, app list and main activity after the colors change. With adaptive icons it also clears
     * the icon cache, reloads all apps, and repeats the home, main, search and widget refreshes.
     */
    void applyChangesAll() {
        HomeFragment.startEndPulseEffect(context);
        MyBroadcast.loadHomeIcon(context);
        MyBroadcast.reloadCategoryPage(context);
        MyBroadcast.globalSearchApplyTheme(context);
        MyBroadcast.apply_theme_widget_page(context);
        MyBroadcast.apply_changes_all_apps(context);
        MyBroadcast.mainActivityChanges(context);

        if (Constants.isAdaptiveIcon(context)) {
            if (Constants.iconCache != null) {
                Constants.iconCache.evictAll();
            }
            HomeFragment.startEndPulseEffect(context);
            MyBroadcast.reloadAllApps(context);
            MyBroadcast.loadHomeIcon(context);
            MyBroadcast.mainActivityChanges(context);
            MyBroadcast.globalSearchApplyTheme(context);
            MyBroadcast.apply_theme_widget_page(context);
        }
    }

    /**
     * Finds the views, starts the catalogue request and loads the ad. The checkboxes are set from
     * the stored preferences before their listeners are attached, so restoring their state does
     * not write the preferences back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.wallpaper_activity);

        // Screen size in pixels, used for label padding and the border widths.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        getWindow().setStatusBarColor(Color.parseColor("#000000"));

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        root_layout = findViewById(R.id.root_layout);
        containerBox = findViewById(R.id.container_box);
        recyler_view = findViewById(R.id.wallpaper_grid);
        cat_lin = findViewById(R.id.cat_lin);
        checkboxSyncColor = findViewById(R.id.checkbox_sync_color);
        checkboxBlur = findViewById(R.id.checkbox_blur);
        seekbarDim = findViewById(R.id.seekbar_dim);
        labelDimValue = findViewById(R.id.label_dim_value);
        typeface = Constants.getTypeface(context);
        progressBar = findViewById(R.id.progressBar);
        unableToGetWallpaper = findViewById(R.id.textView13);
        downloadProgressView = findViewById(R.id.downloadProgressView);
        downloadProgressView.setWaveColor(Constants.getSettingsAccentColor(context, 1f));
        categoryText = findViewById(R.id.categoryText);


        // Applies the system bar insets as padding, using only half of the top inset, and consumes
        // them so child views do not add the same padding again.
        ViewCompat.setOnApplyWindowInsetsListener(root_layout, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top / 2, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // Runs after the view lookups because the fetch uses cat_lin, progressBar and
        // unableToGetWallpaper right away.
        vollyGetWallpapers();

        if(Constants.isWallpaperColorSync(context)){
            checkboxSyncColor.setChecked(true);
        }

        if(Constants.isWallpaperBlur(context)){
            checkboxBlur.setChecked(true);
        }

        checkboxSyncColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Constants.setWallpaperColorSynch(context, isChecked);

            }
        });

        checkboxBlur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Constants.setWallpaperBlur(context, isChecked);
            }
        });


        TextView headerText = findViewById(R.id.headerText);
        ImageView arrowImage = findViewById(R.id.arrowImage);
        headerText.setTypeface(typeface);

        categoryText.setTypeface(typeface);
        // Sentence-cases the label, e.g. "WALLPAPERS" becomes "Wallpapers"; an empty label is left
        // as it is.
        String text = categoryText.getText().toString();
        if (text.length() > 0) {
            text = text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
            categoryText.setText(text);
        }

        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateButtonPress(arrowImage);
                finish();
            }
        });

        checkboxBlur.setTypeface(typeface);
        checkboxSyncColor.setTypeface(typeface);


        loadInterstitialAd();


    }


    /**
     * cancel(true) on the pending download means its onPostExecute does not run. Stopping the
     * queue halts the catalogue request's dispatch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (downloadBitmap != null) {
            downloadBitmap.cancel(true);
        }

        if (requestQueue != null) {
            requestQueue.stop();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the no-internet check repeats each time the user returns to
        // this screen.
        Constants.showNoInternetDialog(this);


    }

    /**
     * Shows the loaded interstitial if there is one; otherwise it only writes a log line. It is
     * called after the download finishes and again after the wallpaper is applied.
     */
    public void showAdAfterWallpaperApplied() {
        if(Constants.isItemPurchased(context)) {
            return;
        }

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
     * Clears the list and the category strip first, so a repeated call does not duplicate entries
     * or labels. When the response has success=true, each item in the "msg" array becomes a
     * WallListSingle; the price is forced to "free" when the purchase flag is set. A success=false
     * response, a JSON parse error or a network error hides the spinner and shows the error text.
     */
    void vollyGetWallpapers() {
        wallListSingles.clear();
        cat_lin.removeAllViews();
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("myval", "YOUR_API_SECRET");
        final JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WALL_URL, jsonObject, response -> {
            try {
                if (response.getBoolean("success")) {
                    JSONArray array = response.getJSONArray("msg");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String wallPath = obj.getString("wall_path");
                        String wallCategory = obj.getString("wall_category");
                        String wallThum = obj.getString("wall_thum");
                        String wallSize = obj.getString("wall_size");
                        String wallPrice = obj.getString("wall_price");
                        if (Constants.isItemPurchased(context)) {
                            wallPrice = "free";
                        }
                        wallListSingles.add(new WallListSingle(wallPath, wallCategory, wallThum, wallPrice, wallSize));
                    }

                    // Reversed so the last item in the server's array is shown first.
                    Collections.reverse(wallListSingles);
                    wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3);
                    recyler_view.setLayoutManager(layoutManager);
                    recyler_view.setAdapter(wallpaperAdapter);
                    progressBar.setVisibility(View.GONE);
                    // Builds the labels and, through filterWallpapersByCategory("#all"), swaps in
                    // a fresh adapter over the same list, keeping the grid layout manager set
                    // above.
                    setupCategoriesFromWallpapers(wallListSingles);
                } else {
                    progressBar.setVisibility(View.GONE);
                    unableToGetWallpaper.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                unableToGetWallpaper.setVisibility(View.VISIBLE);
            }
        }, error -> {
            // The error text is shown on any failure. When the server answered, the body is logged
            // for diagnosis.
            unableToGetWallpaper.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (error != null && error.networkResponse != null) {
                // The error body is decoded with the platform default charset.
                String body = new String(error.networkResponse.data);
                Log.e("server_error", body);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Each attempt has a 3-second timeout, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is created once and reused by later calls until onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Binds each item to a thumbnail and a lock icon. The list passed in is held directly, so with
     * "#all" the adapter reads wallListSingles itself.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder> {
        private final LayoutInflater inflater;
        private final List<WallListSingle> wallpaperLists;

        public WallpaperAdapter(List<WallListSingle> wallpaperLists) {
            this.wallpaperLists = wallpaperLists;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Builds six characters, each drawn uniformly from the 36-symbol array, using a new Random
         * on every call.
         */
        private String generateRandomString() {
            final char[] CHARS = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 6; i++) {
                sb.append(CHARS[random.nextInt(CHARS.length)]);
            }
            return sb.toString();
        }

        @Override
        public int getItemCount() {
            return wallpaperLists.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            WallListSingle wallList = wallpaperLists.get(position);
            // The thumbnail URL is BASE_URL followed by the item's relative thumbnail path, and
            // the placeholder shows until Glide finishes loading.
            Glide.with(holder.itemView).load(Constants.BASE_URL + wallList.getWall_thum())
                    .placeholder(R.drawable.loading_icon).into(holder.wallImg);

            // An item is unlocked when its price is "free" in any letter case, or when the
            // purchase flag is set; the lock icon is hidden only for unlocked items.
            boolean isPurchasedorFree = false;
            if (wallList.getWall_price().equalsIgnoreCase("free")) {
                isPurchasedorFree = true;
            } else if (Constants.isItemPurchased(context)) {
                isPurchasedorFree = true;
            }



            holder.wallLock.setVisibility(isPurchasedorFree ? View.GONE : View.VISIBLE);

            holder.wallImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    animateButtonPress(view);


                    // Locked items open the purchase dialog and return before the singleTap check,
                    // so they never start a download or block later taps.
                    if (!Constants.isItemPurchased(context) && (!wallList.getWall_price().equalsIgnoreCase("free"))) {
                        Constants.showPrimeDialog(context);
                        return;
                    }



                    // Only the first tap while no download is running gets through;
                    // DownloadBitmap.onPostExecute restores singleTap.
                    if(singleTap) {
                        singleTap = false;

                        String randomString = generateRandomString();
                        RANDOM_NAME = randomString.toLowerCase();

                        // Waits 300 ms, the length of the press animation, before creating and
                        // starting the task, so downloadBitmap stays unset during that window.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadBitmap = new DownloadBitmap(Constants.BASE_URL + wallList.getWall_path());
                                downloadBitmap.execute();
                            }
                        }, 300);
                    }
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.wallpaper_single, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public RoundedImageView wallImg;
            public ImageView wallLock;
            private long lastClickTime = 0;

            public MyViewHolder(View view) {
                super(view);
                wallImg = view.findViewById(R.id.imageView13);
                wallLock = view.findViewById(R.id.lock_icon);
            }
        }
    }

    /**
     * Sets a decoded bitmap as the system wallpaper in the background, then on the main thread
     * updates the preferences, shows a toast and the ad, and can derive theme colors from the new
     * wallpaper.
     */
    private class ColorAndSetWallpaper extends AsyncTask<String, Integer, Bitmap> {
        Bitmap bitmap;

        public ColorAndSetWallpaper(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Crops to the screen, then either blurs with radius 20 and sets the result, or sets the
         * crop directly. It returns null in every case, and onPostExecute does not read its
         * argument.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            if (bitmap != null) {

                Bitmap finalBitmap = cropBitmapFromCenterAndScreenSize(bitmap);

                if (Constants.isWallpaperBlur(context)) {

                    if (Constants.isWallpaperBlur(context)) {
                        Bitmap blurredBitmap = blurBitmap(context, finalBitmap, 20f);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                        try {
                            wallpaperManager.setBitmap(blurredBitmap);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }

                } else {
                    if (finalBitmap != null) {
                        try {
                            WallpaperManager.getInstance(context).setBitmap(finalBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Reads the colors of the system wallpaper that doInBackground has just set.
         */
        @Override
        protected void onPostExecute(Bitmap response) {
            Constants.setAskDefaultLauncher(context, true);
            Constants.setWallpaperShowing(context, true);
            if (context != null) {
                Toast.makeText(context, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                Constants.showWallpaperDullnessDialog = true;
                showAdAfterWallpaperApplied();
                if (Constants.isWallpaperColorSync(context)) {

                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                    // WallpaperColors and getWallpaperColors exist only from API level 27, so
                    // older devices skip color sync entirely.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        WallpaperColors wallpaperColors = wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
                        if (wallpaperColors != null) {
                            if (wallpaperColors.getPrimaryColor() != null) {
                                // The primary color is written into four color settings, while
                                // color 2 is set to a fixed color.
                                int primaryColor = wallpaperColors.getPrimaryColor().toArgb();

                                Constants.setColor1(context, primaryColor);
                                Constants.setColorJarvis(context, primaryColor);
                                Constants.setPulseColor(context, primaryColor);
                                Constants.setBackColor(context, primaryColor, true);
                                Constants.setColor2(context, Color.parseColor("#efefef"));
                            }

                            // applyChangesAll is deferred by 500 ms. It runs whenever colors were
                            // returned, even when there is no primary color, so nothing changed in
                            // that case.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    applyChangesAll();
                                }
                            }, 500);
                        }
                    }
                }
                // Sent whether or not color sync ran.
                MyBroadcast.mainActivityChanges(context);
            }
        }
    }

    /**
     * Streams the full-size image into a fixed cache file and reports progress in percent.
     * doInBackground always returns null, and the bitmap is decoded from the file in
     * onPostExecute.
     */
    private class DownloadBitmap extends AsyncTask<String, Integer, Bitmap> {

        private final String mainUrl;

        public DownloadBitmap(String mainUrl) {
            this.mainUrl = mainUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the progress view and fades the controls out, making them invisible once the
            // fade ends.
            if (downloadProgressView != null) {
                downloadProgressView.setProgress(0);
                downloadProgressView.setVisibility(View.VISIBLE);
                containerBox.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        containerBox.setVisibility(View.INVISIBLE);
                    }
                }).alpha(0.0f);
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(mainUrl);
                // This connection is used only to read the content length. The data comes from
                // url.openStream(), which opens a second connection to the same URL.
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                // getContentLength gives -1 when the length is unknown, and progress is then never
                // published.
                int fileLength = urlConnection.getContentLength();

                // Each download writes to the same path, so a new download replaces the previous
                // file.
                File outputFile = new File(context.getCacheDir(), "/jarvis_wallpaper.jpeg");

                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(outputFile)) {

                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (fileLength > 0) {
                            // Percent of the bytes read so far: 512000 of 2048000 bytes gives 25.
                            // total is a long, so total*100 does not overflow for large files.
                            publishProgress((int) (total * 100 / fileLength));
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
            } catch (Exception e) {
                Log.e("DownloadBitmap", "Error: " + e.getMessage());
                // Deletes the file on failure, including one left from an earlier download, so
                // onPostExecute reports it as missing instead of decoding stale or truncated data.
                new File(context.getCacheDir(), "/jarvis_wallpaper.jpeg").delete();
            }
            return null;
        }


        /**
         * Restores the controls and re-enables taps before checking the file. A readable,
         * non-empty file is decoded on the main thread and passed to ColorAndSetWallpaper;
         * otherwise a toast explains the failure.
         */
        @Override
        protected void onPostExecute(Bitmap response) {
            containerBox.setVisibility(View.VISIBLE);
            downloadProgressView.setVisibility(View.GONE);
            containerBox.animate().withEndAction(new Runnable() {
                @Override
                public void run() {

                }
            }).alpha(1.0f);

            Constants.setWallpaperShowing(context, true);
            if (context != null) {

                Constants.showWallpaperDullnessDialog = true;
                showAdAfterWallpaperApplied();
                // Re-enabled here, before the wallpaper is applied, so a new download can start
                // while ColorAndSetWallpaper is still running.
                singleTap = true;

                File getFile = new File(context.getCacheDir(), "/jarvis_wallpaper.jpeg");

                // A file that exists but is empty or unreadable takes the "missing" branch rather
                // than the decode attempt.
                if (getFile.exists() && getFile.canRead() && getFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(getFile.getAbsolutePath());

                    if (bitmap != null) {
                        new ColorAndSetWallpaper(bitmap).execute();
                    } else {
                        if (context != null) {
                            Toast.makeText(context, R.string.wallpaper_decode_failed, Toast.LENGTH_SHORT).show();
                        }
                        singleTap = true;
                    }
                } else {
                    if (context != null) {
                        Toast.makeText(context, R.string.wallpaper_file_missing, Toast.LENGTH_SHORT).show();
                    }
                    singleTap = true;
                }


            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
            // values[0] is the percent published by doInBackground.
            if (context != null && downloadProgressView != null) {
                downloadProgressView.setProgress(values[0]);
            }


        }

    }
}
