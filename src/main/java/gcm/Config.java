/*
 * Builds the tool's settings from the "options" object of a JSON configuration. Defines are merged
 * first, then the exclude patterns and the working directory are expanded through them. Last, the
 * deps, compiler and module-manager helpers are created from their own sub-objects. The
 * ModuleManager receives this Config before the constructor finishes, so it can only rely on
 * fields already assigned by then, such as defines.
 */
package gcm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
	private List<String> exclude = new ArrayList<String>();
	private File workPath = new File(".");
	
	private final DepsGenerator depsGenerator;
	private final CompilerGenerator compilerGenerator;
	private final ModuleManager moduleManager;
	private final Defines defines;
	
	public File getWorkPath(){
		return workPath;
	}
	
	public Defines getDefines(){
		return defines;
	}
	
	/**
	 * Matches by substring anywhere in the name, so an exclude of "test" also excludes
	 * "src/latest/a.js"; with no excludes, nothing matches.
	 */
	public boolean isExclude(String name) {
		for(String exc : exclude) {
			if (name.indexOf(exc)!=-1) {
				return true;
			}
		}
		return false;
	}
	
	public Config(JSONObject cfg, Defines defines) throws JSONException {
		JSONObject options = cfg.getJSONObject("options");
		
		this.defines = defines;
		// Defines are registered before any other value is read, because every later string goes
		// through defines.parse.
		defines.added(options.optJSONObject("defines"), false);

		JSONArray arr = options.getJSONArray("exclude");
		for(int i = 0; i< arr.length(); ++i)
			exclude.add(defines.parse(arr.getString(i)));

		String folder = options.optString("workPath", ".");
		if(folder!=null) {
			workPath = new File(defines.parse(folder));
			// A work path that is missing or not a directory ends the process with status -1
			// rather than throwing.
			if(!workPath.isDirectory()) {
				System.out.println("'"+folder+"' not directory");
				System.exit(-1);
			}
			try {
				workPath = workPath.getCanonicalFile();
			} catch (IOException e) {
				System.out.println(e.getMessage());
				System.exit(-1);
			}
		}
		
		JSONObject deps = options.getJSONObject("deps");
		depsGenerator = new DepsGenerator(deps, defines);

		JSONObject compiler = options.getJSONObject("compiler");
		compilerGenerator = new CompilerGenerator(compiler, defines);
		
		JSONObject module = options.getJSONObject("moduleManager");
		moduleManager = new ModuleManager(module, this);
	};
	
	public DepsGenerator getDeps(){
		return depsGenerator;
	}

	public CompilerGenerator getCompiler(){
		return compilerGenerator;
	}
	
	@Override
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("WorkPath: "+workPath);sb.append("\n");
		sb.append("Exclude:\n");
		for(String exc: exclude) {
			sb.append("   '"+exc+"'");
			sb.append("\n");
		}
		sb.append("Defines:\n");
		sb.append(defines);
	    return sb.toString();
	}

	public ModuleManager getModuleManager() {
		return moduleManager;
	}
}
