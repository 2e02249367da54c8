package com.velvero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velvero.Backend;
import com.velvero.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void startsOnTheRestaurantListOfTheDefaultCity() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyview_res);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("重庆市", ((TextView) a.findViewById(R.id.txt_city)).getText().toString());
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(a.findViewById(R.id.bottom_navigations).isShown());
    }
}
