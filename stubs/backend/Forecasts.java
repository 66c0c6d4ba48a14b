/*
 * Part of the stand-in for the app's backend (not the real service): the forecast for a forecast
 * gadget's place (GET forecast/ten_days.json?latitude&longitude&locale). The gadget's
 * "forecast_data" holds the place's time zone, a week of daily weather (symbol, low and high in
 * degrees Celsius, pressure in hPa, precipitation in mm, wind) repeated from today on, and a high
 * tide with its heights. From these the answer is computed: today from the current three hours on
 * and the week from today, each day's temperatures every three hours along a daily curve (lowest
 * at 03:00, highest at 15:00), the sun's rise and set for the place, the moon's phase and times,
 * and the tides every 12 h 25 min.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

class Forecasts {

    static final String PATH = "/native/api/v17/forecast/ten_days.json";
    private static final int WEEK = 7;
    private static final int HOURS_APART = 3;
    private static final double LUNAR_MONTH_DAYS = 29.530588;
    /** A new moon: 6 January 2000, 18:14 UTC. */
    private static final ZonedDateTime NEW_MOON = ZonedDateTime.of(2000, 1, 6, 18, 14, 0, 0, ZoneOffset.UTC);
    private static final long TIDE_MINUTES = 745;
    /** Upper wind speeds in m/s of the Beaufort scale's forces, from calm on. */
    private static final double[] BEAUFORT = {0.5, 1.5, 3.3, 5.5, 7.9, 10.7, 13.8, 17.1, 20.7, 24.4, 28.4, 32.6};
    private static final String[] WIND_NAMES = {"Calm", "Light air", "Light breeze", "Gentle breeze",
            "Moderate breeze", "Fresh breeze", "Strong breeze", "Near gale", "Gale", "Strong gale", "Storm",
            "Violent storm", "Hurricane"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private Forecasts() {
    }

    /** The forecast of the forecast gadget at the asked place. */
    static Response tenDays(JsonArray gadgets, Request request) {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(request.query.get("latitude"));
            longitude = Double.parseDouble(request.query.get("longitude"));
        } catch (NullPointerException | NumberFormatException e) {
            return BackendServer.error(422, "Latitude and longitude are required");
        }
        for (JsonElement element : gadgets) {
            JsonObject gadget = element.getAsJsonObject();
            JsonObject place = gadget.has("settings") ? gadget.getAsJsonObject("settings").getAsJsonObject("forecast") : null;
            if (gadget.has("forecast_data") && place != null
                    && Math.abs(place.get("latitude").getAsDouble() - latitude) < 1e-4
                    && Math.abs(place.get("longitude").getAsDouble() - longitude) < 1e-4) {
                String language = request.query.get("locale");
                return new Response(200, forecast(gadget.getAsJsonObject("forecast_data"), latitude, longitude,
                        language == null ? Locale.ENGLISH : Locale.forLanguageTag(language)));
            }
        }
        return BackendServer.error(404, "No forecast for this place");
    }

    private static JsonObject forecast(JsonObject data, double latitude, double longitude, Locale locale) {
        ZoneId zone = ZoneId.of(data.get("time_zone").getAsString());
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonArray weather = data.getAsJsonArray("days");
        JsonArray today = new JsonArray();
        JsonArray week = new JsonArray();
        for (int i = 0; i < WEEK; i++) {
            LocalDate date = now.toLocalDate().plusDays(i);
            JsonObject day = weather.get(i % weather.size()).getAsJsonObject();
            int fromHour = i == 0 ? now.getHour() / HOURS_APART * HOURS_APART : 0;
            JsonObject forecast = day(day, date, zone, fromHour, latitude, longitude, data.getAsJsonObject("tides"), locale);
            if (i == 0) {
                today.add(forecast);
            }
            week.add(forecast);
        }
        JsonObject answer = new JsonObject();
        answer.add("today", today);
        answer.add("week", week);
        return answer;
    }

    private static JsonObject day(JsonObject weather, LocalDate date, ZoneId zone, int fromHour,
                                  double latitude, double longitude, JsonObject tides, Locale locale) {
        double low = weather.get("low").getAsDouble();
        double high = weather.get("high").getAsDouble();
        double windMps = weather.get("wind_mps").getAsDouble();
        int force = 0;
        while (force < BEAUFORT.length && windMps >= BEAUFORT[force]) {
            force++;
        }
        JsonObject wind = new JsonObject();
        wind.addProperty("speed_name", WIND_NAMES[force]);
        wind.addProperty("speed_mps", String.format(Locale.US, "%.1f", windMps));
        wind.add("direction", weather.get("wind_direction"));
        JsonObject symbol = new JsonObject();
        symbol.addProperty("number", weather.get("symbol").getAsString());
        JsonArray details = new JsonArray();
        for (int hour = fromHour; hour < 24; hour += HOURS_APART) {
            JsonObject detail = new JsonObject();
            detail.addProperty("time", String.format(Locale.US, "%02d:00", hour));
            double curve = (1 - Math.cos(2 * Math.PI * (hour - 3) / 24)) / 2;
            detail.addProperty("temperature", String.format(Locale.US, "%.1f", low + (high - low) * curve));
            detail.addProperty("pressure", String.format(Locale.US, "%.1f", weather.get("pressure").getAsDouble()));
            detail.addProperty("precipitation", String.format(Locale.US, "%.1f mm",
                    weather.get("precipitation").getAsDouble() * HOURS_APART / 24));
            detail.add("symbol", symbol);
            detail.add("wind", wind);
            details.add(detail);
        }
        // The moon's age in days since a new moon; it rises and sets about that many 24ths of a
        // lunar month after the sun.
        double age = ChronoUnit.MINUTES.between(NEW_MOON, date.atTime(12, 0).atZone(zone)) / 1440.0 % LUNAR_MONTH_DAYS;
        long moonLag = Math.round(age / LUNAR_MONTH_DAYS * 1440);
        LocalDateTime[] sun = sunRiseAndSet(date, zone, latitude, longitude);
        JsonObject sunTimes = new JsonObject();
        JsonObject moonTimes = new JsonObject();
        if (sun != null) {
            sunTimes.addProperty("rise", sun[0].format(TIME));
            sunTimes.addProperty("set", sun[1].format(TIME));
            moonTimes.addProperty("rise", sun[0].plusMinutes(moonLag).format(TIME));
            moonTimes.addProperty("set", sun[1].plusMinutes(moonLag).format(TIME));
        }
        JsonObject sunrise = new JsonObject();
        sunrise.add("sun", sunTimes);
        sunrise.add("moon", moonTimes);
        JsonObject day = new JsonObject();
        day.addProperty("day_name", date.getDayOfWeek().getDisplayName(TextStyle.FULL, locale));
        day.addProperty("date", date.toString());
        day.addProperty("moon_phase", "moon_" + (1 + (int) (age / LUNAR_MONTH_DAYS * 8)));
        day.add("sunrise", sunrise);
        day.add("details", details);
        day.add("tides", tides(tides, date, zone));
        return day;
    }

    /** The high and low tides of the date, every half of TIDE_MINUTES from the data's high tide. */
    private static JsonArray tides(JsonObject data, LocalDate date, ZoneId zone) {
        ZonedDateTime start = date.atStartOfDay(zone);
        ZonedDateTime highTide = LocalDateTime.parse(data.get("high_tide").getAsString()).atZone(zone);
        long halfTides = Math.floorDiv(ChronoUnit.MINUTES.between(highTide, start) * 2, TIDE_MINUTES);
        JsonArray tides = new JsonArray();
        for (long n = halfTides; ; n++) {
            ZonedDateTime time = highTide.plusMinutes(n * TIDE_MINUTES / 2);
            if (!time.toLocalDate().isAfter(date) && !time.isBefore(start)) {
                boolean high = n % 2 == 0;
                JsonObject tide = new JsonObject();
                tide.addProperty("datetime", time.format(DATE_TIME));
                tide.addProperty("type", high ? "high" : "low");
                tide.addProperty("title", high ? "High tide" : "Low tide");
                tide.addProperty("height", String.format(Locale.US, "%.1f", data.get(high ? "high_m" : "low_m").getAsDouble()));
                tides.add(tide);
            } else if (time.toLocalDate().isAfter(date)) {
                return tides;
            }
        }
    }

    /**
     * Sunrise and sunset at the place on the date, in the zone's time, from the NOAA solar
     * equations; null when the sun does not rise or set that day.
     */
    private static LocalDateTime[] sunRiseAndSet(LocalDate date, ZoneId zone, double latitude, double longitude) {
        double g = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
        double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double declination = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double lat = Math.toRadians(latitude);
        double cosHourAngle = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(declination))
                - Math.tan(lat) * Math.tan(declination);
        if (Math.abs(cosHourAngle) > 1) {
            return null;
        }
        double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
        LocalDateTime midnight = date.atStartOfDay();
        return new LocalDateTime[] {
                local(midnight, 720 - 4 * (longitude + hourAngle) - equationOfTime, zone),
                local(midnight, 720 - 4 * (longitude - hourAngle) - equationOfTime, zone)};
    }

    /** UTC minutes after the date's midnight as the zone's local time. */
    private static LocalDateTime local(LocalDateTime utcMidnight, double minutes, ZoneId zone) {
        return utcMidnight.plusMinutes(Math.round(minutes)).atOffset(ZoneOffset.UTC).atZoneSameInstant(zone).toLocalDateTime();
    }
}
