/*
 * Lists each drawable that an icon pack maps in its appfilter XML, in a five-column grid, and
 * saves the tapped one as the custom icon for the component in
 * EditIconActivity.componentInfoString. onCreate reads the pack name, wires an empty list into the
 * adapter and starts LongOperation. Its background step parses appfilter into drawableArrayList;
 * onPostExecute removes repeated drawable ids, updates the header and shows the grid. A tap builds
 * a "component//pack//id" entry, replaces any stored entry for that component, reloads icons,
 * notifies the launcher and returns to MainActivity. The activity and adapter share the same list
 * object, the static packName and the clickable flag.
 */
package zennotec.launcher.jarvis.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.IconListCustom;
import zennotec.launcher.jarvis.utils.MyIconManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShowAllIcons extends Activity {

    /**
     * Same object the adapter holds; it is filled in the background and reshaped in place, and the
     * grid stays hidden until notifyDataSetChanged.
     */
    ArrayList<IconListCustom> drawableArrayList;

    /**
     * Static and lowercased; both parsing and each bind resolve the pack's resources through it.
     */
    public static String packName;

    RecyclerView showAllicon;
    ProgressBar progressBar;

    int screenWidth;
    int screenHeight;
    TextView headerText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_all_icon);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.settings_back));
        getWindow().setStatusBarColor(getResources().getColor(R.color.settings_back));

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        showAllicon = (RecyclerView) findViewById(R.id.showAllIcon);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 5);
        showAllicon.setLayoutManager(layoutManager);

        // The launching intent must carry a "pack" string extra; without extras or that string
        // this line throws a NullPointerException.
        packName = getIntent().getExtras().getString("pack").toLowerCase().trim();

        drawableArrayList = new ArrayList<>();

        quickSettingsAdapter = new QuickSettingsAdapter(this, drawableArrayList);

        showAllicon.setAdapter(quickSettingsAdapter);
        // Grid hidden and spinner shown until onPostExecute swaps them.
        showAllicon.setVisibility(View.GONE);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        headerText = (TextView) findViewById(R.id.headerText);
        headerText.setShadowLayer(1, 1, 1, Color.BLACK);
        headerText.setTypeface(Constants.getTypeface(this));
        headerText.setPadding(screenWidth *5/100, screenWidth *5/100, screenWidth *5/100, screenWidth *5/100);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        headerText.setVisibility(View.GONE);

        new LongOperation().execute();
    }

    /**
     * Fills drawableArrayList from the pack's appfilter XML: for each item tag, attribute 0 is
     * taken as the component and attribute 1 as a drawable name resolved to an id; names that
     * resolve to 0 are skipped. The loop body uses fixed indexes, so an item with two attributes
     * adds the same pair twice; onPostExecute drops such repeats.
     */
    void getDrawIdAndCompInfo() {
        Resources resources = null;
        try {
            PackageManager pm = getPackageManager();
            resources = pm.getResourcesForApplication(packName);
        } catch (PackageManager.NameNotFoundException ex) {
            // An unknown pack leaves resources null, so nothing is parsed and the list stays
            // empty.
            ex.printStackTrace();
        }

        if (resources != null) {
            int appFilterID = resources.getIdentifier("appfilter", "xml", packName);
            // Id 0 means the pack has no appfilter XML; the list stays empty and the header later
            // reads "0 Icons Found".
            if (appFilterID == 0) {
                Log.e("ShowAllIcons", "appfilter.xml not found in pack: " + packName);
                return;
            }

            XmlPullParser xrp = resources.getXml(appFilterID);
            try {
                while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                    if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                        if (xrp.getName().equals("item")) {
                            for (int i = 0; i < xrp.getAttributeCount(); i++) {
                                int drawableID = resources.getIdentifier(xrp.getAttributeValue(1),
                                        "drawable", packName);
                                String componentInfo = xrp.getAttributeValue(0);
                                IconListCustom iconListCustom = new IconListCustom();
                                iconListCustom.setComponentInfo(componentInfo);
                                iconListCustom.setDrawableId(drawableID);
                                if (drawableID != 0) {
                                    drawableArrayList.add(iconListCustom);
                                }
                            }
                        }
                    }
                    try {
                        xrp.next();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs parsing off the main thread; "error" is returned only when an exception escapes
     * getDrawIdAndCompInfo, since its checked errors are caught inside.
     */
    public class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                getDrawIdAndCompInfo();
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
            return "ok";
        }


        @Override
        protected void onPostExecute(String result) {
            // On failure a toast is shown and the screen closes instead of showing an empty grid.
            if ("error".equals(result)) {
                Toast.makeText(ShowAllIcons.this, getString(R.string.error_loading_icons),
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Drops entries that point to the same drawable
            TreeSet<IconListCustom> treeSet = new TreeSet<>(new Comparator<IconListCustom>() {
                                                                @Override
                                                                public int compare(IconListCustom o1, IconListCustom o2) {
                                                                    return o1.getDrawableId().compareTo(o2.getDrawableId());
                                                                }
                                                            }
            );
            treeSet.addAll(drawableArrayList);
            drawableArrayList.clear();
            drawableArrayList.addAll(treeSet);
            // TreeSet iteration is already in ascending id order, so this sort with the same
            // comparator leaves the order unchanged.
            Collections.sort(drawableArrayList, new Comparator<IconListCustom>() {
                @Override
                public int compare(IconListCustom o1, IconListCustom o2) {
                    return o1.getDrawableId().compareTo(o2.getDrawableId());
                }
            });
            headerText.setVisibility(View.VISIBLE);
            // Counts entries after repeats were removed.
            headerText.setText(drawableArrayList.size() + " Icons Found");

            quickSettingsAdapter.notifyDataSetChanged();
            showAllicon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }


        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    QuickSettingsAdapter quickSettingsAdapter;

    /**
     * Cleared by the first tap and never set back, so a second tap while saving does nothing.
     */
    boolean clickable = true;

    public class QuickSettingsAdapter extends RecyclerView.Adapter<QuickSettingsAdapter.MyViewHolder> {
        private ArrayList<IconListCustom> drawableArrayList;
        private Context context;

        public QuickSettingsAdapter(Context context, ArrayList<IconListCustom> list) {
            this.context = context;
            this.drawableArrayList = list;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout singleList;
            public TextView widgetName;
            public ImageView imageView;

            public MyViewHolder(View view) {
                super(view);
                widgetName = (TextView) view.findViewById(R.id.textView11);
                imageView = (ImageView) view.findViewById(R.id.imageView8);
                singleList = (RelativeLayout) view.findViewById(R.id.singleList);
                // Icons are squares of 14% of the width; labels are 28% wide under them but
                // hidden, so only icons show.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth *14/100, screenWidth *14/100);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(0, screenWidth/100, 0, screenWidth *2/100);
                imageView.setLayoutParams(params);

                singleList.setPadding(screenWidth *2/100, screenWidth *2/100, screenWidth *2/100, screenWidth *2/100);
                widgetName.setPadding(0, 0, 0, 0);

                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(screenWidth *28/100, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params1.addRule(RelativeLayout.BELOW, imageView.getId());

                widgetName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                widgetName.setLayoutParams(params1);
                widgetName.setMaxLines(2);
                widgetName.setSingleLine(false);
                widgetName.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, so RecyclerView never reuses one position's
            // holder for another.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public QuickSettingsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.edit_icon_single, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final QuickSettingsAdapter.MyViewHolder holder, final int position) {
            // Resources are looked up again on each bind; an unknown pack or missing drawable
            // leaves the image empty.
            Resources resources = null;

            try {
                PackageManager pm = getPackageManager();
                resources = pm.getResourcesForApplication(packName);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }

            Drawable drawable = null;

            try {
                if (resources != null) {
                    drawable = resources.getDrawable(drawableArrayList.get(position).getDrawableId());
                }
                holder.imageView.setImageDrawable(drawable);
            } catch (Resources.NotFoundException ex) {
                ex.printStackTrace();
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    if (clickable) {
                        clickable = false;
                        progressBar.setVisibility(View.VISIBLE);
                        // Position is captured when the row is bound, so the tap picks the entry
                        // that row was drawn with.
                        int drawableID = drawableArrayList.get(position).getDrawableId();
                        String packageName = packName;
                        String componentName = EditIconActivity.componentInfoString;

                        // Entry format is component, pack and id joined by "//", e.g. component
                        // "A", pack "b", id 42 gives "A//b//42".
                        String finalValue = componentName + "//" + packageName + "//" + drawableID;

                        ArrayList<String> alreadyPresent = Constants.getCustomList(ShowAllIcons.this);

                        // The loop runs from the end, so removing an item at i shifts no entry
                        // that is still to be checked.
                        for (int i = alreadyPresent.size() - 1; i >= 0; i--) {
                            // Matching uses contains, so any stored entry whose text includes this
                            // component, from any pack, is removed before the new one is added.
                            if (alreadyPresent.get(i).contains(componentName)) {
                                alreadyPresent.remove(i);
                            }
                        }

                        // The icon pack manager is cleared and loaded again with the current pack
                        // setting before the custom list is rewritten.
                        MyIconManager.clearIconPackStuff();
                        MyIconManager.load(ShowAllIcons.this, Constants.getIconPackStr(context));
                        // The trimmed list is saved first, then the new entry appended, so the
                        // component ends with exactly one entry.
                        new ArrayHelper(ShowAllIcons.this).saveArray(Constants.CUSTOM_ICONS_LIST, alreadyPresent);
                        Constants.addToCustomList(finalValue, ShowAllIcons.this);
                        MyBroadcast.loadHomeIcon(context);
                        MyBroadcast.reloadAllApps(context);
                        // This screen closes before MainActivity is started again.
                        finish();
                        ShowAllIcons.this.startActivity(new Intent(context, MainActivity.class));
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return drawableArrayList.size();
        }
    }

}
