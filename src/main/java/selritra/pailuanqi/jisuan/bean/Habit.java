package selritra.pailuanqi.jisuan.bean;

import java.util.ArrayList;
import java.util.List;
import org.litepal.crud.LitePalSupport;

/**
 * The habits done on one day (time "yyyy-MM-dd"): codes 1..7 in list.
 */
public class Habit extends LitePalSupport {
    private String time;
    private List<Integer> list = new ArrayList<>();

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Integer> getList() {
        return list;
    }

    public void setList(List<Integer> list) {
        this.list = list;
    }
}
