package app.diagnostics;

import com.google.zxing.ResultPoint;

/**
 * An alignment pattern found by {@link PatternFinder}: its centre and the module size estimated
 * from the runs that crossed it.
 */
public final class DetectionResult extends ResultPoint {
    public final float estimatedModuleSize;

    public DetectionResult(float posX, float posY, float estimatedModuleSize) {
        super(posX, posY);
        this.estimatedModuleSize = estimatedModuleSize;
    }

    /**
     * True when the centre (j, i) lies within one module of this one and the module sizes are close.
     */
    public boolean aboutEquals(float moduleSize, float i, float j) {
        if (Math.abs(i - getY()) <= moduleSize && Math.abs(j - getX()) <= moduleSize) {
            float moduleSizeDiff = Math.abs(moduleSize - estimatedModuleSize);
            return moduleSizeDiff <= 1.0f || moduleSizeDiff <= estimatedModuleSize;
        }
        return false;
    }

    /**
     * Averages this centre and module size with a new estimate.
     */
    public DetectionResult combineEstimate(float i, float j, float newModuleSize) {
        float combinedX = (getX() + j) / 2.0f;
        float combinedY = (getY() + i) / 2.0f;
        float combinedModuleSize = (estimatedModuleSize + newModuleSize) / 2.0f;
        return new DetectionResult(combinedX, combinedY, combinedModuleSize);
    }
}
