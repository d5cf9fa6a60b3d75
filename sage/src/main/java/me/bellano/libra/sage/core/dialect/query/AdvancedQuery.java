/*
 * A chainable query builder: select, join, where, groupBy and orderBy each return the builder, and
 * a commit overload then runs the query and returns typed rows.
 */
package me.bellano.libra.sage.core.dialect.query;

import java.sql.SQLException;
import java.util.List;

import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;

public interface AdvancedQuery<T> {
    /**
     * Join codes passed to join; any other code is treated as JOIN.
     */
    int JOIN = 0;
    int LEFT_JOIN = 1;
    int RIGHT_JOIN = 2;
    int INNER_JOIN = 3;
    int CROSS_JOIN = 4;

    List<T> commit() throws SQLException;

    List<T> commit(int limit) throws SQLException;

    List<T> commit(int offset, int limit) throws SQLException;

    AdvancedQuery<T> groupBy(SqlVar... sqlVars);

    String join(int joinMode);

    AdvancedQuery<T> join(int joinMode, SqlTable table);

    AdvancedQuery<T> orderBy(SqlVar... vs);

    AdvancedQuery<T> select(QueryVar... vs);

    AdvancedQuery<T> where(QueryCondition qc);
}
