/*
 * Contract through which the recharge screen drives pricing: it feeds pay configuration, order
 * data, coupons and user choices, and the implementation answers through RechargeObserver
 * refreshes. The visibility queries reflect the discount switches, and getOrderFinalPayAmount
 * returns the latest settled amount.
 */
package com.cylanex.sdk.ui.recharge.event;

import android.util.Pair;

import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.List;

/**
 * 充值事件订阅/发布者
 */
public interface RechargeSubject {

    /**
     * 设置第三方支付方式，为空时从服务器获取
     */
    void setThirdPayMethod(List<RechargeOrder.PayList> payList);

    /**
     * 设置优惠方式开关
     */
    void setDiscountConfiguration(List<RechargeOrder.PayList> config);

    /**
     * Each flag follows the payStatus of the matching RechargeMethod switch; the tests expect
     * false when no switches have arrived, as after a refused server reply.
     */
    boolean isCouponVisible();

    boolean isDiscountVisible();

    boolean isWelfareVisible();

    boolean isBalanceVisible();

    boolean isActivityVisible();

    /**
     * 订单数据发生变化
     *
     * @param newOrderAmount 订单总金额
     * @param data           订单信息
     */
    void setDataChanged(double newOrderAmount, RechargeOrder data);

    /**
     * 设置可用的优惠券
     *
     * @param data first：可用数量，second：优惠券列表
     */
    void setAvailableCoupon(Pair<Integer, List<RechargeOrderCouponList>> data);

    List<RechargeOrderCouponList> getAvailableCouponList();

    /**
     * 更改优惠券及福利币、平台币、平台专享活动的使用
     */
    void setUseDiscountChanged(RechargeOrderCouponList coupon, boolean welfare, boolean balance, boolean activity);

    void setUseDiscountChanged(boolean welfare, boolean balance, boolean activity);

    /**
     * loadedCoupon distinguishes this overload from the one taking a RechargeOrderCouponList; the
     * three flags mean the same in all three overloads.
     */
    void setUseDiscountChanged(boolean loadedCoupon, boolean welfare, boolean balance, boolean activity);

    /**
     * 订单最终支付金额
     */
    double getOrderFinalPayAmount();
}
