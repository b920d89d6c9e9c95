/*
 * Converts degrees to ellipsoidal Mercator metres and then to a tile index or to the pixel inside
 * that tile. It also turns a tile plus a pixel offset back into degrees. All three public methods
 * use the static tileSize, originShift and mapExtent and the same per-zoom resolution. So x counts
 * right from -originShift and y counts down from +originShift.
 */
package unnamed;

public final class MapTiles {
  private static final double HALFPI = 1.5707963267948966;
  private static final int LATITUDE_ITERATION_MAX = 16;
  private static final double LATITUDE_TOLERANCE = 1e-10;

  private static int tileSize = 256;
  private static double originShift = 2.003750834E07;
  private static double mapExtent = originShift * 2;

  public static int[] latLonToTile(double lat, double lon, int zoom) {
    // Latitudes beyond 85 degrees either way return null, so callers must check before indexing
    // the result.
    if (Math.abs(lat) > 85) return null;

    double a = 6378137;
    double es = 0.006694379990141316;
    double lng;
    double lt;

    es = Math.sqrt(es);

    // Scaling to radians for Math.sin and the projection; tileToLatLon divides by the same factor
    // to return degrees.
    lt = lat * 0.0174532925199;
    lng = lon * 0.0174532925199;
    double ts = computeTs(es, lt, Math.sin(lt));
    double mx = a * normalizeLongitude(lng);
    double my = -a * MathOps.ln(ts);

    // Metres per tile. With pow as a power of two, zoom 17 gives one tile spanning mapExtent, and
    // zoom 15 gives mapExtent/4, four tiles across, so higher zoom numbers mean fewer, larger
    // tiles.
    double resx = mapExtent / MathOps.pow(2, (17 - zoom));
    double resy = mapExtent / MathOps.pow(2, (17 - zoom));

    int tx = (int) ((mx + originShift) / resx);
    int ty = (int) ((originShift - my) / resy);

    return new int[] { tx, ty };
  }

  public static int[] latLonToPixel(double lat, double lon, int zoom) {
    if (Math.abs(lat) > 85) return null;

    double a = 6378137;
    double es = 0.006694379990141316;
    double lng;
    double lt;

    es = Math.sqrt(es);

    lt = lat * 0.0174532925199;
    lng = lon * 0.0174532925199;
    double ts = computeTs(es, lt, Math.sin(lt));
    double mx = a * normalizeLongitude(lng);
    double my = -a * MathOps.ln(ts);

    double resx = mapExtent / MathOps.pow(2, (17 - zoom));
    double resy = mapExtent / MathOps.pow(2, (17 - zoom));

    int tx = (int) ((mx + originShift) / resx);
    int ty = (int) ((originShift - my) / resy);

    // The remainder inside the tile, in metres, is scaled to 0..tileSize: a point a quarter of the
    // way across gives px 64.
    double px = (((mx + originShift) - tx*resx) * tileSize/resx);
    double py = (((originShift - my) - ty*resy) * tileSize/resy);

    return new int[] { (int)px, (int)py };
  }

  private static double computeTs(double eccent, double phi, double sinphi) {
    double con = eccent * sinphi;
    double com = .5 * eccent;
    con = MathOps.pow((1. - con) / (1. + con), com);
    return (Math.tan(.5 * (HALFPI - phi)) / con);
  }

  private static double normalizeLongitude(double angle) {
    if (Math.abs(angle) < Math.PI) {
      return angle;
    } else {
      // Shifts once by 2π toward zero: 200° (about 3.49 rad) becomes about -2.79 rad, that is
      // -160°.
      return angle - (angle < 0 ? -1 : 1) * 2. * Math.PI;
    }
  }

  public static double[] tileToLatLon(int x, int y, int xDelta, int yDelta, int zoom) {
    double resx = mapExtent / MathOps.pow(2, (17 - zoom));
    double resy = mapExtent / MathOps.pow(2, (17 - zoom));

    // The pixel deltas add a fraction of one tile, delta/tileSize of its metres, to the tile's
    // top-left corner.
    double mx = x * resx - originShift + xDelta * resx / tileSize;
    double my = originShift - y * resy - yDelta * resy / tileSize;

    double a = 6378137;
    double es = 0.006694379990141316;
    double lng = 0;
    double lat = 0;
    es = Math.sqrt(es);

    double eccnth = .5 * es;
    double ts = MathOps.exp(-my / a);
    // The spherical answer is the starting guess that the loop refines.
    double phi = HALFPI - 2. * MathOps.atan(ts);
    int i = LATITUDE_ITERATION_MAX;
    double dphi;

    // iterate the inverse Mercator latitude until it converges
    do {
      double con = es * Math.sin(phi);
      dphi = HALFPI - 2. * MathOps.atan(ts * MathOps.pow((1. - con) / (1. + con), eccnth)) - phi;
      phi += dphi;

      if (Math.abs(dphi) <= LATITUDE_TOLERANCE) {
        lat = phi;

        break;
      }
    } while (--i > 0);

    // The body runs at most 16 times. If no step reaches the tolerance, i ends at 0 and lat holds
    // -9999, which the degree conversion below still scales.
    if (i <= 0) lat = -9999;

    lng = normalizeLongitude(mx / a);

    lat = lat / 0.0174532925199;
    lng = lng / 0.0174532925199;

    return new double[] { lat, lng };
  }
}
