// Stand-in for com.itextpdf.text.Font (iText 5, AGPL, not used here): OpenPDF's
// com.lowagie.text.Font under iText's name; made by FontFactory.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {
    public Font(com.lowagie.text.pdf.BaseFont baseFont) {
        super(baseFont);
    }
}
