// Stand-in for the camera device and its preview surface, which the Robolectric host lacks: the
// back camera (orientation 90) opens, its preview shows nothing, and a shot hands back a plain
// generated JPEG of the chosen picture size (a light page on a dark desk). The preview surface
// is reported created when its view is attached to a window, as a device's surface is.
// Registered in robolectric.properties.
package com.ixvafen.scanner.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CameraDevice {

    @Implements(Camera.class)
    public static class ShadowCameraDevice extends ShadowCamera {
        @RealObject
        private Camera camera;

        /** Test-only: the camera last opened; while openGate is set, an open waits for it, as a slow device's. */
        public static volatile Camera opened;
        public static volatile CountDownLatch openGate;
        /** Test-only: while set, the preview will not start, as on a device whose camera fails. */
        public static volatile boolean previewFails;

        @Implementation
        protected static Camera open() {
            CountDownLatch gate = openGate;
            try {
                if (gate != null) gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return opened = ShadowCamera.open(0);
        }

        @Implementation
        @Override
        protected void startPreview() {
            if (previewFails) throw new RuntimeException("preview failed");
            super.startPreview();
        }

        @Implementation
        protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
            cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            cameraInfo.orientation = 90;
        }

        @Implementation
        protected static int getNumberOfCameras() {
            return 1;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) shutter.onShutter();
            if (jpeg == null) return;
            Camera.Size size = getParameters().getPictureSize();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            canvas.drawColor(Color.rgb(70, 60, 50));
            canvas.clipRect(size.width / 6, size.height / 8, size.width * 5 / 6, size.height * 7 / 8);
            canvas.drawColor(Color.rgb(245, 245, 240));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Implements(SurfaceView.class)
    public static class ShadowPreviewSurface extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            view.post(() -> {
                FakeSurfaceHolder holder = getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new LinkedHashSet<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
                }
            });
        }
    }
}
