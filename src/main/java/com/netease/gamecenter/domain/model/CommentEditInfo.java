/*
 * Editable comment draft that reuses the rich-edit fields of RichEditInfo and only adds a comment
 * id, Java-serializable like its parent.
 */
package com.netease.gamecenter.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * 只增加了评论相关的id
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CommentEditInfo extends RichEditInfo implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public int id = -1;
}
