/*
 * Runs the SDK end to end the way a game would, under Robolectric: init with debug logs, a
 * filtered nickname field, then a recharge subject that loads pay configuration from the server at
 * cylanex.sdk.host, prices a 100 order and prints every observer refresh. Because the class is its
 * own observer, each refresh goes to standard output, and the coupon request is answered at once
 * with two fixed coupons. Network replies reach the main looper only when run lets it execute.
 */
package com.cylanex.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputFilter;
import android.util.Pair;
import android.widget.EditText;

import com.cylanex.sdk.core.util.AccountDigitFilter;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;
import com.cylanex.sdk.ui.recharge.event.RechargeObserver;
import com.cylanex.sdk.ui.recharge.event.RechargeSubject;
import com.cylanex.sdk.ui.recharge.event.RechargeSubjectImpl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * What a game using the SDK does, under Robolectric as the Android host. Start stubs/PayServer.java
 * first (see README). This class is also the observer that stands in for the caller's recharge screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample implements RechargeObserver {
    /**
     * Assigned in run before any refresh, because getAvailableCouponList calls back into it.
     */
    private RechargeSubject subject;

    @Test
    public void run() throws InterruptedException {
        // Sends Robolectric log output, including LogHelper entries, to the console.
        ShadowLog.stream = System.out;
        YCSDKApi.init(RuntimeEnvironment.getApplication(), true);

        EditText nickname = new EditText(RuntimeEnvironment.getApplication());
        nickname.setFilters(new InputFilter[]{new AccountDigitFilter(12)});
        // By the weights AccountDigitFilterTest checks, "player" weighs 6 and 你好世 another 6, so 界呀
        // is cut and a toast is shown.
        nickname.getText().append("player你好世界呀");
        System.out.println("nickname: " + nickname.getText() + ", toast: " + ShadowToast.getTextOfLatestToast());

        // PayServer answers a non-200 code with no data when the token form field is missing or
        // empty, so a token is set first.
        AccountManager.with().setToken("example-token");
        subject = RechargeSubjectImpl.create(this);
        // A null list makes the subject request the pay methods from the server.
        subject.setThirdPayMethod(null);
        long deadline = System.currentTimeMillis() + 10000;
        // The reply is posted to the main looper from a worker thread; the loop waits up to 10 s
        // for that post to be queued, and idle then runs it.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Discount 8, 30 platform coins, 100 welfare coins at 10 to one yuan, activity ratio 1.
        RechargeOrder order = new Gson().fromJson("{\"appDiscount\":{\"value\":\"8\"},\"money\":\"30\",\"welfare\":\"100\","
                + "\"welfareExchange\":\"10\",\"moneyPayEventValue\":\"1\"}", RechargeOrder.class);
        // Which refreshes follow depends on the switches served by the configured server.
        subject.setDataChanged(100, order);
        // Welfare on, balance and activity off.
        subject.setUseDiscountChanged(true, false, false);
        System.out.println("final pay amount: " + subject.getOrderFinalPayAmount());
    }

    @Override
    public void onRefreshPayMethodConfiguration(List<RechargeOrder.PayList> payList) {
        for (RechargeOrder.PayList pay : payList) {
            System.out.println("pay method: " + pay.getPayCode() + " " + pay.getPayCodeName() + " " + pay.getPayStatus());
        }
    }

    @Override
    public void onRefreshPlatformActivityTitle(String title) {
        System.out.println("activity title: " + title);
    }

    @Override
    public void getAvailableCouponList() {
        // The second coupon arrives preselected, so it becomes the default choice.
        List<RechargeOrderCouponList> coupons = new Gson().fromJson("[{\"couponId\":1,\"amount\":\"5\"},"
                + "{\"couponId\":2,\"amount\":\"10\",\"selected\":true}]", new TypeToken<List<RechargeOrderCouponList>>() {
        }.getType());
        // Answers synchronously by handing the count and the list back to the subject.
        subject.setAvailableCoupon(new Pair<>(coupons.size(), coupons));
    }

    @Override
    public void onRefreshCouponUseState(int availableCount, RechargeOrderCouponList selectedCoupon) {
        // Prints the chosen coupon's amount, or none when nothing is selected.
        System.out.println("coupons: " + availableCount + ", selected: " + (selectedCoupon != null ? selectedCoupon.getAmount() : "none"));
    }

    @Override
    public void onRefreshDiscountUseState(boolean visible, double discountScale, double discountAmount) {
        System.out.println("discount: visible " + visible + ", scale " + discountScale + ", amount " + discountAmount);
    }

    @Override
    public void onRefreshWelfareUseState(boolean visible, boolean used, double amount) {
        System.out.println("welfare: visible " + visible + ", used " + used + ", amount " + amount);
    }

    @Override
    public void onRefreshBalanceUseState(boolean visible, boolean used, double amount) {
        System.out.println("balance: visible " + visible + ", used " + used + ", amount " + amount);
    }

    @Override
    public void onRefreshExclusivePlatformActivityUseState(boolean visible, boolean used, double amount) {
        System.out.println("activity: visible " + visible + ", used " + used + ", amount " + amount);
    }

    @Override
    public void onRefreshOrderSettlementAmount(double amount) {
        System.out.println("settlement: " + amount);
    }
}
