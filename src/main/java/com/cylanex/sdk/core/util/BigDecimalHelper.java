/*
 * Static money helpers over BigDecimal; they accept boxed numbers or BigDecimal, so a double such
 * as 0.1 enters as exactly 0.1 and not as its binary approximation.
 */
package com.cylanex.sdk.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算：数值先按其十进制文本（String.valueOf）转为 BigDecimal，再做精确运算
 */
public final class BigDecimalHelper {
    // 除法保留的小数位；舍去多余位，余额、福利币抵扣不会超出实际可用
    private static final int DIVIDE_SCALE = 6;

    private BigDecimalHelper() {
    }

    public static String getCurrencySymbol() {
        return "¥";
    }

    public static String formatAmount(Number value, int scale, RoundingMode mode) {
        // Example: formatAmount(2.005, 2, HALF_UP) gives "2.01", because 2.005 enters as the exact
        // text "2.005"; toPlainString keeps exponent notation out of the result.
        return format(value, scale, mode).toPlainString();
    }

    // 空值或非数字按 0 处理
    public static BigDecimal format(String value) {
        try {
            // trim allows surrounding whitespace, and a null value throws inside the try, so it
            // also yields zero.
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal format(Number value, int scale, RoundingMode mode) {
        return of(value).setScale(scale, mode);
    }

    public static BigDecimal add(Number a, Number b) {
        return of(a).add(of(b));
    }

    public static BigDecimal subtract(Number a, Number b) {
        return of(a).subtract(of(b));
    }

    public static double multiply(double a, double b) {
        return multiplyOperation(a, b).doubleValue();
    }

    public static BigDecimal multiplyOperation(double a, double b) {
        return of(a).multiply(of(b));
    }

    // 除数为 0 时结果为 0
    public static double divide(double a, double b) {
        // Example: divide(10, 3) gives 3.333333, with the seventh decimal dropped by
        // RoundingMode.DOWN.
        return b == 0 ? 0 : of(a).divide(of(b), DIVIDE_SCALE, RoundingMode.DOWN).doubleValue();
    }

    private static BigDecimal of(Number value) {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(String.valueOf(value));
    }
}
