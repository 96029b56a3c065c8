package com.zendevo.myplay.service;

/**
 * 秒杀服务
 * 
 */
public class KillService extends BaseService {

}
