/*
 * Exposes camera capture to other modules as an ARouter service at "/camera/CameraService". Each
 * call is turned into a CameraCaptureActivity launch, or into an intent built by CameraLauncher.
 */
package com.ixvafen.scanner.camera.manager;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.camera.activity.CameraCaptureActivity;
import com.ixvafen.scanner.router.interfaces.ICameraService;

import java.util.ArrayList;

@Route(path = "/camera/CameraService")
public final class ICameraServiceImpl implements ICameraService {
    /**
     * No setup is needed, so the router's init call does nothing.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * 启动拍照Activity
     */
    @Override
    public void startCapture(Context context, String selectedScene, String presentPath, int requestCode) {
        // requestCode is passed through for the result-based launch; startCaptureWithImages below
        // uses a plain launch and takes no code.
        CameraCaptureActivity.CameraLauncher.launchForResult(context, selectedScene, presentPath, requestCode);
    }

    @Override
    public void startCaptureWithImages(Context context, String selectedScene, String presentPath, ArrayList<String> selectedImages) {
        CameraCaptureActivity.CameraLauncher.launch(context, selectedScene, presentPath, selectedImages);
    }

    // 创建拍照Intent
    @Override
    public Intent createIntent(Context context) {
        // Builds a bare intent carrying no scene, path or image extras.
        return new Intent(context, CameraCaptureActivity.class);
    }

    @Override
    public Intent createIntentWithImages(Context context, String selectedScene, ArrayList<String> selectedImages, String presentPath) {
        // The launcher's createIntent takes the images before presentPath, while launch
        // takes presentPath first. Both are checked only by type, so keep each order as it is.
        return CameraCaptureActivity.CameraLauncher.createIntent(context, selectedScene, selectedImages, presentPath);
    }
}
