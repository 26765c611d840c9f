/*
 * Shows a local file inside this FrameLayout through the TBS reader SDK. openFile checks the
 * path's extension with canOpenFileExt. A supported file goes to openFileReader with its path,
 * extension, a temp directory and the view's height. An unsupported one gets an error TextView
 * instead. close tears the reader down once per opened file, and the reader callback finishes the
 * hosting Activity when it signals a close.
 */
package com.ixvafen.viewer.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import app.core.AppContext;

/**
 * 文档阅读页面
 */
public class DocumentView extends FrameLayout {

    /**
     * False at construction and after each openFile call; close sets it, so a second close does
     * nothing.
     */
    public boolean closed = false;

    /**
     * Inflation constructor; chains through the three- and four-argument constructors with both
     * style values 0.
     */
    public DocumentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 关闭当前文档
     */
    public void close() {
        // Guards against calling closeFileReader twice; openFile clears this flag.
        if(closed) {
            return;
        }
        removeAllViews();
        TbsFileInterfaceImpl.getInstance().closeFileReader();
        closed = true;
    }

    public void openFile(String path) {
        if(path == null) {
            return;
        }
        // Cleared here so that a close after this open tears the reader down again.
        closed = false;
        // Drops whatever the previous open left behind, either a reader view or the error text.
        removeAllViews();
        // 根据文件的后缀，检查是不是可以被SDK支持打开的格式
        // TODO : 根据实际业务需求，也可以选择把TbsFileInterfaceImpl.canOpenFileExt(@NotNull String fileExt)放到溢出子线程去处理
        final ITbsReaderCallback callback = new com.tencent.tbs.reader.ITbsReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
                Log.i("WordReadView", "actionType=" + actionType + "，args=" + args + "，result=" + result);
                // Only action 7000 whose args Bundle carries typeId 1 finishes the Activity; every
                // other action is just logged.
                if (7000 == actionType) {
                    if (args instanceof Bundle) {
                        int typeId = ((Bundle) args).getInt("typeId");
                        if (1 == typeId) {
                            // 触发了关闭标记，通过Activity的finish()关闭阅读器
                            if(getContext() instanceof Activity) {
                                ((Activity) getContext()).finish();
                            }
                        }
                    }
                }
            }
        };
        String fileExt = getFileExtension(path);
        if (TbsFileInterfaceImpl.canOpenFileExt(fileExt)) {
            // SDK支持打开的格式，执行SDK的openFileReader()接口，传入文件路径和回调接口
            // 将文件路径，文件类型后缀，临时文件目录通过参数Bundle传递到SDK内
            final Bundle bundle = new Bundle();
            // 文件路径
            bundle.putString("filePath", path);
            // 文件的后缀
            bundle.putString("fileExt", fileExt);
            // sdk临时目录
            bundle.putString("tempPath", AppContext.get().getFilesDir().getAbsolutePath() + "/tbs");
            // Posting to the view's queue lets a pending layout run first, so getHeight gives the
            // measured height rather than 0 when openFile is called before layout.
            post(new Runnable() {
                @Override
                public void run() {
                    // 传入当前视图高度
                    int height = DocumentView.this.getHeight();
                    bundle.putInt("set_content_view_height", height);
                    int ret = TbsFileInterfaceImpl.getInstance().openFileReader(getContext(), bundle, callback, DocumentView.this);
                    Log.i("WordReadView", "openFileReader ret=" + ret);
                }
            });
        } else {
            // 不支持的格式
            removeAllViews();
            TextView errorText = new TextView(getContext());
            errorText.setText("预览功能初始化失败，建议关闭App重试");
            addView(errorText);
        }
    }

    /**
     * Returns everything after the last dot: "a/b.docx" gives "docx", while "notes" has no dot, so
     * lastIndexOf gives -1, plus 1 is 0, and the whole path comes back.
     */
    public final String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf(".") + 1);
    }

    public DocumentView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DocumentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
