/*
 * Forwards each pager event unchanged, in the order it arrives, to the MagicIndicator it was built
 * with, so the indicator follows both drags and settled selections. It works once it is added to
 * the pager as a page change listener.
 */
package indicator.support.pager.listener;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Keeps an indicator in step with the pager it listens to.
 */
public class IndicatorPageChangeListener implements ViewPager.OnPageChangeListener {

    private final MagicIndicator indicator;

    public IndicatorPageChangeListener(MagicIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        indicator.onPageScrollStateChanged(state);
    }
}
