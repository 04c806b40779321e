/*
 * One coupon offered for an order, parsed from JSON; selected is the only mutable field and moves
 * when another coupon is chosen.
 */
package com.cylanex.sdk.ui.data.model;

/**
 * 订单可用的优惠券
 */
public class RechargeOrderCouponList {
    /**
     * 优惠券id
     */
    private int couponId;
    /**
     * 减免金额（元）
     */
    private String amount;
    /**
     * 是否选中
     */
    private boolean selected;

    public int getCouponId() {
        return couponId;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
