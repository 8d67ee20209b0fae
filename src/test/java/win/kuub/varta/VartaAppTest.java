/*
 * Checks under Robolectric that launching starts a Capacitor bridge with both plugins, and that
 * VartaWidget renders the status cached in CapacitorStorage. Each test first writes the cache,
 * then places, resizes or refreshes a widget, then reads title, subtitle and accent from the
 * widget's rendered view. status() wraps data as at plus data. hhmm() formats expected times in
 * the JVM's default zone, so the tests pass in any zone.
 */
package win.kuub.varta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VartaAppTest {

    /**
     * Expected ARGB accent values; assertWidget checks both the title's text colour and the accent
     * view's background against one of them.
     */
    private static final int ALARM = 0xFFFF4438;
    private static final int CLEAR = 0xFF5CB176;
    private static final int UNKNOWN = 0xFF8A8A8A;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Truncated to whole seconds, so toString gives a form like 2026-03-01T10:15:05Z with no
     * fraction.
     */
    private final Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);

    // ---- what the app does ----

    @Test
    public void launcherIntentStartsBridgeWithBothPlugins() {
        Bridge bridge = startApp();
        assertNotNull(bridge.getPlugin("VartaWidget"));
        assertNotNull(bridge.getPlugin("CustomSound"));
    }

    @Test
    public void widgetRendersCacheOnUpdateAndOnResize() {
        // One active target of two gives a counted title and the alarm accent.
        cache(status(now, "{\"updated_at\":\"" + now + "\",\"targets\":["
                + "{\"status\":\"active\"},{\"status\":\"calm\"}]}"));
        int id = home.createWidget(VartaWidget.class, R.layout.varta_widget);
        assertWidget(id, "Тривога: 1 з 2", "онов. " + hhmm(now), ALARM);

        // The cache changes before the resize, so the new title shows that options-changed
        // re-reads the cache and does not reuse the first render.
        cache(status(now, "{\"targets\":[{\"status\":\"calm\"}]}"));
        Intent resize = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle());
        // The broadcast goes straight to the provider's onReceive, the way the system would
        // deliver it.
        home.getAppWidgetProviderFor(id).onReceive(app, resize);
        assertWidget(id, "Спокійно", "онов. " + hhmm(now), CLEAR);
    }

    @Test
    public void tapStartsMainActivityAsLauncher() {
        int id = home.createWidget(VartaWidget.class, R.layout.varta_widget);
        // Widget clicks start an activity from a non-activity context, which is why NEW_TASK is
        // asserted below.
        home.getViewFor(id).findViewById(R.id.varta_widget_root).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void refreshWidgetFromWebViewRerendersAndResolves() {
        Bridge bridge = startApp();
        // With nothing cached and no widget placed, the call must still resolve successfully.
        assertTrue(refreshWidget(bridge, "1").contains("\"success\":true"));

        int id = home.createWidget(VartaWidget.class, R.layout.varta_widget);
        // Before anything is cached, the widget shows the placeholder; the refresh below must
        // redraw this same id.
        assertWidget(id, "Немає даних", "Відкрийте застосунок", UNKNOWN);
        cache(status(now, "{\"targets\":[{\"status\":\"active\"}]}"));
        String answer = refreshWidget(bridge, "2");
        // The echoed callbackId ties this answer to the second call, not the first.
        assertTrue(answer.contains("\"callbackId\":\"2\"") && answer.contains("\"success\":true"));
        assertWidget(id, "Тривога", "онов. " + hhmm(now), ALARM);
    }

    // ---- the rules the render rests on ----

    @Test
    public void staleCacheShowsStaleState() {
        // An at three hours and one minute old makes the cache stale even though updated_at is
        // current; the subtitle still shows updated_at.
        Instant old = now.minus(Duration.ofHours(3).plusMinutes(1));
        assertRender(status(old, "{\"updated_at\":\"" + now + "\",\"targets\":[{\"status\":\"active\"}]}"),
                "Дані застаріли", "онов. " + hhmm(now), UNKNOWN);
        // An explicit stale flag gives the same title with a fresh at.
        assertRender(status(now, "{\"stale\":true,\"targets\":[{\"status\":\"active\"}]}"),
                "Дані застаріли", "онов. " + hhmm(now), UNKNOWN);
        // With no time at all, stale still sets the title, while the subtitle falls back to the
        // hint.
        assertRender("{\"data\":{\"stale\":true}}", "Дані застаріли", "Відкрийте застосунок", UNKNOWN);
    }

    @Test
    public void targetsDecideTitleAndColour() {
        // partial counts as an alarm; with a single target the title carries no count. With no
        // updated_at in data, the subtitle uses the outer at.
        assertRender(status(now, "{\"targets\":[{\"status\":\"partial\"}]}"),
                "Тривога", "онов. " + hhmm(now), ALARM);
        // Null entries, entries without status and unknown ones give the unknown state; one calm
        // target outweighs them, as the next case shows.
        assertRender(status(now, "{\"targets\":[null,{},{\"status\":\"unknown\"}]}"),
                "Стан невідомий", "онов. " + hhmm(now), UNKNOWN);
        assertRender(status(now, "{\"targets\":[{\"status\":\"unknown\"},{\"status\":\"calm\"}]}"),
                "Спокійно", "онов. " + hhmm(now), CLEAR);
        // An empty list gets its own title, unlike missing data, and still shows a time.
        assertRender(status(now, "{\"targets\":[]}"), "Немає регіонів", "онов. " + hhmm(now), UNKNOWN);
    }

    @Test
    public void missingOrUnreadableDataShowsPlaceholder() {
        // Both at without data and text that is not JSON give the placeholder.
        assertRender("{\"at\":\"" + now + "\"}", "Немає даних", "Відкрийте застосунок", UNKNOWN);
        assertRender("{not json", "Немає даних", "Відкрийте застосунок", UNKNOWN);
    }

    @Test
    public void subtitleTimeParsing() {
        // The tail closes targets, data and the outer object, so these caches have no at and the
        // time comes from updated_at only.
        String calm = ",\"targets\":[{\"status\":\"calm\"}]}}";
        // The fraction is dropped and Z is read as UTC.
        assertRender("{\"data\":{\"updated_at\":\"2026-03-01T10:15:05.123Z\"" + calm,
                "Спокійно", "онов. " + hhmm(Instant.parse("2026-03-01T10:15:05Z")), CLEAR);
        // The offset is applied: 10:15+02:00 is 08:15 UTC.
        assertRender("{\"data\":{\"updated_at\":\"2026-03-01T10:15:05+02:00\"" + calm,
                "Спокійно", "онов. " + hhmm(Instant.parse("2026-03-01T08:15:05Z")), CLEAR);
        // A space separator with no zone is read as UTC.
        assertRender("{\"data\":{\"updated_at\":\"2026-03-01 10:15:05\"" + calm,
                "Спокійно", "онов. " + hhmm(Instant.parse("2026-03-01T10:15:05Z")), CLEAR);
        // A time without seconds is not parsed; the subtitle is empty while the title still
        // renders.
        assertRender("{\"data\":{\"updated_at\":\"2026-03-01T10:15\"" + calm, "Спокійно", "", CLEAR);
    }

    // ---- helpers ----

    private Bridge startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get().getBridge();
    }

    /** Sends refreshWidget as the WebView does and returns the JavaScript the bridge answers with. */
    private String refreshWidget(Bridge bridge, String callbackId) {
        // Posts straight into the bridge's JavaScript interface, with the message shape the web
        // side uses.
        MessageHandler js = (MessageHandler) shadowOf(bridge.getWebView())
                .getJavascriptInterface("androidBridge");
        js.postMessage("{\"type\":\"message\",\"callbackId\":\"" + callbackId
                + "\",\"pluginId\":\"VartaWidget\",\"methodName\":\"refreshWidget\",\"options\":{}}");
        // Idles every looper, then the main one again, so work handed back to the main thread runs
        // before the last evaluated JavaScript is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
    }

    private void cache(String json) {
        // commit() is synchronous, so the widget reads the new value right away.
        app.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
                .putString("cache:status", json).commit();
    }

    private static String status(Instant at, String data) {
        return "{\"at\":\"" + at + "\",\"data\":" + data + "}";
    }

    private static String hhmm(Instant instant) {
        return DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()).format(instant);
    }

    private void assertRender(String json, String title, String sub, int accent) {
        cache(json);
        // Each call places a new widget, so widgets from earlier calls do not affect it.
        assertWidget(home.createWidget(VartaWidget.class, R.layout.varta_widget), title, sub, accent);
    }

    private void assertWidget(int id, String title, String sub, int accent) {
        View view = home.getViewFor(id);
        TextView titleView = view.findViewById(R.id.varta_widget_title);
        assertEquals(title, titleView.getText().toString());
        assertEquals(sub, ((TextView) view.findViewById(R.id.varta_widget_sub)).getText().toString());
        // The same accent must appear as the title colour and as the accent view's background.
        assertEquals(accent, titleView.getCurrentTextColor());
        assertEquals(accent, ((ColorDrawable) view.findViewById(R.id.varta_widget_accent)
                .getBackground()).getColor());
    }
}
