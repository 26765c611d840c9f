/*
 * Parcelable value object for a file or directory entry: its path, name, size, modification time
 * and suffix. equals, hashCode and toString all use the same six fields. writeToParcel and the
 * Parcel constructor must keep one field order, so that a bean read back equals the bean written.
 * The framework rebuilds instances through the static CREATOR.
 */
package com.ixvafen.scanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FileBean implements Parcelable {
    public final boolean isDir;
    public final String filePath;
    public final String fileName;
    /**
     * fileSize and modifyTime are the only non-final fields. Both take part in equals and
     * hashCode, so a bean changed while it is in a HashSet or used as a HashMap key can no longer
     * be found.
     */
    public long fileSize;
    public long modifyTime;
    public final String suffix;
    /**
     * Android finds this static field by the name CREATOR when it rebuilds a FileBean from a
     * Parcel.
     */
    @NotNull
    public static final Creator CREATOR = new Creator(null);

    public FileBean(boolean isDir, @NotNull String filePath, @NotNull String fileName, long fileSize, long modifyTime, @NotNull String suffix) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(suffix, "suffix");
        this.isDir = isDir;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.modifyTime = modifyTime;
        this.suffix = suffix;
    }

    public final boolean isDir() {
        return this.isDir;
    }

    @NotNull
    public final String getFilePath() {
        return this.filePath;
    }

    @NotNull
    public final String getFileName() {
        return this.fileName;
    }

    public final long getFileSize() {
        return this.fileSize;
    }

    public final long getModifyTime() {
        return this.modifyTime;
    }

    @NotNull
    public final String getSuffix() {
        return this.suffix;
    }

    @Override
    public String toString() {
        return "FileBean(isDir=" + this.isDir + ", filePath=" + this.filePath + ", fileName=" + this.fileName + ", fileSize=" + this.fileSize + ", modifyTime=" + this.modifyTime + ", suffix=" + this.suffix + ')';
    }

    @Override
    public int hashCode() {
        // Starts from 1 for a directory and 0 for a file, then multiplies by 31 and adds each
        // field's hash in turn. For a file, the second step therefore yields just the path's hash.
        int result = this.isDir ? 1 : 0;
        result = result * 31 + this.filePath.hashCode();
        result = result * 31 + this.fileName.hashCode();
        // Long.hashCode XORs the high and low 32 bits, so large sizes and times still spread
        // across the int range.
        result = result * 31 + Long.hashCode(this.fileSize);
        result = result * 31 + Long.hashCode(this.modifyTime);
        result = result * 31 + this.suffix.hashCode();
        return result;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The fields are compared in the same set as hashCode uses, so two beans equal here always
        // have the same hash.
        if (this == other) {
            return true;
        } else if (!(other instanceof FileBean)) {
            return false;
        } else {
            FileBean bean = (FileBean) other;
            if (this.isDir != bean.isDir) {
                return false;
            } else if (!Intrinsics.areEqual(this.filePath, bean.filePath)) {
                return false;
            } else if (!Intrinsics.areEqual(this.fileName, bean.fileName)) {
                return false;
            } else if (this.fileSize != bean.fileSize) {
                return false;
            } else if (this.modifyTime != bean.modifyTime) {
                return false;
            } else {
                return Intrinsics.areEqual(this.suffix, bean.suffix);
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
        // The boolean goes out as one byte, 1 or 0; the order written here must match the order
        // read in the Parcel constructor.
        parcel.writeByte((byte) (this.isDir ? 1 : 0));
        parcel.writeString(this.filePath);
        parcel.writeString(this.fileName);
        parcel.writeLong(this.fileSize);
        parcel.writeLong(this.modifyTime);
        parcel.writeString(this.suffix);
    }

    public static final class Creator implements Parcelable.Creator<FileBean> {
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
        public FileBean createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new FileBean(parcel);
        }

        @Override
        @NotNull
        public FileBean[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new FileBean[size];
        }
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. String.valueOf turns a null
     * string into the text "null" instead of passing null into the non-null constructor.
     */
    public FileBean(Parcel p) {
        // Any nonzero byte reads as true.
        this(p.readByte() != 0,
                String.valueOf(p.readString()),
                String.valueOf(p.readString()),
                p.readLong(),
                p.readLong(),
                String.valueOf(p.readString()));
    }
}
