/*
 * Holds SqlType objects keyed by getId. Unlike its parents, it treats an int index as each type's
 * own getIndex value, not as an array position. getIndexOf returns that value, so get(String)
 * still reaches the right type through get(int).
 */
package me.bellano.libra.sage.model.operator;

import me.bellano.libra.sage.model.SqlType;

public class ManagerTypes extends ManagerObjects<SqlType> {
	public ManagerTypes(SqlType ... st){
		super(st,SqlType.class);
	}
	@Override
	public void add(SqlType t) throws SQLExistsException {
		super.add(t);
	}

	@Override
	public SqlType get(int ind) throws SQLNotExistsException {
		for(SqlType tt : this.getAll()){
			if(tt.getIndex() == ind)
				return tt;
		}
		throw new SQLNotExistsException("未找到序号为"+ind+"的Sql类型。");
	}

	@Override
	public int getIndexOf(String name) throws SQLNotExistsException {
		for(SqlType tt : this.getAll()){
			if(this.isEqual(this.getName(tt), name))
				return tt.getIndex();
		}
		throw new SQLNotExistsException("未找到名称为"+name+"的Sql类型。");
	}

	@Override
	protected String getName(SqlType t) {
		return t.getId();
	}
}
