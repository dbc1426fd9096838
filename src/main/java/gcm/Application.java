/*
 * Reads the JSON config named by the single argument, builds the shared Config, then builds one
 * Module per entry of "modules" in file order and runs four stages in order: clean the module
 * output, write deps, compile, write the tree. The static config field must be set before those
 * stages, because CompilerGenerator and DepsGenerator read it.
 */
package gcm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Application {
	public static Config config;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("usage: gcm <config.json>");
			System.exit(-1);
		}
		JSONObject cfg = new JSONObject(new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8));
		config = new Config(cfg, new Defines());
		System.out.println(config);

		List<Module> modules = new ArrayList<Module>();
		JSONArray arr = cfg.getJSONArray("modules");
		for (int i = 0; i < arr.length(); ++i)
			modules.add(new Module(arr.getJSONObject(i), config));

		System.out.println("Cleaning modules");
		config.getModuleManager().cleanModules();
		System.out.println("Generating deps");
		config.getDeps().generate(modules);
		System.out.println("Compiling modules");
		// A failed compile exits with -1 before the tree is written.
		if (!config.getCompiler().generate(modules)) {
			System.out.println("Compilation failed");
			System.exit(-1);
		}
		System.out.println("Generating tree");
		config.getModuleManager().generateTree(modules);
	}
}
