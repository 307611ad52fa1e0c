/*
 * Keeps the wizard activity's page index in step with the pager and relabels its button, which the
 * next-button handler reads to decide whether to page on or finish.
 */
package app.common.core.listener.activity;

import androidx.viewpager.widget.ViewPager;

import selritra.pailuanqi.jisuan.ui.activity.LoaderActivity;

/**
 * Tracks the wizard's page; the last page's button starts the app.
 */
public class LoaderPageChangeListener implements ViewPager.OnPageChangeListener {

    private final LoaderActivity activity;

    public LoaderPageChangeListener(LoaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.position = position;
        // The last page shows the start label and every other page the next-step label.
        activity.nextButton.setText(position == activity.fragments.size() - 1 ? "开始使用" : "下一步");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
