package com.renvovan.player.utils.webVtt;

/**
 * A REGION block of the header. Widths and anchors are percentages (0-100) of the region or the
 * video viewport, as WebVTT defines them.
 */
public class VttRegion {
    /**
     * Defaults follow WebVTT: a full-width region of 3 lines whose bottom-left corner sits at the
     * viewport's bottom-left.
     */
    public float width = 100;
    public int lines = 3;
    public float regionAnchorX = 0;
    public float regionAnchorY = 100;
    public float viewportAnchorX = 0;
    public float viewportAnchorY = 100;

    @Override
    public String toString() {
        return "VttRegion{width=" + width + ", lines=" + lines
                + ", regionAnchor=" + regionAnchorX + "," + regionAnchorY
                + ", viewportAnchor=" + viewportAnchorX + "," + viewportAnchorY + "}";
    }
}
