package me.bellano.libra.sage.core.dialect.query;

/**
 * Sql语句内置函数：
 * NULL 无函数
 * MIN 最小值
 * MAX 最大值
 * COUNT 计数
 */
public enum SqlInnerFunction {
    NULL, MIN, COUNT, MAX;
}
