package com.bea.workshop.wls.core.j2eelib;

/**
 * Stand-in for the host's version of a library module, as weblogic.xml writes it.
 */
public class Version
{
	private final String _version;

	/**
	 * Creates the version that a string writes.
	 */
	public Version(String version)
	{
		_version = version;
	}

	/**
	 * Returns the version as written.
	 */
	@Override
	public String toString()
	{
		return _version;
	}
}
