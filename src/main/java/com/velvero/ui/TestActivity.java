/*
 * Sets up a RecyclerView with a vertical LinearLayoutManager, and initData builds sample
 * RestaurantInfo entries for it.
 */
package com.velvero.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.velvero.R;
import com.velvero.domain.RestaurantInfo;
import com.velvero.ui.adapter.RestaurantInfoAdapter;

import java.util.ArrayList;

public class TestActivity extends AppCompatActivity {
    private static String TAG = TestActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private RestaurantInfoAdapter mRestaurantInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyview_res);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * 生成测试用的餐厅数据
     */
    protected ArrayList<RestaurantInfo> initData() {
        ArrayList<RestaurantInfo> data = new ArrayList<>();
        // Entry i carries i + 1 in its last two fields, so the entries run from 1 minute and "1m"
        // up to 50 minutes and "50m".
        for (int i = 0; i < 50; i++) {
            data.add(new RestaurantInfo("乡村基", "王府井店", "平均配餐时间" + (i + 1) + "分钟", (i + 1) + "m"));
        }
        return data;
    }
}
