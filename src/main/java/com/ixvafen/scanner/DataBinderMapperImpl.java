/*
 * Serves as a mapper that owns no layouts of its own and gathers the mappers of the feature
 * modules so the data binding runtime can search them all. Its layoutIds table is empty, so both
 * getDataBinder methods find no index and return null. Every lookup is therefore left to the
 * mappers returned by collectDependencies.
 */
package com.ixvafen.scanner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.core.DataBinderMapper;
import app.core.DataBindingComponent;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Created with capacity 0 and never filled, so get returns 0 for every id.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Lists fourteen mappers: the base adapters one and one for each feature module, pop and
        // camera among them. Each call builds fresh instances.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(14);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.ixvafen.docconvert.DataBinderMapperImpl());
        result.add(new com.ixvafen.excel.DataBinderMapperImpl());
        result.add(new com.ixvafen.floatWindow.DataBinderMapperImpl());
        result.add(new com.ixvafen.homepage.DataBinderMapperImpl());
        result.add(new com.ixvafen.imageprocessing.DataBinderMapperImpl());
        result.add(new com.ixvafen.pdf.DataBinderMapperImpl());
        result.add(new com.ixvafen.pop.DataBinderMapperImpl());
        result.add(new com.ixvafen.scanner.camera.DataBinderMapperImpl());
        result.add(new com.ixvafen.scanner.common.DataBinderMapperImpl());
        result.add(new com.ixvafen.scanner.ocr.DataBinderMapperImpl());
        result.add(new com.ixvafen.scenePreview.DataBinderMapperImpl());
        result.add(new com.ixvafen.screenshot.DataBinderMapperImpl());
        result.add(new com.ixvafen.translate.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
                                                       int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // Never true with the empty table, so the tag check is skipped and null is returned.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
                                                       int layoutId) {
        // Only a null or empty array is handled before the lookup; in every other case the result
        // is null as well.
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
