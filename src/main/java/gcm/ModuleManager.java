/*
 * Manages the directory that holds generated JavaScript modules. Its location and tree file name
 * come from a JSON object expanded through the config's defines. cleanModules removes the
 * directory's .js files. generateTree writes a single-line script declaring MODULE_INFO (each
 * module name to its required names) and MODULE_URIS (each module name to its .js path). The path
 * is canonicalized in the constructor, so later prefix stripping works on a resolved absolute
 * path.
 */
package gcm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleManager {

	private final File path;
	private final String treeFileName;
	private final Config config;

	public ModuleManager(JSONObject obj, Config config) throws JSONException {
		this.config = config;
		String pathS = config.getDefines().parse(obj.getString("path"));

		try {
			pathS = new File(pathS).getCanonicalPath();
		} catch (IOException e) {
			System.out.println("'" + pathS + "' not found");
			System.exit(-1);
		}

		path = new File(pathS);
		treeFileName = config.getDefines().parse(obj.getString("tree"));
	}

	public File getPath() {
		return path;
	}

	public String getTreeFileName() {
		return treeFileName;
	}

	/**
	 * Returns the text after the last dot of the canonical path, so "/m/core.js" gives "js"; with
	 * no dot, lastIndexOf yields -1 and the whole path is returned.
	 */
	private String getExtension(File file) {
		String fullPath = "";
		try {
			fullPath = file.getCanonicalPath();
		} catch (IOException e) {
			System.out.print(e.getMessage());
		}
		int dot = fullPath.lastIndexOf(".");
		return fullPath.substring(dot + 1);
	}

	public void cleanModules() {
		if (!path.exists()) {
			System.out.println("  '" + path + "' not exists");
			System.out.print("  creating '" + path + "' ..... ");
			System.out.println(path.mkdirs() ? "OK" : "ERROR");
		}

		// Only plain .js files directly inside the directory are deleted; subdirectories and other
		// files stay.
		File[] children = path.listFiles();
		if (children != null)
			for (File child : children) {
				if (child.isFile() && getExtension(child).equals("js")) {
					System.out.print("  deleting '" + child + "' ..... ");
					System.out.println(child.delete() ? "OK" : "ERROR");
				}
			}

	}

	private final String START_MODULE_INFO = "var MODULE_INFO = {";
	private final String END_MODULE_INFO = "};";
	private final String START_MODULE_URIS = "var MODULE_URIS = {";
	private final String END_MODULE_URIS = "};";

	public void generateTree(List<Module> modules) throws IOException {
		FileOutputStream fstream = new FileOutputStream(new File(path, treeFileName));
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fstream));

		// Info
		bw.write(START_MODULE_INFO);
		// Info Modules
		boolean isFirst = true;
		for (Module module : modules) {
			StringBuffer req = new StringBuffer();
			List<String> reqs = module.getRequired();
			boolean isFirstR = true;
			for (String reqq : reqs) {
				req.append((isFirstR ? "\"" : ",\"") + reqq + "\"");
				isFirstR = false;
			}
			// Produces entries like 'core':["util","dom"], with a comma before every entry but the
			// first.
			bw.write((isFirst ? "'" : ",'") + module.getName() + "':[" + req + "]");
			isFirst = false;
		}
		// Info
		bw.write(END_MODULE_INFO);

		// Tree
		bw.write(START_MODULE_URIS);
		// Tree Modules
		isFirst = true;
		String rootModulePath = new File(config.getWorkPath().getAbsolutePath()).getParent() + File.separator;
		for (Module module : modules) {
			String moduleFileName = Application.config.getModuleManager().getPath().toString() + File.separator + module.getName() + ".js";
			// Strips the parent of the work path so URIs are relative to it: with work path /p/app
			// and module dir /p/mods, "/p/mods/core.js" becomes "mods/core.js"; Pattern.quote
			// keeps separators and dots literal.
			moduleFileName = moduleFileName.replaceFirst(Pattern.quote(rootModulePath), "");
			bw.write((isFirst ? "'" : ",'") + module.getName() + "':['" + moduleFileName + "']");
			isFirst = false;
		}
		// Tree
		bw.write(END_MODULE_URIS);

		bw.flush();
		bw.close();
		fstream.flush();
		fstream.close();
	}
}
