/*
 * Builds an order invoice as an A4 PDF with iText from the order fields and cart lines passed in,
 * writes it into a folder on external storage, then shows a message and opens the file. Values
 * read through SettingDB decide the branding (accent colour, logo, shop title, currency unit) and
 * which optional blocks are printed. The page is assembled top to bottom as a series of full-width
 * tables added to one Document in this order: header row, optional seller line, customer box, item
 * header, one table per cart line, totals, and an optional description. The three Font objects are
 * shared by every section and restyled in place between them. Any exception thrown along the way
 * ends the build and is reported as an on-screen message instead of being rethrown.
 */
package ir.rallevan.salesman.mtools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.Cart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Holds only a static method and no fields, so each call reads settings and builds its PDF from
 * scratch with nothing carried over from earlier calls.
 */
public class GenetarePDF {
    /**
     * The caller supplies total, off and tax already computed. This method derives only each
     * line's unit price and line total from the Cart objects, and the payable amount from total,
     * off and tax. Text labels come from string resources on act.
     */
    public static void createPDForder(Activity act, String shopName, String prefix, int orderNum, String date, String cusName, String cusTell, String cusAddress,
                                      String venName, List<Cart> carts, double total, double off, double tax, String tax_name,
                                      String description) throws FileNotFoundException {
        // Starts as the raw date string. It is replaced only when the reversal below applies, so
        // short or unsplittable dates print exactly as given.
        String purchaseDate = date;
        try {
            // Every GetSetting call below goes through this one instance. Settings are compared
            // with the exact string "true", so any other value, including "True", counts as off.
            SettingDB db = new SettingDB(act);
            // The output folder sits directly under the external storage root and is created on
            // the first run if it is missing.
            File folder = new File(Environment.getExternalStorageDirectory() +
                    "/amatis-visitor-invoice");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The file name is built from the unreversed date with its slashes removed. For
            // example, prefix "INV", orderNum 12 and a date in the form yyyy/mm/dd give
            // "INV12_yyyymmdd.pdf". Generating the same order again overwrites that file.
            File pdfFile = new File(folder, prefix + orderNum + "_" + date.replace("/", "") + ".pdf");

            // show the date with its parts in reverse order
            if (date.length() >= 10) {
                // For example, "yyyy/mm/dd" splits into three parts and prints as "dd/mm/yyyy".
                // Strings shorter than 10 characters, or with fewer than three parts, keep their
                // original form.
                String[] dateSplit = date.split("/");
                if (dateSplit.length > 2)
                    purchaseDate = dateSplit[2] + "/" + dateSplit[1] + "/" + dateSplit[0];
            }

            // The stream is opened first because PdfWriter must be bound to the Document before
            // open(). Without that binding, nothing added later would reach the file.
            FileOutputStream output = new FileOutputStream(pdfFile);

            Document document = new Document();
            // Registers the writer as the listener that serialises everything added to the
            // document into output.
            PdfWriter.getInstance(document, output);
            document.open();

            // IDENTITY_H encoding with embedding turned on lets the font render the Unicode
            // Persian text used in labels and data. Three separate Font instances are loaded from
            // the same file so that each can hold its own size and style.
            Font farsiFont = FontFactory.getFont("assets/fonts/iranyekan.ttf",
                    BaseFont.IDENTITY_H, true);

            Font farsiFontBold = FontFactory.getFont("assets/fonts/iranyekan.ttf",
                    BaseFont.IDENTITY_H, true);

            Font farsiFontTitle = FontFactory.getFont("assets/fonts/iranyekan.ttf",
                    BaseFont.IDENTITY_H, true);

            // Base sizes: 11 for body text, 13 for bold labels, 20 for the shop title. The
            // row-number header cell later drops farsiFont to 9 and then restores it to 11.
            farsiFont.setSize(11f);
            farsiFontBold.setSize(13f);
            farsiFontTitle.setSize(20f);

            // split the configured hex colour into its RGB components
            String lineColor = db.GetSetting("color");
            // The "color" setting is read as hexadecimal after stripping "#". For example,
            // "#3F51B5" parses to 0x3F51B5, and the shifts below give r=63, g=81, b=181. A value
            // that is not hex throws NumberFormatException, which the outer catch turns into an
            // error message.
            long colorLong = Long.parseLong(lineColor.replace("#", ""), 16);
            // The cast keeps only the low 32 bits, and each mask keeps 8 of them. With an 8-digit
            // value such as "#803F51B5", the leading byte is ignored and the same r, g and b
            // result.
            int shortColor = (int) colorLong;
            int r = (shortColor >> 16) & 0xFF;
            int g = (shortColor >> 8) & 0xFF;
            int b = (shortColor >> 0) & 0xFF;

            // This fixed dark grey is used for every drawn cell border and for the separator line.
            // The accent colour is used only for tinted backgrounds.
            BaseColor borderColor = new BaseColor(50, 50,
                    50);
            BaseColor lineColorB = new BaseColor(r, g,
                    b);

            // The separator is added once between the item header and the item rows, then twice
            // more at width 2 after the rows and after the totals.
            LineSeparator separator = new LineSeparator();
            separator.setLineColor(borderColor);

            // Margins are 10 points on each side. The item and totals tables use relative column
            // widths, so they scale to whatever width the page offers.
            document.setPageSize(PageSize.A4);
            document.setMargins(10, 10, 10, 10);
            document.addSubject("order");
            document.addAuthor(db.GetSetting("vis_name"));
            document.addCreator(act.getResources().getString(R.string.app_name));

            // The "img" setting is a file name looked up in the app's external cache directory. It
            // serves as the logo when usable; otherwise a bundled icon is used.
            String storRes = db.GetSetting("img");
            String storePath = act.getExternalCacheDir().getAbsolutePath();
            File file1 = new File((storePath + "/" + storRes));

            // Only the ratio matters, 1:3:1, because setWidthPercentage(100) below stretches the
            // table to the full usable width. The logo and the order info each get a fifth, and
            // the title gets three fifths.
            float[] columnWidths = new float[]{1 * document.getPageSize().getWidth() / 5, 3 * document.getPageSize().getWidth() / 5, 1 * document.getPageSize().getWidth() / 5};
            PdfPTable table = new PdfPTable(columnWidths);
            table.setSpacingAfter(8f);
            // Logo cell. Every branch below adds exactly one cell to the table, even on
            // IOException, so the three-column header row always stays complete and the later
            // cells land in their intended columns.
            PdfPCell table1cell1 = new PdfPCell();
            table1cell1.setBorder(Rectangle.NO_BORDER);

            table1cell1.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
            table1cell1.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
            table1cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            Image image2;
            // A file is attempted only when the name has more than 4 characters once spaces are
            // removed. For example, "a.png" (5) is looked up, while "" or "x.jp" (4) fall straight
            // to the bundled icon.
            if (storRes.replace(" ", "").length() > 4) {
                if (file1.exists()) {
                    try {
                        // The stored image is decoded into a Bitmap and re-encoded as PNG bytes so
                        // that iText receives a format it reads, then scaled to 12% of its natural
                        // size. If the file is not a decodable image, decodeStream returns null
                        // and compress throws NullPointerException. That is not an IOException, so
                        // it ends the whole build in the outer catch.
                        FileInputStream fis = new FileInputStream(storePath + "/" + storRes);
                        Bitmap b1 = BitmapFactory.decodeStream(fis);
                        fis.close();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        b1.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        image2 = Image.getInstance(byteArray);
                        image2.scalePercent(12);
                        table1cell1.addElement(image2);
                        table.addCell(table1cell1);
                    } catch (IOException e) {
                        // On an I/O failure the cell is still added, only empty, which keeps the
                        // header row aligned.
                        table.addCell(table1cell1);
                    }
                } else {
                    try {
                        // Used when the name looks valid but the file is absent from the cache
                        // directory. The bundled icon is encoded and scaled the same way as a
                        // stored logo.
                        Bitmap icon = BitmapFactory.decodeResource(
                                act.getResources(),
                                R.mipmap.factor_icon);
                        ByteArrayOutputStream byteImage = new ByteArrayOutputStream();
                        icon.compress(Bitmap.CompressFormat.PNG, 100, byteImage);
                        byte[] byteArray = byteImage.toByteArray();
                        image2 = Image.getInstance(byteArray);
                        image2.scalePercent(12);
                        table1cell1.addElement(image2);
                        table.addCell(table1cell1);
                    } catch (IOException e) {
                        table.addCell(table1cell1);
                    }
                }
            } else {
                // The same bundled-icon path, used when the "img" setting is blank or too short to
                // be a file name.
                try {
                    Bitmap icon = BitmapFactory.decodeResource(
                            act.getResources(),
                            R.mipmap.factor_icon);
                    ByteArrayOutputStream byteImage = new ByteArrayOutputStream();
                    icon.compress(Bitmap.CompressFormat.PNG, 100, byteImage);
                    byte[] byteArray = byteImage.toByteArray();
                    image2 = Image.getInstance(byteArray);
                    image2.scalePercent(12);
                    table1cell1.addElement(image2);
                    table.addCell(table1cell1);
                } catch (IOException e) {
                    table.addCell(table1cell1);
                }
            }

            table.setWidthPercentage(100);

            PdfPCell table1cell3 = new PdfPCell();
            // With right-to-left run direction, the first cell added sits at the right edge. The
            // logo therefore appears on the right, the title in the middle and the order info on
            // the left.
            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Paragraph p1 = new Paragraph();
            p1.setFont(farsiFontBold);
            p1.setSpacingAfter(22f);
            p1.setSpacingBefore(0f);
            p1.setAlignment(Element.ALIGN_CENTER);
            // Bold is switched on here, before the title chunks are created, and reset right after
            // the header table is added. The later bold sections set the style again themselves.
            farsiFontBold.setStyle(Font.BOLD);
            farsiFontTitle.setStyle(Font.BOLD);
            // The title stacks shopName in 13-point bold, a blank line, and then the "name"
            // setting in 20-point bold.
            Chunk glue = new Chunk(shopName + "\n\n", farsiFontBold);
            p1.add(glue);
            p1.add(new Chunk(db.GetSetting("name"), farsiFontTitle));
            table1cell3.addElement(p1);
            table1cell3.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            table1cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table1cell3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table1cell3.setBorder(Rectangle.NO_BORDER);
            table.addCell(table1cell3);

            PdfPCell table1cell2 = new PdfPCell();
            // The order number and the display date always appear. The salesman line is appended
            // below them only when "print_salesman" is "true".
            String orderInfo = act.getResources().getString(R.string.number) + ": " + orderNum + "\n" + act.getResources().getString(R.string.date) + ": " + purchaseDate;
            if (db.GetSetting("print_salesman").equals("true"))
                orderInfo += "\n" + act.getResources().getString(R.string.salesman) + ": " + venName;
            Chunk c1 = new Chunk(orderInfo, farsiFont);
            table1cell2.addElement(c1);

            table1cell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table1cell2.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            table1cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            table1cell2.setBorder(Rectangle.NO_BORDER);

            table.addCell(table1cell2);
            // The whole three-cell header row is added at once. Cells added to a table only appear
            // once that table is added to the document.
            document.add(table);

            farsiFontBold.setStyle(Font.NORMAL);
            farsiFontTitle.setStyle(Font.NORMAL);

            // An optional seller line, with the store address from settings in the right half and
            // the store phone in the left half.
            if (db.GetSetting("print_seller").equals("true")) {
                float[] columnWidths2 = new float[]{1 * document.getPageSize().getWidth() / 2, 1 * document.getPageSize().getWidth() / 2};
                PdfPTable table2 = new PdfPTable(columnWidths2);
                table2.setWidthPercentage(100);
                table2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table2.setSpacingAfter(12f);
                PdfPCell table2cell1 = new PdfPCell();

                table2cell1.addElement(new Chunk(act.getResources().getString(R.string.address) + ": " + db.GetSetting("address"), farsiFontBold));
                table2cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table2cell1.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
                table2cell1.setVerticalAlignment(Element.ALIGN_CENTER);
                table2cell1.setBorder(Rectangle.NO_BORDER);

                table2.addCell(table2cell1);

                PdfPCell table2cell2 = new PdfPCell();
                // The phone cell runs left to right, so the digits and separators in the number
                // keep their reading order inside the right-to-left table.
                table2cell2.addElement(new Chunk(act.getResources().getString(R.string.tell) + ": " + db.GetSetting("tell"), farsiFontBold));
                table2cell2.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
                table2cell2.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                table2cell2.setVerticalAlignment(Element.ALIGN_CENTER);
                table2cell2.setBorder(Rectangle.NO_BORDER);

                table2.addCell(table2cell2);
                document.add(table2);
            }

            // Title bar of the customer box. It has top, right and left borders of 2 but none at
            // the bottom, so it joins the name and phone row below into one framed block, tinted
            // with the accent colour at alpha 20.
            float[] columnWidths3 = new float[]{1 * document.getPageSize().getWidth()};
            PdfPTable table3 = new PdfPTable(columnWidths3);
            table3.setWidthPercentage(100);

            PdfPCell table3cell1 = new PdfPCell();
            table3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Paragraph p2 = new Paragraph();

            table3cell1.setBorderWidthTop(2f);
            table3cell1.setBorderWidthRight(2f);
            table3cell1.setBorderWidthLeft(2f);
            table3cell1.setBorderColor(borderColor);

            p2.setSpacingAfter(10f);
            p2.setAlignment(Element.ALIGN_CENTER);

            // Bold only for the box title. The style is reset to normal after table3 is added, so
            // the customer fields below print regular.
            farsiFontBold.setStyle(Font.BOLD);
            p2.add(new Chunk(act.getResources().getString(R.string.cus_info), farsiFontBold));
            table3cell1.addElement(p2);
            table3cell1.setBackgroundColor(new BaseColor(r, g, b, 20));

            table3cell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            table3cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table3cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            table3.addCell(table3cell1);

            document.add(table3);
            farsiFontBold.setStyle(Font.NORMAL);

            float[] columnWidths4 = new float[]{1 * document.getPageSize().getWidth() / 2, 1 * document.getPageSize().getWidth() / 2};

            PdfPTable table4 = new PdfPTable(columnWidths4);
            table4.setWidthPercentage(100);
            table4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            // "print_customer" decides which row closes the box. When it is off, the name and
            // phone row gets a 2-point bottom border, 16 of bottom padding and 12 of spacing. When
            // it is on, that row stays open at the bottom and the address row below closes the
            // box.
            if (!db.GetSetting("print_customer").equals("true"))
                table4.setSpacingAfter(12f);

            PdfPCell table4cell1 = new PdfPCell();
            table4cell1.addElement(new Chunk(act.getResources().getString(R.string.cus_name) + ": " + cusName, farsiFontBold));
            table4cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table4cell1.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
            table4cell1.setVerticalAlignment(Element.ALIGN_CENTER);
            table4cell1.setBorderColor(borderColor);
            table4cell1.setPaddingRight(8f);
            if (!db.GetSetting("print_customer").equals("true"))
                table4cell1.setPaddingBottom(16f);
            // In right-to-left order this cell is on the right, so its right border forms the
            // box's right side. The phone cell's left border forms the left side, and the inner
            // edge between them is left undrawn.
            table4cell1.setBorderWidthRight(2f);
            table4cell1.setBorderWidthTop(0f);

            if (db.GetSetting("print_customer").equals("true"))
                table4cell1.setBorderWidthBottom(0f);
            else
                table4cell1.setBorderWidthBottom(2f);

            table4cell1.setBorderWidthLeft(0f);

            table4.addCell(table4cell1);

            PdfPCell table4cell2 = new PdfPCell();
            table4cell2.addElement(new Chunk(act.getResources().getString(R.string.tell) + ": " + cusTell, farsiFontBold));
            table4cell2.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
            table4cell2.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            table4cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            table4cell2.setBorderColor(borderColor);
            table4cell2.setPaddingLeft(8f);
            if (!db.GetSetting("print_customer").equals("true"))
                table4cell2.setPaddingBottom(16f);

            table4cell2.setBorderWidthRight(0f);
            table4cell2.setBorderWidthTop(0f);

            if (db.GetSetting("print_customer").equals("true"))
                table4cell2.setBorderWidthBottom(0f);
            else
                table4cell2.setBorderWidthBottom(2f);

            table4cell2.setBorderWidthLeft(2f);

            table4.addCell(table4cell2);

            document.add(table4);

            // The customer address row has left, right and bottom borders of 2. It completes the
            // frame started by the title bar and is followed by 12 of spacing.
            if (db.GetSetting("print_customer").equals("true")) {
                float[] columnWidthsm = new float[]{1 * document.getPageSize().getWidth()};

                PdfPTable tablem = new PdfPTable(columnWidthsm);
                tablem.setWidthPercentage(100);
                tablem.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tablem.setSpacingAfter(12f);

                PdfPCell tablecm = new PdfPCell();
                tablecm.addElement(new Chunk(act.getResources().getString(R.string.address) + ": " + cusAddress, farsiFontBold));
                tablecm.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tablecm.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
                tablecm.setVerticalAlignment(Element.ALIGN_CENTER);
                tablecm.setBorderColor(borderColor);
                tablecm.setPaddingRight(8f);
                tablecm.setPaddingLeft(8f);
                tablecm.setPaddingTop(8f);
                tablecm.setPaddingBottom(16f);
                tablecm.setBorderWidthRight(2f);
                tablecm.setBorderWidthTop(0f);
                tablecm.setBorderWidthBottom(2f);
                tablecm.setBorderWidthLeft(2f);

                tablem.addCell(tablecm);

                document.add(tablem);
            }

            // A light accent tint at alpha 15 for the item header cells. The same tint is reused
            // for every second item row.
            BaseColor headerBackground = new BaseColor(r, g, b, 15);

                // Relative widths summing to 1110, one per column in the order cells are added,
                // starting from the right edge. For example, the first column gets 200/1110, about
                // 18%, and the fifth gets 320/1110, about 29%. The same array is passed to every
                // item row table so that the rows line up under the header.
                float[] columnWidths2 = new float[]{200
                        , 180
                        , 150
                        , 180
                        , 320
                        , 80};

            PdfPTable table5 = new PdfPTable(columnWidths2);
            table5.setWidthPercentage(100);
            table5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                PdfPCell table5cell1 = new PdfPCell();
            // The row-number header alone uses farsiFont at 9 points, bold and black. The size
            // goes back to 11 before the item rows are printed.
            farsiFont.setColor(0, 0, 0);
            farsiFont.setStyle(Font.BOLD);
            farsiFont.setSize(9f);

            table5cell1.addElement(new Chunk(act.getResources().getString(R.string.row), farsiFont));
            table5cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table5cell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            table5cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table5cell1.setBorderColor(borderColor);
            table5cell1.setPaddingRight(8f);
            table5cell1.setPaddingLeft(8f);
            table5cell1.setPaddingBottom(12f);
            // Border pattern shared by the header and the rows: the first (rightmost) cell has a
            // right border of 2, the last cell has a left border of 2, and every other divider is
            // a left border of 1. This gives a heavy outer frame with thin inner lines.
            table5cell1.setBorderWidthRight(2f);
            table5cell1.setBorderWidthTop(2f);
            table5cell1.setBorderWidthBottom(2f);
            table5cell1.setBorderWidthLeft(1f);
            table5cell1.setBackgroundColor(headerBackground);

            table5.addCell(table5cell1);
            farsiFont.setSize(11f);
            farsiFontBold.setColor(0, 0, 0);
            farsiFontBold.setStyle(Font.BOLD);

            table5cell1 = new PdfPCell();
            // The five labels that follow head the columns that the loop fills in the same order:
            // item name, unit price after discount, quantity with unit, line total and item
            // description.
            table5cell1.addElement(new Chunk("شرح کالا", farsiFontBold));
            table5cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table5cell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            table5cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table5cell1.setBorderColor(borderColor);
            table5cell1.setPaddingRight(8f);
            table5cell1.setPaddingLeft(8f);
            table5cell1.setPaddingBottom(12f);
            table5cell1.setBorderWidthRight(0f);
            table5cell1.setBorderWidthTop(2f);
            table5cell1.setBorderWidthBottom(2f);
            table5cell1.setBorderWidthLeft(1f);
            table5cell1.setBackgroundColor(headerBackground);
            table5.addCell(table5cell1);

            table5cell1 = new PdfPCell();
            table5cell1.addElement(new Chunk("فی", farsiFontBold));
            table5cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table5cell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            table5cell1.setVerticalAlignment(Element.ALIGN_CENTER);
            table5cell1.setBorderColor(borderColor);
            table5cell1.setPaddingRight(8f);
            table5cell1.setPaddingLeft(8f);
            table5cell1.setPaddingBottom(12f);
            table5cell1.setBorderWidthRight(0f);
            table5cell1.setBorderWidthTop(2f);
            table5cell1.setBorderWidthBottom(2f);
            table5cell1.setBorderWidthLeft(1f);
            table5cell1.setBackgroundColor(headerBackground);
            table5.addCell(table5cell1);

            table5cell1 = new PdfPCell();
            table5cell1.addElement(new Chunk("تعداد", farsiFontBold));
            table5cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table5cell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            table5cell1.setVerticalAlignment(Element.ALIGN_CENTER);
            table5cell1.setBorderColor(borderColor);
            table5cell1.setPaddingRight(8f);
            table5cell1.setPaddingLeft(8f);
            table5cell1.setPaddingBottom(12f);
            table5cell1.setBorderWidthRight(0f);
            table5cell1.setBorderWidthTop(2f);
            table5cell1.setBorderWidthBottom(2f);
            table5cell1.setBorderWidthLeft(1f);
            table5cell1.setBackgroundColor(headerBackground);
            table5.addCell(table5cell1);

            table5cell1 = new PdfPCell();
            table5cell1.addElement(new Chunk("کل", farsiFontBold));
            table5cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table5cell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            table5cell1.setVerticalAlignment(Element.ALIGN_CENTER);
            table5cell1.setBorderColor(borderColor);
            table5cell1.setPaddingRight(8f);
            table5cell1.setPaddingLeft(8f);
            table5cell1.setPaddingBottom(12f);
            table5cell1.setBorderWidthRight(0f);
            table5cell1.setBorderWidthTop(2f);
            table5cell1.setBorderWidthBottom(2f);
            table5cell1.setBorderWidthLeft(1f);
            table5cell1.setBackgroundColor(headerBackground);
            table5.addCell(table5cell1);

            table5cell1 = new PdfPCell();
            table5cell1.addElement(new Chunk("توضیحات", farsiFontBold));
            table5cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table5cell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            table5cell1.setVerticalAlignment(Element.ALIGN_CENTER);
            table5cell1.setBorderColor(borderColor);
            table5cell1.setPaddingRight(8f);
            table5cell1.setPaddingLeft(8f);
            table5cell1.setPaddingBottom(12f);
            table5cell1.setBorderWidthRight(0f);
            table5cell1.setBorderWidthTop(2f);
            table5cell1.setBorderWidthBottom(2f);
            table5cell1.setBorderWidthLeft(2f);
            table5cell1.setBackgroundColor(headerBackground);
            table5.addCell(table5cell1);

            document.add(table5);

            // Both fonts are reset to normal weight and black before the body rows, because the
            // header left them bold.
            farsiFont.setColor(0, 0, 0);
            farsiFontBold.setColor(0, 0, 0);
            farsiFont.setStyle(Font.NORMAL);
            farsiFontBold.setStyle(Font.NORMAL);
            document.add(separator);
            // Each cart line gets its own one-row table that shares the header's column widths, so
            // the rows stack into continuous columns. The top and bottom borders are 0 so rows
            // join without horizontal rules. An empty list prints the header followed directly by
            // the closing separator.
            for (int i = 0; i < carts.size(); i++) {
                BaseColor background;
                // Alternating shading by the 1-based row number. For example, i=1 is row 2, which
                // is even, so it is tinted at alpha 15, while rows 1, 3 and 5 stay white.
                if ((i + 1) % 2 == 0)
                    background = new BaseColor(r, g, b, 15);
                else
                    background = new BaseColor(255, 255, 255);

                PdfPTable table5F = new PdfPTable(columnWidths2);
                table5F.setWidthPercentage(100);
                table5F.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                PdfPCell table5Fcell1 = new PdfPCell();

                // The row number is 1-based and is built by string concatenation. It is printed in
                // the regular 11-point font.
                table5Fcell1.addElement(new Chunk((i + 1) + "", farsiFont));
                table5Fcell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table5Fcell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table5Fcell1.setVerticalAlignment(Element.ALIGN_CENTER);
                table5Fcell1.setBorder(Rectangle.NO_BORDER);
                table5Fcell1.setBorderColor(borderColor);
                table5Fcell1.setPaddingRight(8f);
                table5Fcell1.setPaddingLeft(8f);
                table5Fcell1.setBorderWidthRight(2f);
                table5Fcell1.setBorderWidthTop(0f);
                table5Fcell1.setBorderWidthBottom(0f);
                table5Fcell1.setBorderWidthLeft(1f);
                table5Fcell1.setBackgroundColor(background);
                table5F.addCell(table5Fcell1);

                table5Fcell1 = new PdfPCell();
                table5Fcell1.addElement(new Chunk(carts.get(i).getName(), farsiFont));
                table5Fcell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table5Fcell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table5Fcell1.setVerticalAlignment(Element.ALIGN_CENTER);
                table5Fcell1.setBorderColor(borderColor);
                table5Fcell1.setPaddingRight(8f);
                table5Fcell1.setPaddingLeft(8f);
                table5Fcell1.setPaddingBottom(12f);
                table5Fcell1.setBorder(Rectangle.NO_BORDER);
                table5Fcell1.setBorderWidthRight(0f);
                table5Fcell1.setBorderWidthTop(0f);
                table5Fcell1.setBorderWidthBottom(0f);
                table5Fcell1.setBorderWidthLeft(1f);
                table5Fcell1.setBackgroundColor(background);
                table5F.addCell(table5Fcell1);

                table5Fcell1 = new PdfPCell();
                // The unit price printed is the list price minus the per-item discount, passed to
                // Numbers.PriceProgress with "," and 3. For example, price 1200 and off 200 print
                // from 1000.
                table5Fcell1.addElement(new Chunk(Numbers.PriceProgress(carts.get(i).getPrice() -
                        carts.get(i).getOff(), ",", 3), farsiFont));
                table5Fcell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table5Fcell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table5Fcell1.setVerticalAlignment(Element.ALIGN_CENTER);
                table5Fcell1.setBorderColor(borderColor);
                table5Fcell1.setPaddingRight(8f);
                table5Fcell1.setPaddingLeft(8f);
                table5Fcell1.setBorder(Rectangle.NO_BORDER);
                table5Fcell1.setBorderWidthRight(0f);
                table5Fcell1.setBorderWidthTop(0f);
                table5Fcell1.setBorderWidthBottom(0f);
                table5Fcell1.setBorderWidthLeft(1f);
                table5Fcell1.setBackgroundColor(background);
                table5F.addCell(table5Fcell1);

                table5Fcell1 = new PdfPCell();
                // The quantity text from Numbers.GetBy2 is joined directly to the unit string with
                // no space in between.
                table5Fcell1.addElement(new Chunk(Numbers.GetBy2(carts.get(i).getSome()) + carts.get(i).getUnit(), farsiFont));
                table5Fcell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table5Fcell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table5Fcell1.setVerticalAlignment(Element.ALIGN_CENTER);
                table5Fcell1.setBorderColor(borderColor);
                table5Fcell1.setPaddingRight(8f);
                table5Fcell1.setPaddingLeft(8f);
                table5Fcell1.setBorder(Rectangle.NO_BORDER);
                table5Fcell1.setBorderWidthRight(0f);
                table5Fcell1.setBorderWidthTop(0f);
                table5Fcell1.setBorderWidthBottom(0f);
                table5Fcell1.setBorderWidthLeft(1f);
                table5Fcell1.setBackgroundColor(background);
                table5F.addCell(table5Fcell1);

                table5Fcell1 = new PdfPCell();
                // The line total is quantity times the discounted unit price. For example, 3 ×
                // (1200 − 200) = 3000. These per-line values are only printed; the grand total
                // comes from the total argument.
                table5Fcell1.addElement(new Chunk(Numbers.PriceProgress(carts.get(i).getSome()
                        * (carts.get(i).getPrice() - carts.get(i).getOff()), ",", 3)
                        , farsiFont));
                table5Fcell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table5Fcell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table5Fcell1.setVerticalAlignment(Element.ALIGN_CENTER);
                table5Fcell1.setBorderColor(borderColor);
                table5Fcell1.setPaddingRight(8f);
                table5Fcell1.setPaddingLeft(8f);
                table5Fcell1.setBorder(Rectangle.NO_BORDER);
                table5Fcell1.setBorderWidthRight(0f);
                table5Fcell1.setBorderWidthTop(0f);
                table5Fcell1.setBorderWidthBottom(0f);
                table5Fcell1.setBorderWidthLeft(1f);
                table5Fcell1.setBackgroundColor(background);
                table5F.addCell(table5Fcell1);

                table5Fcell1 = new PdfPCell();
                table5Fcell1.addElement(new Chunk(carts.get(i).getDesc()
                        , farsiFont));
                table5Fcell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table5Fcell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table5Fcell1.setVerticalAlignment(Element.ALIGN_CENTER);
                table5Fcell1.setBorderColor(borderColor);
                table5Fcell1.setPaddingRight(8f);
                table5Fcell1.setPaddingLeft(8f);
                table5Fcell1.setBorder(Rectangle.NO_BORDER);
                table5Fcell1.setBorderWidthRight(0f);
                table5Fcell1.setBorderWidthTop(0f);
                table5Fcell1.setBorderWidthBottom(0f);
                table5Fcell1.setBorderWidthLeft(2f);
                table5Fcell1.setBackgroundColor(background);
                table5F.addCell(table5Fcell1);

                document.add(table5F);
            }

            // A 2-point separator closes the item list. The separator object is shared, so it
            // stays at width 2 for the later call as well.
            separator.setLineWidth(2f);
            document.add(separator);

            BaseColor eachColor = new BaseColor(r, g, b, 20);

            // Two-column rows with a label cell on the right taking 380/1110, about 34%, and the
            // value cell on the left taking the rest. The discount, tax and payable rows reuse
            // this array so their cells line up with the total row.
            float[] columnWidths5 = new float[]{380
                    , 730};

            // Bold is switched on for the whole totals area. It stays on until the description
            // block resets it.
            farsiFontBold.setStyle(Font.BOLD);

            PdfPTable table6 = new PdfPTable(columnWidths5);
            table6.setWidthPercentage(100);
            table6.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table6.setSpacingBefore(12f);

            PdfPCell table6cell1 = new PdfPCell();
            table6cell1.addElement(new Chunk(act.getResources().getString(R.string.order_total), farsiFontBold));
            table6cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table6cell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            table6cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table6cell1.setBorderColor(borderColor);
            table6cell1.setPaddingRight(8f);
            table6cell1.setPaddingLeft(8f);
            table6cell1.setPaddingBottom(12f);
            table6cell1.setBorderWidthRight(2f);
            table6cell1.setBorderWidthTop(2f);
            table6cell1.setBorderWidthBottom(0f);
            table6cell1.setBorderWidthLeft(1f);
            table6cell1.setBackgroundColor(eachColor);

            table6.addCell(table6cell1);
            table6cell1 = new PdfPCell();
            // The caller's total is printed followed by a space and the "unit" setting. The
            // discount and tax values below are printed without the unit.
            table6cell1.addElement(new Chunk(Numbers.PriceProgress(total, ",", 3) + " " + db.GetSetting("unit"), farsiFontBold));
            table6cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table6cell1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            table6cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table6cell1.setBorderColor(borderColor);
            table6cell1.setPaddingRight(8f);
            table6cell1.setPaddingLeft(8f);
            table6cell1.setPaddingBottom(12f);
            table6cell1.setBorderWidthRight(1f);
            table6cell1.setBorderWidthTop(2f);
            table6cell1.setBorderWidthBottom(0f);
            table6cell1.setBorderWidthLeft(2f);
            table6cell1.setBackgroundColor(eachColor);

            table6.addCell(table6cell1);
            document.add(table6);

            // A discount row appears only for a positive off. It has no tint, which separates it
            // visually from the total and payable rows.
            if (off > 0) {
                PdfPTable table6d = new PdfPTable(columnWidths5);
                table6d.setWidthPercentage(100);
                table6d.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                PdfPCell table5cellOff = new PdfPCell();
                table5cellOff.addElement(new Chunk(act.getResources().getString(R.string.off), farsiFontBold));
                table5cellOff.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table5cellOff.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table5cellOff.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table5cellOff.setBorderColor(borderColor);
                table5cellOff.setPaddingRight(8f);
                table5cellOff.setPaddingLeft(8f);
                table5cellOff.setPaddingBottom(12f);
                table5cellOff.setBorderWidthRight(2f);
                table5cellOff.setBorderWidthTop(2f);
                table5cellOff.setBorderWidthBottom(0f);
                table5cellOff.setBorderWidthLeft(1f);
                table6d.addCell(table5cellOff);
                PdfPCell table5cellOff1 = new PdfPCell();
                table5cellOff1.addElement(new Chunk(Numbers.PriceProgress(off, ",", 3), farsiFontBold));
                table5cellOff1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table5cellOff1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table5cellOff1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table5cellOff1.setBorderColor(borderColor);
                table5cellOff1.setPaddingRight(8f);
                table5cellOff1.setPaddingLeft(8f);
                table5cellOff1.setPaddingBottom(12f);
                table5cellOff1.setBorderWidthRight(1f);
                table5cellOff1.setBorderWidthTop(2f);
                table5cellOff1.setBorderWidthBottom(0f);
                table5cellOff1.setBorderWidthLeft(2f);
                table6d.addCell(table5cellOff1);
                document.add(table6d);
            }
            // A tax row appears when either a positive amount or a non-empty name is given. A name
            // with a zero amount still prints a row showing the formatted zero. A null tax_name
            // throws NullPointerException here, which lands in the outer catch.
            if (tax > 0 || tax_name.length() > 0) {
                PdfPTable table6t = new PdfPTable(columnWidths5);
                table6t.setWidthPercentage(100);
                table6t.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                PdfPCell table5cellOff = new PdfPCell();
                table5cellOff.addElement(new Chunk(tax_name, farsiFontBold));
                table5cellOff.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table5cellOff.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table5cellOff.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table5cellOff.setBorderColor(borderColor);
                table5cellOff.setPaddingRight(8f);
                table5cellOff.setPaddingLeft(8f);
                table5cellOff.setPaddingBottom(12f);
                table5cellOff.setBorderWidthRight(2f);
                table5cellOff.setBorderWidthTop(2f);
                table5cellOff.setBorderWidthBottom(0f);
                table5cellOff.setBorderWidthLeft(1f);
                table6t.addCell(table5cellOff);
                PdfPCell table5cellOff1 = new PdfPCell();
                table5cellOff1.addElement(new Chunk(Numbers.PriceProgress(tax, ",", 3), farsiFontBold));
                table5cellOff1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table5cellOff1.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table5cellOff1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table5cellOff1.setBorderColor(borderColor);
                table5cellOff1.setPaddingRight(8f);
                table5cellOff1.setPaddingLeft(8f);
                table5cellOff1.setPaddingBottom(12f);
                table5cellOff1.setBorderWidthRight(1f);
                table5cellOff1.setBorderWidthTop(2f);
                table5cellOff1.setBorderWidthBottom(2f);
                table5cellOff1.setBorderWidthLeft(2f);
                table6t.addCell(table5cellOff1);
                document.add(table6t);
            }

            // The payable row appears only when both a discount row and a tax row were printed.
            // Its value is total − off + tax; for example, 10000 − 500 + 900 = 10400, followed by
            // the unit. With only one of them present, no payable line is printed.
            if (off > 0 && (tax > 0 || tax_name.length() > 0)) {
                PdfPTable table6f = new PdfPTable(columnWidths5);
                table6f.setWidthPercentage(100);
                table6f.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                PdfPCell table6cell2 = new PdfPCell();
                table6cell2.addElement(new Chunk(act.getResources().getString(R.string.payable), farsiFontBold));
                table6cell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table6cell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table6cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table6cell2.setBorderColor(borderColor);
                table6cell2.setPaddingRight(8f);
                table6cell2.setPaddingLeft(8f);
                table6cell2.setPaddingBottom(12f);
                table6cell2.setBorderWidthRight(2f);
                table6cell2.setBorderWidthTop(2f);
                table6cell2.setBorderWidthBottom(2f);
                table6cell2.setBorderWidthLeft(1f);
                table6cell2.setBackgroundColor(eachColor);

                table6f.addCell(table6cell2);
                table6cell2 = new PdfPCell();
                table6cell2.addElement(new Chunk(Numbers.PriceProgress(total - off + tax, ",", 3)
                        + " " + db.GetSetting("unit"), farsiFontBold));
                table6cell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table6cell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table6cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table6cell2.setBorderColor(borderColor);
                table6cell2.setPaddingRight(8f);
                table6cell2.setPaddingLeft(8f);
                table6cell2.setPaddingBottom(12f);
                table6cell2.setBorderWidthRight(1f);
                table6cell2.setBorderWidthTop(2f);
                table6cell2.setBorderWidthBottom(2f);
                table6cell2.setBorderWidthLeft(2f);
                table6cell2.setBackgroundColor(eachColor);

                table6f.addCell(table6cell2);

                document.add(table6f);
            }

            separator.setLineWidth(2f);
            // Another 2-point separator closes the totals area, drawn whether or not any discount,
            // tax or payable row was added.
            document.add(separator);
            // Only spaces are removed before the emptiness test, so a description of spaces alone
            // is skipped. A null description throws and is handled by the outer catch.
            if (description.replace(" ", "").length() > 0) {
                farsiFontBold.setStyle(Font.NORMAL);
                float[] columnWidths3m = new float[]{1 * document.getPageSize().getWidth()};

                PdfPTable table3m = new PdfPTable(columnWidths3m);
                table3m.setWidthPercentage(100);
                table3m.setSpacingBefore(12f);
                table3m.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                PdfPCell table3cellm = new PdfPCell();
                // The description label and the text are joined with a single space in one
                // thin-bordered full-width cell, printed in regular weight because the style was
                // reset just above.
                table3cellm.addElement(new Chunk(act.getResources().getString(R.string.desc) + " " + description, farsiFontBold));
                table3cellm.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table3cellm.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                table3cellm.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table3cellm.setBorderColor(borderColor);
                table3cellm.setPaddingRight(8f);
                table3cellm.setPaddingLeft(8f);
                table3cellm.setPaddingBottom(12f);
                table3cellm.setBorderWidthRight(1f);
                table3cellm.setBorderWidthTop(1f);
                table3cellm.setBorderWidthBottom(1f);
                table3cellm.setBorderWidthLeft(1f);

                table3m.addCell(table3cellm);
                document.add(table3m);
            }
            // Closing the document finishes writing the PDF through the bound writer. It must
            // happen before the file is handed to a viewer.
            document.close();
            // A success message of type 1 is shown, then the saved file is opened with the PDF
            // MIME type through Globals.openFile.
            Globals.ShowMessage(act, act.getResources().getString(R.string.pdf_created), 1, Toast.LENGTH_LONG);
            Globals.openFile(pdfFile, "application/pdf", act);
        } catch (Exception e) {
            Globals.ShowMessage(act, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }
}
