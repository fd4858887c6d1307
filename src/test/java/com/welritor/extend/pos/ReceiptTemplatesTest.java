/*
 * Sends one six-line receipt through three printer paths and checks exactly what reaches each
 * printer. The LKL template factory yields templates whose print observables, run one after
 * another, record PrintItemObj entries. The OBM factory's templates write bytes to a stream, which
 * is compared byte for byte with an expected stream built by put, and ZJiangPrint's bytes are read
 * back from WifiCommunication and compared the same way. PosIOManager is also driven for the LKL
 * and OBM paths with a PrintDelegate from recording, which gathers errors and counts a latch down
 * when printing ends. The recorded output is static and outlives each test, so every test clears
 * or resets it, or compares only the bytes sent after its start.
 */
package com.welritor.extend.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Looper;

import com.velrorio.cloudpos.aidl.printer.AidlPrinter;
import com.velrorio.cloudpos.aidl.printer.PrintItemObj;
import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.line.BrLine;
import com.welritor.extend.pos.line.DividerLine;
import com.welritor.extend.pos.line.Line;
import com.welritor.extend.pos.line.TextLine;
import com.welritor.extend.pos.lklpos.LKLPos;
import com.welritor.extend.pos.lklpos.template.IPrintTemplate;
import com.welritor.extend.pos.lklpos.template.LKLTemplateFactory;
import com.welritor.extend.pos.obmpos.SerialPort;
import com.welritor.extend.pos.obmpos.template.OBMTemplateFactory;
import com.welritor.extend.pos.obmpos.template.PrintTemplate;
import com.welritor.extend.pos.zjiang.ZJiangPrint;
import com.zj.wfsdk.WifiCommunication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * One receipt (title, item, barcode, divider, total, blank line) through each printer's template
 * factory, checked where the printer stand-in receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTemplatesTest {

    /**
     * The text parts of the expected byte streams are encoded in GBK.
     */
    private static final Charset GBK = Charset.forName("GBK");
    private static final String TITLE = "康泰大药房";
    private static final String ITEM = "阿莫西林胶囊 x2  23.50";
    private static final String CODE = "6901234567892";
    private static final String TOTAL = "合计: 23.50";

    /**
     * Six lines in this order: a centered bold header, an item, a barcode, a divider, a
     * right-aligned total and a blank line; every assertion below follows this order.
     */
    private static List<Line> receipt() {
        return Arrays.<Line>asList(
                new TextLine(TITLE).setFontSize(TextLine.FONT_SIZE_HEADER).setAlign(TextLine.ALIGN_CENTER).setBold(),
                new TextLine(ITEM),
                new BarcodeLine(CODE),
                DividerLine.create(),
                new TextLine(TOTAL).setAlign(TextLine.ALIGN_RIGHT),
                new BrLine());
    }

    /**
     * String parts are written as their GBK bytes and int arrays one byte at a time; write(int)
     * keeps only the low eight bits of each value.
     */
    private static void put(ByteArrayOutputStream out, Object... parts) {
        for (Object part : parts) {
            if (part instanceof String) {
                byte[] bytes = ((String) part).getBytes(GBK);
                out.write(bytes, 0, bytes.length);
            } else {
                for (int b : (int[]) part) {
                    out.write(b);
                }
            }
        }
    }

    /**
     * Varargs shorthand, so byte sequences can be written inline.
     */
    private static int[] b(int... bytes) {
        return bytes;
    }

    @Test
    public void lklReceiptReachesTheTerminalPrinterLineByLine() {
        LKLTemplateFactory factory = new LKLTemplateFactory();
        for (Line line : receipt()) {
            // Any line that is not a TextLine is cast to BarcodeLine.
            if (line instanceof TextLine) {
                factory.addTextLine((TextLine) line);
            } else {
                factory.addBarcodeLine((BarcodeLine) line);
            }
        }
        AidlPrinter.Recorder printer = new AidlPrinter.Recorder();
        // PRINTED is static, so it is cleared first so that only this receipt is counted.
        AidlPrinter.Recorder.PRINTED.clear();
        List<Observable> jobs = new ArrayList<>();
        for (IPrintTemplate template : factory.create()) {
            jobs.add(template.print(printer));
        }
        // concat subscribes to the jobs one after another and toBlocking waits for the last, so
        // the items are printed in template order; lastOrDefault(null) also lets the wait end when
        // the jobs emit nothing.
        Observable.concat((Observable) Observable.from(jobs)).toBlocking().lastOrDefault(null);

        List<PrintItemObj> printed = AidlPrinter.Recorder.PRINTED;
        assertEquals(6, printed.size());
        assertItem(printed.get(0), TITLE, TextLine.FONT_SIZE_HEADER, true, PrintItemObj.ALIGN.CENTER);
        assertItem(printed.get(1), ITEM, 0, false, PrintItemObj.ALIGN.LEFT);
        assertEquals("[barcode] " + CODE, printed.get(2).text);
        // The divider prints the text from createDividerText, centered at content size.
        assertItem(printed.get(3), DividerLine.createDividerText(), TextLine.FONT_SIZE_CONTENT, false, PrintItemObj.ALIGN.CENTER);
        assertItem(printed.get(4), TOTAL, 0, false, PrintItemObj.ALIGN.RIGHT);
        // The blank line prints as an empty text item.
        assertEquals("", printed.get(5).text);
    }

    @Test
    public void lklReceiptFailsWithoutTheTerminalServiceAndWaitsForItsBinding() throws Exception {
        final List<String> errors = new ArrayList<>();
        // With no terminal service registered, printForLKL reports 打印服务未初始化 before the call
        // returns.
        PosIOManager.getInstance().printForLKL(RuntimeEnvironment.getApplication(), receipt(), recording(errors, new CountDownLatch(1)));
        assertEquals(Arrays.asList("打印服务未初始化"), errors);

        // With the terminal's service installed, the first print waits for the binding and prints.
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "pos.terminal";
        service.serviceInfo.name = "pos.terminal.DeviceService";
        // Registers a service for LKLPos.LKL_SERVICE_ACTION and makes binding to that component
        // yield a Binder.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(LKLPos.LKL_SERVICE_ACTION), service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("pos.terminal", "pos.terminal.DeviceService"), new Binder());
        // The manager is a shared instance, so onDestroy is called between the two prints.
        PosIOManager.getInstance().onDestroy(app);
        errors.clear();
        AidlPrinter.Recorder.PRINTED.clear();
        final CountDownLatch finished = new CountDownLatch(1);
        PosIOManager.getInstance().printForLKL(app, receipt(), recording(errors, finished));
        // Idles the main looper at most 500 times with a 10 ms wait each, about five seconds in
        // all, so main-thread callbacks such as the binding can run while the print finishes.
        for (int i = 0; i < 500 && !finished.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(new ArrayList<String>(), errors);
        assertEquals(6, AidlPrinter.Recorder.PRINTED.size());
    }

    /** Keeps the print's errors and counts down when it ends either way. */
    private static PrintDelegate recording(final List<String> errors, final CountDownLatch finished) {
        // onComplete and onError both count the latch down, so a waiter wakes on either outcome;
        // onProgress is ignored.
        return new PrintDelegate() {
            @Override
            public void onProgress() {
            }

            @Override
            public void onComplete() {
                finished.countDown();
            }

            @Override
            public void onError(String msg) {
                errors.add(msg);
                finished.countDown();
            }
        };
    }

    private static void assertItem(PrintItemObj item, String text, int fontSize, boolean bold, PrintItemObj.ALIGN align) {
        assertEquals(text, item.text);
        assertEquals(fontSize, item.fontSize);
        assertEquals(bold, item.bold);
        assertEquals(align, item.align);
    }

    @Test
    public void obmReceiptReachesTheSerialPortAsEscPosBytes() throws Exception {
        OBMTemplateFactory factory = new OBMTemplateFactory();
        for (Line line : receipt()) {
            if (line instanceof TextLine) {
                factory.addTextLine((TextLine) line);
            } else {
                factory.addBarcodeLine((BarcodeLine) line);
            }
        }
        ByteArrayOutputStream port = new ByteArrayOutputStream();
        for (PrintTemplate template : factory.create()) {
            // Each template writes its bytes straight to the stream, in order.
            template.print(port);
        }

        // The same three-byte prefix starts every line below except the barcode line, which starts
        // with a carriage return.
        int[] lineSpace = b(0x1B, 0x33, 12);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        put(expected, lineSpace, b(0x1B, 0x61, 1), TITLE, "\r");
        put(expected, lineSpace, b(0x1B, 0x61, 0), ITEM, "\r");
        // The length byte is the code's length plus two: 13 + 2 = 15 for this code.
        put(expected, "\r", b(0x1D, 0x68, 80, 0x1D, 0x77, 2, 0x1D, 0x6B, 73, CODE.length() + 2, 0x7B, 0x42), CODE, b(0x0A), "\r");
        put(expected, lineSpace, b(0x1B, 0x61, 1), DividerLine.createDividerText(), "\r");
        put(expected, lineSpace, b(0x1B, 0x61, 2), TOTAL, "\r");
        // The blank line still gets the prefix and ends in two carriage returns.
        put(expected, lineSpace, b(0x1B, 0x61, 0), "\r", "\r");
        assertArrayEquals(expected.toByteArray(), port.toByteArray());

        // The same receipt through the manager, whose print gives no battery level, reaches the port.
        SerialPort.received("/dev/ttyHSL1").reset();
        final List<String> errors = new ArrayList<>();
        PosIOManager.getInstance().printForOBM(RuntimeEnvironment.getApplication(), receipt(), recording(errors, new CountDownLatch(1)));
        assertEquals(new ArrayList<String>(), errors);
        String sent = new String(SerialPort.received("/dev/ttyHSL1").toByteArray(), StandardCharsets.ISO_8859_1);
        // ISO_8859_1 maps each byte to one char, so a byte sequence can be matched as a substring;
        // only containment is checked, so other bytes around the receipt on the port are allowed.
        assertTrue(sent, sent.contains(new String(expected.toByteArray(), StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void zjiangReceiptReachesTheWifiPrinterAsEscPosBytes() {
        // Records how many bytes were already sent, so only this print's bytes are compared.
        int before = WifiCommunication.sentBytes().length;
        new ZJiangPrint().print(receipt());
        byte[] all = WifiCommunication.sentBytes();
        byte[] sent = Arrays.copyOfRange(all, before, all.length);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        put(expected, b(0x1B, 0x61, 1, 0x1B, 0x45, 1, 0x1D, 0x21, 0x11), TITLE, b(0x0A));
        put(expected, b(0x1B, 0x61, 0, 0x1B, 0x45, 0, 0x1D, 0x21, 0), ITEM, b(0x0A));
        put(expected, b(0x1B, 0x61, 1, 0x1D, 0x48, 2, 0x1D, 0x68, 80, 0x1D, 0x77, 2, 0x1D, 0x6B, 73, CODE.length() + 2, 0x7B, 0x42),
                CODE, b(0x0A));
        put(expected, b(0x1B, 0x61, 1, 0x1B, 0x45, 0, 0x1D, 0x21, 0), DividerLine.createDividerText(), b(0x0A));
        put(expected, b(0x1B, 0x61, 2, 0x1B, 0x45, 0, 0x1D, 0x21, 0), TOTAL, b(0x0A));
        // The blank line sends a single line feed with no prefix.
        put(expected, b(0x0A));
        assertArrayEquals(expected.toByteArray(), sent);
    }
}
