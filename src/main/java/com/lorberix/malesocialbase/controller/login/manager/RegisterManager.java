package com.lorberix.malesocialbase.controller.login.manager;

/**
 * 注册数据处理
 */
public class RegisterManager {
}
