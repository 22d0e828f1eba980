// Stand-in for com.itextpdf.text.pdf.PdfPCell (iText 5, AGPL, not used here): OpenPDF's
// com.lowagie.text.pdf.PdfPCell under iText's name.
package com.itextpdf.text.pdf;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {
    public PdfPCell() {
    }
}
