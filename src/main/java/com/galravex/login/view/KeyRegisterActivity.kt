/*
 * Registers with an account and password. The fields are prefilled from the presenter. On submit,
 * once both fields are checked non-empty, the form container is drawn into a bitmap and saved as a
 * JPEG in the shared DCIM folder, and then the presenter's loginWithPassword is called. Saving
 * errors are only printed, so login proceeds either way. getData exposes the launching intent's
 * extras, and setView must run before init because init uses the lateinit views that setView
 * fills.
 */
package com.galravex.login.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.login.contract.PasswordLoginPresenterContract
import app.login.contract.PasswordLoginView
import app.login.presenter.PasswordLoginPresenter
import app.verify.EditTextUtils
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Objects

class KeyRegisterActivity : BaseMvpActivity<PasswordLoginPresenterContract>(), PasswordLoginView {

    private lateinit var mContainer:ConstraintLayout

    private lateinit var mIvBack: ImageView

    private lateinit var mEtAccount: EditText

    private lateinit var mEtPassword: EditText

    private lateinit var mBtnRegister: Button

    /**
     * - MethodName        getData
     * - Description       返回启动时传入的数据
     */
    override fun getData(): Bundle? {
        return intent.extras
    }

    /**
     * - MethodName        init
     * - Description       对界面相关控件初始化
     */
    override fun init() {
        mIvBack.setOnClickListener {
            finish()
        }

        // Fields are prefilled only when the presenter has a value, and the cursor moves to the
        // end of the account so typing continues after it.
        val account = mPresenter.account
        if (account != null) {
            mEtAccount.setText(account)
            mEtAccount.setSelection(account.length)
        }

        val password = mPresenter.password
        if (password != null) {
            mEtPassword.setText(password)
        }

        // Validates the account, then the password, stopping at the first empty one with a single
        // prompt; the capture and login run only past both checks.
        mBtnRegister.setOnClickListener {
            val accountStr = mEtAccount.text.toString()
            val passwordStr = mEtPassword.text.toString()
            if (accountStr.isEmpty()) {
                GMToastUtils.show(
                    ProxyUtils.getString(
                        this@KeyRegisterActivity,
                        "input_account"
                    )
                )
                return@setOnClickListener
            }
            if (passwordStr.isEmpty()) {
                GMToastUtils.show(
                    ProxyUtils.getString(
                        this@KeyRegisterActivity,
                        "input_password"
                    )
                )
                return@setOnClickListener
            }

            //保留图片到本地相册 start
            val bitmap =
                Bitmap.createBitmap(mContainer.width, mContainer.height, Bitmap.Config.ARGB_8888)
            // 利用bitmap生成画布
            val canvas = Canvas(bitmap)
            // 把容器的内容绘制到画布
            mContainer.draw(canvas)
            //保留到本地相册
            if (bitmap != null) {
                // Bitmap.createBitmap above needs a positive width and height, so the capture
                // relies on the container already being laid out. Any failure inside this block is
                // caught and printed, including a null storage directory or running out of parent
                // folders, both of which raise NullPointerException through requireNonNull. The
                // bitmap is still recycled and login still runs.
                try {
                    var absolutePaths = getExternalFilesDir(null)
                    // Walks up from the app-specific external files directory until the path no
                    // longer contains "/Android". For example,
                    // /storage/emulated/0/Android/data/pkg/files climbs four levels to
                    // /storage/emulated/0, which gives sdPath /storage/emulated/0/DCIM/.
                    do {
                        absolutePaths = Objects.requireNonNull<File>(absolutePaths).parentFile
                    } while (Objects.requireNonNull<File>(absolutePaths).absolutePath.contains("/Android"))
                    //系统相册
                    val sdPath = absolutePaths!!.absolutePath + "/" + Environment.DIRECTORY_DCIM + "/"
                    // The result of mkdirs is not checked, so if the folder cannot be created the
                    // failure surfaces as FileNotFoundException when the stream is opened.
                    val pathFile = File(sdPath)
                    if (!pathFile.exists()) {
                        pathFile.mkdirs()
                    }
                    // Names the file by the current time in milliseconds, so a time of 123456789
                    // gives 123456789.jpg; two saves in the same millisecond would target the same
                    // file.
                    val fileName = System.currentTimeMillis().toString() + ".jpg"
                    val file = File(pathFile, fileName)
                    val out = FileOutputStream(file)
                    // Writes at JPEG quality 100, the maximum; JPEG keeps no alpha channel from
                    // the ARGB_8888 bitmap.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()

                    //android发送广播更新系统相册
                    val intent = Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + file.path)
                    )
                    sendBroadcast(intent)
                    GMToastUtils.show(
                        ProxyUtils.getString(
                            this@KeyRegisterActivity,
                            "save_to_gallery"
                        )
                    )
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //保存完成后回收bitmap
                bitmap.recycle()
            }

            //保留图片到本地相册 end

            mPresenter.loginWithPassword(accountStr, passwordStr)
        }
    }

    /**
     * - MethodName        setView
     * - Description       加载布局文件
     */
    override fun setView() {
        // Resolves the layout and view ids by name through ProxyUtils; the container found here is
        // what the register handler later renders into the saved image.
        setContentView(ProxyUtils.getLayout(this@KeyRegisterActivity, "activity_key_register"))
        mContainer = findViewById(ProxyUtils.getControl(this@KeyRegisterActivity, "cl_key_register_container"))
        mIvBack = findViewById(ProxyUtils.getControl(this@KeyRegisterActivity, "iv_back"))
        mEtAccount = findViewById(ProxyUtils.getControl(this@KeyRegisterActivity, "et_account"))
        mEtPassword = findViewById(ProxyUtils.getControl(this@KeyRegisterActivity, "et_password"))
        mBtnRegister = findViewById(ProxyUtils.getControl(this@KeyRegisterActivity, "btn_register"))
        EditTextUtils.applyInputFilter(mEtPassword)
        EditTextUtils.applyInputFilter(mEtAccount)
    }

    /**
     * - MethodName        createPresenter
     * - Description       创建PasswordLoginPresenter
     */
    override fun createPresenter(): PasswordLoginPresenterContract {
        return PasswordLoginPresenter()
    }

}
