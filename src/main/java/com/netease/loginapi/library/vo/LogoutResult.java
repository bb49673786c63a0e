package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseResult;

/**
 * 注销登录的结果：只有code与message。
 */
public class LogoutResult extends BaseResult {
}
