package com.lanbelix.appcreator.vivobeleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbelix.app.lib.SlidingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMenuActivityWithItsFirstSection() {
        AppDriver d = new AppDriver().launch();
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        System.out.println(d.texts());
        assertTrue(d.texts().toString(), d.texts().size() > 0);
    }
}
