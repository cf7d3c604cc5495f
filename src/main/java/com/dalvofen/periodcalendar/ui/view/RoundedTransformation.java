/*
 * Glide transformation that copies a bitmap into an ARGB bitmap of the same size, clipped to a
 * rounded rectangle. The BitmapPool is either taken from Glide for a context or passed in. The
 * pool supplies the target bitmap and takes the result back when Glide releases it. getId builds
 * the cache key from the radius.
 */
package com.dalvofen.periodcalendar.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Transformer class that draws a given bitmap with rounded corners.
 */
public class RoundedTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private int radius;
    private int diameter;

    public RoundedTransformation(Context context, final int radius) {
        this(Glide.get(context).getBitmapPool(), radius);
    }

    public RoundedTransformation(BitmapPool pool, final int radius) {
        this.bitmapPool = pool;
        this.radius = radius;
        diameter = this.radius * 2;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int width = source.getWidth();
        int height = source.getHeight();

        // ARGB_8888 keeps an alpha channel so the cut-off corners stay transparent; a new bitmap
        // is created only when the pool has none to reuse.
        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader fills the rounded shape with the source's pixels at the same positions, since
        // the rect matches the source bounds.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0f, 0f, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        // Glide uses this id as part of its cache key, so results with different radii are cached
        // apart; diameter is always twice the radius.
        return "RoundedTransformation(radius=" + radius + ", diameter=" + diameter + ")";
    }
}
