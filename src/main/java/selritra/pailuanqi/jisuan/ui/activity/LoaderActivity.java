/*
 * Sets up a three-page setup pager built from the LoadSetOne, LoadSetTwo and LoadSetThree
 * fragments, with a circle indicator and a next button. It reads the first stored MenstrualPeriod
 * record to derive a key. Indicator clicks, next clicks and page changes are each handled by a
 * listener object that is handed this activity, so the public fields below are the state those
 * listeners can reach.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lantetia.lijia.R;

import app.common.core.listener.activity.LoaderCircleClickListener;
import app.common.core.listener.activity.LoaderNextClickListener;
import app.common.core.listener.activity.LoaderPageChangeListener;
import app.common.core.util.SettingsHelper;
import app.common.core.widget.CircleIndicatorNavigator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.litepal.crud.DataSupport;

import selritra.pailuanqi.jisuan.adapter.PrePagerAdapter;
import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.base.BasicFragment;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.ui.fragment.LoadSetOneFragment;
import selritra.pailuanqi.jisuan.ui.fragment.LoadSetThreeFragment;
import selritra.pailuanqi.jisuan.ui.fragment.LoadSetTwoFragment;

public class LoaderActivity extends BasicActivity {
    public List<BasicFragment> fragments;
    public TextView nextButton;
    /**
     * Index of the current page; it starts at 0, the first fragment.
     */
    public int position = 0;
    public ViewPager viewPager;
    public MenstrualPeriod period;

    public SettingsHelper helper;
    public String key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        nextButton = findViewById(R.id.iv_load_next);
        viewPager = findViewById(R.id.viewpager_load);
        period = DataSupport.findFirst(MenstrualPeriod.class);

        helper = SettingsHelper.getInstance();
        // With three pages, a limit of 3 keeps every page alive, so swiping away never destroys a
        // fragment's state.
        viewPager.setOffscreenPageLimit(3);
        fragments = new ArrayList<>();
        LoadSetOneFragment loadSetOneFragment = new LoadSetOneFragment();
        fragments.add(loadSetOneFragment);
        LoadSetTwoFragment loadSetTwoFragment = new LoadSetTwoFragment();
        fragments.add(loadSetTwoFragment);
        LoadSetThreeFragment loadSetThreeFragment = new LoadSetThreeFragment();
        fragments.add(loadSetThreeFragment);
        PrePagerAdapter adapter = new PrePagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(adapter);

        // An empty string stands for "no stored period", so key is never null for code that reads
        // it.
        key = (period == null) ? "" : period.getKey();
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CircleIndicatorNavigator circleNavigator = new CircleIndicatorNavigator(LoaderActivity.this);
        // Deriving the count from the list size keeps the number of dots equal to the number of
        // pages.
        circleNavigator.setCircleCount(fragments.size());
        circleNavigator.setNormalCircleColor(Color.parseColor("#E5E5E5"));
        circleNavigator.setSelectedCircleColor(Color.WHITE);
        circleNavigator.setCircleClickListener(new LoaderCircleClickListener(this));
        magicIndicator.setNavigator(circleNavigator);
        // ViewPager calls its page listeners in the order they were added, so the indicator
        // updates before LoaderPageChangeListener runs on each change.
        viewPager.addOnPageChangeListener(new indicator.support.pager.listener.IndicatorPageChangeListener(magicIndicator));


        nextButton.setOnClickListener(new LoaderNextClickListener(this));
        viewPager.addOnPageChangeListener(new LoaderPageChangeListener(this));
    }

}
