/*
 * Computes the final pay amount of a recharge order by stacking several reductions, pushing each
 * result to a RechargeObserver. Pay-method and discount switches come in through setThirdPayMethod
 * or setDiscountConfiguration and are kept in payMethodConfig; every visibility check and the
 * discount scale read it, so it must be filled before setDataChanged. setDataChanged stores the
 * order's amounts and rates, then either computes at once or, when coupons are shown, asks the
 * observer for coupons and leaves the calculation to setAvailableCoupon. Later toggles go through
 * setUseDiscountChanged, which reruns the same chain from the stored fields.
 */
package com.cylanex.sdk.ui.recharge.event;

import android.util.Pair;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each calculation overwrites the shared fields couponDiscountAmount, discountAmount and
 * orderFinalPayAmount, so a result depends on which setters ran before it and in what order.
 */
public class RechargeSubjectImpl implements RechargeSubject {
    /**
     * 充值观察者
     */
    private final RechargeObserver observer;
    /**
     * 支付方式/优惠方式的开启状态
     */
    private final ConcurrentHashMap<String, Boolean> payMethodConfig = new ConcurrentHashMap<>();
    /**
     * 当前订单可使用的优惠券总数
     */
    private int availableCouponCount;
    /**
     * 当前订单可用的优惠券列表
     */
    private final List<RechargeOrderCouponList> availableCouponList = new ArrayList<>();
    /**
     * 当前订单默认的优惠券
     */
    private RechargeOrderCouponList selectedCoupon;
    /**
     * 订单原始总金额
     */
    private double orderAmount;
    /**
     * 折扣比例
     */
    private double discountScale;
    /**
     * 折扣最大可减免的金额
     */
    private double discountAmount;
    /**
     * 福利币兑换人民币比例
     */
    private double welfareScale;
    /**
     * 可用福利币数量（余额）
     */
    private double welfareAmount;
    /**
     * 可用平台币数量（余额）
     */
    private double balanceAmount;
    /**
     * 平台专享活动折扣兑换人民币比例
     */
    private double platformExclusiveScale;
    /**
     * 优惠券减免的金额
     */
    private double couponDiscountAmount;
    /**
     * 最终用户实际支付订单金额
     */
    private double orderFinalPayAmount;

    /**
     * 创建充值事件订阅/发布者
     *
     * @param observer 充值观察者（UI）
     * @return 事件订阅/发布者
     */
    public static RechargeSubject create(RechargeObserver observer) {
        return new RechargeSubjectImpl(observer);
    }

    public RechargeSubjectImpl(RechargeObserver observer) {
        // The observer may be null; every notification below checks for that, so amounts are still
        // calculated without a UI.
        this.observer = observer;
    }

    /**
     * A non-empty list goes straight to the observer and never touches payMethodConfig; only a
     * null or empty list triggers the server request, whose second list supplies the discount
     * switches.
     */
    @Override
    public void setThirdPayMethod(List<RechargeOrder.PayList> payList) {
        if (payList != null && !payList.isEmpty()) {
            // 刷新支付方式Ui显示
            if (observer != null) {
                observer.onRefreshPayMethodConfiguration(payList);
            }
        } else {
            Map<String, String> map = new HashMap<>();
            // The request carries the current account token.
            map.put("token", AccountManager.with().getToken());
            ClientRequest.with().post(HostConstants.getPayList, map, new Callback.PrepareCallback<String, ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>>>() {
                @Override
                public ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>> prepare(String result) throws Throwable {
                    // Parsing runs here, turning the raw response into a pair whose first list is
                    // pay methods and whose second is the discount configuration.
                    return RechargeOrder.formatPayConfig(result);
                }

                // Failures and cancellation do nothing, so the UI keeps what it already showed.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onSuccess(ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>> result) {
                    // Only code 200 refreshes anything; any other code falls through with no
                    // update.
                    if (result.getCode() == 200) {
                        // 刷新支付方式Ui显示
                        List<RechargeOrder.PayList> payMethodConfiguration = result.getData().first;
                        if (payMethodConfiguration != null && observer != null) {
                            observer.onRefreshPayMethodConfiguration(payMethodConfiguration);
                        }
                        // Discount switches are applied only while the map is empty, so a later
                        // response does not overwrite switches already loaded.
                        if (payMethodConfig.isEmpty()) {
                            // 刷新优惠显示
                            List<RechargeOrder.PayList> discountConfiguration = result.getData().second;
                            setDiscountConfiguration(discountConfiguration);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setDiscountConfiguration(List<RechargeOrder.PayList> config) {
        // Entries are stored in list order, so with a duplicate pay code the last entry's status
        // wins; ConcurrentHashMap rejects null keys and values, so each code and status must be
        // non-null.
        for (RechargeOrder.PayList data : config) {
            payMethodConfig.put(data.getPayCode(), data.getPayStatus());
            if (data.getPayCode().equalsIgnoreCase(RechargeMethod.ACTIVITY.method)) {
                if (observer != null) {
                    observer.onRefreshPlatformActivityTitle(data.getPayCodeName());
                }
            }
        }
    }

    /**
     * A switch counts as on only when its code is present and mapped to TRUE; a missing code or
     * FALSE gives false, and the four checks below follow the same rule.
     */
    @Override
    public boolean isCouponVisible() {
        return payMethodConfig.containsKey(RechargeMethod.COUPON.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.COUPON.method));
    }

    @Override
    public boolean isDiscountVisible() {
        return payMethodConfig.containsKey(RechargeMethod.DISCOUNT.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.DISCOUNT.method));
    }

    @Override
    public boolean isWelfareVisible() {
        return payMethodConfig.containsKey(RechargeMethod.WELFARE.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.WELFARE.method));
    }

    @Override
    public boolean isBalanceVisible() {
        return payMethodConfig.containsKey(RechargeMethod.BALANCE.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.BALANCE.method));
    }

    @Override
    public boolean isActivityVisible() {
        return payMethodConfig.containsKey(RechargeMethod.ACTIVITY.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.ACTIVITY.method));
    }

    /**
     * Steps run in a fixed order: orderAmount and discountScale must be set before
     * calculateDiscountAmount reads them, and calculateDiscountScale reads isDiscountVisible, so a
     * discount is honored only if payMethodConfig was loaded first. couponDiscountAmount still
     * holds what the previous calculation left, 0 on a fresh instance.
     */
    @Override
    public void setDataChanged(double newOrderAmount, RechargeOrder data) {
        // 保存原始订单总金额
        orderAmount = newOrderAmount;

        // 折扣比例（10折没有优惠）
        discountScale = calculateDiscountScale(data.getAppDiscount().getValue());
        // 折扣最大可减免的金额
        discountAmount = calculateDiscountAmount();

        // 可用平台币数量
        balanceAmount = BigDecimalHelper.format(BigDecimalHelper.format(data.getMoney()), 6, RoundingMode.DOWN).doubleValue();

        // 可用福利币数量
        welfareAmount = BigDecimalHelper.format(BigDecimalHelper.format(data.getWelfare()), 6, RoundingMode.DOWN).doubleValue();
        // 福利币兑换人民币比例
        welfareScale = BigDecimalHelper.format(BigDecimalHelper.format(data.getWelfareExchange()), 6, RoundingMode.DOWN).doubleValue();

        // 平台专享活动折扣兑换人民币比例
        platformExclusiveScale = formatPlatformExclusiveScale(data.getMoneyPayEventValue());

        // With no configuration loaded nothing is calculated or pushed, and orderFinalPayAmount
        // keeps its previous value.
        if (payMethodConfig.size() > 0) {
            // 初始化优惠计算
            LogHelper.d("=========================设置初始优惠结算==========================");
            // No amounts are pushed on this path; the observer is asked for coupons and the
            // settlement is left to setAvailableCoupon.
            if (isCouponVisible() && observer != null) {
                // 显示优惠券，首先获取可用的优惠券
                observer.getAvailableCouponList();
            } else {
                // 总计优惠券和折扣金额
                double finalDiscount = BigDecimalHelper.add(couponDiscountAmount, discountAmount).doubleValue();
                // This initial pass treats welfare coins and balance as used whenever available,
                // and the platform activity as not used.
                LogHelper.d("使用优惠券，折扣可减免金额：" + finalDiscount);
                // 使用优惠券及折扣后的订单金额
                double orderChanged = BigDecimalHelper.subtract(newOrderAmount, finalDiscount).doubleValue();
                LogHelper.d("使用（优惠券，折扣）后的订单减免金额：" + orderChanged);
                // 福利币数量
                double welfareCount = isWelfareVisible() && orderChanged > 0 ? Math.min(getAvailableWelfareAmount(), orderChanged) : 0;
                // Welfare coins become money by dividing welfareAmount by welfareScale, capped by
                // what remains; 30 coins at scale 2 give 15, and with 72 left all 15 are used.
                LogHelper.d("当前订单可使用的福利币数量：" + welfareCount);
                // 减免福利币后的订单金额
                orderChanged = BigDecimalHelper.subtract(orderChanged, welfareCount).doubleValue();
                LogHelper.d("使用（优惠券，折扣，福利币）减免后的订单金额：" + orderChanged);
                // 平台币数量
                double balanceCount = isBalanceVisible() && orderChanged > 0 && balanceAmount > 0 ? Math.min(orderChanged, balanceAmount) : 0;
                // Balance is capped by what remains after welfare: with 57 left and a balance of
                // 100, 57 is used.
                LogHelper.d("当前订单可使用的平台币数量：" + balanceCount);
                // 计算即将使用平台币后得到的订单金额
                double deductedOrderAmount = BigDecimalHelper.subtract(newOrderAmount, BigDecimalHelper.add(BigDecimalHelper.add(finalDiscount, welfareCount), balanceCount)).doubleValue();
                // The total is recomputed from the original amount minus the sum of all
                // deductions, not from orderChanged, and is then rounded up to two decimals, so
                // 37.001 becomes 37.01.
                LogHelper.d("使用（优惠券，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + deductedOrderAmount);
                // 最终需要支付的总金额
                orderFinalPayAmount = BigDecimalHelper.format(deductedOrderAmount, 2, RoundingMode.UP).doubleValue();
                LogHelper.d("订单最终实际支付金额：" + orderFinalPayAmount);
                if (observer != null) {
                    observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
                    // The first flag shows the row only when the switch is on and something can be
                    // deducted; the second marks it as checked.
                    observer.onRefreshWelfareUseState(isWelfareVisible() && welfareCount > 0, welfareCount > 0, welfareCount);
                    observer.onRefreshBalanceUseState(isBalanceVisible() && balanceCount > 0, balanceCount > 0, balanceCount);
                    // 显示平台专享活动
                    observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), false, orderFinalPayAmount);
                    observer.onRefreshOrderSettlementAmount(orderFinalPayAmount);
                }
            }
        }
    }

    /**
     * Empty input is read as "1", a parsed value of zero or below falls back to 1.0, and a
     * positive value is cut to six decimals, so "0.9512345" gives 0.951234.
     */
    private double formatPlatformExclusiveScale(String value) {
        value = TextHelper.isNotEmpty(value) ? value : "1";
        double number = BigDecimalHelper.format(value).doubleValue();
        return number > 0 ? BigDecimalHelper.format(number, 6, RoundingMode.DOWN).doubleValue() : 1.0;
    }

    private double getAvailableWelfareAmount() {
        return BigDecimalHelper.divide(welfareAmount, welfareScale);
    }

    /**
     * A null pair gives zero coupons and an empty list. The list is cleared and refilled rather
     * than replaced, so references from getAvailableCouponList see the new contents.
     */
    @Override
    public void setAvailableCoupon(Pair<Integer, List<RechargeOrderCouponList>> data) {
        availableCouponCount = data != null ? data.first : 0;
        availableCouponList.clear();
        availableCouponList.addAll(data != null ? data.second : Collections.emptyList());
        // 选择默认选中的优惠券
        selectedCoupon = getDefaultSelectedCoupon(availableCouponList);
        // The preselected coupon is the first one flagged as selected, or null when none is.
        if (observer != null) {
            observer.onRefreshCouponUseState(availableCouponCount, selectedCoupon);
        }

        LogHelper.d("===========================获取优惠券列表===========================");
        // 使用优惠券数量及金额
        couponDiscountAmount = selectedCoupon != null ? BigDecimalHelper.format(selectedCoupon.getAmount()).doubleValue() : 0;
        LogHelper.d("优惠券减免金额：" + couponDiscountAmount);
        // 折扣数量及金额
        discountAmount = calculateDiscountAmount();
        // discountAmount must be recomputed after couponDiscountAmount, because the discount
        // applies to the order minus the coupon: 100 with a coupon of 10 and scale 8 gives 18
        // instead of 20.
        LogHelper.d("折扣减免金额：" + discountAmount);
        // 总计优惠券和折扣金额
        double finalDiscount = BigDecimalHelper.add(couponDiscountAmount, discountAmount).doubleValue();
        LogHelper.d("使用优惠券，折扣可减免金额：" + finalDiscount);
        // 使用优惠券及折扣后的订单金额
        double orderChanged = BigDecimalHelper.subtract(orderAmount, finalDiscount).doubleValue();
        // The remaining steps repeat the initial pass of setDataChanged on the stored orderAmount,
        // again assuming welfare and balance are used and the activity is not.
        LogHelper.d("使用（优惠券，折扣）后的订单减免金额：" + orderChanged);
        // 福利币数量
        double welfareCount = isWelfareVisible() && orderChanged > 0 ? Math.min(getAvailableWelfareAmount(), orderChanged) : 0;
        LogHelper.d("当前订单可使用的福利币数量：" + welfareCount);
        // 减免福利币后的订单金额
        orderChanged = BigDecimalHelper.subtract(orderChanged, welfareCount).doubleValue();
        LogHelper.d("使用（优惠券，折扣，福利币）减免后的订单金额：" + orderChanged);
        // 平台币数量
        double balanceCount = isBalanceVisible() && orderChanged > 0 && balanceAmount > 0 ? Math.min(orderChanged, balanceAmount) : 0;
        LogHelper.d("当前订单可使用的平台币数量：" + balanceCount);

        // 计算即将使用平台币后得到的订单金额
        double deductedOrderAmount = BigDecimalHelper.subtract(orderAmount, BigDecimalHelper.add(BigDecimalHelper.add(finalDiscount, welfareCount), balanceCount)).doubleValue();
        LogHelper.d("使用（优惠券，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + deductedOrderAmount);

        // 最终需要支付的总金额
        orderFinalPayAmount = BigDecimalHelper.format(deductedOrderAmount, 2, RoundingMode.UP).doubleValue();
        LogHelper.d("订单最终实际支付金额：" + orderFinalPayAmount);
        if (observer != null) {
            observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
            observer.onRefreshWelfareUseState(isWelfareVisible() && welfareCount > 0, welfareCount > 0, welfareCount);
            observer.onRefreshBalanceUseState(isBalanceVisible() && balanceCount > 0, balanceCount > 0, balanceCount);
            // 显示平台专享活动
            observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), false, orderFinalPayAmount);
            observer.onRefreshOrderSettlementAmount(orderFinalPayAmount);
        }
    }

    /**
     * List order decides: later coupons flagged as selected are ignored.
     */
    private RechargeOrderCouponList getDefaultSelectedCoupon(List<RechargeOrderCouponList> data) {
        for (RechargeOrderCouponList coupon : data) {
            if (coupon.isSelected()) {
                return coupon;
            }
        }
        return null;
    }

    @Override
    public List<RechargeOrderCouponList> getAvailableCouponList() {
        // Returns the internal list itself, so a caller changing it changes the state that
        // setUseDiscountChanged marks.
        return availableCouponList;
    }

    /**
     * The given coupon, or null to deselect, becomes selectedCoupon before amounts are
     * recalculated.
     */
    @Override
    public void setUseDiscountChanged(RechargeOrderCouponList coupon, boolean welfare, boolean balance, boolean activity) {
        // 发生更改的优惠券条目
        selectedCoupon = coupon;
        boolean isSelected = selectedCoupon != null;
        for (int i = 0; i < availableCouponList.size(); i++) {
            // Only items whose id matches the new coupon stay marked; a null coupon clears every
            // mark, and the short-circuit keeps coupon.getCouponId() from running on null.
            availableCouponList.get(i).setSelected(isSelected && availableCouponList.get(i).getCouponId() == coupon.getCouponId());
        }

        if (observer != null) {
            observer.onRefreshCouponUseState(availableCouponCount, selectedCoupon);
        }
        // 计算并刷新福利币、平台币显示
        setUseDiscountChanged(true, welfare, balance, activity);
    }

    /**
     * Toggle entry point that keeps the current coupon selection.
     */
    @Override
    public void setUseDiscountChanged(boolean welfare, boolean balance, boolean activity) {
        setUseDiscountChanged(false, welfare, balance, activity);
    }

    /**
     * Unlike the initial passes, welfare and balance are deducted only when their flags are set,
     * and the activity scale only when activity is set. Balance is capped by the amount left after
     * the used welfare, so turning welfare off can raise the balance that is usable.
     */
    @Override
    public void setUseDiscountChanged(boolean loadedCoupon, boolean welfare, boolean balance, boolean activity) {
        LogHelper.d("============================使用/取消折扣=============================");
        LogHelper.d("使用福利币：" + welfare);
        LogHelper.d("使用平台币：" + balance);
        LogHelper.d("使用平台专享：" + activity);
        // 使用优惠券数量及金额
        couponDiscountAmount = selectedCoupon != null ? BigDecimalHelper.format(selectedCoupon.getAmount()).doubleValue() : 0;
        LogHelper.d("优惠券减免金额：" + couponDiscountAmount);
        // 折扣数量及金额
        discountAmount = calculateDiscountAmount();
        LogHelper.d("折扣减免金额：" + discountAmount);
        // 总计优惠券和折扣金额
        double finalDiscount = BigDecimalHelper.add(couponDiscountAmount, discountAmount).doubleValue();
        LogHelper.d("使用优惠券，折扣可减免金额：" + finalDiscount);
        // 使用优惠券及折扣后的订单金额
        double orderChanged = BigDecimalHelper.subtract(orderAmount, finalDiscount).doubleValue();
        LogHelper.d("使用（优惠券，折扣）后的订单减免金额：" + orderChanged);
        // 福利币数量
        double welfareCount = isWelfareVisible() && orderChanged > 0 ? Math.min(getAvailableWelfareAmount(), orderChanged) : 0;
        LogHelper.d("当前订单可使用的福利币数量：" + welfareCount);
        // 实际使用的福利币数量
        double usedWelfareCount = welfare ? welfareCount : 0;
        LogHelper.d("当前订单已使用的福利币数量：" + usedWelfareCount);
        // 减免福利币后的订单金额
        orderChanged = BigDecimalHelper.subtract(orderChanged, usedWelfareCount).doubleValue();
        LogHelper.d("使用（优惠券，折扣，福利币）减免后的订单金额：" + orderChanged);
        // 平台币数量
        double balanceCount = isBalanceVisible() && orderChanged > 0 && balanceAmount > 0 ? Math.min(orderChanged, balanceAmount) : 0;
        // balanceCount is computed even when balance is off, so the UI can still show what would
        // be deducted.
        LogHelper.d("需要支付的平台币：" + balanceCount);
        // 实际使用的平台币数量
        double usedBalanceCount = balance ? balanceCount : 0;
        // 计算即将使用平台币后得到的订单金额
        double deductedOrderAmount = BigDecimalHelper.subtract(orderAmount, BigDecimalHelper.add(BigDecimalHelper.add(finalDiscount, usedWelfareCount), usedBalanceCount)).doubleValue();
        LogHelper.d("使用（优惠券，折扣，福利币，平台币）减免后的订单金额：" + deductedOrderAmount);
        // 使用平台专享活动折扣
        if (deductedOrderAmount > 0 && activity) {
            // The remaining amount is divided by platformExclusiveScale, so 37 with a scale of 2
            // gives 18.5, rounded to 18.50 below; an amount of 0 or less is left as it is.
            deductedOrderAmount = BigDecimalHelper.divide(deductedOrderAmount, platformExclusiveScale);
        }
        LogHelper.d("使用（优惠券，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + deductedOrderAmount);
        // 最终需要支付的总金额
        orderFinalPayAmount = BigDecimalHelper.format(deductedOrderAmount, 2, RoundingMode.UP).doubleValue();
        LogHelper.d("订单最终实际支付金额：" + orderFinalPayAmount);
        if (observer != null) {
            observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
            // The second flag now echoes the user's toggle instead of whether anything can be
            // deducted.
            observer.onRefreshWelfareUseState(isWelfareVisible() && welfareCount > 0, welfare, welfareCount);
            observer.onRefreshBalanceUseState(isBalanceVisible() && balanceCount > 0, balance, balanceCount);
            // 显示平台专享活动
            observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), activity && deductedOrderAmount > 0, deductedOrderAmount);
            observer.onRefreshOrderSettlementAmount(orderFinalPayAmount);
        }
    }

    /**
     * The value is in tenths, so 8 means paying 80 percent. A value of 10 means no discount and
     * becomes 0, as does any value while the discount switch is off.
     */
    private double calculateDiscountScale(String value) {
        // 订单折扣
        double discount = BigDecimalHelper.format(value).doubleValue();
        // 仅在显示折扣支付方式后才进行处理
        boolean isDiscount = isDiscountVisible();
        // 10折表示无折扣，按0处理
        if (isDiscount) {
            discount = discount == 10 ? 0 : discount;
        } else {
            discount = 0;
        }
        return discount;
    }

    private double calculateDiscountAmount() {
        double orderAmt = orderAmount;
        // 未设置折扣或折扣为10折（没有折扣）
        if (orderAmt <= 0 || discountScale <= 0) {
            // A zero or negative order, or a zero scale, gives no reduction.
            return 0;
        }
        // 获取实际减免金额
        orderAmt = BigDecimalHelper.subtract(orderAmt, couponDiscountAmount).doubleValue();
        // The reduction is base minus base times scale tenths: order 100, coupon 10, scale 8 gives
        // base 90, 90 * 8 = 720, 720 * 0.1 = 72, and 18 is returned.
        double actualNumber = BigDecimalHelper.multiply(orderAmt, discountScale);
        return BigDecimalHelper.subtract(orderAmt, BigDecimalHelper.multiply(actualNumber, 0.1d)).doubleValue();
    }

    @Override
    public double getOrderFinalPayAmount() {
        // Holds the result of the last calculation, 0.0 before any has run.
        return orderFinalPayAmount;
    }
}
