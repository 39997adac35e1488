package host;

import com.bea.workshop.web.project.core.j2eelib.WebProjectLibModulesPlugin;
import com.bea.workshop.web.project.core.j2eelib.tldcontrib.WebAppLibWEBINFJARTLDContributor;
import com.bea.workshop.web.project.core.j2eelib.tldcontrib.WebAppLibWEBINFTLDContributor;
import com.bea.workshop.web.project.core.taglib.contrib.WEBINFTLDContributor;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;

/**
 * The example that plays the host, the IDE: opens the web project in the folder given as argument,
 * prints the taglibs of both library module contributors, then hands each contributor a change of
 * every file named on standard input and prints the taglibs of those that apply.
 */
public class HostExample
{
	/**
	 * Runs the example on the web project folder given as the one argument.
	 */
	public static void main(String[] args) throws Exception
	{
		WebProjectLibModulesPlugin plugin = new WebProjectLibModulesPlugin();
		IProject project = DiskWorkspace.openProject(new File(args[0]).getAbsoluteFile());
		WebProjectManager manager = new WebProjectManager();
		WebProject webProject = new WebProject(project, manager);
		List<WEBINFTLDContributor> contributors = List.of(
		    new WebAppLibWEBINFTLDContributor("Library module TLDs", "libModuleTLDs", 0, manager),
		    new WebAppLibWEBINFJARTLDContributor("Library module JAR TLDs", "libModuleJARTLDs", 0, manager));
		for (WEBINFTLDContributor contributor : contributors)
		{
			contributor.getInitialContributions(project.getFullPath());
			print(webProject, contributor);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			if (line.isBlank())
				continue;
			IResourceDelta delta = DiskWorkspace.fileDelta(project, line.trim(), IResourceDelta.CHANGED,
			    IResourceDelta.CONTENT);
			boolean applied = false;
			for (WEBINFTLDContributor contributor : contributors)
			{
				for (IResourceDelta applicable : contributor.getApplicableDeltas(List.of(delta)))
				{
					contributor.getUpdatedContributions(applicable.getFullPath());
					print(webProject, contributor);
					applied = true;
				}
			}
			if (!applied)
				System.out.println("No contributor applied to " + line.trim());
		}
		plugin.stop(null);
	}

	/**
	 * Prints the URI and path of each taglib that a contributor gives the web project.
	 */
	private static void print(WebProject webProject, WEBINFTLDContributor contributor)
	{
		System.out.println(contributor.getClass().getSimpleName() + ":");
		for (ITaglib taglib : webProject.getContributorTaglibs(contributor))
			System.out.println("  " + taglib.getURI() + "  " + taglib.getPath());
	}
}
