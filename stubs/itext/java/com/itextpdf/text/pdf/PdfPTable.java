// Stand-in for com.itextpdf.text.pdf.PdfPTable (iText 5, AGPL, not used here): OpenPDF's
// com.lowagie.text.pdf.PdfPTable under iText's name.
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {
    public PdfPTable(float[] relativeWidths) {
        super(relativeWidths);
    }
}
