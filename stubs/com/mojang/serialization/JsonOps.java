/* Stand-in for DataFixerUpper's codecs: JsonOps, DynamicOps over gson's JsonElement. */
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString())
                : DataResult.error("Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // Booleans are refused here; DataFixerUpper's JsonOps reads true and false as the numbers
        // 1 and 0.
        return input instanceof JsonPrimitive p && p.isNumber() ? DataResult.success(p.getAsNumber())
                : DataResult.error("Not a number: " + input);
    }

    @Override
    public DataResult<JsonElement> get(JsonElement input, String key) {
        if (!(input instanceof JsonObject o)) {
            return DataResult.error("Not a json object: " + input);
        }
        return o.has(key) ? DataResult.success(o.get(key)) : DataResult.error("No key " + key + " in " + input);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, JsonElement key, JsonElement value) {
        if (!(map instanceof JsonObject) && map != JsonNull.INSTANCE) {
            return DataResult.error("mergeToMap called with not a map: " + map);
        }
        JsonObject out = map instanceof JsonObject o ? o.deepCopy() : new JsonObject();
        // No check that the key is a string primitive; DataFixerUpper returns an error for any
        // other key.
        out.add(key.getAsString(), value);
        return DataResult.success(out);
    }
}
