/*
 * Applies a download result to a single view. Under MainCanvas.lock, and only while the view's
 * screen state is positive, a byte[] is decoded into the image of an ImageItem view, and a
 * ServiceException or other Throwable raises an alert. Two static helpers sit beside it: getImei
 * probes system properties for a device identifier, and extractHost takes the host part of an http
 * URL, which LocationTask uses for its X-Online-Host header.
 */
package unnamed;

public class ResultHandler5 implements ResultListener {

    private MainCanvas app;
    private Widget view;

    public ResultHandler5(MainCanvas app, Widget view) {
        super();        
        this.view = view;
        this.app = app;
    }

    public final void onResult(Object res) {
        synchronized (MainCanvas.lock) {
            if (view != null && view.screen != null && view.screen.getState() > 0) {
                if (res instanceof ServiceException) {
                    ServiceException se = (ServiceException) res;

                    MainCanvas.showAlert(se.getMessage(), IconCache.getIconById(52),
                                         0);
                } else if (res instanceof byte[]) {
                    final byte[] imageStream = (byte[]) res;

                    // Bytes that arrive for a view that is not an ImageItem are ignored.
                    if(view instanceof ImageItem) {
                        ImageItem imageItem = (ImageItem)view;
                        imageItem.setContent(IconCache.decodeImage(imageStream));
                    }
                } else if (res instanceof Throwable) {
                    Throwable t = (Throwable) res;

                    MainCanvas.showAlert(t.getMessage(), IconCache.getIconById(52),
                                         0);
                }
            }
        }
    }

    /**
     * Tries a fixed chain of platform and vendor-specific system properties in order, moving on
     * while the value is null, empty or the literal text "null". An exception ends the search with
     * the value found so far, and a null outcome becomes "", so callers never receive null.
     */
    public static String getImei(){
        String ret="";

        try{
            ret = System.getProperty("com.imei");
            if(ret == null || ret.equals("null") || ret.equals("")){
                ret = System.getProperty("phone.imei");
            }
            if(ret == null || ret.equals("null") || ret.equals("")){
                ret = System.getProperty("com.nokia.IMEI");
            }
            if(ret == null || ret.equals("null") || ret.equals("")){
                ret = System.getProperty("com.nokia.mid.imei");
            }
            if(ret == null || ret.equals("null") || ret.equals("")){
                ret = System.getProperty("com.nokia.mid.imei");
            }
            if(ret == null || ret.equals("null") || ret.equals("")){
                ret = System.getProperty("com.sonyericsson.imei");
            }
            if(ret == null || ret.equals("null") || ret.equals("")){
                ret = System.getProperty("IMEI");
            }
            if(ret == null || ret.equals("null") || ret.equals("")){
               ret = System.getProperty("com.motorola.IMEI");
            }
            if(ret == null || ret.equals("null") || ret.equals("")){
               ret = System.getProperty("com.samsung.imei");
            }
            if(ret == null || ret.equals("null") || ret.equals("")){
               ret = System.getProperty("com.siemens.imei");
            }
            if(ret == null || ret.equals("null") || ret.equals("")){
               ret = System.getProperty("imei");
            }
            if(ret == null || ret.equals("null") || ret.equals("")){
               ret = System.getProperty("IMEI");
            }
        }catch(Exception ex){
        }
        if(ret == null) {
        	ret = "";
        }
        return ret;
    }

    public static String extractHost(String url){
        //如果URL是以http://开头，取到第一个/的字符，以此作为DOMAIN
        if(url == null) return "";
        if (url.startsWith("http://")) {
            url = url.substring(7);
            int index = url.indexOf("/");
            if(index != -1) {
		        return url.substring(0,index);
            }
        }
        return url;
    }
        
    /** Creates a new instance of ResultHandler5 */
    public ResultHandler5() {
    }
       
}
