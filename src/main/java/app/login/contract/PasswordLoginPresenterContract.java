/*
 * Presenter that supplies the entered account and password and submits them to log in.
 */
package app.login.contract;

/** 账号密码登录（注册） */
public interface PasswordLoginPresenterContract {
    String getAccount();

    String getPassword();

    void loginWithPassword(String account, String password);
}
