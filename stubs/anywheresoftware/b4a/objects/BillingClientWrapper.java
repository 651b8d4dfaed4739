// Stand-in for B4A's billing wrapper BillingClientWrapper (no registry serves it): the members that the page
// calls, written from those calls, over the billing client. Each asynchronous call returns a sender object
// and raises its event with it later on the main looper: the BillingResultWrapper first, then a List.
package anywheresoftware.b4a.objects;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Locale;

public class BillingClientWrapper {
    private BillingClient client;
    private BA ba;
    private String eventName;
    private Handler handler;

    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase(Locale.ROOT);
        handler = new Handler(Looper.getMainLooper());
        client = new BillingClient((result, purchases) -> raise("_purchasesupdated", this, result,
                purchases == null ? new ArrayList<Purchase>() : purchases));
    }

    /** Raises event _connected. */
    public Object ConnectIfNeeded(BA ba) {
        return raise("_connected", new Object(), client.startConnection(), null);
    }

    /** Raises event _purchasesquerycompleted with the owned purchases of that type. */
    public Object QueryPurchases(BA ba, String productType) {
        return raise("_purchasesquerycompleted", new Object(), new BillingResult(BillingClient.BillingResponseCode.OK),
                client.queryPurchases(productType));
    }

    /** Raises event _skuquerycompleted with the products' details. */
    public Object QuerySkuDetails(BA ba, String productType, List productIds) {
        return raise("_skuquerycompleted", new Object(), new BillingResult(BillingClient.BillingResponseCode.OK),
                client.queryProductDetails(productType, productIds.getObject()));
    }

    /** Raises event _acknowledgecompleted. */
    public Object AcknowledgePurchase(BA ba, String purchaseToken, String developerPayload) {
        return raise("_acknowledgecompleted", new Object(), client.acknowledgePurchase(purchaseToken), null);
    }

    /** Raises event _consumecompleted. */
    public Object Consume(BA ba, String purchaseToken, String developerPayload) {
        return raise("_consumecompleted", new Object(), client.consume(purchaseToken), null);
    }

    /** Starts the purchase flow of the product; its result comes as event _purchasesupdated. */
    public BillingResultWrapper LaunchBillingFlow(BA ba, SkuDetailsWrapper product) {
        BillingFlowParams.ProductDetailsParams details = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product.getObject()).build();
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(java.util.List.of(details)).build();
        return (BillingResultWrapper) AbsObjectWrapper.ConvertToWrapper(new BillingResultWrapper(),
                client.launchBillingFlow(BA.activity, params));
    }

    /** Checks the purchase's signature of its JSON (SHA1withRSA) with the base64 X.509 public key. */
    public boolean VerifyPurchase(PurchaseWrapper purchase, String base64PublicKey) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            signature.update(purchase.getObject().getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.getObject().getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private Object raise(String event, Object sender, BillingResult result, java.util.List<?> items) {
        Object wrapped = AbsObjectWrapper.ConvertToWrapper(new BillingResultWrapper(), result);
        Object[] params = items == null ? new Object[]{wrapped}
                : new Object[]{wrapped, AbsObjectWrapper.ConvertToWrapper(new List(), new ArrayList<Object>(items))};
        handler.post(() -> ba.raiseEvent2(sender, false, eventName + event, false, params));
        return sender;
    }

    public static class BillingResultWrapper extends AbsObjectWrapper<BillingResult> {
        public boolean getIsSuccess() {
            return getObject().getResponseCode() == BillingClient.BillingResponseCode.OK;
        }
    }

    public static class PurchaseWrapper extends AbsObjectWrapper<Purchase> {
        /** The purchase's (first) product id. */
        public String getSku() {
            return getObject().getProducts().get(0);
        }

        public int getPurchaseState() {
            return getObject().getPurchaseState();
        }

        public boolean getIsAcknowledged() {
            return getObject().isAcknowledged();
        }

        public String getPurchaseToken() {
            return getObject().getPurchaseToken();
        }
    }

    public static class SkuDetailsWrapper extends AbsObjectWrapper<ProductDetails> {
    }
}
