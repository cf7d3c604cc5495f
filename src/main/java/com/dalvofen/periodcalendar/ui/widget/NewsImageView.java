/*
 * ImageView that, above KitKat, trims its lower edge to a curve by masking the drawn image. On the
 * first non-zero size, buildMask draws an opaque shape into an offscreen bitmap and switches the
 * shared paint to DST_IN. onDraw then lays that mask over the image, so only the pixels under the
 * shape remain.
 */
package com.dalvofen.periodcalendar.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class NewsImageView extends ImageView {
    private Paint paint;
    private Bitmap maskBitmap;


    public NewsImageView(Context context) {
        super(context);
        initPaint();
    }

    public NewsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public NewsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // The view draws into its own hardware layer, so DST_IN in onDraw acts only on the image's
        // pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    // Mask of the top 80% plus an oval over the lower half; DST_IN keeps the image only inside it
    private void buildMask(int width, int height) {
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);

        // An alpha 0 fill leaves everything outside the shapes below transparent, so it is cut
        // away.
        canvas.drawARGB(0, 255, 255, 255);

        Rect rect = new Rect(0, 0, width, Math.round(height * 0.8f));
        // An oval wider than the view by a quarter width on each side, from half height to the
        // bottom; at 400 by 300 it spans x -100 to 500 and y 150 to 300, so only its curved lower
        // part trims the corners.
        canvas.drawOval(new RectF(-.25f * width, height * 0.5f, 1.25f * width, height * 1.0f), paint);
        // The rectangle keeps the top 80 percent whole, for example rows 0 to 240 of 300.
        canvas.drawRect(rect, paint);

        // Set only after the mask is drawn, so the shapes above paint normally and only the draw
        // in onDraw uses DST_IN.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (maskBitmap != null && paint != null) {
                canvas.drawBitmap(maskBitmap, 0f, 0f, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Built once: later size changes keep the first mask, and zero sizes are skipped.
            if (w > 0 && h > 0 && maskBitmap == null) {
                buildMask(w, h);
            }
        }
    }
}
