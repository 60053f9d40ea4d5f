/*
 * Reuses the shared danmaku model as this package's response type.
 */
package com.netease.ypw.android.business.data.dto;

import com.netease.gamecenter.domain.model.DanmakuInfo;

public class ResponseDanmakuInfo extends DanmakuInfo {
}
