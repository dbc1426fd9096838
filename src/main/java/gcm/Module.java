/*
 * Holds one module from the config: its name, the names of the modules it requires, and its .js
 * sources. The sources are found by a recursive walk of the folder named after the module under
 * workPath. The constructor does the walk once, and the getters return the live lists.
 */
package gcm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Module {
	private final String name;
	private final List<String> required = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();

	/**
	 * The sources are the .js files under <workPath>/<name>, walked in sorted order; a file or
	 * folder whose name is excluded is skipped.
	 */
	public Module(JSONObject obj, Config config) throws JSONException {
		name = obj.getString("name");
		JSONArray arr = obj.getJSONArray("required");
		for (int i = 0; i < arr.length(); ++i)
			required.add(arr.getString(i));
		addFiles(new File(config.getWorkPath(), name), config);
	}

	private void addFiles(File folder, Config config) {
		File[] children = folder.listFiles();
		// listFiles gives null when the folder is missing or unreadable, so such a module simply
		// has no sources.
		if (children == null)
			return;
		Arrays.sort(children);
		for (File child : children) {
			if (config.isExclude(child.getName()))
				continue;
			if (child.isDirectory())
				addFiles(child, config);
			else if (child.getName().endsWith(".js"))
				files.add(child);
		}
	}

	public String getName() {
		return name;
	}

	public List<String> getRequired() {
		return required;
	}

	public List<File> getFiles() {
		return files;
	}
}
