/*
 * Money arithmetic that routes doubles through their decimal text, so that values such as 0.1 keep
 * their written digits. Text and Number inputs become BigDecimal; multiply and divide return
 * double again for callers that price in doubles.
 */
package com.cylanex.sdk.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算，double 经由其十进制文本（BigDecimal.valueOf）参与运算
 */
public class BigDecimalHelper {
    /**
     * 除法保留的小数位数
     */
    private static final int DIVIDE_SCALE = 10;

    private BigDecimalHelper() {

    }

    /**
     * 文本转数字，null或空按0处理
     */
    public static BigDecimal format(String value) {
        // Null or empty text yields BigDecimal.ZERO; non-numeric or blank-space text makes new
        // BigDecimal throw NumberFormatException.
        return TextHelper.isNotEmpty(value) ? new BigDecimal(value) : BigDecimal.ZERO;
    }

    /**
     * 按小数位数及舍入方式取值
     */
    public static BigDecimal format(Number value, int scale, RoundingMode mode) {
        return toBigDecimal(value).setScale(scale, mode);
    }

    public static BigDecimal add(Number v1, Number v2) {
        return toBigDecimal(v1).add(toBigDecimal(v2));
    }

    public static BigDecimal subtract(Number v1, Number v2) {
        return toBigDecimal(v1).subtract(toBigDecimal(v2));
    }

    public static double multiply(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double divide(double v1, double v2) {
        // A zero divisor throws ArithmeticException; otherwise the quotient keeps 10 decimals, so
        // divide(40.1, 1.5) gives 26.7333333333.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIVIDE_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    private static BigDecimal toBigDecimal(Number value) {
        // BigDecimal passes through unchanged; other Numbers go through doubleValue, so a very
        // large long loses precision. A null value throws NullPointerException.
        return value instanceof BigDecimal ? (BigDecimal) value : BigDecimal.valueOf(value.doubleValue());
    }
}
