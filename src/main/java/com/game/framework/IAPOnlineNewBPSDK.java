package com.game.framework;

/**
 * BP SDK的支付插件，与UserNewBPSDK共用NewBPSDKWrapper。
 */
public class IAPOnlineNewBPSDK implements InterfaceIAP {
}
