/*
 * Everything runs in one method, in order. The optional status is written before the activity
 * starts, so the app and widget can read it. The launcher class comes from the package's launch
 * intent rather than being named. The bridge's plugin map is read by reflection. The widget is
 * then placed through the shadow AppWidgetManager, and the printed texts come from its rendered
 * view.
 */
package win.kuub.varta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start, not a test: does the home screen's part under Robolectric, the Android host here.
 * Stores the JSON given as -Dvarta.status under cache:status as the web layer would, starts the
 * app through its LAUNCHER intent, places one VartaWidget and prints the plugins that the bridge
 * registered and the widget's title and subtitle. Run: mvn -q test -Dtest=StartHome -Dvarta.status=...
 */
@RunWith(RobolectricTestRunner.class)
public class StartHome {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String status = System.getProperty("varta.status");
        // Without the property nothing is written, and the widget shows whatever the preferences
        // already hold.
        if (status != null) {
            // commit() writes synchronously, so the value is stored before the activity below is
            // built.
            app.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
                    .putString("cache:status", status).commit();
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast fails with ClassCastException if the launcher activity is not a BridgeActivity.
        Bridge bridge = ((BridgeActivity) Robolectric.buildActivity(launcher, launch).setup().get())
                .getBridge();
        // The map is read from Bridge's private field plugins; if the field is absent,
        // getDeclaredField throws NoSuchFieldException.
        Field plugins = Bridge.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        System.out.println("Plugins: " + ((Map<?, ?>) plugins.get(bridge)).keySet());

        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the provider's update, so the returned view already holds the rendered
        // texts.
        View widget = home.getViewFor(home.createWidget(VartaWidget.class, R.layout.varta_widget));
        System.out.println("Widget: " + ((TextView) widget.findViewById(R.id.varta_widget_title)).getText());
        System.out.println("        " + ((TextView) widget.findViewById(R.id.varta_widget_sub)).getText());
    }
}
