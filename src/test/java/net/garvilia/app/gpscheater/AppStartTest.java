/*
 * Robolectric tests that start GPSCheater with setup(), run the main looper's pending work, and
 * then check the start screen, options menu, drawer, back and up navigation, dialogs, started
 * intents, rate and cookie prompts, and ad logging. start() records each controller so that
 * tearDown can pause, stop and destroy every activity. tearDown also restores the default locale
 * and turns activity checking off, and stops the local ApiServer when a test started it. The tests
 * share the application's named SharedPreferences and reset the keys they depend on before each
 * start.
 */
package net.garvilia.app.gpscheater;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.android.gms.b.EventLogger;
import com.google.android.gms.b.cq;
import com.google.android.gms.b.iz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 12, 13, 15, 16, 19, 20, 21 and the drawer / options / back navigation. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Every activity built through start() is kept here so tearDown can shut all of them down,
     * even when an assertion fails.
     */
    private final List<ActivityController<GPSCheater>> started = new ArrayList<>();
    /**
     * Saved when the test instance is created and restored in tearDown, because the cookie test
     * changes Locale.setDefault.
     */
    private final Locale locale = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @After
    public void tearDown() {
        for (ActivityController<GPSCheater> c : started) {
            c.pause().stop().destroy();
        }
        // Resets activity checking, which the rate test turns on to make some intents fail to
        // resolve.
        shadowOf(app).checkActivities(false);
        Locale.setDefault(locale);
        if (server != null) {
            server.stop();
        }
    }

    private GPSCheater start() {
        // setup() takes the activity through create, start, resume and visible; the idle() that
        // follows runs work the activity posted while starting.
        ActivityController<GPSCheater> c = Robolectric.buildActivity(GPSCheater.class).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static Toolbar toolbar(GPSCheater a) {
        return (Toolbar) a.findViewById(R.id.toolbar);
    }

    /**
     * Collects only the visible items, in menu order, after pending work has run, so assertions
     * see the current options.
     */
    private static List<Integer> optionIds(GPSCheater a) {
        idle();
        Menu m = toolbar(a).getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) {
                ids.add(m.getItem(i).getItemId());
            }
        }
        return ids;
    }

    private static void option(GPSCheater a, int id) {
        idle();
        a.onOptionsItemSelected(toolbar(a).getMenu().findItem(id));
        idle();
    }

    private static void drawerItem(GPSCheater a, int id) {
        a.a(a.navView.getMenu().findItem(id));
        idle();
    }

    private static void tapNavigationButton(GPSCheater a) {
        Toolbar tb = toolbar(a);
        for (int i = 0; i < tb.getChildCount(); i++) {
            View v = tb.getChildAt(i);
            // The navigation button is the child ImageButton whose content description matches the
            // toolbar's navigation description. It acts as the drawer indicator on the start
            // screen and as the up arrow on child screens.
            if (v instanceof ImageButton && tb.getNavigationContentDescription().equals(v.getContentDescription())) {
                v.performClick();
                idle();
                return;
            }
        }
        fail("no navigation button");
    }

    private static String text(GPSCheater a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean drawerOpen(GPSCheater a) {
        // The drawer counts as open when nav_view is visible.
        return a.findViewById(R.id.nav_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startShowsScreenMenusAndRunsLicenceBillingAdsAndPermissionRequest() throws Exception {
        // A local server receives the licence request, so the test can count its hits.
        server = ApiServer.start(ApiServer.DEFAULT_PORT);
        iz.a().b = null;
        GPSCheater a = start();

        assertEquals(a.getString(R.string.status_stopped), text(a, R.id.start_status));
        assertEquals(a.getString(R.string.app_name), a.getActionBar().getTitle());
        // On the start screen, exactly these five options are visible, in this order.
        assertEquals(Arrays.asList(R.id.action_buy, R.id.action_tutorial, R.id.action_legal,
                R.id.action_permission, R.id.action_privacy), optionIds(a));
        assertFalse(drawerOpen(a));
        Menu nav = a.navView.getMenu();
        // The drawer has seven items, and the second one is titled with the start-service text.
        assertEquals(7, nav.size());
        assertTrue(nav.findItem(R.id.nav_buy).isVisible());
        assertEquals(a.getString(R.string.menu_startsvc), nav.getItem(1).getTitle().toString());

        // Polls up to 100 times, 100 ms apart (about 10 s), because the licence request is sent
        // off the main thread; then exactly one hit is expected.
        for (int i = 0; i < 100 && server.hits("checklicense.php") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, server.hits("checklicense.php"));
        // The wait and idle let the licence answer reach the activity before licenseValid is read;
        // the expected result is false.
        Thread.sleep(500);
        idle();
        assertFalse(a.licenseValid);

        assertFalse(a.purchasingAvailable);
        assertNotNull(iz.a().b);
        // The only permission requested at start is fine location.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void drawerOpensAndRunsItemsChildScreenHidesOptionsAndBackReturns() {
        GPSCheater a = start();
        tapNavigationButton(a);
        assertTrue(drawerOpen(a));
        ViewGroup rows = a.navView;
        View settingsRow = null;
        // Finds the settings row by its title text; if no row matched, settingsRow would stay null
        // and the click would throw.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (a.getString(R.string.title_settings).equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                settingsRow = rows.getChildAt(i);
            }
        }
        settingsRow.performClick();
        idle();
        assertFalse(drawerOpen(a));
        assertNotNull(a.settingsFragment);
        assertNull(a.findViewById(R.id.start_status));
        // A child screen shows no options and turns on the home-as-up arrow.
        assertTrue(optionIds(a).isEmpty());
        assertTrue((a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        a.onBackPressed();
        idle();
        assertEquals(a.getString(R.string.status_stopped), text(a, R.id.start_status));
        // Going back restores the start screen with all five options and without the up arrow.
        assertEquals(5, optionIds(a).size());
        assertEquals(0, a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        tapNavigationButton(a);  // the drawer indicator is back
        assertTrue(drawerOpen(a));
    }

    @Test
    public void tutorialQuestionOpensAndClosesItsAnswer() {
        GPSCheater a = start();
        option(a, R.id.action_tutorial);
        View answer = a.findViewById(R.id.tutorial_setup_a1_layout);
        // Each tap on the question toggles its answer between GONE and VISIBLE.
        assertEquals(View.GONE, answer.getVisibility());
        a.findViewById(R.id.tutorial_setup_q1_title).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        a.findViewById(R.id.tutorial_setup_q1_title).performClick();
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void legalShowsTextAndUpArrowReturns() {
        GPSCheater a = start();
        option(a, R.id.action_legal);
        assertEquals(a.getString(R.string.legal_notice), text(a, R.id.legal_label));
        assertEquals(a.getString(R.string.menu_legal), a.getActionBar().getTitle());
        // On a child screen the navigation button is the up arrow, and tapping it removes the
        // legal text and shows the start screen again.
        tapNavigationButton(a);  // the up arrow
        assertNull(a.findViewById(R.id.legal_label));
        assertEquals(a.getString(R.string.status_stopped), text(a, R.id.start_status));
    }

    @Test
    public void aboutDialogShowsInfoAndLegalTexts() {
        GPSCheater a = start();
        drawerItem(a, R.id.nav_about);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AboutDialog && d.isShowing());
        assertTrue(((TextView) d.findViewById(R.id.info_text)).getText().length() > 0);
        assertTrue(((TextView) d.findViewById(R.id.legal_text)).getText().length() > 0);
    }

    @Test
    public void shareMoreAppsAndPrivacyStartTheirIntents() {
        GPSCheater a = start();
        drawerItem(a, R.id.nav_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share chooser wraps an ACTION_SEND whose text contains the shr_link string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(a.getString(R.string.shr_link)));

        drawerItem(a, R.id.nav_more);
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/dev"));

        option(a, R.id.action_privacy);
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().startsWith("http"));
    }

    @Test
    public void rateDialogOnTenthLaunchAndEachButtonEndsPrompts() {
        SharedPreferences sp = prefs("rate_app");
        // Each of the three buttons is tried in turn. With launch_count at 9, the start is the
        // tenth launch and shows the dialog, and every button must set dontshowagain.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            sp.edit().clear().putLong("launch_count", 9).commit();
            GPSCheater a = start();
            // Checking is on only for the negative button, so its mail intent cannot resolve; that
            // leads to the br_nomail toast asserted below.
            shadowOf(app).checkActivities(button == AlertDialog.BUTTON_NEGATIVE);  // no mail app
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertTrue(shadowOf(d).getTitle().toString().contains(a.getString(R.string.app_name)));
            d.getButton(button).performClick();
            idle();
            shadowOf(app).checkActivities(false);
            assertTrue(sp.getBoolean("dontshowagain", false));
            assertFalse(d.isShowing());
            if (button == AlertDialog.BUTTON_POSITIVE) {
                // The positive button starts a market details link.
                assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://details?id="));
            } else if (button == AlertDialog.BUTTON_NEGATIVE) {
                assertEquals(a.getString(R.string.br_nomail), ShadowToast.getTextOfLatestToast());
            }
        }
        sp.edit().clear().putLong("launch_count", 9).commit();
        start();
        // With checking on, the store link cannot resolve either, yet the dialog still closes.
        shadowOf(app).checkActivities(true); // no app for the store link: the dialog closes
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        last.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(app).checkActivities(false);
        assertFalse(last.isShowing());
        // Even with the count back at 9, dontshowagain stops a new dialog, so the latest dialog is
        // still the old one.
        sp.edit().putLong("launch_count", 9).commit();
        RateAppHelper.maybeShowRateDialog(app);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateRuleNoneBeforeTenthLaunchThenAfterFiveDays() {
        GPSCheater a = start();  // launch 1
        SharedPreferences sp = prefs("rate_app");
        // Calls for launches 2 to 9 raise the count to 9 without showing a dialog.
        for (int launch = 2; launch <= 9; launch++) {
            RateAppHelper.maybeShowRateDialog(a);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(9, sp.getLong("launch_count", 0));

        // A first launch 6 days ago (518,400,000 ms) shows the dialog even at a count of 0, and
        // the count reads 0 afterwards.
        sp.edit().putLong("launch_count", 0)
                .putLong("date_first_launch", System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000).commit();
        RateAppHelper.maybeShowRateDialog(a);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, sp.getLong("launch_count", -1));
    }

    @Test
    public void cookieDialogOnFirstEuStartOnlyAndEitherButtonEndsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SharedPreferences local = prefs("localPreferences");
        ShadowSettings.setCanDrawOverlays(true);

        // "US" is not in the cookie country list, so no dialog is shown, but isFirstRun is still
        // cleared.
        Locale.setDefault(Locale.US);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(local.getBoolean("isFirstRun", true));

        // "DE" is in the list. localPreferences is cleared before each start so that every start
        // counts as a first run and shows the cookie notice.
        Locale.setDefault(Locale.GERMANY);
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            local.edit().clear().commit();
            GPSCheater a = start();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertEquals(a.getString(R.string.cookielaw), shadowOf(d).getMessage().toString());
            d.getButton(button).performClick();
            idle();
            assertFalse(local.getBoolean("isFirstRun", true));
            if (button == AlertDialog.BUTTON_POSITIVE) {
                // The positive button opens the cookieurl link.
                assertEquals(a.getString(R.string.cookieurl), shadowOf(a).getNextStartedActivity().getDataString());
            }
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Pausing and resuming the last activity must not show the notice again, so the latest
        // dialog stays the same object.
        started.get(started.size() - 1).pause().resume();
        idle();
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adTapLogsSelectContentAndFullVersionHidesAd() {
        GPSCheater a = start();
        EventLogger log = cq.a(a).h();
        int before = log.events.size();
        // One tap on the ad view must add exactly one select_content event, with item_name
        // "startad".
        a.findViewById(R.id.adView).performClick();
        assertEquals(before + 1, log.events.size());
        EventLogger.Event e = log.events.get(log.events.size() - 1);
        assertEquals("select_content", e.name);
        assertEquals("startad", e.params.getString("item_name"));

        // With "fv" set to true in the GPSCheater preferences, the next start hides the ad card.
        prefs("GPSCheater").edit().putBoolean("fv", true).commit();
        GPSCheater full = start();
        assertEquals(View.GONE, full.findViewById(R.id.card_view_ads).getVisibility());
    }
}
