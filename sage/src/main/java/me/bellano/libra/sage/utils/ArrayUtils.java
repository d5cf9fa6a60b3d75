/*
 * Array concatenation helpers that build new arrays with the component type of the first argument.
 */
package me.bellano.libra.sage.utils;

import java.util.Arrays;

public class ArrayUtils {

	public static <T> T[] concat(T[] t1, T t) {
		// t1 must not be null; for example, [a, b] plus c gives [a, b, c].
		T[] t2 = Arrays.copyOf(t1, t1.length + 1);
		t2[t1.length] = t;
		return t2;
	}
	
	public static <T> T[] concat(T[] t1, T[] t2) {
		// When either array is null, the other is returned as is rather than copied.
		if (t1 == null) return t2;
		if (t2 == null) return t1;
		
		T[] t = Arrays.copyOf(t1, t1.length + t2.length);
		System.arraycopy(t2, 0, t, t1.length, t2.length);
		return t;
	}
}
