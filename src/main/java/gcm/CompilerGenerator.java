/*
 * Wraps the Closure Compiler. The optimization level comes from the config with defines
 * substituted, and generate turns each Module into a chunk, compiles all chunks together and
 * writes one .js file per chunk into the module manager's path.
 */
package gcm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.javascript.jscomp.CompilationLevel;
import com.google.javascript.jscomp.Compiler;
import com.google.javascript.jscomp.CompilerOptions;
import com.google.javascript.jscomp.DependencyOptions;
import com.google.javascript.jscomp.JSChunk;
import com.google.javascript.jscomp.SourceFile;

public class CompilerGenerator {
	private final CompilationLevel level;

	public CompilerGenerator(JSONObject compiler, Defines defines) throws JSONException {
		// The text after substitution must match a CompilationLevel constant name exactly, or
		// valueOf throws IllegalArgumentException.
		level = CompilationLevel.valueOf(defines.parse(compiler.optString("level", "SIMPLE_OPTIMIZATIONS")));
	}

	/**
	 * Compiles all modules in one run, a chunk a module; modules come in dependency order. Returns
	 * false, writing nothing, when the compiler reports errors.
	 */
	public boolean generate(List<Module> modules) throws IOException {
		// Insertion order keeps chunks in the modules' order, so a required module is found by the
		// lookup below only if it was listed earlier.
		Map<String, JSChunk> chunks = new LinkedHashMap<String, JSChunk>();
		for (Module module : modules) {
			JSChunk chunk = new JSChunk(module.getName());
			for (File file : module.getFiles())
				chunk.add(SourceFile.fromFile(file.getPath()));
			for (String required : module.getRequired())
				chunk.addDependency(chunks.get(required));
			chunks.put(module.getName(), chunk);
		}

		CompilerOptions options = new CompilerOptions();
		level.setOptionsForCompilationLevel(options);
		// sortOnly orders sources by their provides and requires without dropping any file.
		options.setDependencyOptions(DependencyOptions.sortOnly());
		Compiler compiler = new Compiler(System.out);
		// No externs are passed; the compiler prints its errors and warnings to System.out.
		if (!compiler.compileChunks(new ArrayList<SourceFile>(), new ArrayList<JSChunk>(chunks.values()), options).success)
			return false;

		File path = Application.config.getModuleManager().getPath();
		for (JSChunk chunk : chunks.values())
			Files.write(new File(path, chunk.getName() + ".js").toPath(), compiler.toSource(chunk).getBytes(StandardCharsets.UTF_8));
		return true;
	}
}
