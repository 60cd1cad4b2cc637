/*
 * Sends a guid and a last-checked time to the service as a Volley POST and parses the reply into a
 * DeviceUpdatesResponseObject. The constructor builds the JSON body through body.
 * parseNetworkResponse turns the reply bytes into the model with one shared Gson set up for the
 * service's date text, or into a ParseError.
 */
package com.zenlenex.feconnect.bt.webservices;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.zenlenex.feconnect.bt.webservices.model.DeviceUpdatesResponseObject;

import java.nio.charset.StandardCharsets;

/**
 * Posts {"guid","timestamp"} to the web service's DeviceUpdates and parses the devices changed
 * since that time, sent as "/Date(milliseconds)/".
 */
public class CheckDeviceUpdatesRequest extends JsonRequest<DeviceUpdatesResponseObject> {

    /**
     * Publish dates come back as "yyyy-MM-dd HH:mm:ss Z", the form the Wi-Fi half's
     * NPT_DataUtils.dateFromString reads from the same service.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss Z").create();

    public CheckDeviceUpdatesRequest(String guid, long timestamp,
                                     Response.Listener<DeviceUpdatesResponseObject> listener,
                                     Response.ErrorListener errorListener) {
        // body is static because a constructor can only call static code while building the
        // arguments to super.
        super(Request.Method.POST, Constants.WEB_SERVICE_BASE_URL + "DeviceUpdates",
                body(guid, timestamp), listener, errorListener);
    }

    private static String body(String guid, long timestamp) {
        JsonObject body = new JsonObject();
        body.addProperty("guid", guid);
        // The time goes out as a string, not a number: timestamp 1234 becomes "/Date(1234)/".
        body.addProperty("timestamp", "/Date(" + timestamp + ")/");
        return body.toString();
    }

    @Override
    protected Response<DeviceUpdatesResponseObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoding is fixed to UTF-8. Date text that does not match the pattern makes Gson
            // throw, and that RuntimeException is returned as a ParseError like any malformed
            // JSON.
            String json = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(GSON.fromJson(json, DeviceUpdatesResponseObject.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }
}
