/*
 * Creates a place on the server in up to three XML calls and reports the outcome to a listener.
 * run sends createPlace with name, tags, description, optional community ID and creator, reads the
 * new place ID from the reply, then posts a createMediaAsset request either through RpcUtil.post
 * or as a multipart body carrying imageBytes via postMultipart. After a successful media step it
 * sends setPermissions unless MainCanvas.isOptionFlag7() is true; after a failed one it sends
 * deletePlace and reports an error. Every path, thrown errors included, leaves exactly one result,
 * which reaches the listener only when removeRequest for this task's kind returns true.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PlaceCreator extends AbstractRpcTask {
  private long userId;
  private String placeName;
  private byte[] imageBytes;
  private String description;
  private String tags;
  private boolean hasImage;
  private String imageType;
  private String communityId;
  private RequestDispatcher callback;
  /**
   * Shared by buildMediaRequest's part delimiters and postMultipart's Content-Type header and
   * trailer, so changing it keeps the body and headers in step.
   */
  private String boundary = "ExampleJ2MEClient";

  public PlaceCreator(long userId, String placeName, byte[] imageBytes, String description, String tags,
      boolean hasImage, String imageType, String communityId, RequestDispatcher callback, int kind,
      ResultListener listener) {
    super(kind, listener);
    this.userId = userId;
    this.placeName = placeName;
    this.description = description;
    this.tags = tags;
    this.imageBytes = imageBytes;
    this.hasImage = hasImage;
    this.imageType = imageType;
    this.communityId = communityId;
    this.callback = callback;
  }

  public final void run() {
    Object result = null;

    try {
      // One client instance sends the createPlace, setPermissions and deletePlace calls; the media
      // step goes through RpcUtil.post or postMultipart instead.
      XmlRpcClient rpcClient = new XmlRpcClient();
      long userId = this.userId;
      String placeName = this.placeName;
      String description = this.description;
      String tags = this.tags;
      String communityId = this.communityId;
      StringBuffer request;
      (request = new StringBuffer()).append("<?xml version='1.0' ?>");
      request.append(
          "<request service='com:zalrano:service:place:PlaceService' method='createPlace' version='1.1.0'>");
      request.append("<param name='place'>");
      request.append("<struct type='com:zalrano:service:library:Place'>");
      request.append("<field name='PLACE_SUMMARY'>");
      request.append("<struct type='com:zalrano:service:library:PlaceSummary'>");
      request.append("<field name='NAME'><string>");
      // Name, tags and description pass through escapeXml; a null name stays null, and
      // StringBuffer.append writes it as the text null.
      request.append(escapeXml(placeName));
      request.append("</string></field></struct></field>");
      // A null tags value becomes empty, so the TAGS list still holds one string element, empty in
      // that case.
      if (tags == null) {
        tags = "";
      }

      request.append(new StringBuffer().append("<field name='TAGS'><list><string>").append(escapeXml(tags))
          .append("</string></list></field>").toString());
      request.append("<field name='CATEGORY'>NONE</field>");
      if (description == null) {
        description = "";
      }

      request.append(new StringBuffer()
          .append("<field name='DESCRIPTION'><string>").append(escapeXml(description)).append("</string></field>")
          .toString());
      request.append("<field name='PERMISSIONS'>PUBLIC</field>");
      // META_DATA with a COMMUNITY_ID entry is added only for a non-null, non-empty ID, and the ID
      // is inserted as given.
      if (communityId != null && !communityId.equals("")) {
        request.append(
            new StringBuffer().append("<field name='META_DATA'><map><entry><string>COMMUNITY_ID</string><string>")
                .append(communityId)
                .append("</string></entry></map></field>").toString());
      }

      request.append("<field name='CREATOR_SUMMARY'>");
      request.append("<struct type='com:zalrano:service:library:UserSummary'>");
      request.append("<field name='USER_ID'><long>");
      request.append(userId);
      request.append("</long></field></struct></field></struct></param></request>");
      XmlResponse createResponse;
      if ((createResponse = rpcClient.post(request.toString())) == null) {
        result = new ServiceException("remote xml rpc communication error");
      } else {
        XmlNode createRoot;
        // The status sits at the root's first child's first child; anything but SUCCESS gives the
        // generic creation error and no further call is made.
        if ((createRoot = createResponse.getRoot()).getChild(0).getChild(0).getText(0).equals("SUCCESS")) {
          // The new place ID is the text seven getChild steps below the root, taking the second
          // child at the second step; a non-numeric value throws NumberFormatException, which the
          // outer catch turns into the result.
          long placeId = Long.parseLong(createRoot.getChild(0).getChild(1).getChild(0).getChild(0).getChild(0)
              .getChild(0).getChild(0).getText(0));
          XmlResponse mediaResponse;
          // With hasImage true the media request goes through RpcUtil.post using the stored image
          // type; with it false it goes through postMultipart as image/jpeg together with
          // imageBytes.
          if (this.hasImage) {
            // The spellings jpg, JPG and JPEG become jpeg, and the change is stored in the field;
            // other values such as png pass through unchanged.
            if (this.imageType.equals("jpg") || this.imageType.equals("JPG") || this.imageType
                .equals("JPEG")) {
              this.imageType = "jpeg";
            }

            mediaResponse = RpcUtil.post(this
                .buildMediaRequest(placeId, new StringBuffer().append("image/").append(this.imageType)
                    .toString()));
          } else {
            mediaResponse = this.postMultipart(this.buildMediaRequest(placeId, "image/jpeg"), this.imageBytes);
          }

          // A null media reply is reported as a communication error, and no deletePlace is sent on
          // this path.
          if (mediaResponse == null) {
            result = new ServiceException("remote xml rpc communication error");
          } else {
            TagNode mediaRoot;
            String mediaStatus;

            if ((mediaStatus = (mediaRoot = mediaResponse.getRoot()).getText(0)).equals("SUCCESS")) {
              // With isOptionFlag7 true the permission step is skipped and SUCCESS is reported at
              // once.
              if (MainCanvas.isOptionFlag7()) {
                result = "SUCCESS";
              } else {
                long ownerId = this.userId;
                // The value comes from VisibilityLevels.friendsLevel and is placed inside the
                // permissions param as is, without the typed wrapper used for userid and placeid.
                String permissions = VisibilityLevels.friendsLevel;
                StringBuffer permissionRequest;
                (permissionRequest = new StringBuffer()).append("<?xml version='1.0' ?>");
                permissionRequest.append(
                    "<request service='com:zalrano:service:place:PlaceService' method='setPermissions' version='1.1.0'>");
                permissionRequest.append(new StringBuffer().append("<param name='userid'><long>").append(ownerId)
                    .append("</long></param>").toString());
                permissionRequest.append(new StringBuffer().append("<param name='placeid'><long>").append(placeId)
                    .append("</long></param>").toString());
                permissionRequest.append(new StringBuffer().append("<param name='permissions'>").append(permissions)
                    .append("</param></request>").toString());
                XmlResponse permissionResponse;
                // Reaching this point means the place and its media step both succeeded, so a null
                // reply here reports a communication error for the permission step alone.
                if ((permissionResponse = rpcClient.post(permissionRequest.toString())) == null) {
                  result = new ServiceException("remote xml rpc communication error");
                } else {
                  TagNode permissionRoot;
                  String permissionStatus;
                  if ((permissionStatus = (permissionRoot = permissionResponse.getRoot()).getText(0))
                      .equals("SUCCESS")) {
                    result = "SUCCESS";
                  } else {
                    result = new ServiceException(permissionStatus);
                  }
                }
              }
            } else {
              // The error result is set before the cleanup call, and the deletePlace reply is
              // never inspected, so the caller sees this error whether or not the removal worked.
              result = new ServiceException("Place creation error, please try it later");
              long ownerId = this.userId;
              // Remove the place again when the media upload failed
              StringBuffer deleteRequest;
              (deleteRequest = new StringBuffer()).append("<?xml version='1.0' ?>");
              deleteRequest.append(
                  "<request service='com:zalrano:service:place:PlaceService' method='deletePlace' version='1.1.0'>");
              deleteRequest.append(new StringBuffer().append("<param name='userid'><long>").append(ownerId)
                  .append("</long></param>").toString());
              deleteRequest.append(new StringBuffer().append("<param name='placeid'><long>").append(placeId)
                  .append("</long></param></request>").toString());
              rpcClient.post(deleteRequest.toString());
            }
          }
        } else {
          // Reached when createPlace replied with a status other than SUCCESS; no media,
          // permission or delete call follows.
          result = new ServiceException("Place creation error, please try it later");
        }
      }
    } catch (Throwable x) {
      result = x;
    }
    // When removeRequest returns false the result is dropped and the listener is not called.
    if (this.callback.removeRequest(super.getKind())) {
      this.getListener().onResult(result);
    }
  }

  // Escapes characters that would break the XML request when placed in element text
  private static String escapeXml(String text) {
    // A null input is returned unchanged rather than turned into an empty string.
    if (text == null) {
      return text;
    }
    // Escapes only &, < and >, which is enough for element text. "a<b" becomes "a&lt;b".
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch == '&') {
        sb.append("&amp;");
      } else if (ch == '<') {
        sb.append("&lt;");
      } else if (ch == '>') {
        sb.append("&gt;");
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Same two-part layout as the account image body, here calling createMediaAsset for placeId; the
   * caller must write the media bytes directly after the returned text, which the Include element
   * with cid:1 refers to through Content-ID <1>.
   */
  private String buildMediaRequest(long placeId, String mimeType) {
    StringBuffer sb;
    (sb = new StringBuffer()).append("MIME-Version: 1.0\r\n\r\n");
    sb.append(new StringBuffer().append("--").append(this.boundary).append("\r\n").toString());
    sb.append("Content-Type: application/xop+xml\r\n\r\n");
    sb.append("<?xml version='1.0' ?>");
    sb.append(
        "<request service='com:zalrano:service:place:PlaceService' method='createMediaAsset' version='1.1.0'>");
    sb.append(new StringBuffer().append("<param name='placeid'><long>").append(placeId)
        .append("</long></param>").toString());
    sb.append(
        new StringBuffer().append("<param name='mimetype'><string>").append(mimeType).append("</string></param>")
            .toString());
    sb.append("<param name='media'><bytes>");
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
   * Returns the parsed reply only for an HTTP 200 whose body parses; connection, security and I/O
   * failures, other status codes and parse errors all give null after the streams and connection
   * are closed.
   */
  private XmlResponse postMultipart(String xml, byte[] body) {
    HttpConnection connection = null;
    InputStream inputStream = null;
    OutputStream outputStream = null;

    try {
      // Encode the multipart header as UTF-8
      int count = 0;
      byte[] data;
      if (xml != null && xml.length() != 0) {
        int length = xml.length();
        // Each char takes at most three bytes in UTF-8, so length * 3 always suffices; count ends
        // as the real size, and only that many bytes are copied into data.
        byte[] byteArray = new byte[length * 3];

        for (int i = 0; i < length; i++) {
          char charAt = xml.charAt(i);

          // One, two or three bytes per char by range: < (0x3C) stays one byte, ß (U+00DF) becomes
          // 0xC3 0x9F, and € (U+20AC) becomes 0xE2 0x82 0xAC, with the middle byte from (0x20AC &
          // 0xFC0) >> 6 | 0x80.
          if ('\u0080' > charAt) {
            byteArray[count++] = (byte) charAt;
          } else if ('\u0800' > charAt) {
            byteArray[count++] = (byte) (charAt >> 6 | 0xc0);
            byteArray[count++] = (byte) (charAt & 0x3f | 0x80);
          } else {
            byteArray[count++] = (byte) (charAt >> 12 | 0xe0);
            byteArray[count++] = (byte) ((charAt & 0xfc0) >> 6 | 0x80);
            byteArray[count++] = (byte) (charAt & 0x3f | 0x80);
          }
        }

        data = new byte[count];
        System.arraycopy(byteArray, 0, data, 0, count);
      } else {
        data = null;
      }

      // When isNetworkOnly is true the request is opened on testServerUrl with serviceUrl
      // appended, and the host taken from serviceUrl is sent in X-Online-Host.
      if (MainCanvas.isNetworkOnly()) {
        (connection = (HttpConnection) Connector
            .open(
                new StringBuffer().append(UrlConfig.testServerUrl).append(UrlConfig.serviceUrl).toString()))
            .setRequestProperty("X-Online-Host", ResultHandler5.extractHost(UrlConfig.serviceUrl));
      } else {
        connection = (HttpConnection) Connector.open(UrlConfig.serviceUrl);
      }
      connection.setRequestMethod("POST");
      connection.setRequestProperty("User-Agent", UrlConfig.userAgent);
      connection.setRequestProperty("Content-Type",
          new StringBuffer().append("Multipart/Related;boundary=").append(this.boundary)
              .toString());
      connection.setRequestProperty("Accept-Language", UrlConfig.clientVersion);
      // Unlike the account image uploader, this request also asks for keep-alive and accepts any
      // response type.
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Accept", "*/*");
      byte[] trailer = new StringBuffer().append("\r\n--").append(this.boundary).append("--").toString().getBytes();
      // The length covers header, media and trailer; a 400-byte header, a 10,000-byte image and
      // the 23-byte trailer (four framing chars, the 17-char boundary, two dashes) give 10,423.
      connection.setRequestProperty("Content-Length", Integer.toString(data.length + body.length + trailer.length));
      // The authorization header is sent only when a token is set, wrapped as token="...".
      if (UrlConfig.defaultBase != null) {
        connection.setRequestProperty("X-Zalrano-Authorization",
            new StringBuffer().append("GSAPI ,token=\"").append(UrlConfig.defaultBase).append("\"")
                .toString());
      }

      (outputStream = connection.openOutputStream()).write(data, 0, data.length);
      outputStream.write(body);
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
