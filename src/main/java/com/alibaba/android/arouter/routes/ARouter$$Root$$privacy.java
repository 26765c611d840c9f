package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root table of module privacy, in the form arouter-compiler writes: its group and the group's table. */
public class ARouter$$Root$$privacy implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("privacy", ARouter$$Group$$privacy.class);
  }
}
