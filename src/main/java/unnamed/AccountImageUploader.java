/*
 * Uploads an account image as a two-part multipart/related POST: an XML call to setAccountImage
 * that refers to the image by content ID, followed by the raw image bytes. run builds the XML part
 * with buildRequestBody, sends it with the image through postMultipart, and turns the parsed reply
 * into either the string SUCCESS or an exception. The boundary field is read by both the body text
 * and the HTTP headers, so one value frames the whole request. The outcome reaches the listener
 * only when the dispatcher's removeRequest for this task's kind returns true.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AccountImageUploader extends AbstractRpcTask {
  private long userId;
  private byte[] imageData;
  private String mimeType;
  private boolean useMimeType;
  /**
   * Read by buildRequestBody for the part delimiters and by postMultipart for the Content-Type
   * header and the closing trailer, so all three always agree.
   */
  private String boundary = "ExampleJ2MEClient";
  private RequestDispatcher callback;

  public AccountImageUploader(long userId, byte[] imageData, String mimeType, boolean useMimeType,
      RequestDispatcher callback, int kind, ResultListener listener) {
    super(kind, listener);
    this.userId = userId;
    this.imageData = imageData;
    this.mimeType = mimeType;
    this.useMimeType = useMimeType;
    this.callback = callback;
  }

  public final void run() {
    Object result = null;

    try {
      XmlResponse response;
      // The spellings jpg, JPG and JPEG are rewritten to jpeg, so jpg yields image/jpeg while png
      // passes through as image/png; the rewrite is stored back into the field. With useMimeType
      // false, image/jpeg is sent whatever mimeType holds.
      if (this.useMimeType) {
        if (this.mimeType.equals("jpg") || this.mimeType.equals("JPG") || this.mimeType
            .equals("JPEG")) {
          this.mimeType = "jpeg";
        }

        String contentType = new StringBuffer().append("image/").append(this.mimeType).toString();
        response = this.postMultipart(this.buildRequestBody(contentType), this.imageData);
      } else {
        response = this.postMultipart(this.buildRequestBody("image/jpeg"), this.imageData);
      }

      // A null reply stands for every failure postMultipart absorbs: no connection, a security
      // refusal, an I/O error, a status other than 200 or an unparsable body.
      if (response == null) {
        result = new ServiceException("remote xml rpc communication error");
      } else {
        TagNode root;
        String status;
        // The status is the first text of the reply's root element; any value other than SUCCESS
        // becomes the exception message.
        if ((status = (root = response.getRoot()).getText(0)).equals("SUCCESS")) {
          result = "SUCCESS";
        } else {
          result = new ServiceException(status);
        }
      }
    } catch (Throwable x) {
      // Any throwable, runtime errors included, becomes the result instead of escaping the thread,
      // so the listener still gets one value.
      result = x;
    }

    // When removeRequest returns false the result is dropped and the listener is not called.
    if (this.callback.removeRequest(super.getKind())) {
      this.getListener().onResult(result);
    }

  }

  /**
   * The text ends with the binary part's headers and a blank line, so the image bytes must follow
   * it directly; the Include element with cid:1 points at that part through its Content-ID <1>.
   */
  private String buildRequestBody(String contentType) {
    StringBuffer sb;
    (sb = new StringBuffer()).append("MIME-Version: 1.0\r\n\r\n");
    sb.append(new StringBuffer().append("--").append(this.boundary).append("\r\n").toString());
    sb.append("Content-Type: application/xop+xml\r\n\r\n");
    sb.append("<?xml version='1.0' ?>");
    sb.append(
        "<request service='com:zalrano:service:user:UserService' method='setAccountImage' version='1.1.0'>");
    sb.append(new StringBuffer().append("<param name='userid'><long>").append(this.userId)
        .append("</long></param>").toString());
    sb.append(new StringBuffer().append("<param name='mimetype'><string>").append(contentType)
        .append("</string></param>").toString());
    sb.append("<param name='image'><bytes>");
    sb.append("<Include href=\"cid:1\"/>");
    sb.append("</bytes></param>");
    sb.append("</request>\r\n\r\n");
    sb.append(new StringBuffer().append("--").append(this.boundary).append("\r\n").toString());
    sb.append("Content-Type: application/octet-stream\r\n");
    sb.append("Content-Transfer-Encoding: binary\r\n");
    sb.append("Content-ID: <1>\r\n\r\n");
    return sb.toString();
  }

  /**
   * Returns the parsed reply only for an HTTP 200 whose body parses; every other outcome returns
   * null after the streams and connection are closed.
   */
  private XmlResponse postMultipart(String header, byte[] imageBytes) {
    HttpConnection connection = null;
    InputStream inputStream = null;
    OutputStream outputStream = null;

    try {
      // Encode the multipart header as UTF-8
      int count = 0;
      byte[] headerBytes;
      if (header != null && header.length() != 0) {
        int length = header.length();
        // Each char takes at most three bytes in UTF-8, so length * 3 always suffices; count ends
        // as the real size, and only that many bytes are copied out.
        byte[] buffer = new byte[length * 3];

        for (int i = 0; i < length; i++) {
          char ch = header.charAt(i);
          // One, two or three bytes per char by range; for example é (U+00E9) becomes 0xC3 0xA9,
          // from 0xE9 >> 6 | 0xC0 and 0xE9 & 0x3F | 0x80.
          if ('\u0080' > ch) {
            buffer[count++] = (byte) ch;
          } else if ('\u0800' > ch) {
            buffer[count++] = (byte) (ch >> 6 | 0xc0);
            buffer[count++] = (byte) (ch & 0x3f | 0x80);
          } else {
            buffer[count++] = (byte) (ch >> 12 | 0xe0);
            buffer[count++] = (byte) ((ch & 0xfc0) >> 6 | 0x80);
            buffer[count++] = (byte) (ch & 0x3f | 0x80);
          }
        }

        headerBytes = new byte[count];
        System.arraycopy(buffer, 0, headerBytes, 0, count);
      } else {
        headerBytes = null;
      }

      // When isNetworkOnly is true the request is opened on testServerUrl with serviceUrl
      // appended, and the host taken from serviceUrl is sent in X-Online-Host.
      if (MainCanvas.isNetworkOnly()) {
        (connection = (HttpConnection) Connector.open(new StringBuffer().append(UrlConfig.testServerUrl).append(UrlConfig.serviceUrl).toString())).setRequestProperty("X-Online-Host", ResultHandler5.extractHost(UrlConfig.serviceUrl));
      } else {
        connection = (HttpConnection) Connector.open(UrlConfig.serviceUrl);
      }

      connection.setRequestMethod("POST");
      connection.setRequestProperty("User-Agent", UrlConfig.userAgent);
      connection.setRequestProperty("Content-Type", new StringBuffer().append("Multipart/Related;boundary=").append(this.boundary).toString());
      connection.setRequestProperty("Accept-Language", UrlConfig.clientVersion);
      byte[] trailer = new StringBuffer().append("\r\n--").append(this.boundary).append("--").toString().getBytes();
      // The length covers header, image and trailer; a 300-byte header, a 10,000-byte image and
      // the 23-byte trailer (four framing chars, the 17-char boundary, two dashes) give 10,323.
      connection.setRequestProperty("Content-Length", Integer.toString(count + imageBytes.length + trailer.length));
      // The authorization header is sent only when a token is set, wrapped as token="...".
      if (UrlConfig.defaultBase != null) {
        connection.setRequestProperty("X-Zalrano-Authorization", new StringBuffer().append("GSAPI ,token=\"").append(UrlConfig.defaultBase).append("\"").toString());
      }

      (outputStream = connection.openOutputStream()).write(headerBytes, 0, headerBytes.length);
      outputStream.write(imageBytes);
      outputStream.write(trailer);
      outputStream.flush();
      // Any status other than 200 skips reading and falls through to return null.
      if (connection.getResponseCode() == 200) {
        if ((inputStream = connection.openInputStream()) != null) {
          XmlParser parser = new XmlParser();

          try {
            parser.setInput(inputStream, "UTF-8");
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
            XmlResponse response = new XmlResponse();
            response.parse(parser);
            return response;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (ConnectionNotFoundException e) {
    } catch (SecurityException e) {
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }

        if (outputStream != null) {
          outputStream.close();
        }

        if (connection != null) {
          connection.close();
        }
      } catch (IOException e) {
      }

    }

    return null;
  }
}
