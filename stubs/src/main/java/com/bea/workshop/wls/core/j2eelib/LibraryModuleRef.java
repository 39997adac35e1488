package com.bea.workshop.wls.core.j2eelib;

/**
 * Stand-in for the host's reference of a web project to a shared library module.
 */
public class LibraryModuleRef
{
	private final String _name;
	private final Version _specificationVersion;
	private final Version _implementationVersion;

	/**
	 * Creates a reference; a version is null when the reference names none.
	 */
	public LibraryModuleRef(String name, Version specificationVersion, Version implementationVersion)
	{
		_name = name;
		_specificationVersion = specificationVersion;
		_implementationVersion = implementationVersion;
	}

	/**
	 * Returns the library module's name.
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * Returns the specification version, or null.
	 */
	public Version getSpecificationVersion()
	{
		return _specificationVersion;
	}

	/**
	 * Returns the implementation version, or null.
	 */
	public Version getImplementationVersion()
	{
		return _implementationVersion;
	}
}
