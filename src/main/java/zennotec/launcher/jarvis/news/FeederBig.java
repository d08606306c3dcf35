/*
 * Shows an RSS news feed in a scrolling list and lets the user choose the feed from a list of
 * sources read from Firebase. onCreateView builds the views and an adapter over the shared
 * myArticles list, then calls loadNews. loadNews resets the retry state and calls fetchNews, which
 * clears the list, reads the stored source, and starts a new Parser. Each parser result either
 * fills the list and refreshes the adapter, or goes to retryCheck, which schedules another
 * fetchNews through the handler. Picking a source in the dialog stores it and reloads, and
 * onDestroyView stops the parser, pending callbacks and the dialog.
 */
package zennotec.launcher.jarvis.news;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prof.rssparser.Article;
import com.prof.rssparser.Channel;
import com.prof.rssparser.OnTaskCompleted;
import com.prof.rssparser.Parser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeederBig extends Fragment {

    /**
     * Built in onCreateView over the same myArticles instance, so fetchNews changes the list
     * directly and then calls notifyDataSetChanged.
     */
    FeedAdapter feedAdapter;
    Context context;
    ImageView settings_icon, refreshIcon;
    TextView disclaim_text;
    List<Article> myArticles = new ArrayList<>();
    ProgressBar pr_bar;
    int screenWidth, screenHeight;
    RecyclerView recyclerView;
    RelativeLayout main_lay;
    Typeface typeface;
    Parser parser;
    /**
     * Bound to the looper of the thread that constructs the fragment; it carries posted UI updates
     * and delayed retries, and both loadNews and onDestroyView clear it.
     */
    Handler handler = new Handler();
    private Dialog newsDialog;
    /**
     * With retryCount starting at 0 and retryCheck allowing a retry while the count is below 5,
     * one load makes at most six fetch attempts, about two seconds apart.
     */
    static final int MAX_RETRY = 5;
    int retryCount = 0;

    /**
     * Collapses main_lay to zero height, then after 500 ms grows it back over 2.5 seconds as a
     * reveal effect.
     */
    private void animateLay() {
        if (main_lay == null || main_lay.getLayoutParams() == null) return;

        try {
            main_lay.getLayoutParams().height = 0;
            main_lay.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        main_lay.postDelayed(() -> {
            try {
                // A null window token means the view was detached during the 500 ms delay, so
                // nothing is animated.
                if (main_lay.getWindowToken() == null) return;

                // Target height is the smaller of the root view height and the display height; if
                // layout has not run yet the root height can be 0, which the next check rejects.
                final int currentHeight = Math.min(
                        main_lay.getRootView().getHeight(),
                        main_lay.getResources().getDisplayMetrics().heightPixels
                );

                if (currentHeight <= 0) return;

                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, currentHeight);
                valueAnimator.setDuration(2500);
                // Each animation frame writes the current value into the layout params and
                // requests a new layout pass.
                valueAnimator.addUpdateListener(valueAnimator1 -> {
                    try {
                        ViewGroup.LayoutParams params = main_lay.getLayoutParams();
                        params.height = (int) valueAnimator1.getAnimatedValue();
                        main_lay.requestLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                valueAnimator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);
    }

    private boolean canUseUi() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Clearing the handler drops any retry still scheduled from an earlier load, so a manual
     * refresh or a source change starts a fresh count instead of running alongside an old cycle.
     */
    private void loadNews() {
        retryCount = 0;
        handler.removeCallbacksAndMessages(null);
        fetchNews();
    }

    private void fetchNews() {
        myArticles.clear();
        feedAdapter.notifyDataSetChanged();
        String link = "";
        final String cont_str;
        String newsSource = Constants.getNewsSource(context);
        // stored as "<content source>---<feed url>"
        if (newsSource != null) {
            // The limit of 2 keeps the rest of the string in the URL, so "A---B---C" gives source
            // "A" and link "B---C". If there is no separator, link stays empty and is passed to
            // the parser as-is.
            String [] split = newsSource.split("---", 2);
            if (split.length == 2) {
                cont_str = split[0];
                link = split[1];
            }else {
                cont_str = "";
            }
        }else {
            cont_str = "";
        }
        disclaim_text.setVisibility(View.GONE);
        // The old parser is cancelled and replaced, so its work stops when a new fetch begins.
        if (parser != null) {
            parser.cancel();
        }
        parser = new Parser.Builder().charset(StandardCharsets.UTF_8).build();
        // Both callbacks compare the field with this captured instance, so results from a parser
        // that a later fetchNews has replaced are ignored.
        final Parser current = parser;
        parser.onFinish(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Channel list) {
                if (parser != current) return;
                if (!isAdded() || context == null) return;
                List<Article> articles = list.getArticles();
                // The list was cleared at the start of this fetch, so after this it holds only
                // this feed's articles.
                myArticles.addAll(articles);
                if (!myArticles.isEmpty()) {
                    // View updates are posted through the handler and check isAdded again, because
                    // the fragment may be detached by the time the post runs.
                    handler.post(() -> {
                        if (!isAdded()) return;
                        pr_bar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        disclaim_text.setVisibility(View.VISIBLE);
                        disclaim_text.setText(getString(R.string.content_source)+" : "+cont_str);
                        disclaim_text.setOnClickListener(v -> {
                            showNewsSourceDialog();
                        });
                        feedAdapter.notifyDataSetChanged();
                    });
                }else {
                    // A feed that parses but has no articles is treated like an error and counts
                    // toward the retry limit.
                    retryCheck();
                }
            }

            @Override
            public void onError(Exception e) {
                if (parser != current) return;
                retryCheck();
            }
        });
        parser.execute(link);
    }

    private TextView makeDialogText(String txt) {
        TextView textView = new TextView(context);
        textView.setTypeface(typeface);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(txt);
        return textView;
    }

    /**
     * Example: the first failure raises retryCount from 0 to 1 and schedules fetchNews in 2 s. The
     * sixth failure finds the count at 5, so the failure message is shown instead.
     */
    private void retryCheck() {
        if (retryCount < MAX_RETRY) {
            retryCount++;
            handler.postDelayed(this::fetchNews, 2000);
        } else {
            if (isAdded()) {
                pr_bar.setVisibility(View.GONE);
                disclaim_text.setVisibility(View.VISIBLE);
                disclaim_text.setText(R.string.failed_to_load_news);
            }
        }
    }

    /**
     * Builds the source picker dialog and shows it at once. Rows are added later, when a single
     * read of the "News" node returns.
     */
    private void showNewsSourceDialog() {
        if (context == null) return;
        if (!canUseUi()) return;
        Activity activity = getActivity();
        if (activity == null) return;

        newsDialog = new Dialog(context);
        newsDialog.setContentView(R.layout.news_dialog);
        Typeface typeface = Constants.getTypeface(context);
        LinearLayout news_dialog_container = newsDialog.findViewById(R.id.news_dialog_container);
        if (news_dialog_container == null) return;
        FirebaseDatabase.getInstance().getReference("News").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A result that arrives after the dialog was closed or the fragment left its
                // activity is dropped.
                if (!canUseUi() || newsDialog == null || !newsDialog.isShowing()) return;
                List<News> newsList = new ArrayList<>();
                for (DataSnapshot data : snapshot.getChildren()) {
                    News news = data.getValue(News.class);
                    if (news != null) newsList.add(news);
                }
                // Sources are ordered by country using natural String order.
                Collections.sort(newsList, Comparator.comparing(News::getCountry));
                for (News news : newsList) {
                    if (!canUseUi()) return;
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    // The padding is 3% of the screen width in pixels, so a 1080 px wide screen
                    // gives 3240 / 100 = 32 px.
                    int padding = screenWidth * 3 / 100;
                    linearLayout.setPadding(padding, padding, padding, padding);
                    TextView count_text = makeDialogText(getResources().getString(R.string.country_str) + " - "+news.getCountry());
                    TextView lang_text = makeDialogText(getResources().getString(R.string.language_str) + " - "+news.getLanguage());
                    TextView cont_text = makeDialogText(getResources().getString(R.string.content_source) + " - "+news.getContent_from());
                    // This replaces the bold default set by makeDialogText with the typeface from
                    // Constants. The local variable above hides the field of the same name.
                    count_text.setTypeface(typeface);
                    lang_text.setTypeface(typeface);
                    cont_text.setTypeface(typeface);
                    linearLayout.addView(count_text);
                    linearLayout.addView(lang_text);
                    linearLayout.addView(cont_text);
                    // Tapping a row saves that source's content name and URL, which fetchNews
                    // reads back through Constants.getNewsSource. It then reloads and closes the
                    // dialog.
                    linearLayout.setOnClickListener(v -> {
                        if (!canUseUi()) return;
                        Constants.setNewsSource(activity,news.getContent_from(),news.getUrl());
                        loadNews();
                        if (newsDialog != null && newsDialog.isShowing()) {
                            newsDialog.dismiss();
                        }
                    });
                    news_dialog_container.addView(linearLayout);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (!canUseUi()) return;
            }
        });
        // The dialog is shown empty and fills in when the Firebase callback runs.
        if (canUseUi()) newsDialog.show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_reader_big,container,false);
        // The view holders and dialog text read this field, so it must be set before the adapter
        // creates any holders.
        typeface = Typeface.DEFAULT_BOLD;
        pr_bar = view.findViewById(R.id.pr_bar);
        pr_bar.setVisibility(View.VISIBLE);
        // The MULTIPLY filter tints the indeterminate spinner drawable white.
        pr_bar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        settings_icon = view.findViewById(R.id.settings_icon);
        refreshIcon = view.findViewById(R.id.refresh_icon);
        disclaim_text = view.findViewById(R.id.disclaim_text);
        recyclerView = view.findViewById(R.id.recyclerView);
        main_lay = view.findViewById(R.id.main_lay);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        feedAdapter = new FeedAdapter(context,myArticles);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context,mLayoutManager.getOrientation()));
        settings_icon.setOnClickListener(v -> showNewsSourceDialog());
        refreshIcon.setOnClickListener(v -> {
            // Spins the icon once and shows a toast. loadNews then restarts the fetch and clears
            // any pending retry.
            refreshIcon.animate().rotationBy(360).setDuration(500);
            Toast.makeText(context, R.string.reloading_feed, Toast.LENGTH_SHORT).show();
            loadNews();
        });
        loadNews();
        // The fetch starts before the reveal animation; both run while the spinner is visible.
        animateLay();
        return view;
    }

    /**
     * Cancelling the parser and clearing the handler keeps late results and retries from touching
     * views that no longer exist. The dialog is dismissed so it does not outlive the fragment's
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (parser != null) {
            parser.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        if (newsDialog != null && newsDialog.isShowing()) {
            newsDialog.dismiss();
        }
    }

    /**
     * Inner class that uses the fragment's typeface, screen size, resources and startActivity, so
     * it only works while the fragment is attached.
     */
    public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {

        private final Context context;
        private final List<Article> articles;

        public FeedAdapter(Context context, List<Article> articles) {
            this.context = context;
            this.articles = articles;
        }

        /**
         * Parses dates in the "EEE, dd MMM yyyy HH:mm:ss Z" pattern with English names, then
         * formats them in the device's locale as month, day, year, a bullet and 12-hour time. Null
         * or blank input gives "". Any string that fails to parse is shown unchanged.
         */
        private String formatPubDate(String rawDate) {
            if (rawDate == null || rawDate.trim().isEmpty()) return "";
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.ENGLISH);
                java.util.Date date = inputFormat.parse(rawDate);
                SimpleDateFormat outputFormat = new SimpleDateFormat("MMM d, yyyy \u2022 h:mm a", java.util.Locale.getDefault());
                return outputFormat.format(date);
            } catch (Exception e) {
                return rawDate;
            }
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Article currentArticle = articles.get(position);
            holder.titleArticle.setText(currentArticle.getTitle());
            // Titles wrap to at most three lines, and longer ones are cut with an ellipsis.
            holder.titleArticle.setSingleLine(false);
            holder.titleArticle.setEllipsize(TextUtils.TruncateAt.END);
            holder.titleArticle.setMaxLines(3);
            String images = currentArticle.getImage();
            holder.source_text.setText(currentArticle.getSourceName());
            holder.pub_date.setText(formatPubDate(currentArticle.getPubDate()));
            // Tapping the source name opens its URL in a viewer. Any exception, such as no app
            // being able to handle the intent, is ignored.
            holder.source_text.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentArticle.getSourceUrl())));
                }catch (Exception ignored) {
                }
            });
            Drawable placeholderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.no_image_icon, null);
            // Asks Glide for a bitmap a third of the screen wide and a sixth of it tall,
            // center-cropped with 20 px rounded corners; on 1080x2400 that is 360x400. The
            // placeholder icon shows while the image loads.
            Glide.with(context)
                    .load(images)
                    .apply(new RequestOptions()
                            .override(screenWidth/3,screenHeight/6)
                            .transform(new CenterCrop(), new RoundedCorners(20)))
                    .placeholder(placeholderDrawable)
                    .into(holder.imgArticle);
            // Tapping anywhere on the row opens the article link, and failures are ignored the
            // same way.
            holder.single_list.setOnClickListener(view -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(currentArticle.getLink())));
                }catch (Exception ignored) {
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_adapter_single_big, parent, false);
            return new MyViewHolder(view);
        }
        /**
         * Fonts, colors and text sizes are set once when a holder is created, so binding only
         * changes the content.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView titleArticle, source_text, pub_date;
            RoundedImageView imgArticle;
            ConstraintLayout single_list;

            MyViewHolder(View view) {
                super(view);
                titleArticle = view.findViewById(R.id.title_article);
                source_text = view.findViewById(R.id.source_text);
                pub_date = view.findViewById(R.id.pub_date);
                imgArticle = view.findViewById(R.id.img_article);
                single_list = view.findViewById(R.id.single_list);
                titleArticle.setTypeface(typeface);
                source_text.setTypeface(typeface);
                pub_date.setTypeface(typeface);
                titleArticle.setTextColor(Color.WHITE);
                source_text.setTextColor(Color.WHITE);
                pub_date.setTextColor(Color.LTGRAY);
                titleArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                source_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                pub_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
        }
    }
}
