package com.bea.workshop.wls.core.j2eelib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the host's shared library module: a folder or an archive on disk.
 */
public class LibraryModule
{
	/**
	 * The kinds of library module.
	 */
	public enum Type
	{
		WAR, EJB, JAR
	}

	private final File _file;
	private final Type _type;
	private File _folder;

	/**
	 * Creates the module of a folder or an archive.
	 */
	public LibraryModule(File file, Type type)
	{
		_file = file;
		_type = type;
	}

	/**
	 * Returns the module's kind.
	 */
	public Type getType()
	{
		return _type;
	}

	/**
	 * Returns the module's folder; an archive is unpacked once into a temporary folder.
	 */
	public synchronized File explode() throws IOException
	{
		if (_folder == null)
			_folder = _file.isDirectory() ? _file : unpack(_file);
		return _folder;
	}

	/**
	 * Unpacks an archive into a new temporary folder.
	 */
	private static File unpack(File archive) throws IOException
	{
		Path folder = Files.createTempDirectory(archive.getName());
		try (ZipFile zip = new ZipFile(archive))
		{
			for (ZipEntry entry : Collections.list(zip.entries()))
			{
				Path target = folder.resolve(entry.getName());
				if (entry.isDirectory())
					Files.createDirectories(target);
				else
				{
					Files.createDirectories(target.getParent());
					try (InputStream in = zip.getInputStream(entry))
					{
						Files.copy(in, target);
					}
				}
			}
		}
		return folder.toFile();
	}
}
