/*
 * Puts NOT before an item's text, for example NOT t.flag. A null item fails when the condition is
 * built.
 */
package me.bellano.libra.sage.core.dialect.query;

public class NotEqualQueryCondition extends QueryCondition {
    private final QueryVar qv;

    public NotEqualQueryCondition(QueryVar qv) {
        super(false);
        if (qv == null) throw new NullPointerException("查询字段为空！");
        this.qv = qv;
    }

    @Override
    public String getText() {
        return "NOT "+this.qv.getText();
    }
}
