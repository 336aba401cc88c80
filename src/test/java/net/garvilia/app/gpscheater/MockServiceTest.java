/*
 * Robolectric tests that drive GPSCheater and GPSMockService together and read the results back
 * from shared preferences, views, notifications and the location manager. TestProviders keeps
 * track of which test providers exist and stores each pushed fix as that provider's last known
 * location, so assertPushed can check both gps and network. The service is started either through
 * the activity's drawer, with bindable handing the activity the same instance, or directly with
 * runService. The service pushes from its own loop thread, so the tests sleep in real time and
 * idle the main looper to let UI updates posted from that thread run. setUp and tearDown reset the
 * locale, the static refusal flag and the server.
 */
package net.garvilia.app.gpscheater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.location.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;

import server.ApiServer;

/** Jobs 2-5 and 18: the position choice, the mock service, its pad and notification actions, the kill switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MockServiceTest.TestProviders.class)
public class MockServiceTest {

    /** Robolectric leaves the test-provider calls empty; this keeps them as the system does. */
    @Implements(LocationManager.class)
    public static class TestProviders extends GpsStatusShadow {
        /**
         * Static, so setUp must reset it; volatile, so the test thread's write is seen by
         * whichever thread adds providers. When it is true, addTestProvider throws a
         * SecurityException.
         */
        static volatile boolean refused = false;
        /**
         * A concurrent set, because the main thread and the service's loop thread can both add and
         * remove providers.
         */
        final Set<String> test = ConcurrentHashMap.newKeySet();

        @Implementation
        protected void addTestProvider(String p, boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, int h, int i) {
            if (refused) throw new SecurityException("not the mock location app");
            test.add(p);
        }
        @Implementation
        protected void setTestProviderEnabled(String p, boolean on) { check(p); setProviderEnabled(p, on); }
        @Implementation
        protected void setTestProviderLocation(String p, Location l) { check(p); setLastKnownLocation(p, new Location(l)); }
        @Implementation
        protected void removeTestProvider(String p) { check(p); test.remove(p); }
        /**
         * Any call for a provider that was never added, or was already removed, fails with an
         * IllegalArgumentException.
         */
        private void check(String p) { if (!test.contains(p)) throw new IllegalArgumentException(p + " is not a test provider"); }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The starting locale is kept so tearDown can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<GPSCheater> ctl;
    private GPSCheater activity;
    private ServiceController<GPSMockService> svc;
    private ApiServer server;

    @Before
    public void setUp() {
        // A fixed locale keeps the decimal point in formatted coordinates such as
        // "48.858400,2.294500".
        Locale.setDefault(Locale.US);
        TestProviders.refused = false;
    }

    @After
    public void tearDown() throws Exception {
        stopService();
        if (server != null) server.stop();
        Locale.setDefault(locale);
    }

    private SharedPreferences prefs() { return app.getSharedPreferences("GPSCheater", Context.MODE_PRIVATE); }

    /**
     * Each double is stored as a long holding its raw bits.
     */
    private void store(String key, double value) { prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).commit(); }

    /**
     * For example, position("lastManual", 10, 20) writes lastManualLat = 10 and lastManualLon =
     * 20.
     */
    private void position(String prefix, double lat, double lon) { store(prefix + "Lat", lat); store(prefix + "Lon", lon); }

    private GpsCheaterSettings saved() { GpsCheaterSettings s = new GpsCheaterSettings(app); s.loadAll(); return s; }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void launch() {
        ctl = Robolectric.buildActivity(GPSCheater.class).setup();
        activity = ctl.get();
        idle();
    }

    private MenuItem startStop() { return activity.navView.getMenu().findItem(R.id.nav_startstop); }

    private String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    private int color() { return ((TextView) activity.findViewById(R.id.start_status)).getCurrentTextColor(); }

    /** The service the system would create for the activity's startService / bindService. */
    private GPSMockService bindable() {
        svc = Robolectric.buildService(GPSMockService.class).create();
        // Hands this instance's binder to the activity's bindService, so the activity and the test
        // share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSMockService.class), svc.get().onBind(null));
        return svc.get();
    }

    /** Drawer start: the activity starts and binds the service. */
    private GPSMockService drawerStart() {
        bindable();
        // The shadow only records the start request; the next lines deliver it to svc by hand.
        activity.a(startStop());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GPSMockService.class.getName(), started.getComponent().getClassName());
        svc.withIntent(started).startCommand(0, 1);
        idle();
        return svc.get();
    }

    private GPSMockService runService() {
        svc = Robolectric.buildService(GPSMockService.class).create().startCommand(0, 1);
        return svc.get();
    }

    private void stopService() throws InterruptedException {
        // Besides destroying the service, this clears the static isRunning flag, so the next
        // launch or test does not see a running service.
        if (svc != null) svc.destroy();
        svc = null;
        GPSMockService.isRunning = false;
        Thread.sleep(150); // the loop thread ends at its next tick
    }

    private static LocationManager lm(Context c) { return (LocationManager) c.getSystemService(Context.LOCATION_SERVICE); }

    private static TestProviders providers(Context c) { return (TestProviders) Shadow.extract(lm(c)); }

    private static void assertPushed(Context c, double lat, double lon) {
        // Both the gps and the network provider must hold the position, to within 1e-9 degrees.
        for (String p : new String[] {"gps", "network"}) {
            Location l = lm(c).getLastKnownLocation(p);
            assertNotNull(p, l);
            assertEquals(p, lat, l.getLatitude(), 1e-9);
            assertEquals(p, lon, l.getLongitude(), 1e-9);
        }
    }

    private void notificationAction(String action) {
        // Delivers the notification action as a new start command with start id 2.
        svc.withIntent(new Intent(app, GPSMockService.class).setAction(action)).startCommand(0, 2);
    }

    private static String text(Notification n) { return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(); }

    private String notificationText() {
        return text(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(GPSMockService.notificationId));
    }

    private static void touch(View v, int action, float x, float y) { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)); }

    private static View pad(GPSMockService m, int id) {
        View v = m.dpadView.findViewById(id);
        // Lays the pad out at 192 × 64, so each third is 64 px wide: x below 64 is the left third
        // and x above 128 is the right third.
        v.layout(0, 0, 192, 64);
        return v;
    }

    private static void tap(View v, float fraction) {
        // y = 10 lies inside the 64 px row; a fraction of 0.9 touches x = 172.8.
        touch(v, MotionEvent.ACTION_DOWN, fraction * 192, 10);
        touch(v, MotionEvent.ACTION_UP, fraction * 192, 10);
    }

    private void gpsFix(GPSMockService m, double lat, double lon) {
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // simulateLocation delivers the fix to registered listeners, and idling runs the UI work
        // they post.
        shadowOf(lm(m)).simulateLocation(fix);
        idle();
    }

    /** Metres north in degrees, as the service computes them. */
    private static double degrees(float metres) { return (metres / 6378137.0F) * (180D / Math.PI); }

    @Test
    public void job2_chosenModeIsSavedAndMockedByTheNextService() throws Exception {
        // Each stored position is different, so the pushed position shows which mode was used.
        position("lastManual", 10, 20);
        position("lastMap", 30, 40);
        position("lastGPS", 50, 60);
        position("lastMock", -10, -20);
        launch();
        int[] ids = {R.id.start_mode_manual, R.id.start_mode_gps, R.id.start_mode_map, R.id.start_mode_last_gps, R.id.start_mode_last_mock};
        // each run stores its position as the last mock, so the order decides what "last mock" is
        double[][] expected = {{10, 20}, {0, 0} /* GPS without location permission */, {30, 40}, {50, 60}, {-10, -20}};
        // The last-mock mode runs first, while lastMock still holds -10, -20; each later run
        // overwrites lastMock with its own position.
        for (int mode : new int[] {4, 3, 2, 1, 0}) {
            ((RadioButton) activity.findViewById(ids[mode])).performClick();
            assertEquals(mode, saved().getLastMode());
            // Started without the activity, so the service picks its mode only from the saved
            // preferences.
            GPSMockService m = runService();
            assertPushed(m, expected[mode][0], expected[mode][1]);
            stopService();
        }
    }

    @Test
    public void job3_drawerStartsAndStopsMocking() throws Exception {
        position("lastManual", 48.8584, 2.2945);
        launch();
        GPSMockService m = drawerStart();
        // Drawer start makes the service run in the foreground with the started notification.
        assertEquals(app.getString(R.string.notif_started), text(shadowOf(m).getLastForegroundNotification()));
        assertEquals(app.getString(R.string.menu_stopsvc), startStop().getTitle().toString());
        // A later timestamp after 300 ms shows that the loop pushes again by itself.
        long first = lm(m).getLastKnownLocation("gps").getTime();
        Thread.sleep(300);
        idle();
        assertTrue("pushed again on the timer", lm(m).getLastKnownLocation("gps").getTime() > first);
        assertPushed(m, 48.8584, 2.2945);
        assertEquals(app.getString(R.string.status_running), text(R.id.start_status));
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32), color());
        // The last-mock value has six decimals in the US locale.
        assertEquals("48.858400,2.294500", text(R.id.start_last_mock_value));
        assertEquals(app.getString(R.string.status_mocking), text(R.id.start_status_detail));

        activity.a(startStop());
        assertEquals(GPSMockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        stopService(); // the system ends the stopped service
        idle();
        // On the way down, the service removed every test provider it had added.
        assertTrue(providers(m).test.isEmpty());
        assertEquals(app.getString(R.string.status_stopped), text(R.id.start_status));
        assertEquals(app.getString(R.string.menu_startsvc), startStop().getTitle().toString());

        // stop and start again within one refresh interval: the stopped service's loop ends
        prefs().edit().putInt("settRefresh", 500).commit();
        GPSMockService old = runService();
        Thread.sleep(100);
        svc.destroy();
        long last = old.lastLocation.getTime();
        runService();
        Thread.sleep(700);
        // The old service's location time stayed fixed while a new service ran, so the destroyed
        // service's loop really stopped.
        assertEquals(last, old.lastLocation.getTime());
    }

    @Test
    public void job3_waitsForAGpsFixThenMocksItInGpsMode() throws Exception {
        // With the fine-location permission, GPS mode can wait for real fixes instead of pushing
        // 0, 0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Mode 1 is the index of start_mode_gps.
        prefs().edit().putInt("lastMode", 1).putBoolean("settWaitGPS", false).commit(); // GPS mode waits anyway
        launch();
        GPSMockService m = drawerStart();
        assertEquals(app.getString(R.string.status_waiting), text(R.id.start_status));
        assertEquals(Color.rgb(0xC0, 0x90, 0x00), color());
        // Nothing is pushed before the first fix arrives.
        assertNull(lm(m).getLastKnownLocation("network"));

        gpsFix(m, 52.52, 13.405);
        // The fix is saved as the last GPS position.
        assertEquals(52.52, saved().getLastGpsLat(), 1e-9);
        assertEquals(13.405, saved().getLastGpsLon(), 1e-9);
        assertEquals(app.getString(R.string.status_running), text(R.id.start_status));
        assertEquals("52.520000,13.405000", text(R.id.start_last_gps_value));
        assertPushed(m, 52.52, 13.405);

        activity.onBackPressed(); // Back on the start screen while mocking ends the activity
        Thread.sleep(100);
        // Finishes the activity's whole lifecycle; the service must outlive it.
        ctl.pause().stop().destroy();
        Thread.sleep(200);
        idle();
        assertTrue(GPSMockService.isRunning);
    }

    @Test
    public void job3_refusedMockPositionIsShown() throws Exception {
        // From now on, addTestProvider throws.
        TestProviders.refused = true;
        launch();
        drawerStart();
        // Gives the loop thread time to try pushing and post its status.
        Thread.sleep(200);
        idle();
        assertEquals(app.getString(R.string.status_mock_forbidden), text(R.id.start_status_detail));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_mock_problem).getVisibility());
        // The refusal is stored as permission provider 2.
        assertEquals(2, saved().getPermissionProvider());
    }

    @Test
    public void job4_padTapsMoveByTheStepAndDrag() throws Exception {
        position("lastManual", 10, 20);
        GPSMockService m = runService();
        // Per the taps below, dpad_b is the middle row and dpad_a is the up row.
        View middle = pad(m, R.id.dpad_b), up = pad(m, R.id.dpad_a);
        // The east step is divided by cos(latitude): 4.49e-5 / cos 10° ≈ 4.56e-5 degrees.
        double dLon = degrees(5) / Math.cos(Math.toRadians(10));
        tap(middle, 0.9f); // east third
        assertEquals(20 + dLon, m.longitude, 1e-9);
        // Touching x = 19.2 moves west by the same step and brings the longitude back to 20.
        tap(middle, 0.1f); // west third
        assertEquals(20, m.longitude, 1e-9);
        tap(up, 0.1f); // only the middle third of the up row reacts
        assertEquals(10, m.latitude, 1e-12);
        tap(up, 0.5f);
        assertEquals(10 + degrees(5), m.latitude, 1e-9);
        assertEquals(20, m.longitude, 1e-9);
        // Waits for the loop to push the moved position.
        Thread.sleep(200);
        assertPushed(m, m.latitude, m.longitude);

        touch(middle, MotionEvent.ACTION_DOWN, 96, 10); // the middle drags the pad
        touch(middle, MotionEvent.ACTION_MOVE, 146, 60);
        // The drag from (96, 10) to (146, 60) moves the pad by 50 in both directions, starting
        // from 0.
        assertEquals(50, m.layoutParams.x);
        assertEquals(50, m.layoutParams.y);
        touch(middle, MotionEvent.ACTION_DOWN, 146, 10);
        touch(middle, MotionEvent.ACTION_MOVE, 76, -50); // past the left and top edges
        // The drag from (146, 10) to (76, -50) would give -20 and -10, so both are clamped to 0.
        assertEquals(0, m.layoutParams.x);
        assertEquals(0, m.layoutParams.y);

        stopService();
        // Landscape qualifiers change the screen bounds that the next service clamps against.
        RuntimeEnvironment.setQualifiers("land"); // started with the phone held sideways
        m = runService();
        middle = pad(m, R.id.dpad_b);
        touch(middle, MotionEvent.ACTION_DOWN, 96, 10);
        touch(middle, MotionEvent.ACTION_MOVE, 1096, 1010); // past the right and bottom edges
        // The clamp keeps the whole pad inside the screen: each bound is the screen size minus the
        // pad's size.
        assertEquals(470 - m.dpadView.getWidth(), m.layoutParams.x);
        assertEquals(320 - m.dpadView.getHeight(), m.layoutParams.y);
    }

    @Test
    public void job4_continuousPadSteersWhileHeld() throws Exception {
        position("lastManual", 10, 20);
        // The key is spelled as the app stores it.
        prefs().edit().putBoolean("settDPadContinous", true).commit();
        GPSMockService m = runService();
        View middle = pad(m, R.id.dpad_b);
        // x = 170 is in the right third, and holding it steers east.
        touch(middle, MotionEvent.ACTION_DOWN, 170, 10);
        Thread.sleep(400);
        assertTrue(m.longitude > 20); // step * refresh seconds on each tick
        assertEquals(10, m.latitude, 1e-12);
        // After release, the longitude must stop changing.
        touch(middle, MotionEvent.ACTION_UP, 170, 10);
        Thread.sleep(100);
        double released = m.longitude;
        Thread.sleep(200);
        assertEquals(released, m.longitude, 1e-12);
    }

    @Test
    public void job4_padHidesAfterAMinuteWithoutFullVersion() throws Exception {
        prefs().edit().putBoolean("fv", true).commit();
        GPSMockService m = runService();
        // Sets the elapsed time 10 ms short of a minute, so the next ticks pass the minute while
        // the full-version flag is still true.
        m.elapsedMillis = 59990;
        Thread.sleep(200);
        idle();
        assertEquals(View.VISIBLE, m.dpadView.getVisibility());
        prefs().edit().putBoolean("fv", false).commit();
        // Reloads the settings, so the next tick sees that there is no full version and hides the
        // pad.
        m.resetSettings(); // the purchase check found no full version
        Thread.sleep(200);
        idle();
        assertEquals(View.GONE, m.dpadView.getVisibility());
    }

    @Test
    public void job5_notificationBookmarkSavesThePositionUpToThree() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        GPSMockService m = drawerStart(); // waiting for a fix
        String started = app.getString(R.string.notif_started) + " - ";
        notificationAction("bookmark");
        assertEquals(started + app.getString(R.string.notif_bookmark_no_location), notificationText());
        File file = new File(app.getFilesDir(), "bookmarks.json");
        // Without a position, no bookmarks file is written.
        assertFalse(file.exists());

        gpsFix(m, 41.9, 12.5);
        // Shows the bookmark list, so the reload after each save can be checked.
        activity.showBookmarks();
        idle();
        for (int i = 1; i <= 3; i++) {
            notificationAction("bookmark");
            assertTrue(notificationText().endsWith(app.getString(R.string.notif_bookmark_saved)));
            assertEquals(i, activity.bookmarks.bookmarks.size()); // the activity's list reloaded
        }
        // A fourth save is refused once three bookmarks exist.
        notificationAction("bookmark");
        assertEquals(started + app.getString(R.string.notif_too_many_bookmarks), notificationText());
        idle();
        // The list on screen shows exactly the three saved bookmarks.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.bookmarks_recyclerview)).getChildCount());
        JSONArray saved = new JSONObject(new String(Files.readAllBytes(file.toPath()))).getJSONArray("bookmarks");
        assertEquals(3, saved.length());
        // The third saved entry holds the GPS fix.
        assertEquals(41.9, saved.getJSONObject(2).getDouble("Latitude"), 1e-9);
        assertEquals(12.5, saved.getJSONObject(2).getDouble("Longitude"), 1e-9);
    }

    @Test
    public void job5_resetPadMovesThePadHome() throws Exception {
        GPSMockService m = runService();
        // Moves the pad away from 0, 0 so the reset can be seen.
        m.layoutParams.x = 80;
        m.layoutParams.y = 120;
        notificationAction("resetpad");
        assertEquals(0, m.layoutParams.x);
        assertEquals(0, m.layoutParams.y);
    }

    @Test
    public void job18_killSwitchOnTenthLaunchStopsPushing() throws Exception {
        server = ApiServer.start(ApiServer.DEFAULT_PORT);
        prefs().edit().putBoolean("fv", true).commit();
        SharedPreferences ks = app.getSharedPreferences("ks_app", 0);
        launch();
        Thread.sleep(500);
        // The first launch makes no kill-switch request and counts itself as launch 1.
        assertEquals(0, server.hits("killswitch.php"));
        assertEquals(1, ks.getLong("launch_count", -1));

        GPSMockService m = bindable();
        svc.startCommand(0, 1);
        long first = lm(m).getLastKnownLocation("gps").getTime();
        Thread.sleep(150);
        assertTrue(lm(m).getLastKnownLocation("gps").getTime() > first);
        // A count of 9 makes the next launch the tenth.
        ks.edit().putLong("launch_count", 9).commit();
        launch(); // binds the running service
        // Polls for at most 5 s until the kill-switch request arrives.
        for (int i = 0; i < 50 && server.hits("killswitch.php") == 0; i++) Thread.sleep(100);
        assertEquals(1, server.hits("killswitch.php"));
        Thread.sleep(300);
        idle();
        // The new activity is bound to the service that was already running.
        assertSame(m, activity.mockService);
        assertTrue(prefs().getBoolean("ks", false));
        // The kill switch sets the ks flag and resets the launch counter to 0.
        assertEquals(0, ks.getLong("launch_count", -1));
        // After a short settle, the last push time must stay the same.
        Thread.sleep(100);
        long last = lm(m).getLastKnownLocation("gps").getTime();
        Thread.sleep(300);
        assertEquals("no position pushed after KILL", last, lm(m).getLastKnownLocation("gps").getTime());
    }
}
