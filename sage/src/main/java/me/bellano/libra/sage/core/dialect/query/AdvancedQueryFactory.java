/*
 * Builds the three kinds of select item: a whole table, a table column, or a constant tied to a
 * column. The overloads without a function pass null, which each item constructor turns into
 * SqlInnerFunction.NULL.
 */
package me.bellano.libra.sage.core.dialect.query;

import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;

public class AdvancedQueryFactory {
    public static QueryVar createQueryVar(SqlTable table) {
        // The cast selects the function overload, since a bare null would match both
        // three-argument overloads.
        return createQueryVar(table, (SqlInnerFunction) null);
    }

    public static QueryVar createQueryVar(SqlTable table, SqlInnerFunction sif) {
        return new TableQueryVar(table, sif);
    }

    public static QueryVar createQueryVar(SqlTable table, SqlVar column) {
        return createQueryVar(table, column, null);
    }

    public static QueryVar createQueryVar(SqlTable table, SqlVar column, SqlInnerFunction sif) {
        return new BasicQueryVar(table, column, sif);
    }

    public static QueryVar createQueryVar(SqlVar column, Object value) {
        return new ConstQueryVar(column, value);
    }
}
