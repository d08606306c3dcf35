/*
 * Shows the app named by the intent's extras with its current icon, then lists each activity that
 * answers the icon-pack theme intent as a tappable row. The component string from the extras is
 * stored in the static componentInfoString first, where it outlives this screen. A tap passes on
 * only the chosen pack's package name and closes this screen.
 */
package zennotec.launcher.jarvis.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

/**
 * Edit icon of one app: shows the app (extras appname, launchname, packagename, compareString)
 * and the installed icon packs; picking a pack opens ShowAllIcons on it, which stores the chosen
 * icon for componentInfoString.
 */
public class EditIconActivity extends AppCompatActivity {
    /** "ComponentInfo{package/activity}" of the app being edited. */
    public static String componentInfoString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_icon_activity);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        Intent intent = getIntent();
        String packageName = intent.getStringExtra("packagename");
        String launchName = intent.getStringExtra("launchname");
        // It is static, so it survives the finish() after a pack is picked. A missing extra stores
        // null, replacing the empty default.
        componentInfoString = intent.getStringExtra("compareString");

        TextView header = findViewById(R.id.headerText);
        TextView appName = findViewById(R.id.app_name_text);
        ImageView appIcon = findViewById(R.id.app_icon);
        header.setTypeface(Constants.getTypeface(this));
        appName.setTypeface(Constants.getTypeface(this));
        appName.setText(intent.getStringExtra("appname"));
        appIcon.setImageDrawable(Constants.getAppIcon(this, packageName, launchName, Constants.getIconPackStr(this), null));

        PackageManager pm = getPackageManager();
        // Packs are the activities handling the "org.adw.launcher.THEMES" action. The list is read
        // once, so a pack installed while this screen is open appears only after it is reopened.
        List<ResolveInfo> packs = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
        TextView empty = findViewById(R.id.textView2);
        // The hint shows only when no pack answered the query.
        empty.setVisibility(packs.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Binds straight from packs, so getItemCount and onBindViewHolder read the same fixed
        // list.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass. The row's views are
                // looked up again on each bind rather than held.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_icon_single, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ResolveInfo pack = packs.get(position);
                ImageView icon = holder.itemView.findViewById(R.id.imageView8);
                TextView name = holder.itemView.findViewById(R.id.textView11);
                // Icon and label are loaded through PackageManager on every bind.
                icon.setImageDrawable(pack.loadIcon(pm));
                name.setText(pack.loadLabel(pm));
                name.setTextColor(Color.WHITE);
                name.setTypeface(Constants.getTypeface(EditIconActivity.this));
                // The listener captures this row's pack, so a recycled row gets its new pack's
                // listener when it is bound again.
                holder.itemView.setOnClickListener(v -> {
                    Intent showAll = new Intent(EditIconActivity.this, ShowAllIcons.class);
                    // Only the pack's package name travels in the intent; the app being edited is
                    // carried by the static componentInfoString.
                    showAll.putExtra("pack", pack.activityInfo.packageName);
                    startActivity(showAll);
                    // Finishing here means Back from the icon grid does not return to this list.
                    finish();
                });
            }

            @Override
            public int getItemCount() {
                return packs.size();
            }
        });
    }
}
