package app.core;

import android.content.res.Resources;

/**
 * Same argument shape as PrimaryItemInitializer; selected when the feature switch is off.
 */
public final class SecondaryItemInitializer extends Lambda<FeatureItem> implements Function0<FeatureItem> {
    public static final SecondaryItemInitializer INSTANCE = new SecondaryItemInitializer();

    public SecondaryItemInitializer() {
        super(0);
    }

    @Override
    public final FeatureItem invoke() {
        Resources res = AppGlobals.getResources();
        return new FeatureItem(null, res.getString(ToolStrings.secondary_tool_title), res.getString(ToolStrings.secondary_tool_desc), Integer.valueOf(ToolIcons.ic_secondary_tool), null, 2, 17, null);
    }
}
