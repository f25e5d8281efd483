package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingSnapshot implements Serializable {
    private final long startMillis;
    private final long endMillis;
    private final long elapsedMillis;

    TimingSnapshot(long startMillis, long endMillis, long elapsedMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.elapsedMillis = elapsedMillis;
    }

    /**
     * Converts the information stored in the class into a JSON object
     * @return Returns a JSON representation of the data
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject()
            .put("", startMillis)
            .put("", endMillis)
            .put("", elapsedMillis);
    }

    /**
     * Returns the start time stored in the snapshot
     */
    long getStartMillis() {
        return startMillis;
    }

    /**
     * Returns the end time stored in the snapshot
     */
    long getEndMillis() {
        return endMillis;
    }

    /**
     * Returns the elapsed time stored in the snapshot
     */
    long getElapsedMillis() {
        return elapsedMillis;
    }

}
