package com.misabex.network;

/**
 * This class will contain everything around network : URL or WS informations
 * 
 */
public final class NetworkConstants {

    public static final String BASE_URL = "api.service.example";
    public static final String WS_HTTPS_PORT = "/";
    /**
     * Path prefix placed after BASE_URL by getRequest, postData and sendPhoto.
     */
    public static final String WS_HTTP_PORT = "/wsFrontOffice/";

    private NetworkConstants() {
        // Private constructor to prevent instantiation
    }
}
