package com.zenlenex.feconnect.bt.webservices.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Authenticate answer: whether the user was accepted and the guid that later calls send.
 */
public class AuthenticationResponseObject extends BaseResponseObject {

    /**
     * Gson fills this from "isauthenticated"; a missing key leaves it false.
     */
    @SerializedName("isauthenticated")
    private boolean authenticated;

    /**
     * A missing "guid" key leaves this null.
     */
    @SerializedName("guid")
    private String guid;

    public String getGuid() {
        return guid;
    }
}
