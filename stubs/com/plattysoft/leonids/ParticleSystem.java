// Stand-in for the Leonids particle renderer (not served, not rebuilt): oneShot shows the particle image
// once over the emitter for the particles' lifetime instead of animating a burst.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

public class ParticleSystem {
    private final Activity activity;
    private final int drawableResId;
    private final long timeToLive;

    /**
     * maxParticles is ignored here, while Leonids sizes its pool with it.
     */
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
    }

    /**
     * These setters ignore their arguments, unlike Leonids.
     */
    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        return this;
    }

    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minSpeed, float maxSpeed) {
        return this;
    }

    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        return this;
    }

    /**
     * Adds one still image whatever numParticles is, unlike Leonids' moving burst.
     */
    public void oneShot(View emitter, int numParticles) {
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        final ImageView particle = new ImageView(activity);
        particle.setImageResource(drawableResId);
        int[] at = new int[2], rootAt = new int[2];
        emitter.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        particle.setX(at[0] - rootAt[0] + emitter.getWidth() / 2f);
        particle.setY(at[1] - rootAt[1] + emitter.getHeight() / 2f);
        root.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.postDelayed(() -> root.removeView(particle), timeToLive);
    }
}
