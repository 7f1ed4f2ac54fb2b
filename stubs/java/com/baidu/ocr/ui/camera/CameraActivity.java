/*
 * Stand-in for the Baidu OCR UI's camera screen com.baidu.ocr.ui.camera.CameraActivity (a device
 * screen, not served): no camera is driven; it writes a plain picture, the shape of a bank card, as
 * a JPEG to the extra outputFilePath and returns RESULT_OK (RESULT_CANCELED when it cannot).
 * Extras read: outputFilePath; the callers also pass contentType and name. When a card is held
 * before it ({@link #card}, which only tests set), the card's number shows on the picture as a
 * Code 128 barcode, for the wallet server stand-in's card scan to read back.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    /** The card holder's name the caller keeps here for the next capture. */
    public static String name;
    /** The number of the card held before the camera; null: none. */
    public static String card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("outputFilePath");
        setResult(path != null && writePicture(new File(path)) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private static boolean writePicture(File file) {
        Bitmap picture = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 90, 160));
        if (card != null) {
            BitMatrix bars = new Code128Writer().encode(card, BarcodeFormat.CODE_128, 760, 160);
            int[] pixels = new int[bars.getWidth() * bars.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = bars.get(i % bars.getWidth(), i / bars.getWidth()) ? Color.BLACK : Color.WHITE;
            }
            picture.setPixels(pixels, 0, bars.getWidth(), 48, 320, bars.getWidth(), bars.getHeight());
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            picture.recycle();
        }
    }
}
