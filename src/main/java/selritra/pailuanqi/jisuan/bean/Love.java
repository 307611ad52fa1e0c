/*
 * Record stored through LitePal that pairs a day with its content, the JSON form of LoveModel
 * entries; the inherited save and query methods work on it.
 */
package selritra.pailuanqi.jisuan.bean;

import org.litepal.crud.LitePalSupport;

/**
 * The day's love record: time is the day ("yyyy-MM-dd").
 */
public class Love extends LitePalSupport {
    private String time;
    private String content;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
