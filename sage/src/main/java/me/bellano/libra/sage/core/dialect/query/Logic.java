/*
 * Connectives that LogicQueryCondition writes, by name, between its child conditions.
 */
package me.bellano.libra.sage.core.dialect.query;

public enum Logic {
    AND, OR;
}
