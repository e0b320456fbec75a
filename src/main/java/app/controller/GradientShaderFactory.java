/*
 * Builds the vertical gradient shader that a ShapeDrawable uses when it is resized. Kind 0 reads
 * its colours through an AdminActivity and any other kind through a TroubleshootingActivity. Both
 * paths use the same three colour resources and stops.
 */
package app.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.activity.TroubleshootingActivity;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    public final int kind;
    public final Activity activity;

    public GradientShaderFactory(Activity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Shader resize(int width, int height) {
        switch (kind) {
            case 0:
                float[] positions = new float[]{0.0F, 0.8F, 1.0F};
                // The cast throws ClassCastException if kind 0 is paired with an activity that is
                // not an AdminActivity.
                Context adminContext = (AdminActivity) activity;
                int[] colors = new int[]{adminContext.getResources().getColor(2131099656), adminContext.getResources().getColor(2131099657), adminContext.getResources().getColor(2131099655)};
                // The gradient runs from y=0 to height/2 and MIRROR reflects it, so the colours go
                // down to the middle and back out to the bottom. For example, height 400 gives
                // stops at 0, 160 and 200 px, mirrored back at 240 and 400. Integer division means
                // an odd height such as 401 also ends at 200.
                return new LinearGradient(0.0F, 0.0F, 0.0F, height / 2, colors, positions, Shader.TileMode.MIRROR);
            default:
                float[] troubleshootPositions = new float[]{0.0F, 0.8F, 1.0F};
                Context troubleshootContext = (TroubleshootingActivity) activity;
                int[] troubleshootColors = new int[]{troubleshootContext.getResources().getColor(2131099656), troubleshootContext.getResources().getColor(2131099657), troubleshootContext.getResources().getColor(2131099655)};
                // Identical geometry to the kind 0 branch, so both screens draw the same gradient.
                return new LinearGradient(0.0F, 0.0F, 0.0F, height / 2, troubleshootColors, troubleshootPositions, Shader.TileMode.MIRROR);
        }
    }
}
