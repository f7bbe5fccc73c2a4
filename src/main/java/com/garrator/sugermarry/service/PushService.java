/*
 * Subclasses the JPush JCommonService without overrides, inheriting all its behaviour.
 */
package com.garrator.sugermarry.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
