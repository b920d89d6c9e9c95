/*
 * Fetches the details of one place from a remote XML service and hands the outcome to a listener.
 * run() builds an XML request that carries placeId and sends it with XmlRpcClient.post. On a
 * SUCCESS status it reads the reply tree by fixed child positions into a ResponseHolder. A null
 * reply or any other status becomes an ErrorResult. Any throwable raised while building, sending
 * or parsing becomes the result itself. The taskKey and listener stay with BaseTask and are read
 * back through getKind and getListener. The listener is called only when session.removeRequest
 * accepts that key, so the session decides whether anyone hears about this request.
 */
package unnamed;

/** 
 * Retrieves details about a place
 *
 */
public final class PlaceFetchTask extends BaseTask 
{
  /**
   * Place key, written verbatim as decimal text into the long param of the request, so negative
   * ids are sent with their minus sign.
   */
  private long placeId;
  /**
   * Session that tracks this request by its task key; its removeRequest answer decides whether the
   * listener is called after run() finishes.
   */
  private RequestGate session;

  /**
   * Creates a task that's possible to cancel and provides an instruction to
   * the given status listener.
   */
  public PlaceFetchTask(final long placeId, final RequestGate session, final int taskKey, final ResultListener callback) {
    // BaseTask holds the key and listener; run() reads them back later through getKind and
    // getListener rather than through fields of this class.
    super(taskKey, callback);

    this.placeId = placeId;
    this.session = session;
  }

  /**
   * Requests the details of the place and passes the parsed place or the
   * error to the listener.
   */
  public final void run()
  {
    // Each branch below assigns this, so the listener receives exactly one of three things: a
    // ResponseHolder, an ErrorResult, or a Throwable.
    Object result = null;

    // Every step of the parse sits inside this try. A missing child, an absent attribute or a
    // NumberFormatException from parseLong or parseDouble ends the whole walk. The partly filled
    // holder is then dropped, and the throwable becomes the result.
    try {
      // posts raw XML and reads the response back as XML
      new XmlRpcClient();

      final long looking_for_place = this.placeId;

      final XmlRpcResponse rsp;
      StringBuffer rpl;
      (rpl = new StringBuffer()).append("<?xml version='1.0' ?>");
      rpl.append("<request service='com:zalrano:service:place:PlaceService' method='getPlace' version='1.1.0'>");
      // The id goes in by plain string concatenation; for example, placeId 42 yields <param
      // name='id'><long>42</long></param>.
      rpl.append("<param name='id'><long>" + looking_for_place + "</long></param>");
      rpl.append("</request>");

      // A null reply from post is treated as a transport failure and reported with a fixed
      // message; the status of a reply is checked only when the reply is not null.
      if ((rsp = XmlRpcClient.post(rpl.toString())) == null) {
        result = new ErrorResult("remote xml rpc communication error");
      } else if (rsp.getRoot().getChild(0).getChild(0).getText(0).equals("SUCCESS")) {
        // The holder gets only the parts whose entry types appear below; any type missing from the
        // reply leaves that part of the holder as the holder's default.
        ResponseHolder to_place_details = new ResponseHolder();

        // Entries live under root child 0, child 1, child 0. Each entry's first attribute names
        // its type, and its child 0 holds either plain text or a list of typed fields. Every
        // access walks the path again from the root, so a change to the layout has to be made in
        // every expression.
        for (int i = 0; i < ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChildCount(); i++) {
          String to_place_detail_type = ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getAttribute(0);

          // In a summary, each field's type is its first attribute, and its value is the first
          // text of the field's child 0.
          if (to_place_detail_type.equals("PLACE_SUMMARY")) {
            LastKnownPlace to_place_record = new LastKnownPlace();

            for (int j = 0; j < ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount(); j++) {
              String to_place_field_type = ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getAttribute(0);

              if (to_place_field_type.equals("ID")) {
                // ID must be numeric text for Long.parseLong. Empty text or text like 12a throws,
                // and that ends the whole fetch in the catch below.
                to_place_record.setUserId(Long.parseLong(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
              }
              // Text fields are set only when the value node has children and its first text is
              // not null; otherwise the setter is skipped and the record keeps its default.
              if (to_place_field_type.equals("NAME") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0) {
                if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null) {
                  to_place_record.setUserName(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0));
                }
              }
              if (to_place_field_type.equals("THUMBNAIL_URL") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0) {
                if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null) {
                  to_place_record.setAvatarUrl(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0));
                }
              }
              // The LOCATION value holds three nodes in order: latitude, longitude, verified. Each
              // one's text sits at its child 0. Verified is true only for exactly TRUE, so true or
              // 1 gives false.
              if (to_place_field_type.equals("LOCATION")) {
                GeoLocation location;
                (location = new GeoLocation()).setLatitude(Double.parseDouble(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChild(0).getChild(0).getText(0)));
                location.setLongitude(Double.parseDouble(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChild(1).getChild(0).getText(0)));
                location.setVerified("TRUE".equals(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChild(2).getChild(0).getText(0)));
                to_place_record.setLocation(location);
              }
            }

            // Each PLACE_SUMMARY entry builds a fresh record and passes it to setAccount only
            // after all of its fields are read.
            to_place_details.setAccount(to_place_record);
          }

          // CREATOR_SUMMARY uses the same field layout as the place summary but fills a
          // UserSummary keyed by USER_ID and DISPLAY_NAME.
          if (to_place_detail_type.equals("CREATOR_SUMMARY")) {
            UserSummary to_place_record = new UserSummary();

            for (int j = 0; j < ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount(); j++) {
              String to_place_field_type = ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getAttribute(0);

              if (to_place_field_type.equals("USER_ID")) {
                to_place_record.setUserId(Long.parseLong(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
              }
              if (to_place_field_type.equals("DISPLAY_NAME") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0) {
                if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null) {
                  to_place_record.setDisplayName(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0));
                }
              }
              if (to_place_field_type.equals("STATUS") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0) {
                if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null) {
                  to_place_record.setStatus(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0));
                }
              }
              if (to_place_field_type.equals("THUMBNAIL_URL") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0) {
                if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null) {
                  to_place_record.setThumbnailUrl(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0));
                }
              }
              // CURRENT_LOCATION adds one more level. Its value node holds typed children, and
              // each LOCATION child keeps latitude, longitude and verified under its own child 0.
              // That is one step deeper than the LOCATION field of PLACE_SUMMARY.
              if (to_place_field_type.equals("CURRENT_LOCATION")) {
                LocationList locations = new LocationList();
                for (int k = 0; k < ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount(); k++) {
                  String to_place_field_location_type = ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getAttribute(0);

                  if (to_place_field_location_type.equals("LOCATION")) {
                    GeoLocation location;
                    (location = new GeoLocation()).setLatitude(Double.parseDouble(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getChild(
                        0).getChild(0).getChild(0).getText(0)));
                    location.setLongitude(Double.parseDouble(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getChild(1).getChild(0).getText(0)));
                    location.setVerified("TRUE".equals(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getChild(2).getChild(0).getText(0)));
                    // Each LOCATION child is passed to locations.setLocation in document order;
                    // children of any other type are passed over.
                    locations.setLocation(location);
                  }
                }

                // The list is attached even when it got no LOCATION children.
                to_place_record.setCurrentLocation(locations);
              }

            }

            to_place_details.setProfile(to_place_record);
          }

          // value is read but not used
          if (to_place_detail_type.equals("FOLDER") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
              ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
            }
          }

          // DESCRIPTION and ADDRESS keep their text directly on the entry's child 0, one level
          // shallower than summary fields. DESCRIPTION feeds setLabel and ADDRESS feeds
          // setDescription.
          if (to_place_detail_type.equals("DESCRIPTION") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
              to_place_details.setLabel(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
            }
          }

          if (to_place_detail_type.equals("ADDRESS") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
              to_place_details.setDescription(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
            }
          }

          // PHONE holds typed fields like a summary, but the two fields below read their values
          // from different depths.
          if (to_place_detail_type.equals("PHONE")) {
            PhoneNumber to_place_record = new PhoneNumber();

            for (int j = 0; j < ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount(); j++) {
              String to_place_field_type = ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getAttribute(0);

              // COUNTRY_CODE takes its text straight from the field node and passes it to setName;
              // the guard checks the field's own children, not its child 0.
              if (to_place_field_type.equals("COUNTRY_CODE") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChildCount() > 0) {
                to_place_record.setName(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getText(0));
              }

              if (to_place_field_type.equals("PHONE_NUMBER") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChildCount() > 0) {
                // PHONE_NUMBER needs both the field and its child 0 to have children. The text
                // then goes through Long.parseLong into setId, so a number written with spaces or
                // dashes, such as 555 0100, throws and ends the fetch.
                if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0) {
                  to_place_record.setId(Long.parseLong(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
                }
              }

            }

            // The phone record is stored with setPlace even if neither field matched.
            to_place_details.setPlace(to_place_record);
          }

          // URL text sits on the entry's child 0, like DESCRIPTION, and goes to setUrl.
          if (to_place_detail_type.equals("URL") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
              to_place_details.setUrl(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
            }
          }

          // value is read but not used
          if (to_place_detail_type.equals("CATEGORY") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getText(0) != null) {
              ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getText(0);
            }
          }

          // value is read but not used
          if (to_place_detail_type.equals("PERMISSIONS") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getText(0) != null) {
              ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getText(0);
            }
          }

          if (to_place_detail_type.equals("INAPPROPRIATE") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
              "TRUE".equals(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
            }
          }

          // DISTANCE text is parsed as a long and passed to setCreatedAt; a decimal value such as
          // 1.5 makes parseLong throw.
          if (to_place_detail_type.equals("DISTANCE") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
              to_place_details.setCreatedAt(Long.parseLong(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)));
            }
          }

          if (to_place_detail_type.equals("VIEWS") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
              Integer.parseInt(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
            }
          }

          // CREATION_DATETIME text is parsed as a long and passed to setUpdatedAt.
          if (to_place_detail_type.equals("CREATION_DATETIME") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
              to_place_details.setUpdatedAt(Long.parseLong(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)));
            }
          }

          if (to_place_detail_type.equals("MODIFICATION_DATETIME") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
            if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
              Long.parseLong(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
            }
          }

          // TAGS is guarded on the entry's own children. The loop then visits each node under
          // child 0 and adds the node's own text through addExtra, in document order, skipping
          // nodes that have no children or null text.
          if (to_place_detail_type.equals("TAGS") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0) {
            for (int j = 0; j < ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount(); j++) {
              if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChildCount() > 0) {
                if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getText(0) != null) {
                  to_place_details.addExtra((Object) ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getText(0));
                }
              }

            }

          }

          // IMAGE holds a list under child 0, and each list node becomes one Photo. Its fields are
          // typed children whose values sit at their child 0.
          if (to_place_detail_type.equals("IMAGE")) {
            for (int j = 0; j < ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount(); j++) {
              // A new Photo is made for every image node, so a node with no matching fields still
              // adds an empty Photo.
              Photo to_place_record = new Photo();
              for (int k = 0; k < ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChildCount(); k++) {
                String to_place_field_type = ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getAttribute(0);

                if (to_place_field_type.equals("ID") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getChildCount() > 0) {
                  if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getText(0) != null) {
                    // The photo ID goes through Long.parseLong, so non-numeric text here fails the
                    // whole fetch, not just this image.
                    to_place_record.setId(Long.parseLong(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getText(0)));
                  }
                }

                if (to_place_field_type.equals("THUMBNAIL_URL") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getChildCount() > 0) {
                  if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getText(0) != null) {
                    // THUMBNAIL_URL feeds setTitle and URL feeds setName on the photo.
                    to_place_record.setTitle(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getText(0));
                  }
                }

                if (to_place_field_type.equals("URL") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getChildCount() > 0) {
                  if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getText(0) != null) {
                    to_place_record.setName(((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getText(0));
                  }
                }

                // value is read but not used
                if (to_place_field_type.equals("DESCRIPTION") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getChildCount() > 0) {
                  if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getText(0) != null) {
                    ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getText(0);
                  }
                }
                // value is read but not used
                if (to_place_field_type.equals("MIME_TYPE") && ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getChildCount() > 0) {
                  if (((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getText(0) != null) {
                    ((XmlNode) rsp.getRoot()).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(k).getChild(0).getText(0);
                  }
                }

              }
              // Each photo is added after all of its fields are read, so photos keep the order of
              // the image nodes.
              to_place_details.addEntry(to_place_record);
            }
          }

          // video and audio entries are not parsed
          to_place_detail_type.equals("VIDEO");
          to_place_detail_type.equals("AUDIO");
        }

        // The holder is delivered even when no entry matched any handled type, so an empty SUCCESS
        // reply gives a holder with only defaults.
        result = to_place_details;
      } 
      // server reported an error
      else {
        // Any status other than SUCCESS passes its own text through as the error message.
        result = new ErrorResult(rsp.getRoot().getChild(0).getChild(0).getText(0));
      }

    } catch (final Throwable e) {
      // The throwable object itself is delivered, so the listener has to tell a Throwable apart
      // from an ErrorResult and a ResponseHolder.
      result = e;
    }

    // status callback only if not cancelled
    if (this.session.removeRequest(super.getKind())) {
      // removeRequest runs on every path before the callback, so the request leaves the session
      // whether or not the listener is called; the listener then runs on the thread that executes
      // run().
      super.getListener().onResult(result);
    }
  }
}
