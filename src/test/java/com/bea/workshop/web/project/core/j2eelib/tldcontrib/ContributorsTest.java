package com.bea.workshop.web.project.core.j2eelib.tldcontrib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mockStatic;

import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.LibraryModulesSvc;

import host.DiskWorkspace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

/**
 * Tests both contributors on a web project and library modules made in a temporary folder.
 */
class ContributorsTest
{
	@TempDir
	File _dir;
	private IProject _project;
	private WebProject _webProject;
	private WebAppLibWEBINFTLDContributor _tlds;
	private WebAppLibWEBINFJARTLDContributor _jars;

	/**
	 * Opens the temporary folder as a web project whose modules are in its libs folder.
	 */
	@BeforeEach
	void open()
	{
		System.setProperty("library.modules.dir", new File(_dir, "libs").getPath());
		WebProjectManager manager = new WebProjectManager();
		_project = DiskWorkspace.openProject(_dir);
		_webProject = new WebProject(_project, manager);
		_tlds = new WebAppLibWEBINFTLDContributor("tlds", "tlds", 0, manager);
		_jars = new WebAppLibWEBINFJARTLDContributor("jars", "jars", 0, manager);
	}

	/**
	 * The TLDs under a WAR module's WEB-INF and its subfolders, with paths from the module's root.
	 */
	@Test
	void tldRefreshGivesWEBINFTLDsOfWARModules() throws IOException
	{
		references("tags");
		module("tags.war", "WEB-INF/c.tld", tld("c"), "WEB-INF/tags/d.tld", tld("d"));
		_tlds.getInitialContributions(_project.getFullPath());
		assertEquals(Set.of("c WEB-INF/c.tld", "d WEB-INF/tags/d.tld"), taglibs(_tlds));
	}

	/**
	 * The TLDs inside a JAR of a WAR module's WEB-INF/lib.
	 */
	@Test
	void jarRefreshGivesTLDsInWEBINFLibJARs() throws IOException
	{
		references("tags");
		module("tags.war", "WEB-INF/lib/t.jar", zip("META-INF/t.tld", tld("t")));
		_jars.getInitialContributions(_project.getFullPath());
		List<ITaglib> taglibs = _webProject.getContributorTaglibs(_jars);
		assertEquals(1, taglibs.size());
		assertEquals("t", taglibs.get(0).getURI());
		assertTrue(taglibs.get(0).getPath().toString().endsWith("/WEB-INF/lib/t.jar/META-INF/t.tld"));
	}

	/**
	 * JAR, EJB, missing modules, one that the service resolves to null, a module without WEB-INF and
	 * files that are no TLD give nothing.
	 */
	@Test
	void modulesAndFilesThatContributeNothing() throws IOException
	{
		references("jar", "ejb", "missing", "unknown", "plain", "war");
		module("jar.jar", "WEB-INF/j.tld", tld("j"), "WEB-INF/lib/j.jar", zip("META-INF/j.tld", tld("j")));
		module("ejb.jar", "META-INF/ejb-jar.xml", "<ejb-jar/>", "WEB-INF/e.tld", tld("e"));
		write(new File(_dir, "libs/plain/p.tld"), tld("p"));
		module("war.war", "WEB-INF/bad.tld", "not xml", "WEB-INF/web.xml", "<web-app/>", "WEB-INF/x.tld",
		    "<web-app/>");
		module("unknown.war", "WEB-INF/u.tld", tld("u"));
		try (MockedStatic<LibraryModulesSvc> svc = mockStatic(LibraryModulesSvc.class,
		    call -> (call.getArgument(0) instanceof LibraryModuleRef ref && ref.getName().equals("unknown"))
		        ? null : call.callRealMethod()))
		{
			_tlds.getUpdatedContributions(_project.getFullPath());
			_jars.getUpdatedContributions(_project.getFullPath());
			assertEquals(1, _tlds.getApplicableDeltas(List.of(delta(".classpath", IResourceDelta.CONTENT))).size());
		}
		assertEquals(Set.of(), taglibs(_tlds));
		assertEquals(Set.of(), taglibs(_jars));
	}

	/**
	 * A .classpath content change applies the first time and when weblogic.xml changed a reference.
	 */
	@Test
	void tldChangeDetection() throws IOException
	{
		references("tags@1");
		module("tags.war", "WEB-INF/c.tld", tld("c"));
		assertEquals(0, _tlds.getApplicableDeltas(List.of(delta(".classpath", 0))).size());
		assertEquals(1, _tlds.getApplicableDeltas(List.of(delta(".classpath", IResourceDelta.CONTENT))).size());
		assertEquals(0, _tlds.getApplicableDeltas(List.of(delta(".classpath", IResourceDelta.CONTENT))).size());
		references("tags@2");
		assertEquals(1, _tlds.getApplicableDeltas(List.of(delta("WebContent/WEB-INF/weblogic.xml", 0))).size());
	}

	/**
	 * Of two applicable deltas of one project, here a deleted one, the JAR contributor keeps one.
	 */
	@Test
	void jarChangeDetectionKeepsOneDeltaAProject()
	{
		IProject gone = DiskWorkspace.openProject(new File(_dir, "gone"));
		List<IResourceDelta> deltas = List.of(
		    DiskWorkspace.fileDelta(gone, ".classpath", IResourceDelta.CHANGED, IResourceDelta.CONTENT),
		    DiskWorkspace.fileDelta(gone, "WebContent/WEB-INF/weblogic.xml", IResourceDelta.REMOVED, 0));
		assertEquals(2, _tlds.getApplicableDeltas(deltas).size());
		assertEquals(1, _jars.getApplicableDeltas(deltas).size());
	}

	/**
	 * Writes weblogic.xml with a library-ref for each module, named "name" or "name@specVersion".
	 */
	private void references(String... modules) throws IOException
	{
		StringBuilder xml = new StringBuilder("<weblogic-web-app xmlns=\"http://xmlns.oracle.com/weblogic/weblogic-web-app\">");
		for (String module : modules)
		{
			String[] parts = module.split("@");
			xml.append("<library-ref><library-name>").append(parts[0]).append("</library-name>");
			if (parts.length > 1)
				xml.append("<specification-version>").append(parts[1]).append("</specification-version>");
			xml.append("</library-ref>");
		}
		write(new File(_dir, "WebContent/WEB-INF/weblogic.xml"), xml.append("</weblogic-web-app>").toString());
	}

	/**
	 * Writes an archive of the given entries, each a name and a String or byte[], into the libs folder.
	 */
	private void module(String name, Object... entries) throws IOException
	{
		File file = new File(_dir, "libs/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), zip(entries));
	}

	/**
	 * Returns an archive of the given entries, each a name and a String or byte[].
	 */
	private static byte[] zip(Object... entries) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			for (int i = 0; i < entries.length; i += 2)
			{
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((entries[i + 1] instanceof byte[] data) ? data
				    : ((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Writes a text file, with its folders.
	 */
	private static void write(File file, String text) throws IOException
	{
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	/**
	 * Returns a TLD declaring the URI.
	 */
	private static String tld(String uri)
	{
		return "<taglib><tlib-version>1.0</tlib-version><uri>" + uri + "</uri></taglib>";
	}

	/**
	 * Returns a CHANGED delta of a file of the project, with the flags given.
	 */
	private IResourceDelta delta(String path, int flags)
	{
		return DiskWorkspace.fileDelta(_project, path, IResourceDelta.CHANGED, flags);
	}

	/**
	 * Returns "uri path" of each taglib that a contributor gave the project.
	 */
	private Set<String> taglibs(Object contributor)
	{
		Set<String> taglibs = new TreeSet<String>();
		for (ITaglib taglib : _webProject.getContributorTaglibs(contributor))
			taglibs.add(taglib.getURI() + " " + taglib.getPath());
		return taglibs;
	}
}
