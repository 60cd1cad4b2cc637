package com.zenlenex.feconnect.bt.webservices;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.zenlenex.feconnect.bt.webservices.model.DeviceUpdatesResponseObject;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posts {"guid","timestamp"} to the web service's DeviceUpdates and parses the devices changed
 * since that time. Dates travel as "/Date(milliseconds)/", both ways.
 */
public class CheckDeviceUpdatesRequest extends JsonRequest<DeviceUpdatesResponseObject> {

    private static final Pattern DATE = Pattern.compile("Date\\((-?\\d+)");

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    Matcher matcher = DATE.matcher(json.getAsString());
                    if (!matcher.find()) {
                        throw new JsonParseException("Not a date: " + json);
                    }
                    return new Date(Long.parseLong(matcher.group(1)));
                }
            }).create();

    public CheckDeviceUpdatesRequest(String guid, long timestamp,
                                     Response.Listener<DeviceUpdatesResponseObject> listener,
                                     Response.ErrorListener errorListener) {
        super(Request.Method.POST, Constants.WEB_SERVICE_BASE_URL + "DeviceUpdates",
                body(guid, timestamp), listener, errorListener);
    }

    private static String body(String guid, long timestamp) {
        JsonObject body = new JsonObject();
        body.addProperty("guid", guid);
        body.addProperty("timestamp", "/Date(" + timestamp + ")/");
        return body.toString();
    }

    @Override
    protected Response<DeviceUpdatesResponseObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(GSON.fromJson(json, DeviceUpdatesResponseObject.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }
}
