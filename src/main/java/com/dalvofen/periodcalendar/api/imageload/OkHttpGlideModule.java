/*
 * Sets Glide to decode bitmaps as RGB_565 and to keep its disk cache in the app's internal cache
 * directory. It also routes GlideUrl loads through OkHttp via OkHttpUrlLoader's factory.
 */
package com.dalvofen.periodcalendar.api.imageload;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule {

    /**
     * 30 MiB, that is 31,457,280 bytes, for the internal disk cache.
     */
    private static final int IMAGE_CACHE_SIZE = 1024 * 1024 * 30;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, IMAGE_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory());
    }
}
