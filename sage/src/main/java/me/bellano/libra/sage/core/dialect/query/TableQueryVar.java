/*
 * Stands for all columns of a table: a plain * or a function over it such as COUNT(*). It has no
 * single column, so getVar returns null, and commit expands a plain * into the table's vars.
 */
package me.bellano.libra.sage.core.dialect.query;

import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;

public class TableQueryVar extends QueryVar {
    private SqlTable t;
    private SqlInnerFunction sif;

    public TableQueryVar(SqlTable table, SqlInnerFunction sif) {
        this.t = table;
        if (sif == null) sif = SqlInnerFunction.NULL;
        this.sif = sif;
    }

    @Override
    public SqlTable getTable() {
        return t;
    }

    @Override
    public String getText() {
        if (sif.equals(SqlInnerFunction.NULL)) return "*";
        return this.sif.name()+"(*)";
    }

    @Override
    public SqlVar getVar() {
        return null;
    }
}
