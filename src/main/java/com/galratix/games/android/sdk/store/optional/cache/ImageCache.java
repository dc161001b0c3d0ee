package com.galratix.games.android.sdk.store.optional.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 画像のメモリキャッシュ. The size is in kilobytes, and each bitmap counts its own kilobytes.
 */
public class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * @param maxSizeKb キャッシュの最大サイズ(KB)
     */
    public ImageCache(final int maxSizeKb) {
        // maxSizeKb must be positive; LruCache throws IllegalArgumentException for 0 or less.
        super(maxSizeKb);
    }

    @Override
    protected int sizeOf(final String key, final Bitmap value) {
        // Integer division: 4,000,000 bytes counts as 3906 KB, and a bitmap under 1024 bytes
        // counts as 0.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(final String url) {
        return get(url);
    }

    @Override
    public void putBitmap(final String url, final Bitmap bitmap) {
        put(url, bitmap);
    }
}
