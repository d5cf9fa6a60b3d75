/*
 * An item for select lists and conditions; depending on the subclass, getTable or getVar may
 * return null.
 */
package me.bellano.libra.sage.core.dialect.query;

import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;

public abstract class QueryVar implements QueryParser{
    public abstract SqlTable getTable();

    public abstract SqlVar getVar();
}
