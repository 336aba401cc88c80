/*
 * Drives GPSCheater's screens in Robolectric through clicks, typed text and IME actions, and
 * checks toasts, view texts and values read back from storage. start builds and resumes the
 * activity into ctl and act; click and clickRow idle the main looper after each click so posted
 * work such as fragment changes is done before the next assertion, while type sets text without
 * idling. Stored values are read through a freshly loaded GpsCheaterSettings and bookmarks.json
 * through a new BookmarkList, so assertions see what was saved rather than the activity's memory.
 * Preferences and bookmarks are written before start because the screens read them when they open.
 */
package net.garvilia.app.gpscheater;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import net.garvilia.app.gpscheater.bookmarks.Bookmark;
import net.garvilia.app.gpscheater.bookmarks.BookmarkList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static net.garvilia.app.gpscheater.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-11 and 14: the manual, map, bookmarks, edit, pick, settings and permissions screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<GPSCheater> ctl;
    private GPSCheater act;

    @After
    public void tearDown() {
        // GPSMockService.isRunning is static, so a test that set it and failed before clearing it
        // would otherwise leave it true for later tests.
        GPSMockService.isRunning = false;
        // ctl stays null when a test fails before start.
        if (ctl != null) ctl.pause().stop().destroy();
    }

    private void start() {
        ctl = Robolectric.buildActivity(GPSCheater.class).setup();
        act = ctl.get();
        // setup() drives the activity from create through resume; idle then runs what those steps
        // posted.
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void click(int id) {
        // performClick runs the listener at once; the idle after it finishes any work the listener
        // posted.
        act.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String s) {
        EditText e = act.findViewById(id);
        // Fails if the field cannot take focus, for instance when its form is not on screen.
        assertTrue(e.requestFocus());
        shadowOf(act).setCurrentFocus(e); // Robolectric keeps the activity's current focus itself
        // No idle follows, yet tests read converted values straight after (metres to yards), so
        // the text watchers run inside setText.
        e.setText(s);
    }

    private String text(int id) { return ((TextView) act.findViewById(id)).getText().toString(); }

    /**
     * Only the latest toast is compared, so an older toast with the same text could satisfy it;
     * see the reset before the limit check.
     */
    private void assertToast(int id) { assertEquals(act.getString(id), ShadowToast.getTextOfLatestToast()); }

    /**
     * A new instance loaded from storage shows what was saved, not what the activity holds.
     */
    private GpsCheaterSettings stored() {
        GpsCheaterSettings s = new GpsCheaterSettings(app);
        s.loadAll();
        return s;
    }

    private static Bookmark bookmark(String name, double lat, double lon) {
        Bookmark b = new Bookmark();
        b.name = name;
        b.latitude = lat;
        b.longitude = lon;
        // Fixed altitude 12 and bearing 30 appear on the manual form as "12.00" and "30.000000"
        // once a bookmark is picked.
        b.altitude = 12;
        b.bearing = 30;
        return b;
    }

    private void storeBookmarks(Bookmark... bs) {
        BookmarkList l = new BookmarkList(app);
        for (Bookmark b : bs) l.add(b);
        // The file must be written before start so the screens list these bookmarks.
        assertTrue(l.save());
    }

    private ArrayList<Bookmark> fileBookmarks() { // bookmarks.json as read back
        BookmarkList l = new BookmarkList(app);
        l.load();
        return l.bookmarks;
    }

    /**
     * getChildAt(n) matches list position n only while every row is laid out, which holds for the
     * short lists used here.
     */
    private ViewGroup rows(int id) { return act.findViewById(id); }

    private void clickRow(int id, int row, int buttonId) {
        rows(id).getChildAt(row).findViewById(buttonId).performClick();
        idle();
    }

    // Stored values for the "from GPS / mock" buttons.
    private void storeSamples() {
        GpsCheaterSettings s = new GpsCheaterSettings(app);
        s.setLastGpsLat(10.5); s.saveLastGpsLat();
        s.setLastGpsLon(20.25); s.saveLastGpsLon();
        s.setLastMockLat(-33.5); s.saveLastMockLat();
        s.setLastMockLon(151.2); s.saveLastMockLon();
        s.setLastSampledAltitude(100); s.saveLastSampledAltitude();
        s.setLastSampledBearing(45); s.saveLastSampledBearing();
    }

    // ---- Job 6 ----

    @Test
    public void manualChecksInOrderConvertsHeightsAndSaves() {
        start();
        click(start_manual_btn);
        // Latitude 95, longitude 180.5 and bearing 360.5 are all out of range, yet only
        // toast_lat_wrong appears, so latitude is checked first.
        type(manual_latitude_edit, "95");
        type(manual_longitude_edit, "180.5");
        type(manual_bearing_edit, "360.5");
        click(manual_select_btn);
        assertToast(R.string.toast_lat_wrong);
        // After 45.5 the field is emptied, yet the next failure is on longitude and 45.5 is what
        // ends up stored, so an emptied field keeps the last value typed.
        type(manual_latitude_edit, "45.5");
        type(manual_latitude_edit, "");
        click(manual_select_btn);
        assertToast(R.string.toast_lon_wrong);
        // A comma is taken as the decimal mark: "7,25" is stored as 7.25.
        type(manual_longitude_edit, "7,25");
        click(manual_select_btn);
        // Bearing 360.5 is rejected here while 360 passes below, so 360 is an allowed upper value.
        assertToast(R.string.toast_bearing_wrong);
        assertNotNull(act.manualEditFragment);

        type(manual_height_edit, "100");
        // 100 m / 0.9144 = 109.361 yd, shown with two decimals.
        assertEquals("109.36", text(manual_height_yards_edit));
        type(manual_height_yards_edit, "10.936");
        // 10.936 yd × 0.9144 = 9.99988 m, shown as "10.00"; the stored altitude below is exactly
        // 10.0, so it is taken from this rounded text.
        assertEquals("10.00", text(manual_height_edit));
        type(manual_bearing_edit, "360");
        click(manual_select_btn);

        GpsCheaterSettings s = stored();
        assertEquals(45.5, s.getLastManualLat(), 1e-9);
        assertEquals(7.25, s.getLastManualLon(), 1e-9);
        assertEquals(10.0, s.getLastManualAltitude(), 1e-9);
        assertEquals(360.0, s.getLastManualBearing(), 1e-9);
        // A successful select closes the form and returns to the start screen.
        assertNull(act.manualEditFragment);
        assertNotNull(act.findViewById(start_manual_btn));
    }

    @Test
    public void manualFillsFromGpsAndMockAndAddsBookmarkUpToLimit() {
        storeSamples();
        storeBookmarks(bookmark("A", 1, 2), bookmark("B", 3, 4));
        start();
        click(start_manual_btn);
        click(manual_fromgps_btn);
        // Coordinates and bearing are shown with six decimals and height with two.
        assertEquals("10.500000", text(manual_latitude_edit));
        assertEquals("20.250000", text(manual_longitude_edit));
        assertEquals("100.00", text(manual_height_edit));
        assertEquals("45.000000", text(manual_bearing_edit));
        click(manual_frommock_btn);
        assertEquals("-33.500000", text(manual_latitude_edit));
        assertEquals("151.200000", text(manual_longitude_edit));

        click(manual_add_btn);
        // The editor opens filled from the form's current mock values.
        assertNotNull(act.bookmarkEditFragment);
        assertEquals("-33.500000", text(bookmark_edit_latitude_edit));
        assertEquals("151.200000", text(bookmark_edit_longitude_edit));
        type(bookmark_edit_name_edit, "Sydney");
        click(bookmark_edit_save_btn);
        // The new bookmark is appended after A and B, at index 2.
        assertEquals(3, fileBookmarks().size());
        assertEquals("Sydney", fileBookmarks().get(2).name);
        String shown = text(manual_latitude_edit); // back on the form: Select saves what it shows
        click(manual_select_btn);
        assertEquals(shown, String.format(Locale.US, "%.6f", stored().getLastManualLat()));
        click(start_manual_btn);

        // Cleared so the assertion can only match a toast shown by the next click.
        ShadowToast.reset();
        // Three bookmarks are stored now and add is refused, while it worked with two.
        click(manual_add_btn);
        assertToast(R.string.notif_too_many_bookmarks);
        assertNull(act.bookmarkEditFragment);

        // The stored full-version flag lifts the limit.
        ctl.pause().stop().destroy();
        app.getSharedPreferences("GPSCheater", 0).edit().putBoolean("fv", true).commit();
        start();
        click(start_manual_btn);
        click(manual_add_btn);
        assertNotNull(act.bookmarkEditFragment);
    }

    // ---- Job 7 ----

    @Test
    public void mapTapPicksPointSelectSavesAddEditsAndPickCentres() {
        storeBookmarks(bookmark("Paris", 48.8566, 2.3522));
        GpsCheaterSettings s = new GpsCheaterSettings(app);
        s.setLastMapLat(10); s.saveLastMapLat();
        s.setLastMapLon(20); s.saveLastMapLon();
        start();
        click(start_map_btn);
        // Without location permission the toast appears, yet the map screen still opens and shows
        // the stored 10,20 as its point.
        assertToast(R.string.toast_no_permission);
        assertEquals("10.000000,20.000000", text(map_last_gps_value));
        act.onBackPressed();
        idle();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(start_map_btn);
        View map = act.findViewById(gmapview);
        // A quarter of the width and height from the top-left corner lies above and left of the
        // centre, hence north-west of it.
        float x = map.getWidth() / 4f, y = map.getHeight() / 4f;
        // A down and an up at the same spot make a tap that picks the point under it.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        String picked = text(map_last_gps_value); // north-west of the stored centre
        String[] ll = picked.split(",");
        assertTrue(Double.parseDouble(ll[0]) > 10 && Double.parseDouble(ll[1]) < 20);
        click(map_select_btn);
        s = stored();
        // Select stores the picked point; both sides are compared at six decimals.
        assertEquals(ll[0], String.format(Locale.US, "%.6f", s.getLastMapLat()));
        assertEquals(ll[1], String.format(Locale.US, "%.6f", s.getLastMapLon()));
        assertNull(act.mapEditFragment);

        click(start_map_btn);
        // Reopening the map shows the point last selected.
        assertEquals(picked, text(map_last_gps_value));
        click(map_add_btn);
        assertNotNull(act.bookmarkEditFragment);
        assertEquals(ll[0], text(bookmark_edit_latitude_edit));
        assertEquals(ll[1], text(bookmark_edit_longitude_edit));
        // Cancel leaves the editor and returns to the map.
        click(bookmark_edit_cancel_btn);

        click(map_bookmark_btn);
        // Picking Paris from the list centres the map on it, shown as 48.856600,2.352200.
        clickRow(bookmark_pick_recyclerview, 0, bookmark_pick_select);
        assertEquals("48.856600,2.352200", text(map_last_gps_value));
        act.findViewById(gmapview).performClick(); // a tap at the centre picks the camera target
        assertEquals("48.856600,2.352200", text(map_last_gps_value));
        map = act.findViewById(gmapview);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        picked = text(map_last_gps_value);
        click(map_add_btn);
        type(bookmark_edit_name_edit, "Tapped");
        click(bookmark_edit_save_btn);
        // After saving a bookmark the map screen comes back with the tapped point unchanged.
        assertEquals(picked, text(map_last_gps_value));
    }

    // ---- Job 8 ----

    @Test
    public void bookmarksListNewModifyAndDelete() {
        storeSamples();
        storeBookmarks(bookmark("A", 1, 2), bookmark("B", 3, 4), bookmark("C", 5, 6));
        start();
        click(start_bookmarks_btn);
        // Rows follow file order, so row 1 is B.
        View row = rows(bookmarks_recyclerview).getChildAt(1);
        assertEquals(3, rows(bookmarks_recyclerview).getChildCount());
        assertEquals("B", ((TextView) row.findViewById(txtBookmarkName)).getText().toString());
        assertEquals("3.000000,4.000000", ((TextView) row.findViewById(txtBookmarkLocation)).getText().toString());

        // With three bookmarks already stored, new-from-GPS is refused just like add on the manual
        // form.
        click(bookmarks_gps);
        assertToast(R.string.notif_too_many_bookmarks);
        assertNull(act.bookmarkEditFragment);

        ctl.pause().resume(); // the list keeps working after the app comes back to the front
        idle();
        // Deleting row 1 removes B from the list and from the file, keeping A then C in order.
        clickRow(bookmarks_recyclerview, 1, imgBookmarkDelete);
        assertEquals(2, rows(bookmarks_recyclerview).getChildCount());
        ArrayList<Bookmark> file = fileBookmarks();
        assertEquals(2, file.size());
        assertEquals("A", file.get(0).name);
        assertEquals("C", file.get(1).name);

        // Down to two bookmarks, the GPS button opens the editor filled with the stored GPS
        // sample, bearing included.
        click(bookmarks_gps);
        assertEquals("10.500000", text(bookmark_edit_latitude_edit));
        assertEquals("20.250000", text(bookmark_edit_longitude_edit));
        assertEquals("45.000000", text(bookmark_edit_bearing_edit));
        click(bookmark_edit_cancel_btn);
        // The mock button fills only the mock latitude and longitude checked below.
        click(bookmarks_mock);
        assertEquals("-33.500000", text(bookmark_edit_latitude_edit));
        assertEquals("151.200000", text(bookmark_edit_longitude_edit));
        click(bookmark_edit_cancel_btn);

        ctl.pause().resume();
        idle();
        // Row 1 is now C; modifying it edits in place, so the count stays 2.
        clickRow(bookmarks_recyclerview, 1, imgBookmarkModify);
        assertEquals("C", text(bookmark_edit_name_edit));
        assertEquals("5.000000", text(bookmark_edit_latitude_edit));
        type(bookmark_edit_name_edit, "D");
        click(bookmark_edit_save_btn);
        assertEquals(2, fileBookmarks().size());
        assertEquals("D", fileBookmarks().get(1).name);

        // /proc/self/fd lists this process's open descriptors (Linux only); 100 reads that each
        // left the file open would add about 100, well over the 50 allowed.
        int open = new File("/proc/self/fd").list().length; // each read closes bookmarks.json
        for (int i = 0; i < 100; i++) fileBookmarks();
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    // ---- Job 9 ----

    @Test
    public void editChecksInOrderSavesCancelsAndSavesOnDone() {
        start();
        click(start_bookmarks_btn);
        click(bookmarks_gps);
        // The name is checked before any number, so an empty name gives toast_no_name first.
        click(bookmark_edit_save_btn);
        assertToast(R.string.toast_no_name);
        type(bookmark_edit_name_edit, "Home");
        type(bookmark_edit_latitude_edit, "120");
        type(bookmark_edit_longitude_edit, "181");
        type(bookmark_edit_bearing_edit, "-1");
        // Three numbers are bad at once and latitude is reported first.
        click(bookmark_edit_save_btn);
        assertToast(R.string.toast_lat_wrong);
        type(bookmark_edit_latitude_edit, "1.5");
        // "-" does not parse, yet the next failure is on longitude and 1.5 is stored, the same as
        // an emptied field on the manual form.
        type(bookmark_edit_latitude_edit, "-");
        click(bookmark_edit_save_btn);
        assertToast(R.string.toast_lon_wrong);
        type(bookmark_edit_longitude_edit, "2.5");
        click(bookmark_edit_save_btn);
        // Bearing -1 is rejected here and 0 passes below, so 0 is the lowest allowed value.
        assertToast(R.string.toast_bearing_wrong);
        type(bookmark_edit_bearing_edit, "0");
        click(bookmark_edit_save_btn);
        assertNull(act.bookmarkEditFragment);
        // Saving closes the editor and the list shows the new row.
        assertEquals(1, rows(bookmarks_recyclerview).getChildCount());
        Bookmark b = fileBookmarks().get(0);
        assertEquals("Home", b.name);
        assertEquals(1.5, b.latitude, 1e-9);
        assertEquals(2.5, b.longitude, 1e-9);
        clickRow(bookmarks_recyclerview, 0, imgBookmarkModify);
        ctl.pause().resume(); // the editor stays open while the app reloads the bookmarks
        type(bookmark_edit_name_edit, "Home 2");
        click(bookmark_edit_save_btn);
        // The save after pause and resume still updates the same bookmark rather than adding one.
        assertEquals("Home 2", fileBookmarks().get(0).name);

        click(bookmarks_gps);
        type(bookmark_edit_name_edit, "Cancelled");
        click(bookmark_edit_cancel_btn);
        // Cancel discards the typed name: list and file both keep one bookmark.
        assertEquals(1, rows(bookmarks_recyclerview).getChildCount());
        assertEquals(1, fileBookmarks().size());

        click(bookmarks_gps);
        type(bookmark_edit_name_edit, "Done");
        type(bookmark_edit_notes_edit, "by IME");
        ((EditText) act.findViewById(bookmark_edit_notes_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The Done action on the notes field saves like the save button; the new bookmark is
        // appended at index 1.
        assertEquals(2, rows(bookmarks_recyclerview).getChildCount());
        assertEquals("by IME", fileBookmarks().get(1).notes);
    }

    // ---- Job 10 ----

    @Test
    public void pickFillsManualFormAndBackingOutPicksNothing() {
        GpsCheaterSettings s = new GpsCheaterSettings(app);
        s.setLastManualLat(11); s.saveLastManualLat();
        s.setLastManualLon(22); s.saveLastManualLon();
        storeBookmarks(bookmark("A", 1, 2), bookmark("B", 3, 4));
        start();
        click(start_manual_btn);
        click(manual_bookmark_btn);
        assertEquals(2, rows(bookmark_pick_recyclerview).getChildCount());
        // Backing out of the pick list leaves the form with the stored 11 and 22.
        act.onBackPressed();
        idle();
        assertEquals("11.000000", text(manual_latitude_edit));
        assertEquals("22.000000", text(manual_longitude_edit));

        click(manual_bookmark_btn);
        // Row 1 is B, so the form takes 3 and 4 plus the helper's altitude 12 and bearing 30.
        clickRow(bookmark_pick_recyclerview, 1, bookmark_pick_select);
        assertNotNull(act.manualEditFragment);
        assertEquals("3.000000", text(manual_latitude_edit));
        assertEquals("4.000000", text(manual_longitude_edit));
        assertEquals("12.00", text(manual_height_edit));
        assertEquals("30.000000", text(manual_bearing_edit));
        click(manual_select_btn);
        assertEquals(3.0, stored().getLastManualLat(), 1e-9);
        assertEquals(4.0, stored().getLastManualLon(), 1e-9);
    }

    // ---- Job 11 ----

    @Test
    public void settingsChecksSavesAndReloadsDefaults() {
        start();
        GPSMockService.isRunning = true;
        // The flag is set only around this call, so the toast_service_mode check below depends on
        // it being true while settings open.
        act.a(act.navView.getMenu().findItem(nav_settings));
        idle();
        GPSMockService.isRunning = false;
        assertToast(R.string.toast_service_mode);
        // 50 is the refresh value shown before anything is saved, and the one reload defaults
        // restores below.
        assertEquals("50", text(service_refresh_edit));

        type(service_refresh_edit, "24");
        type(motion_still_update_edit, "-1");
        type(motion_step_edit, "0");
        click(settings_saveall_btn);
        // Refresh 24 is rejected and 25 accepted, so 25 is the lowest refresh value; checks run
        // refresh, then still update, then step.
        assertToast(R.string.toast_refresh);
        type(service_refresh_edit, "25");
        click(settings_saveall_btn);
        assertToast(R.string.toast_refresh_still);
        type(motion_still_update_edit, "7");
        click(settings_saveall_btn);
        assertToast(R.string.toast_step);
        // Nothing is stored while any check fails: refresh is still 50 though 25 was valid.
        assertEquals(50, stored().getRefreshInterval());

        type(motion_step_yards_edit, "2.1872");
        // 2.1872 yd × 0.9144 = 1.99998 m, shown as "2.00"; the stored step is exactly 2.0, so it
        // is taken from this text.
        assertEquals("2.00", text(motion_step_edit));
        ((CheckBox) act.findViewById(service_waitfix_check)).setChecked(false);
        ((CheckBox) act.findViewById(various_dpad_continous_check)).setChecked(true);
        click(settings_saveall_btn);
        // A passing save closes settings.
        assertNull(act.settingsFragment);
        GpsCheaterSettings s = stored();
        assertEquals(25, s.getRefreshInterval());
        assertEquals(7, s.getStillUpdate());
        assertEquals(2.0, s.getStep(), 1e-9);
        assertFalse(s.isWaitForGps());
        assertTrue(s.isDPadContinuous());

        act.a(act.navView.getMenu().findItem(nav_settings));
        idle();
        assertEquals("25", text(service_refresh_edit));
        // Reload defaults resets both the form and storage: refresh 50, step 5.0, wait-for-fix on,
        // continuous D-pad off.
        click(settings_reload_defaults_btn);
        assertEquals("50", text(service_refresh_edit));
        assertTrue(((CheckBox) act.findViewById(service_waitfix_check)).isChecked());
        s = stored();
        assertEquals(50, s.getRefreshInterval());
        assertEquals(5.0, s.getStep(), 1e-9);
        assertTrue(s.isWaitForGps());
        assertFalse(s.isDPadContinuous());
    }

    // ---- Job 14 ----

    private void status(int descId, int textId, int colorId, int buttonId, int visibility) {
        // Checks one status line's text and colour and whether its button is shown.
        TextView desc = act.findViewById(descId);
        assertEquals(act.getString(textId), desc.getText().toString());
        assertEquals(act.getColor(colorId), desc.getCurrentTextColor());
        assertEquals(visibility, act.findViewById(buttonId).getVisibility());
    }

    @Test
    public void permissionsShowStatusesAndButtonsAct() {
        // Location and overlay already asked once, so the start asks nothing.
        app.getSharedPreferences("GPSCheater", 0).edit().putInt("permissionLocation", 2)
                .putInt("permissionOverlay", 2).putInt("permissionProvider", 2).commit();
        // Overlay permission and developer options both start off, so those rows show their error
        // states.
        ShadowSettings.setCanDrawOverlays(false);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        start();
        ShadowActivity sa = shadowOf(act);
        // The stored prompt values keep start from requesting any permission.
        assertNull(sa.getLastRequestedPermission());
        GPSMockService.isRunning = true;
        android.widget.Toolbar tb = act.findViewById(toolbar);
        // With the service flag set, opening permissions stops GPSMockService and shows
        // toast_service_stopped.
        act.onOptionsItemSelected(tb.getMenu().findItem(action_permission));
        idle();
        assertToast(R.string.toast_service_stopped);
        assertEquals(GPSMockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        int alert = R.color.colorPermissionAlert, ok = R.color.colorPermissionGranted;
        status(permissions_location_desc, R.string.permissions_location_desc_error, alert, permissions_location_btn, View.VISIBLE);
        status(permissions_overlay_desc, R.string.permissions_overlay_desc_error, alert, permissions_overlay_btn, View.VISIBLE);
        // The developer-options button stays hidden even while that row shows an error.
        status(permissions_dev_desc, R.string.permissions_dev_desc_error, alert, permissions_dev_btn, View.GONE);
        status(permissions_mock_desc, R.string.permissions_mock_desc_error, alert, permissions_mock_btn, View.VISIBLE);

        click(permissions_location_btn);
        // The request code recorded here is the one passed back to onRequestPermissionsResult
        // below.
        assertEquals(4321, sa.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow only records the request, so the grant and the result callback are made by
        // hand.
        act.onRequestPermissionsResult(4321, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        status(permissions_location_desc, R.string.permissions_location_desc_ok, ok, permissions_location_btn, View.GONE);

        click(permissions_overlay_btn);
        ShadowActivity.IntentForResult overlay = sa.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(GPSCheater.overlayRequestCode, overlay.requestCode);
        // Overlays are allowed before the result arrives so the screen's recheck sees the new
        // state.
        ShadowSettings.setCanDrawOverlays(true);
        sa.receiveResult(overlay.intent, android.app.Activity.RESULT_OK, null);
        idle();
        status(permissions_overlay_desc, R.string.permissions_overlay_desc_ok, ok, permissions_overlay_btn, View.GONE);

        // With activity checking on, starting an intent that nothing resolves fails, and the app
        // shows permission_devopt_launch_failed.
        shadowOf(app).checkActivities(true);
        click(permissions_mock_btn);
        assertToast(R.string.permission_devopt_launch_failed);
        shadowOf(app).checkActivities(false);
        // With checking off the developer settings screen starts and 3 is stored as the provider
        // value.
        click(permissions_mock_btn);
        assertEquals(3, stored().getPermissionProvider());
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", sa.getNextStartedActivity().getAction());

        // Back from the developer settings: the screen shows the new statuses.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        ctl.pause().resume();
        idle();
        status(permissions_dev_desc, R.string.permissions_dev_desc_ok, ok, permissions_dev_btn, View.GONE);
        // The mock row then shows the restart text in colorPrimaryDarkText with its button hidden.
        status(permissions_mock_desc, R.string.permissions_mock_desc_restart, R.color.colorPrimaryDarkText, permissions_mock_btn, View.GONE);
    }
}
