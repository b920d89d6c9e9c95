/*
 * Drives a camera viewfinder on the main canvas through a media Player and its VideoControl. The
 * constructor picks one of two modes from the platform name. startPreview creates and starts the
 * player, getSnapshot grabs a frame from the running preview, and stopCapture ends the preview. In
 * the flagged mode the player and control are kept and reused across previews; otherwise each stop
 * closes the player and the next preview builds a new one.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class VideoCapture
{

    public VideoCapture()
    {
        player = null;
        videoControl = null;
        nokia = false;
        // Nokia devices capture through "capture://image" and keep the player alive between previews
        if(MainCanvas.platformName != null && MainCanvas.platformName.toLowerCase().indexOf("nokia") != -1)
            nokia = true;
    }

    public final void reset()
    {
        // Drops references without closing the player, so the next startPreview creates a new one.
        player = null;
        videoControl = null;
    }

    public final Player getPlayer()
    {
        return player;
    }

    public final byte[] getSnapshot()
    {
        if(player != null)
            try
            {
                // A null encoding requests the device's default image format; out-of-memory and
                // other failures return null.
                return videoControl.getSnapshot(null);
            }
            catch(OutOfMemoryError outofmemoryerror)
            {
                System.gc();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        return null;
    }

    public final void stopCapture()
    {
        if(player != null)
            if(nokia)
            {
                // 400 is Player.STARTED, so only a running player is stopped; the player stays
                // realized for reuse.
                if(400 == player.getState())
                    try
                    {
                        player.stop();
                    }
                    catch(MediaException mediaexception)
                    {
                        mediaexception.printStackTrace();
                    }
                if(videoControl != null)
                    videoControl.setVisible(false);
            } else
            {
                player.close();
                player = null;
                videoControl = null;
            }
    }

    public final void startPreview(MainCanvas maincanvas, Rect rect)
    {
        if(player == null)
            try
            {
                if(nokia)
                    player = Manager.createPlayer("capture://image");
                else
                    player = Manager.createPlayer("capture://video");
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                try
                {
                    player = Manager.createPlayer("capture://video");
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
            }
        if(player != null)
            try
            {
                player.realize();
                ((Canvas)maincanvas).repaint();
                if(nokia)
                {
                    // In the flagged mode the control is fetched and bound once; otherwise a fresh
                    // control is bound on every call.
                    if(videoControl == null)
                    {
                        videoControl = (VideoControl)((Controllable)player).getControl("VideoControl");
                        // Mode 1 is VideoControl.USE_DIRECT_VIDEO, which draws the video directly
                        // onto the canvas.
                        videoControl.initDisplayMode(1, maincanvas);
                    }
                } else
                {
                    videoControl = (VideoControl)((Controllable)player).getControl("VideoControl");
                    videoControl.initDisplayMode(1, maincanvas);
                }
                if(videoControl != null)
                {
                    videoControl.setVisible(true);
                    // Size and position are set before start in the default mode but after start
                    // in the flagged mode.
                    if(!nokia)
                    {
                        videoControl.setDisplaySize(rect.width, rect.height);
                        videoControl.setDisplayLocation(rect.left, rect.top);
                    }
                    player.start();
                    if(nokia)
                    {
                        videoControl.setDisplaySize(rect.width, rect.height);
                        videoControl.setDisplayLocation(rect.left, rect.top);
                    }
                }
            }
            catch(MediaException mediaexception)
            {
                mediaexception.printStackTrace();
            }
            catch(SecurityException securityexception)
            {
                // A refused camera permission stops capture, which in the default mode also closes
                // and clears the player.
                stopCapture();
            }
            catch(OutOfMemoryError outofmemoryerror)
            {
                System.gc();
            }
    }

    private Player player;
    private VideoControl videoControl;
    private boolean nokia;
}
