/*
 * An item for one column of one table, written as table.column and optionally wrapped in an
 * aggregate. A null function is stored as SqlInnerFunction.NULL, so getText only compares against
 * that value.
 */
package me.bellano.libra.sage.core.dialect.query;

import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;

public class BasicQueryVar extends QueryVar {
    private SqlTable t;
    private SqlVar v;
    private SqlInnerFunction sif;

    public BasicQueryVar(SqlTable table, SqlVar column, SqlInnerFunction sif) {
        this.t = table;
        this.v = column;
        if (sif == null) sif = SqlInnerFunction.NULL;
        this.sif = sif;
    }

    @Override
    public SqlTable getTable() {
        return t;
    }

    @Override
    public String getText() {
        // The table and column text come from their toString.
        StringBuilder sb = new StringBuilder(this.t.toString())
                .append(".")
                .append(this.v.toString());
        // With NULL the bare column is returned; with MAX the result is, for example, MAX(t.id).
        if (sif.equals(SqlInnerFunction.NULL)) {
            return sb.toString();
        }
        return new StringBuilder(sif.name()).append("(").append(sb.toString()).append(")").toString();
    }

    @Override
    public SqlVar getVar() {
        return v;
    }
}
