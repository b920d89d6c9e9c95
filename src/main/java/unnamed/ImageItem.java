/*
 * Displays one picture, set directly, decoded from another item's bytes or taken frame by frame
 * from a GifDecoder. setContent stores the picture with a Bitmap used for sizing and resizes
 * bounds to match. onClick recomputes bounds and alignment from that size, and layout draws the
 * frame and picture at a temporary offset. onUpdate fetches linkUrl once, swaps frames when their
 * delay runs out, and turns key presses on a dirty item into an action item or an animation.
 * setDirty builds the tooltip that layout posts.
 */
package unnamed;

public final class ImageItem extends Widget
{
	private String url;
	private TooltipBox tooltip = null;
	private String cacheKey = null;
	private byte[] imageData = null;
	private String linkUrl = null;
	private Bitmap imageHelper = null;
	private String text = "";
	private GifDecoder frameSource = null;

	private int cacheIndex = -1;
	private int dataWidth = -1;
	private int frameIndex = -1;
	private int loadedSize = -1;
	private int skipCount = -10;

	private long lastFrameTime = 0;

	private boolean linkLoading = false;
	private boolean firstFrame = true;

	private int currentFrame = 0;
	private int frameDelay = 1000;
	private int frameCount = 1;

	// Alignment bits always added to the margin alignment (0x20: centred vertically).
	private int defaultFlags;

	public final void setFrameSource(GifDecoder input)
	{
		frameSource = input;
	}

	/** A still image (the camera snapshot) is shown as the content. */
	public final void setFrameSource(Object still)
	{
		setContent(still);
	}

	public ImageItem(String imageUrl, String paramString, boolean flag, String extraText, String altText, int width, int height, int align, int style)
	{
		super();
		url = imageUrl;
		params = paramString;
		text = params;
		extra = extraText;
		label = null;
		// The requested size is also the initial bounds, so the item holds its place before any
		// image arrives; marginRight carries the alignment read by onClick and layout.
		marginLeft = width;
		marginTop = height;
		bounds.width = marginLeft;
		bounds.height = marginTop;
		marginRight = align;
		defaultFlags = 0x00000020;
		scrollY = 4;
		placeholder = MainCanvas.primaryBuffer;
		setFocused(extra != null || url != null);
		setScroll(scrollY, focused);
	}

	public ImageItem()
	{
	}

	/**
	 * Takes over another item's cache fields and image bytes, reusing its picture object if it has
	 * one and otherwise decoding the bytes. A null item does nothing, and empty bytes or a decode
	 * failure leave the current content.
	 */
	public final void copyFrom(ImageItem grid)
	{
		if (grid != null)
		{
			this.frameIndex = grid.frameIndex;
			this.dataWidth = grid.dataWidth;
			this.imageData = grid.imageData;
			this.cacheKey = grid.cacheKey;
			this.cacheIndex = grid.cacheIndex;
			setFocused(true);

			if (grid.userData != null)
			{
				setContent(grid.userData);
				return;
			}
			try
			{
				if (imageData != null && imageData.length > 0)
				{
					setContent(Bitmap.createImageFromBytes(imageData, 0, imageData.length));
				}
				return;
			} catch (Exception e)
			{
				return;
			}
		}
	}

	public final void setLinkUrl(String linkUrl)
	{
		this.linkUrl = linkUrl;
	}

	public final int getFrameIndex()
	{
		return this.frameIndex;
	}

	public final void setFrameIndex(int frameIndex)
	{
		this.frameIndex = frameIndex;
	}

	public final int getLoadedSize()
	{
		return this.loadedSize;
	}

	public final byte[] getImageData()
	{
		return this.imageData;
	}

	// True when the right edge of the item reaches the usable right edge of the canvas
	public final boolean isInteractive()
	{
		if (bounds.left + bounds.width >= canvas.bounds.left + canvas.bounds.width - getStatus())
			return true;
		return false;
	}

	public final boolean isFocusable()
	{
		return false;
	}

	public final void onClick()
	{
		if (userData != null)
		{
			// marginRight 2 sets bounds.left to the spare width and 4 to half of it; a focused
			// item adds 4 pixels for its frame, so a 40x30 image becomes 44x34.
			if (marginRight == 2)
			{
				bounds.left = bounds.width - imageHelper.getWidth();
			} else if (marginRight == 4)
			{
				bounds.left = bounds.width - imageHelper.getWidth() >> 1;
			}

			if (focused)
			{
				bounds.width = imageHelper.getWidth() + 4;
				bounds.height = imageHelper.getHeight() + 4;
			} else
			{
				bounds.width = imageHelper.getWidth();
				bounds.height = imageHelper.getHeight();
			}
		} else if (marginLeft > 0)
		{
			// Without a picture the constructor's size is used, again with 4 pixels of frame, so
			// 50x20 becomes 54x24.
			bounds.width = marginLeft + 4;
			bounds.height = marginTop + 4;
		}

		// Oversized items are aligned against the canvas instead of the item bounds
		if (bounds.height > MainCanvas.maxImageSize || bounds.width > MainCanvas.maxImageSize)
		{
			if ((marginRight & 0x0002) != 0)
				bounds.left = canvas.bounds.left + canvas.bounds.width - getStatus() - 2 - bounds.width;
			else if ((marginRight & 0x0004) != 0)
				bounds.left = canvas.bounds.left + (canvas.bounds.width - getStatus() >> 1) - (bounds.width >> 1);
		}

		clip.width = clip.width - getStatus();
	}

	public final void setContent(Object content)
	{
		this.userData = content;
		this.imageHelper = new Bitmap(this.userData);

		// Bounds follow the picture only when its size differs, and only then is the canvas told,
		// with index above the low 8 bits and layer in them: index 3 and layer 1 give 0x301.
		if (this.userData != null && (this.imageHelper.getWidth() != bounds.width || this.imageHelper.getHeight() != bounds.height))
		{
			bounds.width = this.imageHelper.getWidth();
			bounds.height = this.imageHelper.getHeight();

			if (canvas != null)
			{
				canvas.addChildId(index << 8 | layer);
			}
		}
	}

	public final void layout(GraphicsHandle graphics, int offsetY, int offsetX)
	{
		if (loadedSize >= 0 && userData != null)
		{
			this.skipCount++;
		} else
		{
			// The offsets come off bounds for drawing and are added back at the end, so bounds
			// keep item coordinates between calls; inset is kept for the tooltip position in
			// setDirty.
			inset = offsetY;
			bounds.top -= offsetY;
			bounds.left -= offsetX;

			WidgetPainter.drawBorderedBox(graphics, bounds, dirty ? focusedFill : normalFill,
											dirty ? ColorTable.colors[4][0] : ColorTable.colors[4][1],
											dirty ? focusedBorder : normalBorder,
											dirty ? ColorTable.colors[4][3] : ColorTable.colors[4][2],
											true,
											shadowColor,
											0,
											clip);

			if (userData != null)
			{
				// Pictures within maxImageSize are scaled into bounds with the frame; larger ones
				// are drawn at their own size with the combined alignment flags.
				if (bounds.height <= MainCanvas.maxImageSize && bounds.width <= MainCanvas.maxImageSize)
				{
					WidgetPainter.drawImageScaled(graphics, userData, bounds, 0x24, true, dirty ? focusedBorder : normalBorder, dirty ? ColorTable.colors[4][3] : ColorTable.colors[4][2], clip);
				} else if ((marginRight | defaultFlags) == 0x24)
				{
					WidgetPainter.drawImageAligned(graphics, userData, bounds, marginRight | defaultFlags, true, false, 0, clip);
				} else
				{
					// With defaultFlags 0x20 from the constructor, marginRight 4 gives 0x24 and
					// the picture sits at bounds.left; any other value draws it 2 pixels further
					// right, restored right after.
					bounds.left += 2;
					WidgetPainter.drawImageAligned(graphics, userData, bounds, marginRight | defaultFlags, true, false, 0, clip);
					bounds.left -= 2;
				}
			}

			if (tooltip != null)
				MainCanvas.setToast(tooltip);

			if (dirty && InputState.isInRegion(bounds))
				if (InputState.dragState >= 0 && InputState.dragState <= 15)
					WidgetPainter.drawSpinner(graphics, InputState.dragState, InputState.downX, InputState.downY);

			if (animation != null)
				MainCanvas.setPendingDialog(animation);

			bounds.top += offsetY;
			bounds.left += offsetX;
		}
	}

	public final void setDirty(boolean flag)
	{
		dirty = flag;

		if (flag)
		{
			tooltip = null;
			// The tooltip is anchored at the horizontal centre and at the bottom edge less inset:
			// left 10, width 40, top 0, height 30 and inset 5 give 30,25.
			tooltip = new TooltipBox(params, bounds.left + bounds.width / 2, bounds.top + bounds.height - inset, bounds.height, MainCanvas.primaryBuffer, clip, 2);
		} else
		{
			tooltip = null;
		}
	}

	public final void onUpdate()
	{
		if (linkUrl != null)
		{
			// linkLoading stays true once set, so the fetch is issued at most once per item; the
			// screen's pending count grows even when no badge is shown.
			if (!linkLoading)
			{
				int count = MainCanvas.connection.getCache().fetch(linkUrl, new ResultDispatcher(null, this));

				if (screen != null)
				{
					if (count > 0)
						screen.setBadge(Integer.toString(count));
					screen.pendingCount++;
				}
				linkLoading = true;
			}
		}

		// Advance the animation once the current frame's delay has passed
		if (System.currentTimeMillis() - lastFrameTime >= frameDelay)
		{
			lastFrameTime = System.currentTimeMillis();

			if (frameSource != null)
			{
				// currentFrame wraps after frameCount - 1, so 3 frames run 0, 1, 2, 0. On the
				// first tick frameCount is still 1, so it stays 0 and the first frame goes through
				// setContent.
				if (currentFrame < frameCount - 1)
					currentFrame++;
				else
					currentFrame = 0;

				if (firstFrame)
				{
					firstFrame = false;
					frameCount = this.frameSource.getFrameCount();

					if (frameCount > 0)
						setContent(this.frameSource.getFirstFrame());
				} else if (!firstFrame && frameCount > 0)
				{
					// Later frames bypass setContent, so bounds stay at the first frame's size,
					// and each frame's own delay replaces frameDelay.
					userData = frameSource.getFrame(currentFrame);
					imageHelper = new Bitmap(userData);
					frameDelay = this.frameSource.getFrameDelay(currentFrame);
				}
			}
		}

		if (TreeWidget.hasWarned)
			return;
		if (updateAnimation())
			return;
		if (!dirty || MainCanvas.transitioning)
			return;

		if (InputState.isKeyPressed(16) || InputState.isKeyPressed(0x0200))
		{
			String flag;
			// Unless params holds a trimmed popm value of "1", the press makes this the action
			// item, but only with extra text or the text ">>" or "<<"; with "1" it starts the
			// animation.
			if ((flag = NewsFeedHandler.extractValue(params, "popm")) == null || flag.trim().compareTo("1") != 0)
			{
				if (extra != null || text.equals(">>") || text.equals("<<"))
					EventDispatcher.setActionItem(this);
			}
			else
				startAnimation(-1, -1);
		}
		else if (InputState.isKeyPressed(16384))
			startAnimation(-1, -1);
	}
}
