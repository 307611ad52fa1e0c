/*
 * Counts whole days between dates, shifts "yyyy-MM-dd" strings by whole days, and opens the app's
 * market page. The compareDate overloads take a LocalDate, a day string or a MenstruationTime's
 * start day on either side. They parse strings with Joda's LocalDate.parse and return end minus
 * start, so a later end gives a positive count. getDateStr works through java.util.Date in the
 * default locale instead. openAppStore first asks the package manager whether any activity handles
 * the market link.
 */
package selritra.pailuanqi.jisuan.ui.fragment.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

import selritra.pailuanqi.jisuan.bean.MenstruationTime;

/**
 * Date helpers shared by the home, analysis and statistics screens, and the market link.
 */
public class DataUtil {

    /**
     * 计算两个日期相差天数 date2 - date1
     */
    public static int compareDate(LocalDate date1, LocalDate date2) {
        // Counts whole days only, and is negative when date2 is earlier: 2024-03-01 to 2024-03-05
        // gives 4, and the reverse gives -4.
        return org.joda.time.Days.daysBetween(date1, date2).getDays();
    }

    /**
     * 计算两个日期相差天数 endTime - startTime
     */
    public static int compareDate(String startTime, LocalDate endTime) {
        // A start string not in "yyyy-MM-dd" form makes LocalDate.parse throw
        // IllegalArgumentException.
        return org.joda.time.Days.daysBetween(LocalDate.parse(startTime), endTime).getDays();
    }

    /**
     * 计算两个日期相差天数 date - time
     */
    public static int compareDate(MenstruationTime menstruationTime, LocalDate endTime) {
        return org.joda.time.Days.daysBetween(LocalDate.parse(menstruationTime.getStartTime()), endTime).getDays();
    }

    public static int compareDate(LocalDate startTime, MenstruationTime menstruationTime) {
        return org.joda.time.Days.daysBetween(startTime, LocalDate.parse(menstruationTime.getStartTime())).getDays();
    }

    public static int compareDate(LocalDate startTime, String endTime) {
        return org.joda.time.Days.daysBetween(startTime, LocalDate.parse(endTime)).getDays();
    }

    /**
     * 把日期字符串加上或减去若干天
     */
    public static String getDateStr(String dateStr, long count, boolean add) {
        java.util.Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            date = formatter.parse(dateStr);// 把String类型转换为Date类型
        } catch (ParseException e) {
            // An unparsable string is shifted from the current moment instead, so the result
            // counts from today.
            date = new java.util.Date();
        }
        Date nextDate;
        if (add) {
            // count is a long, so the product is computed in long: 40 days is 3,456,000,000 ms,
            // which is beyond int range.
            nextDate = new Date(date.getTime() + (count * 24 * 60 * 60 * 1000));

        } else {
            nextDate = new Date(date.getTime() - (count * 24 * 60 * 60 * 1000));
        }
        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(nextDate);
    }

    /**
     * Opens this app's page in the market, or toasts when nothing can show it.
     */
    public static void openAppStore(Context context) {
        try {
            Uri uri = Uri.parse(String.format("market://details?id=%s", context.getPackageName()));
            if (isIntentSafe(context, uri)) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Lets the market open even when context is not an activity, such as the
                // application context.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goToMarket);
            } else {
                Toast.makeText(context, "无法打开应用市场", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure while parsing or starting the market shows the same toast as the
            // no-handler case.
            Toast.makeText(context, "无法打开应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isIntentSafe(Context context, Uri uri) {
        Intent mapCall = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(mapCall, 0);
        // True when at least one installed activity can view the market link.
        return activities.size() > 0;
    }
}
