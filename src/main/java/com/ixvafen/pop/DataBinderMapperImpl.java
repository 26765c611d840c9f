/*
 * Maps the three popup layouts of the core resources to their generated binding classes for the
 * data binding runtime, and names the mappers it depends on. The static block fills layoutIds once
 * at class load. getDataBinder then turns a resource id into a local index, checks the root view's
 * tag, and builds the matching binding. A resource id missing from the table gives null, so
 * another mapper can answer.
 */
package com.ixvafen.pop;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityPopupBinding;
import app.core.LayoutPopupBigBinding;
import app.core.LayoutPopupBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Maps a layout resource id to a local index from 1 to 3; an id with no entry reads back as 0,
     * which the lookups below treat as not handled here.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(3);

    static {
        layoutIds.put(app.core.R.layout.activity_popup, 1);
        layoutIds.put(app.core.R.layout.layout_popup, 2);
        layoutIds.put(app.core.R.layout.layout_popup_big, 3);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Sized for exactly the two mappers added below; each call builds new mapper instances.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.ixvafen.scanner.common.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
                                                       int layoutId) {
        // For example, the id of layout_popup gives 2 and selects LayoutPopupBinding; any unmapped
        // id gives 0 and falls through to return null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // A mapped layout whose view carries no tag cannot be matched to a binding, so
                // this stops with an error instead of returning null.
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag must equal this exact string; a view with any other tag reaches the
                    // IllegalArgumentException below.
                    if ("layout/activity_popup_0".equals(tag)) {
                        return new ActivityPopupBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_popup is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/layout_popup_0".equals(tag)) {
                        return new LayoutPopupBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_popup is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/layout_popup_big_0".equals(tag)) {
                        return new LayoutPopupBigBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_popup_big is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
                                                       int layoutId) {
        // Null or empty arrays return null before any lookup. For a mapped id only the first
        // view's tag is checked, and null is returned in every case.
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
