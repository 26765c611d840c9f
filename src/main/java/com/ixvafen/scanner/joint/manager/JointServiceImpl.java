/*
 * Router service, registered with ARouter under the path in the annotation, that checks its
 * arguments and opens the image joint screen with the given image paths. It keeps no state, and
 * init does nothing.
 */
package com.ixvafen.scanner.joint.manager;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.joint.ImageJointActivity;
import com.ixvafen.scanner.router.interfaces.IJointService;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

@Route(path = "/joint/JointService")
public final class JointServiceImpl implements IJointService {
    @Override
    public void startImageJoint(Context context, ArrayList<String> images) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(images, "images");
        ImageJointActivity.Companion.start(context, images);
    }

    @Override
    public void init(Context context) {
    }
}
