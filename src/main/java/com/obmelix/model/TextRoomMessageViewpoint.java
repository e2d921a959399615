/*
 * Extends the room message type with a brochure text and a long viewpoint ID, both kept as plain
 * get/set fields with no checks or defaults beyond Java's.
 */
package com.obmelix.model;

/**
 * 观点消息
 */
public class TextRoomMessageViewpoint extends TextRoomMessage {

    /**
     * 图文
     */
    private String brochure;
    /**
     * 观点ID
     */
    private long viewpointId;

    public String getBrochure() {
        return brochure;
    }

    public void setBrochure(String brochure) {
        this.brochure = brochure;
    }

    public long getViewpointId() {
        return viewpointId;
    }

    public void setViewpointId(long viewpointId) {
        this.viewpointId = viewpointId;
    }

}
