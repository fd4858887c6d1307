/*
 * Builds barcode and QR bitmaps with ZXing, fits bitmaps onto fixed 360-pixel canvases, and turns
 * them into printer bands. A pixel counts as dark when its weighted gray value is below 128. Each
 * 24-pixel-high band gets five header bytes, then three bytes per column for 360 columns with the
 * topmost pixel in bit 7, then one end byte. writeBit sends band by band to a stream, while
 * pic2PxPoint and draw2PxPoint build the whole image in one buffer.
 */
package com.welritor.extend.pos.obmpos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.OutputStream;

public class PicFromPrintUtils {

    public static Bitmap CreateOneDCode(String content) throws WriterException {
        // 生成一维条码,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, 360, 120);
        // ZXing may return a matrix of a different size than the 360 × 120 asked for, so the real
        // width and height are read back.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Pixels not set stay 0, which is fully transparent; px2Byte ignores alpha and
                    // would read them as dark, while compressPic and compressonePic draw onto
                    // white so they come out white.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static Bitmap CreateTwoDCode(String content) throws WriterException {
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 360, 360);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 灰度值计算 将RGB转化为8位灰度值(gray=R*0.299+G*0.587+B*0.114)
     */
    private static int RGB2Gray(int r, int g, int b) {
        // Example: (200, 100, 50) gives 59.8 + 58.7 + 5.7 = 124.2, truncated to 124, which px2Byte
        // counts as dark.
        int gray = (int) (0.29900 * r + 0.58700 * g + 0.11400 * b); // 灰度转化公式
        return gray;
    }

    /**
     * 将像素字节数组按位合成为整数
     *
     * @param px 取像素的字节数组
     */
    public static int changePointPx1(byte[] px) {
        // Entry i sets bit i, so px[0] is the least significant bit; pic2PxPoint fills px
        // bottom-up to put the top pixel in bit 7.
        int result = 0;
        for (int i = 0; i < px.length; i++) {
            if (px[i] == (byte) 0x01) {
                result |= 1 << i;
            }
        }
        return result;
    }

    public static Bitmap compressBitmap(Bitmap originalBmp) {

        int width = originalBmp.getWidth();
        int height = originalBmp.getHeight();

        int newWidth = 360;
        int newHeight = 360;

        // Stretches to exactly 360 × 360 without keeping the aspect ratio: a 720 × 480 bitmap
        // scales by 0.5 and 0.75.
        float scaleWidth = ((float) newWidth) / (float) width;
        float scaleHeight = ((float) newHeight) / (float) height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(originalBmp, 0, 0, width, height, matrix, true);
    }

    public static Bitmap compressPic(Bitmap bitmapOrg) {
        // 获取这个图片的宽和高
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        // The white fill comes first so transparent source areas end up white rather than reading
        // as dark later.
        Bitmap bitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // 这1个意思就是进行缩放了
        canvas.drawBitmap(bitmapOrg, new Rect(0, 0, width, height), new Rect(0, 0, 360, 360), null);
        return bitmap;
    }

    public static Bitmap compressonePic(Bitmap bitmapOrg) {
        // 获取这个图片的宽和高
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(360, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // 这1个意思就是进行缩放了
        canvas.drawBitmap(bitmapOrg, new Rect(0, 0, width, height), new Rect(0, 0, 360, 120), null);
        return bitmap;
    }

    /**
     * 将位图转换为打印点阵数据
     *
     * @param bmp 原始位图
     * @return 点阵字节数组
     */
    public static byte[] draw2PxPoint(Bitmap bmp) {

        byte[] start = new byte[]{0x1B, 0x2A, 0x21, (byte) 0x68, 0x01};

        // 一次打印的字节数
        int bytesOnce = 16290;
        byte[] bytes = new byte[bytesOnce];

        int offset = 0;// 写入字节数组的当前位置

        // Integer division drops any rows below the last full 24-pixel band.
        for (int j = 0; j < bmp.getHeight() / 24; j++) {
            for (int i = 0; i < start.length; i++) {
                bytes[offset++] = start[i];
            }
            for (int i = 0; i < 360; i++) {
                for (int k = 0; k < 3; k++) {
                    // 每次取8个像素点的信息
                    for (int b = 0; b < 8; b++) {
                        int grayPoint = px2Byte(i, j * 24 + k * 8 + b, bmp);
                        // Doubling the byte and adding the new bit shifts earlier bits left, so
                        // after eight steps the topmost of the eight pixels is in bit 7: dark,
                        // light, then six light give 0x80.
                        bytes[offset] = (byte) (grayPoint + bytes[offset] + bytes[offset]);
                    }
                    offset++;
                }
            }
            bytes[offset++] = 0x00;// 行结束
        }

        return bytes;
    }

    /**
     * 获取图片大小
     */
    private static int getBitmapBytes(Bitmap bitmap) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            result = bitmap.getByteCount();
        } else {
            result = bitmap.getRowBytes() * bitmap.getHeight();
        }
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + bitmap);
        }
        return result;
    }

    /**
     * 获取图片所有像素点
     */
    public static byte[] getPicPx(Bitmap bmp) {

        int bytesOnce = bmp.getWidth() * bmp.getHeight();
        int[] pixels = new int[bytesOnce];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            int clr = pixels[i];
            int red = (clr & 0x00ff0000) >> 16; // 取高两位
            int green = (clr & 0x0000ff00) >> 8; // 取中两位
            int blue = clr & 0x000000ff; // 取低两位
            System.out.println("r=" + red + ",g=" + green + ",b=" + blue);
        }

        return null;
    }

    /**
     * 将位图转换为打印点阵数据
     *
     * @param bmp 原始位图
     * @return 点阵字节数组
     */
    public static byte[] pic2PxPoint(Bitmap bmp) {
        long stime = System.currentTimeMillis();
        byte[] start = new byte[]{0x1B, 0x2A, 0x21, (byte) 0x68, 0x01};

        // 一次打印的字节数
        int bytesOnce = 16290;
        byte[] bytes = new byte[bytesOnce];

        int offset = 0;// 写入字节数组的当前位置

        for (int j = 0; j < bmp.getHeight() / 24; j++) {
            for (int i = 0; i < start.length; i++) {
                bytes[offset++] = start[i];
            }
            for (int i = 0; i < 360; i++) { // 长
                for (int k = 0; k < 3; k++) {// 每列24个像素占3个字节
                    // 每次取8个像素点的信息
                    byte[] px = new byte[8];
                    for (int b = 0; b < 8; b++) {// 高度按24算
                        // Reversing the index (7 - b) with changePointPx1 gives the same layout as
                        // draw2PxPoint: the top pixel of each group lands in bit 7.
                        px[b] = px2Byte(i, j * 24 + k * 8 + 7 - b, bmp);
                    }
                    bytes[offset] = (byte) changePointPx1(px);
                    offset++;
                }
            }
            // This buffer ends each band with 0x0A, where draw2PxPoint and writeBit end it with
            // 0x00.
            bytes[offset++] = 0x0A;// 用于换行
        }
        Log.i("TAG", "str:" + (System.currentTimeMillis() - stime));
        return bytes;
    }

    /**
     * 获取指定坐标下的灰度值
     *
     * @param x       X 坐标
     * @param y       Y 坐标
     * @param iBitmap 位图
     */
    public static byte px2Byte(int x, int y, Bitmap iBitmap) {
        byte b;
        // Alpha is not read, so a transparent pixel counts only by its color channels.
        int pixel = iBitmap.getPixel(x, y);
        int red = 0xff & (pixel >> 16);
        int green = 0xff & (pixel >> 8);
        int blue = 0xff & pixel;
        if (RGB2Gray(red, green, blue) < 128) {
            b = 1;
        } else {
            b = 0;
        }
        return b;
    }

    public static void writeBit(Bitmap bitmap, OutputStream stream) {
        try {
            // Sent once before the bands: 16 and -47 are the signed forms of 0x10 and 0xd1, the
            // same command print() uses for speed, here with value 1.
            byte[] config = new byte[]{16, -47, 1};
            stream.write(config, 0, config.length);
            int height = bitmap.getHeight();
            int rows = height / 24;

            for (int row = 0; row < rows; ++row) {
                // 1086 bytes fits 5 header bytes, 3 bytes for each of 360 columns and the end
                // byte, so the bitmap is expected to be 360 pixels wide.
                byte[] data = new byte[1086];
                int offset = 0;
                data[offset++] = 27;
                data[offset++] = 42;
                data[offset++] = 33;
                data[offset++] = 104;
                data[offset++] = 1;

                for (int x = 0; x < bitmap.getWidth(); ++x) {
                    for (int k = 0; k < 3; ++k) {
                        for (int b = 0; b < 8; ++b) {
                            byte grayPoint = px2Byte(x, row * 24 + k * 8 + b, bitmap);
                            data[offset] = (byte) (grayPoint + data[offset] + data[offset]);
                        }

                        ++offset;
                    }
                }

                data[offset++] = 0;
                stream.write(data);
                // Each band is followed by a 50 ms pause before the next write; any exception ends
                // the loop and is only printed.
                Thread.sleep(50L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void init() {
    }

    public byte changePointPx(byte[] px) {
        byte result = (byte) 0x00;
        // result += px[i] + result computes 2 × result + px[i], packing px[0] into the highest
        // bit, as draw2PxPoint does.
        for (int i = 0; i < 8; i++) {
            result += px[i] + result;
        }
        return result;
    }

}
