package com.registry;

/**
 * Stand-in for the Windows registry library, which these machines can't have. It plays a machine
 * with no registry: every key exists in name only and holds no values.
 */
public class RegistryKey {

	private final String path;

	public RegistryKey(RegistryKey parent, String name) {
		this.path = parent == null ? name : parent.path + "\\" + name;
	}

	public static RegistryKey getRootKeyForIndex(int index) {
		return new RegistryKey(null, "ROOT" + index);
	}

	public boolean hasValues() {
		return false;
	}

	public RegistryValue getValue(String name) {
		return null;
	}

	@Override
	public String toString() {
		return path;
	}

}
