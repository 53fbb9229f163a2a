/*
 * Stand-in for me.imid.swipebacklayout.lib.SwipeBackLayout (SwipeBackLayout library), because that
 * library is not served by Maven Central. Only the members the app calls. Wraps the activity's
 * content: a drag that starts at the tracked screen edge slides the content along with the finger;
 * released past 30% of the width (or flung that way) the content slides out and the activity
 * finishes, otherwise it slides back.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeBackLayout extends FrameLayout {

    /** A drag from the left edge of the screen. */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    private static final float SCROLL_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    private int edgeFlags = EDGE_LEFT;
    private boolean enable = true;
    private int contentLeft;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /** Which screen edges start a drag (EDGE_LEFT). */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /** Turns the swipe-back gesture on or off. */
    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /** Moves the activity's window content into this layout, which takes its place in the decor view. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enable || content == null) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || content == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (content == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // keeps the dragged offset when the content is laid out again
        content.layout(contentLeft, 0, contentLeft + content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == content && dragHelper.isEdgeTouched(edgeFlags, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content can only slide right, so only a left-edge drag works here; the library
            // also supports right and bottom edges.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // No shadow or scrim is drawn behind the sliding content, unlike the library's layout,
            // which draws both.
            contentLeft = left;
            if (left >= changedView.getWidth() && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            boolean out = xvel > 0 || releasedChild.getLeft() > width * SCROLL_THRESHOLD;
            dragHelper.settleCapturedViewAt(out ? width : 0, 0);
            invalidate();
        }
    }
}
