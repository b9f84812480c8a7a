package com.sb.sb_lite;

/*
    error code
*/

public class ErrorCode {

    /**
     * Generic failure code; callers compare these constants as plain ints.
     */
    public static final int Error = 0;

    // success request
    public static final int SUCCESS = 1;

    // incorrect url
    public static final int INCORRECT_URL = 6;

    // network error
    public static final int NETWORK_ERROR = 2;

    // parsing error
    public static final int PARSING_ERROR = 3;

    // http response error
    public static final int HTTP_RESPONSE_ERROR = 4;

    //no network connection
    public static final int NO_NETWORK_CONNECTION = 5;



}
