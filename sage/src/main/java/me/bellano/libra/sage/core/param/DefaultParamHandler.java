/*
 * Binds arguments to a prepared statement in order, using JDBC positions that start at 1. Each
 * argument uses its matching entry in types as its SQL type, so types needs at least as many
 * entries as there are params.
 */
package me.bellano.libra.sage.core.param;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

public class DefaultParamHandler<U extends PreparedStatement> extends AbstractParamHandler<Object,U>{
    @Override
    public U handle(U pps, int[] types,Object... param) throws SQLException {
        for(int i = 0;i<param.length;i++){
            Object o = param[i];
            try {
                if(o==null){
                    pps.setNull(i + 1, types[i]);
                }else {
                    pps.setObject(i + 1, o, types[i]);
                }
            }catch (SQLException e){
                // A failed bind is rethrown with all the parameter values as the message, keeping
                // the original cause.
                throw new SQLException(Arrays.toString(param),e);
            }
        }
        return pps;
    }
}
