/*
 * Handles the three buttons of a SignatureSurveyScreen, chosen by haveCondition: 0 for the main
 * clear button, 1 for the panel's clear button, and any other value for the panel's confirm
 * button. The confirm path copies the panel drawing into the main signature view, shows the main
 * clear button only when a signature exists, closes the panel if saved marks it open, wipes the
 * panel, and revalidates. Selector 0 opens the panel on linked screens and clears directly
 * otherwise.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;

import com.teltaria.engine.widget.SignatureView;
import com.teltaria.engine.widget.SurveyEngineButton;

public final class ButtonClickListener implements View.OnClickListener {

    public final int haveCondition;
    public final SignatureSurveyScreen screen;

    public ButtonClickListener(SignatureSurveyScreen screen, int showNext) {

        // Store the reference
        this.haveCondition = showNext;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {

        switch(haveCondition) {
        case 0:

            // Detect if linked
            final SignatureSurveyScreen signatureScreen = this.screen;
            // On linked screens the main view is read-only, so this button opens the drawing panel
            // through hideSignaturePanel instead of clearing.
            boolean linked = signatureScreen.isLinkedBorder();
            if(linked) {

                // Show the signature panel
                SignatureSurveyScreen.hideSignaturePanel(signatureScreen);
            }
            else {
                // Regular screen

                // Clear the signatureView
                SignatureView signatureViewqq = signatureScreen.signatureView;
                signatureViewqq.clear();

                // Revalidation after clearing lets a required signature block the screen again.
                signatureScreen.validateAnswer();
            }
            break;
        case 1:

            // Clear button for the panel
            this.screen.readonlySignatureView.clear();
            break;
        default:

            SignatureSurveyScreen signatureSurveyScreen = this.screen;

            // Transfer the contents to the main signatureView
            SignatureView signatureView = signatureSurveyScreen.signatureView;
            SignatureView readonlySignatureView = signatureSurveyScreen.readonlySignatureView;
            // The drawing moves as an SVG path string, replacing whatever the main view held.
            String path = readonlySignatureView.getSVGPath();
            signatureView.setSVGPath(path);

            // Check if signature has been completed
            SurveyEngineButton clearButton = signatureSurveyScreen.clearButton;
            boolean empty = signatureView.isEmpty();
            if(empty) {

                // Hide
                clearButton.setVisibility(View.INVISIBLE);
            }
            else {

                // Show
                clearButton.setVisibility(View.VISIBLE);
            }

            // Close the panel if it is showing
            boolean modified = signatureSurveyScreen.saved;
            // Closing through showDialog with nulls and resetting saved lets hideSignaturePanel
            // open the panel again later.
            if(modified) {
                signatureSurveyScreen.showDialog(null, null);
                signatureSurveyScreen.saved = false;
            }

            // Clear the readonlySignature view
            readonlySignatureView.clear();

            // Validation runs last so it sees the copied signature.
            SignatureSurveyScreen signatureSurveyScreen4 = this.screen;
            signatureSurveyScreen4.validateAnswer();
        }
    }
}
