/*
 * Robolectric tests for buying the full version and for BillingHelper's own rules. registerStore
 * makes StubBillingService reachable through the app's bind intent, start brings up ApiServer and
 * the activity, and awaitReplies polls until the licence request and the start-up inventory have
 * been handled on the main looper. The activity tests check which toast the Buy items give and
 * when they are shown again. The helper tests drive BillingHelper directly through the stub's
 * binder, without the activity.
 */
package net.garvilia.app.gpscheater;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toolbar;

import com.android.vending.billing.StubBillingService;

import net.garvilia.app.gpscheater.billing.BillingHelper;
import net.garvilia.app.gpscheater.billing.BillingResult;
import net.garvilia.app.gpscheater.billing.Inventory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 17 (Buy, full-version flag) and the billing helper's rules, with the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The intent filter and the bind intent both use this action, so the shadow routes the app's
     * bind to the stub only while they match.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start(), so it is null in tests that never start the server; tearDown checks for
     * that.
     */
    private ApiServer server;

    @After
    public void tearDown() {
        // Owned items are added through static calls, so clearing them here keeps one test's
        // purchases out of the next.
        StubBillingService.clear();
        if (server != null) server.stop();
    }

    private String toast(int id) {
        return app.getString(id);
    }

    private void idle() {
        // Robolectric's main looper holds posted work until it is idled, so callbacks from
        // background threads run only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in store's binder, registered as the store the way the app binds it. */
    private IBinder registerStore() {
        // The component is placed under the store's package, so an intent restricted with
        // setPackage can resolve to it.
        ComponentName cn = new ComponentName("com.android.vending", StubBillingService.class.getName());
        // The service and its intent filter are both registered, so a package-manager lookup for
        // the BIND action finds a service.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(BIND));
        Intent bind = new Intent(BIND).setPackage("com.android.vending");
        // Creates the stub service and keeps the binder it returns for this exact intent.
        IBinder binder = Robolectric.buildService(StubBillingService.class).create().get().onBind(bind);
        // From here on, any bindService with an equal intent gets this component and binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, binder);
        return binder;
    }

    /** Starts the app with the API server up. */
    private GPSCheater start() throws Exception {
        // The licence and kill-switch replies come from this server; tearDown stops it.
        server = ApiServer.start(ApiServer.DEFAULT_PORT);
        GPSCheater activity = Robolectric.buildActivity(GPSCheater.class).setup().get();
        idle();
        return activity;
    }

    /** Waits for the licence reply and the start-up inventory (background threads posting to the main looper). */
    private void awaitReplies(GPSCheater activity) throws InterruptedException {
        // Polls for at most 50 × 100 ms = 5 s until the server has seen a licence request. A
        // timeout does not fail here; the later asserts do.
        for (int i = 0; i < 50 && server.hits("checklicense.php") == 0; i++) Thread.sleep(100);
        // Gives the reply time to reach the app and post to the main looper before idling.
        Thread.sleep(300);
        idle();
        // Polls for at most 100 × 20 ms = 2 s, idling on each pass so a posted inventory callback
        // can set activity.inventory.
        for (int i = 0; i < 100 && activity.inventory == null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void buyWithoutStoreSaysNoPurchasing() {
        // No store is registered, so the activity finds no billing service.
        GPSCheater activity = Robolectric.buildActivity(GPSCheater.class).setup().get();
        idle();
        assertFalse(activity.purchasingAvailable);
        // The drawer's Buy item and the toolbar's Buy action must both give the same toast.
        activity.a(activity.navView.getMenu().findItem(R.id.nav_buy));
        assertEquals(toast(R.string.toast_no_purchasing), ShadowToast.getTextOfLatestToast());

        // Reset first, so the second assert cannot pass on the toast left by the drawer item.
        ShadowToast.reset();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_buy));
        assertEquals(toast(R.string.toast_no_purchasing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyWithStoreStopsAtRefusedLicence() throws Exception {
        // The store must be registered before the activity is built, because the activity binds to
        // it during start-up.
        registerStore();
        GPSCheater activity = start();
        awaitReplies(activity);
        assertTrue(activity.purchasingAvailable);
        assertNotNull(activity.inventory);
        // A fresh settings object reads back what the activity saved; start-up is expected to
        // clear the first-visit flag.
        GpsCheaterSettings stored = new GpsCheaterSettings(app);
        stored.loadAll();
        assertFalse(stored.isFirstVisit());

        // Even with purchasing available, Buy stops at the licence check and shows the licence
        // error.
        activity.a(activity.navView.getMenu().findItem(R.id.nav_buy));
        assertEquals(toast(R.string.toast_license_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedFullVersionWithUnpaidInventoryIsTurnedOff() throws Exception {
        // commit() writes synchronously, so the activity sees the stored full-version flag when it
        // is created.
        app.getSharedPreferences("GPSCheater", Context.MODE_PRIVATE).edit().putBoolean("fv", true).commit();
        registerStore();
        GPSCheater activity;
        Toolbar toolbar;
        // While this lock is held, the app has only the stored flag, so both Buy items must be
        // hidden.
        synchronized (StubBillingService.class) { // the store's owned-items answer waits until the hidden items are seen
            activity = start();
            toolbar = activity.findViewById(R.id.toolbar);
            assertFalse(toolbar.getMenu().findItem(R.id.action_buy).isVisible());
            assertFalse(activity.navView.getMenu().findItem(R.id.nav_buy).isVisible());
        }
        // Once the lock is released, the inventory arrives without a purchase, so the flag is
        // dropped and Buy is shown again.
        awaitReplies(activity);

        GpsCheaterSettings stored = new GpsCheaterSettings(app);
        stored.loadAll();
        assertFalse(stored.isFirstVisit());
        assertTrue(activity.navView.getMenu().findItem(R.id.nav_buy).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_buy).isVisible());
    }

    private static String purchaseJson(String sku) {
        // Builds the purchase JSON from the SKU; for example "good.sku" gives orderId "o-good.sku"
        // and token "t-good.sku". The good signature is computed over this exact string.
        return "{\"orderId\":\"o-" + sku + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku
                + "\",\"developerPayload\":\"p\"}";
    }

    /** A helper set up through the store's binder, as GPSCheater's service connection does. */
    private BillingHelper setUpHelper(String key, List<BillingResult> setup) {
        // The key is the Base64 public key the helper verifies purchase signatures against.
        BillingHelper helper = new BillingHelper(app, key);
        // Each setup result is appended, so the first one is at index 0.
        helper.serviceConn = new BillingHelper.BillingServiceConnection(helper, setup::add);
        // Connects the helper straight to the stub's binder instead of going through bindService.
        helper.serviceConn.onServiceConnected(null, registerStore());
        return helper;
    }

    @Test
    public void inventoryLeavesOutPurchasesWhoseSignatureFails() throws Exception {
        // A new RSA pair for each run: the private key signs the good purchase and the public key
        // goes to the helper.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(purchaseJson("good.sku").getBytes(StandardCharsets.UTF_8));
        StubBillingService.addOwned(purchaseJson("good.sku"), Base64.getEncoder().encodeToString(sig.sign()));
        // 256 zero bytes were not produced by this key pair, so this item's signature check fails
        // even though the store lists it as owned.
        StubBillingService.addOwned(purchaseJson("bad.sku"), Base64.getEncoder().encodeToString(new byte[256]));

        List<BillingResult> setup = new ArrayList<>();
        BillingHelper helper = setUpHelper(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), setup);
        assertTrue(setup.get(0).isSuccess());
        Inventory[] got = new Inventory[1];
        // Only good.sku is asked for as an item; the second list is left empty.
        helper.queryInventoryAsync(Collections.singletonList("good.sku"), new ArrayList<>(), (r, inv) -> got[0] = inv);
        // Polls for at most 2 s, idling so the callback posted to the main looper can run.
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(got[0].hasPurchase("good.sku"));
        // bad.sku is left out because its signature failed.
        assertFalse(got[0].hasPurchase("bad.sku"));
    }

    @Test
    public void purchaseResultsAndAsyncFlag() throws Exception {
        BillingHelper helper = setUpHelper("", new ArrayList<>());
        List<BillingResult> reported = new ArrayList<>();
        helper.purchaseListener = (r, p) -> reported.add(r);
        // handleActivityResult reacts only to results carrying this request code.
        helper.requestCode = 10011;

        // The first flag takes the single in-progress slot.
        helper.flagStartAsync("launchPurchaseFlow");
        try {
            // A second flag while the first is held must throw an IabException with response
            // -1008.
            helper.flagStartAsync("refresh inventory");
            fail("a second operation was allowed");
        } catch (BillingHelper.IabException expected) {
            assertEquals(-1008, expected.result.response);
        }

        // A different request code returns false and never reaches the listener.
        assertFalse(helper.handleActivityResult(4321, Activity.RESULT_OK, new Intent()));
        assertTrue(reported.isEmpty());

        Intent ok = new Intent().putExtra("RESPONSE_CODE", 0);
        // A cancelled result is handled and reported as -1005.
        assertTrue(helper.handleActivityResult(10011, Activity.RESULT_CANCELED, ok));
        assertTrue(helper.handleActivityResult(10011, Activity.RESULT_OK, ok)); // no purchase data
        assertEquals(2, reported.size());
        assertEquals(-1005, reported.get(0).response);
        assertEquals(-1002, reported.get(1).response);
        // This would throw if the flag were still held; the handled results ended it.
        helper.flagStartAsync("after the purchase flow"); // the result ended the flag
    }

    @Test
    public void responseCodeFromBundle() {
        BillingHelper helper = new BillingHelper(app, "");
        Bundle b = new Bundle();
        // A bundle without the key gives 0.
        assertEquals(0, helper.getResponseCodeFromBundle(b));
        b.putInt("RESPONSE_CODE", 5);
        assertEquals(5, helper.getResponseCodeFromBundle(b));
        // The long replaces the int under the same key and is read back as the int 7.
        b.putLong("RESPONSE_CODE", 7L);
        assertEquals(7, helper.getResponseCodeFromBundle(b));
        // A String value is rejected with a RuntimeException.
        b.putString("RESPONSE_CODE", "0");
        try {
            helper.getResponseCodeFromBundle(b);
            fail("a String response code was accepted");
        } catch (RuntimeException expected) {
        }
    }
}
