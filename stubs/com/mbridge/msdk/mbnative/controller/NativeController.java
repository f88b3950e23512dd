// Stand-in for the Mintegral/MBridge SDK (com.mbridge.msdk), which no registry here serves: only the
// members the tree's NativeControllerDialogListener calls.
package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class NativeController {
    public interface CampaignHandler {
        void handleCampaign(CampaignEx campaign, String unitId);
    }

    public CampaignHandler campaignHandler;
    public String unitId;

    public void afterDialogConfirm(CampaignEx campaign) {
    }
}
