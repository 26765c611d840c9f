/*
 * Holds one row of a PDF settings list: an item type code, a title, an optional description,
 * status text, a view type and a mutable checked flag. The three secondary constructors fill in
 * null desc and empty status. They differ in view type: 4 for a checkable row, a given value, or 5
 * for the blank no-arg form. equals, hashCode and toString cover the five final fields but never
 * checked. The static Companion maps numeric option codes to localized strings from app resources.
 */
package app.core;

import android.content.res.Resources;

import com.ixvafen.scanner.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PdfSettingItemBean {
    public final String desc;
    public final int itemType;
    public final String status;
    public final String title;
    public final int viewType;
    /**
     * Set only by the checkable constructor and setChecked, and false otherwise; equals and
     * hashCode ignore it.
     */
    public boolean checked;

    /**
     * Created with a null marker, which only routes to the no-arg TitleResolver constructor.
     */
    public static final TitleResolver Companion = new TitleResolver((DefaultConstructorMarker) null);

    /**
     * title and status must be non-null, and null throws; desc may be null.
     */
    public PdfSettingItemBean(int itemType, String title, String desc, String status, int viewType) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(status, "status");
        this.itemType = itemType;
        this.title = title;
        this.desc = desc;
        this.status = status;
        this.viewType = viewType;
    }

    /**
     * Checkable form: the view type is fixed at 4, and checked is set after the primary
     * constructor has run.
     */
    public PdfSettingItemBean(int itemType, String title, boolean checked) {
        this(itemType, title, null, "", 4);
        Intrinsics.checkNotNullParameter(title, "title");
        this.checked = checked;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getStatus() {
        return this.status;
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * Same defaults as the checkable form but with a caller-chosen view type; checked stays false.
     */
    public PdfSettingItemBean(int itemType, String title, int viewType) {
        this(itemType, title, null, "", viewType);
        Intrinsics.checkNotNullParameter(title, "title");
    }

    public final int getItemType() {
        return this.itemType;
    }

    @Override
    public String toString() {
        // Leaves out checked, matching equals.
        return "PdfSettingItemBean(itemType=" + this.itemType + ", " +
                "title=" + this.title + ", " +
                "desc=" + this.desc + ", " +
                "status=" + this.status + ", " +
                "viewType=" + this.viewType + ")";
    }

    /**
     * Every field takes a default: item type 0, empty title and status, null desc and view type 5.
     */
    public PdfSettingItemBean() {
        this(0, "", null, "", 5);
    }

    /**
     * Compares item type, title, desc, status and view type in that order, with desc compared
     * null-safely through areEqual. Two rows that differ only in checked are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PdfSettingItemBean)) {
            return false;
        } else {
            PdfSettingItemBean that = (PdfSettingItemBean) other;
            if (this.itemType != that.itemType) {
                return false;
            } else if (!Intrinsics.areEqual(this.title, that.title)) {
                return false;
            } else if (!Intrinsics.areEqual(this.desc, that.desc)) {
                return false;
            } else if (!Intrinsics.areEqual(this.status, that.status)) {
                return false;
            } else {
                return this.viewType == that.viewType;
            }
        }
    }

    /**
     * Since equals and hashCode ignore this flag, toggling it leaves the bean's place in a hash
     * set or map unchanged.
     */
    public final void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public final int getViewType() {
        return this.viewType;
    }

    public final String getDesc() {
        return this.desc;
    }

    /**
     * Base-31 polynomial over the same five fields, with a null desc counting as 0. For example,
     * itemType 1, empty title and status, null desc and viewType 4 give ((961 + 0) * 31 + 0) * 31
     * + 4 = 923525. Overflow wraps silently.
     */
    @Override
    public int hashCode() {
        int result = (this.itemType * 31 + this.title.hashCode()) * 31;
        String desc = this.desc;
        int descHash = 0;
        if (desc != null) {
            descHash = desc.hashCode();
        }

        return ((result + descHash) * 31 + this.status.hashCode()) * 31 + this.viewType;
    }

    /**
     * Stateless; each resolveTitle call looks up the resources again.
     */
    public static final class TitleResolver {
        public TitleResolver(DefaultConstructorMarker marker) {
            this();
        }

        public TitleResolver() {
        }

        /**
         * Codes fall into three ranges, tried in turn. 2000 to 2003 give page-number positions
         * (none, left, center, right), and 3000 to 3006 give page sizes (adapter, A3, A4, A5, B3,
         * B4, B5). 4000 to 4002 give orientations (adapter, v, h). Any other code, such as 2004 or
         * 0, falls through all three switches and yields the empty string, never null.
         */
        public final String resolveTitle(int index) {
            Resources resource = AppContext.get().getResources();
            switch (index) {
                case 2000:
                    String pageNumNone = resource.getString(R.string.pdf_page_num_no);
                    // Throws if getString returned null, so a resolved title is never null.
                    Intrinsics.checkNotNullExpressionValue(pageNumNone, "resource.getString(R.string.pdf_page_num_no)");
                    return pageNumNone;
                case 2001:
                    String pageNumLeft = resource.getString(R.string.pdf_page_num_left);
                    Intrinsics.checkNotNullExpressionValue(pageNumLeft, "resource.getString(R.string.pdf_page_num_left)");
                    return pageNumLeft;
                case 2002:
                    String pageNumCenter = resource.getString(R.string.pdf_page_num_center);
                    Intrinsics.checkNotNullExpressionValue(pageNumCenter, "resource.getString(R.string.pdf_page_num_center)");
                    return pageNumCenter;
                case 2003:
                    String pageNumRight = resource.getString(R.string.pdf_page_num_right);
                    Intrinsics.checkNotNullExpressionValue(pageNumRight, "resource.getString(R.string.pdf_page_num_right)");
                    return pageNumRight;
                default:
                    // Reached only when the index lies outside 2000 to 2003.
                    switch (index) {
                        case 3000:
                            String sizeAdapter = resource.getString(R.string.pdf_rectangle_size_adapter);
                            Intrinsics.checkNotNullExpressionValue(sizeAdapter, "resource.getString(R.str\u2026f_rectangle_size_adapter)");
                            return sizeAdapter;
                        case 3001:
                            String sizeA3 = resource.getString(R.string.pdf_rectangle_size_A3);
                            Intrinsics.checkNotNullExpressionValue(sizeA3, "resource.getString(R.string.pdf_rectangle_size_A3)");
                            return sizeA3;
                        case 3002:
                            String sizeA4 = resource.getString(R.string.pdf_rectangle_size_A4);
                            Intrinsics.checkNotNullExpressionValue(sizeA4, "resource.getString(R.string.pdf_rectangle_size_A4)");
                            return sizeA4;
                        case 3003:
                            String sizeA5 = resource.getString(R.string.pdf_rectangle_size_A5);
                            Intrinsics.checkNotNullExpressionValue(sizeA5, "resource.getString(R.string.pdf_rectangle_size_A5)");
                            return sizeA5;
                        case 3004:
                            String sizeB3 = resource.getString(R.string.pdf_rectangle_size_B3);
                            Intrinsics.checkNotNullExpressionValue(sizeB3, "resource.getString(R.string.pdf_rectangle_size_B3)");
                            return sizeB3;
                        case 3005:
                            String sizeB4 = resource.getString(R.string.pdf_rectangle_size_B4);
                            Intrinsics.checkNotNullExpressionValue(sizeB4, "resource.getString(R.string.pdf_rectangle_size_B4)");
                            return sizeB4;
                        case 3006:
                            String sizeB5 = resource.getString(R.string.pdf_rectangle_size_B5);
                            Intrinsics.checkNotNullExpressionValue(sizeB5, "resource.getString(R.string.pdf_rectangle_size_B5)");
                            return sizeB5;
                        default:
                            String empty = "";
                            String orientation;
                            // Last range; orientation is assigned on every path, with the empty
                            // string for unmatched codes.
                            switch (index) {
                                case 4000:
                                    String orientationAdapter = resource.getString(R.string.pdf_rectangle_orientation_adapter);
                                    Intrinsics.checkNotNullExpressionValue(orientationAdapter, "resource.getString(R.str\u2026ngle_orientation_adapter)");
                                    orientation = orientationAdapter;
                                    break;
                                case 4001:
                                    orientation = resource.getString(R.string.pdf_rectangle_orientation_v);
                                    Intrinsics.checkNotNullExpressionValue(orientation, "resource.getString(R.str\u2026_rectangle_orientation_v)");
                                    break;
                                case 4002:
                                    orientation = resource.getString(R.string.pdf_rectangle_orientation_h);
                                    Intrinsics.checkNotNullExpressionValue(orientation, "resource.getString(R.str\u2026_rectangle_orientation_h)");
                                    break;
                                default:
                                    orientation = empty;
                            }

                            return orientation;
                    }
            }
        }

    }
}
