/*
 * Tests the example config end to end: substitution of defines into paths and excludes, a full run
 * of main against example/out, and a compile failure on a bad source. loadExample predefines root
 * as a temporary folder and sets the shared Application.config, which CompilerGenerator and
 * DepsGenerator read.
 */
package gcm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The example's config with its root pointed at a temporary folder holding app/core and app/edit. */
	private JSONObject loadExample() throws Exception {
		JSONObject cfg = new JSONObject(read(new File("example/gcm.json")));
		new File(tmp.getRoot(), "app/core").mkdirs();
		new File(tmp.getRoot(), "app/edit").mkdirs();
		Defines defines = new Defines();
		// Config is expected to keep this root, because the assertions below find the work and
		// output paths under the temporary folder.
		defines.added(new JSONObject().put("root", tmp.getRoot().getPath()), true);
		Application.config = new Config(cfg, defines);
		return cfg;
	}

	@Test
	public void configSubstitutesDefinesAndKeepsOverriddenOnes() throws Exception {
		JSONObject cfg = loadExample();
		Config config = Application.config;
		File root = tmp.getRoot().getCanonicalFile();
		assertEquals(new File(root, "app"), config.getWorkPath());
		assertEquals(new File(root, "out"), config.getModuleManager().getPath());
		assertTrue(config.isExclude("editor_test.js"));
		assertFalse(config.isExclude("editor.js"));
		// An undefined name such as ${none} is left as written.
		assertEquals("x/" + tmp.getRoot().getPath() + "/${none}", config.getDefines().parse("x/${root}/${none}"));
		cfg.getJSONObject("options").remove("workPath");
		// Without workPath the config falls back to the canonical current directory.
		assertEquals(new File(".").getCanonicalFile(), new Config(cfg, new Defines()).getWorkPath());
	}

	@Test
	public void runWritesCleanedOutputDepsModulesAndTree() throws Exception {
		File out = new File("example/out");
		out.mkdirs();
		// Cleaning should remove stale.js, while keep.txt, not being a .js file, survives.
		Files.write(new File(out, "stale.js").toPath(), "x".getBytes());
		Files.write(new File(out, "keep.txt").toPath(), "x".getBytes());

		Application.main(new String[] { "example/gcm.json" });

		assertFalse(new File(out, "stale.js").exists());
		assertTrue(new File(out, "keep.txt").exists());
		// edit requires core, so its MODULE_INFO entry lists core. The URIs are relative to the
		// parent of workPath.
		assertEquals("var MODULE_INFO = {'core':[],'edit':[\"core\"]};var MODULE_URIS = {'core':['out/core.js'],'edit':['out/edit.js']};",
				read(new File(out, "tree.js")));
		assertEquals("goog.addDependency('app/core/util.js', ['app.util'], []);\n"
				+ "goog.addDependency('app/edit/editor.js', ['app.editor'], ['app.util']);\n", read(new File(out, "deps.js")));
		assertTrue(read(new File(out, "core.js")).contains("app.util.greet=function"));
		String edit = read(new File(out, "edit.js"));
		assertTrue(edit.contains("app.editor.open=function"));
		assertFalse(edit.contains("Hello"));
	}

	@Test
	public void syntaxErrorFailsCompilation() throws Exception {
		JSONObject cfg = loadExample();
		// A syntax error in one module's source is enough for generate to return false before it
		// writes anything.
		Files.write(new File(tmp.getRoot(), "app/core/bad.js").toPath(), "var a = ;".getBytes());
		List<Module> modules = new ArrayList<Module>();
		JSONArray arr = cfg.getJSONArray("modules");
		for (int i = 0; i < arr.length(); ++i)
			modules.add(new Module(arr.getJSONObject(i), Application.config));
		assertFalse(Application.config.getCompiler().generate(modules));
	}
}
