package com.qk365.qkpay.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers for the upload screens: where a picked picture lies, its size, and a smaller
 * copy of a picture that is too big to upload.
 */
public class ImageUtils {
    /** a picture of this many MB or more is refused */
    public static final int MAX_SIZE_MB = 10;
    /** a picture over this many KB is sent as a smaller copy */
    public static final int MAX_SIZE_PX = 500;
    public static final String SIZE_LIMIT_MESSAGE = "图片不能超过" + MAX_SIZE_MB + "M，请重新选择";
    /** the longer side of a scaled picture, in pixels */
    private static final int MAX_SIDE = 1280;

    /** Whether the camera can be opened (before runtime permissions, a refused one can't). */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    public static long fileLength(File file) {
        return file == null ? 0 : file.length();
    }

    /** The picture decoded at a power-of-two scale that brings its longer side near MAX_SIDE. */
    public static Bitmap loadScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (side / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static File saveBitmapHighQuality(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, 90);
    }

    public static File saveBitmapLowQuality(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, 60);
    }

    /** A scaled, compressed copy of the picture at src, written to dest; null if that fails. */
    public static File saveScaledImage(String src, String dest) {
        return saveBitmapLowQuality(loadScaledBitmap(src), dest);
    }

    private static File saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteFileIfExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /** The file path of a picked picture, documents provider URIs included (API 19 on). */
    @TargetApi(19)
    public static String getRealPathFromUri(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] parts = documentId.split(":");
                return queryData(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{parts[parts.length - 1]});
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return queryData(activity, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
        return getFilePathFromUri(activity, uri);
    }

    /** The file path of a file: or content: URI. */
    public static String getFilePathFromUri(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return queryData(activity, uri, null, null);
    }

    private static String queryData(Activity activity, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, projection, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
