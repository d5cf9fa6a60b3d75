/*
 * Identity Mask: decode, encode and mask each return their input unchanged, and the key argument
 * is ignored.
 */
package me.bellano.libra.sage.mask;

/**
 * {@linkplain DefaultMask }任何加密都会返回原始字符串。通常用于跳过加密操作。
 */
public class DefaultMask implements Mask {
	@Override
	public String decode(String encode, String key) {
		return encode;
	}

	@Override
	public String encode(String source, String key) {
		return source;
	}

	@Override
	public String mask(String str) {
		return str;
	}

}
