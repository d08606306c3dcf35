/*
 * Shows every installed app as a vertical list of named sections, each holding a nested list or
 * four-column grid of app cells, and restyles itself from stored preferences. onCreate registers
 * two local broadcast receivers: one only restyles, the other restyles and then reloads packages
 * after a delay. onCreateView measures the screen, wires the header buttons, loads packages, then
 * calls applyChanges, which builds the section adapter. Views, lists, the current adapter and the
 * touch state are kept in static fields that the inner adapters and runnables read. Each app
 * cell's touch listener shrinks the cell, opens a popup after a short hold, and launches or
 * cancels on release, move or cancel.
 */
package zennotec.launcher.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.recievers.WallpaperChangeColorListener;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;
import zennotec.launcher.jarvis.utils.Section;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.snackbar.Snackbar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

public class AllAppsFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; state
     * comes from preferences, not arguments.
     */
    public AllAppsFragment() {}
    /**
     * Timestamps of the last ACTION_DOWN and ACTION_UP on an app cell; their difference decides
     * whether the release launches the app.
     */
    public static long endtime;
    public static long startTime;
    public static boolean touchedNow;
    /**
     * Raw screen coordinates captured on ACTION_DOWN; ACTION_MOVE compares against them to detect
     * a drag of more than 25 px.
     */
    public static float initialX,initialY;
    /**
     * Created in onCreate. The touch listener posts oneSecondRunnable with a 200 ms delay and
     * removes it on a quick release, drag or cancel.
     */
    public static Handler oneSecondHandler,twoSecondHandler;
    public static Runnable oneSecondRunnable,twoSecondRunnable;
    /**
     * Details of the last touched app, overwritten on every touch event so the delayed popup
     * runnable shows the cell that was touched most recently.
     */
    public static int locationGLobal;
    public static View viewGlobal;
    public static String pNameGlobal="",lNameGlobal = "",luserhandle="";

    /**
     * Screen size in pixels, read in onCreateView; nearly every size below is a percentage of it,
     * e.g. width 1080 gives a 14% header height of 1080*14/100 = 151 px.
     */
    int width,height;
    String iconPackStr;
    String themeName;
    Typeface typeface;
    public static IndexFastScrollRecyclerView recyler_view;
    public static TextView all_apps_text;
    public static RoundedImageView list_grid_img;
    public static ImageView options_image,search_icon;
    public static ConstraintLayout mainLay;
    public static RelativeLayout search_lay,pr_lay;
    Context context;
    public static TextView search_text;
    /**
     * Icon edge as a percentage of screen width, reloaded from preferences; 14 on a 1080 px screen
     * gives 151 px icons.
     */
    public static int appIconSize =14;
    public static ArrayList<PInfo> allAppsList;
    public static ArrayList<Section> sectionArrayList;
    public static SectionRecyclerAdapter sectionRecyclerAdapter;
    public static ImageView top_line_all_apps;
    private Timer timer;

    /**
     * Handles "all_apps_load": restyles at once, then reloads packages 500 ms later on the same
     * looper so the list refresh follows the rebuilt adapter.
     */
    private BroadcastReceiver updateUiBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            themeName = Constants.getTheme(context);
            applyChanges();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPackages();
                }
            },500);
        }
    };

    /**
     * Handles "apply_changes_all_apps" by restyling and rebuilding the adapter without reloading
     * packages.
     */
    private BroadcastReceiver applychanges = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {
            applyChanges();
        }
    };

    /**
     * Scales the view about its centre over 300 ms and keeps the end scale through fill-after, so
     * 1 to 0.95 leaves the cell 5% smaller until a reverse 0.95 to 1 call. The parameter hides the
     * static field of the same name.
     */
    public static void scaleAnimate(View viewGlobal, float start_size_x_from, float end_size_x_to, float start_size_y_from, float end_size_y_to){
        ScaleAnimation resizeAnimation = new ScaleAnimation(
                start_size_x_from, end_size_x_to,                 // Start and end values for the X axis scaling
                start_size_y_from, end_size_y_to,                 // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f);                  // Pivot point of Y scaling
        resizeAnimation.setDuration(300); // animation duration
        resizeAnimation.setFillAfter(true); // Needed to keep the result of the animation
        resizeAnimation.setFillEnabled(true);

        viewGlobal.startAnimation(resizeAnimation);
    }

    /**
     * Rereads size, theme and font preferences, then resizes and tints the header views and
     * rebuilds the section adapter. It touches views found in onCreateView, so it must only run
     * after them; the guard skips the work when the fragment is detached, e.g. when a broadcast
     * arrives late.
     */
    void applyChanges() {

        if(context != null && isAdded()) {
            appIconSize = Constants.getHomeAppSize(context);
            themeName = Constants.getTheme(context);
            typeface = Constants.getTypeface(context);

            search_text.setTextColor(Constants.getColor2(context));

            // The header bar spans 95% of the width and is 14% of the width tall: on 1080 px that
            // is 1026 by 151 px, centred.
            RelativeLayout.LayoutParams top_line = new RelativeLayout.LayoutParams(width*95/100, (width*14/100));
            top_line.addRule(RelativeLayout.CENTER_HORIZONTAL);

            top_line_all_apps.setLayoutParams(top_line);
            top_line.setMargins(0,0,0,0);

            top_line_all_apps.setBackgroundResource(R.drawable.all_apps_header);
            // MULTIPLY tints the header drawable with the theme's first colour; white areas take
            // the full colour, dark areas stay dark.
            top_line_all_apps.getBackground().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);

            search_icon.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);

            RelativeLayout.LayoutParams all_apps_text_lay = new RelativeLayout.LayoutParams(width*30/100, (width*14/100));
            all_apps_text_lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
            all_apps_text_lay.setMargins(0,0,0,0);
            all_apps_text.setLayoutParams(all_apps_text_lay);
            all_apps_text.setGravity(Gravity.CENTER);

            all_apps_text.setTextColor(Constants.getColor2(context));
            Constants.addGlowToText(context,all_apps_text,Constants.getColor2(context));

            options_image.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
            list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);

            // Square edit button 11% of the width, 5% in from the start edge with 3% padding on
            // each side; on 1080 px that is 118 px with 32 px padding.
            RelativeLayout.LayoutParams options_image_lay = new RelativeLayout.LayoutParams(width*11/100, width*11/100);
            options_image_lay.addRule(RelativeLayout.ALIGN_PARENT_START);
            options_image_lay.addRule(RelativeLayout.CENTER_VERTICAL);
            options_image_lay.setMargins(width*5/100,0,0,0);
            options_image.setLayoutParams(options_image_lay);

            options_image.setBackground(Constants.getShape4Drawable(context,Constants.getShape4String(context)));

            options_image.setImageResource(R.drawable.baseline_edit_24);
            options_image.setPadding(width*3/100,width*3/100,width*3/100,width*3/100);
            options_image.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);


            // Mirror of the edit button on the end edge for the list/grid toggle.
            RelativeLayout.LayoutParams list_grid_img_lay_back = new RelativeLayout.LayoutParams(width*11/100, width*11/100);
            list_grid_img_lay_back.addRule(RelativeLayout.ALIGN_PARENT_END);
            list_grid_img_lay_back.addRule(RelativeLayout.CENTER_VERTICAL);
            list_grid_img_lay_back.setMargins(0,0,width*5/100,0);
            list_grid_img.setLayoutParams(list_grid_img_lay_back);

            list_grid_img.setBackground(Constants.getShape4Drawable(context,Constants.getShape4String(context)));


            list_grid_img.setImageResource(R.drawable.add_icon);
            list_grid_img.setPadding(width*3/100,width*3/100,width*3/100,width*3/100);

            list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);

            all_apps_text.setTypeface(Constants.getTypeface(context));
            search_text.setTypeface(typeface);

            // Search bar background: an oval filled dark, with a stroke of width/200 (5 px on
            // 1080) in the first colour darkened by manipulateColor with factor 0.6.
            GradientDrawable shape1_back = new GradientDrawable();
            shape1_back.setShape(GradientDrawable.OVAL);
            shape1_back.setStroke(width/200,Constants.manipulateColor(Constants.getColor1(context),.6f));
            shape1_back.setColor(Color.parseColor("#111111"));
            shape1_back.setCornerRadius(width*5/100);
            search_lay.setBackground(shape1_back);

            // The index bar takes 5% of the width, and the same 5% right padding keeps rows from
            // running under it.
            recyler_view.setIndexbarWidth(width*5/100);
            recyler_view.setPadding(0,height*2/100,width*5/100,width*3/100);
            recyler_view.setIndexbarMargin(0);
            recyler_view.setIndexBarCornerRadius(0);
            recyler_view.setIndexBarTransparentValue((float) 0);
            recyler_view.setIndexBarStrokeVisibility(false);
            recyler_view.setIndexTextSize(14);
            recyler_view.setPreviewTextSize(100);
            if(Constants.getTheme(context).equalsIgnoreCase("")) {
                recyler_view.setPreviewColor("#99000000");
            }
            else {
                recyler_view.setPreviewColor("#99000000");
            }

            // The letter index bar is shown only when the stored sort mode makes isAlphaOrDate
            // true.
            if(Constants.isAlphaOrDate(context)) {
                recyler_view.setIndexBarVisibility(true);
            }
            else {
                recyler_view.setIndexBarVisibility(false);
            }


            // The old adapter is detached before a new one is built with the current grid flag, so
            // every section row is created and bound again with the new styling.
            recyler_view.setAdapter(null);
            boolean is_grid_mode = Constants.isGridMode(context);
            search_text.setBackground(null);
            search_text.setVisibility(View.GONE);

            // The adapter keeps a reference to the static sectionArrayList, which loadPackages
            // later refreshes through notifyDataSetChanged.
            sectionRecyclerAdapter = new SectionRecyclerAdapter(context,sectionArrayList,is_grid_mode);
            recyler_view.setAdapter(sectionRecyclerAdapter);
            // The outer list of sections is always linear and vertical; grid mode only changes the
            // layout manager of each section's child list.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyler_view.setLayoutManager(mLayoutManager);
            recyler_view.setIndexBarColor("#00000000");
        }
    }
    /**
     * Runs PInfo.getPackages, then, if an adapter exists, resets index bar visibility and redraws
     * all sections. In onCreateView there may be no adapter yet; applyChanges, called right after,
     * builds it.
     */
    void loadPackages() {
        PInfo pInfo = new PInfo();
        pInfo.getPackages(context);
        if(sectionRecyclerAdapter != null) {
            if(Constants.isAlphaOrDate(context)) {
                recyler_view.setIndexBarVisibility(true);
            }
            else {
                recyler_view.setIndexBarVisibility(false);
            }
            sectionRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored here because onCreate registers receivers with this context before any view
        // exists.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both receivers are registered once per fragment instance and removed in onDestroy;
        // without that, a destroyed fragment would keep receiving broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                updateUiBroadcast, new IntentFilter("all_apps_load"));

        LocalBroadcastManager.getInstance(context).registerReceiver(
                applychanges, new IntentFilter("apply_changes_all_apps"));

        oneSecondHandler = new Handler();
        // Posted on ACTION_DOWN with a 200 ms delay; it opens the app popup for the app stored in
        // the static fields and gives long-press haptic feedback. The activity check skips it when
        // the fragment has left its activity before the delay ends.
        oneSecondRunnable = new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    MyPopUpWindow.showPopApp(getActivity(),viewGlobal,locationGLobal,initialX,initialY,pNameGlobal,lNameGlobal,luserhandle,false,false,false);
                    viewGlobal.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }
        };

        twoSecondHandler = new Handler();
        twoSecondRunnable = new Runnable() {
            @Override
            public void run() {

            }
        };

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Screen metrics and preferences are read before any view is sized, because the listeners
        // and applyChanges use width and height.
        View view = inflater.inflate(R.layout.all_apps_frag, container, false);
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        iconPackStr = Constants.getIconPackStr(context);
        typeface = Constants.getTypeface(context);
        themeName = Constants.getTheme(context);
        appIconSize = Constants.getHomeAppSize(context);

        search_text = view.findViewById(R.id.search_text);
        mainLay = view.findViewById(R.id.mainLay);
        pr_lay = view.findViewById(R.id.pr_lay);
        recyler_view = view.findViewById(R.id.recyler_view);
        all_apps_text = view.findViewById(R.id.all_apps_text);
        list_grid_img = view.findViewById(R.id.list_grid_img);
        list_grid_img.setCornerRadius(width*5/100);
        options_image = view.findViewById(R.id.options_image);
        search_icon = view.findViewById(R.id.search_icon);
        search_lay = view.findViewById(R.id.search_lay);
        top_line_all_apps = view.findViewById(R.id.top_line_all_apps);

        // Fresh lists for each view creation; applyChanges hands sectionArrayList to the adapter
        // it builds.
        allAppsList = new ArrayList<PInfo>();
        sectionArrayList = new ArrayList<>();

        options_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Press feedback: shrinks to 0.7 in 100 ms, then settles at 0.8, not 1.0, before
                // opening the all-apps popup offset by 3% of width and 6% of height.
                options_image.animate().scaleX(0.7f).scaleY(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        options_image.animate().scaleX(0.8f).scaleY(0.8f);
                        if(getActivity() != null) {
                            MyPopUpWindow.showAllAppsPopUp(getActivity(),view,width*3/100,height*6/100);
                        }
                    }
                }).setDuration(100);
            }
        });

        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dims the search bar briefly, then collapses the sliding panel and opens the home
                // top view; this only happens when the home sliding layout exists.
                search_lay.animate().alpha(0.5f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        search_lay.animate().alpha(1.0f).setDuration(50);
                        if(HomeFragment.sliding_layout != null) {
                            HomeFragment.sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            HomeFragment.dragTopLayout.openTopView(true);
                        }
                    }
                }).setDuration(50);

            }
        });

        list_grid_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list_grid_img.animate().scaleX(0.7f).scaleY(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        list_grid_img.animate().scaleX(0.8f).scaleY(0.8f);


                        // Flips the stored grid preference and builds a fresh adapter with the new
                        // flag. The icon shows the mode just chosen: list icon on switching to
                        // list, grid icon on switching to grid.
                        if(Constants.isGridMode(context)) {
                            Constants.setAllAppsMode(context,false);
                            list_grid_img.setImageResource(R.drawable.list_icon);
                            list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
                            sectionRecyclerAdapter = new SectionRecyclerAdapter(context,sectionArrayList,false);
                            recyler_view.setAdapter(sectionRecyclerAdapter);
                        }
                        else {
                            list_grid_img.setImageResource(R.drawable.grid_icon);
                            list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
                            Constants.setAllAppsMode(context,true);
                            sectionRecyclerAdapter = new SectionRecyclerAdapter(context,sectionArrayList,true);
                            recyler_view.setAdapter(sectionRecyclerAdapter);
                        }
                    }
                }).setDuration(100);
            }
        });

        all_apps_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the size of allAppsList, so the count depends on what the package loader
                // put there.
                Toast.makeText(context, allAppsList.size() + " apps", Toast.LENGTH_SHORT).show();
            }
        });


        loadPackages();
        applyChanges();

        // Tells the sliding panel which view scrolls, so panel drags and list scrolling share the
        // gesture.
        if(HomeFragment.sliding_layout != null) {
            HomeFragment.sliding_layout.setScrollableView(recyler_view);
        }

        recyler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (search_lay == null) return;

                // Any state other than idle, dragging or settling alike, hides the search bar;
                // only idle brings it back.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // scroll stopped: bring the search bar back smoothly
                    search_lay.setVisibility(View.VISIBLE);
                    search_lay.animate()
                            .translationY(0f)
                            .alpha(1f)
                            .setDuration(180)
                            .start();
                } else {
                    // dragging/flinging: ซ่อนอย่างนุ่มนวล (ไม่กินที่)
                    search_lay.animate().cancel();
                    // Cancelling stops a show animation still running; the bar stays visible while
                    // it slides up by its own height and fades, and becomes GONE only when the
                    // hide ends, so it stops taking layout space.
                    search_lay.setVisibility(View.VISIBLE);
                    search_lay.animate()
                            .translationY(-search_lay.getHeight())
                            .alpha(0f)
                            .setDuration(180)
                            .withEndAction(() -> search_lay.setVisibility(View.GONE))
                            .start();
                }
            }
        });

        return view;
    }
    @Override
    public void onDestroy() {
        // Pairs with the registrations in onCreate, using the same context from onAttach.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateUiBroadcast);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(applychanges);
        super.onDestroy();
    }

    /**
     * Inner class, so it reads the fragment's width, typeface, header views and allAppsList
     * directly. Each row is one Section with a title and a nested recycler of its apps;
     * SectionIndexer feeds the fast-scroll index bar.
     */
    public class SectionRecyclerAdapter extends RecyclerView.Adapter<SectionRecyclerAdapter.ViewHolder> implements SectionIndexer {
        private Context context;
        private ArrayList<Section> sectionArrayList;
        private boolean isGridMode;

        /**
         * Filled only by getSections; getPositionForSection reads it, so the index bar must ask
         * for the sections first.
         */
        private ArrayList<Integer> mSectionPositions;
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView sectionName;
            public RecyclerView childRecylerview;

            public ViewHolder(View view) {
                super(view);

                sectionName = view.findViewById(R.id.section_title_text);
                childRecylerview = view.findViewById(R.id.child_recyclerview);
                sectionName.setTypeface(Constants.getTypeface(context));
            }
        }

        public  SectionRecyclerAdapter(Context context, ArrayList<Section> list,boolean isGridMode) {
            this.context = context;
            this.sectionArrayList = list;
            this.isGridMode = isGridMode;
        }

        @Override
        public int getItemCount() {
            return sectionArrayList.size();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Turns an index bar entry into the adapter position of the first section with that
            // letter, from the list built in getSections.
            return mSectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int p1) {
            return 0;
        }

        /**
         * Builds index letters from section names in upper case, keeping the first position of
         * each. For names "a", "A", "b", "" this yields "A" at 0, "B" at 2 and "##" at 3. Every
         * empty name adds another "##" entry, since that branch does not check for duplicates. An
         * empty or null list gives an empty array.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            if(sectionArrayList != null && sectionArrayList.size() > 0) {
                for (int i = 0, size = sectionArrayList.size(); i < size; i++) {
                    String section = sectionArrayList.get(i).getSectionName();
                    if (section.length() > 0) {

                        section = String.valueOf(section.toUpperCase());
                        if (!sections.contains(section)) {
                            sections.add(section);
                            mSectionPositions.add(i);
                        }
                    }
                    else {
                        sections.add("##");
                        mSectionPositions.add(i);
                    }
                }
                return sections.toArray(new String[0]);
            }
            else {
                return new String[0];
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Each bind builds a new child adapter for the section's apps, so a recycled row never
            // keeps another section's items.
            Section section = sectionArrayList.get(position);
            final ArrayList<PInfo> sectionPInfo = section.getSectionPInfo();
            String sectionName = section.getSectionName();
            holder.sectionName.setText(sectionName);

            holder.sectionName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int size = allAppsList.size();

                    int apps_in_string_id = R.string.total_apps_in;
                    String sectionName = section.getSectionName();
                    int size2 = sectionPInfo.size();
                    String text = getString(apps_in_string_id) + " " + sectionName;
                    // Joins the all_apps_str string, the total app count, total_apps_in, the
                    // section name and the section's app count, then lowercases the whole line for
                    // the snackbar.
                    String final_text = context.getString(R.string.all_apps_str) + " - " + size + "  " + text + " - " + size2;

                    // The snackbar is anchored to mainLay, the fragment's root layout, not the
                    // tapped row.
                    Snackbar snackbar = Snackbar.make(mainLay, final_text.toLowerCase(), Snackbar.LENGTH_LONG);
                    snackbar.show();

                    snackbar.setBackgroundTint(WallpaperChangeColorListener.getWallpaperPrimeColor(220,0.6f,Color.parseColor("#222222")));
                    snackbar.setTextColor(Color.parseColor("#fbfbfb"));

                }
            });


            ChildRecyclerAdapter mAdapter = new ChildRecyclerAdapter(context,sectionPInfo,isGridMode,Constants.isTextOnlyMode(context), Constants.isAdaptiveIcon(context),Constants.getShape1Drawable(context,Constants.getShape1String(context)));
            // Clears leftover child views from the recycled row before the new layout manager and
            // adapter are attached.
            holder.childRecylerview.removeAllViews();
            // The layout manager follows the stored preference, while the child adapter follows
            // this adapter's flag; the toggle and applyChanges set both together, so they agree.
            // Each bind also resets the header toggle icon to match.
            if(Constants.isGridMode(context)) {

                list_grid_img.setImageResource(R.drawable.grid_icon);
                list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
                // Grid mode shows four apps per row in each section.
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 4);
                holder.childRecylerview.setLayoutManager(mLayoutManager);
            }
            else {
                list_grid_img.setImageResource(R.drawable.list_icon);
                list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                holder.childRecylerview.setLayoutManager(mLayoutManager);

            }
            holder.childRecylerview.setAdapter(mAdapter);
        }


        @Override
        public SectionRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.section_row, parent, false);
            return new SectionRecyclerAdapter.ViewHolder(itemView);
        }

    }

    /**
     * One adapter per section, showing that section's apps as grid cells or list rows with an
     * optional notification badge. Its filter searches allAppsList, not just the section's own
     * apps.
     */
    public class ChildRecyclerAdapter extends RecyclerView.Adapter<ChildRecyclerAdapter.MyViewHolder> implements Filterable{
        private ArrayList<PInfo> homeAppsList;
        private Context context;
        private boolean isGridMode = true;
        private boolean isTextOnly = false;
        private boolean isShowBackground = false;
        private Drawable appBack;

        public ChildRecyclerAdapter(Context context, ArrayList<PInfo> homeAppsList, boolean isGridMode,boolean isTextOnly,boolean isShowBackground,Drawable drawable) {
            this.context = context;
            this.homeAppsList = homeAppsList;
            this.isGridMode = isGridMode;
            this.isTextOnly = isTextOnly;
            this.isShowBackground = isShowBackground;
            this.appBack = drawable;
        }


        /**
         * Sizes are computed once when a holder is created, from the fragment's width and
         * appIconSize. With 14% on 1080 px the icon is 151 px with 10 px margins, and the badge's
         * start margin of 151+10 px places it just past the icon's right edge.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ShapeableImageView app_icon;
            public TextView app_name,notiIcon;
            public LinearLayout single_list;

            public MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);
                notiIcon = view.findViewById(R.id.notiIcon);
                notiIcon.setTextColor(Color.parseColor("#222222"));
                notiIcon.setTypeface(typeface);
                notiIcon.setGravity(Gravity.CENTER);

                app_name.setTypeface(typeface);

                RelativeLayout.LayoutParams imageview = new RelativeLayout.LayoutParams(appIconSize*width/100, appIconSize*width/100);
                imageview.setMargins(width/100,width/100,width/100,width/100);
                imageview.addRule(RelativeLayout.CENTER_HORIZONTAL);
                app_icon.setLayoutParams(imageview);

                Constants.setAdaptiveShape(context,app_icon);

                app_name.setTextColor(Color.parseColor("#fbfbfb"));
                RelativeLayout.LayoutParams noti = new RelativeLayout.LayoutParams(Constants.getNotificationSize(context)*width/100, Constants.getNotificationSize(context)*width/100);
                noti.setMargins(appIconSize*width/100 + width/100,width/100,0,appIconSize/2);
                notiIcon.setLayoutParams(noti);
                notiIcon.setTextSize(11);
                notiIcon.setBackground(Constants.getNotificationIcon(context));

                // Grid cells get bottom padding of 3% of height to space the rows; list rows get
                // 3% of width on the start side.
                if(isGridMode) {
                    single_list.setPadding(0,0,0,height*3/100);
                }
                else {
                    single_list.setPadding(width*3/100,0,0,0);
                }

                // Text-only grid cells become fixed boxes of 23% by 20% of the width, squashed to
                // 85% height, with the name filling and centred in the box.
                if(isTextOnly && isGridMode) {
                    ViewGroup.LayoutParams single_list_lay = new ViewGroup.LayoutParams(width*23/100,width*20/100);
                    single_list.setScaleY(0.85f);
                    single_list.setLayoutParams(single_list_lay);
                    single_list.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams app_name_lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    app_name.setLayoutParams(app_name_lay);
                    app_name.setGravity(Gravity.CENTER);
                    single_list.setPadding(0,0,0,0);

                }

            }
        }

        /**
         * Up to two characters must match the start of the name; three or more may match anywhere.
         * So "ch" matches "Chrome", and "che" matches "Launcher" but not "Chrome". Case is ignored
         * on both sides.
         */
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<PInfo> filteredItems = new ArrayList<>();
                for (PInfo item : allAppsList) {
                    if (constraint.length() > 2) {
                        if (item.getAppname().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredItems.add(item);
                        }
                    }
                    else {
                        String app_name = item.getAppname().toLowerCase();
                        String search_str = constraint.toString().toLowerCase();
                        if (app_name.startsWith(search_str)) {
                            filteredItems.add(item);
                        }

                    }
                }
                results.values = filteredItems;
                results.count = filteredItems.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list with the matches, but asks for a redraw only when at
                // least one app matched.
                homeAppsList = (ArrayList<PInfo>) filterResults.values;
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                }
            }

        };

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public long getItemId(int i) {
            return super.getItemId(i);
        }

        @Override
        public int getItemCount() {
            return homeAppsList.size();
        }

        /**
         * Holders are recycled, so each branch sets visibility, line count, ellipsizing and
         * gravity again; otherwise a text-only setting would remain on a later icon row.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final PInfo movie = homeAppsList.get(position);
            final String pname = movie.getPname();
            movie.getLaunchName();
            holder.app_name.setText(movie.getAppname());

            if(isTextOnly) {
                holder.app_icon.setVisibility(View.GONE);
                holder.app_name.setMaxLines(3);
                holder.app_name.setEllipsize(null);
                holder.app_name.setGravity(Gravity.CENTER);
                holder.app_name.setTextColor(Constants.getColor2(context));

                if(isGridMode) {
                    holder.app_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    holder.single_list.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
                    holder.single_list.setGravity(Gravity.CENTER);
                    holder.single_list.setScaleX(0.9f);

                }
                else {
                    // Text-only list rows use larger 22 sp text and extra top padding in place of
                    // the missing icon.
                    holder.app_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
                    holder.single_list.setPadding(width*2/100,height*3/100,width*2/100,width/100);
                }

                // With no icon to sit beside, the badge moves to the top end corner of the cell,
                // when its layout params are RelativeLayout params.
                ViewGroup.LayoutParams notiLayout = holder.notiIcon.getLayoutParams();
                if(notiLayout instanceof RelativeLayout.LayoutParams) {

                    RelativeLayout.LayoutParams noti = (RelativeLayout.LayoutParams) notiLayout;
                    noti.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    noti.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    noti.setMargins(width/100,width/100,width/100,0);
                    holder.notiIcon.setLayoutParams(noti);
                }
            }
            else {
                holder.app_icon.setVisibility(View.VISIBLE);
                holder.app_icon.setImageDrawable(movie.getIcon());
                holder.app_name.setMaxLines(1);
                holder.app_name.setEllipsize(TextUtils.TruncateAt.END);
                holder.app_name.setGravity( isGridMode ? Gravity.CENTER_HORIZONTAL : Gravity.START);

                if(isShowBackground) {
                    holder.app_icon.setBackground(appBack);
                }
                else {
                    holder.app_icon.setBackground(null);
                }
            }

            holder.notiIcon.setVisibility(View.GONE);
            // The badge shows only when the app's package name is in the notification service's
            // set.
            HashSet<String> notiCountsList = MyNotificationService.notiCountsList;

            if(notiCountsList.contains(pname)) {
                holder.notiIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.notiIcon.setVisibility(View.GONE);
            }


            holder.single_list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Stored on every event, not just DOWN, so the delayed popup and the
                    // long-press handler read the cell being touched.
                    pNameGlobal = movie.getPname();
                    lNameGlobal = movie.getLaunchName();
                    luserhandle = movie.userHandle + "";
                    locationGLobal = position;
                    viewGlobal = holder.single_list;

                    // DOWN shrinks the cell, posts the popup for 200 ms later and records where
                    // the finger landed for the move check.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        startTime = System.currentTimeMillis();
                        touchedNow = true;
                        scaleAnimate(holder.single_list, 1f, 0.95f, 1f, 0.95f);
                        if (touchedNow) {
                            touchedNow = false;
                            oneSecondHandler.postDelayed(oneSecondRunnable, 200);
                        }

                        initialY = motionEvent.getRawY();
                        initialX = motionEvent.getRawX();
                    }

                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        touchedNow = false;
                        endtime = System.currentTimeMillis();
                        long finaltime = endtime - startTime;

                        // A release within 600 ms cancels the pending popup and hands the tap to
                        // LaunchApp, which launches the app unless the 200 ms popup is already
                        // open; then it only dismisses it. For example, up at t=450 closes the
                        // popup and launches nothing. A release between 600 ms and 1200 ms does
                        // not launch, and leaves the popup open.
                        if (finaltime < 600) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            scaleAnimate(holder.single_list, 0.95f, 1f, 0.95f, 1f);
                            LaunchApp.launcheActivity(context, movie.getPname(), movie.getLaunchName(), movie.userHandle, view);
                        }

                        if (finaltime < 1200) {
                            twoSecondHandler.removeCallbacks(twoSecondRunnable);
                        }

                        // Every release restores full size, whether or not the app was launched.
                        scaleAnimate(holder.single_list, 0.95f, 1f, 0.95f, 1f);
                    }

                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                        float finalX = motionEvent.getRawX();
                        float finalY = motionEvent.getRawY();

                        // A box of 25 px each way from the down point. Starting at x=500, a move
                        // to 526 cancels the popup and restores the cell, while 524 keeps the hold
                        // going.
                        if (finalX > initialX + 25 || finalX < initialX - 25 || finalY > initialY + 25 || finalY < initialY - 25) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            scaleAnimate(holder.single_list, 0.95f, 1f, 0.95f, 1f);
                        }

                    }

                    // CANCEL arrives when a parent takes the gesture, e.g. the list starts
                    // scrolling; the pending popup is dropped and the cell regrows.
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        twoSecondHandler.removeCallbacks(twoSecondRunnable);

                        scaleAnimate(holder.single_list, 0.95f, 1f, 0.95f, 1f);
                    }

                    // Returning true consumes every event, so the cell gets no click or long-click
                    // callbacks; this listener alone decides launch and popup.
                    return true;
                }

            });

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView;
            // The row layout is chosen from the flag fixed at construction, so changing modes
            // needs a new adapter, as the toggle button does.
            if(isGridMode) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.all_apps_single, parent, false);

            }
            else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.app_single_linear, parent, false);

            }

            return new MyViewHolder(itemView);
        }


        /**
         * Rebinds with the new flag, but holders already created keep the sizing their constructor
         * applied from the old flag.
         */
        public void setTextOnly(boolean textOnly) {
            this.isTextOnly = textOnly;
            notifyDataSetChanged();
        }
    }

}
