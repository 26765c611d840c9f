/*
 * Maps the camera module's two layouts to their generated binding classes and names the mappers it
 * depends on. The static block fills layoutIds at class load. getDataBinder turns a resource id
 * into a local index, checks the root view's tag against the expected string, and builds the
 * binding. Unknown ids yield null so other mappers can answer.
 */
package com.ixvafen.scanner.camera;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityCameraCaptureBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import app.core.PapersItemBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * R resolves to this package's R class because it is not imported; the table holds indexes 1
     * and 2, and any unmapped id reads back as 0.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(2);

    static {
        layoutIds.put(R.layout.activity_camera_capture, 1);
        layoutIds.put(R.layout.papers_item, 2);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.ixvafen.scanner.common.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
                                                       int layoutId) {
        // For example, the papers_item id gives 2 and builds PapersItemBinding when the tag is
        // "layout/papers_item_0"; any other tag throws IllegalArgumentException.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    if ("layout/activity_camera_capture_0".equals(tag)) {
                        return new ActivityCameraCaptureBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_camera_capture is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/papers_item_0".equals(tag)) {
                        return new PapersItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for papers_item is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
                                                       int layoutId) {
        // Null or empty arrays return null at once; for mapped ids only the first view's tag is
        // checked, and null is still returned.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
