package mehdi.sakout.aboutpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the about-page library (mehdi.sakout.aboutpage.AboutPage). The served
 * io.github.medyo:android-about-page 2.0.0 is built on AndroidX (appcompat, core, vectordrawable), and
 * the AndroidX AARs' resources cannot be merged with the support library's: aapt rejects their shared
 * attributes ("already defined with incompatible format"), with AndroidX 1.3.0 and 1.0.0 alike.
 * Builds a scrolling vertical list: the image and the description (ids "image" and "description" of
 * the app, values/ids.xml), then one row per item, group, e-mail, website and store link in the order
 * they were added; a tap on a row runs its listener or opens its link.
 */
public class AboutPage {
    private final Context mContext;
    private final LinearLayout mList;
    private boolean mRtl;
    private int mImage;
    private String mDescription;

    public AboutPage(Context context) {
        mContext = context;
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
    }

    public AboutPage isRTL(boolean value) {
        mRtl = value;
        return this;
    }

    public AboutPage setImage(int resource) {
        mImage = resource;
        return this;
    }

    public AboutPage setDescription(String description) {
        mDescription = description;
        return this;
    }

    public AboutPage addItem(Element element) {
        mList.addView(row(element, false));
        return this;
    }

    public AboutPage addGroup(String name) {
        mList.addView(row(new Element().setTitle(name), true));
        return this;
    }

    /**
     * The library's addEmail titles this row with a contact label from its own string resources
     * and gives it an e-mail icon; here the title is the address itself and the row has no icon.
     */
    public AboutPage addEmail(String email) {
        Element e = new Element().setTitle(email);
        e.intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        return addItem(e);
    }

    /**
     * The library likewise titles a website row with its own label and an icon, where this stub
     * shows the bare URL with no icon.
     */
    public AboutPage addWebsite(String url) {
        Element e = new Element().setTitle(url);
        e.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return addItem(e);
    }

    /**
     * The library's Play Store row carries its own rating label and a store icon; this stub shows
     * only the fixed "Play Store" title.
     */
    public AboutPage addPlayStore(String id) {
        Element e = new Element().setTitle("Play Store");
        e.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        return addItem(e);
    }

    public View create() {
        LinearLayout page = new LinearLayout(mContext);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setBackgroundColor(Color.WHITE);
        page.setLayoutDirection(mRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        ImageView image = new ImageView(mContext);
        image.setId(id("image"));
        if (mImage != 0) {
            image.setImageResource(mImage);
        }
        page.addView(image);
        TextView description = new TextView(mContext);
        description.setId(id("description"));
        description.setText(mDescription);
        description.setGravity(Gravity.CENTER);
        description.setPadding(dp(16), 0, dp(16), dp(16));
        page.addView(description);
        page.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(page);
        return scroll;
    }

    private View row(final Element element, boolean group) {
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(element.gravity != 0 ? element.gravity : Gravity.CENTER_VERTICAL | Gravity.START);
        row.setPadding(dp(16), dp(12), dp(16), dp(12));
        if (element.iconDrawable != 0) {
            Drawable icon = mContext.getResources().getDrawable(element.iconDrawable).mutate();
            boolean night = (mContext.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            int tint = night && element.iconNightTint != 0 ? element.iconNightTint : element.iconTint;
            if (tint != 0) {
                icon.setTint(mContext.getResources().getColor(tint));
            }
            ImageView iv = new ImageView(mContext);
            iv.setImageDrawable(icon);
            iv.setPadding(0, 0, dp(8), 0);
            row.addView(iv, new LinearLayout.LayoutParams(dp(32), dp(24)));
        }
        TextView title = new TextView(mContext);
        title.setText(element.title);
        if (group) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        }
        row.addView(title);
        if (element.onClickListener != null || element.intent != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (element.onClickListener != null) {
                        element.onClickListener.onClick(v);
                    } else {
                        try {
                            mContext.startActivity(element.intent);
                        } catch (ActivityNotFoundException e) {
                            // nothing on this device opens the link
                        }
                    }
                }
            });
        }
        return row;
    }

    // The app declares these ids (values/ids.xml) and looks the views up by them.
    private int id(String name) {
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    private int dp(int v) {
        return Math.round(v * mContext.getResources().getDisplayMetrics().density);
    }
}
