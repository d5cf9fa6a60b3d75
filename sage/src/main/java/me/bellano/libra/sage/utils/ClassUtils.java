/*
 * Checks only the interfaces c declares directly, so superclass or inherited interfaces, and c
 * equal to x, give false.
 */
package me.bellano.libra.sage.utils;

public class ClassUtils {

	public static boolean isInstanceOf(Class<?> c, Class<?> x) {
		for (Class<?> cls : c.getInterfaces()) {
			if (cls.equals(x)) return true;
		}
		return false;
	}
}
