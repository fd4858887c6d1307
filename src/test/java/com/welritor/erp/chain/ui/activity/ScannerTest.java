/*
 * Drives the scanner screen through the navigator, opens the camera screen from the scanner's
 * menu, and passes a code straight to the camera screen's decode listener, which is read out of
 * its QRCodeReaderView by reflection. The code must appear on the scanner screen only after
 * returnResult hands the camera screen's result back to it.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.CareSession.returnResult;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tapMenu;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.PointF;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.library.scanner.QRScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The camera scan of a scanner screen: the code the camera screen decodes comes back as
 * SCAN_RESULT and shows on the scanner screen. No camera frames exist here, so the decode
 * callback the camera screen registers is called with the code.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Test
    public void cameraCodeIsReturnedToTheScannerScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openScanner(host);
        // The scanner is launched from the intent the navigator started on the bare host activity.
        ScannerActivity scanner = launch(ScannerActivity.class, started(host));
        tapMenu(scanner);
        Application app = RuntimeEnvironment.getApplication();
        // The camera feature and the camera permission are both set before the camera screen is
        // launched, so it starts with them present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Peeking leaves the scanner's request for a result in its queue rather than taking it
        // off.
        QRScannerActivity camera = launch(QRScannerActivity.class, shadowOf(scanner).peekNextStartedActivityForResult().intent);

        // The field name has to match the library's private field; if it differs, getDeclaredField
        // throws NoSuchFieldException.
        Field listener = QRCodeReaderView.class.getDeclaredField("mOnQRCodeReadListener");
        listener.setAccessible(true);
        QRCodeReaderView.OnQRCodeReadListener decoded = (QRCodeReaderView.OnQRCodeReadListener)
                listener.get(find(root(camera), QRCodeReaderView.class));
        decoded.onQRCodeRead("6901234567892", new PointF[0]);
        // This check runs before the result goes back, so the later check proves the text arrives
        // through the result and not from the camera screen directly.
        assertNull(findText(root(scanner), "扫描结果:6901234567892"));
        returnResult(scanner, camera);
        assertNotNull(findText(root(scanner), "扫描结果:6901234567892"));
    }
}
