package app.login.contract;

import android.os.Bundle;

public interface PasswordLoginView {
    /** 启动时传入的 account / password */
    Bundle getData();
}
