/*
 * Holds, as static fields for networking code to read, the store's REST API bases for v3 and v2,
 * the OAuth request, authorize and token endpoints with their callback, the consumer credentials
 * and the text encoding.
 */
package com.sb.sb_lite.networking;

public class Constant {
    public static final String PRODUCT_API_REQUEST = "https://store.example/wp-json/wc/v3/products";
    public static final String BASE_URL = "https://store.example/wp-json/wc/v3/";
    public static final String BASE_URL_V2 = "https://store.example/wp-json/wc/v2/";
    public static final String API_REQUEST = "https://store.example/wp-json/wc/v3/";
    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    public static final String ENCODING = "UTF-8";
    public static final String REQUEST_URL = "https://store.example/wp-json/wc/v3/oauth/initiate";
    public static final String AUTHORIZE_URL = "https://store.example/wp-json/wc/v3/oauth/authorize";
    public static final String ACCESS_URL = "https://store.example/wp-json/wc/v3/oauth/token";
    public static final String OAUTH_CALLBACK_URL = "http://localhost/";

    /**
     * Not final, so any code can change this product count at runtime, and every reader then sees
     * the new value.
     */
    public static int NUM_OF_PRODUCTS = 100;


    // --- NEN module related api
    public static final String NEN_DOKAN_URL = "https://store.example/wp-json/dokan/v1/";
}
