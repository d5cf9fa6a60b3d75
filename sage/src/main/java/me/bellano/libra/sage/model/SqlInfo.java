/*
 * Holds the per-connection settings that the model objects share: the JdbcUtils, the mask, the
 * name prefix and the masking flag. It serves as its own SqlInfo, and both its id and its name
 * come from the default catalog of that JdbcUtils. The all-databases flag is its only mutable
 * field.
 */
package me.bellano.libra.sage.model;

import me.bellano.libra.sage.core.JdbcUtils;
import me.bellano.libra.sage.mask.DefaultMask;
import me.bellano.libra.sage.mask.Mask;
import me.bellano.libra.sage.model.object.SqlObject;

/**
 * 在Dialect和SqlObject中间做了一层连接，不应当在其他地方使用该类。
 * 
 */
public class SqlInfo implements SqlObject{

	private final Mask mask;

	private final String prefix;

	private final boolean ismask;

	private final JdbcUtils ju;
	
	private boolean all = false;
 
	/**
	 * Uses DefaultMask and the empty prefix.
	 */
	public SqlInfo(boolean ismask, JdbcUtils ju){
		this(null,null,ismask,ju);
	}
	
	/**
	 * A null mask falls back to DefaultMask. A prefix must be a letter or underscore followed by
	 * up to 14 letters, digits or underscores, so "t_" is kept while "1t" or a 16-character prefix
	 * becomes the empty string.
	 */
	public SqlInfo(String prefix, Mask mask, boolean ismask, JdbcUtils ju){
		if(mask == null)mask = new DefaultMask();
		this.mask = mask;
		if(prefix == null || !prefix.matches("[_a-zA-Z][_0-9a-zA-Z]{0,14}"))prefix = "";
		this.prefix = prefix;
		this.ismask = ismask;
		// getId and getName both read the default catalog from ju, so a null JdbcUtils is rejected
		// here.
		if(ju == null)throw new NullPointerException("数据库操作类SageUtils为空！");
		this.ju = ju;
	}

	@Override
	public String getId() {
		return ju.getDefaultCatalog();
	}

	public JdbcUtils getJdbcUtils() {
		return ju;
	}

	public Mask getMask() {
		return mask;
	}

	@Override
	public String getName() {
		return ju.getDefaultCatalog();
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public SqlInfo getSqlInfo() {
		return this;
	}

	@Override
	public boolean isMask() {
		return ismask;
	}
	
	public boolean isSupportAllDatabases() {
		return all;
	}
	
	public void setAsSupportAllDatabases(boolean issupport) {
		all = issupport;
	}

}
