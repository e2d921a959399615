/*
 * Five callbacks a listener implements to learn of login and logout outcomes.
 */
package com.obmelix.listener;

public interface LoginListener {
    void onLoginSuccessful();

    void onLogining();

    void onLoginInvalid();

    void onLoginFailed();

    void onLogout();
}
