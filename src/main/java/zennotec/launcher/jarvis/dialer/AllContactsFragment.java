/*
 * Lists every contact in MainActivity.allContactsList in a vertical RecyclerView, one row per
 * contact showing its name in the app's typeface and a circle-cropped photo. Tapping a row opens
 * that contact in whatever app handles ACTION_VIEW on its contacts URI. The adapter keeps no copy
 * of the contacts and reads the shared static list on every count and bind, so the list must
 * already be filled when the panel is shown.
 */
package zennotec.launcher.jarvis.dialer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.R;

/**
 * The dialer's all-contacts panel: every contact MainActivity loaded, a tap opens its card.
 */
public class AllContactsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_contacts_frag, container, false);
        RecyclerView list = view.findViewById(R.id.all_contacts_recylerview);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fragment's context is held by the adapter and used for inflating rows, for Glide and
        // for starting the contact activity.
        list.setAdapter(new ContactsAdapter(requireContext()));
        return view;
    }

    static class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.Holder> {
        private final Context context;

        ContactsAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.all_contact_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The position indexes straight into the shared static list, so its size must not
            // change between getItemCount and binding.
            ContactsSingle contact = MainActivity.allContactsList.get(position);
            holder.name.setText(contact.getCONTACT_NAME());
            holder.name.setTypeface(Constants.getTypeface(context));
            holder.name.setTextColor(Color.WHITE);
            // The placeholder shows in the circle until Glide has loaded the photo from the
            // contact's image string.
            Glide.with(context).load(contact.getCONTACT_IMAGE()).apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.anony_contact).into(holder.image);
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getCONTACT_ID())));
                try {
                    // With no app to handle the intent, startActivity throws
                    // ActivityNotFoundException, a RuntimeException, which the catch below
                    // swallows.
                    context.startActivity(intent);
                } catch (RuntimeException ignored) {
                    // no contacts app to show it
                }
            });
        }

        @Override
        public int getItemCount() {
            return MainActivity.allContactsList.size();
        }

        /**
         * Looking up both views once per row keeps findViewById out of each bind.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name;

            Holder(View view) {
                super(view);
                image = view.findViewById(R.id.contact_img);
                name = view.findViewById(R.id.contact_name);
            }
        }
    }
}
