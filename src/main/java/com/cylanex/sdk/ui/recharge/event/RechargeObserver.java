package com.cylanex.sdk.ui.recharge.event;

import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.List;

/**
 * 充值观察者（充值界面），由调用方实现
 */
public interface RechargeObserver {

    /**
     * 刷新第三方支付方式
     */
    void onRefreshPayMethodConfiguration(List<RechargeOrder.PayList> payList);

    /**
     * 刷新平台专享活动标题
     */
    void onRefreshPlatformActivityTitle(String title);

    /**
     * 获取可用的优惠券，获取后调用 RechargeSubject.setAvailableCoupon
     */
    void getAvailableCouponList();

    /**
     * 刷新优惠券使用状态
     */
    void onRefreshCouponUseState(int availableCount, RechargeOrderCouponList selectedCoupon);

    /**
     * 刷新折扣使用状态
     */
    void onRefreshDiscountUseState(boolean visible, double discountScale, double discountAmount);

    /**
     * 刷新福利币使用状态
     */
    void onRefreshWelfareUseState(boolean visible, boolean used, double amount);

    /**
     * 刷新平台币使用状态
     */
    void onRefreshBalanceUseState(boolean visible, boolean used, double amount);

    /**
     * 刷新平台专享活动使用状态
     */
    void onRefreshExclusivePlatformActivityUseState(boolean visible, boolean used, double amount);

    /**
     * 刷新订单最终支付金额
     */
    void onRefreshOrderSettlementAmount(double amount);
}
