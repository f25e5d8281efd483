/*
 * Immutable record of a stored config: the ids it was received under, the parsed config event, the
 * set of active ids, an account id and an applied flag. fromJson and toJson map each field to one
 * slot of a fixed key table. The config is nested as its own JSON object, and the active ids are
 * stored as a JSON array of longs.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A stored config with the ids it was received for.
public class Container {
    private static final String[] KEYS = {"", "", "", "", "", "", "", "", ""};  // hidden
    private final String deviceId;
    private final String sessionId;
    private final String userId;
    private final String primaryId;
    private final String secondaryId;
    private final BaseEvent config;
    private final Set<Long> activeIds;
    private final String accountId;
    private final boolean applied;

    public Container(String deviceId, String sessionId, String userId, String primaryId, String secondaryId, BaseEvent config,
                     Set<Long> activeIds, String accountId, boolean applied) {
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.userId = userId;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.config = config;
        // The active ids are copied and then wrapped, so neither the caller's later edits nor the
        // holders of this object can change them.
        this.activeIds = Collections.unmodifiableSet(new HashSet<Long>(activeIds));
        this.accountId = accountId;
        this.applied = applied;
    }

    static Container fromJson(JSONObject json, TaskQueue taskQueue) throws JSONException {
        Set<Long> ids = new HashSet<Long>();
        // The id array and the config object are required, since getJSONArray and getJSONObject
        // throw JSONException when they are absent. Missing strings become null, and a missing
        // flag becomes false.
        JSONArray idsJson = json.getJSONArray(KEYS[6]);
        for (int i = 0; i < idsJson.length(); i++) {
            ids.add(idsJson.getLong(i));
        }
        return new Container(json.optString(KEYS[0], null), json.optString(KEYS[1], null), json.optString(KEYS[2], null),
                json.optString(KEYS[3], null), json.optString(KEYS[4], null), BaseEvent.parse(json.getJSONObject(KEYS[5]), taskQueue),
                ids, json.optString(KEYS[7], null), json.optBoolean(KEYS[8]));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(KEYS[0], deviceId).put(KEYS[1], sessionId).put(KEYS[2], userId).put(KEYS[3], primaryId)
                .put(KEYS[4], secondaryId).put(KEYS[5], config.toJson()).put(KEYS[6], new JSONArray(activeIds))
                .put(KEYS[7], accountId).put(KEYS[8], applied);
    }

    public BaseEvent getConfig() {
        return config;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    // Who the config was evaluated for.
    String getKey() {
        // A null id is written as the text null; for example, device d1 with no user gives
        // d1/null.
        return deviceId + '/' + userId;
    }

    // The system build the config was stored under (DeviceIds.current()).
    String getAccountId() {
        return accountId;
    }
}
