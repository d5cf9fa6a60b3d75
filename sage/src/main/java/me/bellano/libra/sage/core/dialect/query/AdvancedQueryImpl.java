/*
 * Keeps the parts of one query as mutable state. On commit it hands them to the table's dialect to
 * build the SQL, then loads rows of the requested class through the table's JDBC helper. Each
 * builder call replaces its part, except join, which adds tables. A new query selects every column
 * of its base table until select is called.
 */
package me.bellano.libra.sage.core.dialect.query;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;

public class AdvancedQueryImpl<T> implements AdvancedQuery<T> {
    private Class<T> cls;
    private SqlTable t;
    private QueryVar[] select;
    private SqlVar[] group = new SqlVar[0];
    private SqlVar[] order = new SqlVar[0];
    /**
     * Joined tables with their join keywords, in insertion order; joining the same table again
     * overwrites its keyword but keeps its first position.
     */
    private Map<SqlTable, String> map = new LinkedHashMap<>();
    private QueryCondition where = null;

    public AdvancedQueryImpl(SqlTable table, Class<T> cls) {
        this.cls = cls;
        t = table;
        select = new QueryVar[]{AdvancedQueryFactory.createQueryVar(table)};
    }

    @Override
    public List<T> commit() throws SQLException {
        // Passes -1 as the limit, and commit(int) adds offset 0.
        return commit(-1);
    }

    @Override
    public List<T> commit(int limit) throws SQLException {
        return commit(0, limit);
    }

    @Override
    public List<T> commit(int offset, int limit) throws SQLException {
        String sql = t.getDialect().getAdvancedQuerySql(t, select, where, map, group, order, limit, offset);
        // A table's * stands for all the vars of that table.
        List<SqlVar> vs = new ArrayList<>();
        // Builds the columns the loader maps onto result fields, in select order. A plain * item
        // expands to every var of its table, a function item such as COUNT(*) adds its null var,
        // and a column or constant item adds its own var.
        for (QueryVar v : select) {
            if (v instanceof TableQueryVar && "*".equals(v.getText()))
                vs.addAll(Arrays.asList(v.getTable().getVars()));
            else
                vs.add(v.getVar());
        }
        // Offset and limit reach both the dialect's SQL and the loader.
        return t.getJdbcUtils().loadList(sql, cls, vs.toArray(new SqlVar[0]), offset, limit, null);
    }

    @Override
    public AdvancedQuery<T> groupBy(SqlVar... sqlVars) {
        // Replaces any earlier grouping; the array is stored as passed, not copied.
        this.group = sqlVars;
        return this;
    }

    @Override
    public String join(int joinMode) {
        // Unknown codes fall back to plain JOIN; for example, join(7) gives "JOIN".
        switch (joinMode) {
            case JOIN:
                return "JOIN";
            case LEFT_JOIN:
                return "LEFT JOIN";
            case RIGHT_JOIN:
                return "RIGHT JOIN";
            case INNER_JOIN:
                return "INNER JOIN";
            case CROSS_JOIN:
                return "CROSS JOIN";
            default:
                return "JOIN";
        }
    }

    @Override
    public AdvancedQuery<T> join(int joinMode, SqlTable table) {
        // Records only the table and its keyword; turning this map into SQL is left to the
        // dialect.
        this.map.put(table, join(joinMode));
        return this;
    }

    @Override
    public AdvancedQuery<T> orderBy(SqlVar... vs) {
        this.order = vs;
        return this;
    }

    @Override
    public AdvancedQuery<T> select(QueryVar... vs) {
        this.select = vs;
        return this;
    }

    @Override
    public AdvancedQuery<T> where(QueryCondition qc) {
        this.where = qc;
        return this;
    }
}
