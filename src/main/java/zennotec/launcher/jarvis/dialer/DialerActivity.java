/*
 * Shows a circular phone dial pad with a speed-dial panel and an all-contacts panel, loads the
 * device contacts off the main thread, and places calls through the telecom service on the SIM the
 * user picked. onCreate binds and sizes the views, runs the entry animation, and calls
 * checkPermissions. After 1.5 seconds, checkPermissions either shows the permission box or starts
 * LongOperation. LongOperation's getContactList fills the static lists that MainActivity and
 * SpeedDialFragment read. Key presses append to numberText. The call button goes through callFucn
 * and dualSimCalling, which match subscription ICC IDs to phone account handles. Permission
 * answers return through onRequestPermissionsResult, which resumes loading, calling or the SIM
 * switch display.
 */
package zennotec.launcher.jarvis.dialer;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.github.francoiscampbell.circlelayout.CircleLayout;

import java.util.ArrayList;
import java.util.List;

public class DialerActivity extends AppCompatActivity {
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so each must stay distinct from the other two.
     */
    private static final int READ_CONTACTS = 123;
    private static final int CALL_PHONE_PERMISSION = 124;
    private static final int READ_PHONE_STATE = 125;

    /**
     * Static and assigned in onCreate, so it always refers to the container of the most recently
     * created instance; onBackPressed uses its visibility to decide whether back closes the panel
     * or the activity.
     */
    public static RelativeLayout all_contacts_container;
    /**
     * Filled by getContactList with contacts that are starred or were contacted more than three
     * times, then copied into MainActivity.speedContactList once loading ends.
     */
    public static ArrayList<ContactsSingle> speedDialList = new ArrayList<>();
    /**
     * getContactList appends every loaded contact here, and redoAllContacts refuses to open the
     * all-contacts panel while it is empty.
     */
    public static ArrayList<ContactsSingle> contactListFiltered = new ArrayList<>();
    /**
     * Cleared in LongOperation.onPreExecute, filled on the background thread, then copied into
     * MainActivity.allContactsList in onPostExecute.
     */
    public static ArrayList<ContactsSingle> allContactListLocal = new ArrayList<>();

    /**
     * Key labels in dial pad reading order (1 to 9, then *, 0 and #), rebuilt in onCreate.
     */
    ArrayList<String> dialerArrayList = new ArrayList<>();
    Context context;
    int screenWidth;
    int screenHeight;
    TextView text_0,text_1,text_star,text_2,text_3,text_4,text_5,text_6,text_hash,text_7,text_8,text_9,dialer_text,permissionText;
    ImageView topBack,remove_dialer_number,callImage,sim_change_image,all_contact_image;
    /**
     * ICC IDs of the first and the later active subscriptions, written by ifPhoneIsDualSim and
     * dualSimCalling and then matched as substrings of phone account ids. With three
     * subscriptions, secondarySimId ends up holding the last one.
     */
    String primarySimId = "";
    String secondarySimId = "";
    TextView permissionBtn;
    TextView search_text;
    TextView numberText,sim_text;

    RelativeLayout permissionBox;
    RelativeLayout favContainer;
    HorizontalScrollView search_contacts_scroll;
    LinearLayout search_contact_lay;
    RelativeLayout search_contact_main_lay;

    FragmentTransaction fragmentTransaction2,fragmentTransaction3;


    /**
     * Contacts drawn as the horizontal result row by showSearchedContacts; cleared whenever fewer
     * than three characters are typed.
     */
    ArrayList<ContactsSingle> searchedByNumberList = new ArrayList<>();

    CircleLayout circle_dialer_layout;

    ConstraintLayout mainLay;


    /**
     * Entry animation. The dial ring starts at scale 0 and grows after 300 ms, the number field
     * widens at 700 ms, the delete key at 1000 ms, and the two side buttons slide back from the
     * half-screen offsets set in onCreate at 1200 ms. It relies on onCreate having set those
     * starting scales and offsets first.
     */
    void dialerComeIN(){
        circle_dialer_layout.setScaleX(0);
        circle_dialer_layout.setScaleY(0);
        callImage.setScaleX(0);
        callImage.setScaleY(0);

        flipDialerIcon(callImage);

        // View.animate() returns the same ViewPropertyAnimator for a view, so these two calls
        // build one animation of both axes with a 300 ms delay and 500 ms duration.
        circle_dialer_layout.animate().setStartDelay(300).scaleX(1).setDuration(500);
        circle_dialer_layout.animate().setStartDelay(300).scaleY(1).setDuration(500);

        numberText.animate().scaleX(1).setStartDelay(700).setDuration(500);

        remove_dialer_number.animate().scaleX(1).setStartDelay(1000).setDuration(500);

        all_contact_image.animate().translationX(0).setStartDelay(1200).setDuration(300);
        sim_change_image.animate().translationX(0).setStartDelay(1200).setDuration(300);

    }

    private void flipDialerIcon(ImageView imageView) {
        // Spins the icon a full turn around its vertical axis over one second.
        ObjectAnimator fullRotationInY = ObjectAnimator.ofFloat(imageView, "rotationY", 0f, 360f);
        fullRotationInY.setDuration(1000);
        fullRotationInY.setInterpolator(new AccelerateDecelerateInterpolator());
        fullRotationInY.start();
        imageView.animate().scaleX(1).setDuration(500);
        imageView.animate().scaleY(1).setDuration(500);

        final Camera camera = new Camera();

        // Not a new animator: this is the same object as fullRotationInY, reconfigured after
        // start() to a 500 ms duration and a 180 to 360 range.
        ValueAnimator valueAnimator = fullRotationInY;

        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.setFloatValues(180f, 360f);
        valueAnimator.setEvaluator(new FloatEvaluator() {
            // Overload with float bounds; the animator itself calls the Number-based evaluate.
            public Float evaluate(float fraction, float startValue, float endValue) {
                // Linear interpolation between the bounds; for example, fraction 0.5 between 180
                // and 360 gives 270.
                float value = startValue + fraction * (endValue - startValue);

                // Mirror the image in the second half of the animation.
                if (value > 90 && value < 270) {
                    imageView.setScaleX(-1);
                }
                else {
                    imageView.setScaleX(1);
                }

                // Call save() to save the camera state.
                camera.save();

                // Rotate the camera around the Y-axis.
                camera.rotateY(value);

                // Get the rotation matrix from the camera.
                Matrix matrix = new Matrix();
                camera.getMatrix(matrix);

                // Call restore() to restore the camera state.
                camera.restore();

                // Adjust the matrix to move the pivot point to the center of the image.
                matrix.preTranslate(-imageView.getWidth() / 2.0f, -imageView.getHeight() / 2.0f);
                // Together with the preTranslate above, this moves the camera rotation pivot to
                // the image centre. For a 100 by 100 view, points are shifted by -50 before
                // rotating and by +50 after.
                matrix.postTranslate(imageView.getWidth() / 2.0f, imageView.getHeight() / 2.0f);

                // Enable hardware acceleration to render the image smoothly.
                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                imageView.setPivotX(imageView.getWidth() / 2.0f);
                imageView.setPivotY(imageView.getHeight() / 2.0f);

                // Fade the image out as it rotates.
                float opacity = 1 - (Math.abs(180 - value) / 180);
                // Worked values: 180 gives opacity 1, 270 gives 0.5, and 360 gives 0, so the icon
                // is fully transparent at the end of the range.
                imageView.setAlpha(opacity);

                // Apply the rotation matrix to the image.
                imageView.setImageMatrix(matrix);

                return value;
            }
        });
        // Resets alpha and horizontal scale at the end, so a mirrored or faded state left by the
        // last evaluated value does not persist.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                // Set the alpha and scale values to their final values at the end of the animation.
                imageView.setAlpha(1f);
                imageView.setScaleX(1f);
            }
        });

    }


    /**
     * The first back press only closes the all-contacts overlay. A back press with the overlay
     * hidden calls HomeFragment.appIconGoAwayComeBack(true) and then closes the dialer.
     */
    @Override
    public void onBackPressed() {
        if (all_contacts_container.getVisibility() == View.VISIBLE) {
            all_contacts_container.setVisibility(View.GONE);
        } else {
            HomeFragment.appIconGoAwayComeBack(true);
            finish();
        }
    }

    /**
     * The order matters: views are bound and given their starting scales and offsets before
     * dialerComeIN animates them. checkPermissions then schedules the contact load, and only after
     * that are the key listeners attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Raw pixel size of the display. Most sizes below are percentages of these two values.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        getWindow().setStatusBarColor(Color.parseColor("#000000"));
        setContentView(R.layout.dialer_frag);

        // Touch handling on HomeFragment.dragTopLayout is switched off while the dialer is open;
        // onDestroy switches it back on.
        if (HomeFragment.dragTopLayout != null){
            HomeFragment.dragTopLayout.setTouchMode(false);
        }

        // On API 30 and above the window draws behind the system bars, and the insets listener
        // pads mainLay by the bar sizes so that content stays clear of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            findViewById(R.id.mainLay).setOnApplyWindowInsetsListener((view, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars());
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            });
        }

        sim_change_image = findViewById(R.id.sim_change_image);
        all_contact_image = findViewById(R.id.all_contacts_image);
        search_text = findViewById(R.id.search_text);
        search_contact_main_lay = findViewById(R.id.search_contact_main_lay);
        search_contact_main_lay.setVisibility(View.GONE);
        search_text.setTypeface(Constants.getTypeface(context));
        sim_text = findViewById(R.id.sim_text);
        remove_dialer_number = findViewById(R.id.remove_dialer_number);
        circle_dialer_layout = findViewById(R.id.circle_dialer_layout);
        text_0 = findViewById(R.id.text_0);
        text_1 = findViewById(R.id.text_1);
        text_2 = findViewById(R.id.text_2);
        text_3 = findViewById(R.id.text_3);
        text_4 = findViewById(R.id.text_4);
        text_5 = findViewById(R.id.text_5);
        text_6 = findViewById(R.id.text_6);
        text_7 = findViewById(R.id.text_7);
        text_8 = findViewById(R.id.text_8);
        text_9 = findViewById(R.id.text_9);
        topBack = findViewById(R.id.top_back);
        text_star = findViewById(R.id.text_star);
        text_hash = findViewById(R.id.text_hash);
        mainLay = findViewById(R.id.mainLay);
        // Bottom padding of 7% of the screen height, for example 140 px on a 2000 px tall screen.
        // On API 30 and above, the insets listener replaces this padding when insets arrive.
        mainLay.setPadding(0,0,0,screenHeight *7/100);

        numberText = findViewById(R.id.numbersText);
        all_contacts_container = findViewById(R.id.all_contacts_container);
        permissionBtn = findViewById(R.id.permission_btn);
        permissionBtn.setBackgroundColor(Constants.getSettingsAccentColor(context,0.5f));
        permissionBox = findViewById(R.id.permission_box);
        permissionText = findViewById(R.id.permission_text);
        favContainer = findViewById(R.id.fav_container);
        search_contacts_scroll = findViewById(R.id.search_contacts_scroll);
        dialer_text = findViewById(R.id.dialer_text);
        dialer_text.setTypeface(Constants.getTypeface(context));

        search_contact_lay = findViewById(R.id.search_contact_lay);

        dialerArrayList = new ArrayList<>();
        dialerArrayList.add("1");
        dialerArrayList.add("2");
        dialerArrayList.add("3");
        dialerArrayList.add("4");
        dialerArrayList.add("5");
        dialerArrayList.add("6");
        dialerArrayList.add("7");
        dialerArrayList.add("8");
        dialerArrayList.add("9");
        dialerArrayList.add("*");
        dialerArrayList.add("0");
        dialerArrayList.add("#");

        permissionText.setTypeface(Constants.getTypeface(context));
        permissionBtn.setTypeface(Constants.getTypeface(context));
        sim_text.setVisibility(View.VISIBLE);
        // The number field is 80% of the width and 5% of the height, for example 864 by 100 px on
        // a 1080 by 2000 screen.
        RelativeLayout.LayoutParams numberParam = new RelativeLayout.LayoutParams(screenWidth*80/100, screenHeight*5/100);
        numberParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        numberParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        numberText.setLayoutParams(numberParam);

        // -1 is MATCH_PARENT for the height.
        RelativeLayout.LayoutParams scrollParam = new RelativeLayout.LayoutParams(screenWidth*75/100,-1);
        scrollParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        search_contacts_scroll.setLayoutParams(scrollParam);
        GradientDrawable gdd = new GradientDrawable();
        gdd.setColor(Color.parseColor("#111111"));
        // Corner radius of 3% and stroke of 1/300 of the width; on a 1080 px screen these are 32
        // px and 3 px after integer division.
        gdd.setCornerRadius(screenWidth*3/100);
        gdd.setStroke(screenWidth/300,Constants.getColor1(context));
        numberText.setBackground(gdd);

        // Collapsed horizontally so that dialerComeIN can grow them into view.
        numberText.setScaleX(0);

        remove_dialer_number.setScaleX(0);

        // The empty listener makes mainLay clickable, so taps on its background are consumed
        // there.
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        callImage = findViewById(R.id.call_image);
        callImage.setImageResource(R.drawable.arc_call_button);
        // The call button is a square of 30% of the screen width, for example 324 px on a 1080 px
        // screen.
        RelativeLayout.LayoutParams callParam = new RelativeLayout.LayoutParams(screenWidth*30/100,screenWidth*30/100);
        callParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        callImage.setLayoutParams(callParam);
        // MULTIPLY tints the white parts of each icon with the theme colour from Constants.
        callImage.getDrawable().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);
        sim_change_image.getDrawable().setColorFilter(Constants.getColor1(context),PorterDuff.Mode.MULTIPLY);
        all_contact_image.getDrawable().setColorFilter(Constants.getColor1(context),PorterDuff.Mode.MULTIPLY);
        remove_dialer_number.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);

        // Each view gets its own drawable from getNumberBack, because a Drawable instance holds
        // the bounds and callback of a single view.
        text_0.setBackground(getNumberBack());
        text_1.setBackground(getNumberBack());
        text_2.setBackground(getNumberBack());
        text_3.setBackground(getNumberBack());
        text_4.setBackground(getNumberBack());
        text_5.setBackground(getNumberBack());
        text_6.setBackground(getNumberBack());
        text_7.setBackground(getNumberBack());
        text_8.setBackground(getNumberBack());
        text_9.setBackground(getNumberBack());
        text_star.setBackground(getNumberBack());
        text_hash.setBackground(getNumberBack());
        numberText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        numberText.setTextColor(Color.WHITE);

        sim_change_image.setBackground(getNumberBack());
        all_contact_image.setBackground(getNumberBack());
        // Starts the contacts button half a screen to the right and the SIM button half a screen
        // to the left; dialerComeIN slides both to zero.
        all_contact_image.setTranslationX(screenWidth/2);
        sim_change_image.setTranslationX(-screenWidth/2);
        dialerComeIN();
        checkPermissions();
        onClickDialers();

        // The SIM label reflects the stored choice; any stored value other than 1 shows 2.
        if (Constants.getSelectedSim(context) ==1){
            sim_text.setText("1");
        }else {
            sim_text.setText("2");
        }


        all_contact_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A fresh fragment is built on every tap. The container is made visible even when
                // redoAllContacts returns early without adding it.
                AllContactsFragment allContactsFragment = new AllContactsFragment();
                redoAllContacts(allContactsFragment,"all_contacts_frag");
                all_contacts_container.setVisibility(View.VISIBLE);

            }
        });
        // Speed dial is placed at creation, before contacts are loaded; LongOperation later calls
        // SpeedDialFragment.loadFavContacts to refresh it.
        SpeedDialFragment speedDialFragment = new SpeedDialFragment();
        redoFavContacts(speedDialFragment,"speed_dial_frag");


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the touch mode that onCreate disabled.
        if (HomeFragment.dragTopLayout != null){
            HomeFragment.dragTopLayout.setTouchMode(true);
        }

    }

    /**
     * Replaces whatever is in fav_container. commitAllowingStateLoss lets the commit go through
     * without throwing even after the activity state has been saved.
     */
    void redoFavContacts(Fragment fragment, String tag){
        if (context != null) {
            fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
            fragmentTransaction2.replace(R.id.fav_container, fragment, tag);
            fragmentTransaction2.commitAllowingStateLoss();

        }

    }

    /**
     * Skips the replacement while either contact list is empty, which is the case before the first
     * load finishes or on a device with no contacts that have phone numbers.
     */
    void redoAllContacts(Fragment fragment, String tag){
        if (context != null) {
            if (contactListFiltered.size() == 0){
                return;
            }
            if (MainActivity.allContactsList.size() == 0){
                return;
            }
            fragmentTransaction3 = getSupportFragmentManager().beginTransaction();
            fragmentTransaction3.replace(R.id.all_contacts_container, fragment, tag);
            fragmentTransaction3.commitAllowingStateLoss();

        }

    }


    /**
     * Wires every key to setNUmbertocall with its symbol, and wires the delete, call and SIM
     * buttons to their handlers.
     */
    void onClickDialers(){

        text_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNUmbertocall("1");
            }
        });

        text_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNUmbertocall("2");
            }
        });

        text_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNUmbertocall("3");
            }
        });

        text_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNUmbertocall("4");
            }
        });

        text_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNUmbertocall("5");
            }
        });

        text_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNUmbertocall("6");
            }
        });

        text_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setNUmbertocall("7");
            }
        });

        text_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setNUmbertocall("8");
            }
        });

        text_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNUmbertocall("9");
            }
        });

        text_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setNUmbertocall("0");
            }
        });

        text_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNUmbertocall("*");
            }
        });

        text_hash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNUmbertocall("#");
            }
        });

        remove_dialer_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remover();
            }
        });

        // A long press wipes the whole number and the result row and brings back the speed-dial
        // panel; returning true stops a normal click from also firing.
        remove_dialer_number.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                numberText.setText("");
                searchedByNumberList.clear();
                search_contact_lay.removeAllViews();
                search_contact_main_lay.setVisibility(View.GONE);
                favContainer.setVisibility(View.VISIBLE);
                return true;
            }
        });

        callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callFucn();

            }
        });

        // Toggles the stored SIM between 1 and 2, updating the label and showing a toast;
        // dualSimCalling reads the stored value when placing a call.
        sim_change_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.getSelectedSim(context) ==1){
                    sim_text.setText("2");
                    Constants.setSelectedSim(context,2);

                    Toast.makeText(context, getString(R.string.sim_2_selected), Toast.LENGTH_SHORT).show();
                }else {
                    sim_text.setText("1");
                    Constants.setSelectedSim(context,1);

                    Toast.makeText(context, getString(R.string.sim_1_selected), Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    /**
     * Needs CALL_PHONE. When it is missing, this asks for it together with READ_PHONE_STATE and
     * returns. onRequestPermissionsResult calls this method again if the first result is granted.
     * An empty number does nothing.
     */
    void callFucn(){
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // CALL_PHONE is listed first because onRequestPermissionsResult only inspects
            // grantResults[0].
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE}, CALL_PHONE_PERMISSION);
        }else {
            String text = numberText.getText().toString();
            if (text.length() > 0){
                dualSimCalling(text);
            }
        }

    }

    /**
     * Appends one key symbol. The guard reads the old length, so the field grows to at most 17
     * characters; with 17 already shown, the new symbol is dropped.
     */
    void setNUmbertocall(String text){

        String temp = numberText.getText().toString();
        temp+=text;
        if (numberText.length() < 17){
            numberText.setText(temp);
        }

        // temp includes the new symbol even when it was dropped. From three characters on, the
        // contacts whose number holds the shown text fill the result row; with fewer, any previous
        // number matches are cleared.
        if (temp.length()>2) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                searchedByNumberList.clear();
                Cursor cur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
                        ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?", new String[]{"%" + numberText.getText() + "%"}, null);
                while (cur != null && cur.moveToNext()) {
                    ContactsSingle contactsSingle = new ContactsSingle();
                    contactsSingle.setCONTACT_ID(cur.getLong(0));
                    contactsSingle.setCONTACT_NAME(cur.getString(1));
                    contactsSingle.setCONTACT_IMAGE(cur.getString(2));
                    searchedByNumberList.add(contactsSingle);
                }
                if (cur != null) cur.close();
                showSearchedContacts();
            }
        }else {
            searchedByNumberList.clear();
        }
    }

    /**
     * Removes the last character; an empty field is left alone. When fewer than three characters
     * remain, the result row is emptied and hidden and the speed-dial panel returns; for example,
     * deleting from "123" leaves "12" and hides the row.
     */
    void remover(){
        String text = numberText.getText().toString();
        String newNumber = "";
        if (text.length() != 0){
            // substring(0, length - 1) drops exactly one trailing character.
            newNumber = text.substring(0,text.length()-1);
            numberText.setText(newNumber);
            if (numberText.length() < 3){
                searchedByNumberList.clear();

                search_contact_lay.removeAllViews();
                favContainer.setVisibility(View.VISIBLE);
                search_contact_main_lay.setVisibility(View.GONE);
            }


        }



    }

    /**
     * onPreExecute clears the lists on the main thread. doInBackground fills them through
     * getContactList on a worker thread. onPostExecute then publishes them to MainActivity and
     * refreshes speed dial on the main thread. The result string is always null and unused.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {

            getContactList(context);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Returns early if the activity is finishing or destroyed, so the shared lists and the
            // fragment are left untouched after the user leaves.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Clear followed by addAll keeps the same MainActivity list objects, so other holders
            // of those references see the new contents.
            MainActivity.allContactsList.clear();
            MainActivity.allContactsList.addAll(allContactListLocal);
            MainActivity.speedContactList.clear();
            MainActivity.speedContactList.addAll(speedDialList);
            if (isFinishing() || isDestroyed()) {
                return;
            }
            SpeedDialFragment.loadFavContacts(context);


        }

        @Override
        protected void onPreExecute() {

            allContactListLocal.clear();
            speedDialList.clear();
            contactListFiltered.clear();


        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Queries only contacts with at least one phone number, starred first and then by name in the
     * device's localized order. Each row becomes a ContactsSingle added to both full lists and,
     * when it qualifies, to speedDialList. Any exception is printed and ends the loop, leaving the
     * lists partly filled; the cursor is always closed.
     */
    public void getContactList(final Context activity) {

        ContentResolver cr = activity.getContentResolver();
        Cursor cur = null;

        try {



            // The projection limits the query to the five columns read below; the sort puts
            // starred contacts (STARRED is 1) ahead of the rest.
            cur = cr.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[]{
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                            ContactsContract.Contacts.STARRED,
                            ContactsContract.Contacts.TIMES_CONTACTED
                    },
                    ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0",null,
                    ContactsContract.Contacts.STARRED + " DESC, " + ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

            if (cur != null) {
                // getColumnIndexOrThrow throws IllegalArgumentException for an absent column,
                // which the catch below handles.
                int idIndex = cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                int nameIndex = cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                int photoUriIndex = cur.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                int starredIndex = cur.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED);
                int timesContactedIndex = cur.getColumnIndexOrThrow(ContactsContract.Contacts.TIMES_CONTACTED);

                // IDs already put into speedDialList, so a repeated contact ID is added only once.
                List<Long> processedContacts = new ArrayList<>();
                while (cur.moveToNext()) {
                    ContactsSingle contactsSingle = new ContactsSingle();

                    long contactId = cur.getLong(idIndex);
                    contactsSingle.setCONTACT_ID(contactId);

                    String name = cur.getString(nameIndex);
                    // Contacts without a display name are stored as "Unknown", so later code never
                    // sees a null name.
                    if (name == null) {
                        name = "Unknown";
                    }
                    contactsSingle.setCONTACT_NAME(name);

                    String imageUri = cur.getString(photoUriIndex);
                    contactsSingle.setCONTACT_IMAGE(imageUri);

                    int starred = cur.getInt(starredIndex);
                    contactsSingle.setSTARRED(starred);

                    int timesContacted = cur.getInt(timesContactedIndex);
                    contactsSingle.setTIMES_CONTACTED(timesContacted);
                    allContactListLocal.add(contactsSingle);
                    contactListFiltered.add(contactsSingle);



                    // Qualifies if starred or contacted more than three times. For example,
                    // starred 0 with 4 contacts qualifies, starred 1 with 0 contacts qualifies,
                    // and starred 0 with 3 contacts does not.
                    if ((starred == 1 || timesContacted > 3) && !processedContacts.contains(contactId)) {
                        speedDialList.add(contactsSingle);
                        processedContacts.add(contactId);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the loop finished or threw.
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

        }
    }


    /**
     * Builds a new black oval with a stroke of 1/200 of the screen width in the second theme
     * colour; for example, 5 px on a 1080 px screen. A new instance is built on every call so that
     * each view owns its own drawable.
     */
    GradientDrawable getNumberBack(){
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.BLACK);
        gd.setStroke(screenWidth/200,Constants.getColor2(context));
        gd.setShape(GradientDrawable.OVAL);
        return gd;
    }

    /**
     * Hides the permission box, then rechecks after 1500 ms on the main thread, by which time the
     * entry animation is mostly done. Without READ_CONTACTS it shows the box and a button that
     * requests it; with the permission it starts the contact load.
     */
    void checkPermissions(){
        if (isFinishing() || isDestroyed()) {
            return;
        }
        permissionBox.setVisibility(View.GONE);

        // The delayed task rechecks whether the activity is still alive, because it can fire after
        // the user has left.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {

                if (isFinishing() || isDestroyed() || permissionBox == null || permissionBtn == null) {
                    return;
                }
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {


                    permissionBox.setVisibility(View.VISIBLE);
                    // The result of this request arrives in onRequestPermissionsResult under
                    // READ_CONTACTS, which hides the box and starts loading.
                    permissionBtn.setOnClickListener(v -> {
                        try {
                            if (!isFinishing() && !isDestroyed()) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    });


            }else {
                    permissionBox.setVisibility(View.GONE);

                    try {


                        // THREAD_POOL_EXECUTOR runs the task at once instead of queuing it behind
                        // other AsyncTasks on the default serial executor.
                        new LongOperation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
            }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }, 1500);



    }




    /**
     * Without READ_PHONE_STATE, this requests it and returns false. Otherwise it records the ICC
     * IDs of the active subscriptions and returns true only when more than one is active. A null
     * list also gives false.
     */
    boolean ifPhoneIsDualSim(){
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);
        }else {
            // This call needs READ_PHONE_STATE, which is why the permission is checked first.
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptionInfoList == null) {
                return false;
            }

            // Starts at -1 so the first subscription gets index 0 and becomes the primary ID.
            int subsIdCount = -1;

            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                subsIdCount++;
                if (subsIdCount == 0) {
                    primarySimId = (subscriptionInfo.getIccId());
                } else {
                    secondarySimId = (subscriptionInfo.getIccId());
                }
            }

            // One active subscription fills only primarySimId and returns false.
            if (subscriptionInfoList.size() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places the call on the stored SIM choice. Without READ_PHONE_STATE it only requests the
     * permission; the grant updates the SIM display in onRequestPermissionsResult, and the user
     * must press call again.
     */
    void dualSimCalling(String phoneNumber){
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);
        }else {

            // A null subscription list ends the method without calling.
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

            if (subscriptionInfoList == null) {
                return;
            }

            int subsIdCount = -1;

            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                subsIdCount++;
                if (subsIdCount == 0) {
                    primarySimId = (subscriptionInfo.getIccId());
                } else {
                    secondarySimId = (subscriptionInfo.getIccId());
                }
            }




            // Matches telecom phone accounts to SIMs by checking whether the account id contains
            // the recorded ICC ID. If nothing matches, the handle stays null and a null account
            // extra is sent.
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            PhoneAccountHandle primaryPhoneAccount = null;
            PhoneAccountHandle secondaryPhoneAccount = null;

            // getCallCapablePhoneAccounts also relies on the phone-state permission checked above.
            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
            if (phoneAccountHandleList == null)
                return;
            for (PhoneAccountHandle phoneAccountHandle : phoneAccountHandleList) {
                // With more than one account both SIMs are matched; with a single account only the
                // primary one is.
                if (phoneAccountHandleList.size() > 1) {
                    if (phoneAccountHandle.getId() != null && !TextUtils.isEmpty(primarySimId) && phoneAccountHandle.getId().contains(primarySimId)) {
                        primaryPhoneAccount = phoneAccountHandle;
                    }

                    if (phoneAccountHandle.getId() != null && !TextUtils.isEmpty(secondarySimId) && phoneAccountHandle.getId().contains(secondarySimId)) {
                        secondaryPhoneAccount = phoneAccountHandle;
                    }
                } else {
                    if (phoneAccountHandle.getId() != null && !TextUtils.isEmpty(primarySimId) && phoneAccountHandle.getId().contains(primarySimId)) {
                        primaryPhoneAccount = phoneAccountHandle;
                    }
                }
            }

            // Stored choice 1 uses the primary account; every other value uses the secondary one.
            int selectedSim = Constants.getSelectedSim(context);


            try {


                // placeCall needs CALL_PHONE, which callFucn verified before calling here. Any
                // exception from the call is caught and produces no message.
                if (selectedSim == 1) {

                    Uri uri = Uri.fromParts("tel", phoneNumber, "");
                    Bundle extras = new Bundle();
                    extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, primaryPhoneAccount);
                    telecomManager.placeCall(uri, extras);
                } else {
                    Uri uri = Uri.fromParts("tel", phoneNumber, "");
                    Bundle extras = new Bundle();
                    extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, secondaryPhoneAccount);
                    telecomManager.placeCall(uri, extras);
                }

            }catch (Exception e){

            }



        }
    }

    /**
     * Only grantResults[0] is checked for each request code, so for the combined call request the
     * outcome depends on CALL_PHONE alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After contacts access is granted, the permission box is hidden and the SIM check runs;
        // that check may itself request READ_PHONE_STATE.
        if (requestCode == READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionBox.setVisibility(View.GONE);
            // The SIM button is shown in both branches here; the READ_PHONE_STATE branch below
            // hides it for single-SIM devices.
            if(ifPhoneIsDualSim()){
                sim_change_image.setVisibility(View.VISIBLE);
            }else {
                sim_change_image.setVisibility(View.VISIBLE);
            }
            // execute() runs this load on the default serial AsyncTask executor, unlike the
            // thread-pool start in checkPermissions.
            new LongOperation().execute();
        }

        // Retries the call with the number still in the field.
        if (requestCode == CALL_PHONE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            callFucn();
        }
        // Once phone state can be read, the SIM switch is shown only for more than one active
        // subscription and the label is refreshed from the stored choice.
        if (requestCode == READ_PHONE_STATE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(ifPhoneIsDualSim()){
                sim_change_image.setVisibility(View.VISIBLE);
            }else {
                sim_change_image.setVisibility(View.GONE);
            }

            if (Constants.getSelectedSim(context) ==1){
                sim_text.setText("1");
            }else {
                sim_text.setText("2");
            }
        }
    }

    /**
     * Rebuilds the result row from searchedByNumberList and swaps it in for the speed-dial panel.
     * Each entry is a vertical pair of a circular photo and a one-line name, and tapping it opens
     * the contact card.
     */
    void showSearchedContacts(){
        search_contact_lay.removeAllViews();
        search_contact_main_lay.setVisibility(View.VISIBLE);
        favContainer.setVisibility(View.GONE);
        for (int i=0; i < searchedByNumberList.size(); i++){
            ContactsSingle contactsSingle = searchedByNumberList.get(i);
            LinearLayout singleLay = new LinearLayout(context);
            singleLay.setOrientation(LinearLayout.VERTICAL);
            singleLay.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView contactIcon = new ImageView(context);
            // The photo is 10% of the screen width square with 2% margins, for example 108 px with
            // 21 px margins on a 1080 px screen.
            LinearLayout.LayoutParams contactIconParam = new LinearLayout.LayoutParams(screenWidth*10/100,screenWidth*10/100);
            contactIconParam.setMargins(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            contactIcon.setLayoutParams(contactIconParam);
            // Overrides setResource so Glide's bitmap is shown as a circular RoundedBitmapDrawable
            // instead of the plain square image.
            final BitmapImageViewTarget target = new BitmapImageViewTarget(contactIcon) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    contactIcon.setImageDrawable(circularBitmapDrawable);
                }
            };
            // The anony_contact drawable is shown while the thumbnail URI loads.
            Glide.with(context).asBitmap().placeholder(R.drawable.anony_contact).load(contactsSingle.getCONTACT_IMAGE()).into(target);
            TextView contactName = new TextView(context);
            // Names are 15% of the width wide; -2 is WRAP_CONTENT, and longer names are cut with
            // an ellipsis at the end.
            LinearLayout.LayoutParams contactNameParam = new LinearLayout.LayoutParams(screenWidth*15/100,-2);
            contactNameParam.setMargins(screenWidth*2/100,0,screenWidth*2/100,0);
            contactName.setLayoutParams(contactNameParam);
            contactName.setGravity(Gravity.CENTER);
            contactName.setMaxLines(1);
            contactName.setEllipsize(TextUtils.TruncateAt.END);
            contactName.setText(contactsSingle.getCONTACT_NAME());
            contactName.setTypeface(Constants.getTypeface(context));
            contactName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            contactName.setTextColor(Color.WHITE);

            singleLay.addView(contactIcon);
            singleLay.addView(contactName);
            search_contact_lay.addView(singleLay);

            // The listener captures this iteration's contact, so each entry opens its own card.
            singleLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContactCard(String.valueOf(contactsSingle.getCONTACT_ID()));
                }
            });
        }


    }


    /**
     * Opens the system contact card through ACTION_VIEW on the contact's content URI. Any
     * exception from startActivity, such as no app being able to handle it, is caught and ignored.
     */
    void showContactCard(String contactID){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            // Appending the numeric ID gives the URI of a single contact.
            uri = Uri.withAppendedPath(uri, contactID);
            i.setData(uri);
            startActivity(i);
        }
        catch (Exception e){

        }

    }
}
