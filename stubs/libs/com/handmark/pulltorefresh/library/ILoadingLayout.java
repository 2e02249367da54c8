package com.handmark.pulltorefresh.library;

/**
 * Stand-in for the pull-to-refresh library's label interface
 * (com.handmark.pulltorefresh.library.ILoadingLayout), which no registry serves: the texts a loading
 * layout shows while pulled, once pulled far enough to refresh on release, and while refreshing.
 */
public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
