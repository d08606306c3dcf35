/*
 * Shows one row per font index from Constants.getFontCount, each previewing its typeface, with the
 * saved index in colour 2 and the rest white. A tap stores the index, re-runs
 * ColorSchemeFragment.apply with the current colours so every screen redraws in the new font,
 * rebinds the list and shows a toast.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

/**
 * DIY page "fonts": the system font and the launcher's own, each shown in itself; a tap makes it
 * the launcher's font everywhere.
 */
public class FontsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fonts_fragment, container, false);
        Context context = requireContext();
        // The count is read once, so the list keeps it for as long as the view lives.
        int fontCount = Constants.getFontCount();
        RecyclerView list = view.findViewById(R.id.font_recycler);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // A bare ViewHolder is enough, since binding looks up the text view each time.
                return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.font_single, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TextView name = holder.itemView.findViewById(R.id.name_text);
                name.setTypeface(Constants.getFontTypeface(context, position));
                name.setText(getString(R.string.preview_text) + " " + position);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // The saved index is read on every bind, so a rebind moves the highlight to the
                // new choice.
                name.setTextColor(position == Constants.getFontIndex(context) ? Constants.getColor2(context) : Color.WHITE);
                holder.itemView.setOnClickListener(v -> {
                    // Uses the holder's position at click time rather than the bound position.
                    Constants.setFontIndex(context, holder.getAdapterPosition());
                    ColorSchemeFragment.apply(context, Constants.getColor1(context), Constants.getColor2(context));
                    // Rebinds every row, because both the old and the new highlighted rows change.
                    notifyDataSetChanged();
                    Toast.makeText(context, R.string.font_changed, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public int getItemCount() {
                return fontCount;
            }
        });
        return view;
    }
}
