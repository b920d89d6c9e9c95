/*
 * Registers a display name with an auth code over an HTTP GET and reports a two-element Vector of
 * response values on success. run calls fetchXml, then maps the first response value: "0" gives
 * the Vector, "1" and "2" give translated message strings, and any other value gives a plain
 * Exception. A failure may be retried by restarting the same task on a new thread, with retryCount
 * and MainCanvas.networkOnly as state shared across attempts. The last failure becomes a
 * NETWORK_FAILURE ServiceException unless it is one of the two message strings.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class FetchAuthTask extends AbstractRpcTask
{

	private String name;
	private String authCode;
	private RequestDispatcher callback;
	/**
	 * Counts attempts beyond the first; it lives on the instance because every retry reuses this
	 * same object.
	 */
	private int retryCount;

	public FetchAuthTask(String name, String authCode, RequestDispatcher callback, int operation, ResultListener task)
	{
		super(operation, task);
		this.name = name;
		this.authCode = authCode;
		this.callback = callback;
		retryCount = 0;
		// Each new task clears networkOnly; a retry sets it back to true.
		MainCanvas.networkOnly = false;
	}
    
	public final void run()
	{
		Object outs = null;
		try
		{
			XmlResponse result = fetchXml(name, authCode);
			if (result == null)
			{
				outs = new ServiceException("remote xml rpc communication error");
			} else
			{
				XmlNode params = result.getRoot();
				String code = params.b(0).c(0);
				if (code.equals("0"))
				{
					Vector ret = new Vector(1);
					ret.addElement(params.b(1).c(0));
					ret.addElement(params.b(2).c(0));
					outs = ret;
				} else
				{
					if (code.equals("1"))
					{
						outs = TextUtils.translate("|:vcode_fail");
					} else
					{
						if (code.equals("2"))
						{
							outs = TextUtils.translate("|:register_fail");
						} else
						{
							outs = new Exception();
						}
					}
				}
			}
		}
		catch (Throwable t)
		{
			outs = t;
		}
		// Any result other than a Vector is a failure. While MainCanvas.isChinaServer() allows it, the
		// task reruns itself on a new thread, up to 4 more times, and reports nothing this time.
		if (!(outs instanceof Vector))
		{
			if (MainCanvas.isChinaServer() && retryCount < 4)
			{
				MainCanvas.networkOnly = true;
				retryCount++;

				// The same instance is restarted, so retryCount carries over: the first run plus
				// at most four retries, five attempts in all, and only the last one reports.
				new Thread(this).start();
				return;
			}
			// The two translated message strings pass through unchanged; any other failure,
			// including a caught Throwable or the plain Exception, is replaced here.
			if (!(outs.equals(TextUtils.translate("|:vcode_fail")) || outs.equals(TextUtils.translate("|:register_fail"))))
			{
				outs = new ServiceException("NETWORK_FAILURE");
			}
		}
		if (callback.removeRequest(getKind()))
			getListener().onResult(outs);
	}

	/**
	 * Returns the parsed response, or null when the status is not 200, when a connection, security
	 * or I/O error is caught, or when parsing throws; the finally block closes the stream and
	 * connection on every path, including the early returns.
	 */
	private static XmlResponse fetchXml(String username, String authCode)
	{
		HttpConnection connection = null;
		InputStream stream = null;
		XmlResponse object = null;
		try
		{
			String sUrl = "";
			// The imei parameter is appended only when MainCanvas.deviceInfo is not empty;
			// otherwise the two URLs are the same.
			if (MainCanvas.deviceInfo.equals(""))
			{
				sUrl = new StringBuffer().append("http://wap.geonet.example/interface/virtualreg.php?").append("authcode=").append(UrlEncoder.encodeValue(authCode)).append("&").append("dispname=").
						append(UrlEncoder.encodeValue(username)).toString();
			} else
			// 已取得imei,直接附上imei
			{
				sUrl = new StringBuffer().append("http://wap.geonet.example/interface/virtualreg.php?").append("authcode=").append(UrlEncoder.encodeValue(authCode)).append("&").append("dispname=").
						append(UrlEncoder.encodeValue(username)).append("&").append("imei=").append(MainCanvas.deviceInfo).toString();
			}
			// The whole URL, whose values were already encoded one by one, is encoded again as
			// UTF-8 before the connection is opened.
			String sUrlE = UrlEncoder.encode(sUrl, "UTF-8");
			connection = (HttpConnection) Connector.open(sUrlE);
			connection.setRequestMethod("GET");
			int code = connection.getResponseCode();
			if (code != 200)
			{
				return null;
			} else
			{
				stream = ((InputConnection) connection).openInputStream();
			}
			if (stream != null)
			{
				XmlParser parser = new XmlParser();
				try
				{
					parser.a(stream, "UTF-8");
					parser.a("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
					XmlResponse tmp = new XmlResponse();
					tmp.parse(parser);
					object = tmp;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			} else
			{
				return null;
			}
		}
		// on these failures null is returned
		catch (ConnectionNotFoundException cnfe)
		{
		} catch (SecurityException se)
		{
		} catch (IOException ioe)
		{
		}		
		finally
		{

			try
			{

				if (stream != null)
				{
					stream.close();
				}
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (IOException ioex) {}
		}
		return object;

	}
}
