/*
 * A literal value tied to a column, used in IN and LIKE conditions or as a constant item. It
 * belongs to no table, so getTable returns null.
 */
package me.bellano.libra.sage.core.dialect.query;

import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;

public class ConstQueryVar extends QueryVar {
    private Object value;
    private SqlVar v;

    public ConstQueryVar(SqlVar v, Object value) {
        this.v = v;
        this.value = value;
    }

    @Override
    public SqlTable getTable() {
        return null;
    }

    @Override
    public String getText() {
        if (this.value instanceof String) {
            // Single quotes are doubled so the literal cannot terminate early
            return new StringBuilder("'").append(((String) this.value).replace("'", "''")).append("'").toString();
        }
        // Anything that is not a String goes through String.valueOf without quotes, so 5 becomes 5
        // and null becomes the word null.
        return String.valueOf(this.value);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public SqlVar getVar() {
        return v;
    }
}
