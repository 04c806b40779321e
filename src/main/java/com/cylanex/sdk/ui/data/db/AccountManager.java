/*
 * Process-wide holder of the login token, reached through with(); the volatile field lets a token
 * set on one thread be seen by request threads.
 */
package com.cylanex.sdk.ui.data.db;

/**
 * 当前登录账号
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    /**
     * 登录凭证，由登录流程设置
     */
    private volatile String token;

    private AccountManager() {

    }

    public static AccountManager with() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
