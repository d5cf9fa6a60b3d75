/*
 * Empty base that adds a value type parameter to ParamHandler; DefaultParamHandler sets it to
 * Object.
 */
package me.bellano.libra.sage.core.param;

import java.sql.PreparedStatement;

public abstract class AbstractParamHandler<T, U extends PreparedStatement> implements ParamHandler<U> {

}
