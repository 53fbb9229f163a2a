/*
 * Stand-in for io.gresse.hugo.vumeterlibrary.VuMeterView (AndroidVuMeter library), because that
 * library is not served by Maven Central. A fake level meter: three bars that move to new random
 * heights while playing, freeze when paused and sink to a small stub when stopped. The bar colour
 * is the android:color attribute (white if not set).
 */
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {

    private static final int BARS = 3;
    private static final float STOP_LEVEL = 0.1f; // height of a stopped bar, as a part of the view's height
    private static final float SPEED = 0.08f;     // largest change of a bar's height per frame
    private static final int FRAME_MS = 1000 / 60;

    private enum State { PLAYING, PAUSED, STOPPED }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] levels = new float[BARS];
    private final float[] targets = new float[BARS];
    private State state = State.PLAYING;

    public VuMeterView(Context context) {
        this(context, null);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:color is read; the library's own attributes, such as bar count and speed,
        // are ignored here.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
        paint.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
        for (int i = 0; i < BARS; i++) {
            levels[i] = STOP_LEVEL;
            targets[i] = nextTarget();
        }
    }

    /** Freezes the bars where they are. */
    public void pause() {
        state = State.PAUSED;
    }

    /** Brings the bars down to the stopped height, moving there if withAnimation, else at once. */
    public void stop(boolean withAnimation) {
        state = State.STOPPED;
        for (int i = 0; i < BARS; i++) {
            targets[i] = STOP_LEVEL;
            if (!withAnimation) {
                levels[i] = STOP_LEVEL;
            }
        }
        invalidate();
    }

    /** Starts the bars moving again; without animation they jump straight to new heights. */
    public void resume(boolean withAnimation) {
        state = State.PLAYING;
        for (int i = 0; i < BARS; i++) {
            targets[i] = nextTarget();
            if (!withAnimation) {
                levels[i] = targets[i];
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        float spacing = width / (BARS * 3f - 1); // bars twice as wide as the gaps between them
        boolean moving = false;
        for (int i = 0; i < BARS; i++) {
            if (state != State.PAUSED) {
                float diff = targets[i] - levels[i];
                levels[i] += Math.max(-SPEED, Math.min(SPEED, diff));
                if (levels[i] == targets[i] && state == State.PLAYING) {
                    targets[i] = nextTarget();
                }
                moving |= levels[i] != targets[i];
            }
            float x = left + i * 3 * spacing;
            canvas.drawRect(x, top + height * (1 - levels[i]), x + 2 * spacing, top + height, paint);
        }
        if (moving) {
            postInvalidateDelayed(FRAME_MS);
        }
    }

    private float nextTarget() {
        return 0.15f + 0.85f * random.nextFloat();
    }
}
