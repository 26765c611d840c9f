/*
 * Implements the image-processing router service by checking its non-null arguments and handing
 * each request to a static launcher on a crop or preview activity. It is registered with ARouter
 * under the path in the annotation, so callers reach it through IImageProcessingService without
 * referring to the activity classes. It keeps no state, and init does nothing, so its methods can
 * be called in any order.
 */
package com.ixvafen.scanner.imageprocessing.manager;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.imageprocessing.activity.ImageCropActivity;
import com.ixvafen.scanner.imageprocessing.activity.ImagePreviewActivity;
import com.ixvafen.scanner.imageprocessing.activity.SimpleImageCropActivity;
import com.ixvafen.scanner.model.ImageBean;
import com.ixvafen.scanner.router.interfaces.IImageProcessingService;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * ARouter finds this implementation by this path string, so a caller asking for a different path
 * gets no service.
 */
@Route(path = "/image_processing/ImageProcessingService")
public final class ImageProcessingServiceImpl implements IImageProcessingService {
    @Override
    public void startImageCrop(Context context, ArrayList<String> imageList, String presentPath, String scene, boolean isRetake) {
        // Each check throws an exception naming the parameter before any activity is started;
        // isRetake is a primitive and needs no check.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageList, "imageList");
        Intrinsics.checkNotNullParameter(presentPath, "presentPath");
        Intrinsics.checkNotNullParameter(scene, "scene");
        ImageCropActivity.LAUNCHER.start(context, imageList, presentPath, scene, isRetake);
    }

    /**
     * Nothing is set up here, since the service holds no fields.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * Takes an Activity rather than a Context; the result comes back under request code 200.
     * index is the page shown first.
     */
    @Override
    public void startSimpleCrop(Activity context, ArrayList<String> imageList, String scene, int index) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageList, "imageList");
        Intrinsics.checkNotNullParameter(scene, "scene");
        SimpleImageCropActivity.Companion.launch(context, imageList, scene, index);
    }

    /**
     * Unlike startImageCrop, no scene is passed: it is found from presentPath.
     */
    @Override
    public void startBatchCrop(Context context, ArrayList<String> imageList, String presentPath, boolean isRetake) {
        // Same checks as startImageCrop minus scene, which this method does not take.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageList, "imageList");
        Intrinsics.checkNotNullParameter(presentPath, "presentPath");
        ImageCropActivity.LAUNCHER.startWithScene(context, imageList, presentPath, isRetake);
    }

    @Override
    public void openImagePreview(Context context, ArrayList<ImageBean> imageList, int position, String prePage, String scene, boolean isLoadFilterBitmap) {
        // scene is not checked for null here, unlike in startImageCrop, and position goes on to
        // the preview without a range check against imageList.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageList, "imageList");
        Intrinsics.checkNotNullParameter(prePage, "prePage");
        ImagePreviewActivity.Companion.start(context,
                imageList, position, prePage, scene, isLoadFilterBitmap);
    }
}
