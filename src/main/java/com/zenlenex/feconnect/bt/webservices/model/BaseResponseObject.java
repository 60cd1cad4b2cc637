/*
 * Serializes any response subclass to JSON with Gson for its toString.
 */
package com.zenlenex.feconnect.bt.webservices.model;

import com.google.gson.Gson;

public abstract class BaseResponseObject {

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this).toString();
    }

}
