/*
 * Exercises the POI and about-us gadgets through their lists, detail screens and maps, building
 * each started activity from the captured intent. Before each test a DirectionsServer is started
 * and its URL is published as the directions.api.url system property. After each test the server
 * is stopped and the property cleared, so route requests from the about-us screen reach a live
 * server. Maps are reached through getMapAsync in the map helper, which waits for the callback,
 * and markers are looked up by title. Permission grants, the last known location and the network
 * state are set on Robolectric shadows to steer each case.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.handled;
import static com.lannoren.appmakerstorenative.BackendRule.nextStarted;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.lannoren.appmakerstorenative.gadgets.poi.PoiDetailFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import backend.DirectionsServer;

/** The POI and about-us gadgets: lists, details and maps, and the route to the nearest location. */
@RunWith(RobolectricTestRunner.class)
public class MapGadgetsTest {

    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * Started in startDirections and stopped in stopDirections, so each test gets its own server.
     */
    private DirectionsServer directions;

    @Before
    public void startDirections() throws Exception {
        directions = DirectionsServer.start();
        // Set before any gadget is opened. stopDirections clears it again, so no later test
        // inherits the address of a stopped server.
        System.setProperty("directions.api.url", directions.url());
    }

    @After
    public void stopDirections() {
        directions.stop();
        System.clearProperty("directions.api.url");
    }

    @Test
    public void thePoiListIsSearchedAndAPoiShowsItsButtonsAndIsShared() throws Exception {
        GadgetActivity poi = backend.openGadget("poi");
        RecyclerView list = poi.findViewById(R.id.recyclerView);
        // Two POIs come from the backend. The query "old" must narrow the list to one, which is
        // then waited for.
        awaitMain(() -> list.getAdapter().getItemCount() == 2);
        Toolbar bar = poi.findViewById(android.support.v7.appcompat.R.id.action_bar);
        ((SearchView) bar.getMenu().getItem(0).getActionView()).setQuery("old", false);
        awaitMain(() -> list.getAdapter().getItemCount() == 1);

        rowWithText(list, "Harbour Cafe Old Town").performClick();
        GadgetActivityNoActionBar detail = Robolectric.buildActivity(GadgetActivityNoActionBar.class, nextStarted()).setup().get();
        assertEquals("Harbour Cafe Old Town",
                ((CollapsingToolbarLayout) detail.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        // The visibility of six buttons is collected in the order of the ids array, so one
        // assertion shows which contact buttons this POI gets.
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[] {R.id.facebook, R.id.sms, R.id.youtube, R.id.contacts, R.id.call, R.id.qrcode}) {
            shown.add(detail.findViewById(id).getVisibility());
        }
        assertEquals(List.of(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), shown);
        // Each button's intent is read straight after its click, because nextStarted takes the
        // recorded intents in order.
        detail.findViewById(R.id.youtube).performClick();
        assertEquals("https://www.youtube.com/watch?v=oldtown", nextStarted().getDataString());
        detail.findViewById(R.id.call).performClick();
        assertEquals("tel:+441752000200", nextStarted().getDataString());

        shadowOf(detail).clickMenuItem(R.id.menu_item_share);
        // The started intent carries the send intent in its EXTRA_INTENT extra, as a chooser
        // intent does, so the shared text is read from the inner intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the POI's title followed by a maps search link built from its
        // latitude and longitude, 50.3704 and -4.1391 here.
        assertEquals("Harbour Cafe Old Town https://www.google.com/maps/search/50.3704,-4.1391",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void allPoisAreOnTheMapAndOneOpensWithItsQrCodeAndOnItsOwnMap() throws Exception {
        GadgetActivity poi = backend.openGadget("poi");
        awaitMain(() -> ((RecyclerView) poi.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        shadowOf(poi).clickMenuItem(R.id.open_on_map);
        GadgetActivity all = Robolectric.buildActivity(GadgetActivity.class, nextStarted()).setup().get();
        GoogleMap map = map(all.findViewById(R.id.mapView));
        // The camera is moved only after the map is ready and the POIs are placed, so the last
        // camera update is waited for.
        awaitMain(() -> map.getLastCameraUpdate() != null);
        // The bounds are exactly the two POIs. The south-west corner 50.3655, -4.1427 takes the
        // smaller latitude and the more western longitude, and the north-east corner 50.3704,
        // -4.1391 takes the others.
        assertEquals(new LatLngBounds(new LatLng(50.3655, -4.1427), new LatLng(50.3704, -4.1391)),
                map.getLastCameraUpdate().getBounds());

        map.performInfoWindowClick(marker(map, "Harbour Cafe Quayside"));
        // The Quayside detail intent is kept so it can be reused below with changed args.
        Intent quayside = nextStarted();
        GadgetActivityNoActionBar detail = Robolectric.buildActivity(GadgetActivityNoActionBar.class, quayside).setup().get();
        detail.findViewById(R.id.qrcode).performClick();
        awaitMain(() -> detail.getSupportFragmentManager().findFragmentByTag("QrcodeDialog") != null);

        // Opened to show its QR code, the screen shows one dialog, also once it is recreated.
        Bundle args = quayside.getBundleExtra("args");
        // The flag is set in the detail intent's args bundle, which is then put into a new intent
        // copied from quayside, so this screen opens straight to the QR code.
        args.putBoolean(PoiDetailFragment.ARG_SHOW_QR_CODE, true);
        ActivityController<GadgetActivityNoActionBar> withQr = Robolectric.buildActivity(GadgetActivityNoActionBar.class,
                new Intent(quayside).putExtra("args", args)).setup();
        awaitMain(() -> withQr.get().getSupportFragmentManager().findFragmentByTag("QrcodeDialog") != null);
        // recreate() runs the destroy and re-create cycle with saved state. Idling the main looper
        // lets the posted fragment work finish before the count. If a dialog were shown both on
        // restore and again on create, the count would be two.
        withQr.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, withQr.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> "QrcodeDialog".equals(fragment.getTag())).count());

        shadowOf(detail).clickMenuItem(R.id.open_on_map);
        GadgetActivityNoActionBar one = Robolectric.buildActivity(GadgetActivityNoActionBar.class, nextStarted()).setup().get();
        GoogleMap itsMap = map(one.findViewById(R.id.mapView));
        awaitMain(() -> itsMap.getLastCameraUpdate() != null);
        // A single POI's map centres on its own position, the Quayside coordinates, instead of
        // fitting bounds.
        assertEquals(new LatLng(50.3655, -4.1427), itsMap.getLastCameraUpdate().getTarget());
    }

    @Test
    public void aboutUsShowsItsLocationsOnceAllowedAndAnInfoWindowOpensTheWebsite() throws Exception {
        GadgetActivity aboutUs = backend.openGadget("about_us");
        GoogleMap map = aboutUsMap(aboutUs);
        // The first open asks for the location permission; granting it shows the locations.
        awaitMain(() -> shadowOf(aboutUs).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(aboutUs).getLastRequestedPermission();
        assertEquals(0, map.getMarkers().size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand with the first permission granted and the second denied. The grant is also recorded
        // on the application shadow, so a later permission check agrees with the result.
        aboutUs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // All three locations become markers once the permission is granted.
        awaitMain(() -> map.getMarkers().size() == 3);
        Marker barbican = marker(map, "Barbican");
        assertEquals(new LatLng(50.3676, -4.1337), barbican.getPosition());

        // The view intent for the location's website is passed to BackendRule.handled before the
        // click, and it is the same intent the click is expected to start.
        handled(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.org/barbican")));
        map.performInfoWindowClick(barbican);
        assertEquals("https://www.example.org/barbican", nextStarted().getDataString());
    }

    @Test
    public void theRouteToTheNearestLocationIsDrawnOnlyWithAConnection() throws Exception {
        // The route below is expected to run from this last known GPS position to the Barbican
        // location, at 50.3676, -4.1337.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.3690);
        here.setLongitude(-4.1320);
        here.setTime(System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // openAboutUs grants the permission before opening, so no request has to be answered here.
        GadgetActivity aboutUs = openAboutUs();
        GoogleMap map = aboutUsMap(aboutUs);
        awaitMain(() -> map.getMarkers().size() == 3);

        shadowOf(aboutUs).clickMenuItem(R.id.about_us_nearest);
        awaitMain(() -> map.getPolylines().size() == 1);
        // The first point must be the device position and the last the location chosen. Both are
        // checked to within 1e-5 degrees, since the polyline points come back from the directions
        // server.
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(50.3690, route.get(0).latitude, 1e-5);
        assertEquals(-4.1320, route.get(0).longitude, 1e-5);
        assertEquals(50.3676, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(-4.1337, route.get(route.size() - 1).longitude, 1e-5);

        // Offline the old route stays and no new one is asked for.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(aboutUs).clickMenuItem(R.id.about_us_nearest);
        // Asserted at once, without a wait, because offline the click is expected to change
        // nothing: the earlier polyline stays and no second one is drawn.
        assertEquals(1, map.getPolylines().size());
    }

    /**
     * Granting first means the screen need not ask and shows its locations at once.
     */
    private GadgetActivity openAboutUs() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return backend.openGadget("about_us");
    }

    private static GoogleMap aboutUsMap(GadgetActivity aboutUs) throws InterruptedException {
        // The map view is taken as the first child of the shown fragment's root view.
        return map((MapView) ((ViewGroup) BackendRule.shown(aboutUs).getView()).getChildAt(0));
    }

    private static GoogleMap map(MapView view) throws InterruptedException {
        // A one-element array lets the callback store the map, since a lambda can capture only
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(ready -> map[0] = ready);
        awaitMain(() -> map[0] != null);
        return map[0];
    }

    /**
     * A linear search by title. An AssertionError gives a test failure that names the missing
     * marker, instead of a null pointer later.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }
}
