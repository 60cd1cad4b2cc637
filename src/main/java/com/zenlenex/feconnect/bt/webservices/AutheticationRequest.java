/*
 * Builds a Volley POST whose JSON body carries the credentials, and turns the reply into an
 * AuthenticationResponseObject. body assembles the text once, in the constructor.
 * parseNetworkResponse runs on a Volley worker thread and hands either the parsed object to the
 * listener or a ParseError to the error listener.
 */
package com.zenlenex.feconnect.bt.webservices;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.zenlenex.feconnect.bt.webservices.model.AuthenticationResponseObject;

import java.nio.charset.StandardCharsets;

/**
 * Posts {"username","password"} to the web service's Authenticate and hands on its answer.
 */
public class AutheticationRequest extends JsonRequest<AuthenticationResponseObject> {

    public AutheticationRequest(String username, String password,
                                Response.Listener<AuthenticationResponseObject> listener,
                                Response.ErrorListener errorListener) {
        super(Request.Method.POST, Constants.WEB_SERVICE_BASE_URL + "Authenticate",
                body(username, password), listener, errorListener);
    }

    private static String body(String username, String password) {
        // JsonObject escapes quotes and other special characters, so any username or password
        // yields valid JSON.
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        return body.toString();
    }

    @Override
    protected Response<AuthenticationResponseObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded as UTF-8 whatever charset the headers name. An empty body
            // makes Gson return null, which is passed on as a success.
            String json = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(new Gson().fromJson(json, AuthenticationResponseObject.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            // Malformed JSON makes Gson throw a RuntimeException, and this turns it into an error
            // delivered to the error listener.
            return Response.error(new ParseError(e));
        }
    }
}
