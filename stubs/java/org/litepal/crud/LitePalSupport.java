// Stand-in for LitePal, written for this project (LitePal is not served by any registry).
// Base class of the models: each non-static, non-transient field is a column of the model's table.
package org.litepal.crud;

public class LitePalSupport {
    /** Row id, 0 while the model is not in the database. */
    transient long baseObjId;

    /** Inserts this model, or rewrites its row when it was saved or read before. */
    public boolean save() {
        if (baseObjId > 0 && LitePalDb.update(this, false, "id = ?", String.valueOf(baseObjId)) > 0) {
            return true;
        }
        baseObjId = LitePalDb.insert(this);
        return baseObjId > 0;
    }

    /**
     * Writes this model's set fields (those not null, 0 or false) to every row matching the
     * conditions: a where clause with ? marks followed by its arguments; none = every row.
     */
    public int updateAll(String... conditions) {
        return LitePalDb.update(this, true, conditions);
    }

    /** Deletes this model's row. */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = LitePalDb.delete(getClass(), "id = ?", String.valueOf(baseObjId));
        baseObjId = 0;
        return rows;
    }
}
