/*
 * Sorts banners by their order value, lowest first.
 */
package com.galratix.games.android.sdk.store.optional.collections;

import com.galratix.games.api.store.FreeBannerModel;

import java.util.Comparator;

/**
 * フレキシブルバナーの表示順 (ascending {@code order}).
 */
public class FlexibleBannerOrderComparator implements Comparator<FreeBannerModel.Banner> {
    @Override
    public int compare(final FreeBannerModel.Banner a, final FreeBannerModel.Banner b) {
        // Integer.compare avoids the overflow that subtracting two large orders could cause; equal
        // orders compare as 0.
        return Integer.compare(a.getOrder(), b.getOrder());
    }
}
