/*
 * Reuses the shared paged list response under this package's name.
 */
package com.netease.ypw.android.business.data.dto;

import com.netease.gamecenter.api.ListResponse;

public class ResponseList<T> extends ListResponse<T> {
}
