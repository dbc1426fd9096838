/*
 * Writes a Closure deps file with one goog.addDependency line per source file of every module, in
 * module order. Each line gives the file's path and the namespaces it provides and requires. The
 * output path comes from the config's "file" entry with defines substituted.
 */
package gcm;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.javascript.jscomp.PrintStreamErrorManager;
import com.google.javascript.jscomp.deps.DependencyInfo;
import com.google.javascript.jscomp.deps.JsFileRegexParser;

public class DepsGenerator {
	private final File file;

	public DepsGenerator(JSONObject deps, Defines defines) throws JSONException {
		file = new File(defines.parse(deps.getString("file")));
	}

	/**
	 * Paths are relative to the parent of workPath, the root that MODULE_URIS uses too.
	 */
	public void generate(List<Module> modules) throws IOException {
		File root = Application.config.getWorkPath().getParentFile();
		JsFileRegexParser parser = new JsFileRegexParser(new PrintStreamErrorManager(System.out));
		// newBufferedWriter replaces any existing deps file.
		Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
		for (Module module : modules) {
			for (File source : module.getFiles()) {
				// Example: workPath /w/app and source /w/app/core/util.js give app/core/util.js.
				// Separators become slashes on every platform.
				String relative = root.toPath().relativize(source.toPath()).toString().replace(File.separatorChar, '/');
				String contents = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
				DependencyInfo.Util.writeAddDependency(out, parser.parseFile(source.getPath(), relative, contents));
			}
		}
		out.close();
	}
}
