/*
 * Writes an IN test of one item against constant items, for example t.id IN (1,2,'a'), with no
 * spaces after the commas.
 */
package me.bellano.libra.sage.core.dialect.query;

public class InQueryCondition extends QueryCondition {
    private final QueryVar qv;
    private final ConstQueryVar[] v;

    public InQueryCondition(QueryVar qv, ConstQueryVar... v) {
        super(false);
        this.qv = qv;
        this.v = v;
    }

    @Override
    public String getText() {
        // An empty list gives empty text instead of an invalid IN ().
        if (v.length == 0) return "";
        StringBuilder sb = new StringBuilder(this.qv.getText())
                .append(" IN ")
                .append("(")
                .append(v[0].getText());
        for (int i = 1; i < v.length; i++) {
            sb.append(",").append(v[i].getText());
        }
        return sb.append(")").toString();
    }
}
