package selritra.pailuanqi.jisuan.utils;

import org.litepal.LitePal;

import java.util.List;

import selritra.pailuanqi.jisuan.bean.MenstruationTime;

/**
 * Reads and writes the MenstruationTime rows. Lists are mutable.
 */
public class MenstruationTimeRepository {
    private static MenstruationTimeRepository instance;

    public static synchronized MenstruationTimeRepository getInstance() {
        if (instance == null) {
            instance = new MenstruationTimeRepository();
        }
        return instance;
    }

    /** Every period, oldest first: the last one is the latest. */
    public List<MenstruationTime> findAll() {
        return LitePal.order("startTime asc").find(MenstruationTime.class);
    }

    /**
     * The periods starting in the given year, newest first: the callers take the first one that has
     * ended as the last cycle, and pair each row with the period after it.
     */
    public List<MenstruationTime> findByStartTime(String year) {
        return LitePal.where("startTime like ?", year + "%").order("startTime desc").find(MenstruationTime.class);
    }

    public boolean save(MenstruationTime menstruationTime) {
        return menstruationTime.save();
    }

    /** Writes the values (the start included) to the rows that start on startTime. */
    public int updateAllByStartTime(String startTime, MenstruationTime values) {
        return values.updateAll("startTime = ?", startTime);
    }

    public int deleteAll() {
        return LitePal.deleteAll(MenstruationTime.class);
    }
}
