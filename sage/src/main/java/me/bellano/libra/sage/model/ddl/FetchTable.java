/*
 * Builds a SqlTable model from an existing database table by reading JDBC metadata. queryResultSet
 * must run first: it settles the table name (bare or with the configured prefix) and collects the
 * primary keys, foreign keys and single-column unique indexes into fields. It also keeps the
 * connection and returns the column metadata. handle then turns each column row into a variable
 * with its type, default and not-null flag, reads auto-increment and labels through a one-row
 * query, and applies the keys and unique columns. A referenced table that the database does not
 * hold yet is fetched through SqlFactory.fetchTable, so fetching can recurse.
 */
package me.bellano.libra.sage.model.ddl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.bellano.libra.sage.core.dialect.SqlDialect;
import me.bellano.libra.sage.core.result.AbstractResultHandler;
import me.bellano.libra.sage.core.result.MetaDataResultHandler;
import me.bellano.libra.sage.model.SqlFactory;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlType;
import me.bellano.libra.sage.model.SqlVarType;

/**
 * 表抓取处理器 抓取表 , 使用户无需构建表定义 , 需要抓取数据库中的表在java中直接调用
 * */

public class FetchTable extends 
			AbstractResultHandler<SqlTable> implements MetaDataResultHandler<SqlTable> {
	/**表操作器*/
	private final SqlFactory sf;
	/**
	 * Lowercased name as given; used for metadata lookups and compared with foreign-key targets to
	 * detect self-references.
	 */
	private final String table;
	/**
	 * Lowercased primary-key columns, filled by queryResultSet before handleUnique and handle read
	 * them.
	 */
	private List<String> keys;
	/**
	 * Lowercased name for the created SqlTable; equals table when no new name is given.
	 */
	private final String new_table;
	/**外键列表*/
	private Map<String,Object[]> fkeys = new LinkedHashMap<String,Object[]>(); 
	/**
	 * Columns unique on their own, in the case the driver reported.
	 */
	private String[] uniques;
	/**是否进行属性处理*/
	private boolean mask = true;
	/**connection*/
	private Connection conn = null;
	
	public FetchTable(SqlFactory sf,String name){
		this(sf, name, null);
	}
	
	public FetchTable(SqlFactory sf,String name,String new_name){
		super(1);
		this.sf = sf;
		this.table = name.toLowerCase();
		if(new_name == null){
			new_name = name;
		}
		this.new_table = new_name.toLowerCase();
	}
	
	/**
	 * Strips the prefix plus one separator character: with prefix "app", "app_user" becomes
	 * "user". Other names come back unchanged.
	 */
	private String getPureTableName(String name){
		String prefix = sf.getDatabase().getSqlInfo().getPrefix();
		if(!prefix.equals("") && name.startsWith(prefix)){
			return name.substring(prefix.length() + 1);
		}
		return name;
	}
	
	/**
	 * With prefix "app" and table "user" this gives "app_user"; an empty prefix leaves the bare
	 * name.
	 */
	private String getTableName(){
		String prefix = sf.getDatabase().getSqlInfo().getPrefix();
		return prefix.equals("") ? table : (prefix + "_" + table);
	}
	
	/**
	 * If a table with the bare name exists, mask is switched off for this instance and the bare
	 * name is used; otherwise the prefixed name is used.
	 */
	private String getTableName(DatabaseMetaData metadata) throws SQLException {
		if(mask && !sf.getDatabase().getPrefix().equals("")){
			ResultSet rs = metadata.getTables(
					sf.getDatabase().getName(), 
					null, table, new String[]{"TABLE"});
			while(rs.next()){
				mask = false;
			}
			rs.close();
			return mask ? getTableName() : table;
		}else{
			return table;
		}
	}
	
	/**转换结果集到表格*/
	@Override
	public SqlTable handle(ResultSet rs) throws SQLException {
		SqlDialect sd = sf.getDatabase().getDialect();
		SqlTable t = sf.createTable(null,new_table,mask);
		while(rs.next()){
			// The dialect maps the JDBC type code; COLUMN_SIZE is used only for types that carry a
			// length.
			SqlVarType tp = sd.transfer(rs.getInt("DATA_TYPE"));
			SqlType type;
			if(tp.hasLength()){
				type = sf.createType(tp,rs.getInt("COLUMN_SIZE"));
			}else{
				type = sf.createType(tp);
			}
			String name = rs.getString("COLUMN_NAME").toLowerCase();
			
			// Only two kinds of default are kept: a parenthesized quoted literal without spaces,
			// e.g. "('abc')" becomes "abc", and a number such as "10" or "1.5". Anything else,
			// such as a function call, becomes null.
			String def = rs.getString("COLUMN_DEF");
			if(def != null){
				if(!def.contains(" ") && def.matches("\\('.*'\\)")){
					def = def.substring(2, def.length()-2);
				}else if(!def.matches("\\d+(.\\d+)?")){
					def = null;
				}
			}
			
			t.addVar(sf.createVar(name,type,def));
			// columnNullableUnknown is treated like nullable.
			if(rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls){
				t.setNotNull(name);
			}
		}
		// setAutoIncrement may set the auto-increment column as the primary key; the metadata keys
		// are applied right after it.
		setAutoIncrement(t);
		t.setPrimaryKeys(keys.toArray(new String[0]));
		
		// No columns means the table was not found; the table created above is removed via
		// delTable before failing.
		if(t.getVarSize() == 0){
			sf.getDatabase().delTable(t);
			throw new SQLException("数据表" + getTableName() + "抓取失败！");
		}
		//系统延迟的的外键绑定
		for(String var : fkeys.keySet()){
			String f = (String)fkeys.get(var)[0];
			SqlTable ft = (SqlTable)fkeys.get(var)[1];
			t.setForeignKey(var, ft, f);
		}
		
		// Like keys, uniques is only set by queryResultSet, so handle must follow it.
		for(String var : uniques){
			t.setUniqueVar(var);
		}
		return t;
	}
	
	protected Map<String,Object[]> handleFKeys(ResultSet rs) throws SQLException{
		while(rs.next()){
			String ftn = getPureTableName(rs.getString("PKTABLE_NAME").toLowerCase());
			SqlTable ft = null;
			try{
				ft = sf.getDatabase().getTable(ftn);
			}catch(SQLException ex){
				// An unknown table is fetched recursively, except one pointing back to this table;
				// its key is then not recorded because ft stays null.
				if(!ftn.equals(table)){
					ft = sf.fetchTable(ftn);
				}
			}

			if(ft != null){
				fkeys.put(rs.getString("FKCOLUMN_NAME").toLowerCase(),
						new Object[]{rs.getString("PKCOLUMN_NAME").toLowerCase(),ft});
			}
		}
		rs.close();
		return fkeys;
	}
	
	protected void handleIndex(ResultSet rs) throws SQLException{
		while(rs.next()){
			// Prints position, non-unique flag, table and column of each row, joined by "--".
			System.out.println(rs.getString("ORDINAL_POSITION") 
					+ "--" + rs.getString("NON_UNIQUE")
					+ "--" + rs.getString("TABLE_NAME")
					+ "--" + rs.getString("COLUMN_NAME"));
		}
		rs.close();
	}
	
	protected List<String> handleKeys(ResultSet rs) throws SQLException{
		List<String> list = new LinkedList<String>();
		while(rs.next()){
			// Lowercased to match the column names compared in handle and handleUnique.
			list.add(rs.getString("COLUMN_NAME").toLowerCase());
		}
		rs.close();
		return list;
	}
	
	/**
	 * keys must already be filled. Primary key columns, null COLUMN_NAME rows and the columns of an
	 * index over several columns (none of them is unique alone) are skipped, and the remaining
	 * names keep their original case.
	 */
	protected String[] handleUnique(ResultSet rs) throws SQLException{
		List<String> list = new LinkedList<String>();
		// index name -> its column, or null once the index has a second column
		Map<String,String> index = new LinkedHashMap<String,String>();
		while(rs.next()){
			String name = rs.getString("INDEX_NAME");
			// E.g. rows (uk, a), (uk, b) leave uk mapped to null, so neither column is taken.
			index.put(name, index.containsKey(name) ? null : rs.getString("COLUMN_NAME"));
		}
		for(String u : index.values()){
			if(u != null && !keys.contains(u.toLowerCase())){
				list.add(u);
			}
		}
		rs.close();
		return list.toArray(new String[0]);
	}

	@Override
	public ResultSet queryResultSet(DatabaseMetaData metadata)
			throws SQLException {
		// The name is resolved first because it also settles mask; keys must be read before
		// handleUnique filters on them.
		String name = getTableName(metadata);
		keys = handleKeys(metadata.getPrimaryKeys(
				sf.getDatabase().getName(), null, name));
		fkeys = handleFKeys(metadata.getImportedKeys(
				sf.getDatabase().getName(), null, name));
		// unique=true asks JDBC for unique indexes only.
		uniques = handleUnique(metadata.getIndexInfo(
				sf.getDatabase().getName(), null, name, true, false));
		// Kept for the one-row query in setAutoIncrement, which handle runs later.
		conn = metadata.getConnection();
		return metadata.getColumns(sf.getDatabase().getName(), null, name , null);
	}
	
    private void setAutoIncrement(SqlTable t) throws SQLException{
    	if(conn != null){
	    	// Runs a query-all of the fetched table, under its database name, with at most one row,
	    	// only to read the result metadata.
	    	PreparedStatement pps = conn.prepareStatement("SELECT * FROM " + t.getDialect().sqlPrefix() + (mask ? getTableName() : table));
	    	pps.setMaxRows(1);
	    	ResultSet rs = pps.executeQuery();
	    	ResultSetMetaData md = rs.getMetaData();
	        boolean flag = false;
	    	for(int i=1;i<=md.getColumnCount();i++){
	        	String var = md.getColumnName(i);
	        	// Only the first auto-increment column counts; flag skips later ones.
	        	if(!flag && md.isAutoIncrement(i)){
	        		flag = true;
	        		t.setAutoIncrement(true);
	        		t.setPrimaryKeys(var);
	        	}
	        	String label = md.getColumnLabel(i);
	        	// Only non-empty labels that differ from the column name are passed on.
	        	if(label != null && !label.equals("") && !var.equals(label)){
	        		t.setLabel(label);
	        	}
	    	}
	    	rs.close();
	    	pps.close();
    	}
    }
}
