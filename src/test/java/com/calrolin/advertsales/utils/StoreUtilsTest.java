/*
 * Checks that StoreUtils.getIdFromObject turns any Number into a long by dropping the fraction, so
 * 12.9 and 12.5 both give 12. A String, even a numeric one, gives 0, and so does null.
 */
package com.calrolin.advertsales.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreUtilsTest {

    @Test
    public void idsFromJsonOfEveryNumberTypeAndNothingElse() {
        assertEquals(12L, StoreUtils.getIdFromObject(12));
        assertEquals(12L, StoreUtils.getIdFromObject(12L));
        assertEquals(12L, StoreUtils.getIdFromObject(12.9d));
        assertEquals(12L, StoreUtils.getIdFromObject(new BigDecimal("12.5")));
        assertEquals(12L, StoreUtils.getIdFromObject(BigInteger.valueOf(12)));
        assertEquals(0L, StoreUtils.getIdFromObject("12"));
        assertEquals(0L, StoreUtils.getIdFromObject(null));
    }
}
