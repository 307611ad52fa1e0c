/*
 * Shows one month of tracked days in a list, newest first, each row with its day, a cycle phase
 * label and the notes saved for that date. setData runs the load on a single-thread executor.
 * initInsetData reads the saved settings and extends the stored cycle records up to today,
 * dealAllData builds one TotalData per day, and getState gives each day its phase. The results are
 * then swapped into the adapter and the static list2 on the UI thread. The shown month is
 * committed in cal, while nian and yue hold it as strings that the picker dialog edits until
 * confirm.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantetia.lijia.R;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.base.BasicFragment;
import selritra.pailuanqi.jisuan.bean.ExportDay;
import selritra.pailuanqi.jisuan.bean.ColorData;
import selritra.pailuanqi.jisuan.bean.Flow;
import selritra.pailuanqi.jisuan.bean.Love;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.bean.Mood;
import selritra.pailuanqi.jisuan.bean.PainData;
import selritra.pailuanqi.jisuan.bean.Symptom;
import selritra.pailuanqi.jisuan.bean.TotalData;
import selritra.pailuanqi.jisuan.ui.activity.EditSettingActivity;
import selritra.pailuanqi.jisuan.ui.activity.ExcelActivity;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.view.NumberPickerView;
import selritra.pailuanqi.jisuan.ui.fragment.util.DataUtil;

@SuppressLint("SetTextI18n")
public class StatisticsFragment extends BasicFragment
{
  /**
   * Year and month of the shown month as strings, the month 1-based; dealAllData and the dialog
   * parse them, so they must always hold integers.
   */
  private String nian;
  private String yue;
  /**
   * The committed month; the header, the download extra and the static date are all formatted from
   * it.
   */
  private Calendar cal;
  /**
   * The shown month as formatted by sdf1, set in initView and again by the worker after each load.
   */
  public static String date = "";
  private TextView timeLocal;
  /**
   * Produces the yyyy-MM-dd keys used by the LitePal "time = ?" and "dateString = ?" queries and
   * read back by LocalDate.parse in getView.
   */
  private final SimpleDateFormat allFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
  private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
  private final SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.getDefault());
  /**
   * Period length num and cycle length re, parsed from the saved settings; both stay 0 until
   * initInsetData finds settings.
   */
  private int num;
  private int re;
  /**
   * Export rows for the shown month, in the same newest-first order as the list.
   */
  public static ArrayList<ExportDay> list2 = new ArrayList<ExportDay>();
  private AlertDialog checkTimeDialog;
  /**
   * Replaced as a whole on the UI thread, never edited in place, so the adapter always reads a
   * complete list.
   */
  private List<TotalData> totalDataArrayList = new ArrayList<>();
  private final BaseAdapter baseAdapter = new BaseAdapter()
  {
    @Override
    public int getCount()
    {
      return totalDataArrayList.size();
    }
    @Override
    public TotalData getItem(int position)
    {
      return totalDataArrayList.get(position);
    }
    @Override
    public long getItemId(int position)
    {
      return position;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      if (convertView == null)
      {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_tongji_view, null);
      }
      TextView date = convertView.findViewById(R.id.tv_start_tip);
      TextView tip = convertView.findViewById(R.id.tv_end_tip);
      TextView content = convertView.findViewById(R.id.tv_content_tip);
      TotalData data = getItem(position);
      date.setText(data.day + "日");
      // dateStr is in allFormat's yyyy-MM-dd form, which LocalDate.parse reads directly.
      LocalDate date1 = LocalDate.parse(data.dateStr);
      LocalDate date2 = firstSettingTime == null ? null : LocalDate.parse(firstSettingTime);
      // daysBetween(date1, date2) is positive when the row's date falls before firstSettingTime.
      int days = date2 == null ? Integer.MAX_VALUE : Days.daysBetween(date1, date2).getDays();
      int state = data.state;
      // Rows dated more than re - num days before firstSettingTime show no status. With 28 and 5,
      // that means more than 23 days earlier. Before any setting is saved no row shows one.
      if (days > re - num) // 早于首次设置时间则不显示状态
      {
        tip.setText("");
      } else
        switch (state)
        {
          case 0:
            tip.setText("月经期");
            break;
          case 1:
            tip.setText("易孕期");
            break;
          case 2:
            tip.setText("安全期");
            break;
          case 3:
            tip.setText("排卵日");
            break;
          default:
            tip.setText("");
            break;
        }
      content.setText(data.getSimpleShowText());
      return convertView;
    }
  };

  /**
   * Builds rows for the month in nian and yue, from day 1 upward, making several LitePal lookups
   * per day. The loop breaks at the first day for which DataUtil.compareDate(today, day) is
   * positive, and no later day is built.
   */
  private List<TotalData> dealAllData()
  {
    List<TotalData> datas = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    // clear() drops the current time and day, so setting the month cannot roll over from a day
    // such as the 31st, and getActualMaximum sees only year and month.
    calendar.clear();
    calendar.set(Calendar.YEAR, Integer.parseInt(nian));
    calendar.set(Calendar.MONTH, Integer.parseInt(yue) - 1);
    // The number of days in that month, for example 28 or 29 for month 2.
    int allDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    for (int i = 1; i <= allDay; i++)
    {
      calendar.set(Calendar.DAY_OF_MONTH, i);
      Date day = calendar.getTime();
      String date = allFormat.format(day);
      if (DataUtil.compareDate(new LocalDate(), date) > 0)
        break;
      TotalData totalData = new TotalData();
      totalData.day = sdf2.format(day);
      totalData.dateStr = date;
      // Joda months are 1-based, unlike the 0-based Calendar.MONTH set above.
      LocalDate cn = new LocalDate(Integer.parseInt(nian), Integer.parseInt(yue), i);
      totalData.state = getState(cn);
      // Only the first Love record for the date is used, and a non-empty text is stored with a
      // trailing tab.
      Love loveText = LitePal.where("time = ?", date).findFirst(Love.class);
      if (loveText != null)
      {
        String con = loveText.getContent();
        if (!TextUtils.isEmpty(con))
        {
          totalData.loveText = con + "\t";
        }
      }
      PainData painData = LitePal.where("time = ?", date).findFirst(PainData.class);
      String index = painData == null ? null : painData.getIndex();
      // A stored index that is not numeric makes parseInt throw on the worker thread; a missing
      // record maps to -1.
      int painId = index != null ? Integer.parseInt(index) : -1;
      // Indexes 1 to 3 map to labels; any other value, including -1 for no record, leaves the
      // field empty.
      if (painId == 1)
        totalData.tengtong = "轻度\t";
      else if (painId == 2)
        totalData.tengtong = "中度\t";
      else if (painId == 3)
        totalData.tengtong = "重度\t";
      else
        totalData.tengtong = "";

      Flow flow = LitePal.where("time = ?", date).findFirst(Flow.class);
      index = flow == null ? null : flow.getIndex();
      int flowId = index != null ? Integer.parseInt(index) : -1;
      if (flowId == 1)
        totalData.liuliang = "量少\t";
      else if (flowId == 2)
        totalData.liuliang = "正常\t";
      else if (flowId == 3)
        totalData.liuliang = "量多\t";
      else
        totalData.liuliang = "";
      ColorData colorData = LitePal.where("time = ?", date).findFirst(ColorData.class);
      index = colorData == null ? null : colorData.getIndex();
      int colorId = index != null ? Integer.parseInt(index) : -1;
      // Colour uses indexes 1 to 4; anything else gives an empty field.
      if (colorId == 1)
        totalData.yanse = "浅红色\t";
      else if (colorId == 2)
        totalData.yanse = "红色\t";
      else if (colorId == 3)
        totalData.yanse = "深红色\t";
      else if (colorId == 4)
        totalData.yanse = "黑色\t";
      else
        totalData.yanse = "";
      Mood mood = LitePal.where("time = ?", date).findFirst(Mood.class);
      index = mood == null ? null : mood.getIndex();
      int moodId = index != null ? Integer.parseInt(index) : -1;
      // Mood uses indexes 1 to 5; anything else gives an empty field.
      if (moodId == 1)
      {
        totalData.xinqing = "微笑\t";
      } else if (moodId == 2)
      {
        totalData.xinqing = "开心\t";
      } else if (moodId == 3)
      {
        totalData.xinqing = "难过\t";
      } else if (moodId == 4)
      {
        totalData.xinqing = "伤心\t";
      } else if (moodId == 5)
      {
        totalData.xinqing = "流泪\t";
      } else
      {
        totalData.xinqing = "";
      }
      List<String> symptomNames = new ArrayList<>();
      // Only the first Symptom record's content is read, and its names are separated by "&". For
      // example, "a&b" becomes "a\tb\t".
      List<Symptom> symptoms = LitePal.where("dateString = ?", date).find(Symptom.class);
      symptoms.remove("");
      if (symptoms.size() != 0 && symptoms.get(0).getContent() != null && !symptoms.get(0).getContent().equals(""))
      {
        String content = symptoms.get(0).getContent();
        String[] parts = content.split("&");
        symptomNames = new ArrayList<>(Arrays.asList(parts));  // 生成列表形式
      }
      String zhengzhuang = "";
      if (symptomNames.isEmpty())
        zhengzhuang = "";
      else
      {
        for (String z : symptomNames)
          zhengzhuang += z + "\t";
      }
      totalData.zhengzhuang = zhengzhuang;
      datas.add(totalData);
      //Add DataList
    }
    return datas;
  }


  /**
   * Returns the phase code for one day: 0 period, 1 fertile, 2 safe, 3 ovulation, or -1 when there
   * are no records. It reads records, re and num, so initInsetData must have run first.
   */
  private int getState(LocalDate cn)
  {
    if (cn == null)
    {
      return -1;
    }
    if (records == null || records.isEmpty())
      return -1;
    MenstruationTime record = null;
    int i = 0;
    // Walks records in stored order and stops at the first one that compareDate(cn, record) ranks
    // positive, then takes the record just before it, or the first record when i is 0.
    for (i = 0; i < records.size(); i++)
    {
      if (DataUtil.compareDate(cn, records.get(i)) > 0)
      {
        record = records.get(i);
        if (i != 0)
          record = records.get(i - 1);
        else
          record = records.get(0);
        break;
      }

    }
    // When no record stops the loop, the last record is used.
    if (records.size() > 0 && record == null)
    {
      record = records.get(records.size() - 1);
    }
    String startTime = record.getStartTime();
    // The names are crossed: initInsetData stores the cycle length re in menCount and the period
    // length num in cycle, and these two reads undo that.
    int cycleLength = record.getMenCount();
    int periodLength = record.getCycle();
    // 取最后一条记录
    MenstruationTime timeRecord = records.get(records.size() - 1);
    // value is derived with getDateStr from the last record's start and its menCount, the same
    // step initInsetData uses to chain one record to the next. When cn is not before value, cn is
    // measured from value using the settings' lengths.
    String value = DataUtil.getDateStr(timeRecord.getStartTime(), timeRecord.getMenCount(), true);
    if (DataUtil.compareDate(value, cn) >= 0)
    {
      cycleLength = re;
      periodLength = num;
      startTime = value;
    }
    MenstruationTime menstruationTime = records.get(0);
    // When compareDate ranks the first record before cn as negative, the settings' lengths replace
    // the record's, and the chosen start is kept.
    if (DataUtil.compareDate(menstruationTime, cn) < 0)
    {
      cycleLength = re;
      periodLength = num;
    }
    // startTime must be yyyy-MM-dd, or parse throws.
    LocalDate kai = LocalDate.parse(startTime, DateTimeFormat.forPattern("yyyy-MM-dd"));
    // The offset is kai minus cn in days, positive when cn lies before the start. The loops below
    // fold it into 1..cycleLength, and 0 becomes cycleLength.
    int offset = Days.daysBetween(cn, kai).getDays();
    // Needs a positive cycleLength: zero makes the modulo throw, and a negative value keeps the second
    // loop from ending. With 28, an offset of 30 becomes 2 and one of -3 becomes 25.
    while (offset > cycleLength)
    {
      offset = offset % cycleLength;
    }
    while (offset < 0)
    {
      offset = offset + cycleLength;
    }
    if (offset == 0)
      offset = cycleLength;
    // With cycleLength 28 and periodLength 5, offsets 24 to 28 give 0, 14 gives 3, 20 to 23 and 1 to 9 give
    // 2, and the rest of 10 to 19 give 1. The check for 14 must come before the 10 to 19 range,
    // which also contains it.
    if (offset < cycleLength + 1 && offset > cycleLength - periodLength)
    {
      return 0; // 月经期
    }
    if (offset == 14)
    {
      return 3; // 排卵日
    }
    if (offset < cycleLength - periodLength + 1 && offset > 19)
    {
      return 2; // 安全期
    }
    if (offset < 20 && offset > 9)
    {
      return 1;  // 易孕期
    }
    if (offset < 10 && offset > 0)
    {
      return 2; // 安全期
    }
    return 0;
  }

  /**
   * Resets the shown month to the current one and wires the download button, the list and the
   * month picker. It runs in onViewCreated, before onStart calls setData, which needs timeLocal
   * and cal.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void initView(View v)
  {
    // 现在的日历
    cal = Calendar.getInstance();
    // Calendar.MONTH is 0-based, so one is added to get the 1-based yue.
    nian = Calendar.getInstance().get(Calendar.YEAR) + "";
    yue = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";
    date = sdf1.format(cal.getTime());
    timeLocal = v.findViewById(R.id.time_local);
    // Download
    v.findViewById(R.id.download).setOnClickListener(view-> {
      //下载data
      if (list2.isEmpty())
      {
        Toast.makeText(getContext(), "当前年月无数据", Toast.LENGTH_SHORT).show();
      }
      else
      {
        Intent intent = new Intent(getContext(), ExcelActivity.class);
        // Hands over the list2 object current at tap time; putParcelableArrayListExtra requires
        // ExportDay to be Parcelable.
        intent.putParcelableArrayListExtra("list2", list2);
        intent.putExtra("date", sdf1.format(cal.getTime()));
        startActivity(intent);
      }
    });
    // 列表
    ListView myList = v.findViewById(R.id.lv_aiai_list);
    myList.setAdapter(baseAdapter);
    // The position maps into the newest-first list, and the editor opens for that row's yyyy-MM-dd
    // date.
    myList.setOnItemClickListener((parent, view, position, id)->{
      TotalData totalData = (TotalData) baseAdapter.getItem(position);
      EditSettingActivity.jumpEditAllSettingActivity(this, totalData.dateStr);
    });
    v.findViewById(R.id.ll_check_time).setOnClickListener(view-> showCheckTimeDialog());
  }

  /**
   * One worker thread runs loads in submission order, so the last month picked is the last one
   * published.
   */
  private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

  private void setData()
  {
    // The header changes at once, while the rows follow when the worker posts them.
    timeLocal.setText(sdf1.format(cal.getTime()));
    mThreadPool.execute(()-> {
      // Must run before dealAllData, because it sets num, re, records and firstSettingTime, which
      // getState and the adapter read.
      initInsetData();
      List<TotalData> datas = dealAllData();
      // Rows are built oldest first, so reversing puts the newest day on top.
      Collections.reverse(datas);
      // list2 is static, and the download button hands it to ExcelActivity. It is rebuilt on every
      // load and swapped in on the UI thread, so a tap never reads it half filled.
      ArrayList<ExportDay> rows = new ArrayList<>();
      for (TotalData data : datas)
      {
        ExportDay row = new ExportDay();
        // Dashes become dots, so a yyyy-MM-dd key becomes yyyy.MM.dd in the export.
        row.date = data.dateStr.replaceAll("-", ".");
        int state = data.state;
        // Uses the same labels as the adapter, but without its cut-off for days before
        // firstSettingTime.
        switch (state)
        {
          case 0:
            row.phase = "月经期";
            break;
          case 1:
            row.phase = "易孕期";
            break;
          case 2:
            row.phase = "安全期";
            break;
          case 3:
            row.phase = "排卵日";
            break;
          default:
            row.phase = "";
            break;
        }
        row.records = data.getSimpleShowText();
        rows.add(row);
      }
      // The adapter's list and list2 are swapped on the UI thread, together with the notification.
      timeLocal.post(()-> {
        totalDataArrayList = datas;
        list2 = rows;
        baseAdapter.notifyDataSetChanged();
      });
      // Formats cal as it stands when the worker reaches this line.
      date = sdf1.format(cal.getTime());
    });
  }

  /**
   * Builds a new dialog each time with a year picker and a month picker. The year picker covers
   * the current year and the 49 years before it. In the current year, the month picker is limited
   * to the months up to now.
   */
  private void showCheckTimeDialog()
  {
    checkTimeDialog = new AlertDialog.Builder(getContext()).create();

    View view = getLayoutInflater().inflate(R.layout.datedialogview, null);

    NumberPickerView nian_dialog1 = view.findViewById(R.id.dialog_nian);
    NumberPickerView yue_dialog1 = view.findViewById(R.id.dialog_yue);
    // This local array, not the static field date, is what the year listener indexes.
    String[] date = new String[50];    // 最近50年
    int dates = Calendar.getInstance().get(Calendar.YEAR);
    for (int i = 0; i < 50; i++)
    {
      // Filled backwards: index 49 holds the current year and index 0 the year 49 before it.
      date[49 - i] = String.valueOf(dates);
      dates--;
    }
    nian_dialog1.refreshByNewDisplayedValues(date);
    // The index is -1 when nian is not among the 50 years listed.
    int b = Arrays.asList(date).indexOf(nian);
    nian_dialog1.setPickedIndexRelativeToRaw(b);
    // 月
    String[] month;
    // For the current year, only months up to now are offered: in month 5, the values are "1" to
    // "5".
    if (TextUtils.equals(new LocalDate().toString("yyyy"), String.valueOf(cal.get(Calendar.YEAR))))
    {
      month = new String[new LocalDate().getMonthOfYear()];

    }
    else
    {
      month = new String[12];
    }
    for (int i = 0; i < month.length; i++)
    {
      month[i] = String.valueOf(i + 1);
    }
    yue_dialog1.refreshByNewDisplayedValues(month);
    yue_dialog1.setPickedIndexRelativeToRaw(Integer.parseInt(yue) - 1);
    // When the year changes, the month choices are rebuilt and the earlier month is kept if it
    // still exists.
    nian_dialog1.setOnValueChangedListener((picker, oldVal, newVal)->{
      nian = date[newVal];
      String[] newv = picker.getDisplayedValues();  // 当前的显示值
      String[] ybmonth;
      // A past year offers 12 months; the current year offers only those up to now.
      if (Calendar.getInstance().get(Calendar.YEAR) > Integer.parseInt(newv[newVal]))
      {
        ybmonth = new String[12];
      }
      else
      {
        ybmonth = new String[Calendar.getInstance().get(Calendar.MONTH) + 1];
      }
      for (int i = 0; i < ybmonth.length; i++)
      {
        ybmonth[i] = String.valueOf(i + 1);
      }
      String momh = yue_dialog1.getCurrentValue(Integer.parseInt(yue)); // 原先的月份
      yue_dialog1.refreshByNewDisplayedValues(ybmonth);
      // Clamps the month. For example, month 11 carried into a current year that is at month 5
      // selects 5.
      if (ybmonth.length >= Integer.parseInt(momh))
      {
        yue_dialog1.setPickedIndexRelativeToRaw(Integer.parseInt(momh) - 1);
      }
      else
      {
        // 原先月份超过当前年份可选的月份时，选最后一个月
        yue_dialog1.setPickedIndexRelativeToRaw(ybmonth.length - 1);
      }
      // Read back after the refresh so that yue matches the clamped pick.
      yue = yue_dialog1.getContentByCurrValue();

    });
    yue_dialog1.setOnValueChangedListener((picker, oldVal, newVal)->{
      // Stores the displayed text, not the index, so yue stays a 1-based month string.
      yue = picker.getDisplayedValues()[newVal];
    });
    view.findViewById(R.id.dialog_btn_enter).setOnClickListener(v->{
      // cal changes only on confirm. nian and yue hold the picked values while the dialog is open,
      // and dismissing it puts them back from cal. Day 1 keeps a shorter month from rolling over.
      cal.set(Calendar.DAY_OF_MONTH, 1);
      cal.set(Calendar.YEAR, Integer.parseInt(nian)); // 设置给它
      cal.set(Calendar.MONTH, Integer.parseInt(yue) - 1);
      checkTimeDialog.dismiss();
      setData();
    });
    // Cancelling drops the picked values by restoring nian and yue from the committed cal.
    checkTimeDialog.setOnCancelListener(d->{
      nian = cal.get(Calendar.YEAR) + "";
      yue = (cal.get(Calendar.MONTH) + 1) + "";
    });
    checkTimeDialog.setView(view);
    checkTimeDialog.show();
  }

  /**
   * Start date from the saved settings. The worker writes it, and getView compares each row's date
   * against it.
   */
  private String firstSettingTime;
  /**
   * Cycle records in repository order, extended at the end by initInsetData; getState chooses
   * among them.
   */
  private List<MenstruationTime> records;

  /**
   * 加载一次数据
   * 加载多个  + 计算
   */
  public void initInsetData()
  {
    MenstrualPeriod data = LitePal.findFirst(MenstrualPeriod.class);
    MenstruationTimeRepository menstruationTimeRepository = MenstruationTimeRepository.getInstance();
    LocalDate now = new LocalDate();
    // Without saved settings this returns early, and num, re and records keep their earlier
    // values. On a first run records stays null, so getState returns -1 (no status).
    if (data == null)
    {
      return;
    }
    firstSettingTime = data.getStartTime();
    // num and re are stored as strings, and a non-numeric value makes parseInt throw.
    num = Integer.parseInt(data.getNum());
    re = Integer.parseInt(data.getRe());
    records = menstruationTimeRepository.findAll();
    MenstruationTime lastRecord;
    // With no stored records, one is seeded from the settings' start, saved and added, so the list
    // is never empty past this point.
    if (records.size() <= 0)
    {
      lastRecord = new MenstruationTime();
      lastRecord.setStartTime(firstSettingTime);
      lastRecord.setMenCount(re);
      lastRecord.setCycle(num);
      menstruationTimeRepository.save(lastRecord);
      records.add(lastRecord);
    }
    else
    {
      lastRecord = records.get(records.size() - 1); //获得当前列表里面最新的数据
    }
    // startTime 进行循环
    String lastValueStr = DataUtil.getDateStr(lastRecord.getStartTime(), lastRecord.getMenCount(), true);

    int left = DataUtil.compareDate(lastValueStr, now);
    // 补齐到今天为止的记录
    if (left >= 0)
    {
      // Appends wholeCycles + 1 records, each starting re days after the previous one. For
      // example, with left 30 and re 28, two records are added. A re of 0 makes this division
      // throw.
      int wholeCycles = left / re;
      int recordCount = wholeCycles + 1;
      for (int i = 0; i < recordCount; i++)
      {
        MenstruationTime menstruationTime = new MenstruationTime();
        menstruationTime.setStartTime(lastValueStr);
        menstruationTime.setCycle(num);
        menstruationTime.setMenCount(re);
        menstruationTimeRepository.save(menstruationTime);//保存当前的数据
        records.add(menstruationTime);
        //获取下一个更新的值
        lastValueStr = DataUtil.getDateStr(lastValueStr, re, true); //新获取的值
      }
    }
    String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    List<MenstruationTime> totalPageList = menstruationTimeRepository.findByStartTime(year);  // 本年
    for (int i = totalPageList.size() - 1; i >= 0; i--)
    {
      if (DataUtil.compareDate(new LocalDate(), DataUtil.getDateStr(totalPageList.get(i).getStartTime(), totalPageList.get(i).getMenCount(), true)) > 0)
        totalPageList.remove(i);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_tongji, container, false);
  }
  @Override
  public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Each start reloads the shown month, so edits made in other screens appear.
    refreshData();
  }
  @Override
  public void onHiddenChanged(boolean isHidden)
  {
    super.onHiddenChanged(isHidden);
    // Reloads when the fragment is shown again after being hidden.
    if (!isHidden)
    {
      setData();
    }
  }

  /**
   * Public entry that reloads the shown month through the same worker path.
   */
  public void refreshData()
  {
    setData();
  }
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Ends the worker once its queued loads are done. The fresh executor starts no thread until used.
    mThreadPool.shutdown();
    if (mThreadPool == null || mThreadPool.isShutdown())
    {
      mThreadPool = Executors.newSingleThreadExecutor();
    }
  }
}
