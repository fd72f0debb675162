package com.galravex.login.view

/** 账号密码注册 */
typealias PasswordRegisterActivity = KeyRegisterActivity

/** 密保问题修改密码 */
typealias ChangePassWordActivity = QuestionChangePwdActivity
