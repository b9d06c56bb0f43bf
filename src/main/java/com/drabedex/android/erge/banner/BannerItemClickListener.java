package com.drabedex.android.erge.banner;

/**
 * A tap on a banner page, with the page's position in the list.
 */
public interface BannerItemClickListener {
    /**
     * An index into the data list, not the looped pager position.
     */
    void onItemClick(int position);
}
