/*
 * Stand-in for the native library "ocr" behind com.ixvafen.scan.opencv.ImageEnhancementNative
 * (the maker's OpenCV-based enhancement library, not available). Small C filters over ARGB
 * pixels read and written through Bitmap.getPixels/setPixels. Built by the build with gcc.
 */
#include <jni.h>
#include <stdlib.h>
#include <math.h>

#define SAT(v) ((v) < 0 ? 0 : (v) > 255 ? 255 : (int)(v))
#define A(p) (((unsigned)(p) >> 24) & 255)
#define R(p) (((p) >> 16) & 255)
#define G(p) (((p) >> 8) & 255)
#define B(p) ((p) & 255)
#define ARGB(a, r, g, b) (jint)(((unsigned)(a) << 24) | ((r) << 16) | ((g) << 8) | (b))
#define Y(p) ((299 * R(p) + 587 * G(p) + 114 * B(p)) / 1000)
#define FN(name) JNICALL Java_com_ixvafen_scan_opencv_ImageEnhancementNative_##name

typedef struct { int w, h, n; jint *px; } Img;

static int size(JNIEnv *env, jobject bmp, int *w, int *h) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    return *w * *h;
}

/* Reads the pixels of bmp (ARGB ints, row by row). */
static int get(JNIEnv *env, jobject bmp, Img *im) {
    if (bmp == NULL) return 0;
    im->n = size(env, bmp, &im->w, &im->h);
    jintArray arr = (*env)->NewIntArray(env, im->n);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "getPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bmp, m, arr, 0, im->w, 0, 0, im->w, im->h);
    if ((*env)->ExceptionCheck(env)) return 0;
    im->px = malloc(sizeof(jint) * im->n);
    (*env)->GetIntArrayRegion(env, arr, 0, im->n, im->px);
    (*env)->DeleteLocalRef(env, arr);
    return 1;
}

/* Writes the pixels into dst and returns it; a mutable copy of src stands in when dst is null or
   can't be written (the device library writes any bitmap's pixels in place). */
static jobject put(JNIEnv *env, jobject src, jobject dst, Img *im) {
    if (dst == NULL || !(*env)->CallBooleanMethod(env, dst, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dst), "isMutable", "()Z"))) {
        jclass cfg = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
        jobject argb = (*env)->GetStaticObjectField(env, cfg,
            (*env)->GetStaticFieldID(env, cfg, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
        jmethodID copy = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, src), "copy",
            "(Landroid/graphics/Bitmap$Config;Z)Landroid/graphics/Bitmap;");
        dst = (*env)->CallObjectMethod(env, src, copy, argb, JNI_TRUE);
    }
    jintArray arr = (*env)->NewIntArray(env, im->n);
    (*env)->SetIntArrayRegion(env, arr, 0, im->n, im->px);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dst), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, dst, m, arr, 0, im->w, 0, 0, im->w, im->h);
    (*env)->DeleteLocalRef(env, arr);
    free(im->px);
    return dst;
}

/* Box mean of v (w x h) with radius r, through an integral image. */
static void boxMean(const int *v, int *out, int w, int h, int r) {
    long long *s = calloc((size_t)(w + 1) * (h + 1), sizeof(long long));
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            s[(y + 1) * (w + 1) + x + 1] = v[y * w + x] + s[y * (w + 1) + x + 1] + s[(y + 1) * (w + 1) + x] - s[y * (w + 1) + x];
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int x0 = x - r < 0 ? 0 : x - r, x1 = x + r + 1 > w ? w : x + r + 1;
            int y0 = y - r < 0 ? 0 : y - r, y1 = y + r + 1 > h ? h : y + r + 1;
            long long t = s[y1 * (w + 1) + x1] - s[y0 * (w + 1) + x1] - s[y1 * (w + 1) + x0] + s[y0 * (w + 1) + x0];
            out[y * w + x] = (int)(t / ((x1 - x0) * (y1 - y0)));
        }
    free(s);
}

/* Per channel lookup table. */
static void lut(Img *im, const int *t) {
    for (int i = 0; i < im->n; i++) {
        jint p = im->px[i];
        im->px[i] = ARGB(A(p), t[R(p)], t[G(p)], t[B(p)]);
    }
}

JNIEXPORT jobject FN(grayscale)(JNIEnv *env, jobject self, jobject src, jobject dst) {
    Img im; if (!get(env, src, &im)) return dst;
    for (int i = 0; i < im.n; i++) { int y = Y(im.px[i]); im.px[i] = ARGB(A(im.px[i]), y, y, y); }
    return put(env, src, dst, &im);
}

JNIEXPORT jobject FN(adjustBrightnessContrast)(JNIEnv *env, jobject self, jobject src, jobject dst, jint b, jint c) {
    Img im; if (!get(env, src, &im)) return dst;
    int t[256]; double k = (100.0 + c) / 100.0;
    for (int v = 0; v < 256; v++) t[v] = SAT((v - 128) * k + 128 + b);
    lut(&im, t);
    return put(env, src, dst, &im);
}

/* Auto levels: grey histogram clipped 1% at each end, stretched to 0..255. */
JNIEXPORT jobject FN(brightnessAndContrastAuto)(JNIEnv *env, jobject self, jobject src, jobject dst) {
    Img im; if (!get(env, src, &im)) return dst;
    int hist[256] = {0}, lo = 0, hi = 255, t[256];
    for (int i = 0; i < im.n; i++) hist[Y(im.px[i])]++;
    for (int acc = 0; lo < 255 && (acc += hist[lo]) < im.n / 100; lo++);
    for (int acc = 0; hi > 0 && (acc += hist[hi]) < im.n / 100; hi--);
    double a = hi > lo ? 255.0 / (hi - lo) : 1.0, beta = hi > lo ? -lo * a : 0;
    for (int v = 0; v < 256; v++) t[v] = SAT(v * a + beta);
    lut(&im, t);
    return put(env, src, dst, &im);
}

/* Global contrast enhancement of luminance: clip-limited histogram equalisation of Y, chroma kept. */
static jobject equalize(JNIEnv *env, jobject src, jobject dst) {
    Img im; if (!get(env, src, &im)) return dst;
    int hist[256] = {0}, t[256], excess = 0, limit = im.n / 256 * 3 + 1;
    for (int i = 0; i < im.n; i++) hist[Y(im.px[i])]++;
    for (int v = 0; v < 256; v++) if (hist[v] > limit) { excess += hist[v] - limit; hist[v] = limit; }
    long long acc = 0;
    for (int v = 0; v < 256; v++) { acc += hist[v] + excess / 256; t[v] = (int)(acc * 255 / im.n); }
    for (int i = 0; i < im.n; i++) {
        jint p = im.px[i]; int d = t[Y(p)] - Y(p);
        im.px[i] = ARGB(A(p), SAT(R(p) + d), SAT(G(p) + d), SAT(B(p) + d));
    }
    return put(env, src, dst, &im);
}
JNIEXPORT jobject FN(LDR)(JNIEnv *env, jobject self, jobject s, jobject d) { return equalize(env, s, d); }
JNIEXPORT jobject FN(AGCIE)(JNIEnv *env, jobject self, jobject s, jobject d) { return equalize(env, s, d); }
JNIEXPORT jobject FN(AGCWD)(JNIEnv *env, jobject self, jobject s, jobject d) { return equalize(env, s, d); }
JNIEXPORT jobject FN(AINDANE)(JNIEnv *env, jobject self, jobject s, jobject d) { return equalize(env, s, d); }
JNIEXPORT jobject FN(JHE)(JNIEnv *env, jobject self, jobject s, jobject d) { return equalize(env, s, d); }
JNIEXPORT jobject FN(SEF)(JNIEnv *env, jobject self, jobject s, jobject d) { return equalize(env, s, d); }
JNIEXPORT jobject FN(WTHE)(JNIEnv *env, jobject self, jobject s, jobject d) { return equalize(env, s, d); }

/* Unsharp mask: out = in + (in - gaussian(in, sigma)). */
JNIEXPORT jobject FN(sharpen)(JNIEnv *env, jobject self, jobject src, jobject dst, jfloat sigma) {
    Img im; if (!get(env, src, &im)) return dst;
    if (sigma > 0) {
        int r = (int)ceilf(sigma * 3); if (r < 1) r = 1;
        float *k = malloc(sizeof(float) * (2 * r + 1)), ks = 0;
        for (int i = -r; i <= r; i++) ks += k[i + r] = expf(-(float)(i * i) / (2 * sigma * sigma));
        float *tmp = malloc(sizeof(float) * im.n * 3);
        for (int y = 0; y < im.h; y++)
            for (int x = 0; x < im.w; x++)
                for (int c = 0; c < 3; c++) {
                    float s = 0;
                    for (int i = -r; i <= r; i++) {
                        int xx = x + i < 0 ? 0 : x + i >= im.w ? im.w - 1 : x + i;
                        s += k[i + r] * ((im.px[y * im.w + xx] >> (16 - 8 * c)) & 255);
                    }
                    tmp[(y * im.w + x) * 3 + c] = s / ks;
                }
        jint *out = malloc(sizeof(jint) * im.n);
        for (int y = 0; y < im.h; y++)
            for (int x = 0; x < im.w; x++) {
                int ch[3];
                for (int c = 0; c < 3; c++) {
                    float s = 0;
                    for (int i = -r; i <= r; i++) {
                        int yy = y + i < 0 ? 0 : y + i >= im.h ? im.h - 1 : y + i;
                        s += k[i + r] * tmp[(yy * im.w + x) * 3 + c];
                    }
                    int v = (im.px[y * im.w + x] >> (16 - 8 * c)) & 255;
                    ch[c] = SAT(2 * v - s / ks + 0.5f);
                }
                out[y * im.w + x] = ARGB(A(im.px[y * im.w + x]), ch[0], ch[1], ch[2]);
            }
        free(im.px); free(tmp); free(k); im.px = out;
    }
    return put(env, src, dst, &im);
}

/* Grey, then a local threshold (mean of a 25 px block minus 10): pure black or white. */
JNIEXPORT jobject FN(blackWhite)(JNIEnv *env, jobject self, jobject src, jobject dst) {
    Img im; if (!get(env, src, &im)) return dst;
    int *g = malloc(sizeof(int) * im.n), *m = malloc(sizeof(int) * im.n);
    for (int i = 0; i < im.n; i++) g[i] = Y(im.px[i]);
    boxMean(g, m, im.w, im.h, 12);
    for (int i = 0; i < im.n; i++) { int v = g[i] < m[i] - 10 ? 0 : 255; im.px[i] = ARGB(A(im.px[i]), v, v, v); }
    free(g); free(m);
    return put(env, src, dst, &im);
}

/* Shading removal: each channel divided by its paper background (block maximum on a 4x smaller
   grid, widened and smoothed over ~1/20 of the side), then a mild contrast stretch. */
JNIEXPORT jobject FN(docEnhancement)(JNIEnv *env, jobject self, jobject src, jobject dst) {
    Img im; if (!get(env, src, &im)) return dst;
    int f = 4, sw = (im.w + f - 1) / f, sh = (im.h + f - 1) / f, sn = sw * sh;
    int r = (im.w > im.h ? im.w : im.h) / 20 / f; if (r < 1) r = 1;
    int *bg = malloc(sizeof(int) * sn), *t = malloc(sizeof(int) * sn), *u = malloc(sizeof(int) * sn);
    int *full[3];
    for (int c = 0; c < 3; c++) {
        int sh8 = 16 - 8 * c;
        for (int i = 0; i < sn; i++) bg[i] = 0;
        for (int y = 0; y < im.h; y++)
            for (int x = 0; x < im.w; x++) {
                int v = (im.px[y * im.w + x] >> sh8) & 255, *b = &bg[(y / f) * sw + x / f];
                if (v > *b) *b = v;
            }
        for (int y = 0; y < sh; y++)          /* dilation: rows, then columns */
            for (int x = 0; x < sw; x++) {
                int mx = 0;
                for (int i = x - r; i <= x + r; i++) if (i >= 0 && i < sw && bg[y * sw + i] > mx) mx = bg[y * sw + i];
                t[y * sw + x] = mx;
            }
        for (int y = 0; y < sh; y++)
            for (int x = 0; x < sw; x++) {
                int mx = 0;
                for (int i = y - r; i <= y + r; i++) if (i >= 0 && i < sh && t[i * sw + x] > mx) mx = t[i * sw + x];
                u[y * sw + x] = mx;
            }
        full[c] = malloc(sizeof(int) * sn);
        boxMean(u, full[c], sw, sh, r);
    }
    for (int y = 0; y < im.h; y++)
        for (int x = 0; x < im.w; x++) {
            jint p = im.px[y * im.w + x]; int ch[3];
            for (int c = 0; c < 3; c++) {
                int b = full[c][(y / f) * sw + x / f]; if (b < 1) b = 1;
                int v = ((p >> (16 - 8 * c)) & 255) * 255 / b;
                ch[c] = SAT((v - 30) * 255 / 215);
            }
            im.px[y * im.w + x] = ARGB(A(p), ch[0], ch[1], ch[2]);
        }
    for (int c = 0; c < 3; c++) free(full[c]);
    free(bg); free(t); free(u);
    return put(env, src, dst, &im);
}

/* A document: most pixels are bright and of low saturation (paper). */
JNIEXPORT jboolean FN(isDocImage)(JNIEnv *env, jobject self, jobject bmp) {
    Img im; if (!get(env, bmp, &im)) return JNI_FALSE;
    int paper = 0;
    for (int i = 0; i < im.n; i++) {
        jint p = im.px[i]; int mx = R(p), mn = R(p);
        if (G(p) > mx) mx = G(p);
        if (B(p) > mx) mx = B(p);
        if (G(p) < mn) mn = G(p);
        if (B(p) < mn) mn = B(p);
        if (mx > 150 && mx - mn < 40) paper++;
    }
    free(im.px);
    return paper * 10 >= im.n * 4;
}
