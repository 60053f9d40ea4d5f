/*
 * Reply to a team edit; it adds no fields to ResponseCreateTeam.
 */
package com.netease.gamecenter.team.bean;

public class ResponseModifyTeam extends ResponseCreateTeam {
}
