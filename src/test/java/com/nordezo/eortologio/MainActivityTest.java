package com.nordezo.eortologio;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void dayListShowsFortyDaysTodayGreen() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
        ListView list = activity.findViewById(R.id.dayList);
        assertEquals(40, list.getAdapter().getCount());
        View today = list.getAdapter().getView(10, null, list);
        assertEquals(0xff88c52e, ((ColorDrawable) today.findViewById(R.id.boxView).getBackground()).getColor());
    }
}
