/*
 * Builds a picker screen with four rows of icon background shapes, and applies the one the user
 * taps. Each row is filled from a fixed list of shape names: each name is turned into a drawable
 * through a Constants lookup and shown as a tappable tile. Tapping a tile stores that name through
 * the matching Constants setter, then calls applyChangesAll so the other launcher pages redraw.
 * The fourth row also moves the main pager to page 2 and delays the refresh. Every tile is sized
 * from the screen dimensions recorded in onAttach, which the fragment lifecycle runs before
 * onCreateView.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.R;

import java.util.ArrayList;

public class IconsBackgroundFragment extends Fragment {

    /**
     * Set in onAttach and used by all four loaders and every click listener, both to build views
     * and to read and write the stored shape settings.
     */
    Context context;
    Typeface typeface;
    TextView shape1 ,shape2 ,shape3 ,shape4 ;
    LinearLayout shape1Lay,shape2Lay,shape3Lay,shape4Lay;
    /**
     * Raw pixel size of the display, taken in onAttach. Each tile's size, margin and padding is an
     * integer percentage of these values, so tiles scale with the screen.
     */
    int screenWidth,screenHeight;

    /**
     * Sends five refresh broadcasts so each page that draws icons picks up the new shape. Every
     * click handler calls it only after the Constants setter, so receivers read the value just
     * stored.
     */
    void applyChangesAll() {
        MyBroadcast.loadHomeIcon(context);
        MyBroadcast.reloadCategoryPage(context);
        MyBroadcast.globalSearchApplyTheme(context);
        MyBroadcast.apply_theme_widget_page(context);
        MyBroadcast.apply_changes_all_apps(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        screenWidth=getResources().getDisplayMetrics().widthPixels;
        screenHeight=getResources().getDisplayMetrics().heightPixels;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // attaches it to the container.
        View v =inflater.inflate(R.layout.icons_background_frag,container,false);
        typeface=Constants.getTypeface(context);
        shape1=v.findViewById(R.id.shapes_1);
        shape2=v.findViewById(R.id.shapes_2);
        shape3=v.findViewById(R.id.shape_3);
        shape4=v.findViewById(R.id.shape_4);
        shape1Lay=v.findViewById(R.id.shape_1_lay);
        shape2Lay=v.findViewById(R.id.shape_2_lay);
        shape3Lay=v.findViewById(R.id.shape_3_lay);
        shape4Lay=v.findViewById(R.id.shape_4_lay);
        shape1.setTypeface(typeface);
        shape2.setTypeface(typeface);
        shape3.setTypeface(typeface);
        shape4.setTypeface(typeface);
        // The loaders need the four row layouts and screenWidth set above. Each one appends views
        // without clearing, so running them again on the same view would add duplicate tiles.
        shape1Load();
        shape2Load();
        shape3Load();
        shape4Load();
        return v;
    }

    void shape1Load(){

        ArrayList<String> list =new ArrayList<>();

        // List order is the on-screen order. Each name is both the lookup key for
        // getShape1Drawable and the value saved when its tile is tapped.
        list.add("a_shape_1");
        list.add("a_shape_10");
        list.add("a_shape_11");
        list.add("a_shape_12");
        list.add("a_shape_13");
        list.add("a_shape_2");
        list.add("a_shape_3");
        list.add("a_shape_4");
        list.add("a_shape_5");
        list.add("a_shape_6");
        list.add("a_shape_7");
        list.add("a_shape_8");
        list.add("a_shape_9");


        for (int i=0; i<list.size(); i++){

            final String s =list.get(i);
            Drawable d =Constants.getShape1Drawable(context,s);

            ImageView iv =new ImageView(context);

            // Square tile of 12% of the width with a 2% margin on each side. On a 1080 px wide
            // screen, 1080*12/100 gives 129 px and 1080*2/100 gives 21 px, since integer division
            // drops the fractions.
            LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(screenWidth*12/100,screenWidth*12/100);
            layoutParams.setMargins(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            iv.setLayoutParams(layoutParams);


            // The chosen shape is the background, and a placeholder image sits on top. The padding
            // below insets that image, so the shape stays visible around it.
            iv.setBackground(d);

            iv.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.shape_1_dummy,null));
            iv.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            // Tints the placeholder by multiplying it with getColor2, so the preview uses the
            // current theme colour.
            iv.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
            shape1Lay.addView(iv);


            // s is a fresh final local on each pass, so every listener captures and stores its own
            // tile's name.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.setShape1String(context,s);
                    applyChangesAll();
                }
            });


        }

    }
    void shape2Load(){

        ArrayList<String> list =new ArrayList<>();

        list.add("b_shape_1");
        list.add("b_shape_2");
        list.add("b_shape_3");
        list.add("b_shape_4");
        list.add("b_shape_5");
        list.add("b_shape_6");
        list.add("b_shape_7");
        list.add("b_shape_8");
        list.add("b_shape_9");
        list.add("b_shape_10");
        list.add("a_shape_11");
        list.add("a_shape_12");
        list.add("a_shape_13");



        for (int i=0; i<list.size(); i++){
            final String s =list.get(i);
            // Same tile construction as the first row, but each name is resolved through
            // getShape2Drawable and saved with setShape2String.
            Drawable d =Constants.getShape2Drawable(context,s);

            ImageView iv =new ImageView(context);

            LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(screenWidth*12/100,screenWidth*12/100);
            layoutParams.setMargins(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            iv.setLayoutParams(layoutParams);


            // we can set drawable as background to the dummy image view
            iv.setBackground(d);
            iv.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.shape_2_dummy,null));

            iv.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            iv.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
            shape2Lay.addView(iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Constants.setShape2String(context,s);
                    applyChangesAll();
                }
            });



        }

    }
    void shape3Load(){

        ArrayList<String> list =new ArrayList<>();

        list.add("c_shape_1");
        list.add("c_shape_2");
        list.add("c_shape_3");
        list.add("c_shape_4");
        list.add("c_shape_5");
        list.add("c_shape_6");
        list.add("c_shape_7");
        list.add("c_shape_8");
        list.add("c_shape_9");
        list.add("c_shape_10");


        for (int i=0; i<list.size(); i++){
            final String s =list.get(i);

            Drawable d =Constants.getShape3Drawable(context,s);

            // This row uses text tiles instead of images, so the shape is previewed behind a
            // label.
            TextView iv =new TextView(context);

            // Wide rectangle: 30% of the width by 4% of the height. On a 1080x1920 screen that is
            // 324 by 76 px (7680/100 truncated), while the margins still come from the width.
            LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(screenWidth*30/100,screenHeight*4/100);
            layoutParams.setMargins(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            iv.setLayoutParams(layoutParams);

            iv.setBackground(d);

            // The label colour uses the same getColor2 value that tints the image tiles in the
            // other rows.
            iv.setText(context.getString(R.string.jarvis_str));
            iv.setTextColor(Constants.getColor2(context));
            iv.setGravity(Gravity.CENTER);


            iv.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            shape3Lay.addView(iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Constants.setShape3String(context,s);
                    applyChangesAll();
                }
            });

        }

    }
    void shape4Load(){

        ArrayList<String> list =new ArrayList<>();

        list.add("d_shape_1");
        list.add("d_shape_2");
        list.add("d_shape_3");
        list.add("d_shape_4");
        list.add("d_shape_5");
        list.add("d_shape_6");
        list.add("d_shape_7");
        list.add("d_shape_8");
        list.add("d_shape_9");
        list.add("d_shape_10");


        for (int i=0; i<list.size(); i++){

            final String s =list.get(i);

            // The same square tile as the first two rows, resolved through getShape4Drawable and
            // saved with setShape4String.
            Drawable d =Constants.getShape4Drawable(context,s);

            ImageView iv =new ImageView(context);

            LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(screenWidth*12/100,screenWidth*12/100);
            layoutParams.setMargins(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            iv.setLayoutParams(layoutParams);


            iv.setBackground(d);
            iv.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.shape_4_dummy,null));

            iv.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            iv.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            shape4Lay.addView(iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.setShape4String(context,s);
                    // viewPager is a static field on MainActivity. When it is null, the page
                    // switch is skipped and only the delayed refresh runs.
                    if(MainActivity.viewPager!=null)
                    MainActivity.viewPager.setCurrentItem(2);
                    // The no-argument Handler posts to the looper of the thread handling the
                    // click. The broadcasts therefore go out 400 ms after the tap, after the
                    // switch to page 2 has been requested, rather than at once as in the other
                    // rows.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyChangesAll();
                        }
                    },400);

                }
            });



        }

    }
}
