package com.calrolin.platform.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the maker's BaseFragmentPagerAdapter (com.calrolin.platform, not served here): pages
 * over a list of fragments that updateList replaces. Replaced fragments are removed, and the new ones
 * get new item ids, so that the pager shows them rather than the fragments cached at their positions.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager mFragmentManager;
    private List<Fragment> mFragments;
    /**
     * Item id of position 0; each updateList moves it past the ids in use.
     */
    private long mFirstItemId;

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        mFragmentManager = fragmentManager;
        mFragments = fragments;
    }

    /**
     * Shows fragments in place of the current ones once notifyDataSetChanged is called.
     */
    public void updateList(List<Fragment> fragments) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments) {
            if (!fragments.contains(fragment)) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
        mFirstItemId += mFragments.size();
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        return mFirstItemId + position;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = mFragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Fragments removed by updateList are gone already.
        if (mFragments.contains(object)) {
            super.destroyItem(container, position, object);
        }
    }
}
