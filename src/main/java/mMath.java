/**
 * Arc tangent, which CLDC's Math lacks.
 */
public class mMath {

    static final double PI_2 = Math.PI / 2.0;
    static final double PI_6 = Math.PI / 6.0;
    static final double SQRT3 = Math.sqrt(3.0);
    // tan(15 degrees)
    static final double TAN_PI_12 = 2.0 - SQRT3;

    /**
     * The arc tangent of x in radians, between -pi/2 and pi/2.
     */
    public static double atan(double x) {
        if (x < 0) {
            return -atan(-x);
        }
        if (x > 1.0) {
            return PI_2 - atan(1.0 / x);
        }
        if (x > TAN_PI_12) {
            // atan(x) = pi/6 + atan((x*sqrt3 - 1) / (x + sqrt3)) brings x below tan(15 degrees)
            return PI_6 + atan((x * SQRT3 - 1.0) / (x + SQRT3));
        }
        // Taylor series; below tan(15 degrees) the terms shrink by a factor of 14 at least
        double x2 = x * x;
        double term = x;
        double sum = x;
        for (int n = 1; n < 20; n++) {
            term = -term * x2;
            sum += term / (2 * n + 1);
        }
        return sum;
    }
}
