/*
 * Process-wide holder of the login session. The login methods store account, password, token and
 * area code in memory, persist them through SettingsHelper with the password AES-encrypted, and
 * only then set the online flag. loadCacheLogin reads the stored values back and decrypts the
 * password. logout blanks the fields in both places. The IP has a built-in default that setIp and
 * stored settings can replace.
 */
package com.weltarix.shopmanager.manager;

import com.weltarix.shopmanager.application.RecoShopManagerApplication;
import com.weltarix.shopmanager.bean.LoginData;
import com.weltarix.shopmanager.util.PasswordHelper;
import com.weltarix.shopmanager.util.SettingsHelper;

/**
 *  登录信息类
 *  单例模式
 * */
public class AccountManager {

    private static AccountManager instance;

    private boolean bLogin = false; // 是否在线
    private String tUserName = ""; //  账户
    private String tPassword = ""; //  当前登录账号的密码
    private String token; //登录token
    private String tIp = "https://api.example/"; //ip

    private String areaCode; //区域编码

    private LoginData loginData;

    //保存账号、密码、token、区域编码、IP
    private SettingsHelper settingsHelper;

    /**
     * Needs the application instance to exist, since SettingsHelper is built from it on the first
     * getInstance call.
     */
    private AccountManager() {
        settingsHelper = new SettingsHelper(RecoShopManagerApplication.Companion.getInstance());
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public boolean isLogin() {
        return bLogin;
    }

    public void login(String tAccount, String tPassword, String token) {
        this.tUserName = tAccount;
        this.tPassword = tPassword;
        this.token = token;
        settingsHelper.setAccount(tAccount);
        settingsHelper.setPassword(PasswordHelper.getEncryptPasswordAes(tPassword));
        settingsHelper.setToken(token);
        this.bLogin = true;
    }

    public void login(String tAccount, String tPassword, LoginData loginData) {
        this.tUserName = tAccount;
        this.tPassword = tPassword;
        this.token = loginData.getToken();
        this.areaCode = loginData.getAreaCode();
        this.loginData = loginData;
        settingsHelper.setAccount(tAccount);
        settingsHelper.setPassword(PasswordHelper.getEncryptPasswordAes(tPassword));
        // Persists the token just copied from loginData.
        settingsHelper.setToken(token);
        settingsHelper.setAreaCode(areaCode);
        this.bLogin = true;
    }

    /**
     * Restores the stored credentials but leaves bLogin false, so isLogin stays false until a
     * login call. A stored IP replaces the current one only when it is non-empty.
     */
    public void loadCacheLogin() {
        tUserName = settingsHelper.getAccount();
        tPassword = PasswordHelper.getDecryptPasswordAes(settingsHelper.getPassword());
        token = settingsHelper.getToken();
        areaCode = settingsHelper.getAreaCode();
        if (!settingsHelper.getIP().isEmpty()) {
            tIp = settingsHelper.getIP();
        }
    }

    /**
     * Clears memory and stored credentials; the stored IP is kept.
     */
    public void logout() {
        this.bLogin = false;
        this.tUserName = "";
        this.tPassword = "";
        this.token = "";
        this.areaCode = "";
        this.loginData = null;
        settingsHelper.setAccount("");
        settingsHelper.setPassword("");
        settingsHelper.setToken("");
        settingsHelper.setAreaCode("");
    }

    public String getAccount() {
        return tUserName;
    }

    /**
     * Changes only the in-memory value; the stored account stays as it is until the next login or
     * logout.
     */
    public void setAccount(String account) {
        this.tUserName = account;
    }

    public String getPassword() {
        return tPassword;
    }

    public String getToken() {
        return token;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getIp() {
        return tIp;
    }

    /**
     * Also stores the IP, so loadCacheLogin restores it on a later start.
     */
    public void setIp(String ip) {
        this.tIp = ip;
        settingsHelper.setIP(ip);
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }
}
