/*
 * An empty type with no fields or methods; it carries no data.
 */
package com.netease.gamecenter.data;

public class UrsLog {
}
