package com.registry;

/**
 * Stand-in for a value of the Windows registry library; see RegistryKey. A machine with no
 * registry never hands one out, so its toString() is Object's.
 */
public class RegistryValue {

}
