package selritra.pailuanqi.jisuan.bean;

import org.litepal.crud.LitePalSupport;

/**
 * The days marked green and red in the love notes, each a JSON array of day strings (single row).
 */
public class ColorTime extends LitePalSupport {
    private String greenTimeContent;
    private String redTimeContent;

    public String getGreenTimeContent() {
        return greenTimeContent;
    }

    public void setGreenTimeContent(String greenTimeContent) {
        this.greenTimeContent = greenTimeContent;
    }

    public String getRedTimeContent() {
        return redTimeContent;
    }

    public void setRedTimeContent(String redTimeContent) {
        this.redTimeContent = redTimeContent;
    }
}
