/*
 * Holds the 17 weights in an instance array, one per leading digit.
 */
package com.obdeto.esports.util;

/**
 * 身份证号校验码（GB 11643）前17位的加权因子
 */
public final class IdCardChecker {
    public final int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
}
