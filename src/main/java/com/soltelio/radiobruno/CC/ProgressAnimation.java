/*
 * An Animation that moves a ProgressBar's progress between two values on each frame instead of
 * transforming the view itself.
 */
package com.soltelio.radiobruno.CC;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {

    private ProgressBar progressBar;
    private float from;
    private float  to;

    public ProgressAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear in the interpolated time: from 20 to 80 at 0.25 gives 35. The int cast truncates,
        // so going from 20 to 21 stays at 20 until the time reaches 1.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }

}
