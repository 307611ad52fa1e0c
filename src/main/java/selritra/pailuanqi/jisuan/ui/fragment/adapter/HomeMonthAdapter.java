/*
 * Backs a looping three-page ViewPager of month calendars with a fixed ring of HomeMonthView pages
 * that are created once and never removed. Pages are addressed by the pager's current item. After
 * a swipe, ajustHeight animates the pager to the new grid's height, then re-applies the selection,
 * and refreshTime re-dates the other two pages to the months before and after the shown one.
 * Queries and refreshes go to the page at the current item, and toToday resets the ring to its
 * starting layout.
 */
package selritra.pailuanqi.jisuan.ui.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

import com.lantetia.lijia.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import app.util.DisplayUtils;

import selritra.pailuanqi.jisuan.bean.DateGrid;
import selritra.pailuanqi.jisuan.ui.fragment.anim.ViewExpandAnimation;
import selritra.pailuanqi.jisuan.ui.fragment.loopviewpager.LoopViewPager;
import selritra.pailuanqi.jisuan.view.MaxGridView;

/**
 * @Description: adapter的事务
 */
public class HomeMonthAdapter extends PagerAdapter {
    // 记录一共有几个月，三个
    private int mSize = 3;
    private List<HomeMonthView> viewList;
    private LoopViewPager viewPager;
    public long time;

    /**
     * After construction viewList holds three views in ring order: slot 0 is the current month
     * with today selected, slot 1 is next month and slot 2 is last month. refreshTime relies on
     * this order, where the slot after the current one holds the following month.
     */
    public HomeMonthAdapter(Context context, LoopViewPager viewPager) {
        this.viewPager = viewPager;

        for (int i = 0; i < mSize; i++) {
            viewList = new ArrayList<>();
            // 当前时间
            LocalDate current = new LocalDate();
            HomeMonthView grid = new HomeMonthView(context, current);
            // 初始化选中  下个月  上个月
            grid.today();
            viewList.add(grid);
            HomeMonthView grid1 = new HomeMonthView(context, current.plusMonths(1));
            viewList.add(grid1);
            HomeMonthView grid2 = new HomeMonthView(context, current.minusMonths(1));
            viewList.add(grid2);
        }
    }

    /**
     * 根据不同个月自适应高度
     */
    public void ajustHeight(final int position) {
        // Measures the grid of the page now shown, not the page at position; position is only
        // passed on as the cell to select once the animation ends.
        MaxGridView gridView = viewList.get(viewPager.getCurrentItem()).findViewById(R.id.mgridview);
        final int height = gridView.getListViewHeightBasedOnChildren();
        // When the measured height equals 10dp, nothing is animated, and neither the selection nor
        // the neighbouring months are refreshed.
        if (height != DisplayUtils.dpToPx(10.0F)) {
            // After 300 ms the pager is resized from its current layout height to the measured
            // one.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = new ViewExpandAnimation(viewPager,
                            viewPager.getLayoutParams().height, height);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // The selection and the neighbouring months are updated only after the
                            // resize finishes, 10 ms later.
                            viewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshCurrentNoInitData(position);
                                    refreshTime();
                                }
                            }, 10);
                        }
                    });
                    viewPager.startAnimation(animation);
                }
            }, 300);
        }
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each object returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Views are reused rather than recreated; the parent check keeps an already attached view
        // from being added again, which ViewGroup rejects with an IllegalStateException.
        View item = viewList.get(position);
        // 在viewpager中添加不在会出现报错
        if (viewList.get(position).getParent() == null) {
            container.addView(item, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return viewList.get(position);
    }

    /**
     * Nothing is removed, so every page stays in the container and instantiateItem later finds it
     * still attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /**
     * 获取当前的数据源
     */
    public List<DateGrid> getCurrentListData() {
        // Returns the shown page's live list, including the blank padding cells before the 1st and
        // after the last day.
        return viewList.get(viewPager.getCurrentItem()).getCurrentListData();
    }

    /**
     * 获取当前时间
     */
    public LocalDate getCurrentPickTime() {
        return viewList.get(viewPager.getCurrentItem()).getCurrentPickTime();
    }

    /**
     * 刷新当前显示的月
     */
    public void refreshCurrent() {
        // 重新刷新
        viewList.get(viewPager.getCurrentItem()).refreshDate();
    }

    public void refreshCurrentNoInitData(int selection) {
        // 重新刷新一遍背景颜色
        viewList.get(viewPager.getCurrentItem()).refreshDateNoInit(selection);
    }

    /**
     * Re-dates the two off-screen pages relative to the shown month. Example: with current item 2,
     * next is (2+1)%3 = 0 and pre is (2+2)%3 = 1, so slot 0 gets the shown month plus one and slot
     * 1 gets it minus one. refreshDate on those pages rebuilds only when the month actually
     * changes.
     */
    public void refreshTime() {
        // 当前position
        int currentPosition = viewPager.getCurrentItem();

        // 下一个月
        int next = (currentPosition + 1) % mSize;
        // 上一个月
        int pre = (currentPosition + 2) % mSize;

        // 当前月的视图
        HomeMonthView currentView = viewList.get(currentPosition);

        // 当前选中时间
        LocalDate currentDate = currentView.getCurrentPickTime();

        viewList.get(next).refreshDate(currentDate.plusMonths(1));
        viewList.get(pre).refreshDate(currentDate.minusMonths(1));
    }

    /**
     * 给所有月添加点击事件
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // One listener is shared by every page's grid; the position it receives indexes that
        // page's listdata, which getCurrentListData returns for the shown page.
        for (int i = 0; i < viewList.size(); i++) {
            ((MaxGridView) viewList.get(i).findViewById(R.id.mgridview)).setOnItemClickListener(listener);
        }
    }

    public void toToday() {

        // This restores the constructor's layout: slot 0 gets this month
        // with today selected, slot 1 next month, slot 2 last month. Then slot 0 is shown.
        HomeMonthView thisMonth = viewList.get(0);
        HomeMonthView nextMonth = viewList.get(1);
        HomeMonthView lastMonth = viewList.get(2);

        thisMonth.refreshDate(new LocalDate());
        thisMonth.today();
        nextMonth.refreshDate(new LocalDate().plusMonths(1));
        lastMonth.refreshDate(new LocalDate().minusMonths(1));
        viewPager.setCurrentItem(0);
    }
}
