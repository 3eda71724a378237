/*
 * The server's reply envelope: result ("true"/"false"), error_message and a data element that the
 * caller parses into its own type. A body with no data key (such as a Google Directions reply)
 * keeps the whole object as data, so it can still be parsed.
 */
package com.soltavex.nlpi.module;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;

@JsonAdapter(CommonResponse.Reader.class)
public class CommonResponse implements Serializable {
    private String result;
    @SerializedName("error_message")
    private String errorMessage;
    private JsonElement data;

    public String getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JsonElement getData() {
        return data;
    }

    static class Reader implements JsonDeserializer<CommonResponse> {
        @Override
        public CommonResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonObject body = json.getAsJsonObject();
            CommonResponse response = new CommonResponse();
            response.result = text(body.get("result"));
            response.errorMessage = text(body.get("error_message"));
            response.data = body.has("data") ? body.get("data") : body;
            return response;
        }

        private static String text(JsonElement e) {
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }
}
