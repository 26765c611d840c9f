/*
 * Share target that reports the SendMessageToWX timeline scene and passes the given IWXAPI
 * straight to the WXShare constructor.
 */
package com.ixvafen.share;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public final class WXTimelineShare extends WXShare {
    @Override
    public int getTargetScene() {
        return SendMessageToWX.Req.WXSceneTimeline;
    }

    public WXTimelineShare(IWXAPI api) {
        super(api);
    }
}
