/**
 * A point with float coordinates.
 */
public class PointF {

    public float x;
    public float y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
