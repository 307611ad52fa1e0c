package selritra.pailuanqi.jisuan.bean;

import org.litepal.crud.LitePalSupport;

/**
 * The day's colour: index "1".."4", "-1" when cleared.
 * time is the day ("yyyy-MM-dd").
 */
public class ColorData extends LitePalSupport {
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
