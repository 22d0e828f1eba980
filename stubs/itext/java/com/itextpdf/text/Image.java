// Stand-in for com.itextpdf.text.Image (iText 5, AGPL, not used here): OpenPDF's
// com.lowagie.text.Image under iText's name.
package com.itextpdf.text;

import com.lowagie.text.BadElementException;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {
    // Public: OpenPDF copies an image through this constructor, by reflection.
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(byte[] imgb) throws BadElementException, IOException {
        return new Image(com.lowagie.text.Image.getInstance(imgb));
    }
}
