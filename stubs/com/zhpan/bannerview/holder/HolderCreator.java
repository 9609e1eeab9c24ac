/*
 * Stand-in for zhpan BannerViewPager's HolderCreator (not served): makes the ViewHolder of each
 * page.
 */
package com.zhpan.bannerview.holder;

public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
