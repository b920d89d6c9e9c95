/*
 * Static numeric routines built from plain arithmetic (arctangent by angle reduction and a
 * rational fit, exponential and logarithm by truncated series, and power built on them), plus a
 * result callback. The constructor that takes a canvas turns the spinner on, and onResult shows
 * the outcome, routes the canvas to the stored mode, then turns the spinner off.
 */
package unnamed;

public class MathOps
    implements ResultListener
{

    public MathOps()
    {
    }

    /**
     * Folds away the sign and any |d| > 1, subtracts pi/6 per step until x is at most 0.2618,
     * applies the fit, then adds the steps back. Example atan(1): x goes 1 → 0.268 → -0.268, the
     * fit gives about -0.262, and adding 2 × 0.524 gives about 0.785.
     */
    public static double atan(double d)
    {
        int reductions = 0;
        int inverted = 0;
        int negative = 0;
        double coeffA = 0.55913709D;
        double coeffB = 0.60310579D;
        double coeffC = 0.05160454D;
        double sqrt3 = 1.7320508075688772D;
        double piOver12 = 0.2617993877991494D;
        double piOver6 = 0.5235987755982988D;
        double piOver2 = 1.5707963267948966D;
        if(d < 0.0D)
            negative = 1;
        double x = d < 0.0D ? -d : d;
        if(x > 1.0D)
        {
            inverted = 1;
            x = 1.0D / x;
        }
        // Each step takes tan(a - pi/6), so pi/6 is added back per step afterwards
        while(x > piOver12) 
        {
            reductions++;
            double scaled = sqrt3 * x;
            x = (scaled - 1.0D) * (1.0D / (x + sqrt3));
        }
        double poly = (coeffB + (coeffA / (x * x + 1.4087812D))) - coeffC * (x * x);
        double result = poly * x;
        for(int i = 0; i < reductions; i++)
            result += piOver6;

        if(inverted != 0)
            result = piOver2 - result;
        if(negative != 0)
            result = -result;
        return result;
    }

    /**
     * Sums 1 + d + d²/2! + … + d^48/48!, building each term from the previous one by multiplying
     * by d and dividing by n. A negative input is computed for |d| and then inverted.
     */
    public static double exp(double d)
    {
        if(d == 0.0D)
            return 1.0D;
        long terms = 50L;
        double sum = 1.0D;
        int negative = 0;
        if(d < 0.0D)
        {
            negative = 1;
            d = -d;
        }
        double term = d;
        for(long n = 2L; n < terms; n++)
        {
            sum += term;
            term = (term * d) / (double)n;
        }

        if(negative != 0)
            return 1.0D / sum;
        else
            return sum;
    }

    /**
     * Doubles d into (0.5, 1] and counts the doublings, applies ln(m) = 2(z + z³/3 + …) with z =
     * (m-1)/(m+1), and subtracts ln 2 per doubling. Example 0.25: m = 1 after two net doublings,
     * so z = 0 and the result is -2·ln 2 ≈ -1.386.
     */
    private static double lnSeries(double d)
    {
        if(d <= 0.0D)
            return Double.NaN;
        long terms = 50L;
        double sum = 0.0D;
        int doublings = 0;
        while(d > 0.0D && d <= 1.0D)
        {
            d *= 2D;
            doublings++;
        }
        d *= 0.5D;
        doublings--;
        d = (d - 1.0D) / (d + 1.0D);
        double z = d;
        double power = d;
        d *= z;
        for(long n = 1L; n < terms; n += 2L)
        {
            sum += power / (double)n;
            power *= d;
        }

        sum *= 2D;
        for(int i = 0; i < doublings; i++)
            sum += -0.6931471805599453D;

        return sum;
    }

    public static double ln(double d)
    {
        if(d <= 0.0D)
            return Double.NaN;
        if(d == 1.0D)
            return 0.0D;
        if(d > 1.0D)
        {
            d = 1.0D / d;
            return -lnSeries(d);
        } else
        {
            return lnSeries(d);
        }
    }

    /**
     * A zero base returns 0 before the exponent is checked. Whole exponents multiply |n| - 1
     * times, so pow(2, -3) builds 8 and returns 0.125. Other exponents use exp(exponent·ln(base)),
     * which is NaN for a negative base.
     */
    public static double pow(double base, double exponent)
    {
        if(base == 0.0D)
            return 0.0D;
        if(base == 1.0D)
            return 1.0D;
        if(exponent == 0.0D)
            return 1.0D;
        if(exponent == 1.0D)
            return base;
        long whole = (long)Math.floor(exponent);
        boolean isInteger = exponent == (double)whole;
        if(isInteger)
        {
            boolean negative = false;
            if(exponent < 0.0D)
                negative = true;
            double result = base;
            for(long n = 1L; n < (negative ? -whole : whole); n++)
                result *= base;

            if(negative)
                return 1.0D / result;
            else
                return result;
        }
        if(base > 0.0D)
            return exp(exponent * ln(base));
        else
            return Double.NaN;
    }

    private MainCanvas screen;
    private int mode;

    public MathOps(MainCanvas canvas, int newMode)
    {
        mode = 1;
        screen = canvas;
        mode = newMode;
        MainCanvas.setShowSpinner(true);
    }

    /**
     * Runs under MainCanvas.lock and shows a message chosen by the result's type. It then routes
     * to mode and hides the spinner for every outcome, errors included.
     */
    public void onResult(Object obj)
    {
        synchronized(MainCanvas.lock)
        {
            if(obj instanceof ServiceException)
            {
                String errorMsg = ((ServiceException)obj).getMessage();
                MainCanvas.showAlert(errorMsg, IconCache.getIconById(52), 0);
            } else
            if(obj instanceof Exception)
            {
                MainCanvas.setShowSpinner(false);
                MainCanvas.showAlert(((Exception)obj).toString(), IconCache.getIconById(52), 0);
            } else
            if(obj instanceof String)
            {
                obj.equals("SUCCESS");
                MainCanvas.showAlert(TextUtils.translate("|:message_sendsuc"), IconCache.getIconById(52), 0);
            }
            screen.commandRouter.route(mode);
            MainCanvas.setShowSpinner(false);
        }
    }
}
