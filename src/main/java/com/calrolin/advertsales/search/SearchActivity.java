package com.calrolin.advertsales.search;

import com.calrolin.advertsales.R;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity;

import javax.inject.Inject;

/**
 * A plain screen with a back button; nothing in the app starts it yet.
 */
public class SearchActivity extends AppBaseActivity {

    @Inject
    ApiService apiService;

    @Override
    protected int layoutRes() {
        return R.layout.activity_blank;
    }
}
