/*
 * Shows a bottom-anchored dialog of share targets and reports the tapped one as an integer code.
 * The constructor runs initViews, which configures the window and inflates the layout, then looks
 * up each target, fills its icon and label, and registers the dialog as click listener. onClick
 * maps the clicked view's id to a code and passes it to the listener from setShareListener, if one
 * is set. It then always dismisses the dialog. The save, wx, timeline and more targets are kept in
 * fields, while qq and email are looked up by id each time.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ShareDialog extends Dialog implements View.OnClickListener {

    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    public ViewGroup wxContainer;
    public ViewGroup timelineContainer;
    public ViewGroup moreContainer;
    public ViewGroup saveContainer;
    public TextView titleView;
    /**
     * Null until setShareListener is called; until then, taps still dismiss the dialog but report
     * nothing.
     */
    public Function1<? super Integer, Unit> shareListener;

    public ShareDialog(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        initViews();
    }

    /**
     * Every id looked up here must exist in dialog_share, or checkNotNullExpressionValue throws.
     * Each target must also hold share_icon and share_text children for bindShareItem.
     */
    public final void initViews() {
        configureWindow();
        setContentView(R.layout.dialog_share);
        View title = this.findViewById(R.id.title);
        Intrinsics.checkNotNullExpressionValue(title, "findViewById(R.id.title)");
        titleView = (TextView) title;
        View shareSaveFile = this.findViewById(R.id.share_save_file);
        Intrinsics.checkNotNullExpressionValue(shareSaveFile, "findViewById(R.id.share_save_file)");
        saveContainer = (ViewGroup) shareSaveFile;
        View shareToWx = this.findViewById(R.id.share_to_wx);
        Intrinsics.checkNotNullExpressionValue(shareToWx, "findViewById(R.id.share_to_wx)");
        wxContainer = (ViewGroup) shareToWx;
        View shareToTimeline = this.findViewById(R.id.share_to_timeline);
        Intrinsics.checkNotNullExpressionValue(shareToTimeline, "findViewById(R.id.share_to_timeline)");
        timelineContainer = (ViewGroup) shareToTimeline;
        ViewGroup container = timelineContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mShareToTimeline");
        }

        // The timeline target is hidden, yet it is still bound and given a click listener below,
        // so making it visible is all that is needed for code 2 to be reported.
        container.setVisibility(View.GONE);
        View shareToMore = this.findViewById(R.id.share_to_more);
        Intrinsics.checkNotNullExpressionValue(shareToMore, "findViewById(R.id.share_to_more)");
        moreContainer = (ViewGroup) shareToMore;
        container = saveContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mShareToSave");
        }

        this.bindShareItem(container, R.drawable.ic_share_save, R.string.share_save);
        container = wxContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mShareToWx");
        }

        this.bindShareItem(container, R.drawable.ic_share_wx, R.string.share_wx);
        container = timelineContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mShareToTimeline");
        }

        this.bindShareItem(container, R.drawable.ic_share_timeline, R.string.share_timeline);
        container = moreContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mShareToMore");
        }

        this.bindShareItem(container, R.drawable.ic_share_more, R.string.share_more);
        // qq and email are not stored; they are found again when their click listeners are
        // attached.
        View shareToQQ = this.findViewById(R.id.share_to_qq);
        Intrinsics.checkNotNullExpressionValue(shareToQQ, "share_to_qq");
        this.bindShareItem(shareToQQ, R.drawable.ic_share_qq, R.string.share_qq);
        View shareToEmail = this.findViewById(R.id.share_to_email);
        Intrinsics.checkNotNullExpressionValue(shareToEmail, "share_to_email");
        this.bindShareItem(shareToEmail, R.drawable.ic_share_email, R.string.share_email);
        container = saveContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mShareToSave");
        }

        container.setOnClickListener(this);
        container = wxContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mShareToWx");
        }

        container.setOnClickListener(this);
        container = timelineContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mShareToTimeline");
        }

        container.setOnClickListener(this);
        container = moreContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mShareToMore");
        }

        container.setOnClickListener(this);
        this.findViewById(R.id.share_to_qq).setOnClickListener(this);
        this.findViewById(R.id.share_to_email).setOnClickListener(this);
    }

    /**
     * Anchors the dialog to the bottom edge at full width with a transparent, unpadded decor view,
     * so only the layout's own background shows. Nothing changes if the dialog has no window.
     */
    public final void configureWindow() {
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            View decorView = window.getDecorView();
            Intrinsics.checkNotNullExpressionValue(decorView, "window.decorView");
            decorView.setBackgroundColor(0);
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
    }

    /**
     * A missing share_icon or share_text child inside item makes the setter calls throw.
     */
    public final void bindShareItem(View item, int iconRes, int textRes) {
        ImageView icon = item.findViewById(R.id.share_icon);
        TextView text = item.findViewById(R.id.share_text);
        icon.setImageResource(iconRes);
        text.setText(textRes);
    }

    /**
     * Replaces any earlier listener; the new one receives the code of each tapped target.
     */
    public final void setShareListener(Function1<? super Integer, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        shareListener = listener;
    }

    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        int id = v.getId();
        // The codes are save 0, wx 1, timeline 2, more 3, qq 4 and email 6.
        if (id == R.id.share_save_file) {
            Function1<? super Integer, Unit> listener = shareListener;
            if (listener != null) {
                listener.invoke(0);
            }
        } else if (id == R.id.share_to_wx) {
            Function1<? super Integer, Unit> listener = shareListener;
            if (listener != null) {
                listener.invoke(1);
            }
        } else if (id == R.id.share_to_timeline) {
            Function1<? super Integer, Unit> listener = shareListener;
            if (listener != null) {
                listener.invoke(2);
            }
        } else if (id == R.id.share_to_more) {
            Function1<? super Integer, Unit> listener = shareListener;
            if (listener != null) {
                listener.invoke(3);
            }
        } else if (id == R.id.share_to_qq) {
            Function1<? super Integer, Unit> listener = shareListener;
            if (listener != null) {
                listener.invoke(4);
            }
        } else if (id == R.id.share_to_email) {
            Function1<? super Integer, Unit> listener = shareListener;
            if (listener != null) {
                listener.invoke(6);
            }
        }

        // Runs for every click, including ids not matched above, after any listener call has
        // returned.
        this.dismiss();
    }

    /**
     * Has no members; the constructor taking a DefaultConstructorMarker ignores it and delegates
     * to the no-argument one.
     */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
