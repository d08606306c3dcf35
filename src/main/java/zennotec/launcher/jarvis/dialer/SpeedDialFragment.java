/*
 * Shows a horizontal strip of speed-dial contacts from MainActivity.speedContactList, each a
 * circular photo above a one-line name that opens the system contact card when tapped. onAttach
 * stores the screen size in static fields, and onCreateView inflates the layout, sizes the scroll
 * view from that size and fills the strip through loadFavContacts. Because the strip container and
 * sizes are static, loadFavContacts can refresh the list without a fragment reference, but only
 * after a view has been created.
 */
package zennotec.launcher.jarvis.dialer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class SpeedDialFragment extends Fragment {

    Typeface typeface;
    HorizontalScrollView fav_contacts_scroll;
    Context context;
    TextView fav_cont_text;

    /**
     * Static, so it always points at the container of the most recently created view; a newer
     * fragment instance replaces it.
     */
    public static LinearLayout fav_contact_lay;
    /**
     * Screen size in pixels, written in onAttach; every size here is a percentage of these.
     */
    public static int w, h;

    /**
     * Builds one tappable icon-and-name column per entry of MainActivity.speedContactList and
     * appends it to fav_contact_lay. It relies on onCreateView having set fav_contact_lay and on
     * onAttach having set w; before that, w is 0 and every size below collapses to zero. The strip
     * is cleared first, so each call shows each contact once.
     */
    public static void loadFavContacts(final Context context) {
        fav_contact_lay.removeAllViews();
        for (int i = 0; i < MainActivity.speedContactList.size(); i++) {
            final ContactsSingle contactsSingle = MainActivity.speedContactList.get(i);
            LinearLayout contactsItemLay = new LinearLayout(context);
            contactsItemLay.setOrientation(LinearLayout.VERTICAL);
            contactsItemLay.setGravity(Gravity.CENTER_HORIZONTAL);

            final ImageView contactIcon = new ImageView(context);
            // Multiplying before dividing keeps integer precision: on a 1080 px wide screen the
            // icon is 108 px square and each margin is 2160/100 = 21 px.
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(10 * w / 100, 10 * w / 100);

            prms.setMargins(2 * w / 100, 2 * w / 100, 2 * w / 100, 2 * w / 100);
            contactIcon.setLayoutParams(prms);
            final Context cntxt = context;
            // The context is copied to a final local so the anonymous Glide target below can read
            // its resources.
            if (cntxt != null) {
                Glide.with(context)
                        .asBitmap()
                        .placeholder(R.drawable.anony_contact)
                        .load(contactsSingle.getCONTACT_IMAGE())

                        .into(new BitmapImageViewTarget(contactIcon) {
                              // Replaces the default bitmap assignment so the loaded photo is
                              // cropped to a circle; the placeholder stays until this runs.
                              @Override
                              protected void setResource(Bitmap resource) {
                                  RoundedBitmapDrawable circularBitmapDrawable =
                                          RoundedBitmapDrawableFactory.create(cntxt.getResources(), resource);
                                  circularBitmapDrawable.setCircular(true);
                                  contactIcon.setImageDrawable(circularBitmapDrawable);
                              }
                          }
                        );
            }


            TextView contactName = new TextView(context);
            // At 15% the name is 162 px on a 1080 px screen, wider than the 108 px icon, so the
            // name sets the column width.
            LinearLayout.LayoutParams prms2 = new LinearLayout.LayoutParams(15 * w / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            prms2.setMargins(2 * w / 100, 0, 2 * w / 100, 0);
            contactName.setLayoutParams(prms2);
            contactName.setText(contactsSingle.getCONTACT_NAME());
            contactName.setTypeface(Constants.getTypeface(context));
            contactName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            contactName.setTextColor(Color.WHITE);
            // Together with the single-line limit, long names are cut with a trailing ellipsis
            // instead of wrapping.
            contactName.setEllipsize(TextUtils.TruncateAt.END);
            contactName.setMaxLines(1);
            contactName.setGravity(Gravity.CENTER);

            contactsItemLay.addView(contactIcon);
            contactsItemLay.addView(contactName);

            fav_contact_lay.addView(contactsItemLay);

            // Each listener captures its own loop entry, so each column opens its own contact.
            contactsItemLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContactCard(context, String.valueOf(contactsSingle.getCONTACT_ID()));
                }
            });
        }
    }

    private static void showContactCard(Context context, String contactId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The contact ID is appended as a path segment to the contacts content URI, and
            // ACTION_VIEW lets the system contact viewer open it.
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
            // Throws if no app handles the intent; the catch below drops that failure silently.
            context.startActivity(intent);
        } catch (Exception ex) {
            // Ignore not fatal
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Read here so the sizes are set before onCreateView uses them.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.speed_dial_list, container, false);
        typeface = Constants.getTypeface(context);
        fav_cont_text = (TextView) root.findViewById(R.id.textView);
        fav_cont_text.setTypeface(Constants.getTypeface(context));
        fav_cont_text.setTextColor(Color.parseColor("#fbfbfb"));

        fav_contact_lay = (LinearLayout) root.findViewById(R.id.fav_contact_lay);
        fav_contacts_scroll = (HorizontalScrollView) root.findViewById(R.id.fav_contacts_scroll);
        // The scroll view takes 80% of the width; the bottom margin is 6% of the height, 115 px on
        // a 1920 px tall screen.
        LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(80 * w / 100, ViewGroup.LayoutParams.MATCH_PARENT);
        prms.setMargins(0, 0, 0, 6 * h / 100);
        fav_contacts_scroll.setLayoutParams(prms);
        // Fills the strip from the list's current contents as soon as the view exists.
        loadFavContacts(context);
        return root;
    }
}
