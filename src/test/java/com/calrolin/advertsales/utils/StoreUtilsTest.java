package com.calrolin.advertsales.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreUtilsTest {

    @Before
    public void setUp() {
        StoreUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void uploadOnlyOnWifiDefaultsOnAndKeepsWhatIsSet() {
        assertTrue(StoreUtils.<Boolean>getConfig(StoreUtils.Config.UploadPictureOnlyWifi));
        StoreUtils.setConfig(StoreUtils.Config.UploadPictureOnlyWifi, false);
        assertFalse(StoreUtils.<Boolean>getConfig(StoreUtils.Config.UploadPictureOnlyWifi));
    }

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
