package com.apptimize;

import org.json.JSONObject;

final class JsonParser implements Parser<JSONObject> {
    @Override
    public JSONObject parse(final String apiResponse) {
        return new JSONObject(apiResponse);
    }
}
