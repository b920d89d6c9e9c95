/*
 * Shows a tile map with entry markers, a centre crosshair and a details popup, and moves it in
 * response to keys. All methods share the tile origin (tileBaseX/Y), a zoom-scaled pixel offset
 * (offsetX/Y) and the centre latitude/longitude. refresh, focusOn, moveTo, recenterOnPlayer,
 * zoomIn and zoomOut set that state. paint turns it into tile keys and screen positions, takes
 * tile images from TileLoader and marker entries from the EventQueue layer. paint also records the
 * tile under the view centre in position, which panBy reads to move latitude/longitude. A popup is
 * built when a marker meets the crosshair, and key 16 then navigates to a page for that entry.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

public final class MapView {
    final ThreadPool2 cache;
    /**
     * paint sets this renderer's capacity to the number of tile slots plus one on every frame it
     * draws.
     */
    final TileCache renderer;
    final ThreadPool2 smallCache;
    private MainCanvas app;
    private Object blankTile;
    /**
     * Details popup for the entry found under the crosshair, or null. paint builds it; panning,
     * zooming, focusing, viewport changes and drag ends drop it unless popupPending is set.
     */
    private ContactRow popup;
    /**
     * Entry whose popup is showing; handleKeys picks the page to open from its runtime type.
     */
    private Object selected;
    private boolean selectionActive;
    private Object spriteSheet;
    private Object copyrightImage;
    private Bitmap copyrightLoader;
    /**
     * zoom is derived as 17 - focusZoom: refresh uses 12, giving zoom 5; focusOn and moveTo use
     * 15, giving zoom 2.
     */
    private int focusZoom;
    /**
     * Tile under the view centre, set by paint and by zooming. Its width and height fields hold
     * the pixel offset inside that tile, not a size.
     */
    private Dimensions position;
    /**
     * Pixel offset from the origin tile's corner, shifted left by zoom; paint shifts it right by
     * zoom to get pixels. For example, at zoom 5 an offset of 3200 is 100 pixels.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Tile indices from MapTiles.latLonToTile; every tile key built in paint is relative to this
     * origin.
     */
    private int tileBaseX;
    private int tileBaseY;
    /**
     * Starting centre, kept until refresh, focusOn, moveTo, recenterOnPlayer or panBy replaces it.
     */
    private double latitude = 31.18816117009171;
    private double longitude = 121.43645524978638;
    /**
     * Kept between 0 and 17 by zoomIn and zoomOut, and also used as the shift count for offsetX/Y.
     */
    private int zoom;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    /**
     * False until refresh, so paint draws only one placeholder tile before the map is set up.
     */
    private boolean tilesEnabled;
    private boolean paintEnabled = true;
    private EventQueue layer;
    private TileLoader updater;
    /**
     * Holds MainCanvas.primaryBuffer, which paint passes to graphics.setImage before drawing.
     */
    private final Object lock = MainCanvas.primaryBuffer;
    boolean active = true;
    /**
     * Set by paint when a marker lies under the crosshair while there is no popup and no current
     * screen. While it is true, the popup-clearing blocks elsewhere leave the popup alone.
     */
    private boolean popupPending = false;
    /**
     * Incremented once per painted frame; pointerX/Y below take the last drag position in
     * handleKeys.
     */
    private int frameCounter = 0;
    private int pointerX = 0;
    private int pointerY = 0;
    /**
     * Seeded from the clock; randomId draws the tile loader ids from it.
     */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Image loads that throw IOException only print the stack trace, so construction goes on with
     * that field unset. Tiles start disabled, and refresh must run before real tiles are drawn.
     */
    public MapView(MainCanvas application) {
        this.app = application;
        try {
            this.blankTile = Bitmap.loadImage("/map/blank_tile.png");
            this.spriteSheet = Bitmap.loadImage("/map/all.png");
            Bitmap.loadImage("/map/loading.png");
            this.copyrightImage = Bitmap.loadImage("/map/mapcopyright.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.copyrightLoader = new Bitmap(this.copyrightImage);
        this.tilesEnabled = false;
        try {
            // The pools are built before TileCache and TileLoader, and both of those receive this
            // view.
            this.cache = new ThreadPool2(4);
            this.smallCache = new ThreadPool2(1);
            this.renderer = new TileCache(this);
            this.updater = new TileLoader(this);
            this.layer = new EventQueue();
        } catch (Throwable th) {
            throw th;
        }
        System.currentTimeMillis();
    }

    /**
     * Resets the map onto the player: it clears markers, sets zoom 5, adds the player's entry and
     * centres on it, then enables tiles and painting.
     */
    public final void refresh() {
        // Gives the tile loader a fresh id from randomId before the layer is rebuilt.
        this.updater.setXid(randomId(1000000000));
        this.layer.clear();
        this.focusZoom = 12;
        this.zoom = 17 - this.focusZoom;
        setCenter(MainCanvas.getLatitude(), MainCanvas.getLongitude());
        int[] tileXY = MapTiles.latLonToTile(this.latitude, this.longitude, this.zoom);
        setTileOrigin(tileXY[0], tileXY[1], this.zoom);
        // The player's entry is added to the emptied layer, so it is entry 0, which
        // centerOnSelection reads for the offsets.
        this.layer.addEntry(this.latitude, this.longitude, this.zoom, MainCanvas.gameState, false);
        centerOnSelection();
        this.tilesEnabled = true;
        this.paintEnabled = true;
    }

    /**
     * Requests nearby people around the current centre. Page size is getOptionValue4() / 2 (20
     * gives 10) with offset 0. Results go to ResultHandler, and the request id is kept in
     * PageNavigator.pendingRequestId.
     */
    public final void openSearchScreen() {
        GeoLocation searchLocation = new GeoLocation();
        searchLocation.setLatitude(this.latitude);
        searchLocation.setLongitude(this.longitude);
        searchLocation.setValid(true);
        // The layer is trimmed before the request; focusOn relies on this same call leaving only
        // entry 0.
        this.layer.trimToFirst();
        // isOptionFlag8 chooses the FRIENDS privacy level, and otherwise PUBLIC.
        if (this.app.isOptionFlag8()) {
            PageNavigator.pendingRequestId = MainCanvas.connection.getService().search(this.app.getOptionValue4() / 2, 0, PrefKeys.BY_DISTANCE, searchLocation, "", SearchType.SEARCH_ALL, PrivacyLevels.FRIENDS, false, null, new ResultHandler(this.app));
        } else {
            PageNavigator.pendingRequestId = MainCanvas.connection.getService().search(this.app.getOptionValue4() / 2, 0, PrefKeys.BY_DISTANCE, searchLocation, "", SearchType.SEARCH_ALL, PrivacyLevels.PUBLIC, false, null, new ResultHandler(this.app));
        }
    }

    /**
     * Requests nearby places around the current centre into AdvertResultHandler, with the same
     * page size rule as the search. Unlike the search, it leaves the layer untouched.
     */
    public final void openNearbyScreen() {
        GeoLocation searchLocation = new GeoLocation();
        searchLocation.setLatitude(this.latitude);
        searchLocation.setLongitude(this.longitude);
        searchLocation.setValid(true);
        // With flag 8 the call passes distance order and FRIENDS privacy; otherwise it uses the
        // shorter overload with only the location.
        if (this.app.isOptionFlag8()) {
            PageNavigator.pendingRequestId = MainCanvas.connection.getService().nearby(this.app.getOptionValue4() / 2, 0, SortOrders.distanceOrder, searchLocation, PrivacyLevels.FRIENDS, false, null, new AdvertResultHandler(this.app));
        } else {
            PageNavigator.pendingRequestId = MainCanvas.connection.getService().nearby(this.app.getOptionValue4() / 2, 0, searchLocation, new AdvertResultHandler(this.app));
        }
    }

    // The command code's names: my people are the nearby users (search), my places the nearby
    // places (nearby), and the centre is the map's location.
    public final void showMyPeople() {
        openSearchScreen();
    }

    public final void showMyPlaces() {
        openNearbyScreen();
    }

    /**
     * Returns a new GeoLocation each call, built by getLocation.
     */
    public final GeoLocation getCenter() {
        return getLocation();
    }

    public final EventQueue getLayer() {
        return this.layer;
    }

    public final int getZoom() {
        return this.zoom;
    }

    public final void setPaintEnabled(boolean enabled) {
        this.paintEnabled = enabled;
    }

    /**
     * viewX is set to 0 whatever x is passed. A popup laid out for the old size is dropped unless
     * one is pending.
     */
    public final void setViewport(int x, int y, int width, int height) {
        this.viewX = 0;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
        if (!this.popupPending && this.popup != null) {
            this.popup = null;
            this.selected = null;
            this.selectionActive = false;
        }
    }

    private void setTileOrigin(int tileX, int tileY, int targetZoom) {
        this.tileBaseX = tileX;
        this.tileBaseY = tileY;
        this.zoom = targetZoom;
    }

    private void setCenter(double latitudeValue, double longitudeValue) {
        this.latitude = latitudeValue;
        this.longitude = longitudeValue;
    }

    /**
     * Each unit step moves the view 8 screen pixels, stored shifted left by zoom. For example, at
     * zoom 2, panBy(0, -1) lowers offsetY by 32, which paint reads back as 8 pixels up.
     */
    private void panBy(int deltaX, int deltaY) {
        int totalX = deltaX * 8;
        int totalY = deltaY * 8;
        int originX = this.offsetX + (totalX << this.zoom);
        int originY = this.offsetY + (totalY << this.zoom);
        int currentZoom = this.zoom;
        int nextOriginY = originY;
        int nextOriginX = originX;
        this.offsetX = nextOriginX;
        this.offsetY = nextOriginY;
        this.zoom = currentZoom;
        // The center latitude and longitude come from the tile under the view center recorded by
        // the last paint, moved by this step (the paint showing it comes later). Until a paint
        // has run, position is null and the center stays where it was.
        if (this.position != null) {
            // The step is added to the centre's pixel offset inside its tile, so the value may
            // leave 0..255. For example, 250 + 8 gives 258 before tileToLatLon converts it.
            double[] coords = MapTiles.tileToLatLon(this.position.x, this.position.y, this.position.width + totalX, this.position.height + totalY, this.zoom);
            setCenter(coords[0], coords[1]);
        }
        // Movement drops a popup that is not pending.
        if (!this.popupPending && this.popup != null) {
            this.popup = null;
            this.selected = null;
            this.selectionActive = false;
        }
    }

    public final void paint(GraphicsHandle graphics) {
        if (this.paintEnabled) {
            int clipX = this.viewX;
            int clipY = this.viewY;
            int clipWidth = this.viewWidth;
            int clipHeight = this.viewHeight;
            this.frameCounter++;
            drawing:
            if (clipWidth != 0 || clipHeight != 0) {
                graphics.setImage(this.lock);
                // The anchor is the view's top-left in pixels from the origin tile's corner. For
                // example, offsetX 3200 at zoom 5 is 100, and with width 240 anchorX is -20. Then
                // firstTileX = -20 >> 8 = -1, since the arithmetic shift floors, and mapOffsetX =
                // -20 & 255 = 236.
                int anchorX = (this.offsetX >> this.zoom) - (clipWidth / 2);
                int anchorY = (this.offsetY >> this.zoom) - (clipHeight / 2);
                int firstTileX = anchorX >> 8;
                int mapOffsetX = anchorX & 255;
                int firstTileY = anchorY >> 8;
                int mapOffsetY = anchorY & 255;
                // Number of 256-pixel tiles that cover the width, rounded up, plus one for a
                // partly shown edge tile. A width of 240 gives 1 + 1 = 2 columns.
                int columns = ((clipWidth + 256) - 1) / 256;
                int rows = ((clipHeight + 256) - 1) / 256;
                int columnCount = columns + 1;
                int rowCount = rows + 1;
                this.renderer.capacity = (columnCount * rowCount) + 1;
                TileKey[] visibleTiles = new TileKey[columnCount * rowCount];
                int visibleCount = 0;
                for (int row = 0; row < rowCount; row++) {
                    for (int column = 0; column < columnCount; column++) {
                        // Keys use absolute tile indices: origin plus the first relative tile plus
                        // the column or row.
                        TileKey mapTileKey = new TileKey(firstTileX + this.tileBaseX + column, firstTileY + this.tileBaseY + row, this.zoom);
                        int pixelStartX = mapTileKey.x << 8;
                        int pixelStartY = mapTileKey.y << 8;
                        int mapLeft = pixelStartX;
                        int mapRight = pixelStartX + 256;
                        int viewLeft = anchorX;
                        int viewRight = anchorX + clipWidth;
                        // A key is kept only when this product is positive; visibleCount counts
                        // the kept keys, so trailing array slots may stay empty.
                        int visibleWidth = Math.max(0, Math.max(mapRight, viewRight) - Math.max(mapLeft, viewLeft)) * Math.max(0, Math.max(pixelStartY + 256, anchorY + clipHeight) - Math.max(pixelStartY, anchorY));
                        if (visibleWidth > 0) {
                            visibleTiles[visibleCount] = mapTileKey;
                            visibleCount++;
                        }
                    }
                }
                graphics.setLayer(0);
                graphics.drawRect(clipX, clipY, clipWidth, clipHeight);
                for (int index = 0; index < visibleCount; index++) {
                    TileKey mapTileKey2 = visibleTiles[index];
                    // Tile corners are placed relative to the first tile shifted by mapOffsetX. In
                    // the example above, column 0 lands at -236 and column 1 at 20, so pixel 100
                    // of the origin tile falls at 120, the middle of a 240 view.
                    int screenX = (mapTileKey2.x << 8) - ((((firstTileX + this.tileBaseX) << 8) + mapOffsetX));
                    int screenY = (mapTileKey2.y << 8) - ((((firstTileY + this.tileBaseY) << 8) + mapOffsetY));
                    if (!this.tilesEnabled) {
                        // Before tiles are enabled only one placeholder is drawn and markers and popup are skipped
                        drawBlankTiles(graphics, screenX, screenY);
                        break drawing;
                    } else {
                        // A tile with an image is drawn as is. A tile with no bytes gets blank
                        // tiles whether or not it is loading. One with bytes marked failed gets a
                        // coloured line and an oval. Any other tile with bytes gets blank tiles.
                        MapTile mapTile = this.updater.getTile(mapTileKey2);
                        if (mapTile.payload != null) {
                            graphics.drawImage(mapTile.payload, screenX, screenY);
                        } else if (mapTile.bytes == null) {
                            if (!mapTile.loading) {
                                drawBlankTiles(graphics, screenX, screenY);
                            } else {
                                drawBlankTiles(graphics, screenX, screenY);
                            }
                        } else if (mapTile.failed) {
                            int ovalColor = ColorTable.colors[9][0];
                            graphics.setLayer(ovalColor);
                            graphics.drawLine(screenX, screenY, 256, 256);
                            graphics.setLayer(0);
                            graphics.fillOval(screenX, screenY, 256, 256);
                        } else {
                            drawBlankTiles(graphics, screenX, screenY);
                        }
                        // Strict comparisons mean a centre lying exactly on a tile edge records
                        // nothing this frame, so position keeps its last value.
                        int centerScreenX = clipX + (clipWidth / 2);
                        int centerScreenY = clipY + (clipHeight / 2);
                        if (centerScreenX > screenX && centerScreenX < screenX + 256 && centerScreenY > screenY && centerScreenY < screenY + 256) {
                            int centerTileX = mapTileKey2.x;
                            int centerTileY = mapTileKey2.y;
                            int centerZoom = mapTileKey2.zoom;
                            int centerOffsetX = centerScreenX - screenX;
                            int centerOffsetY = centerScreenY - screenY;
                            int centerTileYCopy = centerTileY;
                            int centerTileXCopy = centerTileX;
                            this.position = null;
                            // The width and height slots receive the centre's pixel offset inside
                            // the tile, which panBy adds its step to.
                            this.position = new Dimensions(centerTileXCopy, centerTileYCopy, centerZoom, centerOffsetX, centerOffsetY);
                        }
                    }
                }
                // Marker icons, drawn from the last entry to the first
                for (int index = 0; index < visibleCount; index++) {
                    TileKey markerTileKey = visibleTiles[index];
                    int tileScreenX = (markerTileKey.x << 8) - (((firstTileX + this.tileBaseX) << 8) + mapOffsetX);
                    int tileScreenY = (markerTileKey.y << 8) - (((firstTileY + this.tileBaseY) << 8) + mapOffsetY);
                    // Only entries whose equals matches this tile key are drawn here. Each is a
                    // 19x30 sprite from row 1 of the sheet, placed so the point sits 8 pixels in
                    // from its left and at its bottom.
                    for (int entryIndex = this.layer.size() - 1; entryIndex >= 0; entryIndex--) {
                        MapPoint mapPoint = this.layer.getEntry(entryIndex);
                        if (mapPoint.equals(markerTileKey)) {
                            // Sheet column 19 is used for PlaceInfo, 0 for ResponseHolder,
                            // UserProfile2 and PendingRequest, and 58 for UserProfile; any other
                            // source draws nothing.
                            Object source = mapPoint.getSource();
                            if (source instanceof PlaceInfo) {
                                drawSprite(graphics, this.spriteSheet, 19, 1, 19, 30, (tileScreenX + mapPoint.tileX) - 8, (tileScreenY + mapPoint.tileY) - 30);
                            } else if (!(source instanceof ResponseHolder) && !(source instanceof UserProfile2) && !(source instanceof PendingRequest)) {
                                if (source instanceof UserProfile) {
                                    drawSprite(graphics, this.spriteSheet, 58, 1, 19, 30, (tileScreenX + mapPoint.tileX) - 8, (tileScreenY + mapPoint.tileY) - 30);
                                }
                            } else {
                                drawSprite(graphics, this.spriteSheet, 0, 1, 19, 30, (tileScreenX + mapPoint.tileX) - 8, (tileScreenY + mapPoint.tileY) - 30);
                            }
                        }
                    }
                }
                // Cleared before each hit test, so a pending popup never lasts past one frame.
                this.popupPending = false;
                // Top-left of the 19x20 crosshair sprite, 9 pixels left of and 8 above the view
                // centre.
                int dotX = clipX + (clipWidth / 2) - 9;
                int dotY = clipY + (clipHeight / 2) - 8;
                for (int index = 0; index < visibleCount; index++) {
                    TileKey mapTileKey3 = visibleTiles[index];
                    int screenX2 = (mapTileKey3.x << 8) - (((this.tileBaseX + firstTileX) << 8) + mapOffsetX);
                    int screenY2 = (mapTileKey3.y << 8) - (((this.tileBaseY + firstTileY) << 8) + mapOffsetY);
                    for (int entryIndex = 0; entryIndex < this.layer.size(); entryIndex++) {
                        MapPoint mapPoint = this.layer.getEntry(entryIndex);
                        if (mapPoint.equals(mapTileKey3)) {
                            int markerX = (screenX2 + mapPoint.tileX) - 8;
                            int markerY = (screenY2 + mapPoint.tileY) - 30;
                            // A hit means the marker's top-left lies within 5 pixels of the
                            // crosshair's top-left on both axes. For example, a centre at
                            // (120,160) gives the dot (111,152), and a marker at (115,150) hits.
                            if (markerX >= dotX - 5 && markerX <= dotX + 5 && markerY >= dotY - 5 && markerY <= dotY + 5) {
                                // A popup becomes pending only when none exists and no other
                                // screen is current.
                                if (this.popup == null && MainCanvas.currentScreen == null) {
                                    this.popupPending = true;
                                }
                                if (this.popupPending && this.popup == null) {
                                    Object mapEntity = mapPoint.getSource();
                                    int popupCenterX = clipX + (clipWidth / 2);
                                    int popupCenterY = clipY + (clipHeight / 2);
                                    // The popup takes 4/5 of the view width, centred, with its top
                                    // a quarter of the way down less 50. For example, a width of
                                    // 240 gives 192, starting 24 pixels in.
                                    int popupWidth = (this.viewWidth * 4) / 5;
                                    this.popup = null;
                                    ContactRow mapPopup = new ContactRow(IconCache.getIconById(4848), null, 0, this.app, popupCenterX, popupCenterY);
                                    this.popup = mapPopup;
                                    this.popup.resetMode(0);
                                    this.popup.setBoundsRect(this.viewX + ((this.viewWidth - popupWidth) / 2), ((this.viewY + (this.viewHeight / 4)) - 50) + 0, popupWidth, 0);
                                    if (mapEntity instanceof PlaceInfo) {
                                        PlaceInfo personInfo = (PlaceInfo) mapEntity;
                                        if (personInfo.getUser() != null) {
                                            this.popup.setImageKey(personInfo.getUser().getThumbnailUrl());
                                            this.popup.addItem(personInfo.getUser().getDisplayName(), true, 0, null, null);
                                        }
                                        // The title is skipped when it is null, the text "null" or
                                        // empty. yearsFromPrefix returning -1 means no age is
                                        // added.
                                        if (personInfo.getTitle() != null && !personInfo.getTitle().equals("null") && !personInfo.getTitle().equals("")) {
                                            if (TimeFormat.yearsFromPrefix(personInfo.getAddress()) != -1) {
                                                this.popup.addItem(TextUtils.translate("|:" + personInfo.getTitle()) + ", " + TimeFormat.yearsFromPrefix(personInfo.getAddress()) + " " + TextUtils.translate("|:people_yearsold"), true, 0, null, null);
                                            } else {
                                                this.popup.addItem(TextUtils.translate("|:" + personInfo.getTitle()), true, 0, null, null);
                                            }
                                        } else if (TimeFormat.yearsFromPrefix(personInfo.getAddress()) != -1) {
                                            this.popup.addItem(TimeFormat.yearsFromPrefix(personInfo.getAddress()) + " " + TextUtils.translate("|:people_yearsold"), true, 0, null, null);
                                        }
                                        // The getId value is divided by 1000 in integer division
                                        // and shown with the common_kmaway text, so 2500 shows as
                                        // 2.
                                        this.popup.addItem((personInfo.getId() / 1000) + " " + TextUtils.translate("|:common_kmaway"), true, 0, null, null);
                                    } else if (mapEntity instanceof ResponseHolder) {
                                        ResponseHolder placeInfo = (ResponseHolder) mapEntity;
                                        if (placeInfo.getAccount() != null) {
                                            this.popup.setImageKey(placeInfo.getAccount().getAvatarUrl());
                                            this.popup.addItem(placeInfo.getAccount().getUserName(), true, 0, null, null);
                                        }
                                        this.popup.addItem(TextUtils.translate("|:place_createdby") + " " + placeInfo.getProfile().getDisplayName(), true, 0, null, null);
                                        // Shows the getCreatedAt value divided by 1000 with the km
                                        // text, then the time since getUpdatedAt.
                                        this.popup.addItem((placeInfo.getCreatedAt() / 1000) + " " + TextUtils.translate("|:common_kmaway") + ", " + TimeFormat.timeAgo(placeInfo.getUpdatedAt()) + " " + TextUtils.translate("|:common_ago"), true, 0, null, null);
                                    } else if (mapEntity instanceof PendingRequest) {
                                        PendingRequest pendingRequest = (PendingRequest) mapEntity;
                                        if (pendingRequest.getCallback() != null) {
                                            this.popup.setImageKey(pendingRequest.getCallback().getThumbnailUrl());
                                            this.popup.addItem(pendingRequest.getCallback().getDisplayName(), true, 0, null, null);
                                        }
                                        this.popup.addItem((pendingRequest.getStartTime() / 1000) + " " + TextUtils.translate("|:common_kmaway"), true, 0, null, null);
                                    } else if (mapEntity instanceof UserProfile2) {
                                        UserProfile2 mapProfile = (UserProfile2) mapEntity;
                                        this.popup.setImageKey(mapProfile.getAvatarUrl());
                                        this.popup.addItem(mapProfile.getUserName(), true, 0, null, null);
                                    } else if ((mapEntity instanceof UserProfile) && MainCanvas.gameState != null) {
                                        this.popup.setImageKey(MainCanvas.gameState.getThumbnailUrl());
                                        this.popup.addItem(MainCanvas.gameState.getDisplayName(), true, 0, null, null);
                                        this.popup.addItem(MainCanvas.gameState.getStatus(), true, 0, null, null);
                                    }
                                    this.popup.onClick();
                                    // The clip is set between the two onClick calls, and onUpdate
                                    // runs after both.
                                    this.popup.clip.set(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
                                    this.popup.onClick();
                                    this.popup.onUpdate();
                                    this.selected = null;
                                    // Storing the entry lets key 16 navigate for it. Later hits in
                                    // this frame do nothing because popup is no longer null.
                                    this.selected = mapEntity;
                                    this.popupPending = false;
                                }
                            }
                        }
                    }
                }
                // The popup panel is drawn only while no other screen is current, framed with
                // colours from ColorTable row 9.
                if (this.popup != null && MainCanvas.currentScreen == null) {
                    WidgetPainter.drawPanel(graphics, this.popup.bounds, true, ColorTable.colors[9][0], true, ColorTable.colors[9][1], true, true, 0, this.popup.clip);
                    this.popup.layout(graphics, 0, 0);
                }
                graphics.drawRect(clipX, clipY, clipWidth, clipHeight);
                graphics.setLayer(0);
                // The crosshair is drawn after markers and popup, so it sits on top.
                drawSprite(graphics, this.spriteSheet, 38, 2, 19, 20, dotX, dotY);
                graphics.drawRect(clipX, clipY, clipWidth, clipHeight);
            }
        }
        // Drawn even when painting is disabled. When a menu bar exists, it is raised by the
        // carousel panel height.
        if (this.app.menuBar != null) {
            graphics.drawImage(this.copyrightImage, (this.viewWidth + this.viewX) - this.copyrightLoader.getWidth(), ((this.viewHeight + this.viewY) - this.copyrightLoader.getHeight()) - Carousel.getPanelHeight());
        } else {
            graphics.drawImage(this.copyrightImage, (this.viewWidth + this.viewX) - this.copyrightLoader.getWidth(), (this.viewHeight + this.viewY) - this.copyrightLoader.getHeight());
        }
    }

    /**
     * All callers pass a 19-pixel width, and the sprite is clipped to the current viewport
     * rectangle.
     */
    private void drawSprite(GraphicsHandle graphics, Object image, int sourceX, int sourceY, int tileWidth, int tileHeight, int targetX, int targetY) {
        WidgetPainter.drawImageAt(graphics, image, targetX, targetY, sourceX, sourceY, 19, tileHeight, new Rect(this.viewX, this.viewY, this.viewWidth, this.viewHeight));
    }

    /**
     * Fills a 256-pixel tile square with four blank images placed at 128-pixel steps.
     */
    private void drawBlankTiles(GraphicsHandle graphics, int x, int y) {
        for (int col = 0; col < 2; col++) {
            for (int row = 0; row < 2; row++) {
                graphics.drawImage(this.blankTile, x + (col << 7), y + (row << 7));
            }
        }
    }

    /**
     * Direction keys act when pressed or held for 5 (isKeyHeldFor). Each direction has two key
     * codes, such as 1 or 64 for up. Only the first matching branch runs, so each call pans at
     * most one step.
     */
    public final void handleKeys() {
        if (InputState.isKeyPressed(1) || InputState.isKeyHeldFor(1, 5) || InputState.isKeyPressed(64) || InputState.isKeyHeldFor(64, 5)) {
            panBy(0, -1);
            TreeWidget.hasWarned = true;
        } else if (InputState.isKeyPressed(2) || InputState.isKeyHeldFor(2, 5) || InputState.isKeyPressed(4096) || InputState.isKeyHeldFor(4096, 5)) {
            panBy(0, 1);
            TreeWidget.hasWarned = true;
        } else if (InputState.isKeyPressed(4) || InputState.isKeyHeldFor(4, 5) || InputState.isKeyPressed(256) || InputState.isKeyHeldFor(256, 5)) {
            panBy(-1, 0);
            TreeWidget.hasWarned = true;
        } else if (InputState.isKeyPressed(8) || InputState.isKeyHeldFor(8, 5) || InputState.isKeyPressed(1024) || InputState.isKeyHeldFor(1024, 5)) {
            panBy(1, 0);
            TreeWidget.hasWarned = true;
        } else if (InputState.isKeyPressed(32)) {
            zoomOut();
        } else if (InputState.isKeyPressed(128)) {
            zoomIn();
        } else if (InputState.isKeyPressed(32768)) {
            // Recentring happens only while the key handler is not idle.
            if (!this.app.keyHandler.isIdle()) {
                recenterOnPlayer();
            }
        } else if (InputState.isKeyPressed(16)) {
            // Key 16 opens the page for the entry behind the popup, but only when both popup and
            // selected are set.
            this.selectionActive = true;
            Object selection = this.selected;
            if (this.popup != null && this.selected != null && this.selectionActive) {
                MainCanvas.showMapMenu();
                this.app.commandRouter.reset();
                if (selection instanceof PlaceInfo) {
                    PlaceInfo placeInfo = (PlaceInfo) selection;
                    // Page strings encode the page type and id. For example, a PlaceInfo whose
                    // user id is 42 gives "#pagetype=13#peopleid=42#". Type 12 is used for places
                    // and 30 for points of interest.
                    this.popup.params = "#pagetype=13#peopleid=" + placeInfo.getUser().getUserId() + "#";
                    this.app.commandRouter.navigate(0, this.popup.params, true);
                } else if (selection instanceof ResponseHolder) {
                    ResponseHolder responseHolder = (ResponseHolder) selection;
                    this.popup.params = "#pagetype=12#placeid=" + responseHolder.getAccount().getUserId() + "#";
                    this.app.commandRouter.navigate(0, this.popup.params, true);
                } else if (selection instanceof UserProfile2) {
                    UserProfile2 placeProfile = (UserProfile2) selection;
                    this.popup.params = "#pagetype=12#placeid=" + placeProfile.getUserId() + "#";
                    this.app.commandRouter.navigate(0, this.popup.params, true);
                } else if (selection instanceof UserProfile) {
                    this.popup.params = "#pagetype=13#peopleid=" + MainCanvas.gameState.getUserId() + "#";
                    this.app.commandRouter.navigate(0, this.popup.params, true);
                } else if (selection instanceof PendingRequest) {
                    PendingRequest poiInfo = (PendingRequest) selection;
                    this.popup.params = "#pagetype=30#poiid=" + poiInfo.getCallback().getKey() + "#";
                    this.app.commandRouter.navigate(0, this.popup.params, true);
                }
                // After navigating, the popup and selection are dropped.
                this.popup = null;
                this.selected = null;
                this.selectionActive = false;
            }
            TreeWidget.hasWarned = true;
        }
        // A finished drag drops a popup that is not pending and records the pointer position.
        if (InputState.dragDone) {
            if (!this.popupPending && this.popup != null) {
                this.popup = null;
                this.selected = null;
                this.selectionActive = false;
            }
            this.pointerX = InputState.curX;
            this.pointerY = InputState.curY;
        }
    }

    /**
     * Raises zoom up to 17 and re-derives everything from the centre latitude/longitude. The
     * loader is closed and the layer entries are updated for the new zoom before the origin and
     * offsets are rebuilt.
     */
    public final void zoomIn() {
        if (this.zoom < 17) {
            this.zoom++;
            this.updater.close2();
            this.layer.updateEntries(this.zoom);
            int[] tileXY = MapTiles.latLonToTile(this.latitude, this.longitude, this.zoom);
            setTileOrigin(tileXY[0], tileXY[1], this.zoom);
            int[] pixelXY = MapTiles.latLonToPixel(this.latitude, this.longitude, this.zoom);
            this.position = null;
            this.position = new Dimensions(tileXY[0], tileXY[1], this.zoom, pixelXY[0], pixelXY[1]);
            // The -128 and +128 steps cancel, leaving offsetX = px << zoom and offsetY = (py -
            // viewY) << zoom. paint then puts that pixel at the view centre. For example, at zoom
            // 3, px 100 gives offsetX 800.
            this.offsetX = (this.position.width - 128) << this.zoom;
            this.offsetY = ((this.position.height - 128) - this.viewY) << this.zoom;
            this.offsetX += 128 << this.zoom;
            this.offsetY += 128 << this.zoom;
            if (!this.popupPending && this.popup != null) {
                this.popup = null;
                this.selected = null;
                this.selectionActive = false;
            }
        }
        TreeWidget.hasWarned = true;
    }

    /**
     * Mirrors zoomIn, lowering zoom with 0 as the floor.
     */
    public final void zoomOut() {
        if (this.zoom > 0) {
            this.zoom--;
            this.updater.close2();
            this.layer.updateEntries(this.zoom);
            int[] tileXY = MapTiles.latLonToTile(this.latitude, this.longitude, this.zoom);
            setTileOrigin(tileXY[0], tileXY[1], this.zoom);
            int[] pixelXY = MapTiles.latLonToPixel(this.latitude, this.longitude, this.zoom);
            this.position = null;
            this.position = new Dimensions(tileXY[0], tileXY[1], this.zoom, pixelXY[0], pixelXY[1]);
            this.offsetX = (this.position.width - 128) << this.zoom;
            this.offsetY = ((this.position.height - 128) - this.viewY) << this.zoom;
            this.offsetX += 128 << this.zoom;
            this.offsetY += 128 << this.zoom;
            if (!this.popupPending && this.popup != null) {
                this.popup = null;
                this.selected = null;
                this.selectionActive = false;
            }
        }
        TreeWidget.hasWarned = true;
    }

    /**
     * Focuses only on a ResponseHolder whose account has a location; anything else leaves the map
     * unchanged.
     */
    public final void focusPlace(Object placeInfo) {
        if (placeInfo instanceof ResponseHolder) {
            ResponseHolder locationResponse = (ResponseHolder) placeInfo;
            if (locationResponse.getAccount() == null || locationResponse.getAccount().getLocation() == null) {
                return;
            }
            focusOn(locationResponse.getAccount().getLocation().getLatitude(), locationResponse.getAccount().getLocation().getLongitude(), placeInfo);
        }
    }

    /**
     * If the person is the current player, it recentres on the player instead. Other people need a
     * current location to be focused.
     */
    public final void focusPerson(Object personInfo) {
        if (personInfo instanceof PlaceInfo) {
            PlaceInfo placeInfo = (PlaceInfo) personInfo;
            if (placeInfo.getUser() != null) {
                if (placeInfo.getUser().getUserId() == MainCanvas.gameState.getUserId()) {
                    recenterOnPlayer();
                } else if (placeInfo.getUser().getCurrentLocation() != null && placeInfo.getUser().getCurrentLocation().getLocation() != null) {
                    focusOn(placeInfo.getUser().getCurrentLocation().getLocation().getLatitude(), placeInfo.getUser().getCurrentLocation().getLocation().getLongitude(), placeInfo);
                }
            }
        }
    }

    /**
     * Focuses only on a PendingRequest whose callback has a location.
     */
    public final void focusPoi(Object poiInfo) {
        if (poiInfo instanceof PendingRequest) {
            PendingRequest singlePoiResponse = (PendingRequest) poiInfo;
            if (singlePoiResponse.getCallback() == null || singlePoiResponse.getCallback().getLocation() == null) {
                return;
            }
            focusOn(singlePoiResponse.getCallback().getLocation().getLatitude(), singlePoiResponse.getCallback().getLocation().getLongitude(), poiInfo);
        }
    }

    public final void openSearch() {
        openSearchScreen();
    }

    /**
     * Keeps the current zoom. The offsets come from layer entry 0 through centerOnSelection, not
     * from the new coordinates.
     */
    public final void recenterOnPlayer() {
        setCenter(MainCanvas.getLatitude(), MainCanvas.getLongitude());
        int[] tileXY = MapTiles.latLonToTile(this.latitude, this.longitude, this.zoom);
        setTileOrigin(tileXY[0], tileXY[1], this.zoom);
        centerOnSelection();
        if (!this.popupPending && this.popup != null) {
            this.popup = null;
            this.selected = null;
            this.selectionActive = false;
        }
    }

    private static int randomId(int i) {
        // Clearing the sign bit keeps the result non-negative below 1000000000. For example, -5
        // becomes 2147483643, and % 1000000000 gives 147483643.
        return (random.nextInt() & 2147483647) % 1000000000;
    }

    /**
     * Sets zoom 2, gives the loader a new id and keeps only entry 0. It then adds the target as
     * entry 1 and centres the offsets on that entry.
     */
    private void focusOn(double latitudeValue, double longitudeValue, Object data) {
        this.focusZoom = 15;
        this.zoom = 17 - this.focusZoom;
        this.updater.setXid(randomId(1000000000));
        setCenter(latitudeValue, longitudeValue);
        int[] tileXY = MapTiles.latLonToTile(latitudeValue, longitudeValue, this.zoom);
        setTileOrigin(tileXY[0], tileXY[1], this.zoom);
        this.layer.trimToFirst();
        this.layer.addEntry(latitudeValue, longitudeValue, this.zoom, data, false);
        // Index 1 is the entry just added, given that trimToFirst left one entry before it.
        MapPoint mapPoint = this.layer.getEntry(1);
        this.offsetX = (mapPoint.tileX - 128) << this.zoom;
        this.offsetY = ((mapPoint.tileY - 128) - this.viewY) << this.zoom;
        this.offsetX += 128 << this.zoom;
        this.offsetY += 128 << this.zoom;
        if (!this.popupPending && this.popup != null) {
            this.popup = null;
            this.selected = null;
            this.selectionActive = false;
        }
    }

    /**
     * Runs under MainCanvas.lock. It replaces all markers with the player's entry at the given
     * location, at zoom 2, and centres on it.
     */
    public final void moveTo(GeoLocation location) {
        synchronized (MainCanvas.lock) {
            this.focusZoom = 15;
            this.zoom = 17 - this.focusZoom;
            setCenter(location.getLatitude(), location.getLongitude());
            int[] tileXY = MapTiles.latLonToTile(this.latitude, this.longitude, this.zoom);
            setTileOrigin(tileXY[0], tileXY[1], this.zoom);
            this.layer.clear();
            this.layer.addEntry(this.latitude, this.longitude, this.zoom, MainCanvas.gameState, false);
            centerOnSelection();
        }
    }

    /**
     * Centres the offsets on layer entry 0's pixel position, using the same cancelling arithmetic
     * as zoomIn. The layer must already hold an entry.
     */
    private void centerOnSelection() {
        MapPoint mapPoint = this.layer.getEntry(0);
        this.offsetX = (mapPoint.tileX - 128) << this.zoom;
        this.offsetY = ((mapPoint.tileY - 128) - this.viewY) << this.zoom;
        this.offsetX += 128 << this.zoom;
        this.offsetY += 128 << this.zoom;
        if (!this.popupPending && this.popup != null) {
            this.popup = null;
            this.selected = null;
            this.selectionActive = false;
        }
    }

    /**
     * Builds a new GeoLocation from the current centre, always marked valid.
     */
    public final GeoLocation getLocation() {
        GeoLocation location = new GeoLocation();
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        location.setValid(true);
        return location;
    }
}
