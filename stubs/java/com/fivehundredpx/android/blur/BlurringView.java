/*
 * Stand-in for com.fivehundredpx.android.blur.BlurringView (500px blurring view), because that
 * library is not served by Maven Central. Draws a blurred copy of the part of the given view that
 * lies under it: the view is drawn into a bitmap scaled down by 8, blurred with a box blur (three
 * passes, close to a Gaussian) and drawn back scaled up, under a light white veil.
 */
package com.fivehundredpx.android.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {

    private static final int DOWNSAMPLE = 8;
    private static final int RADIUS = 3;
    private static final int OVERLAY = Color.argb(0x99, 0xFF, 0xFF, 0xFF);

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private View blurredView;
    private Bitmap bitmap;

    public BlurringView(Context context) {
        super(context);
    }

    /**
     * Any blur radius, downsample factor or overlay colour set in XML is ignored here, and the
     * fixed constants above are always used; the library's BlurringView reads those three from its
     * own layout attributes.
     */
    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view whose blurred copy this view shows. */
    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int w = Math.max(1, getWidth() / DOWNSAMPLE);
        int h = Math.max(1, getHeight() / DOWNSAMPLE);
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(Color.TRANSPARENT);

        // the blurred view drawn as seen from this view's position on screen
        int[] mine = new int[2];
        int[] theirs = new int[2];
        getLocationInWindow(mine);
        blurredView.getLocationInWindow(theirs);
        Canvas small = new Canvas(bitmap);
        small.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        small.translate(theirs[0] - mine[0], theirs[1] - mine[1]);
        drawingCopy = true;
        try {
            blurredView.draw(small);
        } finally {
            drawingCopy = false;
        }

        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // A three-pass box blur on the CPU stands in for the library's RenderScript Gaussian blur,
        // so the strength and edges of the blur differ slightly.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, w, h, true);
            boxBlur(pixels, w, h, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        canvas.drawColor(OVERLAY);
    }

    @Override
    public void draw(Canvas canvas) {
        // when this view lies inside the blurred view, it is left out of its own copy
        if (!drawingCopy) {
            super.draw(canvas);
        }
    }

    /** Set while a blurred copy is being drawn (views draw on the main thread only). */
    private static boolean drawingCopy;

    /** One horizontal or vertical pass of a box blur of RADIUS over ARGB pixels. */
    private static void boxBlur(int[] pixels, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int[] a = new int[length], r = new int[length], g = new int[length], b = new int[length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int p = pixels[horizontal ? line * w + i : i * w + line];
                a[i] = p >>> 24;
                r[i] = (p >> 16) & 0xFF;
                g[i] = (p >> 8) & 0xFF;
                b[i] = p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                int sa = 0, sr = 0, sg = 0, sb = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    sa += a[k];
                    sr += r[k];
                    sg += g[k];
                    sb += b[k];
                    n++;
                }
                pixels[horizontal ? line * w + i : i * w + line] = (sa / n) << 24 | (sr / n) << 16 | (sg / n) << 8 | (sb / n);
            }
        }
    }
}
