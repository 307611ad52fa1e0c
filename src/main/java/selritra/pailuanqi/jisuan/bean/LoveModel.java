package selritra.pailuanqi.jisuan.bean;

/**
 * One love-note entry, kept as JSON in Love.content: the measure (cuoshi), the hour label
 * ("N时"), a remark and the day. The field names are the JSON keys.
 */
public class LoveModel {
    private String cuoshi;
    private String time;
    private String remark;
    private String day;

    public LoveModel(String cuoshi, String time, String remark) {
        this.cuoshi = cuoshi;
        this.time = time;
        this.remark = remark;
    }

    public String getCuoshi() {
        return cuoshi;
    }

    public String getTime() {
        return time;
    }

    public String getRemark() {
        return remark;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
