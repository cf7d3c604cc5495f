package com.dalvofen.periodcalendar.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b.a.c_2;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.g;

/**
 * Transformer class that draws a given bitmap with rounded corners.
 */
public class RoundedTransformation implements g<Bitmap> {

    private c_2 bitmapPool;
    private int radius;
    private int diameter;

    public RoundedTransformation(Context context, final int radius) {
        this(e_2.a(context).a(), radius);
    }

    public RoundedTransformation(c_2 pool, final int radius) {
        this.bitmapPool = pool;
        this.radius = radius;
        diameter = this.radius * 2;
    }

    @Override
    public k<Bitmap> a(k<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.b();

        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = bitmapPool.a(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0f, 0f, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return com.bumptech.glide.load.resource.bitmap.c_2.a(result, bitmapPool);
    }

    @Override
    public String a() {
        return "RoundedTransformation(radius=" + radius + ", diameter=" + diameter + ")";
    }
}
