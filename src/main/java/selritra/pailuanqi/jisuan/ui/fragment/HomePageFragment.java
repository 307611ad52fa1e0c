/*
 * Drives a monthly calendar screen that labels each day as a period, fertile, ovulation or 安全期 day
 * from stored MenstruationTime entries, and lets the user mark a period's start or end on a picked
 * date. initLazy loads the settings and entries in initInsetData, binds the views, and builds the
 * grid through initDatas and addlistdatas, which classify each day through getState; setBottomText
 * then fills the summary for the day. Shared state is pickTime, listStr, re and num: most handlers
 * change pickTime or the stored entries, then rebuild through initDatas or setData. Confirmation
 * dialogs post the id of the tapped button to MyHandler, which passes it to handleMessage to
 * shift, extend or append entries.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lantetia.lijia.R;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.adapter.HomePageAdapter;
import selritra.pailuanqi.jisuan.adcommon.BannerAdHelper;
import selritra.pailuanqi.jisuan.base.App;
import selritra.pailuanqi.jisuan.base.BasicFragment;
import selritra.pailuanqi.jisuan.bean.ColorData;
import selritra.pailuanqi.jisuan.bean.DateGrid;
import selritra.pailuanqi.jisuan.bean.Flow;
import selritra.pailuanqi.jisuan.bean.Habit;
import selritra.pailuanqi.jisuan.bean.Love;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.bean.Mood;
import selritra.pailuanqi.jisuan.bean.PainData;
import selritra.pailuanqi.jisuan.bean.Symptom;
import selritra.pailuanqi.jisuan.bean.TotalData;
import selritra.pailuanqi.jisuan.ui.activity.CaclActivity;
import selritra.pailuanqi.jisuan.ui.activity.DownloadActivity;
import selritra.pailuanqi.jisuan.ui.activity.EditSettingActivity;
import selritra.pailuanqi.jisuan.ui.activity.MenstruationActivity;
import selritra.pailuanqi.jisuan.ui.activity.NoticeActivity;
import selritra.pailuanqi.jisuan.ui.activity.WebViewActivity;
import selritra.pailuanqi.jisuan.ui.fragment.util.DataUtil;
import selritra.pailuanqi.jisuan.utils.TextFetcher;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.utils.PreferenceHelper;
import selritra.pailuanqi.jisuan.view.MarqueeView;
import selritra.pailuanqi.jisuan.view.MaxGridView;
import selritra.pailuanqi.jisuan.view.NumberPickerView;
import selritra.pailuanqi.jisuan.view.ShowDialog;

/**
 * 首页
 */
public class HomePageFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; when it holds text at initView time, the book
     * WebView is shown and loads it.
     */
    public static String home_book_url;//首页访问链接
    private ImageView iv_ad;
    private Context context;
    private HomePageAdapter hgAdapter;
    private LinearLayout llShouyeS1;
    private LinearLayout llReturnToday;
    /**
     * Banner text built by initInsetData; when the banner was dismissed for the current entry it
     * keeps whatever it held before, which is null on the first load.
     */
    private String lastCycleText;
    private TextView desc2, tv_display;
    private Dialog dialogCycle;
    private ImageView ivUp;
    private ImageView ivNext;
    /**
     * The selected day: the grid's month, the summary queries, the state labels and the record
     * keys all derive from it. onViewCreated sets it to today.
     */
    private LocalDate pickTime;
    private TextView leftSet;
    private TextView tvTime;
    private TextView state1;
    private TextView state2;
    private TextView state3;
    private TextView state4;
    private MaxGridView mgridview;
    private TextView give_star;
    /**
     * Start date of the stored MenstrualPeriod, or pickTime as yyyy-MM-dd when none is stored;
     * onClickItem measures pickTime against it.
     */
    private String firstSettingTime;
    private ImageView imageYstart;
    private ImageView imageYstop;
    private TextView tv_go_fix;
    /**
     * Entry behind the top banner; the close button stores its start date in preferences so that
     * the banner stays hidden for that entry.
     */
    private MenstruationTime currentTopMenstruationTime;
    /**
     * Value picked on the cycle wheel; it stays null until the wheel moves, and then the confirm
     * button falls back to the label for re.
     */
    private String strCycle;
    /**
     * Cells for the shown month: leading blanks with state -1, one cell per day, then trailing
     * blanks with state -2. Each addlistdatas call replaces the list.
     */
    private List<DateGrid> listdata;
    /**
     * Wheel labels "16" to "99"; filled the first time the cycle dialog is built, and
     * getStringCycleIndex needs them.
     */
    private String[] cycleValues;

    /**
     * re is the cycle length in days and num the period length in days, 28 and 7 when no
     * MenstrualPeriod is stored; new entries take menCount from re and cycle from num.
     */
    private int re;
    private int num;

    private boolean isCloseHomeAd3;

    private CheckBox cbZaoqi;
    private CheckBox cbZaofan;
    private CheckBox cbShuiguo;
    private CheckBox cbHeshui;
    private CheckBox cbYundong;
    private CheckBox cbBianbian;
    private CheckBox cbZaoshui;
    private TextView tv_top_last_cycle_info;
    public boolean isShowBianJiButton;
    private MarqueeView tvTitle3;
    private TextView tv_pailuanri_tip;
    private TextView tv_content_tip;
    private MenstruationTimeRepository menstrualDao;
    private ImageView iv_bianji_tip;
    private ImageView ivYuceTip;//助孕期提示
    private ImageView today;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private LinearLayout llMtCome;
    private MarqueeView tvTitle;

    /**
     * Entries from the repository plus any added here; every scan treats index order as start-date
     * order, and edits change these objects before writing them back.
     */
    private List<MenstruationTime> listStr;
    /**
     * Receives the id of the button tapped in a showDialogProm dialog.
     */
    private final MyHandler handlerY = new MyHandler(this);
    /**
     * Records which marker opened the dialog, 1 for the start marker and 2 for the stop marker;
     * handleMessage branches on it.
     */
    private int tvFous = 0;
    /**
     * True when pickTime matches a stored start (isYmstart) or an entry's last period day
     * (isYmstop). Set while rebuilding; the dialogs read them to pick the question and the edit.
     */
    private boolean isYmstart = false;
    private boolean isYmstop = false;

    /**
     * Parts of the day summary. setBottomText replaces it, and the show* loaders and initRe write
     * into it, so it must exist before they run.
     */
    private TotalData totalData;
    /**
     * Epoch millis from which the fertility tip may show; addlistdatas sets it when it reaches
     * today's cell and setYuCiState reads it.
     */
    private long startYuciTime = 0;

    /**
     * Grid position of the selected cell, -1 for none; the adapter highlights this position.
     */
    private int currentPostIndex = -1;

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive; a message that
     * arrives after the fragment is collected is dropped.
     */
    public static class MyHandler extends Handler {

        private final WeakReference<HomePageFragment> fragmentRef;


        public MyHandler(HomePageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomePageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    /**
     * 主界面数据加载
     */
    private void addlistdatas() throws ParseException {
        // Lays out pickTime's month in weeks that start on Sunday. It sets startYuciTime as a side
        // effect when the month contains today. With a null pickTime it leaves the list empty, and
        // callers still hand that list to the adapter.
        listdata = new ArrayList<>();
        if (pickTime == null){
            return;
        }
        LocalDate currentDate = new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), 1);
        //获取每月1日是周几
        int weekPosition = currentDate.getDayOfWeek();
        // Joda numbers Monday 1 to Sunday 7, so a month that starts on Sunday needs no blanks and
        // one that starts on day n needs n blanks; a Wednesday start gets 3.
        if (currentDate.getDayOfWeek() != 7) {
            int realHostDays = currentDate.minusDays(1).getDayOfMonth();
            for (int i = weekPosition; i > 0; i--) {
                int flag = -1;
                DateGrid dateBen = new DateGrid("", "", flag, false, new LocalDate());
                listdata.add(dateBen);
            }
        }

        // Last day of the month, found as the first of the next month minus one day: 30 for April,
        // 28 or 29 for February.
        int days = currentDate.plusMonths(1).minusDays(1).getDayOfMonth();
        //遍历当月日期
        for (int i = 0; i < days; i++) {
            LocalDate localDate;
            // A zero result selects the one cell that is flagged isToday and classified through
            // today's date.
            int dayDifCurrent = DataUtil.compareDate(new LocalDate(), new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), i + 1));
            if (dayDifCurrent == 0) {
                localDate = new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), (i + 1));
                DateGrid dateGrid = new DateGrid("" + (i + 1),
                        "", getState(new LocalDate()), true, localDate);
                // Today is outside a period: the loop finds the entry whose start and the next
                // entry's start bracket pickTime, or else the last entry. The tip time is that
                // entry's start plus its cycle in days, so a start on the 1st with cycle 7 gives
                // midnight on the 8th.
                if (dateGrid.getState() != 0) {
                    for (int a = 0, size = listStr.size(); a < size; a++) {
                        MenstruationTime menstruationTime = listStr.get(a);
                        MenstruationTime timeYuCe = null;
                        if (size > a + 1) {
                            timeYuCe = listStr.get(a + 1);
                        }
                        if (timeYuCe == null) {
                            startYuciTime = sdf.parse(menstruationTime.getStartTime()).getTime() + menstruationTime.getCycle() * 24 * 60 * 60 * 1000;
                            break;
                        } else {
                            Calendar curCalendar = Calendar.getInstance();
                            curCalendar.set(pickTime.getYear(), pickTime.getMonthOfYear() - 1, pickTime.getDayOfMonth(), 0, 0, 0);
                            if (sdf.parse(timeYuCe.getStartTime()).getTime() > curCalendar.getTimeInMillis() && curCalendar.getTimeInMillis() > sdf.parse(menstruationTime.getStartTime()).getTime()) {
                                startYuciTime = sdf.parse(menstruationTime.getStartTime()).getTime() + menstruationTime.getCycle() * 24 * 60 * 60 * 1000;
                                break;
                            }
                        }
                    }
                } else {
                    // Today is a period day, so the tip time is today at 00:00; setYuCiState later
                    // divides by 1000, which drops the milliseconds that getInstance leaves in
                    // place.
                    Calendar curCalendar = Calendar.getInstance();
                    curCalendar.set(pickTime.getYear(), pickTime.getMonthOfYear() - 1, (i + 1), 0, 0, 0);
                    startYuciTime = curCalendar.getTimeInMillis();
                }
                listdata.add(dateGrid);
            } else {
                listdata.add(new DateGrid("" + (i + 1), "",
                        getState(new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), (i + 1))),
                        false,
                        new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), (i + 1))));
            }
        }

        //4.加入后面的空位
        int lastDays = listdata.size() % 7 == 0 ? listdata.size() : (listdata.size() / 7 + 1) * 7;
        // Pads the grid to whole weeks with state -2 cells: 3 leading blanks plus 30 days give 33
        // cells, so lastDays is 35 and two blanks follow.
        for (int i = listdata.size(); i < lastDays; i++) {
            listdata.add(new DateGrid("", "", -2, false, new LocalDate()));
        }
    }

    /**
     * Shows the habit's label when a box becomes checked, then saves the full set of boxes for
     * pickTime on every change.
     */
    private final CompoundButton.OnCheckedChangeListener onXiGuanChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (buttonView.getId() == cbZaoqi.getId()) {
                if (cbZaoqi.isChecked()) {
                    Toast.makeText(getContext(), "早起", Toast.LENGTH_SHORT).show();
                }
            }
            if (buttonView.getId() == cbZaofan.getId()) {
                if (cbZaofan.isChecked()) {
                    Toast.makeText(getContext(), "吃早饭", Toast.LENGTH_SHORT).show();
                }
            }
            if (buttonView.getId() == cbShuiguo.getId()) {
                if (cbShuiguo.isChecked()) {
                    Toast.makeText(getContext(), "吃水果", Toast.LENGTH_SHORT).show();
                }
            }

            if (buttonView.getId() == cbHeshui.getId()) {
                if (cbHeshui.isChecked()) {
                    Toast.makeText(getContext(), "喝水", Toast.LENGTH_SHORT).show();
                }
            }

            if (buttonView.getId() == cbYundong.getId()) {
                if (cbYundong.isChecked()) {
                    Toast.makeText(getContext(), "运动", Toast.LENGTH_SHORT).show();
                }
            }

            if (buttonView.getId() == cbBianbian.getId()) {
                if (cbBianbian.isChecked()) {
                    Toast.makeText(getContext(), "拉便便", Toast.LENGTH_SHORT).show();
                }
            }

            if (buttonView.getId() == cbZaoshui.getId()) {
                if (cbZaoshui.isChecked()) {
                    Toast.makeText(getContext(), "早睡", Toast.LENGTH_SHORT).show();
                }
            }
            // Also runs when a box is unchecked, so unchecking the last box removes the day's
            // Habit row.
            saveXiGuan();
        }
    };

    /**
     * Routes the header and marker buttons to onClick; it must run after initView has bound these
     * views.
     */
    private void initClicks() {
        leftSet.setOnClickListener(this);
        ivUp.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        imageYstart.setOnClickListener(this);
        imageYstop.setOnClickListener(this);
        mgridview.setOnItemClickListener((parent, view, position, id) -> {
            int state = listdata.get(position).getState();
            // -1 and -2 mark the leading and trailing blank cells, which have no day to select.
            if (state == -1 || state == -2) {
                return;
            }
            onClickItem(position);
        });
    }

    /**
     * Rebuilds the grid for pickTime and refreshes the state labels, marker icons and tips. It
     * returns early while the fragment is not attached, because it reads views and resources.
     */
    private void initDatas() {
        if (!isAdded()) {
            return;
        }
        // Banner visibility follows isShowBianJiButton, which initInsetData or the close button
        // set.
        findViewById(R.id.cl_home_ad_4).setVisibility(isShowBianJiButton ? View.VISIBLE : View.GONE);
        tv_display.setText(lastCycleText);
        tv_top_last_cycle_info.setText(lastCycleText);
        try {
            addlistdatas();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A new adapter is made on each rebuild because addlistdatas replaces listdata instead of
        // changing it.
        hgAdapter = new HomePageAdapter(context, listdata, listStr);
        if (mgridview == null){
            return;
        }
        mgridview.setAdapter(hgAdapter);

        // Height is computed from the adapter's views, so it must be set after the adapter is
        // attached.
        setListViewHeightBasedOnChildren(mgridview);
        hgAdapter.setSeclection(currentPostIndex);
        hgAdapter.notifyDataSetChanged();
        setState(pickTime);
        // Flags and icons are reset first, so a date that matches no entry shows both markers off.
        isYmstart = false;
        isYmstop = false;
        imageYstart.setImageResource(R.drawable.d4);
        imageYstop.setImageResource(R.drawable.d4);
        // A start match on pickTime ends the scan. An end match sets the stop marker but the scan
        // goes on, so a later entry can still set the start marker.
        for (int i = 0; i < listStr.size(); i++) {
            MenstruationTime menstruationTime = listStr.get(i);
            int difDay = DataUtil.compareDate(menstruationTime, pickTime);
            if (difDay == 0) {
                imageYstart.setImageResource(R.drawable.d3);
                isYmstart = true;
                break;
            } else if (DataUtil.compareDate(menstruationTime, pickTime) - (menstruationTime.getCycle() - 1) == 0) {
                // Reached when compareDate equals cycle - 1, for example 6 for a cycle of 7.
                imageYstop.setImageResource(R.drawable.d3);
                isYmstop = true;
            }
        }

        setYuCiState();
        if (getContext() != null) {
            // The "Switch" preference, true by default, shows or hides both the fertile and the
            // 安全期 hints together.
            if (PreferenceHelper.getBoolean(getContext(), "Switch", true)) {
                findViewById(R.id.tv_yiyunqi_tip).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_anquanqi_tip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_yiyunqi_tip).setVisibility(View.GONE);
                findViewById(R.id.tv_anquanqi_tip).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the symptom part of totalData from the stored content for pickTime, split on "&" with
     * a tab after each name; "a&b" becomes "a\tb\t".
     */
    private void initRe() {
        totalData.zhengzhuang = "";

        List<String> list = new ArrayList<>();
        List<Symptom> symptoms = LitePal.where("dateString = ?", pickTime.toString("yyyy-MM-dd")).find(Symptom.class);
        symptoms.remove("");
        if (symptoms.size() != 0 && symptoms.get(0).getContent() != null && !symptoms.get(0).getContent().equals("")) {
            String[] names = symptoms.get(0).getContent().split("&");
            list = new ArrayList<>(Arrays.asList(names));
        }
        // No row, a null content or an empty content all leave the symptom part empty.
        if (list.isEmpty()) {
            totalData.zhengzhuang = "";
        } else {

            for (String index : list) {
                totalData.zhengzhuang = totalData.zhengzhuang + index + "\t";
            }
        }
    }

    /**
     * Binds the page's views and listeners. The habit boxes and mood icons come from layouts
     * inflated here without a parent.
     */
    private void initView() {
        findViewById(R.id.iv_reward).setOnClickListener(view -> {
            startActivity(new Intent(getContext(), CaclActivity.class));
        });
        findViewById(R.id.iv_download).setOnClickListener(view -> {
            startActivity(new Intent(getContext(), DownloadActivity.class));
        });
        iv_ad = findViewById(R.id.iv_ad);
        desc2 = findViewById(R.id.desc2);
        tv_display = findViewById(R.id.tv_display);
        tv_pailuanri_tip = findViewById(R.id.tv_pailuanri_tip);
        iv_bianji_tip = findViewById(R.id.iv_bianji_tip);
        iv_bianji_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckCycleDialog();
            }
        });
        findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckCycleDialog();
            }
        });
        findViewById(R.id.iv_top_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while a banner entry exists; storing its start date makes
                // initInsetData treat that entry as dismissed.
                if (currentTopMenstruationTime != null) {
                    PreferenceHelper.putString(context, PreferenceHelper.keyTopTipDate, currentTopMenstruationTime.getStartTime());
                    isShowBianJiButton = false;
                    findViewById(R.id.cl_home_ad_4).setVisibility(View.GONE);
                }
            }
        });
        tv_top_last_cycle_info = findViewById(R.id.tv_top_last_cycle_info);
        tv_content_tip = findViewById(R.id.tv_content_tip);
        tv_go_fix = findViewById(R.id.tv_go_fix);
        give_star = findViewById(R.id.give_star);
        tv_go_fix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the selected date as yyyy-MM-dd, or an empty string when none is picked.
                EditSettingActivity.jumpEditAllSettingActivity(HomePageFragment.this,pickTime==null?"":pickTime.toString("yyyy-MM-dd"));
            }
        });
        // The box listener is attached only after all seven boxes are bound, since each change
        // reads every box.
        View myView = LayoutInflater.from(getContext()).inflate(R.layout.layout_xiguan_window_view, null);
        cbZaoqi = myView.findViewById(R.id.cb_zaoqi);
        cbZaofan = myView.findViewById(R.id.cb_zaofan);
        cbShuiguo = myView.findViewById(R.id.cb_shuiguo);
        cbHeshui = myView.findViewById(R.id.cb_heshui);
        cbYundong = myView.findViewById(R.id.cb_yundong);
        cbBianbian = myView.findViewById(R.id.cb_bianbian);
        cbZaoshui = myView.findViewById(R.id.cb_zaoshui);
        cbZaoqi.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbZaofan.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbShuiguo.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbHeshui.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbYundong.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbBianbian.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbZaoshui.setOnCheckedChangeListener(onXiGuanChangeListener);
        ivYuceTip = findViewById(R.id.iv_yuce_tip);
        llMtCome = findViewById(R.id.ll_mt_come);
        today = findViewById(R.id.iv_today);
        // Resets pickTime to today, rebuilds the month and selects the cell flagged as today.
        today.setOnClickListener(view -> {
            pickTime = new LocalDate();
            initDatas();
            for (int i = 0; i < listdata.size(); i++) {
                if (listdata.get(i).isToday()) {
                    onClickItem(i);
                }
            }
        });
        llShouyeS1 = findViewById(R.id.ll_shouye_s1);
        llReturnToday = findViewById(R.id.ll_return_today);
        TextView riskView = findViewById(R.id.iv_home_risk);
        riskView.setOnClickListener(this);
        leftSet = findViewById(R.id.left_set);
        ivUp = findViewById(R.id.up_local);
        ivNext = findViewById(R.id.next);
        tvTime = findViewById(R.id.time_local);
        state1 = findViewById(R.id.tv_state1);
        state2 = findViewById(R.id.tv_state2);
        state3 = findViewById(R.id.tv_state3);
        state4 = findViewById(R.id.tv_state4);
        mgridview = findViewById(R.id.mgridview);
        imageYstart = findViewById(R.id.image_ystart);
        imageYstop = findViewById(R.id.image_ystop);
        View mmView = LayoutInflater.from(getContext()).inflate(R.layout.layout_xinqing_window_view, null);
        ImageView iv_xinqing_1 = mmView.findViewById(R.id.iv_xinqing_1);
        // Every mood icon reloads the stored mood for pickTime into totalData; the code does not
        // use which icon was tapped.
        iv_xinqing_1.setOnClickListener(view -> showChooseXinqing());
        ImageView iv_xinqing_2 = mmView.findViewById(R.id.iv_xinqing_2);
        iv_xinqing_2.setOnClickListener(view -> showChooseXinqing());
        ImageView iv_xinqing_3 = mmView.findViewById(R.id.iv_xinqing_3);
        iv_xinqing_3.setOnClickListener(view -> showChooseXinqing());
        ImageView iv_xinqing_4 = mmView.findViewById(R.id.iv_xinqing_4);
        iv_xinqing_4.setOnClickListener(view -> showChooseXinqing());
        ImageView iv_xinqing_5 = mmView.findViewById(R.id.iv_xinqing_5);
        iv_xinqing_5.setOnClickListener(view -> showChooseXinqing());
        View lastView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tengtong_window_view, null);
        // The WebView keeps its layout state when the link is empty.
        if (!TextUtils.isEmpty(home_book_url)) {
            WebView mWebView = findViewById(R.id.book_webView);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(home_book_url);
        }
        RelativeLayout adLayout = findViewById(R.id.ad2);
        // The banner helper fills the ad container; 50 is passed as given.
        BannerAdHelper.getInstance().showBanner(adLayout, 50);
    }

    /**
     * Selects a grid cell and refreshes everything tied to pickTime. Blank cells have an empty
     * title and are ignored, so callers may loop over every cell.
     */
    private void onClickItem(int position) {
        if (listdata.get(position).getTitle().trim().isEmpty()) {
            return;
        }
        // The index is stored before setBottomText because that call ends in initDatas, which
        // rebuilds the adapter and applies currentPostIndex again.
        currentPostIndex = position;
        pickTime = listdata.get(position).getLocalDate();
        setBottomText();
        setState(pickTime);
        // The start/stop panel shows only when both comparisons hold; the bound -(re - num) is -21
        // with the defaults 28 and 7.
        if (DataUtil.compareDate(new LocalDate(), pickTime) <= 0 && DataUtil.compareDate(firstSettingTime, pickTime) >= -(re - num)) {
            llMtCome.setVisibility(View.VISIBLE);
        } else {
            llMtCome.setVisibility(View.GONE);
        }
        // desc2 appears when the firstSettingTime check fails. It opens the settings screen with
        // request 1001, and that result triggers a full reload.
        if (DataUtil.compareDate(firstSettingTime, pickTime) >= -(re - num)) {
            desc2.setVisibility(View.GONE);
        } else {
            desc2.setVisibility(View.VISIBLE);
            desc2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent().setClass(context, MenstruationActivity.class), 1001);
                }
            });
        }
        // The return-to-today button hides when pickTime is today.
        if (Days.daysBetween(new LocalDate(), pickTime).getDays() == 0) {
            today.setVisibility(View.INVISIBLE);
        } else {
            today.setVisibility(View.VISIBLE);
        }
        setYuCiState();
        // Past days and today get the period controls with freshly computed marker state; future
        // days get the return-to-today layout.
        if (Days.daysBetween(new LocalDate(), pickTime).getDays() <= 0) {
            llReturnToday.setVisibility(View.GONE);
            llShouyeS1.setVisibility(View.VISIBLE);
            isYmstart = false;
            isYmstop = false;
            imageYstart.setImageResource(R.drawable.d4);
            imageYstop.setImageResource(R.drawable.d4);
            // Unlike the loop in initDatas, this scan stops at the first start or end match.
            for (int i = 0; i < listStr.size(); i++) {
                MenstruationTime menstruationTime = listStr.get(i);
                if (DataUtil.compareDate(menstruationTime, pickTime) == 0) {
                    imageYstart.setImageResource(R.drawable.d3);
                    isYmstart = true;
                    break;
                } else if (DataUtil.compareDate(menstruationTime, pickTime) - (menstruationTime.getCycle() - 1) == 0) {
                    imageYstop.setImageResource(R.drawable.d3);
                    isYmstop = true;
                    break;
                }
            }
        } else {
            llShouyeS1.setVisibility(View.GONE);
            llReturnToday.setVisibility(View.VISIBLE);
        }
        hgAdapter.setSeclection(currentPostIndex);
        hgAdapter.notifyDataSetChanged();
    }

    /**
     * Detaches the listener while clearing the boxes. Otherwise each setChecked(false) would run
     * saveXiGuan, and the last call would delete the day's Habit row.
     */
    private void resetXiGuan() {
        cbZaoqi.setOnCheckedChangeListener(null);
        cbZaofan.setOnCheckedChangeListener(null);
        cbShuiguo.setOnCheckedChangeListener(null);
        cbHeshui.setOnCheckedChangeListener(null);
        cbYundong.setOnCheckedChangeListener(null);
        cbBianbian.setOnCheckedChangeListener(null);
        cbZaoshui.setOnCheckedChangeListener(null);
        cbZaoqi.setChecked(false);
        cbZaofan.setChecked(false);
        cbShuiguo.setChecked(false);
        cbHeshui.setChecked(false);
        cbYundong.setChecked(false);
        cbBianbian.setChecked(false);
        cbZaoshui.setChecked(false);
        cbZaoqi.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbZaofan.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbShuiguo.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbHeshui.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbYundong.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbBianbian.setOnCheckedChangeListener(onXiGuanChangeListener);
        cbZaoshui.setOnCheckedChangeListener(onXiGuanChangeListener);
    }

    /**
     * Codes the checked boxes as cbZaofan 1, cbShuiguo 2, cbHeshui 3, cbYundong 4, cbBianbian 5,
     * cbZaoqi 6, cbZaoshui 7, always in that order, and stores them under pickTime's date. For
     * example, cbShuiguo and cbZaoshui checked give [2, 7].
     */
    private void saveXiGuan() {
        List<Integer> indexList = new ArrayList<>();
        if (cbZaofan.isChecked()) {
            indexList.add(1);
        }
        if (cbShuiguo.isChecked()) {
            indexList.add(2);

        }
        if (cbHeshui.isChecked()) {
            indexList.add(3);
        }

        if (cbYundong.isChecked()) {
            indexList.add(4);
        }
        if (cbBianbian.isChecked()) {
            indexList.add(5);
        }

        if (cbZaoqi.isChecked()) {
            indexList.add(6);
        }
        if (cbZaoshui.isChecked()) {
            indexList.add(7);
        }
        String time = pickTime.toString("yyyy-MM-dd");
        Habit habitBean = LitePal.where("time = ?", time).findFirst(Habit.class);
        // An empty selection deletes any existing row instead of saving an empty list.
        if (indexList.isEmpty()) {
            if (habitBean != null) {
                habitBean.delete();
            }
        } else {
            if (habitBean == null) {
                habitBean = new Habit();
                habitBean.setList(indexList);
                habitBean.setTime(time);
                habitBean.save();
            } else {
                habitBean.setTime(time);
                habitBean.setList(indexList);
                // Updates every Habit row with this date, so each row for the date gets the same
                // list.
                habitBean.updateAll("time = ?", time);
            }
        }
    }

    /**
     * Rebuilds totalData from the records for pickTime and shows the summary. getcudayAiaiData
     * calls initDatas, so each call here also rebuilds the grid.
     */
    private void setBottomText() {
        totalData = new TotalData();
        getcudayAiaiData();
        showChooseTengtong();
        //查询流量
        showChooseLiuliang();
        showChooseYanse();
        showChooseXinqing();
        initRe();
        String showText = totalData.getSimpleShowText();
        // With no records, the rating prompt shows only for today; with any record it shows on
        // every day.
        if (showText.equals("无记录")) {
            tv_go_fix.setText("去添加");
            //如果没有记录，只有当天显示给好评，其他的话啥都不显示
            if (Days.daysBetween(new LocalDate(), pickTime).getDays() == 0) {
                give_star.setVisibility(View.VISIBLE);
            } else {
                give_star.setVisibility(View.GONE);
            }
        } else {
            give_star.setVisibility(View.VISIBLE);
            tv_go_fix.setText("去修改");
        }
        // Opens the store page for this package through a market: uri when some activity can
        // handle it. The toast covers both the no-handler case and a thrown exception.
        give_star.setOnClickListener(v -> {
            try {
                Uri uri = Uri.parse(String.format("market://details?id=%s", getContext().getPackageName()));
                if (isIntentSafe(uri)) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } else {
                    Toast.makeText(getContext(), "无法打开应用市场", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "无法打开应用市场", Toast.LENGTH_SHORT).show();
            }
        });
        tv_content_tip.setText(showText);
    }

    /**
     * Refines state4 and state2 by walking day by day through getState. Outside a period, the
     * first period day up to 2*re - 1 days ahead sets the countdown. Inside a period, the code
     * first finds the first non-period day, then the next period day after it. When nothing is
     * found, setState's text stays.
     */
    private void setNewState() {
        int state = getState(pickTime);
        int a = 0;
        if (state != 0) {
            for (int i = 1; i < re * 2; i++) {
                if (getState(pickTime.plusDays(i)) == 0) {
                    state4.setText("距下次经期还有" + i + "天");
                    break;
                }
            }
        } else {
            // 先跳过当前经期剩余的天数
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.plusDays(i)) != 0) {
                    a = i;
                    break;
                }
            }
            // With re 28 and num 7, one entry of menCount 28 and cycle 7, and pickTime on its
            // third day: the first loop finds a = 5, and the next period day is 21 steps later, so
            // the text shows 26 days.
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.plusDays(a + i)) == 0) {
                    state4.setText("距下次经期还有" + (a + i) + "天");
                    break;
                }
            }
        }
        // state2 becomes the day count within the current phase, counting back to where it began.
        // On the third period day the first non-period day is 3 back, so it shows "3". States 1
        // and 3 count as one phase. a stays 0 when no change is found within re - 1 days.
        a = 0;
        if (getState(pickTime) == 0) {
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.minusDays(i)) != 0) {
                    a = i;
                    break;
                }
            }

            state2.setText("" + a);
        } else if (getState(pickTime) == 1) {
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.minusDays(i)) == 1 || getState(pickTime.minusDays(i)) == 3) {
                } else {
                    a = i;
                    break;
                }
            }
            state2.setText("" + a);
        } else if (getState(pickTime) == 2) {
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.minusDays(i)) == 2) {
                } else {
                    a = i;
                    break;
                }
            }
            state2.setText("" + a);
        } else if (getState(pickTime) == 3) {
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.minusDays(i)) == 1 || getState(pickTime.minusDays(i)) == 3) {
                } else {
                    a = i;
                    break;
                }
            }

            state2.setText("" + a);
        }
    }

    /**
     * The parameter shadows the pickTime field. The method takes the latest entry whose start is
     * not after the date, or the first entry when the date precedes them all, or the last entry
     * when none starts later. Inside, the local re is that entry's menCount, and cycle is its
     * period length.
     */
    private void setState(LocalDate pickTime) {
        int index = -1;
        MenstruationTime menstruationTime = null; //距离pickTime最近lastTime，并且时间小
        for (int i = 0; i < listStr.size(); i++) {
            LocalDate temp = LocalDate.parse(listStr.get(i).getStartTime(), DateTimeFormat.forPattern("yyyy-MM-dd"));
            if (temp.compareTo(pickTime) <= 0) {
            } else {
                if (i != 0) {
                    menstruationTime = listStr.get(i - 1);
                } else {
                    menstruationTime = listStr.get(0);
                }
                index = i;
                break;
            }
        }

        //找不到比keyTime大的,lastTime肯定是最后一个
        if (listStr != null && listStr.size() > 0) {
            if (index == -1) {
                menstruationTime = listStr.get(listStr.size() - 1);
            }
        }

        //将查询到的lastTime拿去比较得到状态
        int re = menstruationTime.getMenCount();
        int cycle = menstruationTime.getCycle();
        int a = DataUtil.compareDate(menstruationTime, pickTime);

        String month = pickTime.toString("yyyy年MM月");
        tvTime.setText(month);

        // Wraps the offset into one cycle: with menCount 28, -3 becomes 25 and 30 becomes 2.
        while (a < 0) {
            a = a + re;
        }
        while (a >= re) {
            a = a - re;
        }
        // The "AGE" preference, true by default, switches the labels between fertility wording and
        // plain period wording.
        boolean showFertility = PreferenceHelper.getBoolean(getContext(), "AGE", true);
        if (showFertility) {
            tv_pailuanri_tip.setVisibility(View.VISIBLE);
        } else {
            tv_pailuanri_tip.setVisibility(View.GONE);
        }
        // Bands with menCount 28 and cycle 7: offsets 0-6 period, 7-8 安全期, 9-18 fertile, 19-27
        // 安全期. The branches are tested in order, so the last one only receives offsets from re - 9
        // upward.
        if (a < cycle && a >= 0) {
            // The day number within the band: offset 2 shows 第3天.
            state1.setText("第" + (a + 1) + "天");
            state1.setTextColor(Color.parseColor("#FF7590"));
            state1.setBackgroundResource(R.drawable.b5);
            state2.setText("" + (a + 1));
            if (showFertility) {
                state3.setText("月经期: 不宜同房");
                findViewById(R.id.ll_show_day).setVisibility(View.VISIBLE);
            } else {
                state3.setText("月经期: 第" + (a + 1) + "天");
                findViewById(R.id.ll_show_day).setVisibility(View.GONE);
            }
            // Countdown is menCount minus the offset, so 28 - 2 gives 26; setNewState may then
            // overwrite it.
            state4.setText("距下次经期还有" + (re - a) + "天");
            setNewState();
        }
        else if (a < (re - 14 - 5) && a >= cycle) {
            state1.setText("第" + (a + 1 - cycle) + "天");
            state1.setTextColor(Color.parseColor("#A5D891"));
            state1.setBackgroundResource(R.drawable.b2);
            if (showFertility) {
                state3.setText("安全期：怀孕几率低≥5\t");
                findViewById(R.id.ll_show_day).setVisibility(View.VISIBLE);
            } else {
                state3.setText("月经来了走了及时修改");
                findViewById(R.id.ll_show_day).setVisibility(View.GONE);
            }

            state4.setText("距下次经期还有" + (re - a) + "天");
            setNewState();

        } else if (a < (re - 14 + 5) && a >= (re - 14 - 5)) {
            // Day number within the fertile band: offset 9 with menCount 28 gives 9 + 1 - 9 = 1.
            state1.setText("第" + (a + 1 - (re - 14 - 5)) + "天");
            state1.setTextColor(Color.parseColor("#9F5F9F"));
            state1.setBackgroundResource(R.drawable.b4);
            if (showFertility) {
                state3.setText("易孕期：怀孕几率高\t");
                findViewById(R.id.ll_show_day).setVisibility(View.VISIBLE);
            } else {
                state3.setText("月经来了走了及时修改");
                findViewById(R.id.ll_show_day).setVisibility(View.GONE);
            }

            state4.setText("距下次经期还有" + (re - a) + "天");
            setNewState();
        } else if (a < re && a >= (re - 14 - 5 + 1)) {
            // Counts from re - 9, so offset 19 with menCount 28 shows day 1 of the late band.
            state1.setText("第" + (a + 1 - (re - 14 + 5)) + "天");
            state1.setTextColor(Color.parseColor("#A5D891"));
            state1.setBackgroundResource(R.drawable.b2);
            if (showFertility) {
                state3.setText("安全期：怀孕几率低≥5\t");
                findViewById(R.id.ll_show_day).setVisibility(View.VISIBLE);
            } else {
                state3.setText("月经来了走了及时修改");
                findViewById(R.id.ll_show_day).setVisibility(View.GONE);
            }

            state4.setText("距下次经期还有" + (re - a) + "天");
            setNewState();
        }
    }

    /**
     * 计算某天的状态：0 经期，1 易孕期，2 安全期，3 排卵日
     */
    private int getState(LocalDate pickDate) {
        // Maps a date to a day number a in 1..menCount, counted back from the chosen start, then
        // to a state. With menCount 28 and cycle 7: 22-28 gives period, 14 gives ovulation, 20-21
        // gives 安全期, the rest of 10-19 gives fertile, and 1-9 gives 安全期. A null date counts as a
        // period day.
        if (pickDate == null) {
            return 0;
        }
        int index = -1;
        MenstruationTime menstruationTime = null; //距离pickTime最近lastTime，并且时间小
        // Takes the entry just before the first one for which compareDate(pickDate, entry) is
        // positive, the first entry when that is index 0, or the last entry when none is.
        for (int i = 0; i < listStr.size(); i++) {
            int temp = DataUtil.compareDate(pickDate, listStr.get(i));
            if (temp <= 0) {
            } else {
                if (i != 0) {
                    menstruationTime = listStr.get(i - 1);
                } else {
                    menstruationTime = listStr.get(0);
                }
                index = i;
                break;
            }
        }
        //找不到比keyTime大的,lastTime肯定是最后一个
        if (listStr != null && listStr.size() > 0) {
            if (index == -1) {
                menstruationTime = listStr.get(listStr.size() - 1);
            }
        }
        //将查询到的lastTime拿去比较得到状态
        String startTime = menstruationTime.getStartTime();
        int menCount = menstruationTime.getMenCount();
        int cycle = menstruationTime.getCycle();
        // Past the last entry's span, and before the first entry, the stored re and num replace
        // the entry's values. Past the end, counting also restarts from the date getDateStr
        // derives from the last entry.
        MenstruationTime lastTime = listStr.get(listStr.size() - 1);
        String endTime = DataUtil.getDateStr(lastTime.getStartTime(), lastTime.getMenCount(), true);
        //大于等于说明不在范围内，取设置的
        if (DataUtil.compareDate(endTime, pickDate) >= 0) {
            startTime = endTime;
            menCount = re;
            cycle = num;
        }
        //小于说明不在范围内，取设置的
        if (DataUtil.compareDate(listStr.get(0), pickDate) < 0) {
            menCount = re;
            cycle = num;
        }
        // Counts days from pickDate to the start. A date 3 days after the start gives -3, wrapped
        // to 25, a period day; 14 days after gives 14, ovulation; 27 days after gives 1, 安全期.
        int a = Days.daysBetween(pickDate, LocalDate.parse(startTime, DateTimeFormat.forPattern("yyyy-MM-dd"))).getDays();
        while (a > menCount) {
            a = a % menCount;
        }
        while (a < 0) {
            a = a + menCount;
        }
        // Zero maps to menCount, so the start day, or a whole number of cycles before it, lands in
        // the period band at the top of the range.
        if (a == 0) {
            a = menCount;
        }
        if (a < (menCount + 1) && a > (menCount - cycle)) {
            return 0;
        } else if (a == 14) {
            return 3;
        } else if (a < (menCount - cycle + 1) && a > 19) {
            return 2;
        } else if (a < 20 && a > 9) {
            return 1;
        } else if (a < 10 && a > 0) {
            return 2;
        }
        return 0;
    }

    public void getcudayAiaiData() {
        //爱爱
        Love loveBean = LitePal.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(Love.class);
        // The love text gets a trailing tab when present and is empty otherwise; the grid rebuild
        // at the end comes with every summary refresh.
        String loveContent;
        if (loveBean != null) {
            loveContent = loveBean.getContent();
        } else {
            loveContent = null;
        }
        if (!TextUtils.isEmpty(loveContent)) {
            totalData.loveText = loveContent + "\t";
        } else {
            totalData.loveText = "";
        }
        initDatas();
    }

    /**
     * Applies a confirmed dialog action; only the yes button is handled, so no and close do
     * nothing here. Each edit changes entries in listStr and writes each back keyed by its old
     * start date, so the old value is read before setStartTime. Paths that open a second dialog
     * return early and refresh from that dialog's handler.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.tv_yes:
                if (tvFous == 1) {
                    //找到第一个开始日期不早于选中日期的经期
                    int thisPeriodIndex = -1;
                    int lastPeriodIndex = -1;
                    int lastLastPeriodIndex = -1;
                    // thisPeriodIndex is the first entry for which compareDate(entry, pickTime) is
                    // at most 0; the two indexes before it can be negative.
                    for (int i = 0; i < listStr.size(); i++) {
                        if (DataUtil.compareDate(listStr.get(i), pickTime) <= 0) {
                            thisPeriodIndex = i;
                            lastPeriodIndex = i - 1;
                            lastLastPeriodIndex = i - 2;
                            break;
                        }
                    }
                    // pickTime is already a start and the user says the period did not come: the
                    // previous entry grows by one day, and this entry and every later one start
                    // one day later.
                    if (isYmstart) {
                        if (thisPeriodIndex > 0) {
                            MenstruationTime lastPeriod = listStr.get(thisPeriodIndex - 1);
                            //周期不能超过100天
                            if (lastPeriod.getMenCount() + 1 >= 100) {
                                Toast.makeText(getContext(), "周期暂不能设置超过100天您否记错了", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        for (int i = 0; i < listStr.size(); i++) {
                            MenstruationTime every = listStr.get(i);
                            if (thisPeriodIndex != 0 && i == thisPeriodIndex - 1) {
                                //修改一下上一次的经期的长度
                                every.setMenCount(every.getMenCount() + 1);
                                menstrualDao.updateAllByStartTime(every.getStartTime(), every);
                            }
                            // Start dates change before the update, which still finds the row
                            // because it is keyed on the saved old start.
                            if (i >= thisPeriodIndex) {
                                //修改后面的日期
                                String lastTime = every.getStartTime();
                                every.setStartTime(DataUtil.getDateStr(every.getStartTime(), 1, true));
                                menstrualDao.updateAllByStartTime(lastTime, every);
                            }
                        }
                        imageYstart.setImageResource(R.drawable.d4);
                    } else if (thisPeriodIndex == -1 && listStr.size() > 0) {
                        //说明时间不在列表中，点击补全
                        //取出列表中最后一个
                        MenstruationTime lastTime = listStr.get(listStr.size() - 1);
                        //小于等于正常列表更新时间
                        if (DataUtil.compareDate(lastTime, pickTime) <= lastTime.getCycle()) {
                            //设置当前周期的第一天为选中的pickTime
                            if (listStr.size() > 0) {
                                // Moves the last entry's start to pickTime and adds the moved
                                // distance to the entry before it, so that entry's length still
                                // reaches the new start.
                                MenstruationTime lastTimes = listStr.get(listStr.size() - 1);
                                if (listStr.size() > 1) {
                                    MenstruationTime lastLastTimes = listStr.get(listStr.size() - 2);
                                    int dayNum = DataUtil.compareDate(lastTimes, pickTime);
                                    lastLastTimes.setMenCount(lastLastTimes.getMenCount() + dayNum);
                                    menstrualDao.updateAllByStartTime(lastLastTimes.getStartTime(), lastLastTimes);
                                }
                                String lastTime2 = lastTimes.getStartTime();
                                lastTimes.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                menstrualDao.updateAllByStartTime(lastTime2, lastTimes);
                            }
                        } else {
                            //大于正常列表时间
                            if (DataUtil.compareDate(lastTime, pickTime) < 18 && listStr.size() >= 2) {
                                // Asks which of the last two starts was the previous period. No
                                // moves the last start to pickTime; yes keeps it and appends a new
                                // entry on pickTime with menCount re and cycle num.
                                Handler myHandler = new Handler() {
                                    @SuppressLint("HandlerLeak")
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == R.id.tv_no) {
                                            //否
                                            if (listStr.size() > 0) {
                                                MenstruationTime lastTimes = listStr.get(listStr.size() - 1);
                                                if (listStr.size() > 1) {
                                                    MenstruationTime lastLastTimes = listStr.get(listStr.size() - 2);
                                                    int dayNum = DataUtil.compareDate(lastTimes, pickTime);
                                                    lastLastTimes.setMenCount(lastLastTimes.getMenCount() + dayNum);
                                                    menstrualDao.updateAllByStartTime(lastLastTimes.getStartTime(), lastLastTimes);
                                                }
                                                String lastTime2 = lastTimes.getStartTime();
                                                lastTimes.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                                menstrualDao.updateAllByStartTime(lastTime2, lastTimes);
                                            }
                                            setData();
                                        }
                                        if (msg.what == R.id.tv_yes) {
                                            //增加一个月经时间线，此时在列表末位
                                            MenstruationTime newTime = new MenstruationTime();
                                            // The old last entry's length becomes the distance
                                            // from its start to pickTime before the new entry is
                                            // saved and added.
                                            lastTime.setMenCount(DataUtil.compareDate(lastTime.getStartTime(), pickTime));
                                            newTime.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                            newTime.setMenCount(re);
                                            newTime.setCycle(num);
                                            listStr.add(newTime);
                                            menstrualDao.save(newTime);
                                            menstrualDao.updateAllByStartTime(lastTime.getStartTime(), lastTime);
                                            setData();
                                        }
                                    }
                                };
                                ShowDialog dialog = new ShowDialog(getActivity(), myHandler);
                                View dialogView = View.inflate(getActivity(), R.layout.dialog_yima_sol, null);
                                TextView lastQuestion = dialogView.findViewById(R.id.tv_message);
                                TextView title = dialogView.findViewById(R.id.tv_title);
                                final TextView lastSetBtn = dialogView.findViewById(R.id.tv_no);
                                final TextView nextSetBtn = dialogView.findViewById(R.id.tv_yes);
                                View delBtn = dialogView.findViewById(R.id.iv_del);
                                delBtn.setVisibility(View.VISIBLE);
                                // The yes button is labelled with the last entry's start and the
                                // no button with the one before it.
                                nextSetBtn.setText(listStr.get(listStr.size() - 1).getStartTime());
                                lastSetBtn.setText(listStr.get(listStr.size() - 2).getStartTime());
                                title.setText("提示");
                                lastQuestion.setText("由于今天距离上次月经周期过短,请选择上次的月经期时间.\n(如果时间都不对,请到设置页面重新设置)");
                                dialog.createDialog(dialogView, new int[]{R.id.tv_yes, R.id.tv_no, R.id.iv_del}, 3);
                                // Returns so that the trailing setData does not run before the
                                // user answers; the dialog's handler calls setData instead.
                                return;
                            } else {
                                //增加一个月经时间线，此时在列表末位
                                MenstruationTime newTime = new MenstruationTime();
                                // Appends without asking when the gap is 18 or more, or when fewer
                                // than two entries exist.
                                lastTime.setMenCount(DataUtil.compareDate(lastTime.getStartTime(), pickTime));
                                newTime.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                newTime.setMenCount(re);
                                newTime.setCycle(num);
                                listStr.add(newTime);
                                menstrualDao.save(newTime);
                                menstrualDao.updateAllByStartTime(lastTime.getStartTime(), lastTime);
                            }
                        }
                    } else if (lastPeriodIndex < 0) {
                        //选中日期早于第一次经期，把之后的都整体往前移
                        int move = DataUtil.compareDate(pickTime, listStr.get(thisPeriodIndex));
                        // thisPeriodIndex is 0 here: the first entry starts on pickTime, and every
                        // later entry moves by move days using getDateStr's false flag.
                        for (int i = thisPeriodIndex; i < listStr.size(); i++) {
                            MenstruationTime menstruationTime = listStr.get(i);
                            String lastTime = menstruationTime.getStartTime();
                            if (i == thisPeriodIndex) {
                                //本次经期的第一天修改为pickTime
                                menstruationTime.setStartTime(pickTime.toString("yyyy-MM-dd"));
                            } else {
                                //其他时间往前移动
                                menstruationTime.setStartTime(DataUtil.getDateStr(menstruationTime.getStartTime(), move, false));
                            }
                            menstrualDao.updateAllByStartTime(lastTime, menstruationTime);
                        }
                    } else if (lastLastPeriodIndex < 0) {
                        //选中日期位于第一次和第二次经期之间
                        int popNum = DataUtil.compareDate(listStr.get(lastPeriodIndex), pickTime);
                        int pushNum = DataUtil.compareDate(pickTime, listStr.get(thisPeriodIndex));
                        // thisPeriodIndex is 1 here. When popNum exceeds the earlier entry's
                        // cycle, that entry shrinks by pushNum and later starts move by pushNum.
                        // Otherwise it restarts on pickTime and later starts move by popNum with
                        // the true flag.
                        if (popNum > listStr.get(lastPeriodIndex).getCycle()) {
                            for (int i = lastPeriodIndex; i < listStr.size(); i++) {
                                MenstruationTime menstruationTime = listStr.get(i);
                                String lastTime = menstruationTime.getStartTime();
                                if (i == lastPeriodIndex) {
                                    menstruationTime.setMenCount(menstruationTime.getMenCount() - pushNum);
                                } else {
                                    menstruationTime.setStartTime(DataUtil.getDateStr(menstruationTime.getStartTime(), pushNum, false));
                                }
                                menstrualDao.updateAllByStartTime(lastTime, menstruationTime);
                            }
                        } else {
                            for (int i = lastPeriodIndex; i < listStr.size(); i++) {
                                MenstruationTime menstruationTime = listStr.get(i);
                                String lastTime = menstruationTime.getStartTime();
                                if (i == lastPeriodIndex) {
                                    menstruationTime.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                } else {
                                    menstruationTime.setStartTime(DataUtil.getDateStr(menstruationTime.getStartTime(), popNum, true));
                                }
                                menstrualDao.updateAllByStartTime(lastTime, menstruationTime);
                            }
                        }
                    } else {
                        //选中日期位于两次经期之间
                        final int lastLlIndex = lastLastPeriodIndex;
                        final int lastLeIndex = lastPeriodIndex;
                        // General case with two earlier entries. The same popNum-against-cycle
                        // test decides, and a popNum under 18 first asks which earlier start to
                        // keep.
                        int pushNum = DataUtil.compareDate(pickTime, listStr.get(thisPeriodIndex).getStartTime());
                        int popNum = DataUtil.compareDate(listStr.get(lastPeriodIndex), pickTime);
                        if (popNum > listStr.get(lastPeriodIndex).getCycle()) {
                            //不足18天，提示选择上次的经期
                            if (popNum < 18) {
                                // No extends the entry two back by popNum, restarts the previous
                                // entry on pickTime and moves later ones by popNum. Yes shrinks
                                // the previous entry by pushNum and moves later ones by pushNum.
                                Handler myHandler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == R.id.tv_no) {
                                            //本次经期下滑
                                            for (int i = lastLlIndex; i < listStr.size(); i++) {
                                                MenstruationTime menstruationTime = listStr.get(i);
                                                String lastTime = menstruationTime.getStartTime();
                                                if (i == lastLlIndex) {
                                                    menstruationTime.setMenCount(menstruationTime.getMenCount() + popNum);
                                                } else if (i == lastLeIndex) {
                                                    menstruationTime.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                                } else {
                                                    menstruationTime.setStartTime(DataUtil.getDateStr(menstruationTime.getStartTime(), popNum, true));
                                                }
                                                menstrualDao.updateAllByStartTime(lastTime, menstruationTime);
                                            }
                                            // This path only rebuilds the grid with initDatas,
                                            // while the yes path reloads everything through
                                            // setData.
                                            initDatas();
                                        }
                                        if (msg.what == R.id.tv_yes) {
                                            //本次经期上滑
                                            for (int i = lastLeIndex; i < listStr.size(); i++) {
                                                MenstruationTime menstruationTime = listStr.get(i);
                                                String lastTime = menstruationTime.getStartTime();
                                                if (i == lastLeIndex) {
                                                    menstruationTime.setMenCount(menstruationTime.getMenCount() - pushNum);
                                                } else {
                                                    menstruationTime.setStartTime(DataUtil.getDateStr(menstruationTime.getStartTime(), pushNum, false));
                                                }
                                                menstrualDao.updateAllByStartTime(lastTime, menstruationTime);
                                            }
                                            setData();
                                        }
                                    }
                                };
                                ShowDialog dialog = new ShowDialog(getActivity(), myHandler);
                                View dialogView = View.inflate(getActivity(), R.layout.dialog_yima_sol, null);
                                TextView lastQuestion = dialogView.findViewById(R.id.tv_message);
                                TextView title = dialogView.findViewById(R.id.tv_title);
                                final TextView lastSetBtn = dialogView.findViewById(R.id.tv_no);
                                final TextView nextSetBtn = dialogView.findViewById(R.id.tv_yes);
                                View delBtn = dialogView.findViewById(R.id.iv_del);
                                delBtn.setVisibility(View.VISIBLE);
                                lastSetBtn.setText(listStr.get(lastLlIndex).getStartTime());
                                nextSetBtn.setText(listStr.get(lastLeIndex).getStartTime());
                                title.setText("提示");
                                lastQuestion.setText("由于今天距离上次月经周期过短,请选择上次的月经期时间.\n(如果时间都不对,请到设置页面重新设置)");
                                dialog.createDialog(dialogView, new int[]{R.id.tv_yes, R.id.tv_no, R.id.iv_del}, 3);
                                return;
                            } else {
                                //本次经期上滑
                                for (int i = lastLeIndex; i < listStr.size(); i++) {
                                    MenstruationTime menstruationTime = listStr.get(i);
                                    String lastTime = menstruationTime.getStartTime();
                                    if (i == lastLeIndex) {
                                        menstruationTime.setMenCount(menstruationTime.getMenCount() - pushNum);
                                    } else {
                                        menstruationTime.setStartTime(DataUtil.getDateStr(menstruationTime.getStartTime(), pushNum, false));
                                    }
                                    menstrualDao.updateAllByStartTime(lastTime, menstruationTime);
                                }
                            }
                        } else {
                            //下滑
                            for (int i = lastLlIndex; i < listStr.size(); i++) {
                                MenstruationTime menstruationTime = listStr.get(i);
                                String lastTime = menstruationTime.getStartTime();
                                if (i == lastLlIndex) {
                                    menstruationTime.setMenCount(menstruationTime.getMenCount() + popNum);
                                } else if (i == lastLeIndex) {
                                    menstruationTime.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                } else {
                                    menstruationTime.setStartTime(DataUtil.getDateStr(menstruationTime.getStartTime(), popNum, true));
                                }
                                menstrualDao.updateAllByStartTime(lastTime, menstruationTime);
                            }
                        }
                    }
                } else {
                    //修改经期结束日期：找到选中日期之前最近的一次经期，经期长度不能超过15天
                    int timeIndex = -1;
                    // Stop-marker path: scans from the newest entry for the first one with
                    // compareDate(pickTime, entry) at most 0.
                    for (int i = listStr.size() - 1; i >= 0; i--) {
                        MenstruationTime menstruationTime = listStr.get(i);
                        if (DataUtil.compareDate(pickTime, menstruationTime) <= 0) {
                            timeIndex = i;
                            break;
                        }
                    }
                    if (timeIndex == -1) {
                        Toast.makeText(context, "月经期不得低于2天以及大于15天", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        MenstruationTime lastTime = listStr.get(timeIndex);
                        //判断是增加还是覆盖
                        if (!isYmstop) {
                            //覆盖
                            int dayNum = DataUtil.compareDate(lastTime.getStartTime(), pickTime);
                            // The entry's cycle becomes dayNum + 1, so both ends count: a dayNum
                            // of 4 gives a 5-day period. Results below 1 or above 15 are refused
                            // with the toast.
                            if (dayNum < 1 || dayNum > 15) {
                                Toast.makeText(context, "月经期不得低于2天以及大于15天", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                lastTime.setCycle(dayNum + 1);
                                menstrualDao.updateAllByStartTime(lastTime.getStartTime(), lastTime);
                            }
                        } else {
                            // pickTime already marks the last period day and the user says it has
                            // not ended, so the period grows by one day unless it is already over
                            // 15.
                            int lastCycle = lastTime.getCycle();
                            if (lastCycle > 15) {
                                Toast.makeText(context, "月经期不得低于2天以及大于15天", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                imageYstop.setImageResource(R.drawable.d4);
                                lastTime.setCycle(lastCycle + 1);
                                menstrualDao.updateAllByStartTime(lastTime.getStartTime(), lastTime);
                            }
                        }
                    }
                }
                // Reloads settings, entries and the grid after every edit that did not return
                // early.
                setData();
                break;
        }
    }

    /**
     * 获取上次月经时间和状态
     */
    public void initInsetData() {
        // Loads the settings and entries, fills in predicted entries up to today, and picks the
        // banner entry. It must run before initView and initDatas, because they read listStr, re
        // and num.
        MenstrualPeriod period = LitePal.findFirst(MenstrualPeriod.class);
        menstrualDao = MenstruationTimeRepository.getInstance();
        LocalDate today = new LocalDate();
        if (period == null) {
            //经期首日
            firstSettingTime = pickTime == null ? "" : pickTime.toString("yyyy-MM-dd");
            //经期长度
            num = 7;
            //周期长度
            re = 28;
        } else {
            //经期首日
            firstSettingTime = period.getStartTime();
            //经期长度
            num = Integer.parseInt(period.getNum());
            //周期长度
            re = Integer.parseInt(period.getRe());
        }
        // When the repository has no entries, one is created from firstSettingTime with the
        // configured lengths, so later code can rely on at least one entry.
        listStr = menstrualDao.findAll();
        MenstruationTime lastEntry = new MenstruationTime();
        if (listStr.size() <= 0) {
            lastEntry.setStartTime(firstSettingTime);
            lastEntry.setMenCount(re);
            lastEntry.setCycle(num);
            menstrualDao.save(lastEntry);
            listStr.add(lastEntry);
        } else {
            lastEntry = listStr.get(listStr.size() - 1);
        }
        //计算下次经期开始时间
        String beginDatePredict = DataUtil.getDateStr(lastEntry.getStartTime(), lastEntry.getMenCount(), true);

        int daysSincePredicted = DataUtil.compareDate(beginDatePredict, today);
        // If today is on or past the predicted start, adds daysSincePredicted / re + 1 entries
        // spaced re days apart, each saved to storage. Example: last start 2024-01-01, menCount
        // 28, today 2024-03-10. The prediction is 2024-01-29, 41 days back, so 2 entries are
        // added: 2024-01-29 and 2024-02-26.
        if (daysSincePredicted >= 0) {
            //再除以周期
            int oldAddNum = daysSincePredicted / re;

            int newAddNum = oldAddNum + 1;
            for (int i = 0; i < newAddNum; i++) {
                lastEntry = new MenstruationTime();
                lastEntry.setStartTime(beginDatePredict);
                lastEntry.setCycle(num);
                lastEntry.setMenCount(re);
                menstrualDao.save(lastEntry);
                listStr.add(lastEntry);
                beginDatePredict = DataUtil.getDateStr(beginDatePredict, re, true);
            }
        }

        //取今年的经期，去掉已经结束的
        List<MenstruationTime> listTops = menstrualDao.findByStartTime(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        // Runs backwards so that removing index i does not shift indexes still to visit; entries
        // whose span has already ended are dropped.
        for (int i = listTops.size() - 1; i >= 0; i--) {
            final MenstruationTime menstruationTime = listTops.get(i);
            int dlaysDifCurrent = DataUtil.compareDate(new LocalDate(), DataUtil.getDateStr(menstruationTime.getStartTime(), menstruationTime.getMenCount(), true));
            if (dlaysDifCurrent > 0) {
                //如果是过去时间,删掉
                listTops.remove(i);
            }
        }
        // With no current entry, the banner and its edit button stay off.
        if (listTops.isEmpty()) {
            currentTopMenstruationTime = null;
            isShowBianJiButton = false;
            lastCycleText = "上周期正在统计";
        } else {
            currentTopMenstruationTime = listTops.get(0);
            // A dismissed entry shows no banner; the check compares the entry's start with the
            // date the close button stored.
            boolean isCloseAlready = TextUtils.equals(currentTopMenstruationTime.getStartTime(), PreferenceHelper.getString(context, PreferenceHelper.keyTopTipDate));
            if (!isCloseAlready) {
                // Compares the entry's length with the setting: 31 against 28 adds a 3-day delay,
                // 25 adds a 3-day advance, and both show the edit banner; equal lengths show no
                // banner.
                int lastCycleDay = currentTopMenstruationTime.getMenCount();
                lastCycleText = getString(R.string.text_last_cycle_text_tip, lastCycleDay + "");
                //超过或者推迟了
                if (lastCycleDay > re) {
                    isShowBianJiButton = true;
                    int futureTime = lastCycleDay - re;
                    lastCycleText += "比设置推迟了" + futureTime + "天";
                } else if (lastCycleDay < re) {
                    isShowBianJiButton = true;
                    int adventTime = re - lastCycleDay;
                    lastCycleText += "比设置提前了" + adventTime + "天";
                } else {
                    isShowBianJiButton = false;
                    lastCycleText += "月经周期正常！";
                }
            } else {
                currentTopMenstruationTime = null;
                isShowBianJiButton = false;
            }
        }

    }

    /**
     * 设置助孕提示的状态
     */
    private void setYuCiState() {
        // Shows the tip when pickTime's midnight is at or after startYuciTime, except when
        // pickTime is today and today is a period day. Both sides are cut to whole seconds because
        // Calendar.set leaves the current milliseconds in place.
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.set(pickTime.getYear(), pickTime.getMonthOfYear() - 1, pickTime.getDayOfMonth(), 0, 0, 0);
        if (curCalendar.getTimeInMillis() / 1000 >= startYuciTime / 1000) {

            DateGrid dateGrid = getTodayBean();
            if (dateGrid != null && dateGrid.getState() == 0) {
                // Formats the same second-cut time as yyyy-MM-dd and compares it with the date of
                // today's cell.
                if (TextUtils.equals(sdf.format(curCalendar.getTimeInMillis() / 1000 * 1000), dateGrid.getLocalDate().toString("yyyy-MM-dd"))) {
                    ivYuceTip.setVisibility(View.INVISIBLE);
                    return;
                }
            }
            ivYuceTip.setVisibility(View.VISIBLE);
        } else {
            ivYuceTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取今天对应的日期格
     */
    private DateGrid getTodayBean() {
        // Returns null when the shown month does not contain today.
        for (DateGrid dateGrid1 : listdata){
            if (dateGrid1.isToday()){
                return dateGrid1;
            }
        }
        return null;
    }

    @Override
    public void initLazy() {
        // First full load, in order: data, views, grid, today's selection, summary, click wiring.
        // Each step reads what an earlier step set.
        try {
            initInsetData();
            initView();
            initDatas();
            for (int i = 0; i < listdata.size(); i++) {
                if (listdata.get(i).isToday()) {
                    this.currentPostIndex = i;
                    hgAdapter.setSeclection(i);
                    hgAdapter.notifyDataSetChanged();
                }
            }
            setBottomText();
            initClicks();
            hgAdapter.notifyDataSetChanged();
            // A non-empty result serves as the preference key that marks it as seen, and as the
            // url extra the icon opens. Unseen shows s2 and seen shows s1; a click marks it seen.
            TextFetcher.load("https://files.example/notice/home_notice.html", (content) -> {
                // The callback can arrive after the screen is gone, so it returns when the
                // activity is missing, finishing or destroyed.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                if (App.getInstance() == null) {
                    return;
                }
                if (content != null && !content.isEmpty()) {
                    iv_ad.setVisibility(View.VISIBLE);
                    if (PreferenceHelper.getString(App.getInstance(), content) == null) {
                        iv_ad.setImageResource(R.mipmap.s2);
                    } else {
                        iv_ad.setImageResource(R.mipmap.s1);
                    }
                    iv_ad.setOnClickListener(view -> {
                        iv_ad.setImageResource(R.mipmap.s1);
                        PreferenceHelper.putString(App.getInstance(), content, content);
                        startActivity(new Intent(getContext(), WebViewActivity.class).putExtra("url", content));
                    });
                } else {
                    iv_ad.setVisibility(View.GONE);
                }
            });

            findViewById(R.id.cl_home_ad_4).setVisibility(isShowBianJiButton ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when at least one activity resolves a view intent for the uri; it needs an
     * attached context.
     */
    public Boolean isIntentSafe(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 109 with result 110 reloads the love record, and through it the grid.
            // Request 1001 with 111 reloads everything and selects today; the cycle dialog also
            // calls this path directly with null data. The edit screen's refresh pair updates only
            // the summary.
            if (requestCode == 109 && resultCode == 110) {
                getcudayAiaiData();
            }
            if (requestCode == 1001 && resultCode == 111) {
                initInsetData();
                initDatas();
                for (int i = 0; i < listdata.size(); i++) {
                    if (listdata.get(i).isToday()) {
                        hgAdapter.setSeclection(i);
                        hgAdapter.notifyDataSetChanged();
                    }
                }
                setBottomText();
                hgAdapter.notifyDataSetChanged();
            } else if (requestCode == EditSettingActivity.REQUEST_REFRESH_CODE && resultCode == EditSettingActivity.RESULT_REFRESH_CODE) {
                setBottomText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The markers set tvFous before opening the confirm dialog; the question depends on
        // whether pickTime is already marked.
        switch (v.getId()) {
            case R.id.image_ystart:
                tvFous = 1;
                showDialogProm(isYmstart ? " 今天月经没来吗？" : "今天是月经期第一天吗？", "");
                break;
            case R.id.image_ystop:
                tvFous = 2;
                showDialogProm(isYmstop ? "今天月经没走吗？" : "今天月经走了吗（如没走也可以等本次月经结束在开启）", "");
                break;
            case R.id.iv_home_risk:
                today.performClick();
                break;
            case R.id.up_local:
                currentPostIndex = -1;
                // Joda clamps the day when the target month is shorter, so day 31 moving into a
                // 30-day month becomes day 30.
                pickTime = pickTime.minusMonths(1);
                initDatas();
                // Selects the cell with the same day of month. Blank cells hold today's date and
                // may match, but onClickItem ignores them because their title is empty.
                for (int i = 0; i < listdata.size(); i++) {
                    if (pickTime.getDayOfMonth() == listdata.get(i).getLocalDate().getDayOfMonth()) {
                        onClickItem(i);
                    }
                }
                break;
            case R.id.next:
                currentPostIndex = -1;
                pickTime = pickTime.plusMonths(1);
                initDatas();
                for (int i = 0; i < listdata.size(); i++) {
                    if (pickTime.getDayOfMonth() == listdata.get(i).getLocalDate().getDayOfMonth()) {
                        onClickItem(i);
                    }
                }
                break;
            // Uses request 1001 so that the settings result triggers the full reload.
            case R.id.left_set:
                startActivityForResult(new Intent().setClass(context, MenstruationActivity.class), 1001);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zhuye, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scrolling title stops only when it exists.
        if (tvTitle != null) {
            tvTitle.stopRoll();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view refreshes the summary, which also rebuilds the grid.
        if (!hidden) {
            setBottomText();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tvTitle != null) {
            tvTitle.stopRoll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView, initDatas and the record loaders read both the context and the selected date
        // set here.
        context = getActivity();
        pickTime = new LocalDate();
    }

    public void setData() {
        // Reads the lengths again, then reloads the entries and the grid; initInsetData also sets
        // firstSettingTime and the banner state.
        MenstrualPeriod period = LitePal.findFirst(MenstrualPeriod.class);
        if (period == null) {
            //经期长度
            num = 7;
            //周期长度
            re = 28;
        } else {
            //经期长度
            num = Integer.parseInt(period.getNum());
            //周期长度
            re = Integer.parseInt(period.getRe());
        }

        initInsetData();
        initDatas();
    }

    /**
     * Converts a fixed 20dp to pixels; the argument only supplies the display metrics.
     */
    private int dp2px(Context context) {
        // 把20dp换算为像素px
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
    }

    /**
     * 重新计算GridView的高度
     */
    public void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Height is 20dp plus, for each row of seven, the measured height the adapter's view
        // reports for that row's first cell.
        int totalHeight = dp2px(context);
        for (int i = 0; i < listAdapter.getCount(); i += 7) {
            View listItem = listAdapter.getView(i, null, listView);
            totalHeight += listItem.getMeasuredHeight(); // 统计每一行的高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }


    private void showCheckCycleDialog() {
        // The dialog is built once and reused; strCycle keeps the picked value between openings.
        if (dialogCycle == null) {
            dialogCycle = new Dialog(context, R.style.my_dialog_style);
            View view = getLayoutInflater().inflate(R.layout.layout_check_cycle_view, null);
            NumberPickerView numWheel = view.findViewById(R.id.num_wheel);
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCycle.dismiss();
                }
            });
            view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCycle.dismiss();
                    // Without a wheel change, the label for the current re is used.
                    if (strCycle == null) {
                        strCycle = cycleValues[getStringCycleIndex(re)];
                    }
                    MenstrualPeriod period = LitePal.findFirst(MenstrualPeriod.class);
                    // The new length goes to the newest entry and to the stored setting, then the
                    // 1001/111 result path reloads everything.
                    if (listStr.size() > 0) {
                        MenstruationTime lastTime = listStr.get(listStr.size() - 1);
                        lastTime.setMenCount(Integer.parseInt(strCycle));
                        menstrualDao.updateAllByStartTime(lastTime.getStartTime(), lastTime);
                    }
                    if (period != null) {
                        period.setRe(strCycle);
                        period.updateAll();
                    }
                    onActivityResult(1001, 111, null);
                }
            });
            // 84 labels, "16" to "99", so each label is its index plus 16; the picker starts at
            // re's index.
            cycleValues = new String[84];
            for (int i = 16, j = 0; i < 100; i++, j++) {
                cycleValues[j] = String.valueOf(i);
            }
            numWheel.refreshByNewDisplayedValues(cycleValues);
            numWheel.setPickedIndexRelativeToRaw(getStringCycleIndex(re));
            numWheel.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                    strCycle = cycleValues[newVal];
                }
            });
            dialogCycle.setContentView(view);
            Window dialogWindow = dialogCycle.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialogCycle.show();
    }

    /**
     * Returns re's index, or 12 (label "28") when re is outside 16-99.
     */
    private int getStringCycleIndex(int re) {
        int index = 12;
        for (int i = 0; i < cycleValues.length; i++) {
            if (Integer.parseInt(cycleValues[i]) == re) {
                return i;
            }
        }
        return index;
    }


    //心情显示
    public void showChooseXinqing() {
        // Maps the stored mood index 1-5 for pickTime to its label plus a tab; no row or any other
        // value leaves it empty. totalData must already exist.
        Mood xinqingBean = LitePal.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(Mood.class);
        String xinqing = null;
        if (xinqingBean == null) {
            xinqing = null;
        } else {
            xinqing = xinqingBean.getIndex();
        }
        int xinqingInt = -1;
        if (xinqing != null) {
            xinqingInt = Integer.parseInt(xinqing);
        }
        switch (xinqingInt) {
            case 1:
                totalData.xinqing = "微笑\t";
                break;
            case 2:
                totalData.xinqing = "开心\t";
                break;
            case 3:
                totalData.xinqing = "难过\t";
                break;
            case 4:
                totalData.xinqing = "伤心\t";
                break;
            case 5:
                totalData.xinqing = "流泪\t";
                break;
            default:
                totalData.xinqing = "";
                break;
        }
    }


    //流量显示
    public void showChooseLiuliang() {
        // Maps flow index 1-3 for pickTime the same way; no row or any other value gives an empty
        // part.
        Flow liuliangBean = LitePal.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(Flow.class);
        String liuliang = null;
        if (liuliangBean == null) {
            liuliang = null;
        } else {
            liuliang = liuliangBean.getIndex();
        }
        int liuliangInt = -1;
        if (liuliang != null) {
            liuliangInt = Integer.parseInt(liuliang);
        }
        switch (liuliangInt) {
            case 1:
                totalData.liuliang = "量少\t";
                break;
            case 2:
                totalData.liuliang = "正常\t";
                break;
            case 3:
                totalData.liuliang = "量多\t";
                break;
            default:
                totalData.liuliang = "";
                break;
        }
    }

    //痛经显示
    public void showChooseTengtong() {
        // Maps pain index 1-3 for pickTime to its label plus a tab, or to an empty part.
        PainData tengtongBean = LitePal.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(PainData.class);
        String tengtong = null;
        if (tengtongBean == null) {
            tengtong = null;
        } else {
            tengtong = tengtongBean.getIndex();
        }
        int tengtongInt = -1;
        if (tengtong != null) {
            tengtongInt = Integer.parseInt(tengtong);
        }
        switch (tengtongInt) {
            case 1:
                totalData.tengtong = "轻度\t";
                break;
            case 2:
                totalData.tengtong = "中度\t";
                break;
            case 3:
                totalData.tengtong = "重度\t";
                break;
            default:
                totalData.tengtong = "";
                break;
        }
    }

    //颜色显示
    public void showChooseYanse() {
        // Maps color index 1-4 for pickTime to its label plus a tab, or to an empty part.
        ColorData yanseBean = LitePal.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(ColorData.class);
        String yanse = null;
        if (yanseBean == null) {
            yanse = null;
        } else {
            yanse = yanseBean.getIndex();
        }
        int yanseInt = -1;
        if (yanse != null) {
            yanseInt = Integer.parseInt(yanse);
        }
        switch (yanseInt) {
            case 1:
                totalData.yanse = "浅红色\t";
                break;
            case 2:
                totalData.yanse = "红色\t";
                break;
            case 3:
                totalData.yanse = "深红色\t";
                break;
            case 4:
                totalData.yanse = "黑色\t";
                break;
            default:
                totalData.yanse = "";
                break;
        }
    }

    /**
     * 显示经期确认对话框
     */
    public void showDialogProm(String promMessage, String promTitle) {
        // The dialog's buttons report to handlerY, which calls handleMessage with the tapped id.
        // promMessage is the question and promTitle fills tv_content.
        ShowDialog dialog = new ShowDialog(context, handlerY);
        View dialogView = View.inflate(context, R.layout.dialog_yima_sol,
                null);
        TextView noticeTxt = dialogView.findViewById(R.id.tv_right_notice);
        noticeTxt.setVisibility(View.VISIBLE);
        noticeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), NoticeActivity.class));
            }
        });
        TextView lastQuestion = dialogView.findViewById(R.id.tv_message);
        TextView content = dialogView.findViewById(R.id.tv_content);
        TextView title = dialogView.findViewById(R.id.tv_title);
        content.setText(promTitle);
        title.setText("提示");
        lastQuestion.setText(promMessage);
        dialog.createDialog(dialogView, new int[]{R.id.tv_yes, R.id.tv_no, R.id.iv_del}, 3);
    }
}
