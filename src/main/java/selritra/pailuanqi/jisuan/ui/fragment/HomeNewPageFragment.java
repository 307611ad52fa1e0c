/*
 * Runs the home calendar screen of a period tracker. It loads the cycle settings and the stored
 * MenstruationTime records, adds records so the predictions reach today, and shows the picked
 * day's phase, day counts and daily notes. Tapping a day, paging months and tapping the today icon
 * lead into onClickItem or initDatas, which rebuild pickTime, the adapter's grid and the status
 * texts. The start and stop icons open a confirmation dialog whose yes message comes back through
 * MyHandler into handleMessage. There the records' start dates, menCount and cycle values are
 * rewritten in the repository, and then setData reloads the screen. The shared fields listStr, re
 * and num are loaded by initInsetData, and the views and adapter by initView, before initDatas or
 * setState can run; initLazy calls them in that order.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.lantetia.lijia.R;
import com.lantetia.lijia.net.data.UserManager;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.adcommon.BannerAdHelper;
import selritra.pailuanqi.jisuan.base.App;
import selritra.pailuanqi.jisuan.base.BasicFragment;
import selritra.pailuanqi.jisuan.bean.ColorData;
import selritra.pailuanqi.jisuan.bean.DateGrid;
import selritra.pailuanqi.jisuan.bean.Flow;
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
import selritra.pailuanqi.jisuan.ui.fragment.activity.IntroductActivity;
import selritra.pailuanqi.jisuan.ui.fragment.adapter.HomeMonthAdapter;
import selritra.pailuanqi.jisuan.ui.fragment.loopviewpager.LoopViewPager;
import selritra.pailuanqi.jisuan.ui.fragment.star.StarFrameView;
import selritra.pailuanqi.jisuan.ui.fragment.util.DataUtil;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.utils.PreferenceHelper;
import selritra.pailuanqi.jisuan.utils.TextFetcher;
import selritra.pailuanqi.jisuan.view.NumberPickerView;
import selritra.pailuanqi.jisuan.view.ShowDialog;

public class HomeNewPageFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Formats only the date part. setYuCiState uses it to turn a Calendar instant into the same
     * yyyy-MM-dd text as today's grid cell.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Given to the ShowDialog built by showDialogProm, so dialog button messages come back into
     * handleMessage without the handler holding the fragment strongly.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Period records loaded by initInsetData. The searches in this class take list order as
     * start-date order, and writes go back through updateAllByStartTime keyed by the startTime
     * string.
     */
    private List<MenstruationTime> listStr;
    /**
     * Grid cells of the month page now shown, taken from the adapter; onClickItem indexes into it
     * by position.
     */
    private List<DateGrid> listdata;
    /**
     * Start date from the saved MenstrualPeriod row, or pickTime's date when there is no row.
     * onClickItem measures pickTime against it to decide whether the hint for earlier dates shows.
     */
    private String firstSettingTime;

    /**
     * Repository singleton set in initInsetData. Its updateAllByStartTime finds a stored row by
     * the start string it is given.
     */
    private MenstruationTimeRepository menstrualDao;
    private HomeMonthAdapter adapter;
    /**
     * Hosting activity, set in onViewCreated and used for dialogs, toasts and preferences.
     */
    private Context context;

    private TextView tv_top_last_cycle_info;
    private TextView tv_content_tip;
    private TextView tv_go_fix;
    private TextView give_star;
    private ImageView today;
    private TextView desc2;
    private TextView tv_display;
    private TextView tv_pailuanri_tip;
    private ImageView iv_bianji_tip;
    private ImageView iv_ad;


    /**
     * True when the latest finished cycle's length differs from re and its banner hasn't been
     * closed. It drives the visibility of cl_home_ad_4.
     */
    public boolean isShowBianJiButton;
    /**
     * Text describing the latest finished cycle. initDatas shows it in tv_display and
     * tv_top_last_cycle_info.
     */
    private String lastCycleText;
    /**
     * Record the banner describes, or null. Closing the banner stores its start under
     * keyTopTipDate, and initInsetData then skips it.
     */
    private MenstruationTime currentTopMenstruationTime;

    /**
     * Day the screen describes, today by default. The per-day queries, the status texts and the
     * edits in handleMessage all read it.
     */
    private LocalDate pickTime;

    private ImageView ivUp;
    private ImageView ivNext;
    private LoopViewPager loopViewPager;
    private TextView tvTime;
    private TextView state1;
    private TextView state2;
    private TextView state3;
    private TextView state4;
    private ImageView imageYstart;
    private ImageView imageYstop;
    private ImageView ivYuceTip;
    private LinearLayout llMtCome;
    private TextView leftSet;
    /**
     * Records which icon opened the confirmation dialog: 1 for the start icon, 2 for the stop
     * icon. handleMessage branches on it.
     */
    private int tvFous = 0;
    /**
     * Position of the selected cell in listdata, or -1 when none is selected. It is passed to the
     * adapter so the grid can mark the selection.
     */
    private int currentPostIndex = -1;
    /**
     * Period length in days from the settings, 7 when there are none. New records take it as their
     * cycle value.
     */
    private int num;
    /**
     * Days from one start to the next, from the settings, 28 when there are none. New records take
     * it as menCount, and getState and the scans in setNewState use it.
     */
    private int re;
    private LinearLayout llShouyeS1;
    private LinearLayout llReturnToday;
    /**
     * Holds the picked day's notes. setBottomText refills its fields and renders them through
     * getSimpleShowText.
     */
    private TotalData totalData = new TotalData();
    /**
     * These two flags say whether pickTime equals a record's start (isYmstart) or that record's
     * last period day (isYmstop). They pick the dialog question and which edit handleMessage
     * makes.
     */
    private boolean isYmstart = false;
    private boolean isYmstop = false;


    /**
     * Entry chosen on the cycle wheel. It stays null until the wheel moves, and the confirm button
     * then falls back to the entry for re.
     */
    private String strCycle;
    private Dialog dialogCycle;
    /**
     * Wheel entries "16" to "99", built the first time showCheckCycleDialog runs.
     */
    private String[] cycleValues;

    /**
     * Static, so it is shared by every instance. When it is non-empty as initView runs, the book
     * web view is shown and loads it.
     */
    public static String home_book_url;

    /**
     * Lower bound for showing the prediction tip, compared in whole seconds in setYuCiState.
     */
    private long startYuciTime = 0;


    /**
     * Shows the prediction tip for picked dates from startYuciTime onward. The exception is when
     * the picked date is today and today's grid cell reports state 0.
     */
    private void setYuCiState() {
        Calendar yuCiDate = Calendar.getInstance();
        // Calendar months are zero-based while Joda's getMonthOfYear is one-based, hence the minus
        // one. set leaves the millisecond field from getInstance in place, so both sides of the
        // test below are cut to whole seconds.
        yuCiDate.set(pickTime.getYear(), pickTime.getMonthOfYear() - 1, pickTime.getDayOfMonth(), 0, 0, 0);
        if (yuCiDate.getTimeInMillis()/1000 >= startYuciTime/1000){
            DateGrid todayBean = getTodayBean();
            // Both sides are rendered as yyyy-MM-dd text, so the time of day plays no part in the
            // match.
            if (todayBean != null && todayBean.getState() == 0 && TextUtils.equals(sdf.format(yuCiDate.getTimeInMillis() / 1000 * 1000), todayBean.getLocalDate().toString("yyyy-MM-dd"))) {
                ivYuceTip.setVisibility(View.INVISIBLE);
            } else {
                ivYuceTip.setVisibility(View.VISIBLE);
            }
        }else {
            ivYuceTip.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Linear scan of the shown page. It returns null when that page has no cell flagged as today.
     */
    private DateGrid getTodayBean() {
        for (DateGrid dateGrid : listdata) {
            if (dateGrid.isToday()) {
                return dateGrid;
            }
        }
        return null;
    }


    /**
     * Builds the yes/no dialog for the start and stop icons. The three ids are the views the
     * dialog watches, and handleMessage acts only when msg.what is R.id.tv_yes. Both callers pass
     * an empty searchItem, so the content line is blank.
     */
    public void showDialogProm(String str, String searchItem) {
        ShowDialog dialog = new ShowDialog(context, handler);
        View vi = View.inflate(context, R.layout.dialog_yima_sol, null);
        TextView right_notice = vi.findViewById(R.id.tv_right_notice);
        right_notice.setVisibility(View.VISIBLE);
        // The extra link on the dialog opens the notice screen without answering the question.
        right_notice.setOnClickListener(view -> {
            startActivity(new Intent(getContext(), NoticeActivity.class));
        });
        TextView tv_message = vi.findViewById(R.id.tv_message);
        TextView tv_content = vi.findViewById(R.id.tv_content);
        TextView tv_title = vi.findViewById(R.id.tv_title);
        tv_content.setText(searchItem);
        tv_title.setText("提示");
        tv_message.setText(str);
        dialog.createDialog(vi, new int[]{R.id.tv_yes, R.id.tv_no, R.id.iv_del}, 3);
    }


    /**
     * Rebuilds the symptom text for pickTime. Only the first Symptom row for the date is read; its
     * content is split on "&" and each part gets a tab, so "a&b" becomes "a\tb\t". No row, or null
     * or empty content, leaves the text empty.
     */
    private void initRe() {
        // Reset first because the loop below appends with +=. Without the reset, text from the
        // previously picked day would stay at the front.
        totalData.zhengzhuang = "";
        List<String> zhengzhuangStrings = new ArrayList<>();
        List<Symptom> zhengzhuangList = LitePal.where("dateString = ?", pickTime.toString("yyyy-MM-dd")).find(Symptom.class);
        zhengzhuangList.remove("");
        if (zhengzhuangList.size() != 0) {
            if (zhengzhuangList.get(0).getContent() != null && !zhengzhuangList.get(0).getContent().equals("")) {
                zhengzhuangStrings = new ArrayList<String>(Arrays.asList(zhengzhuangList.get(0).getContent().split("&")));
            }
        }
        if (zhengzhuangStrings.isEmpty()) {

            totalData.zhengzhuang = "";
        } else {
            for (String symptom : zhengzhuangStrings) {
                totalData.zhengzhuang += symptom + "\t";
            }
        }

    }


    /**
     * Forwards messages to the fragment through a WeakReference, so a pending dialog message
     * doesn't keep a destroyed fragment reachable. Messages that arrive after the fragment is gone
     * are dropped.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<HomeNewPageFragment> fragmentRef;

        public MyHandler(HomeNewPageFragment fragment) {
            fragmentRef = new WeakReference<HomeNewPageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeNewPageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    /**
     * Applies a confirmed start (tvFous 1) or stop (tvFous 2) edit. A record's menCount is used as
     * the days to the next record's start and cycle as the period length, which is how
     * initInsetData builds them. updateAllByStartTime finds a row by its old start string, so
     * every loop reads getStartTime before changing it.
     */
    public void handleMessage(Message msg) {
        MenstruationTime oldStartTime;
        switch (msg.what) {
            case R.id.tv_yes:

                if (tvFous == 1) {
                    int state = -1;
                    int oldStateStartIndex = -1;
                    int beforeOldStateStartIndex = -1;
                    // state becomes the index of the first record starting on or after pickTime,
                    // and the two indices before it are kept as well. All three stay -1 when
                    // pickTime is later than every start.
                    for (int i = 0; i < listStr.size(); i++) {
                        oldStartTime = listStr.get(i);
                        if (DataUtil.compareDate(oldStartTime, pickTime) <= 0) {
                            state = i;
                            oldStateStartIndex = state - 1;
                            beforeOldStateStartIndex = state - 2;
                            break;
                        }
                    }
                    // Undoing a start: pickTime equals a record's start, so state is found. That
                    // record and each later one move one day later, and the record before it grows
                    // by one day. Example: a previous menCount of 28 becomes 29, and the start on
                    // pickTime moves to the next day.
                    if (isYmstart) {
                        // This check runs before anything is written. If the longer previous cycle
                        // would reach 100 days, the toast explains and no record changes.
                        if (state > 0) {
                            MenstruationTime oldTime = listStr.get(state - 1);
                            if (oldTime.getMenCount() + 1 >= 100) {
                                Toast.makeText(getContext(), "周期暂不能设置超过100天您否记错了", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // Index state - 1 only has its menCount raised, so its unchanged start is
                        // the key. Indices from state onward only have their start moved, so the
                        // old start is saved first and used as the key.
                        for (int i = 0; i < listStr.size(); i++) {
                            MenstruationTime menstruationTime = listStr.get(i);
                            if (state != 0) {
                                if (i == state - 1) {
                                    menstruationTime.setMenCount(menstruationTime.getMenCount() + 1);
                                    menstrualDao.updateAllByStartTime(menstruationTime.getStartTime(), menstruationTime);
                                }
                            }
                            if (i >= state) {
                                String oldTime = menstruationTime.getStartTime();
                                menstruationTime.setStartTime(DataUtil.getDateStr(menstruationTime.getStartTime(), 1, true));
                                menstrualDao.updateAllByStartTime(oldTime, menstruationTime);
                            }
                        }

                        // d4 is the image this class uses for an unmarked icon. setData below
                        // recomputes both flags and icons from the edited records.
                        imageYstart.setImageResource(R.drawable.d4);
                    } else {
                        // 选中日期晚于所有经期的开始日期
                        if (state == -1 && listStr.size() > 0) {
                            MenstruationTime lastTime = listStr.get(listStr.size() - 1);
                            // The difference is the days from the last start to pickTime. A new
                            // period is recorded only when pickTime lies past the last record's
                            // cycle days; otherwise the last start is moved instead.
                            if (DataUtil.compareDate(lastTime, pickTime) > lastTime.getCycle()) {
                                // Gaps under 18 days are treated as doubtful. With two or more
                                // records, the user picks which of the last two starts was the
                                // real previous one.
                                if (DataUtil.compareDate(lastTime, pickTime) < 18) {
                                    // With a single record there is nothing to choose between, so
                                    // the new period is appended at once. Example: a last start 16
                                    // days before pickTime with cycle 7 gets menCount 16, and the
                                    // new record starts on pickTime with re and num.
                                    if (listStr.size() < 2) {
                                        MenstruationTime mentStri = new MenstruationTime();
                                        lastTime.setMenCount(DataUtil.compareDate(lastTime.getStartTime(), pickTime));
                                        mentStri.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                        mentStri.setMenCount(re);
                                        mentStri.setCycle(num);
                                        listStr.add(mentStri);
                                        menstrualDao.save(mentStri);
                                        menstrualDao.updateAllByStartTime(lastTime.getStartTime(), lastTime);

                                    } else {
                                        // 让用户选择上次经期的开始日期
                                        ShowDialog dialog = new ShowDialog(getActivity(), new Handler() {
                                            @SuppressLint("HandlerLeak")
                                            @Override
                                            public void handleMessage(Message msgs) {
                                                MenstruationTime mentStri;
                                                // tv_no carries the second-to-last start. The last
                                                // start is taken as a false one, so it moves to
                                                // pickTime and the record before it absorbs the gap.
                                                // Example: a gap of 12 turns that record's menCount
                                                // of 28 into 40.
                                                if (msgs.what == R.id.tv_no) {
                                                    if (listStr.size() > 0) {
                                                        mentStri = listStr.get(listStr.size() - 1);
                                                        if (listStr.size() > 1) {
                                                            MenstruationTime oldStar = listStr.get(listStr.size() - 2);
                                                            int cha = DataUtil.compareDate(mentStri, pickTime);
                                                            oldStar.setMenCount(oldStar.getMenCount() + cha);
                                                            menstrualDao.updateAllByStartTime(oldStar.getStartTime(), oldStar);
                                                        }
                                                        String starTime = mentStri.getStartTime();
                                                        mentStri.setStartTime(pickTime.toString("yyyy-MM-dd"));

                                                        menstrualDao.updateAllByStartTime(starTime, mentStri);
                                                    }
                                                    setData();
                                                }
                                                // tv_yes carries the last start, meaning it was
                                                // real, so a new record is appended exactly as in
                                                // the single-record case.
                                                if (msgs.what == R.id.tv_yes) {

                                                    mentStri = new MenstruationTime();
                                                    lastTime.setMenCount(DataUtil.compareDate(lastTime.getStartTime(), pickTime));
                                                    mentStri.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                                    mentStri.setMenCount(re);
                                                    mentStri.setCycle(num);
                                                    listStr.add(mentStri);
                                                    menstrualDao.save(mentStri);
                                                    menstrualDao.updateAllByStartTime(lastTime.getStartTime(), lastTime);
                                                    setData();
                                                }
                                            }
                                        });

                                        View view = View.inflate(getActivity(), R.layout.dialog_yima_sol, null);
                                        TextView tv_message = view.findViewById(R.id.tv_message);
                                        TextView tv_title = view.findViewById(R.id.tv_title);
                                        TextView tv_no = view.findViewById(R.id.tv_no);
                                        TextView tv_yes = view.findViewById(R.id.tv_yes);
                                        view.findViewById(R.id.iv_del).setVisibility(View.VISIBLE);
                                        // The button labels are the two candidate start dates.
                                        // This branch needs at least two records, so index size()
                                        // - 2 is valid.
                                        tv_yes.setText(listStr.get(listStr.size() - 1).getStartTime());
                                        tv_no.setText(listStr.get(listStr.size() - 2).getStartTime());
                                        tv_title.setText("提示");
                                        tv_message.setText("由于今天距离上次月经周期过短,请选择上次的月经期时间.\n" +
                                                "(如果时间都不对,请到设置页面重新设置)");

                                        dialog.createDialog(view, new int[]{R.id.tv_yes, R.id.tv_no, R.id.iv_del}, 3);
                                        // Returns before the shared setData at the end of the
                                        // case; the dialog's handler does the refresh once a
                                        // button is chosen.
                                        return;
                                    }
                                } else {
                                    // A gap of 18 days or more is taken as a new period without
                                    // asking.
                                    MenstruationTime mentStri = new MenstruationTime();
                                    lastTime.setMenCount(DataUtil.compareDate(lastTime.getStartTime(), pickTime));
                                    mentStri.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                    mentStri.setMenCount(re);
                                    mentStri.setCycle(num);
                                    listStr.add(mentStri);
                                    menstrualDao.save(mentStri);
                                    menstrualDao.updateAllByStartTime(lastTime.getStartTime(), lastTime);
                                }
                            } else if (listStr.size() > 0) {
                                // 仍在最近一次经期内，把最近一次经期的开始日期移到选中日期
                                MenstruationTime mentStri = listStr.get(listStr.size() - 1);
                                if (listStr.size() > 1) {
                                    MenstruationTime oldStar = listStr.get(listStr.size() - 2);
                                    int cha = DataUtil.compareDate(mentStri, pickTime);
                                    oldStar.setMenCount(oldStar.getMenCount() + cha);
                                    menstrualDao.updateAllByStartTime(oldStar.getStartTime(), oldStar);
                                }
                                // The old start is captured before setStartTime so
                                // updateAllByStartTime can still find the row by it.
                                String starTime = mentStri.getStartTime();
                                mentStri.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                menstrualDao.updateAllByStartTime(starTime, mentStri);
                            }
                        } else {
                            //不是大于例假最后开始那一天的时候
                            if (oldStateStartIndex < 0) {
                                //向前找不到月经期 直接修改这一次例假期
                                int cha = DataUtil.compareDate(pickTime, listStr.get(state));
                                for (int i = state; i < listStr.size(); i++) {
                                    MenstruationTime mentStri = listStr.get(i);
                                    String oldTime = mentStri.getStartTime();
                                    if (i == state) {
                                        mentStri.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                    } else {
                                        mentStri.setStartTime(DataUtil.getDateStr(mentStri.getStartTime(), cha, false));
                                    }

                                    menstrualDao.updateAllByStartTime(oldTime, mentStri);
                                }

                            } else {
                                if (beforeOldStateStartIndex < 0) {
                                    //可以向前找到一次月经期
                                    int daysSincePrevious = DataUtil.compareDate(listStr.get(oldStateStartIndex), pickTime);
                                    int daysToStart = DataUtil.compareDate(pickTime, listStr.get(state));
                                    // The branch depends on whether pickTime lies past the
                                    // previous record's cycle value. If it does, the previous
                                    // record's menCount shrinks by daysToStart and later starts shift by
                                    // daysToStart. If not, the previous start itself moves to pickTime
                                    // and later starts shift by daysSincePrevious.
                                    if (daysSincePrevious > listStr.get(oldStateStartIndex).getCycle()) {
                                        for (int i = oldStateStartIndex; i < listStr.size(); i++) {
                                            MenstruationTime mentStri = listStr.get(i);
                                            String oldTime = mentStri.getStartTime();
                                            if (i == oldStateStartIndex) {
                                                mentStri.setMenCount(mentStri.getMenCount() - daysToStart);
                                            } else {
                                                mentStri.setStartTime(DataUtil.getDateStr(mentStri.getStartTime(), daysToStart, false));
                                            }
                                            menstrualDao.updateAllByStartTime(oldTime, mentStri);
                                        }
                                    } else {
                                        for (int i = oldStateStartIndex; i < listStr.size(); i++) {
                                            MenstruationTime mentStri = listStr.get(i);
                                            String oldTime = mentStri.getStartTime();
                                            if (i == oldStateStartIndex) {
                                                mentStri.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                            } else {
                                                mentStri.setStartTime(DataUtil.getDateStr(mentStri.getStartTime(), daysSincePrevious, true));
                                            }
                                            menstrualDao.updateAllByStartTime(oldTime, mentStri);
                                        }
                                    }


                                } else {
                                    //可以向前找到两次月经期
                                    int daysSincePrevious = DataUtil.compareDate(listStr.get(oldStateStartIndex), pickTime);
                                    int daysToStart = DataUtil.compareDate(pickTime, listStr.get(state).getStartTime());
                                    if (daysSincePrevious > listStr.get(oldStateStartIndex).getCycle()) {
                                        // This mirrors the short-gap prompt above. The no button
                                        // keeps the record two back, lengthening it by daysSincePrevious
                                        // and moving the previous start to pickTime. The yes
                                        // button keeps the previous start and shortens its
                                        // menCount by daysToStart.
                                        if (daysSincePrevious < 18) {
                                            // Copied into finals so the anonymous handler can
                                            // capture them. daysSincePrevious and daysToStart are
                                            // already effectively final.
                                            final int finalBeforeIndex = beforeOldStateStartIndex;
                                            final int finalOldIndex = oldStateStartIndex;
                                            // 让用户选择上次经期的开始日期
                                            ShowDialog dialog = new ShowDialog(getActivity(), new Handler() {
                                                @Override
                                                public void handleMessage(Message msgs) {
                                                    if (msgs.what == R.id.tv_no) {
                                                        // The earliest record lengthens, the previous start
                                                        // moves to pickTime, and later starts move later by
                                                        // the same amount, so the gaps after pickTime keep
                                                        // their lengths. Example: daysSincePrevious 12 turns
                                                        // the earliest record's menCount of 28 into 40.
                                                        for (int i = finalBeforeIndex; i < listStr.size(); i++) {
                                                            MenstruationTime mentStri = listStr.get(i);
                                                            String oldTime = mentStri.getStartTime();
                                                            if (i == finalBeforeIndex) {
                                                                mentStri.setMenCount(mentStri.getMenCount() + daysSincePrevious);
                                                            } else if (i == finalOldIndex) {
                                                                mentStri.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                                            } else {
                                                                mentStri.setStartTime(DataUtil.getDateStr(mentStri.getStartTime(), daysSincePrevious, true));
                                                            }
                                                            menstrualDao.updateAllByStartTime(oldTime, mentStri);
                                                        }

                                                        setData();

                                                    }
                                                    if (msgs.what == R.id.tv_yes) {

                                                        // Keeps the previous start. Its menCount shrinks by
                                                        // daysToStart, and the record at state and the later
                                                        // ones move earlier so the record at state starts on
                                                        // pickTime.
                                                        for (int i = finalOldIndex; i < listStr.size(); i++) {
                                                            MenstruationTime mentStri = listStr.get(i);
                                                            String oldTime = mentStri.getStartTime();
                                                            if (i == finalOldIndex) {
                                                                mentStri.setMenCount(mentStri.getMenCount() - daysToStart);
                                                            } else {
                                                                mentStri.setStartTime(DataUtil.getDateStr(mentStri.getStartTime(), daysToStart, false));
                                                            }
                                                            menstrualDao.updateAllByStartTime(oldTime, mentStri);
                                                        }
                                                        setData();
                                                    }
                                                }
                                            });

                                            View view = View.inflate(getActivity(), R.layout.dialog_yima_sol, null);
                                            TextView tv_message = view.findViewById(R.id.tv_message);
                                            TextView tv_title = view.findViewById(R.id.tv_title);
                                            TextView tv_no = view.findViewById(R.id.tv_no);
                                            TextView tv_yes = view.findViewById(R.id.tv_yes);
                                            view.findViewById(R.id.iv_del).setVisibility(View.VISIBLE);

                                            // The no button shows the start two back and the yes
                                            // button the previous start, matching what each branch
                                            // of the handler keeps.
                                            tv_no.setText(listStr.get(beforeOldStateStartIndex).getStartTime());
                                            tv_yes.setText(listStr.get(oldStateStartIndex).getStartTime());
                                            tv_title.setText("提示");
                                            tv_message.setText("由于今天距离上次月经周期过短,请选择上次的月经期时间.\n" +
                                                    "(如果时间都不对,请到设置页面重新设置)");

                                            dialog.createDialog(view, new int[]{R.id.tv_yes, R.id.tv_no, R.id.iv_del}, 3);
                                            return;
                                        } else {
                                            // At 18 or more days after the previous start,
                                            // pickTime is taken as the start of the record at
                                            // state without asking. It is the same edit as the
                                            // dialog's yes choice.
                                            for (int i = oldStateStartIndex; i < listStr.size(); i++) {
                                                MenstruationTime mentStri = listStr.get(i);
                                                String oldTime = mentStri.getStartTime();
                                                if (i == oldStateStartIndex) {
                                                    mentStri.setMenCount(mentStri.getMenCount() - daysToStart);
                                                } else {
                                                    mentStri.setStartTime(DataUtil.getDateStr(mentStri.getStartTime(), daysToStart, false));
                                                }
                                                menstrualDao.updateAllByStartTime(oldTime, mentStri);
                                            }
                                        }
                                    } else {
                                        // pickTime falls within the previous record's period days,
                                        // so the previous start moves to pickTime. The record
                                        // before it lengthens by daysSincePrevious, and later
                                        // starts move later by the same amount.
                                        for (int i = beforeOldStateStartIndex; i < listStr.size(); i++) {
                                            MenstruationTime mentStri = listStr.get(i);
                                            String oldTime = mentStri.getStartTime();
                                            if (i == beforeOldStateStartIndex) {
                                                mentStri.setMenCount(mentStri.getMenCount() + daysSincePrevious);
                                            } else if (i == oldStateStartIndex) {
                                                mentStri.setStartTime(pickTime.toString("yyyy-MM-dd"));
                                            } else {
                                                mentStri.setStartTime(DataUtil.getDateStr(mentStri.getStartTime(), daysSincePrevious, true));
                                            }
                                            menstrualDao.updateAllByStartTime(oldTime, mentStri);
                                        }
                                    }
                                }
                            }

                        }
                    }

                } else {
                    // 从后往前找到开始日期不早于选中日期的经期
                    int stopIndex = -1;

                    // Scans from the end, so stopIndex is the latest record whose start is on or
                    // before pickTime.
                    for (int i = listStr.size() - 1; i >= 0; i--) {
                        if (DataUtil.compareDate(pickTime, listStr.get(i)) <= 0) {
                            stopIndex = i;
                            break;
                        }
                    }

                    // No record starts by pickTime, so there is no period to end; the toast
                    // repeats the length rule.
                    if (stopIndex == -1) {
                        Toast.makeText(context, "月经期不得低于2天以及大于15天", Toast.LENGTH_LONG).show();
                        return;
                    }
                    MenstruationTime comparEntity = listStr.get(stopIndex);
                    // Undoing an end: the question asked whether the period is still going, so the
                    // period gains a day. Example: cycle 5 becomes 6. The change is refused once
                    // cycle is already above 15.
                    if (isYmstop) {
                        int comparEntityCycle = comparEntity.getCycle();
                        if (comparEntityCycle > 15) {
                            Toast.makeText(context, "月经期不得低于2天以及大于15天", Toast.LENGTH_LONG).show();
                            return;
                        }
                        imageYstop.setImageResource(R.drawable.d4);
                        comparEntity.setCycle(comparEntityCycle + 1);
                        menstrualDao.updateAllByStartTime(comparEntity.getStartTime(), comparEntity);

                    } else {
                        // dxDate counts days from the start to pickTime. The period includes both
                        // days, so cycle becomes dxDate + 1; for example, 4 days after the start
                        // gives 5. A pickTime on the start day itself, or more than 15 days after
                        // it, is refused.
                        int dxDate = DataUtil.compareDate(comparEntity.getStartTime(), pickTime);
                        if (dxDate < 1 || dxDate > 15) {
                            Toast.makeText(context, "月经期不得低于2天以及大于15天", Toast.LENGTH_LONG).show();
                            return;
                        }
                        comparEntity.setCycle(dxDate + 1);
                        menstrualDao.updateAllByStartTime(comparEntity.getStartTime(), comparEntity);

                    }
                }

                // Reloads settings and records, redraws, and then asks UserManager to upload. It
                // is reached only by edits that did not return early.
                setData();
                UserManager.uploadAllIfNeeded(true, null);

        }
    }


    /**
     * Runs after a page change. It keeps the day-of-month of the old pickTime, takes the adapter's
     * date and grid for the new page, and selects each cell with that day number; onClickItem
     * ignores cells with blank titles. If none match, as for the 31st in a 30-day month,
     * currentPostIndex stays -1.
     */
    private void refreshMonth() {
        currentPostIndex = -1;
        int day = pickTime.getDayOfMonth();
        pickTime = adapter.getCurrentPickTime();
        listdata = adapter.getCurrentListData();
        for (int i = 0; i < listdata.size(); i++) {
            if (day == listdata.get(i).getLocalDate().getDayOfMonth()) {
                onClickItem(i);
            }

        }

    }

    /**
     * Returns a phase code that setNewState uses: 0 for period days, 3 for the day 14 days before
     * the next start, 1 for the other days with 10 to 19 days left, and 2 for the rest. A null
     * date gives 0.
     */
    private int getState(LocalDate date) {
        if (date == null) {
            return 0;
        }
        MenstruationTime menstrualTime = null;
        // The record containing date is the one before the first record that starts after it. A
        // date before every start uses the first record, and a date after every start uses the
        // last.
        for (int i = 0; i < listStr.size(); i++) {
            MenstruationTime currTime = listStr.get(i);

            if (DataUtil.compareDate(date, currTime) > 0) {
                if (i != 0) {
                    menstrualTime = listStr.get(i - 1);
                } else {
                    menstrualTime = listStr.get(0);
                }
                break;
            }
        }
        if (listStr.size() > 0) {
            if (menstrualTime == null) {
                menstrualTime = listStr.get(listStr.size() - 1);
            }
        }

        String finalDate = menstrualTime.getStartTime();
        int getMenCount = menstrualTime.getMenCount();
        int getCycle = menstrualTime.getCycle();

        // On or past the end of the last record's span (its start plus menCount), the anchor
        // becomes that end date and the default re and num apply, so predictions repeat from
        // there.
        MenstruationTime lastTime = listStr.get(listStr.size() - 1);
        String endDate = DataUtil.getDateStr(lastTime.getStartTime(), lastTime.getMenCount(), true);
        if (DataUtil.compareDate(endDate, date) >= 0) {
            finalDate = endDate;
            getMenCount = re;
            getCycle = num;
        }
        // Before the first start, the first record stays the anchor but the default lengths re and
        // num apply.
        if (DataUtil.compareDate(listStr.get(0), date) < 0) {
            getMenCount = re;
            getCycle = num;
        }
        int state;

        // daysBetween(date, finalDate) is negative when date comes after the anchor. The loops
        // fold it into 1..menCount, with 0 mapped to menCount, so cha is the days left until the
        // next start. Example: 3 days after a start with menCount 28 gives -3, then 25; the start
        // day itself gives 28.
        int cha = Days.daysBetween(date, LocalDate.parse(finalDate, DateTimeFormat.forPattern("yyyy-MM-dd"))).getDays();
        // 把天数差折算到一个周期之内
        while (cha > getMenCount) {
            cha = cha % getMenCount;
        }
        while (cha < 0) {
            cha = cha + getMenCount;
        }
        if (cha == 0) {
            cha = getMenCount;
        }

        // With menCount 28 and cycle 7: cha 28 to 22 gives 0, 21 and 20 give 2, 19 to 10 give 1
        // except 14, which gives 3, and 9 to 1 give 2. The cha == 14 test comes before the 10 to
        // 19 range, which is why that day gets its own code.
        if (cha < getMenCount + 1 && cha > getMenCount - getCycle) {
            state = 0;
        } else if (cha == 14) {
            state = 3;
        } else if (cha < getMenCount - getCycle + 1 && cha > 19) {
            state = 2;
        } else if (cha < 20 && cha > 9) {
            state = 1;
        } else if (cha < 10 && cha > 0) {
            state = 2;
        } else {
            state = 0;
        }
        return state;
    }

    /**
     * Registers this fragment for the header, paging and start/stop icons, and routes adapter taps
     * to onClickItem. The today icon calls it again after rebuilding the grid.
     */
    private void initClicks() {
        leftSet.setOnClickListener(this);
        ivUp.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        imageYstart.setOnClickListener(this);
        imageYstop.setOnClickListener(this);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItem(position);
            }
        });
    }


    /**
     * Builds the screen in dependency order: records and settings, then views and the adapter,
     * then the data that needs both, then selection of today's cell. An exception stops the
     * remaining steps and is only printed.
     */
    @Override
    public void initLazy() {
        try {
            initInsetData();
            initView();

            initDatas();

            setBottomText();
            initClicks();
            for (int i = 0; i < listdata.size(); i++) {
                if (listdata.get(i).isToday()) {
                    onClickItem(i);
                }
            }

            // The callback returns early if the activity is finishing or destroyed, or if App has
            // no instance. An empty or null result hides the notice icon.
            TextFetcher.load("https://files.example/notice/home_notice.html", adUrl -> {
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                if (App.getInstance() == null) {
                    return;
                }

                if (adUrl == null || adUrl.isEmpty()) {
                    iv_ad.setVisibility(View.GONE);
                    return;
                }
                iv_ad.setVisibility(View.VISIBLE);

                // Whether a notice was seen is stored in preferences with the notice address as
                // both key and value. A missing entry shows s2; opening the notice stores the
                // entry, switches to s1 and opens the web view screen.
                boolean newNotice = PreferenceHelper.getString(App.getInstance(), adUrl) == null;
                if (newNotice) {
                    iv_ad.setImageResource(R.mipmap.s2);
                } else {
                    iv_ad.setImageResource(R.mipmap.s1);
                }
                iv_ad.setOnClickListener(view -> {
                    iv_ad.setImageResource(R.mipmap.s1);
                    PreferenceHelper.putString(App.getInstance(), adUrl, adUrl);
                    startActivity(new Intent(getContext(), WebViewActivity.class).putExtra("url", adUrl));

                });


            });
            // Sets the banner from the flag that initInsetData computed.
            findViewById(R.id.cl_home_ad_4).setVisibility(isShowBianJiButton?View.VISIBLE:View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects a cell and redraws around it; cells with blank titles are ignored. setBottomText
     * also runs initDatas through getcudayAiaiData, so the grid, flags and status are rebuilt
     * before the checks below.
     */
    private void onClickItem(int position) {
        if (listdata.get(position).getTitle().trim().isEmpty()) {
            return;
        }
        currentPostIndex = position;
        //点击某一项时定位到具体某一天
        pickTime = listdata.get(position).getLocalDate();
        setBottomText();

        setState(pickTime);

        // The first test is true when pickTime is after today. The second is true when pickTime is
        // more than re - num days before firstSettingTime: with re 28 and num 7, 22 days before
        // hides the prompt, while 21 days before still shows it.
        if (DataUtil.compareDate(new LocalDate(), pickTime) > 0 || DataUtil.compareDate(firstSettingTime, pickTime) < -(re - num)) {
            llMtCome.setVisibility(View.GONE);
        } else {
            llMtCome.setVisibility(View.VISIBLE);
        }
        // Same threshold from the other side. desc2, which opens the period settings screen with
        // request 1001, shows only for those early dates.
        if (DataUtil.compareDate(firstSettingTime, pickTime) >= -(re - num)) {
            desc2.setVisibility(View.GONE);
        } else {
            desc2.setVisibility(View.VISIBLE);
            desc2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent().setClass(context, MenstruationActivity.class), 1001);
                }
            });
        }
        // The today icon jumps back to today, so it is hidden when today is already picked.
        if (Days.daysBetween(new LocalDate(), pickTime).getDays() == 0) {
            today.setVisibility(View.INVISIBLE);
        } else {
            today.setVisibility(View.VISIBLE);
        }
        setYuCiState();
        // Future dates can't be marked, so the start and stop controls are swapped for the
        // return-to-today layout.
        if (Days.daysBetween(new LocalDate(), pickTime).getDays() > 0) {
            llShouyeS1.setVisibility(View.GONE);
            llReturnToday.setVisibility(View.VISIBLE);
        } else {
            llReturnToday.setVisibility(View.GONE);
            llShouyeS1.setVisibility(View.VISIBLE);
            isYmstart = false;
            isYmstop = false;
            imageYstart.setImageResource(R.drawable.d4);
            imageYstop.setImageResource(R.drawable.d4);
            // A day counts as a start when it equals a record's start, and as an end when it is
            // cycle - 1 days after that start. Example: with cycle 5, the fifth day flags the stop
            // icon. The loop stops at the first record that matches either way.
            for (int i = 0; i < listStr.size(); i++) {
                MenstruationTime startDate = listStr.get(i);
                if (DataUtil.compareDate(startDate, pickTime) == 0) {
                    imageYstart.setImageResource(R.drawable.d3);
                    isYmstart = true;
                    break;
                }
                if (DataUtil.compareDate(startDate, pickTime) - (startDate.getCycle() - 1) == 0) {
                    imageYstop.setImageResource(R.drawable.d3);
                    isYmstop = true;
                    break;
                }

            }

        }
        // Redraws the grid with the new selected position.
        adapter.refreshCurrentNoInitData(currentPostIndex);
    }

    /**
     * daysToNext counts days until the next phase-0 day, searching up
     * to 2 * re - 1 days ahead. If pickTime is already in phase 0, it first skips past the current
     * run.
     */
    private void setNewState() {
        int daysToNext = 0;
        // Outside a period, the scan looks up to 2 * re - 1 days ahead for the first phase-0 day.
        // If none is found, state4 keeps the text setState wrote.
        if (getState(pickTime) != 0) {
            for (int i = 1; i < re * 2; i++) {
                if (getState(pickTime.plusDays(i)) == 0) {
                    daysToNext = i;
                    pickTime.plusDays(i);
                    state4.setText("距下次经期还有" + daysToNext + "天");
                    break;
                }
            }
        } else {
            // Inside a period, daysToPeriodEnd is the first day ahead that is not phase 0, and the
            // search for the next phase-0 day starts from there. Example with re 28 and a 7-day
            // period: on its third day the period ends 5 days ahead, the next period is 21 days
            // beyond that, and the text shows 26.
            int daysToPeriodEnd = 0;
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.plusDays(i)) != 0) {
                    daysToPeriodEnd = i;
                    break;
                }
            }
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.plusDays(i + daysToPeriodEnd)) == 0) {
                    daysToNext = i + daysToPeriodEnd;
                    pickTime.plusDays(i + daysToPeriodEnd);
                    state4.setText("距下次经期还有" + daysToNext + "天");
                    break;
                }
            }
        }

        // state2 becomes the 1-based day within the current phase: the number of steps back to the
        // first day whose phase differs, with phases 1 and 3 counted as one. Example: on the third
        // day of a phase-2 run, the third step back leaves the run, giving 3. No change found
        // within re - 1 steps leaves 0.
        int daysBack = 0;
        if (getState(pickTime) == 0) {
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.minusDays(i)) != 0) {
                    daysBack = i;
                    break;
                }
            }
            state2.setText(daysBack + "");
        } else if (getState(pickTime) == 1) {
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.minusDays(i)) != 1 && getState(pickTime.minusDays(i)) != 3) {
                    daysBack = i;
                    break;
                }
            }
            state2.setText(daysBack + "");
        } else if (getState(pickTime) == 2) {
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.minusDays(i)) != 2) {
                    daysBack = i;
                    break;
                }
            }
            state2.setText(daysBack + "");

        } else if (getState(pickTime) == 3) {
            for (int i = 1; i < re; i++) {
                if (getState(pickTime.minusDays(i)) != 1 && getState(pickTime.minusDays(i)) != 3) {
                    daysBack = i;
                    break;
                }
            }
            state2.setText(daysBack + "");

        }
    }

    /**
     * Writes the status texts for setPick from the record that contains it. cha is the days since
     * that record's start, folded into 0..menCount-1. setNewState runs at the end of each branch
     * and overwrites state2, and state4 when its scan finds the next period.
     */
    private void setState(LocalDate setPick) {

        MenstruationTime menstrualTime = null;
        // Same search as getState, but it compares parsed LocalDate values. A date before the
        // first start uses the first record, and one after every start uses the last.
        for (int i = 0; i < listStr.size(); i++) {
            LocalDate currTime = LocalDate.parse(listStr.get(i).getStartTime(), DateTimeFormat.forPattern("yyyy-MM-dd"));
            if (currTime.compareTo(setPick) > 0) {
                if (i != 0) {
                    menstrualTime = listStr.get(i - 1);
                } else {
                    menstrualTime = listStr.get(0);
                }
                break;
            }
        }
        if (listStr != null && listStr.size() > 0) {
            if (menstrualTime == null) {
                menstrualTime = listStr.get(listStr.size() - 1);
            }
        }

        int getMenCount = menstrualTime.getMenCount();
        int getCycle = menstrualTime.getCycle();

        int cha = DataUtil.compareDate(menstrualTime.getStartTime(), setPick);

        // The month title follows the pickTime field rather than setPick; both callers pass
        // pickTime.
        tvTime.setText(pickTime.toString("yyyy年MM月"));
        // 把天数差折算到一个周期之内
        while (cha < 0) {
            cha = cha + getMenCount;
        }
        while (cha >= getMenCount) {
            cha = cha - getMenCount;
        }

        // The "AGE" preference, true by default, chooses between the phase advice texts with
        // ll_show_day shown and the plainer texts with it hidden.
        boolean showTip = PreferenceHelper.getBoolean(getContext(), "AGE", true);
        if (showTip){
            tv_pailuanri_tip.setVisibility(View.VISIBLE);
        }else {
            tv_pailuanri_tip.setVisibility(View.GONE);
        }

        // Period days. With menCount 28 and cycle 7, cha 0 to 6 shows day 1 to 7, and state4
        // counts 28 - cha days to the next start.
        if (cha < getCycle && cha >= 0) {
            state1.setText("第" + String.valueOf(cha + 1) + "天");
            state1.setTextColor(Color.parseColor("#FF7590"));
            state1.setBackgroundResource(R.drawable.b5);

            state2.setText(cha + 1 + "");

            if (showTip) {
                state3.setText("月经期: 不宜同房");
                findViewById(R.id.ll_show_day).setVisibility(View.VISIBLE);
            } else {
                state3.setText("月经期: 第" + (cha + 1) + "天");
                findViewById(R.id.ll_show_day).setVisibility(View.GONE);
            }
            state4.setText("距下次经期还有" + (getMenCount - cha) + "天");

            setNewState();
        } else if (cha < getMenCount - 14 - 5 && cha >= getCycle) {
            state1.setText("第" + String.valueOf(cha + 1 - getCycle) + "天");
            state1.setTextColor(Color.parseColor("#A5D891"));
            state1.setBackgroundResource(R.drawable.b2);

            if (showTip) {
                state3.setText("安全期：怀孕几率低≥5\t");
                findViewById(R.id.ll_show_day).setVisibility(View.VISIBLE);
            } else {
                state3.setText(
                    "月经来了走了及时修改"
                );
                findViewById(R.id.ll_show_day).setVisibility(View.GONE);
            }
            state4.setText("距下次经期还有" + (getMenCount - cha) + "天");

            setNewState();

        } else if (cha < getMenCount - 14 + 5 && cha >= getMenCount - 14 - 5) {
            state1.setText("第" + String.valueOf(cha + 1 - (getMenCount - 14 - 5)) + "天");
            state1.setTextColor(Color.parseColor("#9F5F9F"));
            state1.setBackgroundResource(R.drawable.b4);

            if (showTip) {
                state3.setText("易孕期：怀孕几率高\t");
                findViewById(R.id.ll_show_day).setVisibility(View.VISIBLE);
            } else {
                state3.setText(
                    "月经来了走了及时修改"
                );
                findViewById(R.id.ll_show_day).setVisibility(View.GONE);
            }
            state4.setText("距下次经期还有" + (getMenCount - cha) + "天");
            setNewState();
        } else if (cha < getMenCount && cha >= getMenCount - 14 - 5 + 1) {
            state1.setText("第" + String.valueOf(cha + 1 - (getMenCount - 14 + 5)) + "天");
            state1.setTextColor(Color.parseColor("#A5D891"));
            state1.setBackgroundResource(R.drawable.b2);

            if (showTip) {
                state3.setText("安全期：怀孕几率低≥5\t");
                findViewById(R.id.ll_show_day).setVisibility(View.VISIBLE);
            } else {
                state3.setText(
                    "月经来了走了及时修改"
                );
                findViewById(R.id.ll_show_day).setVisibility(View.GONE);
            }
            state4.setText("距下次经期还有" + (getMenCount - cha) + "天");

            setNewState();

        }

    }

    /**
     * 初始化经期数据
     */
    public void initInsetData() {
        // num and re are parsed from strings, so a non-numeric stored value throws
        // NumberFormatException.
        MenstrualPeriod menstrualPeriod = LitePal.findFirst(MenstrualPeriod.class);
        menstrualDao = MenstruationTimeRepository.getInstance();
        LocalDate localDate = new LocalDate();
        if (menstrualPeriod == null) {
            // Without settings, the record seeded below starts on pickTime's date, so pickTime has
            // to be set first; onViewCreated does that.
            firstSettingTime = pickTime == null ? "" : pickTime.toString("yyyy-MM-dd");
            re = 28;
            num = 7;
        } else {
            firstSettingTime = menstrualPeriod.getStartTime();
            num = Integer.parseInt(menstrualPeriod.getNum());
            re = Integer.parseInt(menstrualPeriod.getRe());
        }

        listStr = menstrualDao.findAll();
        MenstruationTime menstruationTime = new MenstruationTime();
        // An empty repository gets one record built from the settings, so the code below and the
        // searches elsewhere always have a last record.
        if (listStr.size() <= 0) {
            menstruationTime.setStartTime(firstSettingTime);
            menstruationTime.setMenCount(re);
            menstruationTime.setCycle(num);
            menstrualDao.save(menstruationTime);
            listStr.add(menstruationTime);
        } else {
            menstruationTime = listStr.get(listStr.size() - 1);
        }

        //这里是处理与今天和上次月经距离时间的数值判断
        String currDate = DataUtil.getDateStr(menstruationTime.getStartTime(), menstruationTime.getMenCount(), true);

        // cha is the days from that predicted start to today.
        int cha = DataUtil.compareDate(currDate, localDate);

        // Once the predicted start has arrived, records spaced re days apart are appended until
        // the last one's span covers today. Example: with a predicted start 40 days ago and re 28,
        // etCha is 2, so records start 40 and 12 days ago and the next predicted start is 16 days
        // ahead.
        if (cha >= 0) {
            int addMen = re;

            // 需要补充生成的周期数
            int etCha = cha / addMen + 1;

            for (int i = 0; i < etCha; i++) {
                MenstruationTime menstrualTime = new MenstruationTime();
                menstrualTime.setStartTime(currDate);
                menstrualTime.setCycle(num);
                menstrualTime.setMenCount(re);
                menstrualDao.save(menstrualTime);
                listStr.add(menstrualTime);
                currDate = DataUtil.getDateStr(currDate, addMen, true);
            }
        }

        // Looks up records by the current year as text. The loop walks backwards so removing an
        // item doesn't shift the indices still to be visited.
        List<MenstruationTime> list = menstrualDao.findByStartTime(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        for (int i = list.size() - 1; i >= 0; i--) {
            MenstruationTime menstruationTime1 = list.get(i);
            String endDate = DataUtil.getDateStr(menstruationTime1.getStartTime(), menstruationTime1.getMenCount(), true);
            // Drops records whose span (start plus menCount) ends after today, keeping only cycles
            // that have already finished.
            if (DataUtil.compareDate(new LocalDate(), endDate) > 0) {
                list.remove(i);
            }
        }
        if (list.isEmpty()) {
            isShowBianJiButton = false;
            currentTopMenstruationTime = null;
            lastCycleText = "上周期正在统计";
        } else {
            // The first remaining record feeds the banner. If its start matches the stored
            // keyTopTipDate, the banner was closed for it earlier and stays hidden.
            currentTopMenstruationTime = list.get(0);
            if (TextUtils.equals(currentTopMenstruationTime.getStartTime(), PreferenceHelper.getString(context, PreferenceHelper.keyTopTipDate))) {
                isShowBianJiButton= false;
                currentTopMenstruationTime = null;
            } else {
                 // The finished cycle's menCount is compared with re. Example: 31 against 28 adds
                 // a "delayed by 3 days" note and shows the banner; 28 gives the normal text and
                 // no banner.
                 int cycle = currentTopMenstruationTime.getMenCount();
                lastCycleText = getString(R.string.text_last_cycle_text_tip, ""+cycle);
                if (cycle > re) {
                    isShowBianJiButton = true;
                    int cha2 = cycle - re;
                    lastCycleText += "比设置推迟了"+cha2+"天";
                } else if (cycle < re) {
                    isShowBianJiButton = true;
                    int cha2 = re - cycle;
                    lastCycleText += "比设置提前了"+cha2+"天";
                } else {
                    isShowBianJiButton = false;
                    lastCycleText += "月经周期正常！";
                }
            }
        }
    }

    /**
     * Refreshes totalData from the per-day tables for pickTime and renders it. getcudayAiaiData
     * ends with initDatas, so this call also redraws the status and the grid.
     */
    private void setBottomText() {
        getcudayAiaiData();
        showChooseTengtong();
        showChooseLiuliang();
        showChooseYanse();
        showChooseXinqing();

        initRe();
        String text = totalData.getSimpleShowText();
        // When the summary is the no-record text, the button invites adding and the star shows
        // only on today. Otherwise the button invites editing and the star always shows.
        if (text.equals("无记录")) {
            tv_go_fix.setText("去添加");
            if (Days.daysBetween(new LocalDate(), pickTime).getDays() == 0) {
                give_star.setVisibility(View.VISIBLE);

            } else {
                give_star.setVisibility(View.GONE);
            }
        } else {
            give_star.setVisibility(View.VISIBLE);
            tv_go_fix.setText("去修改");
        }
        give_star.setOnClickListener(view -> DataUtil.openAppStore(getContext()));


        tv_content_tip.setText(text);
    }

    /**
     * Binds views and listeners and creates the adapter. initDatas, setState and initClicks use
     * these, so this has to run first.
     */
    private void initView() {
        findViewById(R.id.iv_reward).setOnClickListener(v -> startActivity(new Intent(getContext(), CaclActivity.class)));
        findViewById(R.id.iv_download).setOnClickListener(v -> startActivity(new Intent(getContext(), DownloadActivity.class)));
        findViewById(R.id.layout_intro).setOnClickListener(v -> startActivity(new Intent(getContext(), IntroductActivity.class)));

        iv_ad = findViewById(R.id.iv_ad);
        desc2 = findViewById(R.id.desc2);
        tv_display = findViewById(R.id.tv_display);
        tv_pailuanri_tip = findViewById(R.id.tv_pailuanri_tip);
        iv_bianji_tip = findViewById(R.id.iv_bianji_tip);
        iv_bianji_tip.setOnClickListener(v -> showCheckCycleDialog());
        findViewById(R.id.modify).setOnClickListener(v -> showCheckCycleDialog());
        // Closing the banner stores the shown record's start, which initInsetData checks on later
        // loads. With no record shown the tap does nothing.
        findViewById(R.id.iv_top_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // The editor gets pickTime's date as text, or an empty string when pickTime is unset.
        tv_go_fix.setOnClickListener(view -> EditSettingActivity.jumpEditAllSettingActivity(this, pickTime == null ? "" : pickTime.toString("yyyy-MM-dd")));
        ivYuceTip = findViewById(R.id.iv_yuce_tip);
        llMtCome = findViewById(R.id.ll_mt_come);
        today = findViewById(R.id.iv_today);
        // Jumps back to today: it resets pickTime, rebuilds, moves the adapter to today's month,
        // selects the today cell, and registers the click listeners again.
        today.setOnClickListener(view -> {
            pickTime = new LocalDate();
            initDatas();
            adapter.toToday();
            listdata = adapter.getCurrentListData();
            for (int i = 0; i < listdata.size(); i++) {
                if (listdata.get(i).isToday()) {
                    onClickItem(i);
                }
            }
            initClicks();
        });

        llShouyeS1 = findViewById(R.id.ll_shouye_s1);
        llReturnToday = findViewById(R.id.ll_return_today);
        TextView iv_home_risk = findViewById(R.id.iv_home_risk);
        iv_home_risk.setOnClickListener(this);
        leftSet = findViewById(R.id.left_set);
        ivUp = findViewById(R.id.up_local);
        ivNext = findViewById(R.id.next);
        tvTime = findViewById(R.id.time_local);
        state1 = findViewById(R.id.tv_state1);
        state2 = findViewById(R.id.tv_state2);
        state3 = findViewById(R.id.tv_state3);
        state4 = findViewById(R.id.tv_state4);

        imageYstart = findViewById(R.id.image_ystart);
        imageYstop = findViewById(R.id.image_ystop);

        // Loaded only when the static home_book_url was set before this view was built.
        if (!TextUtils.isEmpty(home_book_url)) {
            WebView bookWebView = findViewById(R.id.book_webView);
            bookWebView.setVisibility(View.VISIBLE);
            bookWebView.loadUrl(home_book_url);
        }

        loopViewPager = findViewById(R.id.viewpager);
        adapter = new HomeMonthAdapter(getActivity(), loopViewPager);
        loopViewPager.setAdapter(adapter);

        // After the pager wraps around, the grid is redrawn with no selection.
        loopViewPager.setLoopListener(() -> adapter.refreshCurrentNoInitData(-1));
        loopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // refreshMonth is posted to run 200 ms after the selection instead of inside the
                // callback.
                loopViewPager.postDelayed(() -> refreshMonth(), 200);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        BannerAdHelper.getInstance().showBanner(findViewById(R.id.ad2), 50);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_zhuye, container, false);
    }

    /**
     * Sets context and pickTime, which initInsetData and initView read.
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        pickTime = new LocalDate();
    }

    /**
     * Redraws from fields: the banner, the cycle summary text, the adapter's current month, the
     * status texts and the start/stop flags for pickTime. It does nothing while the fragment is
     * not attached.
     */
    private void initDatas() {
        if (!isAdded()) {
            return;
        }
        findViewById(R.id.cl_home_ad_4).setVisibility(isShowBianJiButton?View.VISIBLE:View.GONE);
        tv_display.setText(lastCycleText);
        tv_top_last_cycle_info.setText(lastCycleText);
        //设置当月数据
        adapter.refreshCurrent();
        adapter.ajustHeight(-1);
        //实例化数据源
        listdata = adapter.getCurrentListData();

        setState(pickTime);

        isYmstart = false;
        isYmstop = false;
        imageYstart.setImageResource(R.drawable.d4);
        imageYstop.setImageResource(R.drawable.d4);
        // Unlike onClickItem, only a start match ends this loop; a stop match lets the scan go on.
        for (int i = 0; i < listStr.size(); i++) {
            MenstruationTime menstruationTime = listStr.get(i);
            if (DataUtil.compareDate(menstruationTime, pickTime) == 0) {
                imageYstart.setImageResource(R.drawable.d3);
                isYmstart = true;
                break;
            }
            if (DataUtil.compareDate(menstruationTime, pickTime) - (menstruationTime.getCycle() - 1) == 0) {
                imageYstop.setImageResource(R.drawable.d3);
                isYmstop = true;
            }
        }
        setYuCiState();

        // The "Switch" preference, true by default, shows or hides the fertile and safe period
        // tips.
        if (getContext() != null) {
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
     * Reloads records from the repository and redraws, keeping the selected grid position.
     */
    public void refreshData() {
        initInsetData();
        initDatas();
        setBottomText();
        adapter.refreshCurrentNoInitData(currentPostIndex);
    }

    /**
     * Hides the ad and the web view for VIP users; for others visibility is left as it is.
     */
    public void refreshVip() {
        if (UserManager.isVip()) {

            findViewById(R.id.ad2).setVisibility(View.GONE);
            findViewById(R.id.book_webView).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Result 110 for request 109 only reloads the love note for pickTime, which also
            // redraws through initDatas.
            if (requestCode == 109 && resultCode == 110) {
                getcudayAiaiData();
            }
            // 1001/111 comes from the period settings screen and from the cycle dialog's confirm
            // button. It reloads everything and uploads, while the editor's refresh codes only
            // redraw the notes and the grid before uploading.
            if (requestCode == 1001 && resultCode == 111) {
                refreshData();
                UserManager.uploadAllIfNeeded(true, null);
            }else if(requestCode == EditSettingActivity.REQUEST_REFRESH_CODE && resultCode == EditSettingActivity.RESULT_REFRESH_CODE){
                setBottomText();
                adapter.refreshCurrentNoInitData(currentPostIndex);
                UserManager.uploadAllIfNeeded(true, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // tvFous is set before the dialog opens so handleMessage knows which icon asked. The
        // question depends on the current flag and offers to undo a mark that is already set.
        switch (view.getId()) {
            case R.id.image_ystart:
                tvFous = 1;
                showDialogProm(isYmstart ? " 今天月经没来吗？" : "今天是月经期第一天吗？", "");
                break;
            case R.id.image_ystop:
                tvFous = 2;
                showDialogProm(isYmstop ? "今天月经没走吗？" : "今天月经走了吗（如没走也可以等本次月经结束在开启）", "");
                break;
            case R.id.iv_home_risk:
                // The risk view reuses the today icon's handler.
                today.performClick();
                break;
            case R.id.left_set:
                startActivityForResult(new Intent().setClass(context, MenstruationActivity.class), 1001);
                break;
            case R.id.next:
                loopViewPager.nextPage();
                break;
            case R.id.up_local:
                loopViewPager.lastPage();
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads num and re from the settings row, then reloads records and redraws; initInsetData
     * reads the same row again.
     */
    public void setData() {
        MenstrualPeriod menstrualPeriod = LitePal.findFirst(MenstrualPeriod.class);
        if (menstrualPeriod == null) {
            re = 28;
            num = 7;
        } else {
            num = Integer.parseInt(menstrualPeriod.getNum());
            re = Integer.parseInt(menstrualPeriod.getRe());
        }
        initInsetData();
        initDatas();
    }

    /**
     * 读取所选日期的爱爱记录
     */
    public void getcudayAiaiData() {

        Love cudayZT = LitePal.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(Love.class);
        String cudayZTString = null;
        if (cudayZT != null) {
            cudayZTString = cudayZT.getContent();
        }
        if (!TextUtils.isEmpty(cudayZTString)) {
            totalData.loveText = cudayZTString + "\t";
        } else {
            totalData.loveText = "";
        }
        initDatas();
    }

    /**
     * Pain index 1 to 3 maps to the mild, moderate and severe labels, each with a trailing tab. No
     * row, a null index or another number gives an empty string; a non-numeric index throws
     * NumberFormatException.
     */
    public void showChooseTengtong() {
        PainData cudayTT = LitePal.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(PainData.class);

        String state = null;
        if (cudayTT != null) {
            state = cudayTT.getIndex();
        }

        int ttWai = -1;
        if (state != null) {
            ttWai = Integer.parseInt(state);
        }
        switch (ttWai) {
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
        }
    }

    /**
     * Mood index 1 to 5 maps to five mood labels with a trailing tab. Other values, no row or a
     * null index give an empty string, and a non-numeric index throws NumberFormatException.
     */
    public void showChooseXinqing() {
        Mood cudayXQ = LitePal.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(Mood.class);

        String state = null;
        if (cudayXQ != null) {
            state = cudayXQ.getIndex();
        }

        int xqWai = -1;
        if (state != null) {
            xqWai = Integer.parseInt(state);
        }
        switch (xqWai) {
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
        }
    }

    /**
     * Flow index 1 to 3 maps to the light, normal and heavy labels. Other values or a missing row
     * give an empty string, and a non-numeric index throws from parseInt.
     */
    public void showChooseLiuliang() {
        Flow cudayLL = LitePal.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(Flow.class);

        String state = null;
        if (cudayLL != null) {
            state = cudayLL.getIndex();
        }

        int llWai = -1;
        if (state != null) {
            llWai = Integer.parseInt(state);
        }
        switch (llWai) {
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
        }
    }


    /**
     * Colour index 1 to 4 maps to four colour labels with a trailing tab. Other values or a
     * missing row give an empty string, and a non-numeric index throws from parseInt.
     */
    public void showChooseYanse() {
        ColorData cudayys = LitePal.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(ColorData.class);

        String state = null;
        if (cudayys != null) {
            state = cudayys.getIndex();
        }
        int yyWai = -1;
        if (state != null) {
            yyWai = Integer.parseInt(state);
        }
        switch (yyWai) {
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
        }
    }

    @Override
    public void onResume() {
        // Each time the fragment resumes, the star view redraws its data.
        super.onResume();
        ((StarFrameView) getView().findViewById(R.id.starview)).showData();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the bottom notes and, through initDatas, the status
        // are refreshed for pickTime.
        if (!hidden) {
            setBottomText();
        }
    }

    /**
     * Index of num in cycleValues, or 12 when num is absent. Entries start at "16", so index 12
     * holds "28". cycleValues has to be built already, which showCheckCycleDialog does before
     * calling this.
     */
    private int getStringCycleIndex(int num) {
        int index = 12;
        for (int i = 0; i < cycleValues.length; i++) {
            if (Integer.parseInt(cycleValues[i]) == num) {
                index = i;
                break;
            }
        }
        return index;

    }

    private void showCheckCycleDialog() {
        // The dialog is built once and reused. cycleValues is filled here, before getStringCycleIndex
        // reads it.
        if (dialogCycle == null) {
            dialogCycle = new Dialog(context, R.style.my_dialog_style);
            View view = getLayoutInflater().inflate(R.layout.layout_check_cycle_view, null);
            NumberPickerView numCycle = view.findViewById(R.id.num_wheel);
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCycle.dismiss();
                }
            });
            view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCycle.dismiss();
                    // If the wheel never moved, confirming keeps the entry for the current re.
                    if (strCycle == null) {
                        strCycle = cycleValues[getStringCycleIndex(re)];
                    }
                    MenstrualPeriod menstrualPeriod = LitePal.findFirst(MenstrualPeriod.class);

                    // Only the last record's menCount changes; earlier cycles keep their stored
                    // lengths.
                    if (listStr.size() > 0) {
                        MenstruationTime lastTime = listStr.get(listStr.size() - 1);
                        lastTime.setMenCount(Integer.parseInt(strCycle));
                        menstrualDao.updateAllByStartTime(lastTime.getStartTime(), lastTime);
                    }

                    // The settings row is updated only if one exists. With no row, later loads
                    // fall back to 28.
                    if (menstrualPeriod != null) {
                        menstrualPeriod.setRe(strCycle);
                        menstrualPeriod.updateAll();
                    }
                    // Calls the result path directly, so the new length is reloaded and uploaded
                    // the same way as after the settings screen.
                    onActivityResult(1001, 111, null);
                }
            });
            // 84 entries, from "16" at index 0 to "99" at index 83.
            int start = 16;
            int index = 0;
            cycleValues = new String[100 - start];
            while (start < 100) {
                cycleValues[index++] = String.valueOf(start++);
            }
            numCycle.refreshByNewDisplayedValues(cycleValues);
            numCycle.setPickedIndexRelativeToRaw(getStringCycleIndex(re));
            numCycle.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                    // strCycle takes the entry at newVal, which the confirm button later parses.
                    strCycle = cycleValues[newVal];
                }
            });
            dialogCycle.setContentView(view);
            Window window = dialogCycle.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialogCycle.show();
    }


}
