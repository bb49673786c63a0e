package com.netease.loginapi.library;

/**
 * The plain JSON reply of a service that returns only a code and a message, such as the log
 * collector.
 */
public class BaseResponse extends JsonResult {
}
