/*
 * Serializable pair of a language name and its abbreviation, mapped by Gson to the JSON keys
 * "language" and "abbr". equals, hashCode and toString are all based on both fields.
 */
package app.core;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class TransLanguageData implements Serializable {

    @SerializedName("language")
    private final String language;
    @SerializedName("abbr")
    private final String abbr;

    public final String getAbbr() {
        return this.abbr;
    }

    public final String getLanguage() {
        return this.language;
    }

    /**
     * Both arguments must be non-null; null throws.
     */
    public TransLanguageData(String language, String abbr) {
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(abbr, "abbr");
        this.language = language;
        this.abbr = abbr;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TransLanguageData)) {
            return false;
        } else {
            TransLanguageData that = (TransLanguageData) other;
            if (!Intrinsics.areEqual(this.language, that.language)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.abbr, that.abbr);
            }
        }
    }

    @Override
    public int hashCode() {
        // The language hash is multiplied by 31 and the abbr hash is added; overflow wraps.
        return this.language.hashCode() * 31 + this.abbr.hashCode();
    }

    @Override
    public String toString() {
        return "TransLanguageData(language=" + this.language + ", " +
                "abbr=" + this.abbr + ")";
    }
}
