package com.qk365.qkpay.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.qk365.qkpay.AppTest;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** What the registration tests do on the screens: read a text, type on the pay keypad, pick a picture. */
abstract class RegistrationSteps extends AppTest {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Taps the field, then the digits on the keypad that opens. */
    void keypad(Activity screen, int field, String digits) {
        screen.findViewById(field).performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            keypad.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        host.follow();
    }

    /**
     * Taps the picture, chooses the gallery, and hands back a new picture file the way the system
     * delivers the gallery's answer.
     */
    void pickPicture(Activity screen, int picture) throws IOException {
        screen.findViewById(picture).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choices).clickOnItem(0);
        File file = new File(host.app().getCacheDir(), "picked-" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        host.follow();
    }
}
