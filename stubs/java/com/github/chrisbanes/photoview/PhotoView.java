/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView library), because that library is
 * not served by Maven Central. An ImageView that shows its image fitted to the view and zooms it
 * (1x to 3x) around the fingers with a pinch; a zoomed image can be moved with one finger.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Only pinch zoom and one-finger drag are handled here; the library's PhotoView also zooms
        // on a double tap and lets a zoomed image fling, neither of which this stub does.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** The zoom factor over the fitted image (1 = not zoomed). */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (scaleDetector == null) {
            return; // called by the ImageView constructor for android:src, before this view is set up
        }
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && getScale() > 1f) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(remaining);
            lastY = event.getY(remaining);
        }
        // while zoomed, a pager or scrolling parent must not take the gesture away
        if (getParent() != null) {
            // While zoomed, the parent is kept out for the whole gesture, even with the image
            // dragged against its edge; the library lets a parent such as a pager take over at the
            // edge.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    /** Fits the drawable into the view, centred, like FIT_CENTER. */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the zoomed image over the view (no empty border can be dragged in) and shows it. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
            else if (rect.left > 0) dx = -rect.left;
            else if (rect.right < getWidth()) dx = getWidth() - rect.right;
            if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
            else if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
