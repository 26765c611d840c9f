/*
 * Offers bitmap enhancement backed by native code from the "ocr" library. A static block loads the
 * library, getInstance hands out one shared instance, and the Java methods pick and call a native
 * routine. enhance chooses one of seven routines by an int type, while each of the other enhance
 * methods forwards to one fixed routine. Every result is the bitmap the native method returns.
 */
package com.ixvafen.scan.opencv;

import android.graphics.Bitmap;

/**
 * 图像增强原生类
 */
public class ImageEnhancementNative
{
    /**
     * The instance is created when this holder is first used, which is on the first getInstance
     * call, and the JVM's class initialization makes that creation thread-safe without locking.
     */
    public interface InstanceHolder {
        ImageEnhancementNative instance = new ImageEnhancementNative();
    }

    public static ImageEnhancementNative getInstance() {
        return InstanceHolder.instance;
    }

    static
    {
        try
        {
            // If loading fails the error is only printed, so the class still initializes and each
            // native call later fails with UnsatisfiedLinkError.
            System.loadLibrary("ocr");
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    // 默认使用 LDR 算法（type 0）
    public Bitmap enhanceDefault(Bitmap srcBmp, Bitmap dstBmp) {
        return enhance(srcBmp, dstBmp, 0);
    }

    public Bitmap enhance(Bitmap srcBmp, Bitmap dstBmp, int type) {

        // Only srcBmp is checked; dstBmp goes to the native routine as given, null included.
        if (srcBmp == null) {
            throw new IllegalArgumentException("srcBmp cannot be null");
        }

        // Type 0 and any value outside 0 to 6 both run LDR, so enhance(src, dst, 9) gives the same
        // result as enhanceDefault.
        switch (type) {
            case 0:
                dstBmp = LDR(srcBmp, dstBmp);
                break;
            case 1:
                dstBmp = AGCIE(srcBmp, dstBmp);
                break;
            case 2:
                dstBmp = AGCWD(srcBmp, dstBmp);
                break;
            case 3:
                dstBmp = AINDANE(srcBmp, dstBmp);
                break;
            case 4:
                dstBmp = JHE(srcBmp, dstBmp);
                break;
            case 5:
                dstBmp = SEF(srcBmp, dstBmp);
                break;
            case 6:
                dstBmp = WTHE(srcBmp, dstBmp);
                break;
            default:
                dstBmp = LDR(srcBmp, dstBmp);
                break;
        }

        // The caller gets whatever the native routine returned, which has replaced the dstBmp
        // argument, so callers should keep this return value.
        return dstBmp;
    }

    public Bitmap enhanceBlackWhite(Bitmap srcBmp, Bitmap dstBmp) {
        dstBmp = blackWhite(srcBmp, dstBmp);

        return dstBmp;
    }

    public Bitmap enhanceGrayscale(Bitmap srcBmp, Bitmap dstBmp) {
        dstBmp = grayscale(srcBmp, dstBmp);

        return dstBmp;
    }

    public Bitmap enhanceSignature(Bitmap srcBmp, Bitmap dstBmp) {
        dstBmp = signature(srcBmp, dstBmp);

        return dstBmp;
    }

    public Bitmap enhanceBrightnessContrastAuto(Bitmap srcBmp, Bitmap dstBmp) {
        dstBmp = brightnessAndContrastAuto(srcBmp, dstBmp);

        return dstBmp;
    }

    /**
     * native层的
     */
    public native boolean isDocImage(Bitmap bmp);

    /**
     * These declarations bind through JNI to functions in the loaded library whose symbol names
     * include this package and class name, so renaming the class, its package or any of these
     * methods breaks the link when the method is called.
     */
    public native Bitmap docEnhancement(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap adjustBrightnessContrast(Bitmap srcBmp, Bitmap dstBmp, int brightness, int contrast);

    public native Bitmap sharpen(Bitmap srcBmp, Bitmap dstBmp, float sigma);

    /**
     * 自动亮度对比度
     * @param srcBmp 源图片
     * @param dstBmp 目标图片
     * @return 处理后的图片
     */
    public native Bitmap brightnessAndContrastAuto(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap LDR(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap AGCIE(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap AGCWD(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap AINDANE(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap JHE(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap SEF(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap WTHE(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap blackWhite(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap grayscale(Bitmap srcBmp, Bitmap dstBmp);

    public native Bitmap signature(Bitmap srcBmp, Bitmap dstBmp);

    public native boolean isNoBgImage(Bitmap srcBmp);
}
