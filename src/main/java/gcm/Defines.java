package gcm;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Defines {
	private static final Pattern DEFINE = Pattern.compile("\\$\\{([^}]*)\\}");

	private final Map<String, String> values = new TreeMap<String, String>();

	/**
	 * Each value is parsed with the defines known so far. With override false a name that is
	 * already defined keeps its value.
	 */
	public void added(JSONObject obj, boolean override) throws JSONException {
		if (obj == null)
			return;
		for (String name : obj.keySet()) {
			if (override || !values.containsKey(name))
				values.put(name, parse(obj.getString(name)));
		}
	}

	/**
	 * Replaces every ${name} by the value of that define; an undefined name stays as written.
	 */
	public String parse(String text) {
		Matcher m = DEFINE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = values.containsKey(m.group(1)) ? values.get(m.group(1)) : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> e : values.entrySet()) {
			sb.append("   '" + e.getKey() + "' = '" + e.getValue() + "'");
			sb.append("\n");
		}
		return sb.toString();
	}
}
