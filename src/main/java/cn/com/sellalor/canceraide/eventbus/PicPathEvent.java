/*
 * Event carrying image paths; the constructor stores the given list without copying it.
 */
package cn.com.sellalor.canceraide.eventbus;

import java.util.List;

/**
 * 选择或拍摄的图片, 本地绝对路径(不带file://)
 */
public class PicPathEvent {
    private List<String> pathList;

    public PicPathEvent(List<String> pathList) {
        this.pathList = pathList;
    }

    public List<String> getPathList() {
        return pathList;
    }
}
