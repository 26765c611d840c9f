/*
 * Holds four values and compares them by value; equals, hashCode and toString all use title,
 * versionCode, cacheSize and arrows.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsBean {
    public int arrows;
    public String cacheSize;
    public int title;
    public String versionCode;

    /**
     * A null versionCode or cacheSize is rejected here, which hashCode depends on when it calls
     * their hashCode.
     */
    public SettingsBean(int title, String versionCode, String cacheSize, int arrows) {
        Intrinsics.checkNotNullParameter(versionCode, "versionCode");
        Intrinsics.checkNotNullParameter(cacheSize, "cacheSize");
        this.title = title;
        this.versionCode = versionCode;
        this.cacheSize = cacheSize;
        this.arrows = arrows;
    }

    public final int getArrows() {
        return this.arrows;
    }

    public final String getCacheSize() {
        return this.cacheSize;
    }

    public final int getTitle() {
        return this.title;
    }

    public final String getVersionCode() {
        return this.versionCode;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SettingsBean)) {
            return false;
        } else {
            SettingsBean bean = (SettingsBean) other;
            if (this.title != bean.title) {
                return false;
            } else if (!Intrinsics.areEqual(this.versionCode, bean.versionCode)) {
                return false;
            } else if (!Intrinsics.areEqual(this.cacheSize, bean.cacheSize)) {
                return false;
            } else {
                return this.arrows == bean.arrows;
            }
        }
    }

    public int hashCode() {
        // Combines the fields in order with multiplier 31. For example, title 1, string hashes a
        // and b, and arrows 4 give ((31 + a) * 31 + b) * 31 + 4, so beans that are equal hash
        // alike.
        return ((this.title * 31 + this.versionCode.hashCode()) * 31 + this.cacheSize.hashCode()) * 31 + this.arrows;
    }

    public String toString() {
        // Labels the title field as myTitle.
        return "SettingsBean(myTitle=" + this.title + ", versionCode=" + this.versionCode + ", cacheSize=" + this.cacheSize + ", arrows=" + this.arrows + ')';
    }
}
