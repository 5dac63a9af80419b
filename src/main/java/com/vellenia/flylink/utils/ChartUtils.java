package com.vellenia.flylink.utils;

import android.graphics.PointF;

/**
 * @func Charts
 */
public class ChartUtils {
    /**
     * @descr Calculate the coordinates at the end of the arc
     * @param startX The starting point on the X-axis, X-axis corresponding to 0 degrees
     * @param startY The starting point on the Y-axis, the Y-axis corresponds to 90 degrees
     * @param r radius
     * @param angle corresponding to the angle of the radius from the starting point to the current point (0-360 degrees)
     */
    public static PointF calcArcEndPointXY(float startX, float startY, float r, float angle) {
        // Each quadrant uses the reference angle so cos and sin stay positive, and the += or -=
        // supplies the sign. Example: angle 120 gives reference 60, so x -= r * 0.5 and y += r *
        // 0.866.
        float x = startX;
        float y = startY;
        // Negative angles land here and still give the right point, because cos and sin carry the
        // sign.
        if (angle < 90) {
            x += r * (float) Math.cos((float) (Math.PI * angle / 180));
            y += r * (float) Math.sin((float) (Math.PI * angle / 180));
        } else if (angle == 90) {
            y += r;
        } else if (angle > 90 && angle < 180) {
            x -= r * (float) Math.cos((float) (Math.PI * (180 - angle) / 180));
            y += r * (float) Math.sin((float) (Math.PI * (180 - angle) / 180));
        } else if (angle == 180) {
            x -= r;
        } else if (angle > 180 && angle < 270) {
            x -= r * (float) Math.cos((float) (Math.PI * (angle - 180) / 180));
            y -= r * (float) Math.sin((float) (Math.PI * (angle - 180) / 180));
        } else if (angle == 270) {
            y -= r;
        } else {
            // Also catches angles of 360 or more. Example: 450 gives 360 - 450 = -90, so y -= r *
            // -1, the same point as 90.
            x += r * (float) Math.cos((float) (Math.PI * (360 - angle) / 180));
            y -= r * (float) Math.sin((float) (Math.PI * (360 - angle) / 180));
        }
        return new PointF(x, y);
    }
    /**
     * @param startX starting point x
     * @param startY starting point y
     * @param r radius
     * @param startAngle start angle
     * @param angle current angle (0-360 degrees)
     */
    public static PointF calcArcEndPointXY(float startX, float startY, float r, float startAngle, float angle) {
        // Java's % keeps the sign of the left operand, so a negative sum stays negative and the
        // first branch handles it. Example: start 300 plus 90 gives 30.
        float ang = (angle + startAngle) % 360;
        return calcArcEndPointXY(startX, startY, r, ang);
    }
}
