/*
 * Behaves as GameVideoActivity; its start opens this for videos no wider than tall.
 */
package com.netease.gamecenter.activity;

public class GameVideoPortraitActivity extends GameVideoActivity {
}
