package com.netease.gamecenter.kzhotfix;

/**
 * Marker class that classes open to a hotfix refer to, so they stay patchable; it has no members.
 */
public class Hotfix {
}
