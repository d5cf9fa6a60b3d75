/*
 * A closed set of six comparison operators. The private constructor limits instances to these
 * constants, so they can be compared with ==, and name() returns the SQL operator text.
 */
package me.bellano.libra.sage.core.dialect.query;

/**
 * 比较关系：name()给出其SQL运算符，例如Equal给出"="
 */
public final class Relation {
    public static final Relation Equal = new Relation("=");
    public static final Relation NotEqual = new Relation("<>");
    public static final Relation Greater = new Relation(">");
    public static final Relation GreaterEqual = new Relation(">=");
    public static final Relation Less = new Relation("<");
    public static final Relation LessEqual = new Relation("<=");

    private final String name;

    private Relation(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
