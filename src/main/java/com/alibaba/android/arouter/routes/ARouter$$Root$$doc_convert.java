package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root table of module doc_convert, in the form arouter-compiler writes: its group and the group's table. */
public class ARouter$$Root$$doc_convert implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("doc_convert", ARouter$$Group$$doc_convert.class);
  }
}
