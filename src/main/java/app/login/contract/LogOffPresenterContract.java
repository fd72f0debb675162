/*
 * Presenter side of the log-off screen; failures come back through LogOffView.
 */
package app.login.contract;

/** 手机号+验证码注销账户 */
public interface LogOffPresenterContract {
    void logOffAccount(String phone, String code);
}
