// Stand-in for com.itextpdf.text.Paragraph (iText 5, AGPL, not used here): OpenPDF's
// com.lowagie.text.Paragraph under iText's name.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {
    public Paragraph() {
    }
}
