/*
 * Logs a user in over HTTP on its own thread by sending one XML document that carries a login
 * request and an upgrade check, with both credentials escaped. postXmlRequest encodes and posts
 * the document and returns a parsed XmlResponse or a message. run turns the response into a Vector
 * whose first element is a UserProfile or ServiceException and whose second is a status string,
 * Credentials or ServiceException. Any other outcome is retried on new threads while isChinaServer
 * is true, then replaced by NETWORK_FAILURE, and the listener hears it only if removeRequest
 * accepts this task's kind.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class LoginTask2 extends AbstractRpcTask
{
	private String username;
	private String password;

	private RequestDispatcher resultListener;
	/**
	 * Counts retries across threads that reuse this object; retries run while it is below 4, so up
	 * to five attempts are made.
	 */
	private int retryCount;

	public LoginTask2(String username, String password, RequestDispatcher dispatcher, int kind, ResultListener listener)
	{
		super(kind, listener);
		this.username = username;
		this.password = password;
		this.resultListener = dispatcher;
		this.retryCount = 0;
		// Each new task starts on the direct route; only retries switch networkOnly on.
		MainCanvas.networkOnly = false;
	}

	public final void run()
	{
		Object result = null;

		try
		{
			Object response;

			if ((response = postXmlRequest("<?xml version='1.0' ?>" + "<requests>" + "<request service='com:zalrano:service:security:SecurityService' method='login' version='1.1.0'><param name='username'><string>" + escapeXml(this.username) + "</string></param>" + "<param name='password'><string>" + escapeXml(this.password) + "</string></param>" + "<param name='client_preferences'>" + "<map>" + "<entry><string>default_thumbnail_size</string><string>48</string></entry>" + "<entry><string>default_mime_types</string><string>png</string></entry>" + "</map>" + "</param>" + "</request>" + "<request service='com:zalrano:service:upgrade:UpgradeService' method='hasUpgrade' version='1.1.0'></request>" + "</requests>")) instanceof XmlResponse)
			{
				XmlResponse response2;
				if ((response2 = (XmlResponse) response) == null)
					result = new ServiceException("NETWORK_FAILURE");
				else
				{
					// The response holds the login result followed by the upgrade check
					XmlNode root = response2.getRoot();
					Vector parts = new Vector(2);

					String loginStatus;
					Object successResult;
					// The first response holds the status at child(0) of its result, the base URL
					// at child(1) and a preference map at child(2); any exception while walking or
					// parsing these is caught below and counts as a failure.
					if ((loginStatus = root.child(0).child(0).child(0).text(0)).equals("SUCCESS"))
					{
						UrlConfig.defaultBase = root.child(0).child(0).child(1).child(0).text(0);

						UserProfile profile = new UserProfile();
						XmlNode prefs = root.child(0).child(0).child(2).child(0);
						// Each entry is matched by name and read from its first child only when
						// that child holds text; STATUS also needs that child to have children of
						// its own.
						for (int i = 0; i < prefs.childCount(); i++)
						{
							String key = prefs.child(i).name(0);

							if (key.equals("USER_ID") && prefs.child(i).childCount() > 0 && prefs.child(i).child(0).text(0) != null)
							{
								profile.setUserId(Long.parseLong(prefs.child(i).child(0).text(0)));
							}
							if (key.equals("DISPLAY_NAME") && prefs.child(i).childCount() > 0 && prefs.child(i).child(0).text(0) != null)
							{
								profile.setDisplayName(prefs.child(i).child(0).text(0));
							}
							if (key.equals("THUMBNAIL_URL") && prefs.child(i).childCount() > 0 && prefs.child(i).child(0).text(0) != null)
							{
								profile.setThumbnailUrl(prefs.child(i).child(0).text(0));
							}
							if (key.equals("STATUS") && prefs.child(i).childCount() > 0 && prefs.child(i).child(0).childCount() > 0 && prefs.child(i).child(0).text(0) != null)
							{
								profile.setStatus(prefs.child(i).child(0).text(0));
							}
							// Within CURRENT_LOCATION, LOCATION reads latitude, longitude and the
							// enabled flag from children 0, 1 and 2, and the flag is true only for
							// the exact text "TRUE".
							if (key.equals("CURRENT_LOCATION"))
							{
								TimedLocation timedLoc = new TimedLocation();
								XmlNode favNode = prefs.child(i).child(0);

								for (int j = 0; j < favNode.childCount(); j++)
								{
									String tag = favNode.child(j).name(0);

									if (tag.equals("DATETIME") && favNode.child(j).childCount() > 0 && favNode.child(j).child(0).text(0) != null)
									{
										timedLoc.setDatetime(Long.parseLong(favNode.child(j).child(0).text(0)));
									}
									if (tag.equals("LOCATION"))
									{
										GeoLocation geoLoc = new GeoLocation();
										geoLoc.setLatitude(Double.parseDouble(favNode.child(j).child(0).child(0).child(0).text(0)));
										geoLoc.setLongitude(Double.parseDouble(favNode.child(j).child(0).child(1).child(0).text(0)));
										geoLoc.setEnabled("TRUE".equals(favNode.child(j).child(0).child(2).child(0).text(0)));
										timedLoc.setLocation(geoLoc);
									}
								}
								profile.setCurrentLocation(timedLoc);
							}
						}
						successResult = profile;
					}
					else
						successResult = new ServiceException(loginStatus);
					// A failed login still fills the first slot, as a ServiceException carrying
					// the status, so the upgrade answer is always second.
					parts.addElement(successResult);

					String upgradeStatus;
					Object upgradeObj;
					if ((upgradeStatus = root.child(1).child(0).child(0).text(0)).equals("SUCCESS"))
					{
						upgradeObj = upgradeStatus;
						XmlNode upgradeNode = root.child(1).child(0);
						// With only a status child the upgrade slot holds the string "SUCCESS";
						// with more children it holds a Credentials whose user name field gets
						// VERSION and whose password field gets URL.
						if (upgradeNode.childCount() > 1)
						{
							Credentials upgradeInfo = new Credentials();
							for (int k = 0; k < upgradeNode.childCount(); k++)
							{
								String label = upgradeNode.child(k).name(0);

								if (label.equals("SIZE") && upgradeNode.child(k).childCount() > 0 && upgradeNode.child(k).child(0).childCount() > 0)
								{
									// Parsed only to validate the value
									Long.parseLong(upgradeNode.child(k).child(0).text(0));
								}
								if (label.equals("VERSION") && upgradeNode.child(k).childCount() > 0 && upgradeNode.child(k).child(0).childCount() > 0)
								{
									upgradeInfo.setUserName(upgradeNode.child(k).child(0).text(0));
								}
								if (label.equals("DESCRIPTION") && upgradeNode.child(k).childCount() > 0 && upgradeNode.child(k).child(0).childCount() > 0)
								{
									upgradeNode.child(k).child(0).text(0);
								}
								if (label.equals("URL") && upgradeNode.child(k).childCount() > 0 && upgradeNode.child(k).child(0).childCount() > 0)
								{
									upgradeInfo.setPassword(upgradeNode.child(k).child(0).text(0));
								}
								if (label.equals("REL_DATE") && upgradeNode.child(k).childCount() > 0 && upgradeNode.child(k).child(0).childCount() > 0)
								{
									upgradeNode.child(k).child(0).text(0);
								}
							}
							upgradeObj = upgradeInfo;
						}
					}
					else
						upgradeObj = new ServiceException(upgradeStatus);
					parts.addElement(upgradeObj);

					result = parts;
				}
			}
			// A string response, an error message or failure text, is not a Vector, so below it is
			// retried or replaced like any other failure.
			if (response instanceof String)
				result = response.toString();
		} catch (Throwable t)
		{
			result = t;
		}

		// new Thread(this) reruns the same object, so retryCount and the credentials carry over,
		// and the return keeps this attempt from notifying the listener.
		if (!(result instanceof Vector))
		{
			if (MainCanvas.isChinaServer() && this.retryCount < 4)
			{
				MainCanvas.networkOnly = true;
				this.retryCount++;
				new Thread(this).start();
				return;
			}
			result = new ServiceException("NETWORK_FAILURE");
		}

		if (this.resultListener.removeRequest(super.getKind()))
		{
			this.getListener().onResult(result);
		}
	}

	// Escapes characters that would otherwise alter the XML request
	private static String escapeXml(String value)
	{
		// A null value passes through and is concatenated as "null"; otherwise each special
		// character becomes an entity, so "a<b" is sent as "a&lt;b".
		if (value == null)
			return null;
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			if (ch == '&')
				out.append("&amp;");
			else if (ch == '<')
				out.append("&lt;");
			else if (ch == '>')
				out.append("&gt;");
			else if (ch == '\'')
				out.append("&apos;");
			else if (ch == '"')
				out.append("&quot;");
			else
				out.append(ch);
		}
		return out.toString();
	}

	/**
	 * Returns a parsed XmlResponse on success, a message string on an HTTP error in the "cn"
	 * region or on failure, and null for other non-200 answers; connection errors are swallowed
	 * and end in the NETWORK_FAILURE text.
	 */
	private static Object postXmlRequest(String xmlRequest)
	{
		HttpConnection conn = null;
		InputStream is = null;
		OutputStream os = null;

		try
		{
			byte[] body;

			// Encode the request as UTF-8
			if (xmlRequest != null && xmlRequest.length() != 0)
			{
				int pos = 0;
				int length = xmlRequest.length();
				// Each char takes at most three bytes in this encoding, so length * 3 always fits;
				// U+00E9 becomes 0xC3 0xA9, and surrogate halves are encoded one by one as three
				// bytes each.
				byte[] buffer = new byte[length * 3];

				for (int i = 0; i < length; i++)
				{
					char ch = xmlRequest.charAt(i);
					if ('\u0080' > ch)
					{
						buffer[pos++] = (byte) ch;
					}
					else if ('\u0800' > ch)
					{
						buffer[pos++] = (byte) (192 | ch >> 6);
						buffer[pos++] = (byte) (128 | ch & 63);
					}
					else
					{
						buffer[pos++] = (byte) (224 | ch >> 12);
						buffer[pos++] = (byte) (128 | (ch & 4032) >> 6);
						buffer[pos++] = (byte) (128 | ch & 63);
					}
				}

				byte[] encoded = new byte[pos];
				System.arraycopy(buffer, 0, encoded, 0, pos);
				body = encoded;
			}
			else
			{
				body = null;
			}

			if (MainCanvas.isNetworkOnly())
			{
				// On the networkOnly route the test server URL is prefixed and X-Online-Host names
				// the host of the service URL.
				conn = (HttpConnection) Connector.open(UrlConfig.testServerUrl + UrlConfig.serviceUrl);
				conn.setRequestProperty("X-Online-Host", UrlUtils.extractHost(UrlConfig.serviceUrl));
			}
			else
			{
				conn = (HttpConnection) Connector.open(UrlConfig.serviceUrl);
			}

			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("User-Agent", UrlConfig.userAgent);
			conn.setRequestProperty("Content-Type", "application/x-zalrano-xmlrpc");
			conn.setRequestProperty("Accept-Language", UrlConfig.clientVersion);
			conn.setRequestProperty("Content-Length", Integer.toString(body.length));
			os = conn.openOutputStream();
			os.write(body, 0, body.length);
			os.flush();
			int responseCode = conn.getResponseCode();

			if (responseCode != HttpConnection.HTTP_OK)
			{
				// In the "cn" region the message is English for locale "en-us" and Chinese
				// otherwise, and includes the status code.
				if (MainCanvas.serverRegion.equals("cn"))
				{
					if (MainCanvas.preferredLocale.equals("en-us"))
					{
						return "Server internal error, code[" + responseCode
								+ "], please try it later or contact to our support service.";
					}
					return "服务器内部错误，错误代码[" + responseCode + "]，请稍后再试或与联系技术支持服务。";
				}
				return null;
			}

			if ((is = conn.openInputStream()) == null)
			{
				return TextUtils.translate("|:NETWORK_FAILURE");
			}

			XmlParser parser = new XmlParser();
			try
			{
				parser.setInput(is, "UTF-8");
				parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);

				XmlResponse result = new XmlResponse();
				result.parse(parser);
				return result;
			}
			catch (Exception e)
			{
				// A parse failure is printed and falls through to the NETWORK_FAILURE text at the
				// end.
				e.printStackTrace();
			}
		}
		catch (ConnectionNotFoundException e)
		{
		}
		catch (SecurityException e)
		{
		}
		catch (IOException e)
		{
		}
		finally
		{
			// Input, output and connection are closed in that order; an IOException from a close
			// is ignored and skips the closes after it.
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (os != null)
				{
					os.close();
				}
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (IOException e)
			{
			}
		}

		return TextUtils.translate("|:NETWORK_FAILURE");
	}
}
