package com.velvero.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivityTest {
    @Test
    public void wrapsItsContextForCalligraphy() {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertTrue(a.getBaseContext() instanceof CalligraphyContextWrapper);
    }
}
