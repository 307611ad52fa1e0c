/*
 * Shows the fortune for one selected star sign on five pager pages (today, tomorrow, week, month,
 * year), switched by a tab bar. Setup inflates the header and page layouts, restores the sign from
 * PrefsCache, drops cache entries from an earlier day and loads the today page. Each load method
 * first reads cached JSON keyed by today's key, the sign and the period. On a miss it fetches
 * through StarFetcher on a pool thread and posts back through the Activity, discarding results for
 * a sign no longer selected. Tapping the sign opens a picker that saves the choice and reloads the
 * current tab.
 */
package com.quavatra.zl_stars.activity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavatra.starts.R;
import com.quavatra.starts.activity.ChooseStarView;
import com.quavatra.starts.model.MonthStars;
import com.quavatra.starts.model.TodayStars;
import com.quavatra.starts.model.TomorrowStars;
import com.quavatra.starts.model.WeekStars;
import com.quavatra.starts.model.YearStars;
import com.quavatra.starts.view.NoScrollViewPager;
import com.quavatra.zl_stars.view.ZlStarLevelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.prefs.PrefsCache;
import app.stars.StarFetcher;
import app.util.ThreadPoolUtils;

/**
 * All fields are read and written on the main thread. The pool threads started by the load methods
 * touch only the captured sign, the context and the key, and hand their result back through
 * runOnUiThread.
 */
public class ZlStarDetailView extends RelativeLayout {
    private NoScrollViewPager pager;
    private RelativeLayout adLayout;
    private TabLayout tabLayout;
    private ImageView starImage;
    private TextView starNameText;
    private TextView dateText;
    private TextView pointText;
    private TextView moreButton;
    private TextView loadingText;
    private RelativeLayout detailLayout;
    /**
     * One title per page. Position i here must match position i in pageViews and the tab index
     * checks in the listeners (0 today through 4 year).
     */
    private String[] dayTabTitles = new String[]{"今日", "明日", "本周", "本月", "今年"};
    /**
     * One icon per sign, in the same order as the names in showStarPicker and the stars_date and
     * stars_point arrays, so a single index selects all four. A stored index is used directly to
     * pick from this array.
     */
    private int[] starIcons = new int[]{R.drawable.zl_baiyangzuo, R.drawable.zl_jinniuzuo, R.drawable.zl_shuangzizuo, R.drawable.zl_juxiezuo, R.drawable.zl_shizizuo, R.drawable.zl_chunvzuo, R.drawable.zl_tianchengzuo, R.drawable.zl_tianxiezuo, R.drawable.zl_sheshouzuo, R.drawable.zl_mojiezuo, R.drawable.zl_shuipingzuo, R.drawable.zl_shuangyuzuo};
    /**
     * Filled from resources in initData and indexed by the sign index, so each array needs an
     * entry for every index the picker can return.
     */
    private String[] dateNames;
    private String[] starPointDescs;

    /**
     * Single listener instances are shared by several views. Each onClick tells its source apart
     * by comparing the clicked view with fields of this class.
     */
    private RetryClickListener retryListener = new RetryClickListener();
    private ExpandClickListener expandListener = new ExpandClickListener();
    private StarSelectedListener starListener;

    private Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Index of the selected tab. The retry link and a sign change read it to decide which load
     * method to rerun. Only onTabSelected updates it.
     */
    private int currentTab = 0;
    /**
     * Drawable resource id for the header image. It starts at the first sign and is replaced from
     * the stored index or by a pick.
     */
    private int currentStarIcon = starIcons[0];

    /**
     * Sign index, 0 to 11 for the twelve names in showStarPicker. It is persisted as the decimal
     * string "select_stars_index".
     */
    private int selectedIndex = 0;
    /**
     * Display name of the sign. It is part of every cache key, and fetch callbacks compare against
     * it to drop results for a sign chosen earlier.
     */
    private String selectedStar;
    private String selectedDate;
    private String selectedDescription = "";

    /**
     * Pages in tab order. The adapter hands out these same View instances instead of inflating per
     * position, so a page keeps its filled-in content while detached.
     */
    private List<View> pageViews;
    /**
     * Passed to every StarFetcher call. Each worker reads the field when it runs on the pool
     * thread, so setKey also affects queued fetches that have not started yet.
     */
    private String key = "YOUR_API_KEY";
    /**
     * Arrow drawn at the end of the sign name to mark it as tappable. It is sized in initData
     * before use.
     */
    private Drawable arrowDrawable = null;
    private Context context;
    /**
     * Adapter over pageViews. It is created in initData, so it is null until construction
     * finishes.
     */
    public StarsViewAdapter pagerAdapter;

    //今日指数
    private View todayView;
    /**
     * Widgets of the today page, looked up inside todayView instead of this layout. This lets the
     * tomorrow page reuse the same layout and ids without clashing.
     */
    private TextView todayMatchText;
    private TextView todayLuckyColorText;
    private TextView todayLuckyNumberText;
    private TextView todaySummaryText;
    private TextView todayLoveText;
    private TextView todayMoneyText;

    private ZlStarLevelView todayTotalLevel;
    private ZlStarLevelView todayHealthLevel;
    private ZlStarLevelView todayMoneyLevel;
    private ZlStarLevelView todayLoveLevel;
    private ZlStarLevelView todayWorkLevel;

    //明日指数
    private View tomorrowView;
    /**
     * Same widget set as the today page, looked up in a second inflation of the same layout.
     */
    private TextView tomorrowMatchText;
    private TextView tomorrowLuckyColorText;
    private TextView tomorrowLuckyNumberText;
    private TextView tomorrowSummaryText;
    private TextView tomorrowLoveText;
    private TextView tomorrowMoneyText;

    private ZlStarLevelView tomorrowTotalLevel;
    private ZlStarLevelView tomorrowHealthLevel;
    private ZlStarLevelView tomorrowMoneyLevel;
    private ZlStarLevelView tomorrowLoveLevel;
    private ZlStarLevelView tomorrowWorkLevel;

    //周指数
    private View weekView;
    /**
     * The week page holds text only, with no level bars.
     */
    private TextView weekHealthText;
    private TextView weekJobText;
    private TextView weekLoveText;
    private TextView weekMoneyText;
    private TextView weekNumberText;
    private TextView weekWorkText;

    //备用周指数
    private View altWeekView;
    private TextView altWeekHealthText;
    private TextView altWeekJobText;
    private TextView altWeekLoveText;
    private TextView altWeekMoneyText;
    private TextView altWeekNumberText;
    private TextView altWeekWorkText;

    //月指数
    private View monthView;
    /**
     * Month page texts, each filled after empty values are defaulted and line breaks removed.
     */
    private TextView monthAllText;
    private TextView monthHealthText;
    private TextView monthLoveText;
    private TextView monthMoneyText;
    private TextView monthWorkText;

    //年指数
    private View yearView;
    /**
     * Year page texts. The five topic texts are unwrapped from a bracketed form, while the
     * luckeyStone text is shown as is.
     */
    private TextView yearAllText;
    private TextView yearHealthText;
    private TextView yearLoveText;
    private TextView yearMoneyText;
    private TextView yearWorkText;
    private TextView yearStoneText;

    /**
     * All three constructors call the same init after super. Inflation from XML and creation in
     * code therefore get identical setup, including the first load.
     */
    public ZlStarDetailView(Context context) {
        super(context);
        init(context);
    }

    public ZlStarDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZlStarDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Order matters. findViews must run before initData, which writes into the found views and
     * calls loadToday. Listeners are bound last, so the first page is loaded by the direct
     * loadToday call rather than by the tab listener.
     */
    private void init(Context context) {
        this.context = context;

        // Inflating with this as root attaches the layout's children to this RelativeLayout, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_zlstars_detail, this);
        findViews();
        initData();
        bindListeners();
    }

    /**
     * Looks up the header widgets in this layout, then inflates each pager page separately.
     */
    private void findViews() {
        detailLayout = findViewById(R.id.layoutDetail);
        adLayout = findViewById(R.id.layoutAd);
        starImage = findViewById(R.id.imgStarsDetail);
        starNameText = findViewById(R.id.tvStarsName);
        dateText = findViewById(R.id.tvDate);
        pointText = findViewById(R.id.starsPoint);
        moreButton = findViewById(R.id.tvStarsMore);
        loadingText = findViewById(R.id.tvLoading);
        // Turns on anti-aliasing for the loading label. The load methods later replace its paint
        // flags wholesale.
        loadingText.getPaint().setAntiAlias(true);

        tabLayout = findViewById(R.id.starsTabs);
        pager = findViewById(R.id.starsViewPager);

        // Page layouts are inflated without a parent and are attached only when the pager's
        // adapter instantiates them.
        initTodayViews();
        initTomorrowViews();
        initWeekViews();
        initMonthViews();
        initYearViews();
    }

    private void initTodayViews() {
        // With a null parent and attachToRoot false, the view stays detached until the ViewPager
        // adds it in instantiateItem.
        todayView = LayoutInflater.from(context).inflate(R.layout.view_zlstars_detail_today, null, false);
        todayMatchText = todayView.findViewById(R.id.tvMatchStars);
        todayLuckyColorText = todayView.findViewById(R.id.tvLuckyColor);
        todayLuckyNumberText = todayView.findViewById(R.id.tvLuckyNumber);
        todaySummaryText = todayView.findViewById(R.id.tvTodayContent);
        todayLoveText = todayView.findViewById(R.id.tvTodayLove);
        todayMoneyText = todayView.findViewById(R.id.tvTodayMoney);
        todayTotalLevel = todayView.findViewById(R.id.rbTotalFortune);
        todayHealthLevel = todayView.findViewById(R.id.rbHealthyFortune);
        todayMoneyLevel = todayView.findViewById(R.id.rbMoneyFortune);
        todayLoveLevel = todayView.findViewById(R.id.rbLoveFortune);
        todayWorkLevel = todayView.findViewById(R.id.rbWorkFortune);
    }

    private void initTomorrowViews() {
        // Uses the same layout as the today page. These fields point into this second, independent
        // instance.
        tomorrowView = LayoutInflater.from(context).inflate(R.layout.view_zlstars_detail_today, null, false);
        tomorrowMatchText = tomorrowView.findViewById(R.id.tvMatchStars);
        tomorrowLuckyColorText = tomorrowView.findViewById(R.id.tvLuckyColor);
        tomorrowLuckyNumberText = tomorrowView.findViewById(R.id.tvLuckyNumber);
        tomorrowSummaryText = tomorrowView.findViewById(R.id.tvTodayContent);
        tomorrowLoveText = tomorrowView.findViewById(R.id.tvTodayLove);
        tomorrowMoneyText = tomorrowView.findViewById(R.id.tvTodayMoney);
        tomorrowTotalLevel = tomorrowView.findViewById(R.id.rbTotalFortune);
        tomorrowHealthLevel = tomorrowView.findViewById(R.id.rbHealthyFortune);
        tomorrowMoneyLevel = tomorrowView.findViewById(R.id.rbMoneyFortune);
        tomorrowLoveLevel = tomorrowView.findViewById(R.id.rbLoveFortune);
        tomorrowWorkLevel = tomorrowView.findViewById(R.id.rbWorkFortune);
    }

    /**
     * Week page widgets, found inside the separately inflated week layout.
     */
    private void initWeekViews() {
        weekView = LayoutInflater.from(context).inflate(R.layout.view_zlstars_detail_week, null, false);
        weekHealthText = weekView.findViewById(R.id.tvWeekHealthy);
        weekJobText = weekView.findViewById(R.id.tvWeekJob);
        weekLoveText = weekView.findViewById(R.id.tvWeekLove);
        weekMoneyText = weekView.findViewById(R.id.tvWeekMoney);
        weekNumberText = weekView.findViewById(R.id.tvWeekNumber);
        weekWorkText = weekView.findViewById(R.id.tvWeekWork);
    }

    private void initAltWeekViews() {
        altWeekView = LayoutInflater.from(context).inflate(R.layout.view_zlstars_detail_week, null, false);
        altWeekHealthText = altWeekView.findViewById(R.id.tvWeekHealthy);
        altWeekJobText = altWeekView.findViewById(R.id.tvWeekJob);
        altWeekLoveText = altWeekView.findViewById(R.id.tvWeekLove);
        altWeekMoneyText = altWeekView.findViewById(R.id.tvWeekMoney);
        altWeekNumberText = altWeekView.findViewById(R.id.tvWeekNumber);
        altWeekWorkText = altWeekView.findViewById(R.id.tvWeekWork);
    }

    private void initMonthViews() {
        monthView = LayoutInflater.from(context).inflate(R.layout.view_zlstars_detail_month, null, false);
        monthAllText = monthView.findViewById(R.id.tvMonthAll);
        monthHealthText = monthView.findViewById(R.id.tvMonthHealthy);
        monthLoveText = monthView.findViewById(R.id.tvMonthLove);
        monthMoneyText = monthView.findViewById(R.id.tvMonthMoney);
        monthWorkText = monthView.findViewById(R.id.tvMonthWork);
    }

    /**
     * Year page widgets, including the text that shows luckeyStone.
     */
    private void initYearViews() {
        yearView = LayoutInflater.from(context).inflate(R.layout.view_zlstars_detail_year, null, false);
        yearAllText = yearView.findViewById(R.id.tvYearAll);
        yearHealthText = yearView.findViewById(R.id.tvYearHealthy);
        yearLoveText = yearView.findViewById(R.id.tvYearLove);
        yearMoneyText = yearView.findViewById(R.id.tvYearMoney);
        yearWorkText = yearView.findViewById(R.id.tvYearWork);
        yearStoneText = yearView.findViewById(R.id.tvYearStone);
    }

    /**
     * Restores the header from preferences, invalidates the day-scoped cache, wires the pager and
     * loads the today page. It depends on findViews having run.
     */
    private void initData() {
        arrowDrawable = this.getResources().getDrawable(R.drawable.icon_arrow_down_white);
        // Shrinks the arrow to 4/9 of its width and 2/3 of its height using integer division. A
        // 36x36 minimum size gives 16x24. Bounds must be set because setCompoundDrawables draws
        // with the bounds already on the drawable.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth() * 4 / 9, arrowDrawable.getMinimumHeight() * 2 / 3);

        // Both arrays are indexed by the sign index and must hold an entry for each of the twelve
        // signs.
        starPointDescs = this.getResources().getStringArray(R.array.stars_point);
        dateNames = this.getResources().getStringArray(R.array.stars_date);

        // All selection values are stored as strings. A key never written comes back as something
        // TextUtils.isEmpty treats as empty, which the checks below rely on.
        selectedStar = PrefsCache.getValue(context, "select_stars");
        selectedDate = PrefsCache.getValue(context, "select_stars_date");
        selectedDescription = PrefsCache.getValue(context, "select_stars_des");
        String indexString = PrefsCache.getValue(context, "select_stars_index");

        // If any of the three stored strings is empty, all three fall back to the first sign's
        // values. The stored index is still applied separately below, so the icon follows the
        // index even then.
        if (TextUtils.isEmpty(selectedStar) || TextUtils.isEmpty(selectedDate) || TextUtils.isEmpty(selectedDescription)) {
            selectedStar = "白羊座";
            selectedDate = dateNames[0];
            selectedDescription = starPointDescs[0];
        }

        // The index is parsed twice from the same decimal string: once for selectedIndex and once
        // to pick the header icon.
        if (!TextUtils.isEmpty(indexString)) {
            selectedIndex = Integer.parseInt(indexString);
            currentStarIcon = starIcons[Integer.parseInt(indexString)];
        }

        starNameText.setText(selectedStar);
        // Left, top and bottom are null, so only the end arrow is drawn, using the bounds set
        // above.
        starNameText.setCompoundDrawables(null, null, arrowDrawable, null);

        dateText.setText(selectedDate);

        // Cached entries are only valid for the day they were stored
        String saveDate = PrefsCache.getValue(context, "date");
        // Cache keys start with StarFetcher.getTodayKey(), and the stored "date" records which day
        // the cache belongs to. When that entry is absent or differs, the cache is cleared and the
        // date is written again after the clear, so later loads miss and fetch fresh data.
        if (TextUtils.isEmpty(saveDate) || !StarFetcher.getTodayKey().equals(saveDate)) {
            PrefsCache.clearCache(context);
            PrefsCache.putValue(context, "date", StarFetcher.getTodayKey());
        }

        // The order here sets page positions: 0 today, 1 tomorrow, 2 week, 3 month, 4 year. It
        // must match dayTabTitles and the tab index checks.
        pageViews = new ArrayList<>();
        pageViews.add(todayView);
        pageViews.add(tomorrowView);
        pageViews.add(weekView);
        pageViews.add(monthView);
        pageViews.add(yearView);

        pagerAdapter = new StarsViewAdapter();
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle, so the adapter has
        // to be set first.
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(0);
        // Keeps three pages on each side of the current one instantiated. With five pages, pages 0
        // to 3 stay instantiated from page 0, and the year page is created as the user moves
        // toward it.
        pager.setOffscreenPageLimit(3);

        // If the resource id cannot be resolved, the first sign's icon is shown instead.
        try {
            starImage.setImageResource(currentStarIcon);
        } catch (Resources.NotFoundException ex) {
            starImage.setImageResource(starIcons[0]);
        }

        pointText.setText(selectedDescription);
        // The description starts collapsed to three lines. The tag set below records that state
        // for ExpandClickListener.
        pointText.setMaxLines(3);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(expandListener);
        moreButton.setTag("更多");

        // Loads the first page here, because the tab listener is only bound afterwards in
        // bindListeners.
        loadToday();
    }

    /**
     * Both the sign name and the whole detail area open the picker through retryListener.
     */
    private void bindListeners() {
        starNameText.setOnClickListener(retryListener);
        detailLayout.setOnClickListener(retryListener);

        // Each tab selection reruns the matching load, which reads the cache again or fetches.
        // Reselecting the current tab triggers nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                // Positions 0 to 4 map to the five load methods, in the order of pageViews.
                if (currentTab == 0) {
                    loadToday();
                } else if (currentTab == 1) {
                    loadTomorrow();
                } else if (currentTab == 2) {
                    loadWeek();
                } else if (currentTab == 3) {
                    loadMonth();
                } else if (currentTab == 4) {
                    loadYear();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Page changes are only forwarded to the pager here. Loading is driven by the tab
        // listener, which TabLayout fires when the page changes.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // Tells NoScrollViewPager which position became current.
                pager.notifyPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Loads already queued whose worker has not started yet will also use the new value.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Notified after a pick has been persisted and the current tab reload has started. When it is
     * null, no notification is sent.
     */
    public void setStarListener(StarSelectedListener starListener) {
        this.starListener = starListener;
    }

    /**
     * Fills the today page from cache when present. Otherwise it starts a fetch and shows a
     * loading label that turns into a retry link on failure. The page stays hidden until data has
     * been applied.
     */
    private void loadToday() {
        // The key is today's key, then the sign name, then "_today". A new sign or a new day
        // therefore reads a different entry.
        String todayContent = PrefsCache.getValue(context, StarFetcher.getTodayKey() + selectedStar + "_today");
        // Hidden first, so the previous sign's content is not visible while the new data loads.
        todayView.setVisibility(View.GONE);

        // An empty cache entry means a network fetch. Meanwhile the label shows the loading text
        // and ignores taps.
        if (TextUtils.isEmpty(todayContent)) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(context.getString(R.string.stars_detail_loading));
            loadingText.setOnClickListener(null);
            // setFlags replaces the whole flag set, which removes the underline that the retry
            // state adds.
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

            // The sign is captured at the start, so the callback can compare it with selectedStar
            // when the result arrives.
            final String star = selectedStar;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread. The result is typed as Object, and anything other
                    // than TodayStars, null included, takes the failure path. The result is posted
                    // back through the Activity, so the view's context must be an Activity.
                    final Object result = StarFetcher.getTodayStarsByDate(context, star, key);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result for a star the user has since left is dropped.
                            if (!star.equals(selectedStar)) {
                                return;
                            }
                            // On success the loading label is hidden. On failure it stays visible
                            // and becomes the retry link.
                            if (result instanceof TodayStars) {
                                loadingText.setVisibility(View.GONE);
                                TodayStars todayStars = (TodayStars) result;

                                // Empty percentages become "0%" and empty texts become "无", so the
                                // parsing and formatting below always have a value. Only these
                                // eight fields get defaults; loveSummary, moneySummary and number
                                // are used as given.
                                if (TextUtils.isEmpty(todayStars.all)) {
                                    todayStars.all = "0%";
                                }
                                if (TextUtils.isEmpty(todayStars.health)) {
                                    todayStars.health = "0%";
                                }
                                if (TextUtils.isEmpty(todayStars.money)) {
                                    todayStars.money = "0%";
                                }
                                if (TextUtils.isEmpty(todayStars.love)) {
                                    todayStars.love = "0%";
                                }
                                if (TextUtils.isEmpty(todayStars.work)) {
                                    todayStars.work = "0%";
                                }
                                if (TextUtils.isEmpty(todayStars.QFriend)) {
                                    todayStars.QFriend = "无";
                                }
                                if (TextUtils.isEmpty(todayStars.color)) {
                                    todayStars.color = "无";
                                }
                                if (TextUtils.isEmpty(todayStars.summary)) {
                                    todayStars.summary = "无";
                                }

                                // Removes every percent sign. Each value must then parse as a
                                // float.
                                todayStars.all = todayStars.all.replaceAll("%", "");
                                todayStars.health = todayStars.health.replaceAll("%", "");
                                todayStars.money = todayStars.money.replaceAll("%", "");
                                todayStars.love = todayStars.love.replaceAll("%", "");
                                todayStars.work = todayStars.work.replaceAll("%", "");

                                // Maps a percentage onto a 0 to 5 level. For example, "85%"
                                // becomes "85", then 85 / 100 * 5 = 4.25. A defaulted "0%" gives
                                // 0.
                                todayTotalLevel.setLevelWithAnimation((Float.parseFloat(todayStars.all) / 100f) * 5f);
                                todayHealthLevel.setLevelWithAnimation((Float.parseFloat(todayStars.health) / 100f) * 5f);
                                todayMoneyLevel.setLevelWithAnimation((Float.parseFloat(todayStars.money) / 100f) * 5f);
                                todayLoveLevel.setLevelWithAnimation((Float.parseFloat(todayStars.love) / 100f) * 5f);
                                todayWorkLevel.setLevelWithAnimation((Float.parseFloat(todayStars.work) / 100f) * 5f);

                                // Each value is formatted into a string resource with one
                                // argument. The number field is turned into a string by
                                // concatenation first.
                                todayMatchText.setText(context.getString(R.string.stars_detail_match, todayStars.QFriend));
                                todayLuckyColorText.setText(context.getString(R.string.stars_detail_lucky_color, todayStars.color));
                                todayLuckyNumberText.setText(context.getString(R.string.stars_detail_tvlucky_number, "" + todayStars.number));
                                todaySummaryText.setText(todayStars.summary);
                                todayLoveText.setText(todayStars.loveSummary);
                                todayMoneyText.setText(todayStars.moneySummary);

                                todayView.setVisibility(View.VISIBLE);

                            } else {
                                // The label becomes an underlined tap target. A tap reruns the
                                // load for currentTab through retryListener.
                                loadingText.setOnClickListener(retryListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            // On a cache hit, any loading label left from an earlier load is hidden, and the page
            // is filled synchronously on the calling thread.
            if (loadingText.getVisibility() == View.VISIBLE) {
                loadingText.setVisibility(View.GONE);
            }

            // Parses the cached JSON with fastjson into the same model the fetcher returns. The
            // defaults and level mapping that follow match the fetch branch.
            TodayStars todayStars = com.alibaba.fastjson.JSONObject.parseObject(todayContent, TodayStars.class);
            if (TextUtils.isEmpty(todayStars.all)) {
                todayStars.all = "0%";
            }
            if (TextUtils.isEmpty(todayStars.health)) {
                todayStars.health = "0%";
            }
            if (TextUtils.isEmpty(todayStars.money)) {
                todayStars.money = "0%";
            }
            if (TextUtils.isEmpty(todayStars.love)) {
                todayStars.love = "0%";
            }
            if (TextUtils.isEmpty(todayStars.work)) {
                todayStars.work = "0%";
            }
            if (TextUtils.isEmpty(todayStars.QFriend)) {
                todayStars.QFriend = "无";
            }
            if (TextUtils.isEmpty(todayStars.color)) {
                todayStars.color = "无";
            }
            if (TextUtils.isEmpty(todayStars.summary)) {
                todayStars.summary = "无";
            }

            todayStars.all = todayStars.all.replaceAll("%", "");
            todayStars.health = todayStars.health.replaceAll("%", "");
            todayStars.money = todayStars.money.replaceAll("%", "");
            todayStars.love = todayStars.love.replaceAll("%", "");
            todayStars.work = todayStars.work.replaceAll("%", "");

            // Same mapping as after a fetch. For example, a cached "40%" gives 40 / 100 * 5 = 2.0.
            todayTotalLevel.setLevelWithAnimation((Float.parseFloat(todayStars.all) / 100f) * 5f);
            todayHealthLevel.setLevelWithAnimation((Float.parseFloat(todayStars.health) / 100f) * 5f);
            todayMoneyLevel.setLevelWithAnimation((Float.parseFloat(todayStars.money) / 100f) * 5f);
            todayLoveLevel.setLevelWithAnimation((Float.parseFloat(todayStars.love) / 100f) * 5f);
            todayWorkLevel.setLevelWithAnimation((Float.parseFloat(todayStars.work) / 100f) * 5f);

            todayMatchText.setText(context.getString(R.string.stars_detail_match, todayStars.QFriend));
            todayLuckyColorText.setText(context.getString(R.string.stars_detail_lucky_color, todayStars.color));
            todayLuckyNumberText.setText(context.getString(R.string.stars_detail_tvlucky_number, "" + todayStars.number));
            todaySummaryText.setText(todayStars.summary);
            todayLoveText.setText(todayStars.loveSummary);
            todayMoneyText.setText(todayStars.moneySummary);

            todayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as loadToday, applied to the tomorrow page with the "_tomorrow" key suffix and
     * TomorrowStars data.
     */
    private void loadTomorrow() {
        // A new day changes the key prefix, so a cached entry is only reused on the day it belongs
        // to.
        String tomorrowContent = PrefsCache.getValue(context, StarFetcher.getTodayKey() + selectedStar + "_tomorrow");
        tomorrowView.setVisibility(View.GONE);

        if (TextUtils.isEmpty(tomorrowContent)) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(context.getString(R.string.stars_detail_loading));
            loadingText.setOnClickListener(null);
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

            final String star = selectedStar;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = StarFetcher.getTomorrowStars(context, star, key);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result for a star the user has since left is dropped.
                            if (!star.equals(selectedStar)) {
                                return;
                            }
                            // Same defaults and level mapping as the today page, written to the
                            // tomorrow widgets.
                            if (result instanceof TomorrowStars) {
                                loadingText.setVisibility(View.GONE);
                                TomorrowStars tomorrowStars = (TomorrowStars) result;

                                if (TextUtils.isEmpty(tomorrowStars.all)) {
                                    tomorrowStars.all = "0%";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.health)) {
                                    tomorrowStars.health = "0%";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.money)) {
                                    tomorrowStars.money = "0%";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.love)) {
                                    tomorrowStars.love = "0%";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.work)) {
                                    tomorrowStars.work = "0%";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.QFriend)) {
                                    tomorrowStars.QFriend = "无";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.color)) {
                                    tomorrowStars.color = "无";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.summary)) {
                                    tomorrowStars.summary = "无";
                                }

                                tomorrowStars.all = tomorrowStars.all.replaceAll("%", "");
                                tomorrowStars.health = tomorrowStars.health.replaceAll("%", "");
                                tomorrowStars.money = tomorrowStars.money.replaceAll("%", "");
                                tomorrowStars.love = tomorrowStars.love.replaceAll("%", "");
                                tomorrowStars.work = tomorrowStars.work.replaceAll("%", "");

                                // For example, "60%" becomes 60 / 100 * 5 = 3.0 on the five-step
                                // level view.
                                tomorrowTotalLevel.setLevelWithAnimation((Float.parseFloat(tomorrowStars.all) / 100f) * 5f);
                                tomorrowHealthLevel.setLevelWithAnimation((Float.parseFloat(tomorrowStars.health) / 100f) * 5f);
                                tomorrowMoneyLevel.setLevelWithAnimation((Float.parseFloat(tomorrowStars.money) / 100f) * 5f);
                                tomorrowLoveLevel.setLevelWithAnimation((Float.parseFloat(tomorrowStars.love) / 100f) * 5f);
                                tomorrowWorkLevel.setLevelWithAnimation((Float.parseFloat(tomorrowStars.work) / 100f) * 5f);

                                tomorrowMatchText.setText(context.getString(R.string.stars_detail_match, tomorrowStars.QFriend));
                                tomorrowLuckyColorText.setText(context.getString(R.string.stars_detail_lucky_color, tomorrowStars.color));
                                tomorrowLuckyNumberText.setText(context.getString(R.string.stars_detail_tvlucky_number, "" + tomorrowStars.number));
                                tomorrowSummaryText.setText(tomorrowStars.summary);
                                tomorrowLoveText.setText(tomorrowStars.loveSummary);
                                tomorrowMoneyText.setText(tomorrowStars.moneySummary);

                                tomorrowView.setVisibility(View.VISIBLE);

                            } else {
                                // The failure state matches loadToday. A tap reloads whichever tab
                                // is current at tap time.
                                loadingText.setOnClickListener(retryListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            if (loadingText.getVisibility() == View.VISIBLE) {
                loadingText.setVisibility(View.GONE);
            }

            // Cached tomorrow JSON is parsed and shown the same way, without a fetch.
            TomorrowStars tomorrowStars = com.alibaba.fastjson.JSONObject.parseObject(tomorrowContent, TomorrowStars.class);
            if (TextUtils.isEmpty(tomorrowStars.all)) {
                tomorrowStars.all = "0%";
            }
            if (TextUtils.isEmpty(tomorrowStars.health)) {
                tomorrowStars.health = "0%";
            }
            if (TextUtils.isEmpty(tomorrowStars.money)) {
                tomorrowStars.money = "0%";
            }
            if (TextUtils.isEmpty(tomorrowStars.love)) {
                tomorrowStars.love = "0%";
            }
            if (TextUtils.isEmpty(tomorrowStars.work)) {
                tomorrowStars.work = "0%";
            }
            if (TextUtils.isEmpty(tomorrowStars.QFriend)) {
                tomorrowStars.QFriend = "无";
            }
            if (TextUtils.isEmpty(tomorrowStars.color)) {
                tomorrowStars.color = "无";
            }
            if (TextUtils.isEmpty(tomorrowStars.summary)) {
                tomorrowStars.summary = "无";
            }

            tomorrowStars.all = tomorrowStars.all.replaceAll("%", "");
            tomorrowStars.health = tomorrowStars.health.replaceAll("%", "");
            tomorrowStars.money = tomorrowStars.money.replaceAll("%", "");
            tomorrowStars.love = tomorrowStars.love.replaceAll("%", "");
            tomorrowStars.work = tomorrowStars.work.replaceAll("%", "");

            tomorrowTotalLevel.setLevelWithAnimation((Float.parseFloat(tomorrowStars.all) / 100f) * 5f);
            tomorrowHealthLevel.setLevelWithAnimation((Float.parseFloat(tomorrowStars.health) / 100f) * 5f);
            tomorrowMoneyLevel.setLevelWithAnimation((Float.parseFloat(tomorrowStars.money) / 100f) * 5f);
            tomorrowLoveLevel.setLevelWithAnimation((Float.parseFloat(tomorrowStars.love) / 100f) * 5f);
            tomorrowWorkLevel.setLevelWithAnimation((Float.parseFloat(tomorrowStars.work) / 100f) * 5f);

            tomorrowMatchText.setText(context.getString(R.string.stars_detail_match, tomorrowStars.QFriend));
            tomorrowLuckyColorText.setText(context.getString(R.string.stars_detail_lucky_color, tomorrowStars.color));
            tomorrowLuckyNumberText.setText(context.getString(R.string.stars_detail_tvlucky_number, "" + tomorrowStars.number));
            tomorrowSummaryText.setText(tomorrowStars.summary);
            tomorrowLoveText.setText(tomorrowStars.loveSummary);
            tomorrowMoneyText.setText(tomorrowStars.moneySummary);

            tomorrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Week page flow with the "_week" key suffix, fetched through getWeekStars. Instead of being
     * mapped to levels, each text field has its label prefix removed.
     */
    private void loadWeek() {
        String weekContent = PrefsCache.getValue(context, StarFetcher.getTodayKey() + selectedStar + "_week");
        weekView.setVisibility(View.GONE);

        if (TextUtils.isEmpty(weekContent)) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(context.getString(R.string.stars_detail_loading));
            loadingText.setOnClickListener(null);
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

            final String star = selectedStar;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = StarFetcher.getWeekStars(context, star, key);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result for a star the user has since left is dropped.
                            if (!star.equals(selectedStar)) {
                                return;
                            }
                            // Only a WeekStars result fills the page. Any other result switches
                            // the label to retry.
                            if (result instanceof WeekStars) {
                                loadingText.setVisibility(View.GONE);
                                WeekStars weekStars = (WeekStars) result;

                                // For health, the "健康：" label is removed first, then the text is
                                // cut at the first "作者" and only what comes before it is kept. For
                                // example, "健康：多休息作者某" becomes "多休息". Empty text becomes "无".
                                String health = weekStars.health;
                                if (!TextUtils.isEmpty(health) && health.contains("健康：")) {
                                    health = health.replace("健康：", "");
                                }
                                if (!TextUtils.isEmpty(health) && health.contains("作者")) {
                                    health = health.subSequence(0, health.indexOf("作者")).toString();
                                } else if (TextUtils.isEmpty(health)) {
                                    health = "无";
                                }
                                weekHealthText.setText(health);

                                // The other texts only lose their own label. A non-empty text
                                // without the label is kept unchanged.
                                String job = weekStars.job;
                                if (!TextUtils.isEmpty(job) && job.contains("求职：")) {
                                    job = job.replace("求职：", "");
                                } else if (TextUtils.isEmpty(job)) {
                                    job = "无";
                                }
                                weekJobText.setText(job);

                                String love = weekStars.love;
                                if (!TextUtils.isEmpty(love) && love.contains("恋爱：")) {
                                    love = love.replace("恋爱：", "");
                                } else if (TextUtils.isEmpty(love)) {
                                    love = "无";
                                }
                                weekLoveText.setText(love);

                                String money = weekStars.money;
                                if (!TextUtils.isEmpty(money) && money.contains("财运：")) {
                                    money = money.replace("财运：", "");
                                } else if (TextUtils.isEmpty(money)) {
                                    money = "无";
                                }
                                weekMoneyText.setText(money);


                                // weekth is shown in its string form through concatenation, with
                                // no defaulting.
                                weekNumberText.setText("" + weekStars.weekth);

                                // Three cases: the label is removed, a non-empty text without the
                                // label is kept as is, or an empty text is replaced by "无".
                                String work = weekStars.work;
                                if (!TextUtils.isEmpty(work) && work.contains("工作：")) {
                                    work = work.replace("工作：", "");
                                } else if (!TextUtils.isEmpty(work)) {

                                } else {
                                    work = "无";
                                }
                                weekWorkText.setText(work);

                                weekView.setVisibility(View.VISIBLE);

                            } else {
                                loadingText.setOnClickListener(retryListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            if (loadingText.getVisibility() == View.VISIBLE) {
                loadingText.setVisibility(View.GONE);
            }

            // On a cache hit, the same label removal and defaults are applied to the parsed
            // WeekStars.
            WeekStars weekStars = com.alibaba.fastjson.JSONObject.parseObject(weekContent, WeekStars.class);

            // Same health handling as the fetch branch: remove the label, then cut at the first
            // "作者".
            String health = weekStars.health;
            if (!TextUtils.isEmpty(health) && health.contains("健康：")) {
                health = health.replace("健康：", "");
            }
            if (!TextUtils.isEmpty(health) && health.contains("作者")) {
                health = health.subSequence(0, health.indexOf("作者")).toString();
            } else if (TextUtils.isEmpty(health)) {
                health = "无";
            }
            weekHealthText.setText(health);

            String job = weekStars.job;
            if (!TextUtils.isEmpty(job) && job.contains("求职：")) {
                job = job.replace("求职：", "");
            } else if (TextUtils.isEmpty(job)) {
                job = "无";
            }
            weekJobText.setText(job);

            String love = weekStars.love;
            if (!TextUtils.isEmpty(love) && love.contains("恋爱：")) {
                love = love.replace("恋爱：", "");
            } else if (TextUtils.isEmpty(love)) {
                love = "无";
            }
            weekLoveText.setText(love);

            String money = weekStars.money;
            if (!TextUtils.isEmpty(money) && money.contains("财运：")) {
                money = money.replace("财运：", "");
            } else if (TextUtils.isEmpty(money)) {
                money = "无";
            }
            weekMoneyText.setText(money);


            weekNumberText.setText("" + weekStars.weekth);

            String work = weekStars.work;
            if (!TextUtils.isEmpty(work) && work.contains("工作：")) {
                work = work.replace("工作：", "");
            } else if (!TextUtils.isEmpty(work)) {

            } else {
                work = "无";
            }
            weekWorkText.setText(work);

            weekView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Month page flow with the "_month" key suffix. Empty fields become "无", and line breaks are
     * removed before display.
     */
    private void loadMonth() {
        String monthContent = PrefsCache.getValue(context, StarFetcher.getTodayKey() + selectedStar + "_month");
        monthView.setVisibility(View.GONE);

        if (TextUtils.isEmpty(monthContent)) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(context.getString(R.string.stars_detail_loading));
            loadingText.setOnClickListener(null);
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

            final String star = selectedStar;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = StarFetcher.getMonthStars(context, star, key);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result for a star the user has since left is dropped.
                            if (!star.equals(selectedStar)) {
                                return;
                            }
                            // Only a MonthStars result fills the page. Anything else turns the
                            // label into the retry link.
                            if (result instanceof MonthStars) {
                                loadingText.setVisibility(View.GONE);
                                MonthStars monthStars = (MonthStars) result;

                                // The defaults are needed before the replace calls below, which
                                // would fail on a null field.
                                if (TextUtils.isEmpty(monthStars.all)) {
                                    monthStars.all = "无";
                                }
                                if (TextUtils.isEmpty(monthStars.health)) {
                                    monthStars.health = "无";
                                }
                                if (TextUtils.isEmpty(monthStars.love)) {
                                    monthStars.love = "无";
                                }
                                if (TextUtils.isEmpty(monthStars.money)) {
                                    monthStars.money = "无";
                                }
                                if (TextUtils.isEmpty(monthStars.work)) {
                                    monthStars.work = "无";
                                }

                                // Every "\n" is removed, joining the lines into one run of text.
                                // For example, "a\nb" is shown as "ab".
                                monthAllText.setText(monthStars.all.replace("\n", ""));
                                monthHealthText.setText(monthStars.health.replace("\n", ""));
                                monthLoveText.setText(monthStars.love.replace("\n", ""));
                                monthMoneyText.setText(monthStars.money.replace("\n", ""));
                                monthWorkText.setText(monthStars.work.replace("\n", ""));

                                monthView.setVisibility(View.VISIBLE);

                            } else {
                                loadingText.setOnClickListener(retryListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            if (loadingText.getVisibility() == View.VISIBLE) {
                loadingText.setVisibility(View.GONE);
            }

            // Cached month JSON gets the same defaults and newline removal.
            MonthStars monthStars = com.alibaba.fastjson.JSONObject.parseObject(monthContent, MonthStars.class);

            if (TextUtils.isEmpty(monthStars.all)) {
                monthStars.all = "无";
            }
            if (TextUtils.isEmpty(monthStars.health)) {
                monthStars.health = "无";
            }
            if (TextUtils.isEmpty(monthStars.love)) {
                monthStars.love = "无";
            }
            if (TextUtils.isEmpty(monthStars.money)) {
                monthStars.money = "无";
            }
            if (TextUtils.isEmpty(monthStars.work)) {
                monthStars.work = "无";
            }

            monthAllText.setText(monthStars.all.replace("\n", ""));
            monthHealthText.setText(monthStars.health.replace("\n", ""));
            monthLoveText.setText(monthStars.love.replace("\n", ""));
            monthMoneyText.setText(monthStars.money.replace("\n", ""));
            monthWorkText.setText(monthStars.work.replace("\n", ""));

            monthView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Year page flow with the "_year" key suffix. The five topic fields arrive wrapped in a
     * bracketed, quoted form, and that wrapping is stripped for display.
     */
    private void loadYear() {
        String yearContent = PrefsCache.getValue(context, StarFetcher.getTodayKey() + selectedStar + "_year");
        yearView.setVisibility(View.GONE);

        if (TextUtils.isEmpty(yearContent)) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(context.getString(R.string.stars_detail_loading));
            loadingText.setOnClickListener(null);
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

            final String star = selectedStar;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = StarFetcher.getYearStars(context, star, key);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result for a star the user has since left is dropped.
                            if (!star.equals(selectedStar)) {
                                return;
                            }
                            // Only a YearStars result fills the page. Anything else switches the
                            // label to retry.
                            if (result instanceof YearStars) {
                                loadingText.setVisibility(View.GONE);
                                YearStars yearStars = (YearStars) result;

                                // Empty topic fields get the default already in the wrapped form
                                // ["无"], so the stripping below still yields "无". luckeyStone is
                                // shown unwrapped and gets a bare default.
                                if (TextUtils.isEmpty(yearStars.mima)) {
                                    yearStars.mima = "[\"无\"]";
                                }
                                if (TextUtils.isEmpty(yearStars.health)) {
                                    yearStars.health = "[\"无\"]";
                                }
                                if (TextUtils.isEmpty(yearStars.love)) {
                                    yearStars.love = "[\"无\"]";
                                }
                                if (TextUtils.isEmpty(yearStars.finance)) {
                                    yearStars.finance = "[\"无\"]";
                                }
                                if (TextUtils.isEmpty(yearStars.career)) {
                                    yearStars.career = "[\"无\"]";
                                }
                                if (TextUtils.isEmpty(yearStars.luckeyStone)) {
                                    yearStars.luckeyStone = "无";
                                }

                                // Strip the surrounding ["..."] from each value
                                try {
                                    // The substring starts two characters after the first "[" and
                                    // ends one character before the last "]". For ["无"] the
                                    // indexes are 0 and 4, giving substring(2, 3), which is "无".
                                    // For ["abc"] they are 0 and 6, giving "abc". Quotes and
                                    // commas between several items stay in the text.
                                    yearAllText.setText(yearStars.mima.substring(yearStars.mima.indexOf("[") + 2, yearStars.mima.lastIndexOf("]")-1));
                                    yearHealthText.setText(yearStars.health.substring(yearStars.health.indexOf("[") + 2, yearStars.health.lastIndexOf("]")-1));
                                    yearLoveText.setText(yearStars.love.substring(yearStars.love.indexOf("[") + 2, yearStars.love.lastIndexOf("]")-1));
                                    yearMoneyText.setText(yearStars.finance.substring(yearStars.finance.indexOf("[") + 2, yearStars.finance.lastIndexOf("]")-1));
                                    yearWorkText.setText(yearStars.career.substring(yearStars.career.indexOf("[") + 2, yearStars.career.lastIndexOf("]")-1));
                                } catch (Exception ex){
                                    yearAllText.setText("无");
                                    yearHealthText.setText("无");
                                    yearLoveText.setText("无");
                                    yearMoneyText.setText("无");
                                    yearWorkText.setText("无");
                                }
                                // luckeyStone is shown exactly as received or defaulted, with no
                                // unwrapping.
                                yearStoneText.setText(yearStars.luckeyStone);

                                yearView.setVisibility(View.VISIBLE);

                            } else {
                                loadingText.setOnClickListener(retryListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            if (loadingText.getVisibility() == View.VISIBLE) {
                loadingText.setVisibility(View.GONE);
            }

            // Cached year JSON is parsed and gets the same defaults as the fetch branch.
            YearStars yearStars = com.alibaba.fastjson.JSONObject.parseObject(yearContent, YearStars.class);

            if (TextUtils.isEmpty(yearStars.mima)) {
                yearStars.mima = "[\"无\"]";
            }
            if (TextUtils.isEmpty(yearStars.health)) {
                yearStars.health = "[\"无\"]";
            }
            if (TextUtils.isEmpty(yearStars.love)) {
                yearStars.love = "[\"无\"]";
            }
            if (TextUtils.isEmpty(yearStars.finance)) {
                yearStars.finance = "[\"无\"]";
            }
            if (TextUtils.isEmpty(yearStars.career)) {
                yearStars.career = "[\"无\"]";
            }
            if (TextUtils.isEmpty(yearStars.luckeyStone)) {
                yearStars.luckeyStone = "无";
            }

            // Same unwrapping as after a fetch. For example, a cached ["abc"] shows as abc.
            try {
                yearAllText.setText(yearStars.mima.substring(yearStars.mima.indexOf("[") + 2, yearStars.mima.lastIndexOf("]")-1));
                yearHealthText.setText(yearStars.health.substring(yearStars.health.indexOf("[") + 2, yearStars.health.lastIndexOf("]")-1));
                yearLoveText.setText(yearStars.love.substring(yearStars.love.indexOf("[") + 2, yearStars.love.lastIndexOf("]")-1));
                yearMoneyText.setText(yearStars.finance.substring(yearStars.finance.indexOf("[") + 2, yearStars.finance.lastIndexOf("]")-1));
                yearWorkText.setText(yearStars.career.substring(yearStars.career.indexOf("[") + 2, yearStars.career.lastIndexOf("]")-1));
            } catch (Exception ex){
                yearAllText.setText("无");
                yearHealthText.setText("无");
                yearLoveText.setText("无");
                yearMoneyText.setText("无");
                yearWorkText.setText("无");
            }
            yearStoneText.setText(yearStars.luckeyStone);

            yearView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Serves two roles. Taps on the sign name or detail area open the picker. A tap on the loading
     * label, which only has this listener in the failure state, reloads the current tab.
     */
    public class RetryClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == starNameText || v == detailLayout) {
                showStarPicker();
            } else if (v == loadingText) {
                if (currentTab == 0) {
                    loadToday();
                } else if (currentTab == 1) {
                    loadTomorrow();
                } else if (currentTab == 2) {
                    loadWeek();
                } else if (currentTab == 3) {
                    loadMonth();
                } else if (currentTab == 4) {
                    loadYear();
                }
            }
        }
    }

    /**
     * Switches the description between three lines and unlimited lines. The current state is kept
     * in the button's tag.
     */
    public class ExpandClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == moreButton) {
                // initData and onStarSelected both set the tag together with this listener, so the
                // tag is never null when a click arrives.
                String status = moreButton.getTag().toString();
                if ("更多".equals(status)) {
                    // Integer.MAX_VALUE removes the line limit. requestLayout then remeasures the
                    // text with the new limit.
                    pointText.setMaxLines(Integer.MAX_VALUE);
                    pointText.requestLayout();
                    moreButton.setTag("收起");
                    moreButton.setText("  收起  ");
                } else if ("收起".equals(status)) {
                    pointText.setMaxLines(3);
                    pointText.requestLayout();
                    moreButton.setTag("更多");
                    moreButton.setText("  更多  ");
                }
            }
        }
    }

    /**
     * Shows a dialog that hosts ChooseStarView. The chosen index is passed, together with this
     * local name table, to onStarSelected.
     */
    private void showStarPicker() {
        // The order must match starIcons, stars_date and stars_point, because onStarSelected
        // indexes all of them with the same value.
        final String[] starName = new String[]{"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        ChooseStarView chooseStarView = new ChooseStarView(getContext());
        builder.setView(chooseStarView);
        // show() creates and displays the dialog and returns it, so the listener set below can
        // dismiss it.
        final AlertDialog dialog = builder.show();

        String indexString = PrefsCache.getValue(context, "select_stars_index");
        // Refreshes selectedIndex from preferences, using 0 when nothing is stored.
        selectedIndex = TextUtils.isEmpty(indexString) ? 0 : Integer.parseInt(indexString);

        // The lambda captures the dialog and the name table and forwards the picked index.
        chooseStarView.setStarListener((index) -> {
            onStarSelected(dialog, starName, index);
        });
    }

    /**
     * Applies a picked sign. It updates every selection field from the same index, persists them,
     * refreshes the header, collapses the description, reloads only the current tab and then
     * notifies starListener. Other pages keep their earlier content until their tab is selected
     * again.
     */
    private void onStarSelected(AlertDialog dialog, final String[] starName, int index) {
        // The dialog is dismissed before any other work, so it closes even while the reload is
        // starting.
        dialog.dismiss();
        selectedIndex = index;
        selectedStar = starName[index];
        selectedDate = dateNames[index];
        currentStarIcon = starIcons[index];
        selectedDescription = starPointDescs[index];

        // Five entries are written. initData reads back select_stars, select_stars_date,
        // select_stars_des and select_stars_index, and compares them with empty to decide whether
        // to use them.
        PrefsCache.putValue(context, "select_stars", selectedStar);
        PrefsCache.putValue(context, "select_stars_date", selectedDate);
        // The icon resource id is stored as a decimal string. This class never reads it back.
        PrefsCache.putValue(context, "select_stars_img", currentStarIcon + "");
        PrefsCache.putValue(context, "select_stars_des", selectedDescription + "");
        PrefsCache.putValue(context, "select_stars_index", selectedIndex + "");

        starNameText.setText(selectedStar);
        dateText.setText(selectedDate);
        starImage.setImageResource(currentStarIcon);

        // Resets the description to three lines, matching the tag and text set below.
        pointText.setText(selectedDescription);
        pointText.setMaxLines(3);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(expandListener);
        // Text and tag are both reset to the collapsed state, so the next tap expands the
        // description.
        moreButton.setText("  更多  ");
        moreButton.setTag("更多");

        // Because selectedStar has changed, the reload uses a new cache key. A fetch still running
        // for the old sign is ignored by its callback.
        if (currentTab == 0) {
            loadToday();
        } else if (currentTab == 1) {
            loadTomorrow();
        } else if (currentTab == 2) {
            loadWeek();
        } else if (currentTab == 3) {
            loadMonth();
        } else if (currentTab == 4) {
            loadYear();
        }

        // Runs right after the reload starts, not after the data arrives.
        if (starListener != null) {
            starListener.onStarSelected();
        }
    }

    /**
     * Lets a host react when the user picks a new sign. It is called only from onStarSelected.
     */
    public interface StarSelectedListener {

        void onStarSelected();

    }

    /**
     * Adapter over the fixed pageViews list. Views are reused, never recreated.
     */
    public class StarsViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Five with the list built in initData.
            return pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed by position, so dayTabTitles must be at least as long as
            // pageViews.
            return dayTabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View instance is added again each time. It must have no parent at that
            // point, which destroyItem ensures by removing it when the page leaves the pager.
            container.addView(pageViews.get(position));

            // Registers the page view with NoScrollViewPager under its position.
            pager.putPageView(pageViews.get(position), position);

            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position instead of the passed object; both refer to the same instance.
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so identity
            // comparison is enough.
            return view == object;
        }
    }

}
