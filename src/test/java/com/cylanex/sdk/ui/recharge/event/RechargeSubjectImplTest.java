/*
 * Drives RechargeSubjectImpl through a recording observer to pin down pricing and configuration.
 * One test runs a local HTTP server on the port from the cylanex.sdk.host property to check the
 * token form body, pay-method delivery, switch handling and a refused reply. The others feed
 * switches and orders directly and compare the recorded refresh strings and the final amount. Each
 * refresh becomes a line such as "welfare true true 10.0", and last() returns the newest line of a
 * kind.
 */
package com.cylanex.sdk.ui.recharge.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RechargeSubjectImplTest {
    /**
     * Coupon is the only switch off; replacing "false" with "true" turns it on. The activity
     * entry's payCodeName becomes the refreshed title.
     */
    private static final String SWITCHES = "[{'payCode':'coupon','payStatus':false},{'payCode':'discount','payStatus':true},"
            + "{'payCode':'welfare','payStatus':true},{'payCode':'balance','payStatus':true},"
            + "{'payCode':'activity','payCodeName':'平台专享','payStatus':true}]";
    /**
     * Coupon 2 arrives selected, so it is the default.
     */
    private static final String COUPONS = "[{'couponId':1,'amount':'5'},{'couponId':2,'amount':'10','selected':true}]";

    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh subject and
     * observer.
     */
    private final RecordingObserver observer = new RecordingObserver();
    private final RechargeSubject subject = RechargeSubjectImpl.create(observer);

    @Before
    public void setUp() {
        YCSDKApi.init(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void payMethodsAndSwitchesComeFromServer() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Held in an array so the handler lambda sees the later 401 reply; Gson accepts the
        // single-quoted JSON.
        String[] reply = {"{'code':200,'data':{'payList':[{'payCode':'alipay','payCodeName':'支付宝','payStatus':true}],"
                + "'discountList':" + SWITCHES + "}}"};
        // The port comes from the same property HostConstants reads, so the subject's requests
        // reach this server.
        HttpServer server = HttpServer.create(new InetSocketAddress(URI.create(System.getProperty("cylanex.sdk.host")).getPort()), 0);
        server.createContext("/pay/getPayList", exchange -> {
            // Each request body is kept to check the form the client sent and how many requests
            // were made.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            AccountManager.with().setToken("t-1");
            subject.setThirdPayMethod(null);
            awaitReply();
            // The form holds only the token, exactly token=t-1.
            assertEquals("token=t-1", bodies.get(0));
            assertEquals("alipay", observer.payMethods.get(0).getPayCode());
            assertEquals("title 平台专享", observer.last("title"));
            assertTrue(subject.isDiscountVisible() && subject.isActivityVisible());
            // SWITCHES has coupon off.
            assertFalse(subject.isCouponVisible());

            RecordingObserver other = new RecordingObserver();
            RechargeSubject refused = RechargeSubjectImpl.create(other);
            reply[0] = "{'code':401}";
            // An empty list also triggers a fetch, just as null does.
            refused.setThirdPayMethod(new ArrayList<>());
            awaitReply();
            // A 401 with no data refreshes nothing and leaves every switch off.
            assertTrue(other.events.isEmpty());
            assertFalse(refused.isDiscountVisible());

            // A non-empty list is passed to the observer at once, without a request, so the body
            // count stays 2.
            refused.setThirdPayMethod(observer.payMethods);
            assertEquals(observer.payMethods, other.payMethods);
            assertEquals(2, bodies.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void firstSettlementAppliesDiscountWelfareAndBalance() {
        subject.setDiscountConfiguration(parse(SWITCHES));
        subject.setDataChanged(100, order("30", "1"));

        // 100 at 8 gives 80, so the discount amount is 20.
        assertEquals("discount true 8.0 20.0", observer.last("discount"));
        // 100 welfare coins at 10 to one are worth 10.
        assertEquals("welfare true true 10.0", observer.last("welfare"));
        assertEquals("balance true true 30.0", observer.last("balance"));
        // 80 − 10 welfare − 30 balance = 40.
        assertEquals("settlement 40.0", observer.last("settlement"));
        assertEquals(40.0, subject.getOrderFinalPayAmount(), 0);

        RecordingObserver other = new RecordingObserver();
        RechargeSubject withCoupons = RechargeSubjectImpl.create(other);
        withCoupons.setDiscountConfiguration(parse(SWITCHES.replace("false", "true")));
        withCoupons.setDataChanged(100, order("30", "1"));
        // With coupon on, the subject asks the observer for coupons and holds back the settlement
        // until they arrive.
        assertTrue(other.events.contains("couponList"));
        assertNull(other.last("settlement"));
    }

    @Test
    public void selectedCouponIsDefaultAndAnotherCanBeChosen() {
        subject.setDiscountConfiguration(parse(SWITCHES.replace("false", "true")));
        subject.setDataChanged(100, order("30", "1"));
        List<RechargeOrderCouponList> coupons = new Gson().fromJson(COUPONS, new TypeToken<List<RechargeOrderCouponList>>() {
        }.getType());
        subject.setAvailableCoupon(new Pair<>(2, coupons));
        assertEquals("coupon 2 2", observer.last("coupon"));
        // The coupon comes off before the discount: (100 − 10) × 0.8 = 72, then − 10 − 30 = 32.
        assertEquals(32.0, subject.getOrderFinalPayAmount(), 0);

        subject.setUseDiscountChanged(coupons.get(0), true, true, false);
        // Choosing coupon 1 moves the selection flag, and (100 − 5) × 0.8 − 10 − 30 = 36.
        assertEquals("coupon 2 1", observer.last("coupon"));
        assertTrue(coupons.get(0).isSelected());
        assertFalse(coupons.get(1).isSelected());
        assertEquals("settlement 36.0", observer.last("settlement"));

        subject.setAvailableCoupon(null);
        // A null list clears the coupon, and the price falls back to 40.
        assertEquals("coupon 0 none", observer.last("coupon"));
        assertEquals(40.0, subject.getOrderFinalPayAmount(), 0);
    }

    @Test
    public void choicesOfWelfareBalanceAndActivityRoundUpToCents() {
        subject.setDiscountConfiguration(parse(SWITCHES));
        subject.setDataChanged(100, order("29.9", "1.5"));
        // 80 − 10 − 29.9 = 40.1.
        assertEquals(40.1, subject.getOrderFinalPayAmount(), 0);

        subject.setUseDiscountChanged(false, false, false);
        // Unused welfare and balance still report the amount they would take off.
        assertEquals("welfare true false 10.0", observer.last("welfare"));
        assertEquals("balance true false 29.9", observer.last("balance"));
        assertEquals(80.0, subject.getOrderFinalPayAmount(), 0);

        subject.setUseDiscountChanged(true, true, true);
        // With all three on, 40.1 remains and the activity reports 40.1 / 1.5 at ten decimals.
        assertEquals("activity true true 26.7333333333", observer.last("activity"));
        // The settlement rounds 26.7333333333 up to the next cent, 26.74.
        assertEquals("settlement 26.74", observer.last("settlement"));
        assertEquals(26.74, subject.getOrderFinalPayAmount(), 0);
    }

    private static List<RechargeOrder.PayList> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<List<RechargeOrder.PayList>>() {
        }.getType());
    }

    /**
     * Every order has discount 8, 100 welfare coins and an exchange of 10; only money and the
     * activity ratio vary.
     */
    private static RechargeOrder order(String money, String activityScale) {
        return new Gson().fromJson("{'appDiscount':{'value':'8'},'welfare':'100','welfareExchange':'10','money':'" + money
                + "','moneyPayEventValue':'" + activityScale + "'}", RechargeOrder.class);
    }

    /**
     * 等待服务器回复投递到主线程后执行
     */
    private static void awaitReply() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // isIdle stays true until the worker posts the reply; if nothing is posted within 10 s,
        // idle runs nothing and the assertions fail.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 记录每次刷新，代替调用方的充值界面
     */
    private static class RecordingObserver implements RechargeObserver {
        final List<String> events = new ArrayList<>();
        /**
         * Pay methods are stored rather than recorded, so they never show up in events.
         */
        List<RechargeOrder.PayList> payMethods;

        String last(String kind) {
            String found = null;
            for (String event : events) {
                // The trailing space keeps "coupon" from matching "couponList"; later matches
                // overwrite earlier ones.
                found = event.startsWith(kind + " ") ? event : found;
            }
            return found;
        }

        @Override
        public void onRefreshPayMethodConfiguration(List<RechargeOrder.PayList> payList) {
            payMethods = payList;
        }

        @Override
        public void onRefreshPlatformActivityTitle(String title) {
            record("title", title);
        }

        @Override
        public void getAvailableCouponList() {
            events.add("couponList");
        }

        @Override
        public void onRefreshCouponUseState(int availableCount, RechargeOrderCouponList selectedCoupon) {
            // Records the coupon id rather than its amount.
            record("coupon", availableCount, selectedCoupon != null ? selectedCoupon.getCouponId() : "none");
        }

        @Override
        public void onRefreshDiscountUseState(boolean visible, double discountScale, double discountAmount) {
            record("discount", visible, discountScale, discountAmount);
        }

        @Override
        public void onRefreshWelfareUseState(boolean visible, boolean used, double amount) {
            record("welfare", visible, used, amount);
        }

        @Override
        public void onRefreshBalanceUseState(boolean visible, boolean used, double amount) {
            record("balance", visible, used, amount);
        }

        @Override
        public void onRefreshExclusivePlatformActivityUseState(boolean visible, boolean used, double amount) {
            record("activity", visible, used, amount);
        }

        @Override
        public void onRefreshOrderSettlementAmount(double amount) {
            record("settlement", amount);
        }

        private void record(String kind, Object... values) {
            StringBuilder event = new StringBuilder(kind);
            for (Object value : values) {
                // Values print through String.valueOf, so a double 20 appears as 20.0.
                event.append(' ').append(value);
            }
            events.add(event.toString());
        }
    }
}
