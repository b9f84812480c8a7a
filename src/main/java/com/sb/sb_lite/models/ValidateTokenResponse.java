package com.sb.sb_lite.models;

/**
 * Answer of GET user/validateToken: the customer under "Data".
 */
public class ValidateTokenResponse extends UserDataResponse {
}
