package com.drabedex.android.erge.banner;

/**
 * Makes the BannerHolder of each banner page.
 */
public interface HolderCreator {
    /**
     * Must return a BannerHolder, because ConvenientBanner casts the result to one.
     */
    Object createHolder();
}
