package com.zendevo.myplay.service;

/**
 * 点击提醒服务
 */
public class ClickService extends BaseService {

}
