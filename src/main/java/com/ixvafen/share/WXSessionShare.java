/*
 * Share target that reports the SendMessageToWX session scene and passes the given IWXAPI straight
 * to the WXShare constructor.
 */
package com.ixvafen.share;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public final class WXSessionShare extends WXShare {
    @Override
    public int getTargetScene() {
        return SendMessageToWX.Req.WXSceneSession;
    }

    public WXSessionShare(IWXAPI api) {
        super(api);
    }
}
