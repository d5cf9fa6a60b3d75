package me.bellano.libra.jdbc.model;

/**
 * 补偿索引
 */
public class Unique {

	private final String name;
	private final String[] uniquecolumns;

	/**
	 * 创建补偿索引对象
	 * 
	 * @param name
	 *            补偿索引名称
	 * @param uniquecolumns
	 *            补偿索引字段
	 */
	public Unique(String name, String[] uniquecolumns) {
		this.name = name;
		// The array is stored as given, not copied, so later changes to it show through.
		this.uniquecolumns = uniquecolumns;
	}

	/**
	 * 获取补偿索引字段
	 * 
	 * @return 补偿索引字段的名称
	 */
	public String[] getColumns() {
		return uniquecolumns;
	}

	/**
	 * 获取补偿索引名称
	 * 
	 * @return 补偿索引名称
	 */
	public String getName() {
		return name;
	}
}
