/*
 * Lists two token kinds so code can branch on which token applies.
 */
package com.sb.sb_lite.networking;

public enum  TokenType {
    FIREBATOKEN_TYPE,
    WOOCOMMERCETOKEN_TYPE
}
