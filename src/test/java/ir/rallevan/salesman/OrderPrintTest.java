/*
 * Drives the order page of order 1002 through what it hands out: the share chooser's brief text,
 * PDF invoices and orders written under external storage, and the receipt screen. The receipt
 * screen loads the server's print page into a WebView and saves it as an image. It then either
 * sends that image to a bound terminal print service or opens it in a viewer. Each test gets its
 * own SalesServer, and setup walks login, reports and the last-orders list to reach the page.
 * Constants.print_refreshed is static, so each receipt test sets it to choose whether the screen
 * restarts itself once before saving. pageLoaded fires the WebView's page-finished callback by
 * hand.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.OrderScreens.orderPage;
import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.url;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.webkit.WebView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.GenetarePDF;
import ir.sep.android.Service.IProxy;
import salesserver.SalesServer;

/** What the order page hands out: the brief text, the PDF order or invoice, the printed receipt. */
@RunWith(RobolectricTestRunner.class)
public class OrderPrintTest {

    /**
     * Started in openOrder and stopped in stopServer for every test; the receipt URL checked below
     * is built from it through url(server).
     */
    SalesServer server;
    OrderSingleActivity page;

    @Before
    public void openOrder() {
        server = SalesServer.start(0);
        // Logs in as the salesman, taps order 1002's row in the last orders, and returns only once
        // the page's header holds that id, so the menus act on a loaded order.
        page = orderPage(server, 1002);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void shareSendsTheBriefText() {
        shadowOf(page).clickMenuItem(R.id.mnu_share_order_brief);
        // The menu item starts a chooser rather than the send itself, so the real intent has to be
        // taken out of it.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The ACTION_SEND intent rides inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text has three lines: a first line, then the customer's name followed by the
        // R.string.daear text and a colon, then the order's state and note.
        assertEquals("پخش رالوان\nسوپرمارکت نیلوفر " + page.getString(R.string.daear) + ":\nثبت شده - تحویل صبح",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Returns the text of page 1 only, so a row that falls on a later page would not be found by
     * the checks that use it.
     */
    private static String pdfText(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        return text;
    }

    @Test
    public void pdfInvoiceIsWrittenWithTheRowsThePrintSettingsAskForAndOpened() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard"); // shared storage, all-files access allowed
        // print_seller adds the seller's rows to the PDF; the second half of the test turns it off
        // to see the phone row go.
        settings().SetSetting("print_seller", "true");
        shadowOf(page).clickMenuItem(R.id.mnu_print_invoice);
        // The name is the kind prefix, the order id and the order's date with its slashes removed,
        // under amatis-visitor-invoice in external storage.
        File invoice = new File(Environment.getExternalStorageDirectory(), "amatis-visitor-invoice/invoice_1002_14050924.pdf");
        // The pdf_created toast shows the file was written; the viewer intent is checked next.
        assertEquals(page.getString(R.string.pdf_created), ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(page).getNextStartedActivity();
        // The viewer gets a file Uri of the written PDF together with the application/pdf type.
        assertEquals(Uri.fromFile(invoice), view.getData());
        assertEquals("application/pdf", view.getType());
        String text = pdfText(invoice);
        assertTrue(text.contains("02166001234")); // the seller's phone row
        assertTrue(text.contains("09121110002"));
        // The date is printed day first, the reverse of how it appears in the file name.
        assertTrue(text.contains("24/09/1405"));

        settings().SetSetting("print_seller", "false");
        shadowOf(page).clickMenuItem(R.id.mnu_print_order);
        // The order PDF is written into the same folder under the order_ prefix. With print_seller
        // off it lacks the seller's phone.
        assertFalse(pdfText(new File(invoice.getParentFile(), "order_1002_14050924.pdf")).contains("02166001234"));
    }

    @Test
    public void pdfDateWithOneSlashIsKeptAsItIs() throws Exception {
        // Called directly with a date that holds one slash and one dash. The expected name below
        // keeps the dash and drops only the slash.
        GenetarePDF.createPDForder(page, "فاکتور", "t_", 7, "1405-09/24", "مشتری", "0912", "آدرس", "فروشنده",
                page.detail, 1000, 0, 0, "", "");
        assertEquals(page.getString(R.string.pdf_created), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "amatis-visitor-invoice/t_7_1405-0924.pdf").exists());
    }

    private PrintOrderByHtmlToBitmap printScreen() {
        // toolbar_three starts the receipt screen. It is opened from that started intent so it
        // gets the page's extras.
        page.findViewById(R.id.toolbar_three).performClick();
        return open(PrintOrderByHtmlToBitmap.class, shadowOf(page).getNextStartedActivity());
    }

    private static void pageLoaded(PrintOrderByHtmlToBitmap print) {
        WebView web = print.findViewById(R.id.webView);
        // the host's WebView draws nothing: give the page the size a rendered receipt has
        web.setMinimumWidth(300);
        web.setMinimumHeight(400);
        // Calls onPageFinished with the last loaded URL. That drives the screen's next step:
        // restarting itself, or saving the receipt image and, with auto_print, printing it.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void receiptIsLoadedFromTheServerAndPrintedOnTheTerminal() {
        List<Bitmap> printed = new ArrayList<>();
        // Binding to the terminal's proxy component returns this stub. The stub records each
        // bitmap it is asked to print and answers 0.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("ir.sep.android.smartpos", "ir.sep.android.Service.Proxy"),
                new IProxy.Stub() {
                    @Override
                    public int PrintByBitmap(Bitmap bitmap) {
                        printed.add(bitmap);
                        return 0;
                    }
                });
        // pos set to true makes the receipt screen print through the bound terminal instead of
        // opening the image.
        settings().SetSetting("pos", "true");
        // With the flag false, the first load makes the screen finish and start itself again.
        Constants.print_refreshed = false;
        PrintOrderByHtmlToBitmap print = printScreen();
        WebView web = print.findViewById(R.id.webView);
        // The print page URL carries the session token, visitor 1 and order 1002 as query
        // parameters.
        assertEquals(url(server) + "vis_get_order_print.php?visitor_token=" + settings().GetSetting("session")
                + "&visitor_id=1&order_id=1002", shadowOf(web).getLastLoadedUrl());
        // the first page of the process is loaded once more before it is printed
        pageLoaded(print);
        assertTrue(print.isFinishing());
        // The restarted screen is opened from the intent the first one started.
        PrintOrderByHtmlToBitmap again = open(PrintOrderByHtmlToBitmap.class, shadowOf(print).getNextStartedActivity());
        // Printing needs the bound service, which the connection fills in later, so the test waits
        // for it before loading the page.
        waitFor(() -> again.connection.getService() != null);
        pageLoaded(again);
        // The loaded page is saved as printTemp.png in external storage before anything is
        // printed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "printTemp.png").exists());
        again.findViewById(R.id.toolbar_one).performClick();
        assertEquals(1, printed.size());
        // The printed bitmap is as tall as the 400 pixels pageLoaded gave the WebView.
        assertEquals(400, printed.get(0).getHeight());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aTerminalThatFailsIsNotAskedAgainOnItsOwn() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("ir.sep.android.smartpos", "ir.sep.android.Service.Proxy"),
                new IProxy.Stub() {
                    @Override
                    public int PrintByBitmap(Bitmap bitmap) throws RemoteException {
                        // Every print fails, as a terminal out of paper would.
                        throw new RemoteException("no paper");
                    }
                });
        settings().SetSetting("pos", "true");
        // true here skips the restart, so this first screen is the one that prints.
        Constants.print_refreshed = true;
        page.findViewById(R.id.toolbar_three).performClick();
        // auto_print makes the page load alone trigger the print, with no tap on toolbar_one.
        PrintOrderByHtmlToBitmap print = open(PrintOrderByHtmlToBitmap.class,
                shadowOf(page).getNextStartedActivity().putExtra("auto_print", true));
        waitFor(() -> print.connection.getService() != null);
        pageLoaded(print);
        assertTrue(print.isFinishing());
        // After the failure the screen finishes and starts itself again with auto_print false, so
        // the new screen waits for the user instead of retrying.
        assertFalse(shadowOf(print).getNextStartedActivity().getBooleanExtra("auto_print", true));
    }

    @Test
    public void anImageThatCannotBeSavedIsReportedAndNotOpened() {
        Constants.print_refreshed = true;
        File image = new File(Environment.getExternalStorageDirectory(), "printTemp.png");
        assertTrue(image.mkdirs());   // the path cannot be written as a file
        PrintOrderByHtmlToBitmap print = printScreen();
        pageLoaded(print);
        // Writing the image onto the directory fails, and the toast begins with the print-error
        // prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطای پرینت: "));
        print.findViewById(R.id.toolbar_one).performClick();
        // With no saved image, toolbar_one starts no viewer and leaves the screen open.
        assertNull(shadowOf(print).getNextStartedActivity());
        assertFalse(print.isFinishing());
    }

    @Test
    public void withoutATerminalTheReceiptImageIsOpened() {
        // pos is not set in this test, so no terminal is bound and the image goes to a viewer.
        Constants.print_refreshed = true;
        PrintOrderByHtmlToBitmap print = printScreen();
        pageLoaded(print);
        File image = new File(Environment.getExternalStorageDirectory(), "printTemp.png");
        assertTrue(image.exists());
        print.findViewById(R.id.toolbar_one).performClick();
        Intent view = shadowOf(print).getNextStartedActivity();
        assertEquals(Uri.fromFile(image), view.getData());
        assertEquals("image/*", view.getType());
        assertTrue(print.isFinishing());
    }
}
