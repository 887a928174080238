package com.common.dbsch.l;

/**
 * SysDigest的父类
 * 
 */
public class SysCrypto {

}
