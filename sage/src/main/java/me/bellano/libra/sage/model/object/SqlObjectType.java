/*
 * The seven kinds of SQL model object that AbstractSql subclasses report through getSqlObjectType.
 */
package me.bellano.libra.sage.model.object;

/**
 * SQL对象的类型枚举。
 * WARNING：由于ID使用了系统提供的枚举实例名称，所以切勿在项目中重名名、修改大小写。
 */
public enum SqlObjectType {
	Info,Type,Var,Table,Function,Procedure,Database
}
