package com.calrolin.advertsales.qrcode;

import com.calrolin.advertsales.R;
import com.calrolin.advertsales.base.AppBaseActivity;

/**
 * A plain screen with a back button; nothing in the app starts it yet.
 */
public class QRCodeActivity extends AppBaseActivity {

    @Override
    protected int layoutRes() {
        return R.layout.activity_blank;
    }
}
