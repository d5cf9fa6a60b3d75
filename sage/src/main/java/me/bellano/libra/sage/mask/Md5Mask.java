/*
 * A Mask that only passes the digest algorithm name md5 up to MessageDigestMask.
 */
package me.bellano.libra.sage.mask;

/**
 * {@linkplain Md5Mask }使用md5摘要算法进行加密
 */
public class Md5Mask extends MessageDigestMask {
	public Md5Mask() {
		super("md5");
	}
}
