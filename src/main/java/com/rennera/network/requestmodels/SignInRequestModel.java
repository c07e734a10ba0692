/*
 * Public-field body holding email and password, which Gson serializes under those field names.
 */
package com.rennera.network.requestmodels;

public class SignInRequestModel {
    public String email;
    public String password;

    public SignInRequestModel(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
