/*
 * Shows a single-line breadcrumb of folder names in which each segment can be tapped to return to
 * that level. appendPath and removeLastPath keep three things in step: the pathItems stack, the
 * plain textBuilder whose length gives span offsets, and spannableText, which holds one PathSpan
 * per segment and is the text displayed. onTouch maps a down or up touch to a character offset. It
 * highlights the span there on down and runs its onClick on up, which pops items until the tapped
 * one is last and then reports its path.
 */
package com.ixvafen.scanner.home.document.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.core.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PathTextView extends AppCompatTextView implements View.OnTouchListener {
    public static final Companion Companion = new Companion(null);
    /**
     * Receives the tapped segment's path. If it is null, taps only shorten the breadcrumb.
     */
    public PathItemClickListener pathListener;
    public LinkedList<PathItem> pathItems;
    public final SpannableStringBuilder spannableText = new SpannableStringBuilder();
    public final StringBuilder textBuilder = new StringBuilder();
    public int pathColor = ContextCompat.getColor(getContext(), R.color.path_text);
    public Map<Integer, View> viewCache;

    public final class PathSpan extends ClickableSpan {
        public final String fileName;
        public final String filePath;

        public PathSpan(String fileName, String filePath) {
            this.fileName = fileName;
            this.filePath = filePath;
        }

        // Drops every path item after the clicked one and reports the clicked path.
        @Override
        public void onClick(View view) {
            int i = 0;
            // Items are matched by name alone, so with duplicate names the loop stops at the last
            // item with that name.
            while (!Intrinsics.areEqual(PathTextView.this.pathItems.getLast().getName(), this.fileName)) {
                i++;
                PathTextView.this.removeLastPath();
            }
            // Tapping the segment that is already last removes nothing and notifies no one.
            if (PathTextView.this.pathListener != null && i > 0) {
                PathItemClickListener pathListener = PathTextView.this.pathListener;
                if (pathListener != null) {
                    pathListener.onPathClick(this.filePath);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setUnderlineText(false);
        }
    }

    public PathTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.viewCache = new LinkedHashMap();
        LinkedList<PathItem> linkedList = new LinkedList<>();
        this.pathItems = linkedList;
        setSingleLine();
        // Long paths are cut at the start, so the deepest segments stay visible.
        setEllipsize(TextUtils.TruncateAt.START);
        // Unit 2 is scaled pixels.
        setTextSize(2, 16.0f);
        setOnTouchListener(this);
    }

    /**
     * Each call adds one segment at the end. The root name is expected first, because only the
     * root is written without a separator.
     */
    public final void appendPath(String fileName, String filePath) {
        setText(buildPathText(fileName, filePath));
        this.pathItems.addLast(new PathItem(fileName, filePath));
    }

    public final SpannableStringBuilder buildPathText(String fileName, String filePath) {
        // Every item except the root one is preceded by a " > " separator.
        if (!Intrinsics.areEqual(getContext().getString(R.string.path_root), fileName)) {
            this.textBuilder.append(" > ");
            this.spannableText.append(" > ");
        }
        this.textBuilder.append(fileName);
        this.spannableText.append(fileName);
        // The span covers just the name, ending at textBuilder's length, and flag 17 is
        // SPAN_INCLUSIVE_EXCLUSIVE. With a four-letter root, appending "Docs" gives length 11 and
        // a span from 7 to 11.
        this.spannableText.setSpan(new PathSpan(fileName, filePath), this.textBuilder.length() - fileName.length(), this.textBuilder.length(), 17);
        return this.spannableText;
    }

    public final void removeLastPath() {
        // This assumes the removed item is not the root, which has no separator, and removeLast
        // throws on an empty list.
        PathItem removeLast = this.pathItems.removeLast();
        // The name plus the 3 characters of its " > " separator.
        int length = removeLast.getName().length() + 3;
        this.textBuilder.delete(this.textBuilder.length() - length, this.textBuilder.length());
        this.spannableText.delete(this.spannableText.length() - length, this.spannableText.length());
        // The displayed text is trimmed by the same count so it matches both builders.
        setText(getText().subSequence(0, getText().length() - length));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Intrinsics.checkNotNull(motionEvent);
        int action = motionEvent.getAction();
        if (!(view instanceof AppCompatTextView)) {
            return false;
        }
        if (!(action == 0 || action == 1)) {
            return false;
        }
        AppCompatTextView textView = (AppCompatTextView) view;
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // Touch coordinates become layout coordinates by removing padding and adding scroll, and
        // then a line and a character offset within it.
        int scrollX = (x - textView.getTotalPaddingLeft()) + textView.getScrollX();
        int scrollY = (y - textView.getTotalPaddingTop()) + textView.getScrollY();
        Layout layout = textView.getLayout();
        int offsetForHorizontal = layout.getOffsetForHorizontal(layout.getLineForVertical(scrollY), (float) scrollX);
        ClickableSpan[] clickableSpans = this.spannableText.getSpans(offsetForHorizontal, offsetForHorizontal, ClickableSpan.class);
        // With no span at that offset, any highlight is cleared and false is returned, so the
        // touch is not consumed.
        if (!(!(clickableSpans.length == 0))) {
            Selection.removeSelection(this.spannableText);
            return false;
        } else if (action == 1) {
            // Up runs the click, down only highlights the span's range, and both consume the
            // event.
            clickableSpans[0].onClick(view);
            return true;
        } else {
            SpannableStringBuilder spannableStringBuilder = this.spannableText;
            Selection.setSelection(spannableStringBuilder, spannableStringBuilder.getSpanStart(clickableSpans[0]), this.spannableText.getSpanEnd(clickableSpans[0]));
            return true;
        }
    }

    public final void setOnPathItemClickListener(PathItemClickListener pathItemClickListener) {
        this.pathListener = pathItemClickListener;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class PathItem {
        public final String name;
        public final String path;

        public PathItem(String name, String path) {
            this.name = name;
            this.path = path;
        }

        /**
         * Two items are equal when both name and path match, and hashCode combines the same two
         * fields.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PathItem)) {
                return false;
            }
            PathItem pathItem = (PathItem) obj;
            if (!Intrinsics.areEqual(this.name, pathItem.name) || !Intrinsics.areEqual(this.path, pathItem.path)) {
                return false;
            }
            return true;
        }

        public final String getName() {
            return this.name;
        }

        @Override
        public int hashCode() {
            return this.name.hashCode() * 31 + this.path.hashCode();
        }

        @Override
        public String toString() {
            return "PathItem(name=" + this.name + ", path=" + this.path + ')';
        }
    }

    public interface PathItemClickListener {
        void onPathClick(String filePath);
    }
}
