// Stand-in for LitePal, written for this project (LitePal is not served by any registry).
// The older static query entry points, as some screens still call them.
package org.litepal.crud;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

public class DataSupport {
    public static <T> T findFirst(Class<T> modelClass) {
        return LitePal.findFirst(modelClass);
    }

    public static FluentQuery where(String... conditions) {
        return LitePal.where(conditions);
    }
}
