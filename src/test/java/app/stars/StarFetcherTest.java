package app.stars;

import com.quavatra.starts.model.TodayStars;
import com.quavatra.starts.model.YearStars;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * StarFetcher's rules, against a loopback server that records the paths asked for and answers
 * with the body a test sets.
 */
public class StarFetcherTest {
    private HttpServer server;
    private final List<String> paths = new ArrayList<>();
    private JSONObject body;

    @Before
    public void setUp() throws Exception {
        body = new JSONObject("{zongheStar:4,commerce:2,health:1,jobAndStudy:3,loveStar:5,wealth:0,"
                + "healthSummary:'h',jobSummary:'j',loveSummary:'l',luckSummary:'ls',releaseSummary:'r',"
                + "wealthSummary:'w',zongheSummary:'z',summary:'s',luckyColor:'蓝色',luckyNumber:'7',luckyStar:'天秤座'}");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        StarServerHarness.pointAppAt(server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("stars.url");
    }

    @Test
    public void signNameAndPeriodGiveTheFileName() {
        StarFetcher.fetchStars("狮子座", 2);
        StarFetcher.fetchStars("射手", 0);
        StarFetcher.fetchStars("未知", 4);
        assertEquals(Arrays.asList("/star/leo_week.txt", "/star/sagittarius_today.txt", "/star/aries_year.txt"), paths);
    }

    @Test
    public void ratingsBecomePercentsAndYearTextsAreBracketed() {
        TodayStars today = (TodayStars) StarFetcher.fetchStars("白羊座", 0);
        assertEquals(Arrays.asList("80", "20", "100", "0", "60"), Arrays.asList(today.all, today.health, today.love, today.money, today.work));
        assertEquals(7, today.number);
        assertEquals("z", today.summary);
        assertEquals("w", today.moneySummary);
        YearStars year = (YearStars) StarFetcher.fetchStars("白羊座", 4);
        assertEquals("[ z ]", year.mima);
        assertEquals("[ j ]", year.career);
    }

    @Test
    public void fileMissingAFieldGivesFailure() {
        body.remove("commerce");
        assertEquals("-1", StarFetcher.fetchStars("白羊座", 0));
    }
}
