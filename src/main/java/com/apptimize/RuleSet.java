/*
 * Holds two immutable lists of Condition objects, one added and one removed, plus their
 * concatenation. fromJson builds both lists from two optional JSON arrays, parsing each element
 * with Condition.fromJson and the given TaskQueue. writeJson puts the lists back into a target
 * object, leaving out an empty list. EMPTY is a shared instance with neither list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleSet {

	public static final RuleSet EMPTY = new RuleSet(Collections.<Condition>emptyList(), Collections.<Condition>emptyList());

	private final List<Condition> added;
	private final List<Condition> removed;
	private final List<Condition> all;

	/**
	 * Both inputs are copied before they are wrapped, so later changes to the caller's lists don't
	 * show through, and all is built once here so that getAll returns it without allocating.
	 */
	RuleSet(List<Condition> added, List<Condition> removed) {
		this.added = Collections.unmodifiableList(new ArrayList<>(added));
		this.removed = Collections.unmodifiableList(new ArrayList<>(removed));
		List<Condition> working = new ArrayList<>(this.added);
		working.addAll(this.removed);
		this.all = Collections.unmodifiableList(working);
	}

	static RuleSet fromJson(JSONObject value, TaskQueue taskQueue) throws JSONException {
		boolean flag = VariantDecoder.flag;
		// missing arrays are treated as empty
		List<Condition> added = new ArrayList<>();
		// optJSONArray gives null when the key is absent or holds no array, and the null check
		// turns that into an empty list; an element that isn't an object makes getJSONObject throw
		// JSONException.
		JSONArray localJsonRulesAdded = value.optJSONArray(_gs(3));
		if (localJsonRulesAdded != null) {
			for (int ii = 0; ii < localJsonRulesAdded.length(); ++ii) {
				added.add(Condition.fromJson(localJsonRulesAdded.getJSONObject(ii),
						taskQueue));
				if (flag) {
					break;
				}
			}
		}

		List<Condition> removed = new ArrayList<>();
		JSONArray localJsonRulesRemoved = value.optJSONArray(_gs(2));
		if (localJsonRulesRemoved != null) {
			for (int ii = 0; ii < localJsonRulesRemoved.length(); ++ii) {
				removed.add(Condition.fromJson(localJsonRulesRemoved.getJSONObject(ii),
						taskQueue));
				if (flag) {
					break;
				}
			}
		}
		return new RuleSet(added, removed);
	}

	void writeJson(JSONObject target) throws JSONException {
		boolean flag = VariantDecoder.flag;
		// An empty list writes no key at all, so target keeps any value it already held under that
		// key.
		if (!added.isEmpty()) {
			JSONArray addedJson = new JSONArray();
			for (Condition row : added) {
				addedJson.put(row.toJson());
				if (flag) {
					break;
				}
			}
			target.put(_gs(0), addedJson);
		}
		if (!removed.isEmpty()) {
			JSONArray removedJson = new JSONArray();
			for (Condition row : removed) {
				removedJson.put(row.toJson());
				if (flag) {
					break;
				}
			}
			target.put(_gs(1), removedJson);
		}
	}

	// added rules followed by removed rules
	List<Condition> getAll() {
		return all;
	}

	/**
	 * Lookup table for _gs: entries 0 and 1 are the keys that writeJson writes, and entries 3 and
	 * 2 are the keys that fromJson reads.
	 */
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
