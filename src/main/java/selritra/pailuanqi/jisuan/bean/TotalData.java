package selritra.pailuanqi.jisuan.bean;

/**
 * One day's records as labels, each "" or ending in "\t", with the day ("dd"), its date
 * ("yyyy-MM-dd") and phase state.
 */
public class TotalData {
    public String day;
    public String dateStr;
    public int state;
    public String loveText = "";
    public String tengtong = "";
    public String liuliang = "";
    public String yanse = "";
    public String xinqing = "";
    public String zhengzhuang = "";

    /** The day's labels in one line, or "无记录" when the day has none. */
    public String getSimpleShowText() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{loveText, tengtong, liuliang, yanse, xinqing, zhengzhuang}) {
            if (part != null) {
                text.append(part);
            }
        }
        String result = text.toString().trim();
        return result.isEmpty() ? "无记录" : result;
    }
}
