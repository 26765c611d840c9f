package com.ixvafen.share;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public final class WXTimelineShare extends WXShare {
    @Override
    public int getTargetScene() {
        // Scene 1 matches the SDK's WXSceneTimeline, posting to the timeline.
        return 1;
    }

    public WXTimelineShare(IWXAPI api) {
        super(api);
    }
}
