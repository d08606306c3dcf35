/*
 * Listens to posted and removed notifications, records packages with non-ongoing notifications in
 * a shared static set, and toggles their notification dots in the launcher. Both callbacks funnel
 * into showNotification, which works in order through the all-apps section list, the home app
 * slots and the category flow layout. It reads static views and lists owned by other fragments and
 * touches each only when it exists. Nothing is drawn when the notification setting is "off" or
 * before the app list is ready, though the set is still updated.
 */
package zennotec.launcher.jarvis.recievers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zennotec.launcher.jarvis.AllAppsFragment;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.category.CategoryFragment;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.PInfo;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashSet;

public class MyNotificationService extends NotificationListenerService {

    /**
     * Holds one entry per package, not per notification: several notifications collapse into one
     * entry, and removing any one of them drops the package.
     */
    public static HashSet<String> notiCountsList = new HashSet<>();
    public static String TAG = "MyNotificationService";


    ArrayHelper arrayHelper;
    Context context;
    int called = 0;
    @Override
    public void onCreate() {

        super.onCreate();
        // The application context is kept for ArrayHelper and the settings lookups done on every
        // notification event.
        context=getApplicationContext();
        arrayHelper = new ArrayHelper(context);



    }
    int showNoti = 0;
    /**
     *  Records the posting package and shows its notification dot unless the notification is ongoing.
     * @param sbn
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {

        String packageNameJava = sbn.getPackageName();
        called++;
        String packageName = sbn.getPackageName();
        CharSequence tickerText = sbn.getNotification().tickerText;
        // The notification's number field, its count, is what gets passed on as notificationId; it
        // is only logged further down.
        int notiCount = sbn.getNotification().number;
        Log.e("new_notification",sbn.getPackageName()+" "+notiCount);
        int notificationId = sbn.getNotification().number;

        // Ongoing notifications are logged but neither recorded nor shown with a dot.
        if(sbn.isOngoing())
            return;
        // Added before the settings check in showNotification, so the set tracks packages even
        // when dots are turned off.
        notiCountsList.add(packageName);

        showNotification(packageName,notificationId, false);


    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        String packageName = sbn.getPackageName();
        // The package is removed whether or not other notifications from it are still showing.
        notiCountsList.remove(packageName);
        int notificationId = sbn.getNotification().number;

        showNotification(sbn.getPackageName(),notificationId,true);



    }


    /**
     *  Shows or hides the notification dot of the given package in all apps, home and categories,
     *  unless notifications are turned off in the settings.
     *
     * @param packageName
     * @param notificationId
     * @param isRemoved
     */
    void showNotification(String packageName, int notificationId, boolean isRemoved)
    {

        // Checked first, so with notifications off no view anywhere is changed.
        if(Constants.isNotification(context).equalsIgnoreCase("off"))
        {
            return;
        }

        //FOR THE ALLAPPSKI
        if(PInfo.isAppReady)
        {
            // The all-apps part needs the adapter and a non-empty section list; otherwise it is
            // skipped and the home slots are still updated.
            if( AllAppsFragment.sectionRecyclerAdapter != null && AllAppsFragment.sectionArrayList != null &&  AllAppsFragment.sectionArrayList.size()>0)
            {

                // Each section whose name equals the app label's first letter, ignoring case, is
                // rebound; e.g. the label "Maps" gives "M" and refreshes the "m" or "M" section.
                // An unresolvable package uses "(unknown)", so it matches only a section named
                // "(".
                for(int i = 0;i<AllAppsFragment.sectionArrayList.size();i++)
                {
                    String substring = AllAppsFragment.sectionArrayList.get(i).getSectionName();

                    PackageManager packageManager = getApplicationContext().getPackageManager();
                    ApplicationInfo applicationInfo = null;
                    try {
                        applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {

                    }
                    final String name = ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)").toString();
                    if(substring.equalsIgnoreCase(name.substring(0,1))  )
                    {
                        Log.e("substring_",substring);
                        AllAppsFragment.sectionRecyclerAdapter.notifyItemChanged(i);
                    }

                }

            }

            //FOR MY_APPS
            ArrayHelper arrayHelper = new ArrayHelper(context);

            ArrayList<String> list = new ArrayList<>();
            // Home entries are stored as "TYPE//value"; only TAG_APP entries are compared by their
            // value with the package name.
            list.addAll(arrayHelper.getArray("home_array_new"));
            for(int i = 0; i<list.size();i++){
                String s = list.get(i);
                String [] arr = s.split("//");

                if(arr[0].equalsIgnoreCase(Constants.TAG_APP)){
                    if(packageName.equalsIgnoreCase(arr[1])){

                        //found the app; home positions after 11 are shifted by one
                        View view;
                        // For example entry 11 reads slot 11, while entry 12 reads slot 13.
                        if(i>11){
                            // The dot is the slot's child tagged "home_noti_icon" (the name label,
                            // when shown, comes before it).
                            view  = ((RelativeLayout)HomeFragment.app_icons_lay.getChildAt(i+1)).findViewWithTag("home_noti_icon");
                        }else
                            view = ((RelativeLayout)HomeFragment.app_icons_lay.getChildAt(i)).findViewWithTag("home_noti_icon");
                        // Only an ImageView is toggled; if the tagged view is missing or of
                        // another type, nothing changes.
                        if(view instanceof ImageView ){
                            //toggle the notification dot
                            if(isRemoved)
                            {
                                (view).setVisibility(View.GONE);

                            }else
                                (view).setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
            // Counts calls that reached the home update; the value is not read anywhere in this
            // class.
            showNoti++;



            //FOR THE CATEGORIESKI

            String MAIN_CAT_LIST = CategoryFragment.MAIN_CAT_LIST;
            // Returning here skips only the category part; the all-apps and home updates above
            // have already run.
            if(CategoryFragment.flow_lay==null)
                return;

            // Category entries share the "TYPE//..." format; only APP_PACK entries name a package.
            ArrayList<String> categoryList = arrayHelper.getArray(MAIN_CAT_LIST);
            FlowLayout rootLay = CategoryFragment.flow_lay;

            //find the package and toggle its notification dot
            for(int i = 0;i<categoryList.size();i++)
            {
                String s = categoryList.get(i);
                String[] split = s.split("//");
                String whichKindOfItem = split[0];
                if(whichKindOfItem.equalsIgnoreCase("APP_PACK"))
                {
                    //yes we found package name; the entry holds "pkg##launch##user"
                    String packageNewName = split[1].split("##")[0];
                    // The compare ignores case, and every category entry of the same package is
                    // updated, not just the first.
                    if(packageNewName.equalsIgnoreCase(packageName))
                    {
                        if(isRemoved) {
                            //hide the notification dot
                            ViewGroup rootView = categoryItem(rootLay, i);
                            // The item built for list entry i carries id i; missing or short
                            // children are skipped.
                            if(rootView!=null && rootView.getChildCount()>1 && rootView.getChildAt(1)!=null){
                                // Child 1 of a category item is its notification badge; other
                                // child types are left untouched.
                                View view = rootView.getChildAt(1);
                                if(view  instanceof TextView){
                                    (view).setVisibility(View.GONE);

                                }
                            }
                        }else {
                            //show the notification dot
                            Log.e("found_package_@", "" + i);
                            ViewGroup rootView = categoryItem(rootLay, i);
                            if(rootView!=null && rootView.getChildCount()>1 && rootView.getChildAt(1)!=null){
                                View view = rootView.getChildAt(1);
                                if(view  instanceof TextView){
                                    TextView notiLay = (TextView) (rootView).getChildAt(1);
                                    Log.e("noti_bhai_mil_gaye",""+notificationId);
                                    // The badge background is fetched again on each show, so it
                                    // follows the current notification icon setting.
                                    notiLay.setBackground(Constants.getNotificationIcon(context));
                                    notiLay.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }



        }


    }

    /** The category page's item for list entry index: CategoryFragment gives it that id. */
    private static ViewGroup categoryItem(ViewGroup categories, int index) {
        // Linear scan of the direct children: returns the first ViewGroup whose id equals index,
        // and null if none matches or that child is not a ViewGroup.
        for (int c = 0; c < categories.getChildCount(); c++) {
            View child = categories.getChildAt(c);
            if (child.getId() == index && child instanceof ViewGroup) return (ViewGroup) child;
        }
        return null;
    }
}
