package com.calrolin.advertsales.main.media;

import com.calrolin.advertsales.R;
import com.calrolin.advertsales.base.AppBaseFragment;

/**
 * A plain page that MainActivity pops on Back when it is shown in fl_container; nothing in the app
 * shows it yet.
 */
public class FilterFragment extends AppBaseFragment {

    @Override
    protected int layoutRes() {
        return R.layout.fragment_filter;
    }
}
