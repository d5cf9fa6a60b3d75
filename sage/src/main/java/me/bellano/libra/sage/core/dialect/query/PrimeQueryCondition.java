/*
 * The only shown condition built with prime set: two items joined by the relation's enum name.
 * When no relation is given, it defaults to Equal.
 */
package me.bellano.libra.sage.core.dialect.query;

public class PrimeQueryCondition extends QueryCondition {
    private final QueryVar v;
    private final QueryVar v2;
    private final Relation r;

    public PrimeQueryCondition(QueryVar v, QueryVar v2, Relation type) {
        super(true);
        // Both items are required, but a null relation falls back to the default instead of
        // failing.
        if (v == null || v2 == null) {
            throw new NullPointerException("QueryVar 为空！");
        }
        this.v = v;
        if (type == null) type = Relation.Equal;
        this.v2 = v2;
        this.r = type;
    }

    @Override
    public String getText() {
        return this.v.getText()+" "+this.r.name()+" "+this.v2.getText();
    }
}
