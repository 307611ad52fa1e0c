/*
 * Hosts four fragment pages in a ViewPager2 with swiping disabled, driven by a bottom navigation
 * bar. Selecting a nav item switches pages without animation. A page change sets the matching nav
 * item with the listener detached, so the two never call each other in a loop. A static instance
 * lets other screens call refreshAllFragments or refreshVip on the latest MainActivity. The
 * activity also finishes itself when a screen it started with request 1000 returns 102, shows an
 * interstitial on creation, delegates back presses to ExitAdManager and reports pause and resume
 * to the analytics agent.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantetia.lijia.R;
import com.umeng.analytics.MobclickAgent;

import selritra.pailuanqi.jisuan.adcommon.ExitAdManager;
import selritra.pailuanqi.jisuan.adcommon.InterstitialAd;
import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.ui.fragment.AnalysisFragment;
import selritra.pailuanqi.jisuan.ui.fragment.HomeNewPageFragment;
import selritra.pailuanqi.jisuan.ui.fragment.SettingFragment;
import selritra.pailuanqi.jisuan.ui.fragment.StatisticsFragment;
import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil;

public class MainActivity extends BasicActivity {
    /**
     * Set in every onCreate and never cleared, so it points to the most recently created instance
     * and is null before the first one.
     */
    private static MainActivity instance;
    public static String chapingDelay;

    public static MainActivity getInstance() {
        return instance;
    }

    private long mExitTime;
    private BottomNavigationView bottomNavigation;
    private ViewPager2 viewPager2;
    private HomeNewPageFragment homeNewPageFragment;
    private AnalysisFragment analysisFragment;
    private StatisticsFragment statisticsFragment;

    private void initView() {
        homeNewPageFragment = new HomeNewPageFragment();
        analysisFragment = new AnalysisFragment();
        statisticsFragment = new StatisticsFragment();
        Fragment[] fragments = {
                homeNewPageFragment,
                analysisFragment,
                statisticsFragment,
                new SettingFragment()
        };

        viewPager2 = findViewById(R.id.viewpager);
        // With four pages, a limit of 4 keeps every fragment created, so the refresh calls reach
        // fragments already built.
        viewPager2.setOffscreenPageLimit(4);
        // Page changes happen only through the navigation bar or setCurrentItem.
        viewPager2.setUserInputEnabled(false);
        HomeFragmentAdapter pagerAdapter = new HomeFragmentAdapter(this, fragments);
        viewPager2.setAdapter(pagerAdapter);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {//滑动viewpage监听
                // Without detaching, setSelectedItemId would fire the listener and call
                // switchFragment for the page just selected.
                bottomNavigation.setOnNavigationItemSelectedListener(null);

                if (position == 0) {
                    bottomNavigation.setSelectedItemId(R.id.navigation_zhuye);
                } else if (position == 1) {
                    bottomNavigation.setSelectedItemId(R.id.navigation_fenxi);
                } else if (position == 2) {
                    bottomNavigation.setSelectedItemId(R.id.navigation_tongji);
                } else if (position == 3) {
                    bottomNavigation.setSelectedItemId(R.id.navigation_setting);
                }

                bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            }
        });


        bottomNavigation = findViewById(R.id.nav_view);
        // A null tint list leaves the icons in their own colours.
        bottomNavigation.setItemIconTintList(null);
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the home item at startup goes through the listener and shows page 0.
        bottomNavigation.setSelectedItemId(R.id.navigation_zhuye);

    }


    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_zhuye:
                    switchFragment(0);
                    return true;
                case R.id.navigation_fenxi:
                    switchFragment(1);
                    return true;
                case R.id.navigation_tongji:
                    switchFragment(2);
                    return true;
                case R.id.navigation_setting:
                    switchFragment(3);
                    return true;
            }
            // Unknown ids return false, so the item is not shown as selected.
            return false;
        }
    };

    private void switchFragment(int index) {
        viewPager2.setCurrentItem(index, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 102) {
                // Guards against calling finish on an activity that is already closing.
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        StatesBarControlUtil.setStatusBarColor(this, getResources().getColor(R.color.app_background_2), StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR);
        setContentView(R.layout.activity_main);
        initView();
        // The result callback is empty, so the ad's outcome does not affect this screen.
        InterstitialAd.showInterstitial(this, ((tag, data, code) -> {
        }));
    }

    @Override
    public void onBackPressed() {
        // finish is handed to ExitAdManager as the action to run; whether and when it runs is
        // decided there.
        ExitAdManager.handleBackPress(this, () -> finish());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Only the first three pages are refreshed; the fields are set in initView, so this must not
     * be called before onCreate.
     */
    public void refreshAllFragments() {
        homeNewPageFragment.refreshData();
        analysisFragment.refreshData();
        statisticsFragment.refreshData();
    }

    public void refreshVip() {
        homeNewPageFragment.refreshVip();
    }
}
