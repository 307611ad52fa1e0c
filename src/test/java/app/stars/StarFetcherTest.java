/*
 * Checks StarFetcher.fetchStars against files that a StarFileServer serves. Each test writes the
 * star files it needs, fetches by sign name and period number, and reads either the typed result's
 * fields or the "-1" failure value. setUp builds a fresh server, folder and port for each test,
 * and tearDown stops it and clears the stars.url setting, so no file or setting carries over to
 * the next test.
 */
package app.stars;

import com.quavatra.starts.model.TodayStars;
import com.quavatra.starts.model.WeekStars;
import com.quavatra.starts.model.YearStars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * StarFetcher's rules, against a loopback server over a folder of files the tests write.
 */
public class StarFetcherTest {
    private StarFileServer server;

    @Before
    public void setUp() throws Exception {
        server = new StarFileServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signNameAndPeriodGiveTheFileName() throws Exception {
        server.write("leo_week");
        server.write("sagittarius_today");
        server.write("aries_year");
        // Period 2 reads the week file, 0 the today file and 4 the year file. The short name "射手"
        // still finds sagittarius, and an unknown name falls back to aries.
        assertEquals("leo_week jobSummary", ((WeekStars) StarFetcher.fetchStars("狮子座", 2)).work);
        assertEquals("sagittarius_today zongheSummary", ((TodayStars) StarFetcher.fetchStars("射手", 0)).summary);
        assertEquals("[ aries_year zongheSummary ]", ((YearStars) StarFetcher.fetchStars("未知", 4)).mima);
    }

    @Test
    public void ratingsBecomePercentsAndYearTextsAreBracketed() throws Exception {
        server.write("aries_today");
        server.write("aries_year");
        TodayStars today = (TodayStars) StarFetcher.fetchStars("白羊座", 0);
        // Each rating becomes rating × 20: the file's zongheStar 3, health 1, loveStar 5, wealth 0
        // and jobAndStudy 4 give 60, 20, 100, 0 and 80.
        assertEquals(Arrays.asList("60", "20", "100", "0", "80"), Arrays.asList(today.all, today.health, today.love, today.money, today.work));
        assertEquals(9, today.number);
        assertEquals("aries_today wealthSummary", today.moneySummary);
        assertEquals("[ aries_year jobSummary ]", ((YearStars) StarFetcher.fetchStars("白羊座", 4)).career);
    }

    @Test
    public void missingFileOrFieldGivesFailure() throws Exception {
        assertEquals("-1", StarFetcher.fetchStars("白羊座", 0));
        server.write("aries_today", "commerce");
        assertEquals("-1", StarFetcher.fetchStars("白羊座", 0));
    }

    @Test
    public void luckyNumberThatIsNoIntegerGivesFailure() throws Exception {
        // The inner write returns the whole object it wrote, so only luckyNumber changes before
        // the second write replaces the file.
        server.write("aries_today", server.write("aries_today").put("luckyNumber", "3、8"));
        assertEquals("-1", StarFetcher.fetchStars("白羊座", 0));
    }
}
