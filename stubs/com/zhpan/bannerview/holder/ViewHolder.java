/*
 * Stand-in for zhpan BannerViewPager's ViewHolder (not served): one page of the banner, given by
 * its layout and filled with its data item.
 */
package com.zhpan.bannerview.holder;

import android.view.View;

public interface ViewHolder<T> {
    void onBind(View itemView, T data, int position, int size);

    int getLayoutId();
}
