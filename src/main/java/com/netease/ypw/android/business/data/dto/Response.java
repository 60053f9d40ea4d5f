/*
 * Reuses the shared API response type under this package's name.
 */
package com.netease.ypw.android.business.data.dto;

public class Response extends com.netease.gamecenter.api.Response {
}
