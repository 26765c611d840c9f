/*
 * Shows the table example screen, reached through its ARouter path or through Companion.start, and
 * closes it when either the close button or the back button is pressed.
 */
package com.ixvafen.scanner.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.BaseActivity;
import app.core.EventName;
import app.core.PageName;
import app.core.R;

/**
 * 表格示例页面
 * 
 * 两个按钮都实现返回功能
 */
@Route(path = "/camera/TableExampleActivity")
public final class TableExampleActivity extends BaseActivity {
    /**
     * Acts as a static launcher, called as TableExampleActivity.companion.start(context).
     */
    public static final Companion companion = new Companion();
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Reports the conversion event name here and the conversion page name below, both read from
     * the app.core enums.
     */
    @Override
    public String getEventName() {
        return EventName.CONVERSION_EVENT.getValue();
    }

    @Override
    public String getPageName() {
        return PageName.CONVERSION.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or both lookups return null and setting the
        // listeners throws.
        setContentView(R.layout.activity_table_example);

        // 关闭按钮点击事件 - 返回
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 返回按钮点击事件 - 返回
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static final class Companion {
        public Companion() {
        }

        public final void start(Context context) {
            context.startActivity(new Intent(context, TableExampleActivity.class));
        }
    }
}
