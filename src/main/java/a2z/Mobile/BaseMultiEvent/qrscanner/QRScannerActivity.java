/*
 * Turns a photo of a badge into a login. startCapture opens the system camera, and its answer
 * comes back in onActivityResult. onActivityResult shows the picture and passes it to decode,
 * which reads the code with ZXing. When a code is found, it starts LoginActivity with the code and
 * closes the scanner. mStatusText tells the user which stage was reached: waiting for a photo, no
 * camera, or no code found.
 */
package a2z.Mobile.BaseMultiEvent.qrscanner;

import a2z.Mobile.BaseMultiEvent.LoginActivity;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Badge scanner: takes a picture of the badge with the device camera (the system's image-capture
 * screen, which hands the picture back in the "data" extra), reads the QR code or bar code in it
 * with ZXing and logs in with the code as the badge id (LoginActivity, extra "badgeId").
 */
public class QRScannerActivity extends BaseDrawerActivity {

    /**
     * This request code ties the capture result in onActivityResult to this request.
     */
    private static final int REQUEST_CODE_CAPTURE = 31;

    private ImageView mPictureView;
    private TextView mStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scanner);
        mPictureView = (ImageView) findViewById(R.id.qr_scanner_picture);
        mStatusText = (TextView) findViewById(R.id.qr_scanner_status);
        findViewById(R.id.qr_scanner_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCapture();
            }
        });
        // Capture starts by itself only on first creation, so a rotation does not reopen the
        // camera. The scan button can always start it again.
        if (savedInstanceState == null) {
            startCapture();
        }
    }

    private void startCapture() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(capture, REQUEST_CODE_CAPTURE);
            // The hint is shown only after the camera screen was started. When no app handles
            // image capture, the no-camera text is shown instead.
            mStatusText.setText(R.string.qr_scanner_hint);
        } catch (ActivityNotFoundException e) {
            mStatusText.setText(R.string.qr_scanner_no_camera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests and cancelled captures are ignored, and the status text stays
        // as it was.
        if (requestCode != REQUEST_CODE_CAPTURE || resultCode != RESULT_OK) {
            return;
        }
        // The image-capture screen puts a small bitmap in the "data" extra. When it is missing,
        // picture is null and setImageBitmap(null) clears the view.
        Bitmap picture = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
        mPictureView.setImageBitmap(picture);
        String code = picture != null ? decode(picture) : null;
        // A null code covers both cases, no picture and no readable code.
        if (code == null) {
            mStatusText.setText(R.string.qr_scanner_not_found);
            return;
        }
        Intent login = new Intent(this, LoginActivity.class);
        login.putExtra("title", "Login");
        login.putExtra("badgeId", code);
        startActivity(login);
        // The scanner closes after handing over, so Back from the login screen does not return to
        // it.
        finish();
    }

    /**
     * The text of the QR code or bar code in the picture, or null when none is found.
     */
    private static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // One ARGB int per pixel, so a 160x120 picture needs 19200 ints. The row stride passed to
        // getPixels equals the width.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        // RGBLuminanceSource turns the colours into brightness, and HybridBinarizer turns that
        // into black and white for the readers.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for accuracy. No format hint is given, so MultiFormatReader
        // tries each format it supports.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(bitmap, hints).getText();
        } catch (NotFoundException e) {
            // A picture in which no code is found gives null rather than an exception.
            return null;
        }
    }
}
