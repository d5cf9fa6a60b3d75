/*
 * Base for where conditions, holding a prime flag fixed at construction.
 */
package me.bellano.libra.sage.core.dialect.query;

public abstract class QueryCondition implements QueryParser {
    private final boolean prime;

    public QueryCondition(boolean prime) {
        this.prime = prime;
    }

    public boolean isPrime() {
        return this.prime;
    }
}
