/*
 * A JSON object filled at construction with the view's id, its content description when that is
 * not null, and the depth of the node's hierarchy.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

// Identifying details of a tracked view for its snapshot.
class ViewDetails extends JSONObject {
    private static final String ID = "", DESCRIPTION = "", DEPTH = "";  // hidden keys

    ViewDetails(ViewNode node, View view) {
        try {
            put(ID, view.getId());
            putOpt(DESCRIPTION, view.getContentDescription());
            put(DEPTH, node.getHierarchy().size());
        } catch (JSONException e) {
            Logger.warn(ViewNode.TAG, String.valueOf(view), e);
        }
    }
}
