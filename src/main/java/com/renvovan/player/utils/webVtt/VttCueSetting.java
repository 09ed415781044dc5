/*
 * Holds what WebVttUtils.parseTimingLine reads from a cue's timing line; every field starts at a
 * value meaning not given, and each setting it reads replaces that field.
 */
package com.renvovan.player.utils.webVtt;

/**
 * The settings of a cue's timing line (line, position, size, align, region).
 */
public class VttCueSetting {
    /**
     * INVALID is what parseAlign gives for an empty or unknown word, so it stands for no alignment
     * given.
     */
    public enum WebVttAlign {INVALID, LEFT, START, CENTER, RIGHT, END}

    public enum WebVttValueType {PERCENTAGE, PX, LINE_NUMBER}

    /**
     * A value that may be auto: auto reads as 0.
     */
    public static class WebVttAutoValue {
        private final float value;
        private final WebVttValueType type;

        /**
         * Auto and an explicit 0% both come out as 0 PERCENTAGE, so they cannot be told apart.
         */
        public WebVttAutoValue() {
            this(0, WebVttValueType.PERCENTAGE);
        }

        public WebVttAutoValue(float value, WebVttValueType type) {
            this.value = value;
            this.type = type;
        }

        public float getValue() {
            return value;
        }

        public WebVttValueType getType() {
            return type;
        }

        @Override
        public String toString() {
            return value + " " + type;
        }
    }

    /**
     * Turns true once any setting with a known name is read, even when its value was unreadable or
     * its region was rejected.
     */
    public boolean hasSettings = false;
    public String region = "";
    public WebVttAutoValue line = new WebVttAutoValue();
    public WebVttAutoValue position = new WebVttAutoValue();
    public WebVttAutoValue size = new WebVttAutoValue();
    public WebVttAlign lineAlign = WebVttAlign.INVALID;
    public WebVttAlign positionAlign = WebVttAlign.INVALID;
    public WebVttAlign align = WebVttAlign.INVALID;

    @Override
    public String toString() {
        return "VttCueSetting{hasSettings=" + hasSettings + ", region=" + region + ", line=" + line + "," + lineAlign
                + ", position=" + position + "," + positionAlign + ", size=" + size + ", align=" + align + "}";
    }
}
