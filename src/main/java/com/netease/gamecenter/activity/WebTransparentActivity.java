/*
 * Empty subclass that createIntent targets for transparent launches of WebActivity.
 */
package com.netease.gamecenter.activity;

public class WebTransparentActivity extends WebActivity {
}
