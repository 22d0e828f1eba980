// Stand-in for com.itextpdf.text.FontFactory (iText 5, AGPL, not used here): getFont(path,
// encoding, embedded) builds an OpenPDF font from a TrueType file read as a class-loader resource
// of that name. On a device "assets/fonts/x.ttf" is such a resource (the APK is on the class
// path); in tests the build must put src/main/assets under "assets/" on the class path.
package com.itextpdf.text;

import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;
import java.io.InputStream;

public class FontFactory {
    private FontFactory() {
    }

    /** Each call gives a new Font, so each can have its own size, style and colour. */
    public static Font getFont(String fontname, String encoding, boolean embedded) {
        try (InputStream in = FontFactory.class.getClassLoader().getResourceAsStream(fontname)) {
            if (in == null) throw new IOException(fontname + " not found");
            return new Font(BaseFont.createFont(fontname, encoding, embedded, true, in.readAllBytes(), null));
        } catch (IOException e) {
            throw new ExceptionConverter(e);
        }
    }
}
