/*
 * Anything that renders itself as a piece of SQL text.
 */
package me.bellano.libra.sage.core.dialect.query;

public interface QueryParser {
    String getText();
}
