/*
 * Builds the single FeatureItem that serves as the default entry when FeatureSwitch is disabled,
 * from the secondary tool's title, description and icon, with 2 as the last argument.
 * SettingItemProvider invokes it lazily, once per provider.
 */
package app.core;

import android.content.res.Resources;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SecondaryItemInitializer extends Lambda<FeatureItem> implements Function0<FeatureItem> {
    public static final SecondaryItemInitializer INSTANCE = new SecondaryItemInitializer();

    public SecondaryItemInitializer() {
        super(0);
    }

    @Override
    public final FeatureItem invoke() {
        Resources res = AppContext.get().getResources();
        return new FeatureItem(null, res.getString(R.string.secondary_tool_title), res.getString(R.string.secondary_tool_desc), Integer.valueOf(R.drawable.ic_secondary_tool), null, 2);
    }
}
