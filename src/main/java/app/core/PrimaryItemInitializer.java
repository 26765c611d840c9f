/*
 * Builds the single FeatureItem that serves as the default entry when FeatureSwitch is enabled,
 * from the primary tool's title, description and icon, with 2 as the last argument.
 * SettingItemProvider invokes it lazily, once per provider.
 */
package app.core;

import android.content.res.Resources;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PrimaryItemInitializer extends Lambda<FeatureItem> implements Function0<FeatureItem> {
    public static final PrimaryItemInitializer INSTANCE = new PrimaryItemInitializer();

    public PrimaryItemInitializer() {
        super(0);
    }

    @Override
    public final FeatureItem invoke() {
        Resources res = AppContext.get().getResources();
        return new FeatureItem(null, res.getString(R.string.primary_tool_title), res.getString(R.string.primary_tool_desc), Integer.valueOf(R.drawable.ic_primary_tool), null, 2);
    }
}
