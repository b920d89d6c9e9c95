/*
 * Asks a remote ad service for the display data of one ad and hands the outcome to a
 * ResultListener. run builds an XML request from the id and an optional session id, and posts it
 * with XmlRpcClient.post. It then walks the reply tree by fixed child positions, filling an
 * InviteInfo from the field names it knows. Every outcome, including any Throwable thrown inside
 * the try block, ends up as one result object. That result reaches the listener only if the
 * dispatcher's removeRequest call for this task's kind returns true.
 */
package unnamed;

public final class AdRequestTask extends AbstractRpcTask {

    /**
     * Sent as the request's ID field, written into the XML as a decimal long.
     */
    private long id;
    /**
     * Optional: the SESSION_ID field is left out when this is null or the four-letter text "null".
     */
    private String sessionId;
    /**
     * Consulted once, after the reply has been handled, to decide whether the listener still gets
     * the result.
     */
    private RequestDispatcher scheduler;

    /**
     * Only stores its inputs; no network work happens until run is called.
     */
    public AdRequestTask(long id, String sessionId, RequestDispatcher scheduler, int requestKey, ResultListener listener) {
        super(requestKey, listener);
        this.id = id;
        this.sessionId = sessionId;
        this.scheduler = scheduler;
    }

    /**
     * Runs the whole round trip on the calling thread: build, post, parse, report. The result is
     * an InviteInfo, the String "SUCCESS", a ServiceException carrying the server's status text,
     * or whatever Throwable escaped the try block.
     */
    public final void run() {
        Object result = null;
        try {
            Object subResult = null;
            XmlRpcClient client = new XmlRpcClient();
            long identifier = id;
            String sessionIdentifier = sessionId;
            long inputId = identifier;
            // Request layout: a request element naming service, method and version, and one param
            // 'req' holding a typed struct with the ID field and the optional SESSION_ID field.
            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version='1.0' ?>");
            buffer.append("<request service='com:zalrano:service:ad:AdvertisementService' method='getAdDisplayInfoByRequest' version='1.1.0'>");
            buffer.append("<param name='req'>");
            buffer.append("<struct type='com:zalrano:service:ad:AdInfoRequest'>");
            buffer.append(new StringBuffer().append("<field name='ID'><long>").append(inputId).append("</long></field>").toString());
            // Example: sessionId "ab12" adds <field
            // name='SESSION_ID'><string>ab12</string></field>, while null or "null" adds nothing.
            if (sessionIdentifier != null && !sessionIdentifier.equals("null")) {
                buffer.append(new StringBuffer().append("<field name='SESSION_ID'><string>").append(sessionIdentifier).append("</string></field>").toString());
            }
            buffer.append("</struct>");
            buffer.append("</param>");
            buffer.append("</request>");
            // A null return becomes a ServiceException result. Anything post throws is caught
            // below and becomes the result itself.
            XmlResponse response = XmlRpcClient.post(buffer.toString());
            if (response == null) {
                subResult = new ServiceException("remote xml rpc communication error");
            } else {
                // Tree positions as read below: root.child(0) is the response, its child(0) holds
                // the status text, and its child(1).child(0) is the struct whose children are the
                // named fields, each with its value under child(0).
                XmlNode node = response.getRoot();
                // If getValue returns null here, the equals call below throws
                // NullPointerException, and that exception becomes the result.
                String rawData = node.getChild(0).getChild(0).getValue(0);
                // Only the exact, case-sensitive text SUCCESS counts as success.
                if (rawData.equals("SUCCESS")) {
                    // With only the status child present, the result is the plain String "SUCCESS"
                    // rather than an InviteInfo, so the listener can receive either type.
                    if (node.getChild(0).getChildCount() > 1) {
                        // Fields that never appear in the reply keep InviteInfo's defaults.
                        InviteInfo inviteInfo = new InviteInfo();
                        // Each field is matched by exact name, and unknown names match no branch.
                        // A name that appears twice overwrites the earlier value, because each
                        // branch simply calls a setter.
                        for (int index = 0; index < node.getChild(0).getChild(1).getChild(0).getChildCount(); ++index) {
                            String currentKey = node.getChild(0).getChild(1).getChild(0).getChild(index).getName(0);
                            // The three nested checks mean a missing value node, an empty one or a
                            // null value leaves the field unset. Only a present but non-numeric
                            // value throws, from Long.parseLong, and that fails the whole request.
                            if (currentKey.equals("ID")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0) != null) {

                                            // Long.parseLong accepts an optional sign and decimal
                                            // digits, e.g. "12345" gives 12345, while "12.3"
                                            // throws NumberFormatException.
                                            inviteInfo.setUserId(Long.parseLong(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0)));
                                        }
                                    }
                                }
                            }
                            // LOCATION holds a nested struct under child(0). Each of its children
                            // is a named coordinate field whose value is read from that child's
                            // own child(0).
                            if (currentKey.equals("LOCATION")) {
                                int k = 0;
                                // Created even when the nested struct has no children, so
                                // setProfile still receives a GeoLocation once a LOCATION field
                                // appears.
                                GeoLocation loc = new GeoLocation();
                                for (k = 0; k < node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount(); ++k) {
                                    String currentLocationKey = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getName(0);

                                    if (currentLocationKey.equals("LATITUDE")) {
                                        // LATITUDE, LONGITUDE and FROM_ZALRANO are read without
                                        // presence checks, so an empty field throws and fails the
                                        // whole request.
                                        loc.setLatitude(Double.parseDouble(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getChild(0).getValue(0)));
                                    }
                                    if (currentLocationKey.equals("LONGITUDE")) {
                                        loc.setLongitude(Double.parseDouble(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getChild(0).getValue(0)));
                                    }
                                    if (currentLocationKey.equals("FROM_ZALRANO")) {
                                        // "TRUE".equals is case-sensitive and tolerates null:
                                        // "TRUE" gives true, while "true" or a null value gives
                                        // false.
                                        loc.setFromZalrano("TRUE".equals(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getChild(0).getValue(0)));
                                    }

                                }
                                // This GeoLocation goes to setProfile, while the PHONE struct
                                // below goes to setLocation.
                                inviteInfo.setProfile(loc);
                            }
                            // TITLE, DESCRIPTION and URL use the same guarded pattern as ID but
                            // keep the text unchanged, passing it to setName, setPhone and
                            // setEmail respectively.
                            if (currentKey.equals("TITLE")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0) != null) {
                                            inviteInfo.setName(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0));
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("DESCRIPTION")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0) != null) {
                                            inviteInfo.setPhone(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0));
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("URL")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0) != null) {
                                            inviteInfo.setEmail(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0));
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("URL_DISP")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0) != null) {
                                            String str = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0);
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("MOBILE_URL_DISP")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0) != null) {
                                            String str = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0);
                                        }
                                    }
                                }
                            }
                            // PHONE is another nested struct. A PhoneNumber is built from
                            // COUNTRY_CODE and PHONE_NUMBER and passed to setLocation, even when
                            // neither entry is present.
                            if (currentKey.equals("PHONE")) {
                                int k = 0;
                                PhoneNumber loc = new PhoneNumber();
                                for (k = 0; k < node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount(); ++k) {
                                    String currentLocationKey = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getName(0);

                                    // COUNTRY_CODE takes its text from the entry node itself
                                    // (getValue on child(k)), one level above where PHONE_NUMBER
                                    // reads its value.
                                    if (currentLocationKey.equals("COUNTRY_CODE")) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getChildCount() > 0) {
                                            if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getValue(0) != null) {
                                                loc.setCountryCode(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getValue(0));
                                            }
                                        }
                                    }

                                    if (currentLocationKey.equals("PHONE_NUMBER")) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getChildCount() > 0) {
                                            if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getChild(0).getValue(0) != null) {
                                                    // A non-numeric PHONE_NUMBER throws here and fails
                                                    // the whole request, just as ID does.
                                                    loc.setNumber(Long.parseLong(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(k).getChild(0).getValue(0)));
                                                }
                                            }
                                        }
                                    }

                                }
                                inviteInfo.setLocation(loc);
                            }
                            if (currentKey.equals("DISTANCE")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0) != null) {

                                            long l = Long.parseLong(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0));
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("ALT_TEXT")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0) != null) {
                                            String str = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getValue(0);
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("URL_TARGET")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getValue(0) != null) {
                                        String str = node.getChild(0).getChild(1).getChild(0).getChild(index).getValue(0);
                                    }
                                }
                            }
                            // MEDIA needs two levels of non-empty children, because the media
                            // struct sits at child(0).child(0) of the field. If either level is
                            // empty, setMedia is not called at all.
                            if (currentKey.equals("MEDIA")) {
                                
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount() > 0) {
                                    
                                
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChildCount() > 0) {
                                    // A fresh holder is made for each MEDIA field, and only its
                                    // URL entry is stored in it.
                                    StringHolder sh = new StringHolder();
                                    
                                // Walks the media struct's entries by name, the same way the outer
                                // loop walks the ad fields.
                                for (int k = 0; k < node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChildCount(); ++k) {
                                    String currentLocationKey = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getName(0);

                                    if (currentLocationKey.equals("ID")) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChildCount() > 0) {
                                            if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getValue(0) != null) {
                                                    long mediaId = Long.parseLong(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getValue(0));
                                                }
                                            }
                                        }
                                    }

                                    if (currentLocationKey.equals("SIZE")) {
                                        ImageSize size = new ImageSize();
                                        for (int l2 = 0; l2 < node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getChildCount(); ++l2) {
                                            String currentSizeKey = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getChild(l2).getName(0);
                                            if (currentSizeKey.equals("HEIGHT")) {
                                                node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getChild(l2).getChild(0).getNumber(0);
                                            }
                                            if (currentSizeKey.equals("WIDTH")) {
                                                node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getChild(l2).getChild(0).getNumber(0);
                                            }
                                        }
                                    }

                                    // Only a present, non-null URL is stored. Without one, the
                                    // holder passed to setMedia keeps its initial state.
                                    if (currentLocationKey.equals("URL")) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChildCount() > 0) {
                                            if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getValue(0) != null) {
                                                    sh.setValue(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getValue(0));
                                                }
                                            }
                                        }
                                    }

                                    if (currentLocationKey.equals("MIME_TYPE")) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChildCount() > 0) {
                                            if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getValue(0) != null) {
                                                    String str = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(0).getChild(0).getChild(k).getChild(0).getValue(0);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Placed inside both emptiness checks, so the holder is set
                                // whenever the media struct exists, even if it had no URL entry.
                                inviteInfo.setMedia(sh);
                                }
                                }
                            }
                        }
                        // Reached only when the status was SUCCESS and a body child was present.
                        subResult = inviteInfo;
                    } else {
                        subResult = "SUCCESS";
                    }
                } else {
                    // Any status other than exactly "SUCCESS" is passed through as the exception's
                    // message.
                    subResult = new ServiceException(rawData);
                }
            }
            // Assigned only after parsing finishes, so a Throwable thrown mid-walk replaces the
            // partly filled InviteInfo instead of delivering it.
            result = subResult;
        } catch (Throwable e) {
            // Catching Throwable turns every failure in the try block, such as
            // NumberFormatException or NullPointerException from the walk, into a value for the
            // listener instead of an exception out of run.
            result = e;
        }
        // The listener is called only when removeRequest returns true for this task's kind;
        // otherwise the result is dropped without notice. Exceptions from removeRequest or
        // onResult are outside the try block and propagate out of run.
        if (scheduler.removeRequest(super.getKind())) {
            getListener().onResult(result);
        }
    }
}
