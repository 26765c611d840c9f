/*
 * Document screen for translated images. It replaces the inherited bottom bar with a single share
 * tab and supplies four edit-mode actions. Each ImageBean it builds carries the path of a
 * translation text file beside the image, when that file exists.
 */
package com.ixvafen.scanner.home.document;

import android.view.View;
import android.widget.LinearLayout;

import com.ixvafen.scanner.model.ImageBean;
import com.ixvafen.scanner.ui.VipTabItemView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.R;
import app.core.TabBean;

public final class XmbTransDocumentActivity extends DocumentActivity {
    public Map<Integer, View> tabViews;

    public XmbTransDocumentActivity() {
        super();
        this.tabViews = new LinkedHashMap();
    }

    @Override
    public void rebuildBottomBar() {
        String shareName = getString(R.string.share);
        setBottomNormalBeans(Collections.singletonList(new TabBean(6, R.drawable.ic_share, shareName, false, 0)));
        // The bar is cleared before the tabs are added, so repeated calls do not duplicate them.
        getBottomBar().removeAllViews();
        for (TabBean bottomBean : getBottomNormalBeans()) {
            VipTabItemView tabItemView = new VipTabItemView(this);
            tabItemView.bindBean(bottomBean);
            tabItemView.setClickListener(this);
            // Width 0 with weight 1 and WRAP_CONTENT height gives each tab an equal share of the
            // bar.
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
        // imgPath must contain a dot, because the last one marks where the extension is cut:
        // "/a/page1.jpg" looks for "/a/page1_trans.txt".
        String basePath = imgPath.substring(0, imgPath.lastIndexOf("."));
        File file = new File(basePath + "_trans.txt");
        boolean exists = file.exists();
        if (exists) {
            transPath = file.getAbsolutePath();
            hasTrans = exists;
        } else {
            // Without the file, the path stays empty and the flag false.
            transPath = "";
            hasTrans = exists;
        }
        return new ImageBean(imgPath, false, false, "", hasTrans, transPath);
    }

    @Override
    public List<TabBean> createEditModeBeans() {
        // Ids 6, 8, 11 and 10 pair with share, save to album, edit and delete, in that bar order.
        return Arrays.asList(new TabBean[]{new TabBean(6, R.drawable.ic_share, getString(R.string.share), false, 0), new TabBean(8, R.drawable.ic_save_album, getString(R.string.save_album), false, 0), new TabBean(11, R.drawable.ic_edit, getString(R.string.edit), false, 0), new TabBean(10, R.drawable.ic_delete, getString(R.string.delete), false, 0)});
    }
}
