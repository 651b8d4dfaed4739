/*
 * Drives the app through main under Robolectric: each test builds the activity, clicks views by
 * their layout ids, answers the latest alert dialog, and reads the page's fields, the B4A log and
 * BillingClient's static owned map. Billing events are posted to the main looper, so every click
 * and start is followed by draining it. BillingClient.flowsPaid decides whether a purchase flow
 * ends paid, and owned purchases last across starts within one test.
 */
package my.quarivia.demo.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.BillingClientWrapper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The page's buttons and subs, each run from main as the app joins them, under Robolectric with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class b4xmainpageTest {
    private main activity;
    private b4xmainpage page;

    /**
     * BillingClient's flowsPaid and owned are static, so without this reset they would carry from
     * one test into the next.
     */
    @Before
    public void newAccount() {
        BillingClient.flowsPaid = false;
        BillingClient.owned.clear();
    }

    /**
     * Each call builds a fresh activity and page while owned purchases remain, so a second call
     * acts like a relaunch.
     */
    private void start() {
        activity = Robolectric.buildActivity(main.class).setup().get();
        page = activity._mainpage;
        idle();
    }

    /**
     * Runs every task posted to the main looper, including the billing events that
     * BillingClientWrapper posts through its Handler and the completions of resumable subs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * LoadLayout made each view with an id raise (id)_click on the page's BA, so this reaches the
     * page's sub; idle then lets its posted billing results arrive.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Common.LogImpl writes every message under the tag B4A, so these are the page's Log lines in
     * order.
     */
    private static List<String> log() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void startShowsThePageAndRestoresPurchases() {
        start();
        assertEquals("In App Billing Demo", activity.getTitle().toString());
        assertSame(activity.findViewById(R.id.btnDemo), page._btndemo.getObject());
        assertSame(activity.findViewById(R.id.pnlTest), page._pnltest.getObject());
        // Both product types are queried on start; with an account that owns nothing, the ad stays
        // shown and the test panel hidden.
        assertTrue(log().contains("Query (inapp) completed: true"));
        assertTrue(log().contains("Query (subs) completed: true"));
        assertTrue(shown(R.id.lblAd));
        assertFalse(shown(R.id.pnlTest));
        assertFalse(activity.findViewById(R.id.btnWeekly).isEnabled());
    }

    /**
     * Clicks a button of the newest dialog; its click raises msgbox_result with the button's
     * constant, so BUTTON_POSITIVE equals DialogResponse.POSITIVE.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * owned maps a product type to that type's purchases; this returns the first that includes the
     * id, or null when the type or purchase is absent.
     */
    private static Purchase owned(String productType, String productId) {
        for (Purchase p : BillingClient.owned.getOrDefault(productType, Map.of()).values()) {
            if (p.getProducts().contains(productId)) {
                return p;
            }
        }
        return null;
    }

    private void removeAds() {
        // Without flowsPaid the flow leaves owned empty, as unpaidFlowChangesNothing checks.
        BillingClient.flowsPaid = true;
        click(R.id.btnRemoveAds);
    }

    /** Starts with the demo bought (the test stands behind the purchase check) and clicks btnWeekly, paid. */
    private void openWeeklyBox() throws Exception {
        start();
        // The flag alone changes no view; _updatesubscriptionui must run for btnWeekly to become
        // enabled.
        page._demopurchased = true;
        page._updatesubscriptionui();
        BillingClient.flowsPaid = true;
        click(R.id.btnWeekly);
    }

    /** Buys the test product, marks it bought (behind the purchase check) and clicks btnConsume. */
    private void openConsumeBox() throws Exception {
        start();
        BillingClient.flowsPaid = true;
        click(R.id.btnTest);
        page._testpurchased = true;
        page._updatedemovisibility();
        click(R.id.btnConsume);
    }

    // Buying

    @Test
    public void paidDemoIsRefusedAtThePurchaseCheck() {
        start();
        BillingClient.flowsPaid = true;
        click(R.id.btnDemo);
        // The paid flow put the demo into owned, yet it stays unacknowledged and neither the flag
        // nor lblDemo changes.
        assertFalse(owned("inapp", "demo").isAcknowledged());
        assertFalse(page._demopurchased);
        assertFalse(shown(R.id.lblDemo));
    }

    @Test
    public void paidTestProductIsRefusedAtThePurchaseCheck() {
        start();
        BillingClient.flowsPaid = true;
        click(R.id.btnTest);
        assertFalse(owned("inapp", "test").isAcknowledged());
        assertFalse(page._testpurchased);
        assertFalse(shown(R.id.pnlTest));
    }

    @Test
    public void weeklySubscriptionIsConfirmedThenRefusedAtThePurchaseCheck() throws Exception {
        openWeeklyBox();
        assertEquals("CONFIRM?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(log().contains("SkuDetails:ProductDetails{productId='weekly_1', productType='subs'}"));
        assertFalse(owned("subs", "weekly_1").isAcknowledged());
        assertFalse(page._weeklyactive);
    }

    @Test
    public void removeAdsHidesTheAdsAndANewStartRestoresIt() {
        start();
        removeAds();
        // Unlike demo and test, this purchase is acknowledged, and the page logs both the result
        // and AdsRemoved.
        assertTrue(owned("inapp", "android.test.purchased").isAcknowledged());
        assertTrue(log().containsAll(List.of("Acknowledged: true", "AdsRemoved")));
        assertFalse(shown(R.id.lblAd));
        assertFalse(shown(R.id.btnRemoveAds));
        assertTrue(shown(R.id.btnReset));
        // The relaunch queries owned again and finds the acknowledged purchase, so the ads stay
        // removed with no new flow.
        start();
        assertTrue(page._adsremoved);
        assertFalse(shown(R.id.lblAd));
    }

    @Test
    public void unpaidFlowChangesNothing() {
        start();
        click(R.id.btnRemoveAds);
        assertTrue(BillingClient.owned.get("inapp").isEmpty());
        assertFalse(page._adsremoved);
        assertTrue(shown(R.id.lblAd));
    }

    @Test
    public void cancelOnTheWeeklyBoxStartsNoFlow() throws Exception {
        openWeeklyBox();
        // Msgbox2Async puts the cancel text on the neutral button, so this is Cancel, after which
        // no subs purchase may exist.
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(BillingClient.owned.getOrDefault("subs", Map.of()).isEmpty());
    }

    @Test
    public void weeklyButtonFollowsTheDemoAndTheSubscription() throws Exception {
        start();
        page._weeklyactive = true;
        page._updatesubscriptionui();
        assertFalse(activity.findViewById(R.id.btnWeekly).isEnabled());
        assertTrue(shown(R.id.lblWeekly));
        page._demopurchased = true;
        page._weeklyactive = false;
        page._updatesubscriptionui();
        assertTrue(activity.findViewById(R.id.btnWeekly).isEnabled());
        assertFalse(shown(R.id.lblWeekly));
        page._weeklyactive = true;
        page._updatesubscriptionui();
        assertFalse(activity.findViewById(R.id.btnWeekly).isEnabled());
    }

    @Test
    public void purchaseThatFailsShowsTheErrorBox() {
        start();
        // A wrapper never given Initialize replaces the page's client; the click on btnDemo must
        // then end in the failure box.
        page.billing = new BillingClientWrapper();
        click(R.id.btnDemo);
        assertEquals("E R R O R", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Purchase failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // Consuming and resetting

    @Test
    public void resetAdsShowsTheAdsAgain() {
        start();
        removeAds();
        click(R.id.btnReset);
        // Reset consumes the ads purchase, so it leaves owned and the ad controls swap back.
        assertNull(owned("inapp", "android.test.purchased"));
        assertTrue(shown(R.id.lblAd));
        assertTrue(shown(R.id.btnRemoveAds));
        assertFalse(shown(R.id.btnReset));
    }

    @Test
    public void consumeTestProductOnYes() throws Exception {
        openConsumeBox();
        assertEquals("C O N F I R M", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Yes consumes the test product: it leaves owned and btnTest is enabled for buying it
        // again.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(owned("inapp", "test"));
        assertFalse(page._testpurchased);
        assertFalse(shown(R.id.pnlTest));
        assertTrue(activity.findViewById(R.id.btnTest).isEnabled());
    }

    @Test
    public void noKeepsTheTestProduct() throws Exception {
        openConsumeBox();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(owned("inapp", "test"));
        assertTrue(page._testpurchased);
        assertTrue(shown(R.id.pnlTest));
    }

    @Test
    public void resetDemoProductsConsumesAllAndExits() throws Exception {
        start();
        BillingClient.flowsPaid = true;
        click(R.id.btnDemo);
        click(R.id.btnTest);
        removeAds();
        // Set by hand, since paid demo and test purchases never set these flags.
        page._demopurchased = true;
        page._testpurchased = true;
        page._resetdemoproducts();
        // Runs posted tasks one at a time and stops once ExitApplication kills the process, as the
        // real app would run nothing after that; idle() would keep going.
        while (!ShadowProcess.wasKilled(Process.myPid()) && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(BillingClient.owned.get("inapp").isEmpty());
        assertFalse(page._demopurchased || page._testpurchased || page._weeklyactive);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetWithNothingOwnedChangesNothing() throws Exception {
        start();
        // The flag claims removed ads while owned holds nothing, so btnReset shows but finds no
        // purchase to consume.
        page._adsremoved = true;
        page._updateadsvisibility();
        click(R.id.btnReset);
        assertTrue(page._adsremoved);
        assertTrue(shown(R.id.btnReset));
    }

    @Test
    public void consumingAPurchaseNoLongerOwnedFailsAndKeepsThePage() throws Exception {
        start();
        removeAds();
        // Copies the owned purchases into a B4A List before clearing owned, so consuming them uses
        // tokens the client no longer holds.
        anywheresoftware.b4a.objects.collections.List stale = Common.ArrayToList(BillingClient.owned.get("inapp").values().toArray());
        BillingClient.owned.clear();
        // Called directly with the stale list; the failed consume must leave adsremoved set and
        // the ad hidden.
        page._consumeadsproduct(stale);
        idle();
        assertTrue(page._adsremoved);
        assertFalse(shown(R.id.lblAd));
    }
}
