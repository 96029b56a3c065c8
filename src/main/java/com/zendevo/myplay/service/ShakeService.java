package com.zendevo.myplay.service;

/**
 * 摇一摇
 * 
 */
public class ShakeService extends BaseService {

}
