// Stand-in for com.itextpdf.text.Chunk (iText 5, AGPL, not used here): OpenPDF's
// com.lowagie.text.Chunk under iText's name.
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk {
    public Chunk(String content, Font font) {
        super(content, font);
    }
}
