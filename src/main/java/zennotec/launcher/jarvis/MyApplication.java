package zennotec.launcher.jarvis;

import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import zennotec.launcher.jarvis.widgetpage.WidgetView;

/**
 * The launcher's Application. It owns the one preferences file the settings live in and the app
 * widget host that WidgetPage binds its widgets through.
 */
public class MyApplication extends Application {
    public static final String PREFS_NAME = "mypref";
    private static final int APP_WIDGET_HOST_ID = 1024;
    public static AppWidgetManager mAppWidgetManager;
    public static AppWidgetHost mAppWidgetHost;
    private static Context appContext;
    private static Typeface soraTypeface;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        // The host makes every widget view a WidgetView, which WidgetPage casts to.
        mAppWidgetHost = new AppWidgetHost(this, APP_WIDGET_HOST_ID) {
            @Override
            protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
                return new WidgetView(context);
            }
        };
        mAppWidgetHost.startListening();
    }

    /**
     * A null context (a field initializer that runs before onCreate) falls back to the
     * application's own.
     */
    public static SharedPreferences getPrefs(Context context) {
        Context c = context != null ? context : appContext;
        return c == null ? null : c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The same Typeface object each time, so caches keyed on it keep their entries.
     */
    public static Typeface getSoraTypeface(Context context) {
        if (soraTypeface == null) {
            soraTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return soraTypeface;
    }
}
