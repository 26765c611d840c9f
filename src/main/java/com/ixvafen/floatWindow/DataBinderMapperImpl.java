/*
 * Maps this module's two layouts to their binding classes. A layout resource is first turned into
 * a local number, then the root view's tag picks the binding; layouts it does not know are left to
 * the base-adapters mapper it lists as a dependency.
 */
package com.ixvafen.floatWindow;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvafen.scanner.floatwindow.general.GeneralItemBinding;

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityGeneralBinding;

/**
 * Binds the float-window module's two layouts, in the form the data-binding compiler writes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  public static final SparseIntArray layoutIds = new SparseIntArray(2);
  static {
    layoutIds.put(app.core.R.layout.activity_general, 1);
    layoutIds.put(app.core.R.layout.general_item, 2);
  }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray gives 0 for a layout it does not hold, so such layouts skip the switch and
    // get null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A root of a known layout must carry the layout tag; a tag other than the one its case
        // compares against is rejected, not bound anyway.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case 1: {
          if ("layout/activity_general_0".equals(tag)) {
            return new ActivityGeneralBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_general is invalid. Received: " + tag);
        }
        case 2: {
          if ("layout/general_item_0".equals(tag)) {
            return new GeneralItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for general_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view is bound; a null or empty array gives null.
    return getDataBinder(bindingComponent, views[0], layoutId);
  }
}
