/*
 * Drives the stamp and forecast gadgets through BackendRule and checks what their screens show.
 * Each test first edits the server's JSON (gadgets, settings, forecast data), then calls
 * openGadget, waits with awaitMain until the view is filled, and compares texts. The forecast
 * tests read their expected numbers through forecast(), which fetches the server's ten-day
 * forecast for the gadget's coordinates, so the checks follow the data instead of fixed values.
 * rows() lays a ListView out before StartApp.texts reads it, because a list that has not been laid
 * out has no row views.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The stamp history and the forecast gadgets. */
@RunWith(RobolectricTestRunner.class)
public class StampForecastGadgetsTest {

    /**
     * JUnit builds a new test object per method, so each test gets its own BackendRule instance.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theStampHistoryIsGroupedByCardNewestFirstWithItsDatesAndTotals() throws Exception {
        GadgetActivity stamp = backend.openGadget("stamp");
        // The stamp gadget's screen is a ListFragment; the cast throws ClassCastException if
        // shown() returns another fragment.
        ListView list = ((ListFragment) BackendRule.shown(stamp)).getListView();
        // Waits until the list has an adapter, so rows are read only once the history is bound.
        awaitMain(() -> list.getAdapter() != null);
        // Expected order: the header (From, To and the count line), then one period per issuance,
        // newest first, each followed by its stamp count.
        assertEquals(List.of("From: 01.05.2024", "To: 30.05.2024", "5/0",
                "20.05.2024 - 30.05.2024", "Stamps: 2", "01.05.2024 - 15.05.2024", "Stamps: 3"), StartApp.texts(rows(list)));
    }

    @Test
    public void theHistoryOfEveryStampGadgetIsShownWhenTheSettingsSaySo() throws Exception {
        // A second stamp gadget with one cleared issuance and one history entry; the single quotes
        // parse because Gson's parseString reads leniently.
        JsonObject card = JsonParser.parseString("{'id': 116, 'key': 'stamp', 'title': 'Coffee Card', 'original_icon': 'http://images.example/icons/stamp.png', 'subgadget_ids': [],"
                + " 'updated_at': 1717200116, 'stamp_items': [{'id': 1161, 'issuances': [{'id': 11611, 'is_cleared': true,"
                + " 'stamp_history': {'id': 1161001, 'start_time': 1717243200, 'updated_at': 1717416000}}]}]}").getAsJsonObject();
        // Added to the app's gadget list before the stamp gadget opens, so its history is there to
        // be merged.
        backend.server.data().getAsJsonObject("app").getAsJsonArray("gadgets").add(card);
        // With is_use_all_gadgets_history true, each row names its card, the Coffee Card's newer
        // period tops the list, and the header's To date and count line change.
        backend.gadget("stamp").getAsJsonObject("settings").addProperty("is_use_all_gadgets_history", true);
        GadgetActivity stamp = backend.openGadget("stamp");
        ListView list = ((ListFragment) BackendRule.shown(stamp)).getListView();
        awaitMain(() -> list.getAdapter() != null);
        assertEquals(List.of("From: 01.05.2024", "To: 03.06.2024", "6/1",
                "01.06.2024 - 03.06.2024", "Coffee Card, Stamps: 1", "20.05.2024 - 30.05.2024", "Loyalty Card, Stamps: 2",
                "01.05.2024 - 15.05.2024", "Loyalty Card, Stamps: 3"), StartApp.texts(rows(list)));
    }

    @Test
    public void theForecastShowsTodayInCelsiusAndTheWeek() throws Exception {
        // The first 'today' entry: its hourly 'details' give the expected temperature and the
        // number of time columns.
        JsonObject today = forecast().getAsJsonArray("today").get(0).getAsJsonObject();
        JsonArray hours = today.getAsJsonArray("details");
        GadgetActivity forecast = backend.openGadget("forecast");
        // The temperature view appears only once the forecast is shown, so every lookup below
        // depends on this wait.
        awaitMain(() -> forecast.findViewById(R.id.text_view_temperature) != null);
        assertEquals("Harbour Weather", text(forecast, R.id.text_view_title));
        assertEquals("Plymouth", text(forecast, R.id.tvCity));
        // The first hour's Celsius value rounded with Math.round, e.g. 17.6 gives '18°'.
        assertEquals(Math.round(hours.get(0).getAsJsonObject().get("temperature").getAsDouble()) + "°",
                text(forecast, R.id.text_view_temperature));
        // One child in the time strip per hourly detail.
        assertEquals(hours.size(), ((LinearLayout) forecast.findViewById(R.id.linear_layout_time)).getChildCount());
        // The tides' header and one row per tide
        assertEquals(1 + today.getAsJsonArray("tides").size(),
                ((LinearLayout) forecast.findViewById(R.id.linearLayout_forecast_tides)).getChildCount());

        ((TabLayout) forecast.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the second tab swaps in the week's list; the wait is for the list, then for
        // its adapter.
        awaitMain(() -> forecast.findViewById(android.R.id.list) != null);
        ListView week = forecast.findViewById(android.R.id.list);
        awaitMain(() -> week.getAdapter() != null);
        // The header and seven days
        assertEquals(8, week.getAdapter().getCount());
        // Row 0 is the header, so row 1 is the first day and must read today's 'day_name, date'.
        assertEquals(today.get("day_name").getAsString() + ", " + today.get("date").getAsString(),
                ((TextView) rows(week).getChildAt(1).findViewById(R.id.text_view_date)).getText().toString());
    }

    @Test
    public void theForecastIsInFahrenheitWhenSetAndAPlaceWithoutOneShowsTheServersMessage() throws Exception {
        // The place settings of the forecast gadget; is_celsius false switches the screen to
        // Fahrenheit.
        JsonObject place = backend.gadget("forecast").getAsJsonObject("settings").getAsJsonObject("forecast");
        place.addProperty("is_celsius", false);
        double celsius = forecast().getAsJsonArray("today").get(0).getAsJsonObject().getAsJsonArray("details")
                .get(0).getAsJsonObject().get("temperature").getAsDouble();
        GadgetActivity forecast = backend.openGadget("forecast");
        awaitMain(() -> forecast.findViewById(R.id.text_view_temperature) != null);
        // Converted, then rounded: 20.0 °C gives 20 × 9 / 5 + 32 = 68, shown as '68°'.
        assertEquals(Math.round(celsius * 9 / 5 + 32) + "°", text(forecast, R.id.text_view_temperature));

        // With forecast_data gone, a new activity built from the same intent has no place to
        // forecast.
        backend.gadget("forecast").remove("forecast_data");
        GadgetActivity nowhere = Robolectric.buildActivity(GadgetActivity.class, forecast.getIntent()).setup().get();
        // Passes once the latest toast carries exactly this text.
        awaitMain(() -> "No forecast for this place".equals(ShadowToast.getTextOfLatestToast()));
        // The progress view must be hidden even though no forecast was shown.
        assertEquals(View.GONE, nowhere.findViewById(android.R.id.progress).getVisibility());
    }

    /** The list laid out on a phone's screen. */
    private static ListView rows(ListView list) {
        // EXACTLY specs of 480 × 4000 px give the rows room, so ListView creates a child view for
        // each expected row; without measure and layout it has no children and getChildAt returns
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity's views.
     */
    private static String text(GadgetActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The backend's forecast for the forecast gadget's place. */
    private JsonObject forecast() throws Exception {
        JsonObject place = backend.gadget("forecast").getAsJsonObject("settings").getAsJsonObject("forecast");
        // JsonElement.toString writes the coordinates as JSON, so a numeric value goes into the
        // query unquoted.
        URL url = new URL(backend.server.url() + "/native/api/v17/forecast/ten_days.json?latitude="
                + place.get("latitude") + "&longitude=" + place.get("longitude"));
        // try-with-resources closes the reader and the connection's stream even if parsing fails.
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
