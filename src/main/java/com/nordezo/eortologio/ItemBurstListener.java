/*
 * On an item click, fires a one-time particle burst from the tapped view with the Leonids
 * ParticleSystem, using a green or plain bullet image by position parity. Up to 100 particles are
 * emitted, each living 800 ms and fading out over its last 400 ms.
 */
package com.nordezo.eortologio;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;

import com.plattysoft.leonids.ParticleSystem;

class ItemBurstListener implements AdapterView.OnItemClickListener
{
    final MainActivity activity;

    ItemBurstListener(MainActivity activity)
    {
        this.activity = activity;
    }


    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        int imageResId = position % 2 == 0 ? R.drawable.greenbullet : R.drawable.bullet;

        ParticleSystem blast = new ParticleSystem(activity, 100, imageResId, 800L);
        blast.setScaleRange(0.7f, 1.3f);
        blast.setSpeedRange(0.1f, 0.25f);
        blast.setAcceleration(0.0001f, 90);
        blast.setRotationSpeedRange(90f, 180f);
        blast.setFadeOut(400L, new AccelerateInterpolator());
        blast.oneShot(view, 100);
    }
}
