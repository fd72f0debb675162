/*
 * Presenter call for phone-code login; isCancel is passed as an int beside phone and code.
 */
package app.login.contract;

/** 手机号+验证码登录 */
public interface LoginPresenterContract {
    void loginWithCode(String phone, String code, int isCancel);
}
