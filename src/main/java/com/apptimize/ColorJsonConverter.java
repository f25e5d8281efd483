/*
 * Converts between a JSON object of color channels scaled to the range 0 to 1 and a value of type
 * T. Subclasses supply the channel array and build T from three ints.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ColorJsonConverter<T> implements Converter<JSONObject, T> {

    /**
     * The array must hold at least four channels, because reverse reads indexes 0 to 3.
     */
    abstract protected int[] toRgbArray(T r);

    abstract protected T fromRgb(int r, int g, int b);

    @Override
    public JSONObject reverse(T t) throws JSONException {
        boolean d = Toggles.enabled;
        int[] rgb = toRgbArray(t);
        JSONObject jsonObject = new JSONObject();
        // Dividing by 255.0 maps 255 to 1.0 and 128 to about 0.502.
        jsonObject.put("", rgb[0] / 255.0);
        jsonObject.put("", rgb[1] / 255.0);
        jsonObject.put("", rgb[2] / 255.0);
        jsonObject.put("", rgb[3] / 255.0);
        if(d) {
            BaseTask.toggled = !BaseTask.toggled;
        }
        return jsonObject;
    }

    @Override
    public T convert(JSONObject json) throws JSONException {
        // Adding 0.01 before the int cast keeps a product such as 127.99999 from truncating to 127
        // instead of 128.
        return fromRgb(
                (int) (json.getDouble("") * 255 + 0.01),
                (int) (json.getDouble("") * 255 + 0.01),
                (int) (json.getDouble("") * 255 + 0.01)
        );
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }

}
