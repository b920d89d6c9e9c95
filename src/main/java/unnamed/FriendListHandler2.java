/*
 * Fills a screen with a paged friend list built from a Vector of PlaceInfo results. The
 * constructor starts the spinner and fixes the layout base at row offset 100; of its other
 * arguments it keeps only pagerow. onResult holds MainCanvas.lock and acts only while the view's
 * screen state is positive. It clears old rows, then binds a header, one item per entry that has a
 * user, and "<<" or ">>" paging items, and finally stops the spinner. A static helper in the same
 * class computes great-circle distance on a spherical Earth.
 */
package unnamed;

import java.util.Vector;

public class FriendListHandler2 implements ResultListener {

    private MainCanvas app;
    private Widget view;
    /**
     * Page step supplied by the caller; each Vector result adds pageIndex*10 to the screen's
     * offsetX.
     */
    private int pageIndex = 0;
    /**
     * Base row for every bound item; always 100, whatever offset the caller passes.
     */
    private int rowOffset = 0;

    /** Creates a new instance of FriendListHandler2 */
    public FriendListHandler2(MainCanvas app, Widget view,int offset, int pagerow,int limit) {
        this.app = app;
        this.view = view;
        this.rowOffset = 100;
        this.pageIndex = pagerow;
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object res) {
        synchronized (MainCanvas.lock) {
            if (view != null && view.screen != null && view.screen.getState() > 0) {
                if (res instanceof ServiceException) {
                    ServiceException se = (ServiceException) res;

                    MainCanvas.showAlert(se.getMessage(), IconCache.getIconById(52),
                                         0);
                } else if (res instanceof Exception) {
                    Exception e = (Exception) res;

                    MainCanvas.showAlert(e.toString(), IconCache.getIconById(52),
                                         0);
                } else if (res instanceof Vector) {
                    final Vector result = (Vector) res;
					// Hides 23 rows starting at rowOffset before binding, so items from the
					// previous page do not stay visible.
					for(int i = 0; i<23;i++) {
						view.screen.panel.setRowVisible(view.screen.displayTime, rowOffset + i, false);	
					}
                    SelectField sp = new SelectField("choicefriends", null,Localizer.translate("|:common_sharefri"), null, null,
                                                  524288);

                    sp.setLayout(0, view.row, rowOffset);
                    view.screen.bindItem(sp);
					
                    for (int i = 0; i < result.size(); i++) {                        
                        final PlaceInfo loc = (PlaceInfo) result.elementAt(i);
                        // read user property
                        if (loc.getUser() != null) {                            
                            String username = loc.getUser().getName();
                            ContentPanel cl = new ContentPanel("friend", null, username, null, null, null);
                            // Friend items go to even positions i<<1, so entry 3 lands at 6. The
                            // paging items below are placed from result.size()<<1 so they sit
                            // after the last entry.
                            cl.setLayout(0, rowOffset, i << 1);
                            view.screen.bindItem(cl);
                        }
                    }
           			
					// offsetX accumulates across calls; with pageIndex 1 each page adds 10, and
					// any positive total brings up the "<<" item.
					view.screen.offsetX += pageIndex * 10;
					view.screen.items = result;
								
					// previous / next page items
					if (view.screen.offsetX > 0 ) {						
						Widget item = new LabelledTextItem(null, null, Localizer.translate("<<"), "www", null, null);
						// With 4 results, "<<" is placed at rowOffset+10 and the blank spacer item
						// at rowOffset+9.
						item.setLayout(0, view.row, rowOffset + (result.size() << 1) + 2);
						item.setOffset(5074, 0);
						view.screen.bindItem(item);
						
						LabelledTextItem item1 = new LabelledTextItem(null, null,Localizer.translate(" "), null,null, null);
						item1.setLayout(0, view.row, rowOffset + (result.size() << 1) + 1);
						view.screen.bindItem(item1);
					}
				
					// Only a result of exactly 10 entries gets a ">>" item, placed at
					// rowOffset+20.
					if (result.size() == 10) {
                        Widget item = new LabelledTextItem(null, null,Localizer.translate(">>"), "www", null, null);
						item.setLayout(0, view.row, rowOffset + (result.size() << 1));
						item.setOffset(5075, 0);
						view.screen.bindItem(item);
                    }			
						
					view.screen.dismissed = true;
					
					// An empty first page (offsetX still 0) leaves the screen and shows a
					// no-friends alert instead of an empty list.
					if(result.size() == 0 && view.screen.offsetX == 0) {
						app.commandRouter.back();
						MainCanvas.showAlert(Localizer.translate("|:common_friendsnull"), IconCache.getIconById(52), 0);	
						MainCanvas.setShowSpinner(false);
					}
                }
                // Reached for every result type, but only when the view and screen checks above
                // passed.
                MainCanvas.setShowSpinner(false);
            }
        }
    }

    public FriendListHandler2() {
    }

 	private static double toRadians(double x)
	{
		return x*Math.PI/180;
	}

	/**
	 * Returns metres between two points given in degrees, using radius 6378137 m. x is the
	 * haversine term; its square root s gives the central angle as 2*asin(s), which is then scaled
	 * by the radius. The asin is computed as atan(s/sqrt(1-s*s)).
	 */
	public static double greatCircleDistance(double originLat,double originLng,double destinationLat,double destinationLng)
	{
		// calculates distance between origin and destination on the surface of a sphere.
		// treat the earth as a perfect sphere
		double earthRadius = 6378137.0d; // meters

		double latOrigin = toRadians(originLat);
		double latDestin = toRadians(destinationLat);
		double latDiff = latOrigin-latDestin;
		double lngDiff = toRadians(originLng)-toRadians(destinationLng);

		double x = MathOps.pow(Math.sin(latDiff/2.0d), 2.0d) +
			Math.cos(latOrigin)*Math.cos(latDestin)*MathOps.pow(Math.sin(lngDiff/2.0d), 2.0d);

		double sqrtX = Math.sqrt(x);

		// arcsine of sqrtX, computed through the arctangent
		double arc;
		// Keeps the arcsine in its domain: values outside [-1,1] give NaN, and ±1 map straight to
		// ±π/2 because the atan form would divide by zero there.
		if (sqrtX < -1.0d || sqrtX > 1.0d) {
			arc = Double.NaN;
		} else if (sqrtX == -1.0d) {
			arc = -1.5707963267948966d;
		} else if (sqrtX == 1.0d) {
			arc = 1.5707963267948966d;
		} else {
			arc = MathOps.atan(sqrtX / Math.sqrt(1.0d - sqrtX*sqrtX));
		}

		double distance = 2.0d*arc*earthRadius;

		// round to four decimal places
		distance *= 10000.0d;
		double rounded = Math.floor(distance);
		// Rounds half up at the fourth decimal: 12.34565 becomes 123456.5, floor 123456, remainder
		// 0.5, so ceil gives 123457 and the method returns 12.3457.
		rounded = distance-rounded >= 0.5d ? Math.ceil(distance) : rounded;

		return rounded / 10000.0d;
	}
}
