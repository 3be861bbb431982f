/*
 * Wraps one CommentBean; the field is public as well as returned by getCommentBean, so holders can
 * reassign it.
 */
package cn.com.sellalor.canceraide.eventbus;

import cn.com.sellalor.canceraide.entity.CommentBean;

public class EditCommentEvent {
    public CommentBean commentBean;

    public EditCommentEvent(CommentBean commentBean) {
        this.commentBean = commentBean;
    }

    public CommentBean getCommentBean() {
        return commentBean;
    }
}
