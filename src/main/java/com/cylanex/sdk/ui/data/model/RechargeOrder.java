/*
 * Models the order data used for recharge pricing and parses the pay-configuration reply. Amounts
 * and ratios stay as strings for callers to turn into numbers, for example through
 * BigDecimalHelper.format. formatPayConfig reads the reply into the private PayConfig and repacks
 * its two lists into a Pair, keeping the status code.
 */
package com.cylanex.sdk.ui.data.model;

import android.util.Pair;

import com.cylanex.sdk.ui.data.api.ResultBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 充值订单信息
 */
public class RechargeOrder {
    /**
     * 折扣
     */
    private AppDiscount appDiscount;
    /**
     * 可用平台币数量
     */
    private String money;
    /**
     * 可用福利币数量
     */
    private String welfare;
    /**
     * 福利币兑换人民币比例
     */
    private String welfareExchange;
    /**
     * 平台专享活动比例
     */
    private String moneyPayEventValue;

    public AppDiscount getAppDiscount() {
        return appDiscount;
    }

    public String getMoney() {
        return money;
    }

    public String getWelfare() {
        return welfare;
    }

    public String getWelfareExchange() {
        return welfareExchange;
    }

    public String getMoneyPayEventValue() {
        return moneyPayEventValue;
    }

    /**
     * 解析支付配置
     *
     * @param json 服务器返回的数据
     * @return first：第三方支付方式，second：优惠方式
     */
    public static ResultBody<Pair<List<PayList>, List<PayList>>> formatPayConfig(String json) {
        // The TypeToken subclass keeps the generic PayConfig type at run time; a plain class
        // literal would leave data as a map.
        ResultBody<PayConfig> body = new Gson().fromJson(json, new TypeToken<ResultBody<PayConfig>>() {
        }.getType());
        // A reply without data, such as a refused request, gives null here; an empty body makes
        // fromJson return null, and getCode then throws NullPointerException.
        PayConfig config = body.getData();
        // Lists missing from the reply become null members of the Pair rather than empty lists.
        return new ResultBody<>(body.getCode(), config != null ? new Pair<>(config.payList, config.discountList) : null);
    }

    /**
     * Discount of the order; in RechargeSubjectImplTest a value of 8 turns a 100 order into 80.
     */
    public static class AppDiscount {
        /**
         * 折扣（几折，10为无折扣）
         */
        private String value;

        public String getValue() {
            return value;
        }
    }

    /**
     * Serves both as a third-party pay method and as a discount switch, where payCode matches a
     * RechargeMethod.method and payStatus turns that discount on or off.
     */
    public static class PayList {
        /**
         * 支付方式编码
         */
        private String payCode;
        /**
         * 支付方式名称
         */
        private String payCodeName;
        /**
         * 是否开启
         */
        private boolean payStatus;

        public String getPayCode() {
            return payCode;
        }

        public String getPayCodeName() {
            return payCodeName;
        }

        public boolean getPayStatus() {
            return payStatus;
        }
    }

    /**
     * Only Gson fills this, so the field names must match the JSON keys payList and discountList.
     */
    private static class PayConfig {
        private List<PayList> payList;
        private List<PayList> discountList;
    }
}
