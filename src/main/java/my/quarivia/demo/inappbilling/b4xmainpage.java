/*
 * Runs a purchase screen that sells an ads-removal product, two one-time products (demo and test)
 * and a weekly subscription through Google Play Billing. Four boolean flags record what is owned,
 * and three _update methods turn those flags into label, button and panel states. Each button
 * handler, and each restore, reset and consume routine, runs as a resumable state machine: it
 * connects with ConnectIfNeeded, queries products or purchases, and suspends at every
 * Common.WaitFor until the matching billing_* or msgbox_result event resumes it. Finished
 * purchases arrive through _billing_purchasesupdated or _restorepurchases and are sent by SKU to
 * one of three handlers, which verify, acknowledge, set a flag and refresh the UI. _initialize
 * must run before the page is created, and billing must be initialized in _b4xpage_created before
 * any routine connects.
 */
package my.quarivia.demo.inappbilling;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.BillingClientWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4j.object.JavaObject;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Method;
import java.util.HashMap;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static, so every instance shares it: loadHtSubs fills it from the first instance's class,
     * and later instances pass the existing map to their BA and skip that scan.
     */
    private static HashMap<String, Method> htSubs;

    /**
     * Creates this instance's BA only on the first call, so a repeated call keeps the existing BA
     * but still runs class_globals again, which resets every field and flag.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "my.quarivia.demo.inappbilling.b4xmainpage");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        // In shell mode the globals routine is looked up and invoked by reflection; otherwise it
        // is raised as the class_globals event through the BA.
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", b4xmainpage.class).invoke(this, new Object[] {null});
        } else {
            ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public Common __c = null;

    public B4XViewWrapper root = null;
    public B4XViewWrapper.XUI xui = null;
    /**
     * A single client is shared by every routine here. It is created in _class_globals but is only
     * usable after Initialize in _b4xpage_created.
     */
    public BillingClientWrapper billing = null;

    public ButtonWrapper _btndemo = null;
    public ButtonWrapper _btnweekly = null;
    public ButtonWrapper _btntest = null;
    public B4XViewWrapper _lbldemo = null;
    public B4XViewWrapper _lblweekly = null;
    public PanelWrapper _pnltest = null;
    public B4XViewWrapper _lblad = null;
    public B4XViewWrapper _btnreset = null;
    public B4XViewWrapper _btnremoveads = null;
    /**
     * The four ownership flags hold state for this session only. They start false in
     * _class_globals, the purchase handlers set them, the consume and reset routines clear them,
     * and the _update methods read them.
     */
    public boolean _adsremoved = false;
    public boolean _demopurchased = false;
    public boolean _weeklyactive = false;
    public boolean _testpurchased = false;

    /**
     * Compared with each purchase's SKU, both in the purchases-updated switch and during restore,
     * and used as the product id when the remove-ads button queries details; its value is set in
     * _class_globals.
     */
    public String _ads_sku_id = "";
    /**
     * Passed to VerifyPurchase for every purchase the handlers check, except ads purchases whose
     * SKU starts with android.test.
     */
    public String _billing_key = "";
    public main _main = null;
    public starter _starter = null;
    public b4xpages _b4xpages = null;
    public b4xcollections _b4xcollections = null;

    /**
     * Runs once when the page is created. billing.Initialize registers the "billing" event prefix
     * that every WaitFor in this class listens on, so it has to come before _restorepurchases,
     * which connects and waits for billing_* events.
     */
    public String _b4xpage_created(B4XViewWrapper _root1) throws Exception {
        root = _root1;
        _root1.LoadLayout("Purchase", ba);
        b4xpages._settitle(ba, this, "In App Billing Demo");
        billing.Initialize(ba, "billing");
        // Restore is started but not awaited: this method returns at once, and the restore goes on
        // each time an awaited billing event resumes it.
        _restorepurchases();
        return "";
    }

    public String _billing_purchasesupdated(BillingClientWrapper.BillingResultWrapper _billingresult, List _purchases)
            throws Exception {
        BillingClientWrapper.PurchaseWrapper _p = null;
        // A failed result skips the whole list, so a cancelled or failed purchase flow changes no
        // flag.
        if (_billingresult.getIsSuccess()) {
            final int groupLen1 = _purchases.getSize();
            for (int index1 = 0; index1 < groupLen1; index1++) {
                _p = (BillingClientWrapper.PurchaseWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.PurchaseWrapper(),
                        (Purchase) _purchases.Get(index1));
                // switchObjectToInt returns the index of the first matching value, or -1 when
                // nothing matches. For example SKU "test" gives 2 and goes to the product handler,
                // the value of _ads_sku_id gives 3, and an unknown SKU gives -1 and falls to
                // default.
                switch (BA.switchObjectToInt(_p.getSku(), "demo", "weekly_1", "test", _ads_sku_id)) {
                    case 0:
                    case 2:
                        // Handlers are started without waiting, so with several purchases in the
                        // list their acknowledgements can be in progress at the same time.
                        _handleproductpurchase(_p);
                        break;
                    case 1:
                        _handlesubscription(_p);
                        break;
                    case 3:
                        _handleadspurchase(_p);
                        break;
                    default:
                        break;
                }
            }
        }
        return "";
    }

    /**
     * Each click builds a fresh state machine and runs it up to its first WaitFor. The handler
     * then returns, and the rest runs when the awaited event resumes it, so two quick clicks run
     * two separate flows.
     */
    public void _btnconsume_click() throws Exception {
        ResumableSub_btnConsume_Click rsub = new ResumableSub_btnConsume_Click(this);
        rsub.resume(ba, null);
    }

    public void _btndemo_click() throws Exception {
        ResumableSub_btnDemo_Click rsub = new ResumableSub_btnDemo_Click(this);
        rsub.resume(ba, null);
    }

    public void _btnremoveads_click() throws Exception {
        ResumableSub_btnRemoveAds_Click rsub = new ResumableSub_btnRemoveAds_Click(this);
        rsub.resume(ba, null);
    }

    /**
     * The ads flag and views change only later, once ConsumeAdsProduct gets a successful consume
     * result.
     */
    public String _btnreset_click() throws Exception {
        _resetads();
        return "";
    }

    public void _btntest_click() throws Exception {
        ResumableSub_btnTest_Click rsub = new ResumableSub_btnTest_Click(this);
        rsub.resume(ba, null);
    }

    public void _btnweekly_click() throws Exception {
        ResumableSub_btnWeekly_Click rsub = new ResumableSub_btnWeekly_Click(this);
        rsub.resume(ba, null);
    }

    /**
     * Sets every view wrapper, flag and string field to its starting value. It runs from
     * innerInitialize, and every routine that reads a view or flag depends on it having run.
     */
    public String _class_globals() throws Exception {
        root = new B4XViewWrapper();
        xui = new B4XViewWrapper.XUI();
        billing = new BillingClientWrapper();
        _btndemo = new ButtonWrapper();
        _btnweekly = new ButtonWrapper();
        _btntest = new ButtonWrapper();
        _lbldemo = new B4XViewWrapper();
        _lblweekly = new B4XViewWrapper();
        _pnltest = new PanelWrapper();
        _lblad = new B4XViewWrapper();
        _btnreset = new B4XViewWrapper();
        _btnremoveads = new B4XViewWrapper();
        _adsremoved = false;
        _demopurchased = false;
        _weeklyactive = false;
        _testpurchased = false;
        // The ads product SKU. HandleAdsPurchase skips signature verification for SKUs starting
        // with android.test, which includes this value.
        _ads_sku_id = "android.test.purchased";
        _billing_key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        return "";
    }

    public void _consumeadsproduct(List _purchases) throws Exception {
        ResumableSub_ConsumeAdsProduct rsub = new ResumableSub_ConsumeAdsProduct(this, _purchases);
        rsub.resume(ba, null);
    }

    /**
     * Unlike the other launchers it returns the sub wrapped as a ResumableSubWrapper, so a caller
     * can wait on its "complete" event until every purchase in the list has been handled.
     */
    public Common.ResumableSubWrapper _consumedemoproducts(List _purchases) throws Exception {
        ResumableSub_ConsumeDemoProducts rsub = new ResumableSub_ConsumeDemoProducts(this, _purchases);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public void _handleadspurchase(BillingClientWrapper.PurchaseWrapper _p) throws Exception {
        ResumableSub_HandleAdsPurchase rsub = new ResumableSub_HandleAdsPurchase(this, _p);
        rsub.resume(ba, null);
    }

    public void _handleproductpurchase(BillingClientWrapper.PurchaseWrapper _p) throws Exception {
        ResumableSub_HandleProductPurchase rsub = new ResumableSub_HandleProductPurchase(this, _p);
        rsub.resume(ba, null);
    }

    public void _handlesubscription(BillingClientWrapper.PurchaseWrapper _p) throws Exception {
        ResumableSub_HandleSubscription rsub = new ResumableSub_HandleSubscription(this, _p);
        rsub.resume(ba, null);
    }

    public String _initialize(BA _ba) throws Exception {
        innerInitialize(_ba);
        return "";
    }

    /**
     * Builds the purchase request by hand through JavaObject so that an offer token can be set.
     * ProductDetailsParams gets the product details and the token, goes into a one-item list
     * inside BillingFlowParams, and is launched on the client with the context taken from ba. It
     * only starts the flow; the purchase outcome comes later through billing_purchasesupdated.
     */
    public BillingClientWrapper.BillingResultWrapper _launchbillingflow(BillingClientWrapper _client,
            BillingClientWrapper.SkuDetailsWrapper _sku, String _offertoken) throws Exception {
        JavaObject _ctxt = new JavaObject();
        _ctxt.InitializeContext(ba);
        JavaObject _detailsparams = new JavaObject();
        JavaObject _detailsbuilder = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
                _detailsparams.InitializeStatic("com.android.billingclient.api.BillingFlowParams.ProductDetailsParams")
                .RunMethod("newBuilder", (Object[]) Common.Null));
        // _sku.getObject() must be the native ProductDetails, because the builder's
        // setProductDetails receives it as is.
        _detailsbuilder.RunMethod("setProductDetails", new Object[]{_sku.getObject()});
        _detailsbuilder.RunMethod("setOfferToken", new Object[]{_offertoken});
        // BillingFlowParams takes a list of product params; here the list always holds exactly one
        // entry.
        List _listparams = Common.ArrayToList(new Object[]{_detailsbuilder.RunMethod("build", (Object[]) Common.Null)});
        JavaObject _flowparams = new JavaObject();
        JavaObject _flowbuilder = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
                _flowparams.InitializeStatic("com.android.billingclient.api.BillingFlowParams")
                .RunMethod("newBuilder", (Object[]) Common.Null));
        _flowbuilder.RunMethod("setProductDetailsParamsList", new Object[]{_listparams.getObject()});
        // the native BillingClient is read from the wrapper's "client" field
        return (BillingClientWrapper.BillingResultWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.BillingResultWrapper(),
                (BillingResult) ((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _client))
                .GetFieldJO("client")
                .RunMethod("launchBillingFlow",
                new Object[]{_ctxt.getObject(), _flowbuilder.RunMethod("build", (Object[]) Common.Null)}));
    }

    public void _resetads() throws Exception {
        ResumableSub_ResetAds rsub = new ResumableSub_ResetAds(this);
        rsub.resume(ba, null);
    }

    public void _resetdemoproducts() throws Exception {
        ResumableSub_ResetDemoProducts rsub = new ResumableSub_ResetDemoProducts(this);
        rsub.resume(ba, null);
    }

    public void _restorepurchases() throws Exception {
        ResumableSub_RestorePurchases rsub = new ResumableSub_RestorePurchases(this);
        rsub.resume(ba, null);
    }

    /**
     * Example: _adsremoved true hides the ad label and the remove-ads button and shows the reset
     * button; false does the reverse.
     */
    public String _updateadsvisibility() throws Exception {
        _lblad.setVisible(Common.Not(_adsremoved));
        _btnremoveads.setVisible(Common.Not(_adsremoved));
        _btnreset.setVisible(_adsremoved);
        return "";
    }

    /**
     * Demo and test are tracked separately: owning demo shows its label and disables its button,
     * while owning test disables the test button and shows the test panel.
     */
    public String _updatedemovisibility() throws Exception {
        _lbldemo.setVisible(_demopurchased);
        _btndemo.setEnabled(Common.Not(_demopurchased));
        _btntest.setEnabled(Common.Not(_testpurchased));
        _pnltest.setVisible(_testpurchased);
        return "";
    }

    /**
     * The label always follows _weeklyactive. The weekly button is enabled only when demo is owned
     * and no subscription is active. For example, demo true and weekly false enables it; demo
     * false disables it whatever weekly is.
     */
    public String _updatesubscriptionui() throws Exception {
        _lblweekly.setText(BA.ObjectToCharSequence("Active Subscription (Renew in 5 mins)"));
        if (_demopurchased) {
            _lblweekly.setVisible(_weeklyactive);
            _btnweekly.setEnabled(Common.Not(_weeklyactive));
        } else {
            _lblweekly.setVisible(_weeklyactive);
            // weekly subscription can only be bought after the demo product
            _btnweekly.setEnabled(false);
        }
        return "";
    }

    /**
     * Only B4XPAGE_CREATED is dispatched here, and any other name returns SubNotFound. The sender
     * is stored first so the called sub can read it.
     */
    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        if (BA.fastSubCompare(sub, "B4XPAGE_CREATED")) {
            return _b4xpage_created((B4XViewWrapper) args[0]);
        }
        return BA.SubDelegator.SubNotFound;
    }

    /**
     * These event subs have empty bodies. Their events are picked up by the resumable subs through
     * Common.WaitFor, which hands the event arguments to resume as the result array.
     */
    public void _billing_acknowledgecompleted(BillingClientWrapper.BillingResultWrapper _billingresult) throws Exception {
    }

    public void _billing_connected(BillingClientWrapper.BillingResultWrapper _billingresult) throws Exception {
    }

    public void _billing_consumecompleted(BillingClientWrapper.BillingResultWrapper _billingresult) throws Exception {
    }

    public void _billing_purchasesquerycompleted(BillingClientWrapper.BillingResultWrapper _billingresult, List _purchases)
            throws Exception {
    }

    public void _billing_skuquerycompleted(BillingClientWrapper.BillingResultWrapper _billingresult, List _skudetails)
            throws Exception {
    }

    public void _msgbox_result(int _result) throws Exception {
    }

    /**
     * Rebuilds the ownership flags from Play's records. It connects, queries in-app purchases and
     * sends each one to the ads handler or the product handler, then queries subscriptions and
     * sends only weekly_1 to the subscription handler. Locals are fields because resume returns at
     * every WaitFor and later restarts from the saved state.
     */
    public static class ResumableSub_RestorePurchases extends BA.ResumableSub {
        public ResumableSub_RestorePurchases(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        BillingClientWrapper.BillingResultWrapper _result = null;
        List _purchases = null;
        BillingClientWrapper.PurchaseWrapper _p = null;
        BA.IterableList group1;
        int index1;
        int groupLen1;
        BA.IterableList group8;
        int index8;
        int groupLen8;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        // The state set after WaitFor replaces the one set before it; 33 is where
                        // resume continues, with the connection result in result[0].
                        Common.WaitFor("billing_connected", ba, this, parent.billing.ConnectIfNeeded(ba));
                        this.state = 33;
                        return;
                    case 33:
                        this.state = 1;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        break;
                    case 1:
                        this.state = 32;
                        // A failed connection goes to 32 and ends, so neither query runs.
                        if (_result.getIsSuccess()) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        Common.WaitFor("billing_purchasesquerycompleted", ba, this, parent.billing.QueryPurchases(ba, "inapp"));
                        this.state = 34;
                        return;
                    case 34:
                        this.state = 4;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        _purchases = (List) result[1];
                        Common.LogImpl("2786436", "Query (inapp) completed: " + BA.ObjectToString(_result.getIsSuccess()), 0);
                        Common.LogImpl("2786437", BA.ObjectToString(_purchases.getObject()), 0);
                        break;
                    case 4:
                        this.state = 17;
                        // A failed in-app query still reaches state 17, so the subscription query
                        // runs either way.
                        if (_result.getIsSuccess()) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        break;
                    case 7:
                        this.state = 16;
                        group1 = _purchases;
                        index1 = 0;
                        // The size is read once before looping. An empty list goes straight to 16
                        // and then on to the subscription query.
                        groupLen1 = group1.getSize();
                        this.state = 35;
                        break;
                    case 35:
                        this.state = 16;
                        if (index1 < groupLen1) {
                            this.state = 9;
                            _p = (BillingClientWrapper.PurchaseWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.PurchaseWrapper(),
                                    (Purchase) group1.Get(index1));
                        }
                        break;
                    case 9:
                        this.state = 10;
                        break;
                    case 10:
                        this.state = 15;
                        // Every in-app purchase other than the ads SKU goes to the product
                        // handler, which itself logs and rejects any SKU other than demo or test.
                        if (_p.getSku().equals(parent._ads_sku_id)) {
                            this.state = 12;
                        } else {
                            this.state = 14;
                        }
                        break;
                    case 12:
                        this.state = 15;
                        // The handler is started but not awaited: it runs up to its first WaitFor
                        // and the loop moves on to the next purchase.
                        parent._handleadspurchase(_p);
                        break;
                    case 14:
                        this.state = 15;
                        parent._handleproductpurchase(_p);
                        break;
                    case 15:
                        this.state = 36;
                        break;
                    case 36:
                        this.state = 35;
                        // State 36 advances the index and returns to 35, which tests the bound
                        // again; 16 leaves the loop once index1 reaches groupLen1.
                        index1++;
                        break;
                    case 16:
                        this.state = 17;
                        break;
                    case 17:
                        this.state = 18;
                        Common.WaitFor("billing_purchasesquerycompleted", ba, this, parent.billing.QueryPurchases(ba, "subs"));
                        this.state = 37;
                        return;
                    case 37:
                        this.state = 18;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        _purchases = (List) result[1];
                        Common.LogImpl("2786449", "Query (subs) completed: " + BA.ObjectToString(_result.getIsSuccess()), 0);
                        Common.LogImpl("2786450", BA.ObjectToString(_purchases), 0);
                        break;
                    case 18:
                        this.state = 31;
                        // If the subscription query fails, control goes to 31 and 32 and the sub
                        // ends; by then the in-app handlers have already been started.
                        if (_result.getIsSuccess()) {
                            this.state = 20;
                        }
                        break;
                    case 20:
                        this.state = 21;
                        break;
                    case 21:
                        this.state = 30;
                        group8 = _purchases;
                        index8 = 0;
                        groupLen8 = group8.getSize();
                        this.state = 38;
                        break;
                    case 38:
                        this.state = 30;
                        if (index8 < groupLen8) {
                            this.state = 23;
                            _p = (BillingClientWrapper.PurchaseWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.PurchaseWrapper(),
                                    (Purchase) group8.Get(index8));
                        }
                        break;
                    case 23:
                        this.state = 24;
                        Common.LogImpl("2786453", _p.getSku(), 0);
                        break;
                    case 24:
                        this.state = 29;
                        // Only weekly_1 goes to the handler. Any other subscription SKU is logged
                        // in state 23 and skipped.
                        if (_p.getSku().equals("weekly_1")) {
                            this.state = 26;
                        }
                        break;
                    case 26:
                        this.state = 29;
                        parent._handlesubscription(_p);
                        break;
                    case 29:
                        this.state = 39;
                        break;
                    case 39:
                        this.state = 38;
                        index8++;
                        break;
                    case 30:
                        this.state = 31;
                        break;
                    case 31:
                        this.state = 32;
                        break;
                    case 32:
                        this.state = -1;
                        break;
                }
            }
        }
    }

    /**
     * Clears the demo, weekly and test flags, consumes every in-app purchase returned by the
     * query, waits for all consumes to finish, then exits the app. If the connection or the query
     * fails, it ends with nothing changed.
     */
    public static class ResumableSub_ResetDemoProducts extends BA.ResumableSub {
        public ResumableSub_ResetDemoProducts(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        BillingClientWrapper.BillingResultWrapper _result = null;
        List _purchases = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        Common.WaitFor("billing_connected", ba, this, parent.billing.ConnectIfNeeded(ba));
                        this.state = 9;
                        return;
                    case 9:
                        this.state = 1;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        break;
                    case 1:
                        this.state = 8;
                        if (_result.getIsSuccess()) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        Common.WaitFor("billing_purchasesquerycompleted", ba, this, parent.billing.QueryPurchases(ba, "inapp"));
                        this.state = 10;
                        return;
                    case 10:
                        this.state = 4;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        _purchases = (List) result[1];
                        break;
                    case 4:
                        this.state = 7;
                        if (_result.getIsSuccess()) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        // The flags are cleared before consuming, so the view refreshes inside
                        // ConsumeDemoProducts already show the reset state.
                        parent._demopurchased = false;
                        parent._weeklyactive = false;
                        parent._testpurchased = false;
                        // ConsumeDemoProducts consumes every purchase in the list whatever its
                        // SKU, so the ads purchase in the same query is consumed too. Its
                        // "complete" event fires through ReturnFromResumableSub after its loop
                        // ends.
                        Common.WaitFor("complete", ba, this, parent._consumedemoproducts(_purchases));
                        this.state = 11;
                        return;
                    case 11:
                        this.state = 7;
                        // Reached only after the consume loop finishes, whether or not each
                        // consume succeeded.
                        Common.ExitApplication();
                        break;
                    case 7:
                        this.state = 8;
                        break;
                    case 8:
                        this.state = -1;
                        break;
                }
            }
        }
    }

    /**
     * Connects, queries in-app purchases and hands the list to _consumeadsproduct. It does not
     * wait for that consume, so this sub ends while consumption is still going on.
     */
    public static class ResumableSub_ResetAds extends BA.ResumableSub {
        public ResumableSub_ResetAds(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        BillingClientWrapper.BillingResultWrapper _result = null;
        List _purchases = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        Common.WaitFor("billing_connected", ba, this, parent.billing.ConnectIfNeeded(ba));
                        this.state = 9;
                        return;
                    case 9:
                        this.state = 1;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        break;
                    case 1:
                        this.state = 8;
                        if (_result.getIsSuccess()) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        Common.WaitFor("billing_purchasesquerycompleted", ba, this, parent.billing.QueryPurchases(ba, "inapp"));
                        this.state = 10;
                        return;
                    case 10:
                        this.state = 4;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        _purchases = (List) result[1];
                        break;
                    case 4:
                        this.state = 7;
                        // When the query fails, control goes to state 7 and then 8 and the sub
                        // ends; nothing is consumed and _adsremoved keeps its value.
                        if (_result.getIsSuccess()) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        parent._consumeadsproduct(_purchases);
                        break;
                    case 7:
                        this.state = 8;
                        break;
                    case 8:
                        this.state = -1;
                        break;
                }
            }
        }
    }

    /**
     * Checks one subscription purchase in this order: purchased state, signature check with
     * _billing_key, SKU weekly_1, then acknowledgement if needed. Failing any of the first three
     * steps returns with no WaitFor pending, so the flag stays as it was. Only a purchase that
     * passes sets _weeklyactive and refreshes the subscription UI.
     */
    public static class ResumableSub_HandleSubscription extends BA.ResumableSub {
        public ResumableSub_HandleSubscription(b4xmainpage parent, BillingClientWrapper.PurchaseWrapper _p) {
            this.parent = parent;
            this._p = _p;
        }

        b4xmainpage parent;
        BillingClientWrapper.PurchaseWrapper _p;
        String _pid = "";
        BillingClientWrapper.BillingResultWrapper _result = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1:
                        this.state = 6;
                        // 1 = purchased
                        if (_p.getPurchaseState() != 1) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 6;
                        // Returning here with no pending WaitFor ends the sub, so the states from
                        // 6 on never run for a purchase that is not yet purchased.
                        return;
                    case 6:
                        this.state = 7;
                        break;
                    case 7:
                        this.state = 10;
                        if (!parent.billing.VerifyPurchase(_p, parent._billing_key)) {
                            this.state = 9;
                        }
                        break;
                    case 9:
                        this.state = 10;
                        // A failed signature check ends the sub here without any log line, unlike
                        // the invalid-SKU branch.
                        return;
                    case 10:
                        this.state = 11;
                        _pid = _p.getSku();
                        break;
                    case 11:
                        this.state = 16;
                        if (_pid.equals("weekly_1")) {
                            this.state = 13;
                        } else {
                            this.state = 15;
                        }
                        break;
                    case 13:
                        this.state = 16;
                        Common.LogImpl("21376264", "Verified: " + _pid, 0);
                        break;
                    case 15:
                        this.state = 16;
                        Common.LogImpl("21376266", "Invalid Sku", 0);
                        return;
                    case 16:
                        this.state = 19;
                        // A purchase that is already acknowledged skips the acknowledge call and
                        // goes straight to state 19.
                        if (!_p.getIsAcknowledged()) {
                            this.state = 18;
                        }
                        break;
                    case 18:
                        this.state = 19;
                        Common.WaitFor("billing_acknowledgecompleted", ba, this,
                                parent.billing.AcknowledgePurchase(ba, _p.getPurchaseToken(), ""));
                        this.state = 20;
                        return;
                    case 20:
                        this.state = 19;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        Common.LogImpl("21376272", "Acknowledged: " + BA.ObjectToString(_result.getIsSuccess()), 0);
                        break;
                    case 19:
                        this.state = -1;
                        // Set even when the acknowledge result is a failure; that result is only
                        // logged.
                        parent._weeklyactive = true;
                        parent._updatesubscriptionui();
                        break;
                }
            }
        }
    }

    /**
     * Uses the same checks as the subscription handler but accepts demo and test. It sets
     * _demopurchased or _testpurchased by SKU, then refreshes both the demo views and the
     * subscription UI, because owning demo enables the weekly button.
     */
    public static class ResumableSub_HandleProductPurchase extends BA.ResumableSub {
        public ResumableSub_HandleProductPurchase(b4xmainpage parent, BillingClientWrapper.PurchaseWrapper _p) {
            this.parent = parent;
            this._p = _p;
        }

        b4xmainpage parent;
        BillingClientWrapper.PurchaseWrapper _p;
        String _pid = "";
        BillingClientWrapper.BillingResultWrapper _result = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1:
                        this.state = 6;
                        // 1 = purchased
                        if (_p.getPurchaseState() != 1) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 6;
                        return;
                    case 6:
                        this.state = 7;
                        break;
                    case 7:
                        this.state = 10;
                        if (!parent.billing.VerifyPurchase(_p, parent._billing_key)) {
                            this.state = 9;
                        }
                        break;
                    case 9:
                        this.state = 10;
                        return;
                    case 10:
                        this.state = 11;
                        _pid = _p.getSku();
                        break;
                    case 11:
                        this.state = 16;
                        // Any other SKU is logged as invalid in state 15 and ends the sub without
                        // changing a flag.
                        if (_pid.equals("demo") || _pid.equals("test")) {
                            this.state = 13;
                        } else {
                            this.state = 15;
                        }
                        break;
                    case 13:
                        this.state = 16;
                        Common.LogImpl("21310728", "Verified: " + _pid, 0);
                        break;
                    case 15:
                        this.state = 16;
                        Common.LogImpl("21310730", "Invalid Sku", 0);
                        return;
                    case 16:
                        this.state = 19;
                        if (!_p.getIsAcknowledged()) {
                            this.state = 18;
                        }
                        break;
                    case 18:
                        this.state = 19;
                        Common.WaitFor("billing_acknowledgecompleted", ba, this,
                                parent.billing.AcknowledgePurchase(ba, _p.getPurchaseToken(), ""));
                        this.state = 27;
                        return;
                    case 27:
                        this.state = 19;
                        // The acknowledge result is stored but not checked, so the flag below is
                        // set either way.
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        break;
                    case 19:
                        this.state = 26;
                        // Example: _pid "test" gives index 1, goes to state 23 and sets
                        // _testpurchased; "demo" gives 0 and sets _demopurchased.
                        switch (BA.switchObjectToInt(_pid, "demo", "test")) {
                            case 0:
                                this.state = 21;
                                break;
                            case 1:
                                this.state = 23;
                                break;
                            default:
                                this.state = 25;
                                break;
                        }
                        break;
                    case 21:
                        this.state = 26;
                        parent._demopurchased = true;
                        break;
                    case 23:
                        this.state = 26;
                        parent._testpurchased = true;
                        break;
                    case 25:
                        this.state = 26;
                        break;
                    case 26:
                        this.state = -1;
                        // Both refreshes run after any valid product, so a demo purchase enables
                        // the weekly button within the same pass.
                        parent._updatedemovisibility();
                        parent._updatesubscriptionui();
                        break;
                }
            }
        }
    }

    /**
     * Handles the ads-removal purchase. It requires purchased state, verifies the signature unless
     * the SKU starts with android.test, acknowledges if needed, then sets _adsremoved and
     * refreshes the ads views. Unlike the other handlers it does not check the SKU itself; callers
     * send only ads purchases here.
     */
    public static class ResumableSub_HandleAdsPurchase extends BA.ResumableSub {
        public ResumableSub_HandleAdsPurchase(b4xmainpage parent, BillingClientWrapper.PurchaseWrapper _p) {
            this.parent = parent;
            this._p = _p;
        }

        b4xmainpage parent;
        BillingClientWrapper.PurchaseWrapper _p;
        BillingClientWrapper.BillingResultWrapper _result = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1:
                        this.state = 6;
                        // 1 = purchased
                        if (_p.getPurchaseState() != 1) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 6;
                        return;
                    case 6:
                        this.state = 7;
                        break;
                    case 7:
                        this.state = 10;
                        // test products are not signed, so they skip verification
                        if (!_p.getSku().startsWith("android.test")
                                && !parent.billing.VerifyPurchase(_p, parent._billing_key)) {
                            this.state = 9;
                        }
                        break;
                    case 9:
                        this.state = 10;
                        // A purchase that needs verification and fails it is logged and ends the
                        // sub, leaving _adsremoved unchanged.
                        Common.LogImpl("21441797", "Invalid purchase", 0);
                        return;
                    case 10:
                        this.state = 13;
                        if (!_p.getIsAcknowledged()) {
                            this.state = 12;
                        }
                        break;
                    case 12:
                        this.state = 13;
                        Common.WaitFor("billing_acknowledgecompleted", ba, this,
                                parent.billing.AcknowledgePurchase(ba, _p.getPurchaseToken(), ""));
                        this.state = 14;
                        return;
                    case 14:
                        this.state = 13;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        Common.LogImpl("21441803", "Acknowledged: " + BA.ObjectToString(_result.getIsSuccess()), 0);
                        break;
                    case 13:
                        this.state = -1;
                        // Set whatever the acknowledge result was, because state 13 is reached
                        // from both the acknowledged and the already-acknowledged paths.
                        parent._adsremoved = true;
                        Common.LogImpl("21441806", "AdsRemoved", 0);
                        parent._updateadsvisibility();
                        break;
                }
            }
        }
    }

    /**
     * Consumes every purchase in the given list one after another, waiting for each Consume before
     * starting the next, with no filter by SKU. After each success it refreshes the demo and ads
     * views from the current flags but does not change the flags itself.
     */
    public static class ResumableSub_ConsumeDemoProducts extends BA.ResumableSub {
        public ResumableSub_ConsumeDemoProducts(b4xmainpage parent, List _purchases) {
            this.parent = parent;
            this._purchases = _purchases;
        }

        b4xmainpage parent;
        List _purchases;
        BillingClientWrapper.PurchaseWrapper _p = null;
        BillingClientWrapper.BillingResultWrapper _result = null;
        BA.IterableList group1;
        int index1;
        int groupLen1;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        // Reaching -1 raises "complete" for a caller waiting on the wrapper
                        // returned by _consumedemoproducts; the other subs here simply return at
                        // -1.
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1:
                        this.state = 8;
                        group1 = _purchases;
                        index1 = 0;
                        // An empty list goes straight to state 8 and completes at once, so a
                        // waiting caller resumes with no consume made.
                        groupLen1 = group1.getSize();
                        this.state = 9;
                        break;
                    case 9:
                        this.state = 8;
                        if (index1 < groupLen1) {
                            this.state = 3;
                            _p = (BillingClientWrapper.PurchaseWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.PurchaseWrapper(),
                                    (Purchase) group1.Get(index1));
                        }
                        break;
                    case 3:
                        this.state = 4;
                        Common.WaitFor("billing_consumecompleted", ba, this,
                                parent.billing.Consume(ba, _p.getPurchaseToken(), ""));
                        this.state = 11;
                        return;
                    case 11:
                        this.state = 4;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        break;
                    case 4:
                        this.state = 7;
                        // A failed consume is skipped and the loop moves on to the next purchase.
                        if (_result.getIsSuccess()) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        parent._updatedemovisibility();
                        parent._updateadsvisibility();
                        break;
                    case 7:
                        this.state = 10;
                        break;
                    case 10:
                        this.state = 9;
                        index1++;
                        break;
                    case 8:
                        this.state = -1;
                        break;
                }
            }
        }
    }

    /**
     * Walks the purchase list and consumes, one at a time, only purchases whose SKU equals
     * _ads_sku_id. Each success clears _adsremoved and shows the ads views again, and once
     * consumed the ads product can be bought again.
     */
    public static class ResumableSub_ConsumeAdsProduct extends BA.ResumableSub {
        public ResumableSub_ConsumeAdsProduct(b4xmainpage parent, List _purchases) {
            this.parent = parent;
            this._purchases = _purchases;
        }

        b4xmainpage parent;
        List _purchases;
        BillingClientWrapper.PurchaseWrapper _p = null;
        BillingClientWrapper.BillingResultWrapper _result = null;
        BA.IterableList group1;
        int index1;
        int groupLen1;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1:
                        this.state = 12;
                        group1 = _purchases;
                        index1 = 0;
                        groupLen1 = group1.getSize();
                        this.state = 13;
                        break;
                    case 13:
                        this.state = 12;
                        if (index1 < groupLen1) {
                            this.state = 3;
                            _p = (BillingClientWrapper.PurchaseWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.PurchaseWrapper(),
                                    (Purchase) group1.Get(index1));
                        }
                        break;
                    case 3:
                        this.state = 4;
                        break;
                    case 4:
                        this.state = 11;
                        // Other SKUs go to state 11, which only moves on to the next index.
                        if (_p.getSku().equals(parent._ads_sku_id)) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        Common.WaitFor("billing_consumecompleted", ba, this,
                                parent.billing.Consume(ba, _p.getPurchaseToken(), ""));
                        this.state = 15;
                        return;
                    case 15:
                        this.state = 7;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        break;
                    case 7:
                        this.state = 10;
                        // A failed consume leaves _adsremoved true and the views unchanged.
                        if (_result.getIsSuccess()) {
                            this.state = 9;
                        }
                        break;
                    case 9:
                        this.state = 10;
                        parent._adsremoved = false;
                        parent._updateadsvisibility();
                        break;
                    case 10:
                        this.state = 11;
                        break;
                    case 11:
                        this.state = 14;
                        break;
                    case 14:
                        this.state = 13;
                        index1++;
                        break;
                    case 12:
                        this.state = -1;
                        break;
                }
            }
        }
    }

    /**
     * Asks for confirmation, then connects, queries the weekly_1 subscription details and starts
     * the flow through _launchbillingflow with the first offer's token. Any exception inside the
     * try region sends control to state 23, which shows a failure message.
     */
    public static class ResumableSub_btnWeekly_Click extends BA.ResumableSub {
        public ResumableSub_btnWeekly_Click(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        int _confirm = 0;
        BillingClientWrapper.BillingResultWrapper _result = null;
        Object _sf = null;
        List _skudetails = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                this.state = 1;
                                break;
                            case 1:
                                this.state = 24;
                                // catchState names the state to jump to when an exception escapes
                                // a state; 0 means the exception is rethrown.
                                this.catchState = 23;
                                this.state = 3;
                                break;
                            case 3:
                                this.state = 4;
                                this.catchState = 23;
                                Common.Msgbox2Async(BA.ObjectToCharSequence("Confirm Weekly subscriptions?" + Common.CRLF + Common.CRLF
                                        + "Note: For test, auto-renewal will take place max 6 times unless cancel"),
                                        BA.ObjectToCharSequence("CONFIRM?"), "Yes", "Cancel", "",
                                        (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                                        (Bitmap) Common.Null), ba, false);
                                // No sender object is given; the result is the code of the pressed
                                // button, taken from msgbox_result.
                                Common.WaitFor("msgbox_result", ba, this, null);
                                this.state = 25;
                                return;
                            case 25:
                                this.state = 4;
                                _confirm = (Integer) result[0];
                                break;
                            case 4:
                                this.state = 21;
                                // Any answer other than Yes goes to 21 and ends without a toast.
                                if (_confirm == DialogResponse.POSITIVE) {
                                    this.state = 6;
                                }
                                break;
                            case 6:
                                this.state = 7;
                                Common.WaitFor("billing_connected", ba, this, parent.billing.ConnectIfNeeded(ba));
                                this.state = 26;
                                return;
                            case 26:
                                this.state = 7;
                                _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                                break;
                            case 7:
                                this.state = 20;
                                if (_result.getIsSuccess()) {
                                    this.state = 9;
                                }
                                break;
                            case 9:
                                this.state = 10;
                                _sf = parent.billing.QuerySkuDetails(ba, "subs", Common.ArrayToList(new Object[]{"weekly_1"}));
                                Common.WaitFor("billing_skuquerycompleted", ba, this, _sf);
                                this.state = 27;
                                return;
                            case 27:
                                this.state = 10;
                                _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                                _skudetails = (List) result[1];
                                break;
                            case 10:
                                this.state = 19;
                                // Exactly one product must come back. Otherwise the flow is not
                                // started and control falls through to the error toast at 20.
                                if (_result.getIsSuccess() && _skudetails.getSize() == 1) {
                                    this.state = 12;
                                }
                                break;
                            case 12:
                                this.state = 13;
                                Common.LogImpl("21048591", "SkuDetails:" + BA.ObjectToString(_skudetails.Get(0)), 0);
                                // Uses the token of the first subscription offer. If the offer
                                // list is empty, get(0) throws, and the catch state shows
                                // "Subscription failed".
                                _result = parent._launchbillingflow(parent.billing,
                                        (BillingClientWrapper.SkuDetailsWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.SkuDetailsWrapper(),
                                        (ProductDetails) _skudetails.Get(0)),
                                        ((ProductDetails) _skudetails.Get(0)).getSubscriptionOfferDetails().get(0).getOfferToken());
                                break;
                            case 13:
                                this.state = 18;
                                if (_result.getIsSuccess()) {
                                    this.state = 15;
                                }
                                break;
                            case 15:
                                this.state = 18;
                                // A started flow returns here and skips the toast; the purchase
                                // result comes later through billing_purchasesupdated.
                                return;
                            case 18:
                                this.state = 19;
                                break;
                            case 19:
                                this.state = 20;
                                break;
                            case 20:
                                this.state = 21;
                                // Reached after a failed connection, a failed query or one that
                                // did not return exactly one product, or a failed launch.
                                Common.ToastMessageShow(BA.ObjectToCharSequence("Error starting billing process"), true);
                                break;
                            case 21:
                                this.state = 24;
                                break;
                            case 23:
                                this.state = 24;
                                // Set to 0 first, so an exception thrown while showing the message
                                // is rethrown instead of being caught again.
                                this.catchState = 0;
                                Common.MsgboxAsync(BA.ObjectToCharSequence("Subscription failed"),
                                        BA.ObjectToCharSequence("E R R O R"), ba);
                                break;
                            case 24:
                                this.state = -1;
                                this.catchState = 0;
                                break;
                        }
                    }
                } catch (Exception e) {
                    // With no catch state active the exception goes up to the caller. Otherwise it
                    // is saved as the last exception and the loop restarts at the catch state.
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Starts the purchase of the test product: connect, query its in-app details, and start the
     * flow with the wrapper's LaunchBillingFlow, which takes no offer token. Failures show a
     * toast, and exceptions show "Purchase failed".
     */
    public static class ResumableSub_btnTest_Click extends BA.ResumableSub {
        public ResumableSub_btnTest_Click(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        BillingClientWrapper.BillingResultWrapper _result = null;
        Object _sf = null;
        List _skudetails = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                this.state = 1;
                                break;
                            case 1:
                                this.state = 20;
                                this.catchState = 19;
                                this.state = 3;
                                break;
                            case 3:
                                this.state = 4;
                                this.catchState = 19;
                                Common.WaitFor("billing_connected", ba, this, parent.billing.ConnectIfNeeded(ba));
                                this.state = 21;
                                return;
                            case 21:
                                this.state = 4;
                                _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                                break;
                            case 4:
                                this.state = 17;
                                if (_result.getIsSuccess()) {
                                    this.state = 6;
                                }
                                break;
                            case 6:
                                this.state = 7;
                                _sf = parent.billing.QuerySkuDetails(ba, "inapp", Common.ArrayToList(new Object[]{"test"}));
                                Common.WaitFor("billing_skuquerycompleted", ba, this, _sf);
                                this.state = 22;
                                return;
                            case 22:
                                this.state = 7;
                                _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                                _skudetails = (List) result[1];
                                break;
                            case 7:
                                this.state = 16;
                                // A failed query, or any count other than one, goes to 16 and then
                                // to the toast at 17.
                                if (_result.getIsSuccess() && _skudetails.getSize() == 1) {
                                    this.state = 9;
                                }
                                break;
                            case 9:
                                this.state = 10;
                                _result = parent.billing.LaunchBillingFlow(ba,
                                        (BillingClientWrapper.SkuDetailsWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.SkuDetailsWrapper(),
                                        (ProductDetails) _skudetails.Get(0)));
                                break;
                            case 10:
                                this.state = 15;
                                if (_result.getIsSuccess()) {
                                    this.state = 12;
                                }
                                break;
                            case 12:
                                this.state = 15;
                                // A started flow returns here and skips the toast; the outcome
                                // comes later through billing_purchasesupdated.
                                return;
                            case 15:
                                this.state = 16;
                                break;
                            case 16:
                                this.state = 17;
                                break;
                            case 17:
                                this.state = 20;
                                Common.ToastMessageShow(BA.ObjectToCharSequence("Error starting billing process"), true);
                                break;
                            case 19:
                                this.state = 20;
                                this.catchState = 0;
                                Common.MsgboxAsync(BA.ObjectToCharSequence("Purchase failed"),
                                        BA.ObjectToCharSequence("E R R O R"), ba);
                                break;
                            case 20:
                                this.state = -1;
                                this.catchState = 0;
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Connects, queries the details for _ads_sku_id and starts the purchase flow. Unlike the other
     * purchase buttons it sets no catch state, so an exception goes out of resume to its caller.
     */
    public static class ResumableSub_btnRemoveAds_Click extends BA.ResumableSub {
        public ResumableSub_btnRemoveAds_Click(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        BillingClientWrapper.BillingResultWrapper _result = null;
        Object _sf = null;
        List _skudetails = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        Common.WaitFor("billing_connected", ba, this, parent.billing.ConnectIfNeeded(ba));
                        this.state = 15;
                        return;
                    case 15:
                        this.state = 1;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        break;
                    case 1:
                        this.state = 14;
                        if (_result.getIsSuccess()) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        _sf = parent.billing.QuerySkuDetails(ba, "inapp", Common.ArrayToList(new Object[]{parent._ads_sku_id}));
                        Common.WaitFor("billing_skuquerycompleted", ba, this, _sf);
                        this.state = 16;
                        return;
                    case 16:
                        this.state = 4;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        _skudetails = (List) result[1];
                        break;
                    case 4:
                        this.state = 13;
                        // Exactly one product must come back for the flow to start; otherwise
                        // control reaches the toast at 14.
                        if (_result.getIsSuccess() && _skudetails.getSize() == 1) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        _result = parent.billing.LaunchBillingFlow(ba,
                                (BillingClientWrapper.SkuDetailsWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.SkuDetailsWrapper(),
                                (ProductDetails) _skudetails.Get(0)));
                        break;
                    case 7:
                        this.state = 12;
                        if (_result.getIsSuccess()) {
                            this.state = 9;
                        }
                        break;
                    case 9:
                        this.state = 12;
                        // A started flow returns here; the ads purchase itself arrives later
                        // through billing_purchasesupdated and reaches HandleAdsPurchase.
                        return;
                    case 12:
                        this.state = 13;
                        break;
                    case 13:
                        this.state = 14;
                        break;
                    case 14:
                        this.state = -1;
                        // Also reached when the connection fails, since state 1 goes straight to
                        // 14.
                        Common.ToastMessageShow(BA.ObjectToCharSequence("Error starting billing process"), true);
                        break;
                }
            }
        }
    }

    /**
     * Starts the purchase of the demo product: connect, query the details for demo, and start the
     * flow when exactly one product comes back. Failures show a toast and exceptions show
     * "Purchase failed".
     */
    public static class ResumableSub_btnDemo_Click extends BA.ResumableSub {
        public ResumableSub_btnDemo_Click(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        BillingClientWrapper.BillingResultWrapper _result = null;
        Object _sf = null;
        List _skudetails = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                this.state = 1;
                                break;
                            case 1:
                                this.state = 20;
                                this.catchState = 19;
                                this.state = 3;
                                break;
                            case 3:
                                this.state = 4;
                                this.catchState = 19;
                                Common.WaitFor("billing_connected", ba, this, parent.billing.ConnectIfNeeded(ba));
                                this.state = 21;
                                return;
                            case 21:
                                this.state = 4;
                                _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                                break;
                            case 4:
                                this.state = 17;
                                if (_result.getIsSuccess()) {
                                    this.state = 6;
                                }
                                break;
                            case 6:
                                this.state = 7;
                                _sf = parent.billing.QuerySkuDetails(ba, "inapp", Common.ArrayToList(new Object[]{"demo"}));
                                Common.WaitFor("billing_skuquerycompleted", ba, this, _sf);
                                this.state = 22;
                                return;
                            case 22:
                                this.state = 7;
                                _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                                _skudetails = (List) result[1];
                                break;
                            case 7:
                                this.state = 16;
                                if (_result.getIsSuccess() && _skudetails.getSize() == 1) {
                                    this.state = 9;
                                }
                                break;
                            case 9:
                                this.state = 10;
                                _result = parent.billing.LaunchBillingFlow(ba,
                                        (BillingClientWrapper.SkuDetailsWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.SkuDetailsWrapper(),
                                        (ProductDetails) _skudetails.Get(0)));
                                break;
                            case 10:
                                this.state = 15;
                                if (_result.getIsSuccess()) {
                                    this.state = 12;
                                }
                                break;
                            case 12:
                                this.state = 15;
                                // A started flow ends here without the toast; buying demo later
                                // enables the weekly button through HandleProductPurchase.
                                return;
                            case 15:
                                this.state = 16;
                                break;
                            case 16:
                                this.state = 17;
                                break;
                            case 17:
                                this.state = 20;
                                Common.ToastMessageShow(BA.ObjectToCharSequence("Error starting billing process"), true);
                                break;
                            case 19:
                                this.state = 20;
                                this.catchState = 0;
                                Common.MsgboxAsync(BA.ObjectToCharSequence("Purchase failed"),
                                        BA.ObjectToCharSequence("E R R O R"), ba);
                                break;
                            case 20:
                                this.state = -1;
                                this.catchState = 0;
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * After a YES answer, connects, queries in-app purchases and consumes each purchase whose SKU
     * is test, waiting for each Consume in turn. Each success clears _testpurchased and enables
     * the test button again.
     */
    public static class ResumableSub_btnConsume_Click extends BA.ResumableSub {
        public ResumableSub_btnConsume_Click(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        int _proceed = 0;
        BillingClientWrapper.BillingResultWrapper _result = null;
        List _purchases = null;
        BillingClientWrapper.PurchaseWrapper _p = null;
        BA.IterableList group8;
        int index8;
        int groupLen8;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        // The buttons are YES as positive, an empty cancel, and NO as negative;
                        // only the positive code goes ahead.
                        Common.Msgbox2Async(BA.ObjectToCharSequence("Consume Test Product?"),
                                BA.ObjectToCharSequence("C O N F I R M"), "YES", "", "NO",
                                (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                                (Bitmap) Common.Null), ba, false);
                        Common.WaitFor("msgbox_result", ba, this, null);
                        this.state = 25;
                        return;
                    case 25:
                        this.state = 1;
                        _proceed = (Integer) result[0];
                        break;
                    case 1:
                        this.state = 24;
                        // NO, or any other answer, goes to 24 and ends with no message.
                        if (_proceed == DialogResponse.POSITIVE) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        Common.WaitFor("billing_connected", ba, this, parent.billing.ConnectIfNeeded(ba));
                        this.state = 26;
                        return;
                    case 26:
                        this.state = 4;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        break;
                    case 4:
                        this.state = 23;
                        if (_result.getIsSuccess()) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        Common.WaitFor("billing_purchasesquerycompleted", ba, this, parent.billing.QueryPurchases(ba, "inapp"));
                        this.state = 27;
                        return;
                    case 27:
                        this.state = 7;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        _purchases = (List) result[1];
                        break;
                    case 7:
                        this.state = 22;
                        // A failed connection or query ends quietly; unlike the purchase buttons
                        // this flow shows no toast.
                        if (_result.getIsSuccess()) {
                            this.state = 9;
                        }
                        break;
                    case 9:
                        this.state = 10;
                        break;
                    case 10:
                        this.state = 21;
                        group8 = _purchases;
                        index8 = 0;
                        groupLen8 = group8.getSize();
                        this.state = 28;
                        break;
                    case 28:
                        this.state = 21;
                        if (index8 < groupLen8) {
                            this.state = 12;
                            _p = (BillingClientWrapper.PurchaseWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingClientWrapper.PurchaseWrapper(),
                                    (Purchase) group8.Get(index8));
                        }
                        break;
                    case 12:
                        this.state = 13;
                        break;
                    case 13:
                        this.state = 20;
                        // Only test purchases are consumed; demo and the ads product stay owned.
                        if (_p.getSku().equals("test")) {
                            this.state = 15;
                        }
                        break;
                    case 15:
                        this.state = 16;
                        Common.WaitFor("billing_consumecompleted", ba, this,
                                parent.billing.Consume(ba, _p.getPurchaseToken(), ""));
                        this.state = 30;
                        return;
                    case 30:
                        this.state = 16;
                        _result = (BillingClientWrapper.BillingResultWrapper) result[0];
                        break;
                    case 16:
                        this.state = 19;
                        if (_result.getIsSuccess()) {
                            this.state = 18;
                        }
                        break;
                    case 18:
                        this.state = 19;
                        // Cleared only after a successful consume, so a failed consume leaves the
                        // test button disabled.
                        parent._testpurchased = false;
                        parent._updatedemovisibility();
                        break;
                    case 19:
                        this.state = 20;
                        break;
                    case 20:
                        this.state = 29;
                        break;
                    case 29:
                        this.state = 28;
                        index8++;
                        break;
                    case 21:
                        this.state = 22;
                        break;
                    case 22:
                        this.state = 23;
                        break;
                    case 23:
                        this.state = 24;
                        break;
                    case 24:
                        this.state = -1;
                        break;
                }
            }
        }
    }
}
