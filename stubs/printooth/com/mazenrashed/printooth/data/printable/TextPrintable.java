/*
 * Stand-in for the Bluetooth printer library that CardDetails imports (com.mazenrashed.printooth), which no
 * registry serves. A printer is a device: this keeps only what CardDetails calls. See README.md, "Stand-ins".
 */
package com.mazenrashed.printooth.data.printable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

// Text with its ESC/POS settings: alignment (ESC a), character size (GS !), emphasis (ESC E), then the line feeds.
public class TextPrintable implements Printable {
    private final Builder builder;

    private TextPrintable(Builder builder) {
        this.builder = builder;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] settings = {27, 97, builder.alignment, 29, 33, builder.fontSize, 27, 69, builder.emphasizedMode};
        byte[] text = String.valueOf(builder.text).getBytes(StandardCharsets.UTF_8);
        out.write(settings, 0, settings.length);
        out.write(text, 0, text.length);
        for (int i = 0; i < builder.newLinesAfter; i++) out.write('\n');
        return out.toByteArray();
    }

    public static class Builder {
        private String text = "";
        private byte fontSize;
        private byte alignment;
        private byte emphasizedMode;
        private int newLinesAfter;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setFontSize(byte fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder setAlignment(byte alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setEmphasizedMode(byte emphasizedMode) {
            this.emphasizedMode = emphasizedMode;
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public TextPrintable build() {
            return new TextPrintable(this);
        }
    }
}
