package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Bottom sheet of share targets. Each click reports a fixed code to shareListener and then
 * dismisses.
 */
public final class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds nothing; both constructors do the same.
     */
    public static final Companion companion = new Companion((ConstructorMarker) null);

    public ViewGroup wxContainer;
    public ViewGroup timelineContainer;
    public ViewGroup moreContainer;
    public ViewGroup saveContainer;
    public TextView titleView;
    public UnaryFunction<? super Integer, VoidResult> shareListener;

    public ShareDialog(Context context) {
        super(context);
        NullChecks.checkParameter(context, "context");
        initViews();
    }

    public final void initViews() {
        // Window setup runs before setContentView, so the layout is inflated into the already
        // adjusted window.
        configureWindow();
        setContentView(R.layout.dialog_share);
        View title = this.findViewById(R.id.title);
        NullChecks.checkExpression(title, "findViewById(R.id.title)");
        titleView = (TextView) title;
        View shareSaveFile = this.findViewById(R.id.share_save_file);
        NullChecks.checkExpression(shareSaveFile, "findViewById(R.id.share_save_file)");
        saveContainer = (ViewGroup) shareSaveFile;
        View shareToWx = this.findViewById(R.id.share_to_wx);
        NullChecks.checkExpression(shareToWx, "findViewById(R.id.share_to_wx)");
        wxContainer = (ViewGroup) shareToWx;
        View shareToTimeline = this.findViewById(R.id.share_to_timeline);
        NullChecks.checkExpression(shareToTimeline, "findViewById(R.id.share_to_timeline)");
        timelineContainer = (ViewGroup) shareToTimeline;
        // findViewById results were checked above; these null checks on the fields guard the reads
        // back from them.
        ViewGroup container = timelineContainer;
        if (container == null) {
            NullChecks.throwUninitialized("mShareToTimeline");
        }

        // The timeline entry is hidden but still bound and given a listener below, so showing it
        // needs only a visibility change.
        container.setVisibility(View.GONE);
        View shareToMore = this.findViewById(R.id.share_to_more);
        NullChecks.checkExpression(shareToMore, "findViewById(R.id.share_to_more)");
        moreContainer = (ViewGroup) shareToMore;
        container = saveContainer;
        if (container == null) {
            NullChecks.throwUninitialized("mShareToSave");
        }

        this.bindShareItem(container, R.drawable.ic_share_save, R.string.share_save);
        container = wxContainer;
        if (container == null) {
            NullChecks.throwUninitialized("mShareToWx");
        }

        this.bindShareItem(container, R.drawable.ic_share_wx, R.string.share_wx);
        container = timelineContainer;
        if (container == null) {
            NullChecks.throwUninitialized("mShareToTimeline");
        }

        this.bindShareItem(container, R.drawable.ic_share_timeline, R.string.share_timeline);
        container = moreContainer;
        if (container == null) {
            NullChecks.throwUninitialized("mShareToMore");
        }

        this.bindShareItem(container, R.drawable.ic_share_more, R.string.share_more);
        // The QQ and email items are not kept in fields and are looked up again when listeners are
        // attached.
        View shareToQQ = this.findViewById(R.id.share_to_qq);
        NullChecks.checkExpression(shareToQQ, "share_to_qq");
        this.bindShareItem(shareToQQ, R.drawable.ic_share_qq, R.string.share_qq);
        View shareToEmail = this.findViewById(R.id.share_to_email);
        NullChecks.checkExpression(shareToEmail, "share_to_email");
        this.bindShareItem(shareToEmail, R.drawable.ic_share_email, R.string.share_email);
        container = saveContainer;
        if (container == null) {
            NullChecks.throwUninitialized("mShareToSave");
        }

        container.setOnClickListener((View.OnClickListener) this);
        container = wxContainer;
        if (container == null) {
            NullChecks.throwUninitialized("mShareToWx");
        }

        container.setOnClickListener((View.OnClickListener) this);
        container = timelineContainer;
        if (container == null) {
            NullChecks.throwUninitialized("mShareToTimeline");
        }

        container.setOnClickListener((View.OnClickListener) this);
        container = moreContainer;
        if (container == null) {
            NullChecks.throwUninitialized("mShareToMore");
        }

        container.setOnClickListener((View.OnClickListener) this);
        this.findViewById(R.id.share_to_qq).setOnClickListener((View.OnClickListener) this);
        this.findViewById(R.id.share_to_email).setOnClickListener((View.OnClickListener) this);
    }

    public final void configureWindow() {
        Window window = this.getWindow();
        if (window != null) {
            // 80 is Gravity.BOTTOM, so the dialog sits at the screen bottom.
            window.setGravity(80);
            View decorView = window.getDecorView();
            NullChecks.checkExpression(decorView, "window.decorView");
            // A transparent decor with no padding lets the content reach the screen edges.
            decorView.setBackgroundColor(0);
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // -1 is MATCH_PARENT, so the dialog spans the full width.
            attributes.width = -1;
            window.setAttributes(attributes);
        }
    }

    /**
     * item must contain an ImageView share_icon and a TextView share_text; otherwise this throws.
     */
    public final void bindShareItem(View item, int iconRes, int textRes) {
        ImageView icon = (ImageView) item.findViewById(R.id.share_icon);
        TextView text = (TextView) item.findViewById(R.id.share_text);
        icon.setImageResource(iconRes);
        text.setText(textRes);
    }

    public final void setShareListener(UnaryFunction<? super Integer, VoidResult> listener) {
        NullChecks.checkParameter(listener, "listener");
        shareListener = listener;
    }

    /**
     * Codes: save 0, WeChat 1, timeline 2, more 3, QQ 4, email 6. The listener may be null and is
     * skipped then.
     */
    public void onClick(View v) {
        NullChecks.checkParameter(v, "v");
        int id = v.getId();
        if (id == R.id.share_save_file) {
            UnaryFunction<? super Integer, VoidResult> listener = shareListener;
            if (listener != null) {
                listener.invoke(0);
            }
        } else if (id == R.id.share_to_wx) {
            UnaryFunction<? super Integer, VoidResult> listener = shareListener;
            if (listener != null) {
                listener.invoke(1);
            }
        } else if (id == R.id.share_to_timeline) {
            UnaryFunction<? super Integer, VoidResult> listener = shareListener;
            if (listener != null) {
                listener.invoke(2);
            }
        } else if (id == R.id.share_to_more) {
            UnaryFunction<? super Integer, VoidResult> listener = shareListener;
            if (listener != null) {
                listener.invoke(3);
            }
        } else if (id == R.id.share_to_qq) {
            UnaryFunction<? super Integer, VoidResult> listener = shareListener;
            if (listener != null) {
                listener.invoke(4);
            }
        } else if (id == R.id.share_to_email) {
            UnaryFunction<? super Integer, VoidResult> listener = shareListener;
            if (listener != null) {
                listener.invoke(6);
            }
        }

        // Every click dismisses, even an unrecognized id or one with no listener set.
        this.dismiss();
    }

    public static final class Companion {

        public Companion(ConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
