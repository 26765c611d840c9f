/*
 * Parcelable value object for one image in a list: its path, a mutable selection flag, and flags
 * and optional text paths for OCR and translation results. equals and hashCode cover all six
 * fields, including isSelect, so toggling the selection changes how a bean compares and hashes.
 * writeToParcel and the Parcel constructor share one field order. The mask constructor fills in
 * defaults for the last two fields.
 */
package com.ixvafen.scanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageBean implements Parcelable {
    public final String imgPath;

    /**
     * Changed through setSelect. Because this flag is part of equals and hashCode, a bean held in
     * a HashSet or used as a map key cannot be found again after it is toggled.
     */
    public boolean isSelect;

    public final boolean showOcrTag;

    @Nullable
    public String ocrTxtPath;

    public final boolean showTransTag;

    @Nullable
    public String transTxtPath;
    @NotNull
    public static final Creator CREATOR = new Creator(null);

    /**
     * Unlike FileBean, this constructor does not check imgPath for null.
     */
    public ImageBean(@NotNull String imgPath, boolean isSelect, boolean showOcrTag,
                     @Nullable String ocrTxtPath, boolean showTransTag,
                     @Nullable String transTxtPath) {
        this.imgPath = imgPath;
        this.isSelect = isSelect;
        this.showOcrTag = showOcrTag;
        this.ocrTxtPath = ocrTxtPath;
        this.showTransTag = showTransTag;
        this.transTxtPath = transTxtPath;
    }

    // Bits 0x10 and 0x20 of the mask select the defaults for showTransTag and transTxtPath.
    public ImageBean(String imgPath, boolean isSelect, boolean showOcrTag,
                     String ocrTxtPath, boolean showTransTag,
                     String transTxtPath, int mask, DefaultConstructorMarker marker) {
        // For example, mask 0x30 gives showTransTag false and transTxtPath null whatever was
        // passed in, while mask 0x10 keeps transTxtPath and clears only showTransTag. Other mask
        // bits have no effect here.
        this(imgPath, isSelect, showOcrTag, ocrTxtPath,
                (mask & 0x10) != 0 ? false : showTransTag,
                (mask & 0x20) != 0 ? null : transTxtPath);
    }


    @NotNull
    public final String getImgPath() {
        return this.imgPath;
    }

    public final boolean isSelect() {
        return this.isSelect;
    }

    public final void setSelect(boolean select) {
        this.isSelect = select;
    }

    public final boolean isShowOcrTag() {
        return this.showOcrTag;
    }

    @Nullable
    public final String getOcrTxtPath() {
        return this.ocrTxtPath;
    }

    public final boolean isShowTransTag() {
        return this.showTransTag;
    }

    @Override
    public String toString() {
        return "ImageBean(imgPath=" + this.imgPath + ", isSelect=" + this.isSelect + ", showOcrTag=" + this.showOcrTag + ", ocrTxtPath=" + this.ocrTxtPath + ", showTransTag=" + this.showTransTag + ", transTxtPath=" + this.transTxtPath + ')';
    }


    @Override
    public int hashCode() {
        // Starts from the imgPath hash, then multiplies by 31 and adds each later field; a null
        // path counts as 0, and a boolean counts as 1 or 0.
        int result = this.imgPath.hashCode();
        result = result * 31 + (this.isSelect ? 1 : 0);
        result = result * 31 + (this.showOcrTag ? 1 : 0);
        result = result * 31 + (this.ocrTxtPath == null ? 0 : this.ocrTxtPath.hashCode());
        result = result * 31 + (this.showTransTag ? 1 : 0);
        result = result * 31 + (this.transTxtPath == null ? 0 : this.transTxtPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ImageBean)) {
            return false;
        } else {
            ImageBean bean = (ImageBean) other;
            // Intrinsics.areEqual treats two nulls as equal, so beans with no OCR or translation
            // text can still match.
            if (!Intrinsics.areEqual(this.imgPath, bean.imgPath)) {
                return false;
            } else if (this.isSelect != bean.isSelect) {
                return false;
            } else if (this.showOcrTag != bean.showOcrTag) {
                return false;
            } else if (!Intrinsics.areEqual(this.ocrTxtPath, bean.ocrTxtPath)) {
                return false;
            } else if (this.showTransTag != bean.showTransTag) {
                return false;
            } else {
                return Intrinsics.areEqual(this.transTxtPath, bean.transTxtPath);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The nullable paths go through writeString, which records a null so that readString gives
        // null back.
        parcel.writeString(this.imgPath);
        parcel.writeByte((byte) (this.isSelect ? 1 : 0));
        parcel.writeByte((byte) (this.showOcrTag ? 1 : 0));
        parcel.writeString(this.ocrTxtPath);
        parcel.writeByte((byte) (this.showTransTag ? 1 : 0));
        parcel.writeString(this.transTxtPath);
    }

    public static final class Creator implements Parcelable.Creator<ImageBean> {
        /**
         * The marker argument is ignored; this just calls the no-argument constructor.
         */
        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        public Creator() {
        }

        @Override
        @NotNull
        public ImageBean createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ImageBean(parcel);
        }

        @Override
        @NotNull
        public ImageBean[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new ImageBean[size];
        }
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Only imgPath goes through
     * String.valueOf, so a null path arrives as the text "null" while the text paths stay null.
     * Any nonzero byte reads as true.
     */
    public ImageBean(Parcel p) {
        this(String.valueOf(p.readString()),
                p.readByte() != 0,
                p.readByte() != 0,
                p.readString(),
                p.readByte() != 0,
                p.readString());
    }
}
