/*
 * Stand-in for zhpan BannerViewPager's OnPageChangeListenerAdapter (not served): a page change
 * listener with empty methods, so a caller overrides only the ones it needs.
 */
package com.zhpan.bannerview.adapter;

import androidx.viewpager.widget.ViewPager;

public class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
