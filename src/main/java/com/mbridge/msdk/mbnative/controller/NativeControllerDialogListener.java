/*
 * Passes a dialog's confirm event for one campaign to the native controller; the controller holds
 * the handler and unit id, while cancel and dismiss do nothing.
 */
package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.widget.dialog.DialogListener;

final class NativeControllerDialogListener implements DialogListener {

    final NativeController controller;
    final CampaignEx campaign;

    // Confirming the dialog hands the campaign on and lets the controller carry on with it
    @Override
    public final void onConfirm() {
        // The handler runs first, with the controller's unit id, and only then the controller's
        // follow-up step.
        controller.campaignHandler.handleCampaign(campaign, controller.unitId);
        controller.afterDialogConfirm(campaign);
    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onDismiss() {

    }

    /**
     * Each listener is bound to one controller and campaign for its lifetime.
     */
    NativeControllerDialogListener(NativeController nativecontroller, CampaignEx campaignex) {
        controller = nativecontroller;
        campaign = campaignex;
    }
}
