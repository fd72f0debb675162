/*
 * Screen callback handed the whole server response, code and msg included, around its LoginBean
 * data.
 */
package app.login.contract;

import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.login.bean.LoginBean;

public interface LoginView {
    void loginSuccess(ResponseBean<LoginBean> data);
}
