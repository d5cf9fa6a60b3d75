/*
 * create and delete declare SQLException, while createIfNotExist declares no checked failure.
 */
package me.bellano.libra.sage.model.operator;

import java.sql.SQLException;

public interface SqlManager{

	/**
	 * 创建该对象，成功后方可操作该对象
	 */
	public void create() throws SQLException;

	/**
	 * 仅在数据库中不存在同样命名的对象时才创建
	 */
	public void createIfNotExist();

	/**
	 * 删除该对象，成功后不可再操作该对象
	 */
	public void delete() throws SQLException;
}
