/*
 * Single callback a log-off presenter uses to report logOffAccountRegisterError to its screen.
 */
package app.login.contract;

public interface LogOffView {
    void logOffAccountRegisterError();
}
