package com.hj.ibar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class AbFileUtil {

    /** 图片目录，位于存储卡根目录下 */
    private static final String IMAGE_DIR = "com.hj.ibar" + File.separator + "image";

    /**
     * 图片（拍照、裁剪结果）的存放目录，不存在时先建好；没有存储卡时返回 null
     */
    public static String getImageDownFullDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * 读取图片文件：宽度大于 newWidth 时按比例缩到 newWidth（newWidth <= 0 不缩放），
     * 再顺时针旋转 degrees 度。文件不存在或不是图片时返回 null。
     */
    public static Bitmap getBitmapFromSD(File file, int newWidth, int degrees) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (newWidth > 0) {
            while (opts.outWidth / (sample * 2) >= newWidth) {
                sample *= 2;
            }
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (newWidth > 0 && bitmap.getWidth() > newWidth) {
            float scale = (float) newWidth / bitmap.getWidth();
            matrix.postScale(scale, scale);
        }
        if (degrees % 360 != 0) {
            matrix.postRotate(degrees);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
