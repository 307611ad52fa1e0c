// Stand-in for the horoscope file server that app.stars.StarFetcher reads (its real host can't be had).
// Serves GET /star/<sign>_<period>.txt (sign: aries ... pisces, period: today, tomorrow, week, month,
// year) on the loopback address only. Each file is one JSON object with every field fetchStars reads, made here
// from the sign, the period and the date (the same day gives the same file).
// Run: java stubs/server/StarServer.java [port]   (default 8091), then start the app with
// -Dstars.url=<the address it prints>

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class StarServer {
    static final List<String> SIGNS = Arrays.asList("aries", "taurus", "gemini", "cancer", "leo", "virgo",
            "libra", "scorpio", "sagittarius", "capricorn", "aquarius", "pisces");
    static final String[] NAMES = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    static final List<String> PERIODS = Arrays.asList("today", "tomorrow", "week", "month", "year");
    static final String[] PERIOD_WORDS = {"今天", "明天", "本周", "本月", "今年"};
    static final String[] LEVELS = {"低迷", "偏弱", "平稳", "不错", "很好", "极佳"};
    static final String[] COLORS = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "白色", "黑色", "粉色", "金色", "银色"};
    static final String[] ADVICE = {"按计划一步步完成手头的事。", "多和朋友聊聊，会有新的想法。", "作息规律，早睡早起精神更好。",
            "凡事量力而行，不宜冒进。", "保持耐心，小问题会慢慢理顺。", "适合学习新东西，效率较高。"};

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        start(port);
        System.out.println("StarServer on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/star/");
    }

    /** Starts serving on the loopback address; stop it with stop(0). */
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/star/", exchange -> {
            String file = exchange.getRequestURI().getPath().substring("/star/".length());
            String body = file.endsWith(".txt") ? fileText(file.substring(0, file.length() - 4), LocalDate.now()) : null;
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** The JSON text of "<sign>_<period>" on the given day, or null for an unknown name. */
    public static String fileText(String name, LocalDate day) {
        int cut = name.lastIndexOf('_');
        int sign = cut < 0 ? -1 : SIGNS.indexOf(name.substring(0, cut));
        int period = cut < 0 ? -1 : PERIODS.indexOf(name.substring(cut + 1));
        if (sign < 0 || period < 0) {
            return null;
        }
        String when = period == 0 ? day.toString() : period == 1 ? day.plusDays(1).toString()
                : period == 2 ? day.getYear() + "W" + day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                : period == 3 ? day.getYear() + "-" + day.getMonthValue() : String.valueOf(day.getYear());
        Random random = new Random((name + when).hashCode());
        int overall = random.nextInt(6), health = random.nextInt(6), love = random.nextInt(6);
        int wealth = random.nextInt(6), work = random.nextInt(6), commerce = random.nextInt(6);
        String words = NAMES[sign] + PERIOD_WORDS[period];
        boolean week = period == 2;
        StringBuilder json = new StringBuilder("{");
        put(json, "zongheStar", overall);
        put(json, "commerce", commerce);
        put(json, "health", health);
        put(json, "jobAndStudy", work);
        put(json, "loveStar", love);
        put(json, "wealth", wealth);
        put(json, "zongheSummary", words + "整体运势" + LEVELS[overall] + "，" + pick(random, ADVICE));
        put(json, "healthSummary", (week ? "健康：" : "") + "健康运" + LEVELS[health] + "，" + pick(random, ADVICE));
        put(json, "loveSummary", (week ? "恋爱：" : "") + "爱情运" + LEVELS[love] + "，" + pick(random, ADVICE));
        put(json, "wealthSummary", (week ? "财运：" : "") + "财运" + LEVELS[wealth] + "，" + pick(random, ADVICE));
        put(json, "jobSummary", (week ? "工作：" : "") + "工作运" + LEVELS[work] + "，" + pick(random, ADVICE));
        put(json, "luckSummary", words + "转运小贴士：" + pick(random, ADVICE));
        put(json, "releaseSummary", words + "解压建议：" + pick(random, ADVICE));
        put(json, "summary", words + "运势" + LEVELS[overall]);
        put(json, "luckyColor", pick(random, COLORS));
        put(json, "luckyNumber", String.valueOf(random.nextInt(10)));
        put(json, "luckyStar", NAMES[(sign + 1 + random.nextInt(11)) % 12]);
        json.setLength(json.length() - 1);
        return json.append("}").toString();
    }

    static String pick(Random random, String[] from) {
        return from[random.nextInt(from.length)];
    }

    static void put(StringBuilder json, String key, Object value) {
        json.append('"').append(key).append("\":");
        json.append(value instanceof String ? "\"" + value + "\"" : value).append(',');
    }
}
