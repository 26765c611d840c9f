/*
 * Document viewer that hides the view returned by getMVipTableIdentity while the status from
 * observeVipStatus is true, and shows it while the status is false.
 */
package com.ixvafen.scanner.docconvert;

import android.os.Bundle;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.lifecycle.Observer;

public final class DocumentViewerSingleTaskActivity extends DocumentViewerActivity {
    public Map<Integer, View> viewCache;

    public DocumentViewerSingleTaskActivity() {
        this.viewCache = new LinkedHashMap();
    }

    public final void setHeaderHidden(boolean z) {
        if (z) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            getMVipTableIdentity().setVisibility(8);
        } else {
            getMVipTableIdentity().setVisibility(0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The activity is passed as the lifecycle owner, so status updates follow this activity's
        // lifecycle.
        getVipService().observeVipStatus().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean obj) {
                DocumentViewerSingleTaskActivity.this.setHeaderHidden(((Boolean) obj).booleanValue());
            }
        });
    }
}
