/*
 * Stand-in for the Baidu OCR UI's camera screen com.baidu.ocr.ui.camera.CameraActivity (a device
 * screen, not served): no camera is driven; it writes a plain picture, the shape of a bank card, as
 * a JPEG to the extra outputFilePath and returns RESULT_OK (RESULT_CANCELED when it cannot).
 * Extras read: outputFilePath; the callers also pass contentType and name.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    /** The card holder's name the caller keeps here for the next capture. */
    public static String name;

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
