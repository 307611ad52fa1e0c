package selritra.pailuanqi.jisuan.bean;

import org.litepal.crud.LitePalSupport;

/**
 * The unlock password (single row).
 */
public class Password extends LitePalSupport {
    private String password;

    public String getPassword() {
        return password;
    }
}
