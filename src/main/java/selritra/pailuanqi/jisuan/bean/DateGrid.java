package selritra.pailuanqi.jisuan.bean;

import org.joda.time.LocalDate;

/**
 * One calendar cell: the day number ("" for padding; the second text is not shown), its phase state (-1, -2 blank; 0 period,
 * 1 fertile, 2 safe, 3 ovulation), whether it is today, and its date.
 */
public class DateGrid {
    private final String title;
    private final int state;
    private final boolean isToday;
    private final LocalDate localDate;

    public DateGrid(String title, String secondText, int state, boolean isToday, LocalDate localDate) {
        this.title = title;
        this.state = state;
        this.isToday = isToday;
        this.localDate = localDate;
    }

    public String getTitle() {
        return title;
    }

    public int getState() {
        return state;
    }

    public boolean isToday() {
        return isToday;
    }

    public LocalDate getLocalDate() {
        return localDate;
    }
}
