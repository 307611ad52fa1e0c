package selritra.pailuanqi.jisuan.bean;

import org.litepal.crud.LitePalSupport;

/**
 * The user's period settings, a single row: first day of the last period ("yyyy-MM-dd"),
 * period length (num) and cycle length (re) as numeric text, and key ("3" once the user set them).
 */
public class MenstrualPeriod extends LitePalSupport {
    private String key;
    private String startTime;
    private String num;
    private String re;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }
}
