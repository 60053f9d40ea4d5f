/*
 * Reuses the business layer's request type under this package, adding nothing.
 */
package com.netease.gamecenter.api;

public class Request extends com.netease.ypw.android.business.data.dto.Request {
}
