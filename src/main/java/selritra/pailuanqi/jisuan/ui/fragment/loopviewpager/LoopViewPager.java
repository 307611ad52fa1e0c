/*
 * Wraps the caller's adapter in a LoopAdapter with ROUNDS times as many positions and starts in
 * the middle, so swiping either way seems endless. Each virtual position maps to a real page by
 * position % count for instantiation, destruction and the primary item. When scrolling settles in
 * the outer quarters of the range, the pager jumps without animation to the matching page near the
 * middle and notifies the LoopListener. nextPage and lastPage step the virtual index by one, with
 * animation.
 */
package selritra.pailuanqi.jisuan.ui.fragment.loopviewpager;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages endlessly round its adapter's pages. It shows the adapter through a
 * wrapper with many virtual positions, each mapped to position % count; getCurrentItem and
 * setCurrentItem(int) speak the adapter's real index.
 */
public class LoopViewPager extends ViewPager {

    /** Called after the pager has jumped back to the middle of its virtual range. */
    public interface LoopListener {
        void onLoop();
    }

    /**
     * With 3 real pages the virtual range is 3000 positions and the start is 1500.
     */
    private static final int ROUNDS = 1000;
    private PagerAdapter realAdapter;
    private LoopListener loopListener;

    public LoopViewPager(@NonNull Context context) {
        this(context, null);
    }

    public LoopViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts only when idle, so the jump never interrupts a drag or a settle animation.
                if (state != SCROLL_STATE_IDLE || realAdapter == null) {
                    return;
                }
                int virtual = LoopViewPager.super.getCurrentItem();
                int total = ROUNDS * realCount();
                // With 3 pages, total is 3000, so a position below 750 or above 2250 triggers the
                // jump. For example, 2251 goes to 1500 + 2251 % 3 = 1501, which shows the same
                // real page 1.
                if (virtual < total / 4 || virtual > total * 3 / 4) {
                    LoopViewPager.super.setCurrentItem(middle() + virtual % realCount(), false);
                    if (loopListener != null) {
                        loopListener.onLoop();
                    }
                }
            }
        });
    }

    public void setLoopListener(LoopListener loopListener) {
        this.loopListener = loopListener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        // Passing null clears both the real adapter and the wrapper.
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        if (adapter != null) {
            super.setCurrentItem(middle(), false);
        }
    }

    private int realCount() {
        // Never below 1, so the modulo and range arithmetic cannot divide by zero when the adapter
        // is empty.
        return Math.max(1, realAdapter.getCount());
    }

    private int middle() {
        return ROUNDS / 2 * realCount();
    }

    @Override
    public int getCurrentItem() {
        // Without an adapter this falls back to the plain ViewPager index.
        return realAdapter == null ? super.getCurrentItem() : super.getCurrentItem() % realCount();
    }

    /**
     * Moves to the nearest virtual page that shows the given real page.
     */
    @Override
    public void setCurrentItem(int item) {
        if (realAdapter == null) {
            super.setCurrentItem(item);
            return;
        }
        int virtual = super.getCurrentItem();
        int count = realCount();
        // Finds the shortest signed distance. Example: count 5, virtual 12 (real 2), item 0 gives
        // ((0 - 2) % 5 + 5) % 5 = 3. Since 3 > 2 the step becomes -2, and the pager moves to 10,
        // which shows real page 0.
        int step = ((item - virtual % count) % count + count) % count;
        if (step > count / 2) {
            step -= count;
        }
        super.setCurrentItem(virtual + step);
    }

    public void nextPage() {
        super.setCurrentItem(super.getCurrentItem() + 1, true);
    }

    public void lastPage() {
        super.setCurrentItem(super.getCurrentItem() - 1, true);
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return ROUNDS * realCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return realAdapter.isViewFromObject(view, object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return realAdapter.instantiateItem(container, position % realCount());
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            realAdapter.destroyItem(container, position % realCount(), object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            realAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            realAdapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            realAdapter.setPrimaryItem(container, position % realCount(), object);
        }

        @Override
        public Parcelable saveState() {
            return realAdapter.saveState();
        }
    }
}
