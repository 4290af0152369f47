/*
 * Runs the in-app purchase flow against a local account server and a test billing client, both
 * driven through static fields that setUp resets before each test. Each test logs in by posting to
 * the server's login endpoint and storing the reply in preferences, then opens the shop through
 * SDKManager. It then drives the started Payment activity, waiting on toasts, dialogs, recorded
 * server requests or the purchase callback's counter. The store's stock and whether the next
 * payment goes through are set per test on BillingClient before the shop opens.
 */
package com.dorbetor.intecom.vtc.payment;

import static com.dorbetor.intecom.vtc.login.SdkScreens.await;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.PreferenceUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;

import accountserver.AccountServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String NAME = "buyer01";
    private Activity game;
    private int bought;

    @Before
    public void setUp() throws Exception {
        // The server is started, then reset, so accounts, packages, requests and confirmed orders
        // left by an earlier test are gone.
        AccountServer.start();
        AccountServer.reset();
        // The billing client's product list and pay switch are static, so both go back to an empty
        // store and failing payments.
        BillingClient.products.clear();
        BillingClient.payNext = false;
        AccountServer.addAccount(NAME, "secret99").email = "buyer01@mail.test";
        // Server package pk100 is tied to the store product gp.gold100; a test sees that product
        // only if it also adds it to BillingClient.products.
        AccountServer.addPackage("pk100", "gp.gold100", "Gói 100", 10000);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // as a device has
        SDKManager.initStartSDK(game);
        // The session has to be in preferences before any shop is opened, since Payment reads it
        // from there.
        logIn();
        // Counts calls to the game's purchase-success callback; the tests expect 0 after a failed
        // payment and 1 after a paid one.
        SDKManager.setDidPurchaseSuccessfully(() -> bought++);
    }

    /** Keeps what Login keeps after a successful login, from the server's login reply. */
    private void logIn() throws Exception {
        // The password goes to the server as its MD5 hash, and the session fields are read from
        // the reply's "info" object.
        HttpURLConnection http = (HttpURLConnection) new URL(AccountServer.URL + "/sdk/login").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(new JSONObject().put("username", NAME)
                .put("password", HashUtil.md5("secret99")).toString().getBytes(UTF_8));
        JSONObject info = new JSONObject(new String(http.getInputStream().readAllBytes(), UTF_8)).getJSONObject("info");
        PreferenceUtil prefs = Common.getPreferenceUtil(game);
        prefs.setValueString(VTCString.ACCESS_TOKEN, info.getString("accessToken"));
        prefs.setValueString(VTCString.USER_NAME, info.getString("accountName"));
        // Authentication type "0" is stored as stated, together with the token, name and account
        // id taken from the reply.
        prefs.setValueString(VTCString.AUTHEN_TYPE, "0");
        prefs.setValueString(VTCString.ACCOUNT_ID, info.getString("accountId"));
        SDKManager.userModel.setEmail(info.getString("email"));
    }

    /** The game opens the shop; the screen it asks for is started. */
    private Payment open(String packageId) {
        // A null package takes the non-secure shop entry, which is given no package; any other id
        // goes through openShop.
        if (packageId == null) {
            SDKManager.openShopNonSecure(game, 9);
        } else {
            SDKManager.openShop(game, packageId, 9);
        }
        // Takes the activity the SDK started for a result from the game and checks that it is
        // Payment.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Payment.class.getName(), intent.getComponent().getClassName());
        // Building it from the same intent runs Payment's create, start and resume with the extras
        // the SDK put there.
        return Robolectric.buildActivity(Payment.class, intent).setup().get();
    }


    private static boolean toasted(String text) {
        // Compares the full text of the most recent toast; when no toast has been shown yet this
        // returns false rather than throwing.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private String text(int id) {
        return game.getString(id);
    }

    @Test
    public void buyUnpaidThenPaid() throws Exception {
        BillingClient.products.add(new ProductDetails("gp.gold100", BillingClient.ProductType.INAPP));
        // payNext is still false here, so this purchase fails after the order exists.
        Payment unpaid = open("pk100");
        await(() -> toasted(text(R.string.sdk_payment_fail)));
        // A failed payment toasts but leaves Payment open, creates the order and never confirms it
        // with the IAP call.
        assertFalse(unpaid.isFinishing());
        assertTrue(AccountServer.requests.contains("POST /sdk/transaction/createorderpayment"));
        assertFalse(AccountServer.requests.contains("POST /sdk/transaction/gamepaymentiap"));
        assertEquals(0, bought);

        // From here the test billing client lets the next payment succeed.
        BillingClient.payNext = true;
        Payment paid = open("pk100");
        // Success needs both the game callback and Payment closing itself.
        await(() -> bought == 1 && paid.isFinishing());
        // The confirmation the server received carries the store product, the logged-in account
        // name and that account's email.
        JSONObject confirm = AccountServer.confirmedOrders.get(0);
        assertEquals("ORD100002", confirm.getString("uuid"));
        assertEquals("gp.gold100", confirm.getString("productId"));
        assertEquals(NAME, confirm.getString("toAccountName"));
        assertEquals("buyer01@mail.test", confirm.getString("email"));
        // The success popup's text is read from the latest popup window the application showed.
        TextView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_Vang);
        assertEquals("Bạn đã nạp thành công gói Gói 100 (100 vàng)", popup.getText().toString());
        // Asks the billing client for owned in-app purchases; an empty list means the paid
        // purchase was consumed and can be bought again.
        List<Object> owned = new ArrayList<>();
        BillingClient.newBuilder(game).build().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (result, list) -> owned.addAll(list));
        assertTrue("the purchase is consumed", owned.isEmpty());
    }

    @Test
    public void expiredTokenAsksForLoginAndOkGivesResult1() throws Exception {
        // With the token expired, both calls Payment makes report the session as ended.
        AccountServer.expireToken(NAME);
        Payment pay = open("pk100");
        // the wap info (-401) and the order (-303) both find the session ended
        await(() -> ShadowDialog.getShownDialogs().size() == 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại",
                ((TextView) dialog.findViewById(R.id.tv_Message)).getText().toString());
        // Pressing OK on the expired-session dialog finishes Payment with result code 1.
        dialog.findViewById(R.id.btn_OK).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(1, shadowOf(pay).getResultCode());
    }

    @Test
    public void unknownPackageOrMissingProductShowMessages() throws Exception {
        // pk-none is unknown to the server, so the package check fails before any order is made.
        Payment pay = open("pk-none");
        await(() -> toasted("Gói nạp không tồn tại"));
        // Moves the main looper's clock 1.4 s ahead so that work posted with a delay up to that
        // long has run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertTrue(pay.isFinishing());
        // No order is created for a package the server does not know.
        assertFalse(AccountServer.requests.contains("POST /sdk/transaction/createorderpayment"));

        // pk100 is on the server, but the store does not sell gp.gold100
        open("pk100");
        // Here the server knows the package, but the store has no product for it.
        await(() -> toasted("Không tìm thấy gói nạp"));
    }

    @Test
    public void shopWithoutPackageOpensAndBuysNothing() throws Exception {
        Payment pay = open(null);
        // The shop without a package still asks for the wap info.
        await(() -> AccountServer.requests.contains("POST /sdk/account/wapinfo"));
        // 1.5 s of main-looper time passes with no package check and no order, and the screen
        // stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(pay.isFinishing());
        assertFalse(AccountServer.requests.contains("GET /sdk/manage/check-game-packages"));
        assertFalse(AccountServer.requests.contains("POST /sdk/transaction/createorderpayment"));
    }
}
