/*
 * Animates a view by moving its FrameLayout bottom margin from the value it has at construction to
 * a target. A zero start margin slides the view to minus its height, and any other start margin
 * slides it to zero. The view is made visible at construction so the slide can be seen. At the
 * end, the view is hidden again if it was visible when the animation was built.
 */
package com.nordezo.eortologio;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class SlideAnimation extends Animation {
    private  View target;
    private  FrameLayout.LayoutParams params;
    private  boolean wasVisible = false;
    private  int endMargin;
    private  int startMargin;
    private  boolean finished = false;

    public SlideAnimation(View view, int duration) {
        setDuration(duration);
        target = view;
        params = (FrameLayout.LayoutParams)view.getLayoutParams();
        wasVisible = view.getVisibility() == View.VISIBLE;
        startMargin = params.bottomMargin;
        if(startMargin == 0)
            endMargin = 0 - target.getHeight();
        else
            endMargin = 0;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Intermediate frames interpolate linearly, e.g. start -50, end 0 at time 0.5 gives -25.
        if(interpolatedTime < 1.0f) {
            params.bottomMargin=startMargin +
                (int)((endMargin-startMargin)
                        * interpolatedTime);
            target.requestLayout();
        } else if(finished == false) {
            //Stop the view.
            params.bottomMargin = endMargin;
            target.requestLayout();
            if(wasVisible)
                target.setVisibility(View.GONE);
            // Marks the final frame as applied so that later calls at time 1.0 change nothing.
            finished = true;
        }
    }
}
