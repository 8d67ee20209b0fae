/*
 * Reads a cached alarm-status JSON envelope from the Capacitor shared preferences and turns it
 * into a title, a subtitle and an accent colour on a home-screen widget. onUpdate and options
 * changes render single instances, while the static refresh finds every instance of this provider
 * and renders each one. render relies on parseIso for the cache and data timestamps and on hhmm
 * for the subtitle. Nothing is kept between calls: each render re-reads the preferences, and any
 * parsing failure leaves the placeholder texts in place.
 */
package win.kuub.varta;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Віджет «VARTA» — нативний AppWidget для Android.
 *
 * Показує стан тривог за кешем `cache:status`, який читається з
 * CapacitorStorage. Кеш, старіший за [STALE_MS], або позначений
 * `data.stale`, показується як застарілий.
 */
public class VartaWidget extends AppWidgetProvider {

    /** Ім'я prefs Capacitor Storage. */
    private static final String PREFS_NAME = "CapacitorStorage";
    private static final String STATUS_KEY = "cache:status";
    /**
     * Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000.
     */
    private static final long STALE_MS = 3L * 60L * 60L * 1000L;

    /**
     * ARGB values with full 0xFF alpha, passed both as the accent strip background and as the
     * title text colour.
     */
    private static final int COLOR_ALARM = 0xFFFF4438;   // тривога
    private static final int COLOR_CLEAR = 0xFF5CB176;   // тиша
    private static final int COLOR_UNKNOWN = 0xFF8A8A8A; // невідомо/застаріло

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int id : appWidgetIds) render(context, manager, id);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager,
                                          int appWidgetId, Bundle newOptions) {
        render(context, manager, appWidgetId);
    }

    /**
     * Перебудувати всі екземпляри. Викликається WebView через VartaWidgetPlugin.
     */
    public static void refresh(Context context) {
        if (context == null) return;
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Building the component from this class means getAppWidgetIds returns only this
            // provider's widget instances.
            ComponentName me = new ComponentName(context.getApplicationContext(),
                    VartaWidget.class);
            int[] ids = manager.getAppWidgetIds(me);
            if (ids == null || ids.length == 0) return;
            for (int id : ids) render(context, manager, id);
        } catch (Exception ignored) {
            // Перебудова некритична — стан узятиме наступний onUpdate.
        }
    }

    private static void render(Context context, AppWidgetManager manager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.varta_widget);

        // These defaults stay on screen when there is no cache entry, when the JSON fails to
        // parse, or when the envelope has no data object.
        String title = "Немає даних";
        String sub = "Відкрийте застосунок";
        int accent = COLOR_UNKNOWN;
        int alarmRegions = 0;
        int total = 0;

        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            String raw = prefs.getString(STATUS_KEY, null);
            if (raw != null) {
                JSONObject env = new JSONObject(raw);
                JSONObject data = env.optJSONObject("data");
                // Застарілість — за часом запису кешу (env.at).
                long cacheAt = parseIso(env.optString("at", null));
                // A missing or unparsable "at" gives 0, so in that case only the data.stale flag
                // can mark the widget as stale.
                boolean stale = cacheAt > 0
                        && (System.currentTimeMillis() - cacheAt) > STALE_MS;

                if (data != null) {
                    long stamp = parseIso(data.optString("updated_at", null));
                    // When updated_at is absent or unparsable, the subtitle falls back to the
                    // cache write time, and it stays empty if both are missing.
                    if (stamp <= 0) stamp = cacheAt;
                    String when = stamp > 0 ? "онов. " + hhmm(stamp) : "";

                    if (stale || data.optBoolean("stale", false)) {
                        title = "Дані застаріли";
                        sub = when.isEmpty() ? "Відкрийте застосунок" : when;
                        accent = COLOR_UNKNOWN;
                    } else {
                        // A null targets array leaves total at 0. An element that is not an
                        // object, or one with no status field, counts as unknown. Any status other
                        // than active, partial or unknown counts as calm.
                        JSONArray targets = data.optJSONArray("targets");
                        if (targets != null) total = targets.length();
                        int unknown = 0;
                        for (int i = 0; i < total; i++) {
                            JSONObject t = targets.optJSONObject(i);
                            String st = (t == null) ? null : t.optString("status", "unknown");
                            // active АБО partial → тривога.
                            if ("active".equals(st) || "partial".equals(st)) alarmRegions++;
                            else if (st == null || "unknown".equals(st)) unknown++;
                        }
                        // The order matters: an alarm in any region outranks unknown ones. For
                        // example, 5 targets with 2 active and 3 unknown give "Тривога: 2 з 5" in
                        // red. 3 targets with 2 unknown and 1 other give "Спокійно" in green.
                        if (total == 0) {
                            title = "Немає регіонів";
                            accent = COLOR_UNKNOWN;
                        } else if (alarmRegions > 0) {
                            title = total == 1 ? "Тривога"
                                    : "Тривога: " + alarmRegions + " з " + total;
                            accent = COLOR_ALARM;
                        } else if (unknown == total) {
                            title = "Стан невідомий";
                            accent = COLOR_UNKNOWN;
                        } else {
                            title = "Спокійно";
                            accent = COLOR_CLEAR;
                        }
                        sub = when;
                    }
                }
            }
        } catch (Exception ignored) {
            // Битий кеш → плейсхолдер, не креш віджета.
        }

        views.setTextViewText(R.id.varta_widget_title, title);
        views.setTextViewText(R.id.varta_widget_sub, sub);
        // Кольорова смуга й заголовок = стан.
        views.setInt(R.id.varta_widget_accent, "setBackgroundColor", accent);
        views.setTextColor(R.id.varta_widget_title, accent);

        // Будь-який тап → відкрити застосунок.
        views.setOnClickPendingIntent(R.id.varta_widget_root, openApp(context));

        // This replaces the whole view of the instance, which is why title, subtitle, colours and
        // the click action are all set on every render.
        manager.updateAppWidget(appWidgetId, views);
    }

    /** Відкрити застосунок (LAUNCHER). */
    private static PendingIntent openApp(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT makes every instance share one
        // PendingIntent. FLAG_IMMUTABLE is required by newer Android versions.
        return PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Мітка часу HH:mm у локальному часовому поясі. */
    private static String hhmm(long ms) {
        try {
            // With no time zone set, the formatter uses the device's default zone, so the time
            // shown is local.
            return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(ms));
        } catch (Exception e) {
            return "";
        }
    }

    /** ISO8601 → epoch-ms (0 на збій). */
    private static long parseIso(String iso) {
        if (iso == null) return 0L;
        String s = iso.trim();
        // 19 characters is the minimum for a full date plus "THH:mm:ss"; anything shorter yields
        // 0.
        if (s.length() < 19) return 0L;
        try {
            s = s.replace(' ', 'T');
            // Fractional seconds of any length are removed, so "T10:15:30.123Z" becomes
            // "T10:15:30Z" before the zone is handled.
            int dot = s.indexOf('.');
            if (dot > 0) {
                int end = dot + 1;
                while (end < s.length() && Character.isDigit(s.charAt(end))) end++;
                s = s.substring(0, dot) + s.substring(end);
            }
            if (s.endsWith("Z") || s.endsWith("z")) {
                s = s.substring(0, s.length() - 1) + "+0000";
            } else {
                // Requiring the sign past index 10 skips the date's hyphens. A trailing "+02:00"
                // becomes "+0200", the form the Z pattern accepts. A string with no offset is
                // taken as UTC.
                int sign = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
                if (sign > 10 && sign == s.length() - 6 && s.charAt(s.length() - 3) == ':') {
                    s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
                } else if (sign <= 10) {
                    s = s + "+0000";
                }
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Strict parsing rejects out-of-range fields such as hour 25, and the catch then
            // returns 0.
            f.setLenient(false);
            Date d = f.parse(s);
            return d == null ? 0L : d.getTime();
        } catch (Exception e) {
            return 0L;
        }
    }
}
