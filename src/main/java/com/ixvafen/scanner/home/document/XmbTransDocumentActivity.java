package com.ixvafen.scanner.home.document;

import android.view.View;
import android.widget.LinearLayout;

import com.ixvafen.scanner.model.ImageBean;
import com.ixvafen.scanner.ui.VipTabItemView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.BottomBean;
import app.core.DefaultVipTabItemView;
import app.core.Drawables;
import app.core.Strings;
import app.core.xl2;
import app.core.xq;
import app.core.yq;

public final class XmbTransDocumentActivity extends DocumentActivity {
    public Map<Integer, View> tabViews;

    public XmbTransDocumentActivity() {
        super();
        this.tabViews = new LinkedHashMap();
    }

    @Override
    public void rebuildBottomBar() {
        String shareName = getString(Strings.share);
        // In normal mode the bottom bar offers a single share item.
        setBottomNormalBeans(xq.b(new BottomBean(6, Drawables.ic_share, shareName, false, 0, null, null, 0, 224, null)));
        // The bar is cleared first so that repeated rebuilds do not stack duplicate tabs.
        getBottomBar().removeAllViews();
        for (BottomBean bottomBean : getBottomNormalBeans()) {
            VipTabItemView tabItemView = new DefaultVipTabItemView(this, null, 2, null);
            tabItemView.bindBean(bottomBean);
            tabItemView.setClickListener(this);
            // Width 0 with weight 1 splits the bar evenly among the items. -2 is WRAP_CONTENT
            // height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2);
            layoutParams.weight = 1.0f;
            getBottomBar().addView(tabItemView, layoutParams);
        }
    }

    // The translation of an image is stored next to it as "<name>_trans.txt".
    @Override
    public ImageBean createImageBean(String imgPath) {
        boolean hasTrans;
        String transPath;
        String basePath = imgPath.substring(0, xl2.O(imgPath, ".", 0, false, 6, null));
        File file = new File(basePath + "_trans.txt");
        boolean exists = file.exists();
        if (exists) {
            transPath = file.getAbsolutePath();
            hasTrans = exists;
        } else {
            // With no translation file, the bean gets an empty path and hasTrans false, never
            // null.
            transPath = "";
            hasTrans = exists;
        }
        return new ImageBean(imgPath, false, false, "", hasTrans, transPath);
    }

    @Override
    public List<BottomBean> createEditModeBeans() {
        // Edit mode shows share, save to album, edit and delete, in this order.
        return yq.h(new BottomBean[]{new BottomBean(6, Drawables.ic_share, getString(Strings.share), false, 0, null, null, 0, 224, null), new BottomBean(8, Drawables.ic_save_album, getString(Strings.save_album), false, 0, null, null, 0, 224, null), new BottomBean(11, Drawables.ic_edit, getString(Strings.edit), false, 0, null, null, 0, 224, null), new BottomBean(10, Drawables.ic_delete, getString(Strings.delete), false, 0, null, null, 0, 224, null)});
    }
}
