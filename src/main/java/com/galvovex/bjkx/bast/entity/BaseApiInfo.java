package com.galvovex.bjkx.bast.entity;

/**
 * 该实体只用作父类
 * 主要是接口返回数据后,数据封装类
 */
public class BaseApiInfo {
    
}
