package app.common.core.listener.activity;

import app.common.core.widget.CircleIndicatorNavigator;
import selritra.pailuanqi.jisuan.ui.activity.LoaderActivity;

/**
 * A tap on a dot turns the wizard to that page.
 */
public class LoaderCircleClickListener implements CircleIndicatorNavigator.OnCircleClickListener {

    private final LoaderActivity activity;

    public LoaderCircleClickListener(LoaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int index) {
        activity.viewPager.setCurrentItem(index);
    }
}
