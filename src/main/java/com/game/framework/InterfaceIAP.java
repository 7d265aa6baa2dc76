package com.game.framework;

/**
 * 支付插件接口。
 */
public interface InterfaceIAP {
}
