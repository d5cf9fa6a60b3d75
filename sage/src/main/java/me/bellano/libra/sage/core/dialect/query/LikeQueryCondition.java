/*
 * Writes item LIKE constant; wildcards must already be in the constant's value, since it is only
 * quoted, for example t.name LIKE 'a%'.
 */
package me.bellano.libra.sage.core.dialect.query;

public class LikeQueryCondition extends QueryCondition {
    private final ConstQueryVar cv;
    private final QueryVar v;

    public LikeQueryCondition(QueryVar v, ConstQueryVar cv) {
        super(false);
        this.v = v;
        this.cv = cv;
    }

    @Override
    public String getText() {
        return this.v.getText() + " LIKE " + this.cv.getText();
    }
}
