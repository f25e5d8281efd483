package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleSet {

	public static final RuleSet EMPTY = new RuleSet(Collections.<AttributeResolver>emptyList(), Collections.<AttributeResolver>emptyList());

	private final List<AttributeResolver> added;
	private final List<AttributeResolver> removed;
	private final List<AttributeResolver> all;

	private RuleSet(List<AttributeResolver> added, List<AttributeResolver> removed) {
		this.added = Collections.unmodifiableList(new ArrayList<>(added));
		this.removed = Collections.unmodifiableList(new ArrayList<>(removed));
		List<AttributeResolver> working = new ArrayList<>(this.added);
		working.addAll(this.removed);
		this.all = Collections.unmodifiableList(working);
	}

	static RuleSet fromJson(JSONObject value, TaskQueue taskQueue) {
		boolean flag = VariantDecoder.flag;
		// missing arrays are treated as empty
		List<AttributeResolver> added = new ArrayList<>();
		JSONArray localJsonRulesAdded = value.optJSONArray(_gs(3));
		if (localJsonRulesAdded != null) {
			for (int ii = 0; ii < localJsonRulesAdded.length(); ++ii) {
				added.add(AttributeResolver.fromJson(localJsonRulesAdded.getJSONObject(ii),
						taskQueue));
				if (flag) {
					break;
				}
			}
		}

		List<AttributeResolver> removed = new ArrayList<>();
		JSONArray localJsonRulesRemoved = value.optJSONArray(_gs(2));
		if (localJsonRulesRemoved != null) {
			for (int ii = 0; ii < localJsonRulesRemoved.length(); ++ii) {
				removed.add(AttributeResolver.fromJson(localJsonRulesRemoved.getJSONObject(ii),
						taskQueue));
				if (flag) {
					break;
				}
			}
		}
		return new RuleSet(added, removed);
	}

	void writeJson(JSONObject target) {
		boolean flag = VariantDecoder.flag;
		if (!added.isEmpty()) {
			JSONArray addedJson = new JSONArray();
			for (AttributeResolver row : added) {
				addedJson.put(row.toJson());
				if (flag) {
					break;
				}
			}
			target.put(_gs(0), addedJson);
		}
		if (!removed.isEmpty()) {
			JSONArray removedJson = new JSONArray();
			for (AttributeResolver row : removed) {
				removedJson.put(row.toJson());
				if (flag) {
					break;
				}
			}
			target.put(_gs(1), removedJson);
		}
	}

	// added rules followed by removed rules
	List<AttributeResolver> getAll() {
		return all;
	}

	private static final String[] strings;
	// strings are kept XOR-encoded and decoded once when the class loads
	static {
		String[] encoded = {
				"", "", "", "",
		};
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0: key = 14; break;
					case 1: key = 120; break;
					case 2: key = 101; break;
					case 3: key = 84; break;
					default: key = 96; break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			strings[n] = new String(chars).intern();
		}
	}
	private static String _gs(int i) {
		return strings[i];
	}
}
