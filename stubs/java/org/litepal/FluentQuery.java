// Stand-in for LitePal, written for this project (LitePal is not served by any registry).
// A query being built: where conditions (a clause with ? marks, then its arguments) and an order.
package org.litepal;

import org.litepal.crud.LitePalDb;

import java.util.List;

public class FluentQuery {
    String[] conditions;
    String order;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** An SQL order, such as "startTime asc". */
    public FluentQuery order(String column) {
        this.order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePalDb.query(modelClass, conditions, order, null);
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePalDb.query(modelClass, conditions, order, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
