package com.velvero.ui.about;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvero.R;

import java.util.Calendar;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class HzAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //simulate day night
        simulateDayNight(/* DAY */  0);

        /* About Page */
        Element adsElement = new Element();
        adsElement.setTitle("Advertise with us");

        View aboutPage = new AboutPage(this)
                .isRTL(true)
                .setImage(R.drawable.jpush_notification_icon)
                .setDescription("餐易是由示例科技有限公司开发的智能点餐系统，针对快餐行业提高效率而设计。\n\n" +
                        "用户在去餐厅的路上用手机APP点餐并支付，进入餐厅后，用手机扫描智能餐柜上的二维码，就可以取出自己的餐品免去了排队和交钱的环节。\n" +
                        "智能餐柜由示例科技公司免费提供。")
                .addItem(new Element().setTitle("Version 2.1.6 (build 200106)"))
                
                .addGroup("Connect with us")
                .addEmail("developer@company.example")
                .addWebsite("http://www.company.example/")
                .addPlayStore("com.velvero")

                .addItem(getCopyRightsElement())
                .create();

        // Finds the description and logo inside the generated page, so the text can be shrunk and
        // the image resized.
        TextView descriptionText = (TextView) aboutPage.findViewById(R.id.description);
        descriptionText.setTextSize(12);
        ImageView imageView = (ImageView) aboutPage.findViewById(R.id.image);
        Display display = getWindowManager().getDefaultDisplay();
        // Takes the shorter screen side, so the logo is the same size in portrait and landscape.
        // Example: a 1080 by 1920 display gives width 1080 and a 270 by 270 logo with 30-pixel top
        // and bottom margins.
        int width = display.getWidth();
        if(width<display.getHeight())
            width=display.getWidth();
        else
            width=display.getHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width/4, width/4);
        layoutParams.setMargins(0, 30, 0, 30);
        imageView.setLayoutParams(layoutParams);
        setContentView(aboutPage);

        /* Action Bar */
        ActionBar actionBar;
        actionBar = getActionBar();
        // When the framework action bar is absent, the support action bar is styled instead.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
        // An empty title leaves the bar without text above the page.
        setTitle("");
    }

    Element getCopyRightsElement() {
        final String copyrights = String.format(getString(R.string.copy_right), Calendar.getInstance().get(Calendar.YEAR));
        Element copyRightsElement = new Element();
        copyRightsElement.setTitle(copyrights);
        copyRightsElement.setIconDrawable(R.drawable.about_icon_copy_right);
        copyRightsElement.setIconTint(R.color.about_item_icon_color);
        copyRightsElement.setIconNightTint(android.R.color.white);
        copyRightsElement.setGravity(Gravity.CENTER);
        copyRightsElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(HzAboutActivity.this, copyrights, Toast.LENGTH_SHORT).show();
            }
        });
        return copyRightsElement;
    }

    /**
     * Changes the app-wide default night mode only when the current configuration differs: DAY
     * turns night mode off, NIGHT turns it on, FOLLOW_SYSTEM defers to the system, and any other
     * value does nothing. onCreate passes DAY.
     */
    void simulateDayNight(int currentSetting) {
        final int DAY = 0;
        final int NIGHT = 1;
        final int FOLLOW_SYSTEM = 3;
        // Masks uiMode down to its night bits so they can be compared with UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_YES.
        final int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentSetting == DAY && currentNightMode != Configuration.UI_MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (currentSetting == NIGHT && currentNightMode != Configuration.UI_MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (currentSetting == FOLLOW_SYSTEM) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so the slide transition replaces the default closing
        // animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes the screen through the superclass, then plays the same slide as
        // finish; the superclass result is returned unchanged.
        boolean result = super.onSupportNavigateUp();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        return result;
    }
}
