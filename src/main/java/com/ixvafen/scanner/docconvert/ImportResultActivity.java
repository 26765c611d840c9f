/*
 * Shows the result screen after a document import. onCreate reads the file path, image path, scene
 * and failed-page count from the launching Intent and derives the file name and folder. initViews
 * then picks success or failure texts depending on whether an image path arrived. The fields must
 * be filled before initViews runs, and bindClickListeners must follow it because it uses the views
 * initViews finds. Clicks and the back key end in onClick or closeAndGoHome, which log analytics
 * and then either share the file or leave for the home route. Launcher builds the Intent with the
 * same extra keys that onCreate reads.
 */
package com.ixvafen.scanner.docconvert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.online.widget.SuperButton;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.Analytics;
import app.core.BaseActivity;
import app.core.DensityUtils;
import app.core.DialogUtils;
import app.core.EventName;
import app.core.FileOpener;
import app.core.ImageLoader;
import app.core.PageName;
import app.core.SceneLabels;
import app.core.ShareUtils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixvafen.scanner.R;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImportResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared entry point; callers use companion.start rather than building the Intent by hand, so
     * the extra keys stay in step with onCreate.
     */
    public static final Launcher companion = new Launcher(null);
    /**
     * Holds the parent folder of filePath while initViews runs. onCreate then reassigns it to the
     * raw filePath extra, which is the value the open button later sends.
     */
    public String dirPath = "";
    public String fileName = "";
    public TextView titleView;
    public ImageView ivBack;
    public ImageView ivDoc;

    public String filePath = "";
    public String imagePath = "";

    public SuperButton btnOpen;
    public SuperButton btnShare;
    public int format;
    
    /**
     * Set in onCreate from either fromScene or the folder; stays empty when neither gives a label.
     */
    public String sourceLabel = "";
    public String fromScene = "";

    @Override
    public String getEventName() {
        return EventName.IMPORT_RESULT_EVENT.getValue();
    }

    @Override
    public String getPageName() {
        return PageName.IMPORT_RESULT.getValue();
    }

    /**
     * Looks up each view and stores it through its setter, then fills the texts based on
     * imagePath. It reads imagePath, fileName and dirPath, so onCreate must set them first.
     */
    public final void initViews() {
        // Initialize views
        View findViewById = findViewById(R.id.iv_back);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.iv_back)");
        ivBack = (ImageView) findViewById;
        
        View findViewById2 = findViewById(R.id.iv_doc);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.iv_doc)");
        ivDoc = (ImageView) findViewById2;
        
        View findViewById3 = findViewById(R.id.title);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.title)");
        setTitleView((TextView) findViewById3);
        
        View findViewById4 = findViewById(R.id.tv_doc_name);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(R.id.tv_doc_name)");
        setDocNameView((TextView) findViewById4);
        
        View findViewById5 = findViewById(R.id.tv_file_path);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(R.id.tv_file_path)");
        setFilePathView((TextView) findViewById5);
        
        View findViewById6 = findViewById(R.id.btn_open);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(R.id.btn_open)");
        setBtnOpen((SuperButton) findViewById6);
        
        View findViewById7 = findViewById(R.id.btn_share);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(R.id.btn_share)");
        setBtnShare((SuperButton) findViewById7);

        // INVISIBLE hides the share button and the name label but keeps their space in the layout;
        // the name text is still set further down.
        getBtnShare().setVisibility(View.INVISIBLE);
        getTvDocNameView().setVisibility(View.INVISIBLE);
        
        int titleId = R.string.import_success_title;
        int messageId = R.string.import_success_message;
        String imagePathValue = imagePath;
        // An import counts as failed when no image path arrived, meaning imagePath is null or
        // empty. For example, Launcher.start called with a null imagePath leads here with isBlank
        // true.
        boolean isBlank = imagePathValue == null || imagePathValue.length() == 0;
        String attrValue = isBlank ? "import_fail" : "import_success";
        
        // On failure the open button is removed from the layout entirely (GONE), and the path text
        // turns to the error color.
        if (isBlank) {
            titleId = R.string.import_fail_title;
            messageId = R.string.import_fail_message;
            getBtnOpen().setVisibility(View.GONE);
            getFilePathView().setTextColor(getResources().getColor(R.color.error_text));
        }
        
        // Mask 2 only drops the button argument, so this logs action "show" with an attr map that
        // marks success or failure.
        trackEventWithDefaults(this, "show", null, MapsKt.mapOf(new Pair<>("attr", attrValue)), 2, null);
        
        getTitleView().setText(getString(titleId));
        // This message is replaced below by the saved-to-folder text, so afterwards only the title
        // and the text color tell success from failure.
        getFilePathView().setText(getString(messageId));
        
        // Load image
        ImageView imageView = ivDoc;
        // When ivDoc is unset, Intrinsics throws with its name before the image load is attempted.
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivDoc");
            imageView = null;
        }
        // Loads imagePath into a 240 by 240 dp box with 2 dp rounded corners; each size is
        // converted to pixels first.
        ImageLoader.loadRounded(
            imageView,
            this,
            imagePath,
            DensityUtils.dp2px(240.0f),
            DensityUtils.dp2px(240.0f),
            DensityUtils.dp2px(2.0f)
        );
        
        getTvDocNameView().setText(fileName);
        // Only the last segment of the folder is shown. For /storage/Docs/a.docx, dirPath is
        // /storage/Docs and the text gets Docs.
        String string = getString(R.string.saved_to_folder, new File(dirPath).getName());
        getFilePathView().setText(string);
    }

    /**
     * Fills defaulted arguments from a bit mask: bit 1 sets action to click, bit 2 clears button,
     * and bit 4 clears attrs. For mask 5 (bits 1 and 4), action becomes click and attrs null,
     * while the given button is kept.
     */
    public static void trackEventWithDefaults(
        ImportResultActivity activity,
        String action,
        String button,
        Map attrs,
        int mask,
        Object unused
    ) {
        if ((mask & 1) != 0) {
            action = "click";
        }
        if ((mask & 2) != 0) {
            button = null;
        }
        if ((mask & 4) != 0) {
            attrs = null;
        }
        activity.trackEvent(action, button, attrs);
    }

    /**
     * Every call is logged under the import-result event with this page and screen name; only
     * action, button and attrs vary.
     */
    public final void trackEvent(String action, String button, Map<String, String> attrs) {
        Analytics.trackActionWithDefaults(Analytics.INSTANCE, EventName.IMPORT_RESULT_EVENT.getValue(), getPageName(), getPageName(), action, button, attrs, false, 64, null);
    }

    /**
     * Each getter returns its field when it is set; otherwise Intrinsics reports the missing property
     * name and returns null.
     */
    public final SuperButton getBtnOpen() {
        SuperButton superButton = btnOpen;
        if (superButton != null) {
            return superButton;
        }
        Intrinsics.throwUninitializedPropertyAccessException("btnOpen");
        return null;
    }

    public final SuperButton getBtnShare() {
        SuperButton superButton = btnShare;
        if (superButton != null) {
            return superButton;
        }
        Intrinsics.throwUninitializedPropertyAccessException("btnShare");
        return null;
    }

    public final TextView getTitleView() {
        TextView textView = titleView;
        if (textView != null) {
            return textView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mTitle");
        return null;
    }

    public final TextView getTvDocNameView() {
        TextView textView = docNameView;
        if (textView != null) {
            return textView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tvDocName");
        return null;
    }

    public final TextView getFilePathView() {
        TextView textView = filePathView;
        if (textView != null) {
            return textView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tvFilePath");
        return null;
    }

    /**
     * Routes the back icon and both buttons to onClick. initViews must have run first so that
     * these views are set.
     */
    public final void bindClickListeners() {
        View view = null;
        if (ivBack == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivBack");
        } else {
            view = ivBack;
        }
        view.setOnClickListener(this);

        getBtnOpen().setOnClickListener(this);
        getBtnShare().setOnClickListener(this);
    }

    /**
     * Logs under the OCR export success event and page, separate from the import-result event that
     * trackEvent uses.
     */
    public final void trackOcrExportSuccess(String action, String button) {
        Analytics analytics = Analytics.INSTANCE;
        String event = EventName.OCR_EXPORT_SUCCESS_EVENT.getValue();
        String page = PageName.OCR_EXPORT_SUCCESS.getValue();
        analytics.trackAction(event, page, action, button);
    }

    public TextView docNameView;

    public final void setBtnOpen(SuperButton superButton) {
        Intrinsics.checkNotNullParameter(superButton, "<set-?>");
        btnOpen = superButton;
    }

    public final void setBtnShare(SuperButton superButton) {
        Intrinsics.checkNotNullParameter(superButton, "<set-?>");
        btnShare = superButton;
    }

    public final void setTitleView(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        titleView = textView;
    }

    public final void setDocNameView(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        docNameView = textView;
    }

    public final void setFilePathView(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        filePathView = textView;
    }
    
    public TextView filePathView;

    /**
     * Logs the close click, finishes this screen and the activities handled by
     * BaseActivity.Companion.finishAll, then navigates to the home route.
     */
    public final void closeAndGoHome() {
        trackOcrExportSuccess("click", "close");
        finish();
        BaseActivity.finishAll();
        ARouter.getInstance().build("/home_page/HomeActivity").navigation();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the back icon.
        closeAndGoHome();
    }

    @Override
    public void onClick(View view) {
        // A null view gives a null id, which matches no branch and returns without doing anything.
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        int openId = R.id.btn_open;
        if (viewId == null || viewId.intValue() != openId) {
            int backId = R.id.iv_back;
            if (viewId == null || viewId.intValue() != backId) {
                if (viewId == null || viewId.intValue() != openId) {
                    int shareId = R.id.btn_share;
                    // Share sends the single file at filePath, with format picking the MIME type.
                    if (viewId != null && viewId.intValue() == shareId) {
                        trackOcrExportSuccess("click", "share");
                        if (format == 0) {
                            ShareUtils.shareFiles(this, new String[]{filePath}, "text/*");
                            return;
                        } else {
                            ShareUtils.shareFiles(this, new String[]{filePath}, "application/msword");
                            return;
                        }
                    }
                    return;
                }
                trackOcrExportSuccess("click", "open");
                String filePath = this.filePath;
                DocumentViewerActivity.Companion viewerCompanion = DocumentViewerActivity.Companion;
                if (viewerCompanion.isSupportedFile(filePath)) {
                    viewerCompanion.startDocumentViewer(this, this.filePath, null);
                    return;
                } else {
                    FileOpener.openWithOtherApp(this.filePath, this);
                    return;
                }
            }
            // Reached for the back icon.
            closeAndGoHome();
            return;
        }
        // Open button: mask 5 logs a click with button lookup. It then opens the home route on tab
        // 0 with DOC_OPEN_SUB_DIR set to dirPath, and finishes this screen.
        trackEventWithDefaults(this, null, "lookup", null, 5, null);
        ARouter.getInstance().build("/home_page/HomeActivity").withInt("SHOW_TAB", 0).withString("DOC_OPEN_SUB_DIR", this.dirPath).navigation();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_import_result);
        // imagePath stays null when the extra is absent, and initViews treats that as a failed
        // import.
        imagePath = getIntent().getStringExtra("imagePath");
        String stringExtra = getIntent().getStringExtra("filePath");
        if (stringExtra == null) {
            stringExtra = "";
        }
        filePath = stringExtra;
        format = getIntent().getIntExtra("format", 0);
        
        // Name and parent come from the same path; for example, /storage/Docs/a.docx gives a.docx
        // and /storage/Docs. File.getParent returns null when the path has no parent segment, such
        // as an empty filePath.
        String name = new File(filePath).getName();
        Intrinsics.checkNotNullExpressionValue(name, "File(filePath).name");
        fileName = name;
        
        String parent = new File(filePath).getParent();
        Intrinsics.checkNotNullExpressionValue(parent, "File(filePath).parent");
        dirPath = parent;
        
        String stringExtra2 = getIntent().getStringExtra("KEY_FROM_SCENE");
        if (stringExtra2 == null) {
            stringExtra2 = "";
        }
        fromScene = stringExtra2;
        
        // An explicit scene takes priority. Without one, the label is looked up from the folder
        // and kept only when it is non-null.
        if (TextUtils.isEmpty(stringExtra2)) {
            String label = SceneLabels.INSTANCE.forDir(dirPath);
            if (label != null) {
                sourceLabel = label;
            }
        } else {
            sourceLabel = SceneLabels.INSTANCE.forScene(fromScene);
        }
        
        // Must run after the fields above are set and before bindClickListeners, which uses the
        // views found here.
        initViews();
        bindClickListeners();
        
        // Overwrites the parent folder with the full filePath extra after the views are built. The
        // saved-to-folder text used the folder, while later clicks use this value.
        String stringExtra3 = getIntent().getStringExtra("filePath");
        dirPath = stringExtra3 != null ? stringExtra3 : "";
        
        // A positive failed count, for example 3, shows a tip dialog whose message includes that
        // number; zero or a negative count shows nothing.
        int intExtra = getIntent().getIntExtra("FAILED_NUM", 0);
        if (intExtra > 0) {
            DialogUtils.showNotice(
                this,
                getString(R.string.failed_dialog_title),
                getString(R.string.failed_dialog_message, Integer.valueOf(intExtra))
            );
        }
    }

    public Map<Integer, View> extras = new LinkedHashMap<>();

    public static final class Launcher {
        public Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * context, filePath and fromScene go through Intrinsics null checks, but imagePath does not, so null
         * may be passed and yields the failure layout. The extra keys must match those read in
         * onCreate.
         */
        public final void start(
            Context context,
            String filePath,
            String imagePath,
            String fromScene,
            int failedNum
        ) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(filePath, "filePath");
            Intrinsics.checkNotNullParameter(fromScene, "fromScene");
            Intent intent = new Intent(context, ImportResultActivity.class);
            intent.putExtra("filePath", filePath);
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("KEY_FROM_SCENE", fromScene);
            intent.putExtra("FAILED_NUM", failedNum);
            context.startActivity(intent);
        }
    }
}
