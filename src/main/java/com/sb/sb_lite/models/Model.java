/*
 * Holds the process-wide signed-in user and WooCommerce token; both stay null until set.
 */
package com.sb.sb_lite.models;

public class Model {
    /**
     * Created eagerly, so the null check in getInstance only matters if this field is reset.
     */
    private static Model model = new Model();
    private UserData user;
    private String wooCommerceUserToken = null;

    public void setUser(UserData user) {
        this.user = user;
    }

    public UserData getUser() {
        return user;
    }

    public static Model getInstance(){
        if(model == null){
            model = new Model();
        }
        return model;
    }

    public String getWooCommerceUserToken() {
        return wooCommerceUserToken;
    }

    public void setWooCommerceUserToken(String wooCommerceUserToken) {
        this.wooCommerceUserToken = wooCommerceUserToken;
    }
}
