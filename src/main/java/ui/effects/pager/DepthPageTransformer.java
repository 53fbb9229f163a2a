/*
 * ViewPager calls transformPage for each attached page on every scroll frame, with position
 * measured in page widths from the current page: 0 is centred, -1 is one page left, and 1 is one
 * page right.
 */
package ui.effects.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages moving left slide away as usual; pages moving right fade out and shrink, as if sinking
 * behind the next one.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1) {
            // Off-screen to the left.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The page moving left uses the default slide.
            page.setAlpha(1f);
            // Resets what the right-hand branch may have set, because the same page view passes
            // through both branches while scrolling.
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            // The page moving right fades out, is held in place against the slide and shrinks.
            page.setAlpha(1 - position);
            // Cancels the pager's own slide: at position 0.5 the page would sit half a width to
            // the right, and a translation of minus half a width keeps it in place.
            page.setTranslationX(pageWidth * -position);
            // Example: position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875, and position 1 gives
            // MIN_SCALE, 0.75.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // Off-screen to the right.
            page.setAlpha(0f);
        }
    }
}
