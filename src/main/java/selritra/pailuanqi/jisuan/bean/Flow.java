package selritra.pailuanqi.jisuan.bean;

import org.litepal.crud.LitePalSupport;

/**
 * The day's flow: index "1".."3", "-1" when cleared.
 * time is the day ("yyyy-MM-dd").
 */
public class Flow extends LitePalSupport {
    private String time;
    private String index;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
