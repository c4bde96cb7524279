/*
 * Holds the offset, radius and scale of a hover shape as public mutable fields, read and written
 * either directly or through the matching getters and setters; nothing validates or clamps the
 * values.
 */
package hover;

public class HoverGeometry {
    public float scale;
    public int offsetX;
    public int offsetY;
    public int radius;

    public HoverGeometry(int offsetX, int offsetY, int radius, float scale) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.radius = radius;
        this.scale = scale;
    }

    /**
     * Leaves all four fields at their Java defaults: offsets and radius 0, scale 0.0f.
     */
    public HoverGeometry() {}

    public float getScale() {
        return scale;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getRadius() {
        return radius;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
}
