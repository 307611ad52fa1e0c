/*
 * Fetches a horoscope for one zodiac sign and one period from a remote folder of JSON text files
 * and turns it into a model object. Each public getter names a period and hands off to fetchStars.
 * fetchStars maps the sign's name to a file prefix through getZodiacKey and the period code to a
 * suffix through getPeriodName, then builds the URL, downloads and parses the JSON, and fills the
 * model class for that period. Callers get back Object, which is a model on success or the string
 * "-1" on failure, so they must check its type before casting.
 */
package app.stars;

import android.content.Context;

import com.quavatra.starts.model.MonthStars;
import com.quavatra.starts.model.TodayStars;
import com.quavatra.starts.model.TomorrowStars;
import com.quavatra.starts.model.WeekStars;
import com.quavatra.starts.model.YearStars;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 星座运势
 */
public class StarFetcher {

    /**
     * Remote base folder. Each request appends "<sign>_<period>.txt", for example "leo_week.txt".
     * The setting "stars.url" (a system property) points it elsewhere, such as a local test server.
     */
    private static String URL = "https://files.stars.example/star/";
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Period codes; each one picks both the file suffix in getPeriodName and the model branch in
     * fetchStars.
     */
    private static final int KEY_TODAY = 0;//全天
    private static final int KEY_TOMORROW = 1;//明天
    private static final int KEY_WEEK = 2;//周
    private static final int KEY_MONTH = 3;//月
    private static final int KEY_YEAR = 4;//年

    /**
     * Returns the same "-1" marker that fetchStars uses for failure, with no network call.
     */
    public static Object getUnsupportedStars(Context mContext, String starName, String keyCode) {
        return "-1";
    }

    public static Object getMonthStars(Context mContext, String starName, String keyCode) {
        return fetchStars(starName, KEY_MONTH);
    }

    public static Object getTodayStars(Context mContext, String starName) {
        return fetchStars(starName, KEY_TODAY);
    }


    /**
     * Fetches the same today file as getTodayStars; the value in keyCode does not change the URL.
     */
    public static Object getTodayStarsByDate(Context mContext, String starName, String keyCode) {
        return fetchStars(starName, KEY_TODAY);
    }

    public static Object getTomorrowStars(Context mContext, String starName, String keyCode) {
        return fetchStars(starName, KEY_TOMORROW);
    }

    public static Object getWeekStars(Context mContext, String starName, String keyCode) {
        return fetchStars(starName, KEY_WEEK);
    }


    public static Object getYearStars(Context mContext, String starName, String keyCode) {
        return fetchStars(starName, KEY_YEAR);
    }

    /**
     * Formats the current local date as a four-digit year, zero-padded month and zero-padded day
     * joined by underscores; a new formatter is built on each call, so concurrent callers share no
     * formatter state.
     */
    public static String getTodayKey() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
        return format.format(new Date());
    }


    /**
     * Matches only the leading two characters of the Chinese sign name, so "狮子座" gives "leo"; a
     * name that matches none of the twelve, including an empty one, falls back to "aries".
     */
    private static String getZodiacKey(String starName) {
        if (starName.startsWith("白羊")) {
            return "aries";
        } else if (starName.startsWith("金牛")) {
            return "taurus";
        } else if (starName.startsWith("双子")) {
            return "gemini";
        } else if (starName.startsWith("巨蟹")) {
            return "cancer";
        } else if (starName.startsWith("狮子")) {
            return "leo";
        } else if (starName.startsWith("处女")) {
            return "virgo";
        } else if (starName.startsWith("天秤")) {
            return "libra";
        } else if (starName.startsWith("天蝎")) {
            return "scorpio";
        } else if (starName.startsWith("射手")) {
            return "sagittarius";
        } else if (starName.startsWith("摩羯")) {
            return "capricorn";
        } else if (starName.startsWith("水瓶")) {
            return "aquarius";
        } else if (starName.startsWith("双鱼")) {
            return "pisces";
        } else {
            return "aries";
        }
    }

    /**
     * Blocking network call. On Android it must run off the main thread. Returns a TodayStars,
     * TomorrowStars, WeekStars, MonthStars or YearStars, or the string "-1" when the request, the
     * JSON parsing or the lucky number's parsing fails.
     */
    public static Object fetchStars(String starName, int key) {
        String periodName = getPeriodName(key);
        String zodiacKey = getZodiacKey(starName);
        // When the system property "stars.url" is set, it replaces the base and must end in a
        // slash, since the sign and period are appended directly; for example "天秤座" with KEY_YEAR
        // ends in "libra_year.txt".
        String url = System.getProperty("stars.url", URL) + zodiacKey + "_" + periodName + ".txt";
        // "-1" is the failure marker, and it stays the result if key matches none of the branches
        // below.
        Object result = "-1";
        try {
            // A new client is built on each call with short timeouts: 3 s to connect, 3 s to write
            // and 5 s per read. There is no automatic retry, so a failed connection surfaces at
            // once as an IOException and returns "-1".
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3000, TimeUnit.MILLISECONDS)
                    .writeTimeout(3000, TimeUnit.MILLISECONDS)
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            Request request = new Request.Builder().get().url(url).build();
            Call call = client.newCall(request);
            // execute blocks the calling thread until the response arrives; body.string() then
            // reads the whole body into memory as one string.
            Response response = call.execute();
            ResponseBody body = response.body();
            String stringBody = body.string();
            // Every key below is required for every period, so a missing field throws
            // JSONException before any branch runs; even a week request fails if, say, luckyColor
            // is absent.
            JSONObject jsonObject = new JSONObject(stringBody);
            int zongheStar = jsonObject.getInt("zongheStar");
            int commerce = jsonObject.getInt("commerce");
            int health = jsonObject.getInt("health");
            int jobAndStudy = jsonObject.getInt("jobAndStudy");
            int loveStar = jsonObject.getInt("loveStar");
            int wealth = jsonObject.getInt("wealth");

            String healthSummary = jsonObject.getString("healthSummary");
            String jobSummary = jsonObject.getString("jobSummary");
            String loveSummary = jsonObject.getString("loveSummary");
            String luckSummary = jsonObject.getString("luckSummary");
            String releaseSummary = jsonObject.getString("releaseSummary");
            String wealthSummary = jsonObject.getString("wealthSummary");
            String zongheSummary = jsonObject.getString("zongheSummary");
            String summary = jsonObject.getString("summary");
            String luckyColor = jsonObject.getString("luckyColor");
            String luckyNumber = jsonObject.getString("luckyNumber");
            String luckyStar = jsonObject.getString("luckyStar");
            if (key == KEY_TODAY) {
                TodayStars todayStars = new TodayStars();
                // Ratings are multiplied by 20 and turned into text, so a rating of 4 becomes "80"
                // and 5 becomes "100".
                todayStars.all = (zongheStar * 20) + "";
                todayStars.color = luckyColor;
                todayStars.health = (health * 20) + "";
                todayStars.love = (loveStar * 20) + "";
                todayStars.loveSummary = loveSummary;
                todayStars.money = (wealth * 20) + "";
                todayStars.moneySummary = wealthSummary;
                todayStars.summary = zongheSummary;
                todayStars.QFriend = luckyStar;
                todayStars.work = (jobAndStudy * 20) + "";
                // luckyNumber arrives as a string and must hold a plain integer; "7" works, while
                // "7,9" or an empty string throws NumberFormatException, which is caught below and
                // returns "-1".
                todayStars.number = Integer.parseInt(luckyNumber);
                result = todayStars;
            } else if (key == KEY_TOMORROW) {
                // Uses the same mapping as the today branch, field for field, but fills a
                // TomorrowStars.
                TomorrowStars tomorrowStars = new TomorrowStars();
                tomorrowStars.all = (zongheStar * 20) + "";
                tomorrowStars.color = luckyColor;
                tomorrowStars.health = (health * 20) + "";
                tomorrowStars.love = (loveStar * 20) + "";
                tomorrowStars.money = (wealth * 20) + "";
                tomorrowStars.summary = zongheSummary;
                tomorrowStars.loveSummary = loveSummary;
                tomorrowStars.moneySummary = wealthSummary;
                tomorrowStars.QFriend = luckyStar;
                tomorrowStars.work = (jobAndStudy * 20) + "";
                tomorrowStars.number = Integer.parseInt(luckyNumber);
                result = tomorrowStars;
            } else if (key == KEY_WEEK) {
                // Week and month use the text summaries instead of the numeric ratings; week fills
                // only health, love, money and work.
                WeekStars weekStars = new WeekStars();
                weekStars.health = healthSummary;
                weekStars.love = loveSummary;
                weekStars.money = wealthSummary;
                weekStars.work = jobSummary;
                result = weekStars;
            } else if (key == KEY_MONTH) {
                MonthStars monthStars = new MonthStars();
                monthStars.all = zongheSummary;
                monthStars.health = healthSummary;
                monthStars.love = loveSummary;
                monthStars.money = wealthSummary;
                monthStars.work = jobSummary;
                result = monthStars;
            } else if (key == KEY_YEAR) {
                YearStars yearStars = new YearStars();
                // Year values are wrapped in brackets with inner spaces, so "steady" becomes "[
                // steady ]".
                yearStars.mima = "[ " + zongheSummary + " ]";
                yearStars.health = "[ " + healthSummary + " ]";
                yearStars.love = "[ " + loveSummary + " ]";
                yearStars.finance = "[ " + wealthSummary + " ]";
                yearStars.career = "[ " + jobSummary + " ]";
                result = yearStars;
            }
        } catch (JSONException |
                IOException | NumberFormatException e) {
            // Only these three exception types turn into "-1"; any other runtime exception from
            // the steps above propagates to the caller.
            e.printStackTrace();
            result = "-1";
        }
        return result;

    }

    /**
     * Maps a period code to its file suffix; codes outside 0 to 4 return null.
     */
    private static String getPeriodName(int key) {
        switch (key) {
            case KEY_TODAY:
                return "today";
            case KEY_TOMORROW:
                return "tomorrow";
            case KEY_WEEK:
                return "week";
            case KEY_MONTH:
                return "month";
            case KEY_YEAR:
                return "year";
            default:
                return null;
        }

    }
}
