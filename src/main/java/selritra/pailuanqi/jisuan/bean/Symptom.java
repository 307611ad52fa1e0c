/*
 * Stored through LitePal. dateString names the day and content holds '&'-terminated symptom names,
 * so splitting on '&' recovers the names.
 */
package selritra.pailuanqi.jisuan.bean;

import org.litepal.crud.LitePalSupport;

/**
 * The day's symptoms: content holds the names, each followed by '&'.
 */
public class Symptom extends LitePalSupport {
    private String dateString;
    private String content;

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
