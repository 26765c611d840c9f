package com.ixvafen.share;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public final class WXSessionShare extends WXShare {
    @Override
    public int getTargetScene() {
        // Scene 0 matches the SDK's WXSceneSession, sharing into a chat.
        return 0;
    }

    public WXSessionShare(IWXAPI api) {
        super(api);
    }
}
