package mehdi.sakout.aboutpage;

import android.content.Intent;
import android.view.View;

/**
 * Stand-in for the about-page library's row (mehdi.sakout.aboutpage.Element); see AboutPage for why
 * the served library is not used. One row of an AboutPage: a title, an optional icon with its day and
 * night tint colours, the row's gravity, and what a tap does.
 */
public class Element {
    String title;
    int iconDrawable;
    int iconTint;
    int iconNightTint;
    int gravity;
    View.OnClickListener onClickListener;
    Intent intent;

    public Element setTitle(String title) {
        this.title = title;
        return this;
    }

    public Element setIconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    public Element setIconTint(int color) {
        this.iconTint = color;
        return this;
    }

    public Element setIconNightTint(int color) {
        this.iconNightTint = color;
        return this;
    }

    public Element setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public Element setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
