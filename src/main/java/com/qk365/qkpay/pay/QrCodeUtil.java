/*
 * Encodes a string as a UTF-8 QR code with ZXing and paints it into an ARGB_8888 bitmap of the
 * requested size, black where a module is set and white elsewhere. Returns null when encoding
 * throws WriterException.
 */
package com.qk365.qkpay.pay;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtil {

    public static Bitmap createQrCode(String str, int width, int height) {
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hashtable);

            // Pixels are laid out row by row, so point (w, h) goes to index h * width + w; with
            // width 200, point (5, 2) lands at 405.
            int[] pixels = new int[width * height];
            int pixel = 0xff000000;
            for (int h = 0; h < height; ++h) {
                int hOffset = h * width;
                for (int w = 0; w < width; ++w) {
                    if (matrix.get(w, h)) {
                        pixels[hOffset + w] = pixel;
                    } else {
                        pixels[hOffset + w] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
