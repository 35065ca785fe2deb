package com.drasavio.adversaries;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchListsBundledAdversaries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_Adversary);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Dark Duelist\r\nNemesis", list.getAdapter().getItem(0));
    }
}
