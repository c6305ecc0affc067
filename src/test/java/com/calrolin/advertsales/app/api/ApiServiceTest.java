package com.calrolin.advertsales.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private static final String LOCAL =
            "file:///android_asset/local/ci/file/download?name=tmp&path=a/b.jpg";

    @Test
    public void aLocalBundleUrlNamesAStoredPhotoAndItsSizeOtherUrlsNone() {
        ApiService.ResInfo small = ApiService.getResInfoFromUrl(LOCAL + "&size=small");
        assertEquals("a/b.jpg", small.getResId());
        assertEquals("small", small.getSize());
        assertNull(ApiService.getResInfoFromUrl(LOCAL).getSize());
        assertEquals("a/b.jpg", ApiService.getResIdFromUrl(LOCAL));
        assertNull(ApiService.getResIdFromUrl("file:///android_asset/local/index.html"));
        assertNull(ApiService.getResInfoFromUrl(
                "http://backend.example/ci/file/download?name=tmp&path=a/b.jpg"));
    }
}
