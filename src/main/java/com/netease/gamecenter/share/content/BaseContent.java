/*
 * Base type for shareable content, holding a content type and a game id. getCode collapses both
 * into one integer. Game content yields its game id. Every other type yields a fixed negative
 * code.
 */
package com.netease.gamecenter.share.content;

public abstract class BaseContent {
  public enum ContentType {
    /**
     * These numeric values are separate from the codes returned by getCode. For example,
     * CONTENT_TYPE_APP has value 100 but code -1.
     */
    CONTENT_TYPE_GAME(1), CONTENT_TYPE_PROMOTION(2), CONTENT_TYPE_SQUARE(3), CONTENT_TYPE_OVERALL_SCORE(
        4), CONTENT_TYPE_PERGAME_SCORE(5), CONTENT_TYPE_GAME_SHARE(6), CONTENT_TYPE_CALENDAR_SHARE(
        7), CONTENT_TYPE_APP(100);

    private int value;

    ContentType(int v) {
      value = v;
    }

    public int getValue() {
      return value;
    }
  };

  public ContentType contentType;
  /**
   * Only getCode's CONTENT_TYPE_GAME branch reads this field; it is ignored for every other type.
   */
  public int gameId;

  public BaseContent(ContentType t, int id) {
    contentType = t;
    gameId = id;
  }

  public boolean isGameOrSquare() {
    return contentType == ContentType.CONTENT_TYPE_GAME
        || contentType == ContentType.CONTENT_TYPE_SQUARE;
  }

  public boolean isShareType() {
    return contentType == ContentType.CONTENT_TYPE_GAME_SHARE
        || contentType == ContentType.CONTENT_TYPE_CALENDAR_SHARE;
  }

  /** Returns the game id for game content, otherwise a fixed negative code per content type. */
  public int getCode() {
    int code = 0;
    // Every constant has a case, so the initial 0 is never returned. A null contentType makes this
    // switch throw NullPointerException.
    switch (contentType) {
      case CONTENT_TYPE_GAME:
        // With gameId 42 this returns 42, so game codes only stay distinct from the negative codes
        // when ids are non-negative.
        code = gameId;
        break;
      case CONTENT_TYPE_APP:
        code = -1;
        break;
      case CONTENT_TYPE_PROMOTION:
        code = -2;
        break;
      case CONTENT_TYPE_SQUARE:
        code = -3;
        break;
      case CONTENT_TYPE_OVERALL_SCORE:
        code = -4;
        break;
      case CONTENT_TYPE_PERGAME_SCORE:
        code = -5;
        break;
      case CONTENT_TYPE_GAME_SHARE:
        code = -6;
        break;
      case CONTENT_TYPE_CALENDAR_SHARE:
        code = -7;
        break;
    }
    return code;
  }
}
