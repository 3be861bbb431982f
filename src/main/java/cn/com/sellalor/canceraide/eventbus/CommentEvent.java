/*
 * Wraps one NewDynamicBean read via getBean; the protected field is also reachable from subclasses
 * and this package.
 */
package cn.com.sellalor.canceraide.eventbus;

import cn.com.sellalor.canceraide.entity.NewDynamicBean;

public class CommentEvent {

    protected NewDynamicBean bean;

    public CommentEvent(NewDynamicBean bean) {
        this.bean = bean;
    }

    public NewDynamicBean getBean() {
        return bean;
    }
}
