package app.core;

import android.content.res.Resources;

/**
 * Only strings and icon differ from SecondaryItemInitializer; getDefaultItem picks one of the two.
 */
public final class PrimaryItemInitializer extends Lambda<FeatureItem> implements Function0<FeatureItem> {
    public static final PrimaryItemInitializer INSTANCE = new PrimaryItemInitializer();

    public PrimaryItemInitializer() {
        super(0);
    }

    @Override
    public final FeatureItem invoke() {
        Resources res = AppGlobals.getResources();
        return new FeatureItem(null, res.getString(ToolStrings.primary_tool_title), res.getString(ToolStrings.primary_tool_desc), Integer.valueOf(ToolIcons.ic_primary_tool), null, 2, 17, null);
    }
}
