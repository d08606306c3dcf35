/*
 * Shows the names in MainActivity.homeSlidingEffectsName, with the one matching the saved
 * "homesliding" value (ignoring case) in colour 2 and the rest white. A tap stores that name, has
 * MainActivity.checkViewPagerTransform apply it, then refreshes the list so the highlight follows.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.R;

/**
 * DIY page "home page animation": the pager's sliding effects, one row each; a tap saves the name
 * under "homesliding" and the pager takes it at once.
 */
public class HomePageAnimations extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView, because it is cast directly and returned as the
        // page.
        ListView list = (ListView) inflater.inflate(R.layout.home_page_animations_frag, container, false);
        Context context = requireContext();
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.choose_animation_single, R.id.select_animation_text, MainActivity.homeSlidingEffectsName) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView inflates or reuses the row and sets the name, so only font and
                // colour are added here.
                View row = super.getView(position, convertView, parent);
                TextView name = row.findViewById(R.id.select_animation_text);
                name.setTypeface(Constants.getTypeface(context));
                // The preference is read for every row, so after a tap and refresh only the stored
                // name is coloured.
                name.setTextColor(getItem(position).equalsIgnoreCase(MyApplication.getPrefs(context).getString("homesliding", ""))
                        ? Constants.getColor2(context) : Color.WHITE);
                return row;
            }
        });
        list.setOnItemClickListener((parent, row, position, id) -> {
            // The name is stored before the pager is told to update and before the list refreshes.
            MyApplication.getPrefs(context).edit().putString("homesliding", MainActivity.homeSlidingEffectsName[position]).apply();
            MainActivity.checkViewPagerTransform(context);
            ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        });
        return list;
    }
}
