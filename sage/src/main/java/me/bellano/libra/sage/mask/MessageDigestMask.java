package me.bellano.libra.sage.mask;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * {@linkplain MessageDigestMask }以摘要算法掩码名称：结果为摘要的小写十六进制串，首位的数字换作g至p的字母，可作SQL标识符
 */
public class MessageDigestMask extends DefaultMask {

	private final String algorithm;

	public MessageDigestMask(String algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	public String mask(String str) {
		try {
			byte[] d = MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
			String hex = String.format("%0" + d.length * 2 + "x", new BigInteger(1, d));
			// g to p are no hex digits, so each input keeps a name of its own.
			return Character.isDigit(hex.charAt(0)) ? (char) (hex.charAt(0) - '0' + 'g') + hex.substring(1) : hex;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("摘要算法" + algorithm + "不存在！", e);
		}
	}
}
