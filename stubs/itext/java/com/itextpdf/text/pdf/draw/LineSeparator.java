// Stand-in for com.itextpdf.text.pdf.draw.LineSeparator (iText 5, AGPL, not used here): OpenPDF's
// com.lowagie.text.pdf.draw.LineSeparator under iText's name.
package com.itextpdf.text.pdf.draw;

public class LineSeparator extends com.lowagie.text.pdf.draw.LineSeparator {
    public LineSeparator() {
    }
}
