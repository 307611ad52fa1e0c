/*
 * Serves a fixed list of BasicFragment pages to a ViewPager, with the page count and order taken
 * directly from the list passed in.
 */
package selritra.pailuanqi.jisuan.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import selritra.pailuanqi.jisuan.base.BasicFragment;

public class PrePagerAdapter extends FragmentPagerAdapter {

    private final List<BasicFragment> basicFragmentList;

    public PrePagerAdapter(FragmentManager fm, List<BasicFragment> basicFragmentList) {
        super(fm);
        // Kept by reference, so later changes to the caller's list show up in getCount and
        // getItem.
        this.basicFragmentList = basicFragmentList;
    }

    @Override
    public int getCount() {
        return basicFragmentList.size();
    }

    @Override
    public BasicFragment getItem(int position) {
        return basicFragmentList.get(position);
    }

    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {

    }
}
