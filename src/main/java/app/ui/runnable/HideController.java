/*
 * Builds the popup once, sized from the anchor's width and height at construction. show lays it
 * over the anchor and schedules DelayedHideRunnable on the main looper, and hide fades the veil
 * and then dismisses the popup.
 */
package app.ui.runnable;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows a hint over a view in a popup and hides it again after a delay (through
 * DelayedHideRunnable).
 */
public class HideController {

    private final View anchor;
    private final View hint;
    private final PopupWindow popup;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HideController(View anchor) {
        this.anchor = anchor;
        // The hint is a light veil the size of the view, laid over it.
        hint = new View(anchor.getContext());
        hint.setBackgroundColor(Color.argb(0x60, 0xFF, 0xFF, 0xFF));
        popup = new PopupWindow(hint, anchor.getWidth(), anchor.getHeight());
    }

    public void show(long hideDelay) {
        // showAsDropDown places the popup below the anchor; a y offset of minus the anchor's
        // height lifts it to cover the anchor exactly.
        popup.showAsDropDown(anchor, 0, -anchor.getHeight());
        // Each show schedules its own hide on the main-looper handler, so the delayed hide runs on
        // the UI thread.
        handler.postDelayed(new DelayedHideRunnable(this), hideDelay);
    }

    /**
     * Fades the hint out over the given milliseconds (0: at once) and closes the popup.
     */
    void hide(int duration) {
        // withEndAction dismisses the popup only after the alpha animation to 0 finishes, so the
        // fade is visible before the window goes.
        hint.animate().alpha(0f).setDuration(duration).withEndAction(popup::dismiss);
    }
}
