/*
 * Combines child conditions with a single AND or OR. Children may themselves be logic conditions,
 * so the groups nest.
 */
package me.bellano.libra.sage.core.dialect.query;

public class LogicQueryCondition extends QueryCondition {
    private final Logic logic;
    private final QueryCondition[] qc;

    public LogicQueryCondition(Logic logic, QueryCondition... qc) {
        super(false);
        this.logic = logic;
        this.qc = qc;
    }

    public Logic getLogic() {
        return this.logic;
    }

    public QueryCondition[] getQueryConditions() {
        return this.qc;
    }

    @Override
    public String getText() {
        // No children give empty text, and one child is returned without brackets. Two or more
        // children are wrapped, for example (a AND b ), with a space before the closing bracket.
        if (qc.length == 0) return "";
        if (qc.length == 1) return qc[0].getText();
        StringBuilder sb = new StringBuilder("(");
        sb.append(qc[0].getText());
        for (int i = 1; i < qc.length; i++) {
            sb.append(" ").append(this.logic.name());
            sb.append(" ").append(qc[i].getText());
        }
        return sb.append(" )").toString();
    }
}
