package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * This class implements an image decoder in the GIF format.
 */

public final class GifDecoder
{
  private DataInputStream stream;
  private int status; // Result code
  private int width;
  private int height;
  private boolean hasGlobalTable;
  private int globalTableSize;
  private int globalColorTable[];
  private int localColorTable[];
  private int activeColorTable[]; // active color table
  private int bgIndex; // background color index
  private int bgColor; // background color
  private int prevBgColor; // previous bg color
  private boolean hasLocalTable;
  private boolean interlaced;
  private int localTableSize;
  private int frameX;
  private int frameY;
  private int frameWidth;
  private int frameHeight;
  private int lastX; // position of previous image
  private int lastY;
  private int lastWidth;
  private int lastHeight;
  /**
   * Static, so these two images are shared by every GifDecoder instance.
   */
  private static Object currentImage; // current image
  private static Object previousImage; // previous image

  private byte block[] = new byte[256]; // current data block
  private int blockSize = 0; // block size

  //LZW decoder working arrays
  private short prefix[];
  private int currentPixels[];
  private int previousPixels[];
  private Vector frames;
  private int frameCount;
  private int delay = 0; // delay in milliseconds
  private int transparentIndex;
  private int disposalMethod = 0; // disposal method
  private int prevDisposal = 0; // previous disposal method

  /**
   * Returns the delay of the frame with the given index, or -1
   */
  public final int getFrameDelay(int index) {
    // Also overwrites the delay field; returns -1 for any index outside 0..frameCount-1.
    delay = -1;
    if ((index >= 0) && (index < frameCount))
    	delay = ((TaggedValue) frames.elementAt(index)).tag;
    return delay;
  }

  /**
   * Returns the number of embedded images
   */
  public final int getFrameCount() {
    return frameCount;
  }

  /**
   * Returns the first image in the series
   */
  public final Object getFirstFrame() {
    return getFrame(0);
  }

  private boolean hasTransparency = false;

  /**
   * Composes the current frame with the other frames that
   * came before it
   */
  private void composeFrame() {
    // get current image information
    try  {
			currentPixels = new int[width * height];
			((Image) currentImage).getRGB(currentPixels, 0, width, 0, 0, width, height);
    } catch (Exception e) { System.out.println("setPixel error - " + e.toString());}

    // Stays 0 only before the first frame, or when no graphics control extension was read, because
    // a read disposal of 0 is promoted to 1.
    if (prevDisposal > 0) {
      // if first frame, nothing previous to do
      if (prevDisposal == 3) {
        // retain the frame previous to old
        int n = frameCount - 2;
        if (n > 0) 
        	previousImage = getFrame(n - 1);
        else
        	previousImage = null;
      }

      // clear previous image?
      if (previousImage != null) {
        // init image from previous
				try {
					previousPixels = new int[width * height];
					((Image) previousImage).getRGB(previousPixels, 0, width, 0, 0, width, height);
				} catch (Exception e) { System.out.println("setPixel error - " + e.toString());}
				// The previous picture becomes the base that the new frame draws over.
				System.arraycopy(previousPixels, 0, currentPixels, 0, width * height);

        // Disposal 2 clears the previous frame's rectangle to the background color, or to 0 when
        // the current frame has transparency. Rows past the bottom stop the loop, and each row is
        // clipped at its right edge.
        if (prevDisposal == 2) {
          int c = 0;
          if (!hasTransparency) 
          	c = prevBgColor;

          for (int i = 0; i < lastHeight; i++) {
            int y = lastY + i;
            if ((y < 0) || (y >= height))
            	break;
            int n = y * width + lastX;
            int n2 = n + lastWidth;
            if (n2 > (y + 1) * width)
            	n2 = (y + 1) * width;
            for (int k = n; k < n2; k++) {
              currentPixels[k] = c;
            }
          }
        }
      }
    }

    // copy each source line to the appropriate place in the destination

    int pass = 1;
    int inc = 8;
    int iline = 0;
    int imax = frameHeight;

    for (int i = 0; i < imax; i++) {
      int line = i;
      if (interlaced) {
        if (iline >= imax) {
          pass++;
          switch (pass) {
          case 2:
            iline = 4;
            break;
          case 3:
            iline = 2;
            inc = 4;
            break;
          case 4:
            iline = 1;
            inc = 2;
            break;
          default:
            break;
          }
        }
        line = iline;
        iline += inc;
      }
      line += frameY;
      if ((line >= 0) && (line < height)) {
        int k = line * width;
        int dx = k + frameX; // start of line in dest
        int dlim = dx + frameWidth; // end of dest line
        // Clips a frame that extends past the right edge of the logical screen.
        if ((k + width) < dlim)
        	dlim = k + width; // past dest edge
        int sx = i * frameWidth; // start of line in source
        while (dx < dlim) {
          // map color and insert in destination
          int index = ((int)indexPixels[sx++]) & 0xff;
          int c = activeColorTable[index];
          // Palette colors always carry full alpha, so 0 only comes from the transparent entry or
          // unused table slots; those pixels keep what lies underneath.
          if (c != 0)
          	currentPixels[dx] = c;
          dx++;
        }
      }
    }
    currentImage = Bitmap.createImage(currentPixels, width, height);
  }

  /**
   * Returns the specified embedded image
   */
  public final Object getFrame(int n) {
		Object im = null;
		if ((n >= 0) && (n < frameCount))
			im = ((TaggedValue) frames.elementAt(n)).value;
		return im;
  }

  /**
   * Reads GIF image from stream
   *
   * @param inStream inputStream containing the image to be read
   */

  public final int decode(InputStream inStream) {
		GifDecoder decoder = this;
		// Only status, frames and the color tables are reset. Disposal, last-frame geometry and
		// the static images carry over from an earlier call.
		decoder.status = 0;
		decoder.frameCount = 0;
		decoder.frames = new Vector();
		decoder.globalColorTable = null;
		decoder.localColorTable = null;

		if (inStream != null) {
			if (!(inStream instanceof DataInputStream))
				decoder.stream = new DataInputStream(inStream);
			else
				decoder.stream = (DataInputStream) inStream;
			decoder.readHeader(); // read logical screen descriptor
			if (!decoder.hasError()) {
				decoder.readContents(); // read gif contents
				if (decoder.frameCount < 0)
					decoder.status = 1;
			}
		} else {
			// Status 0 means decoded, 1 means a read or format error, 2 means a null stream. The
			// stream is closed in every case where it is non-null.
			decoder.status = 2;
		}
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException ioexception) {
			}
		}
		return decoder.status;
	}
	
  private boolean hasError() {
    if (status != 0) 
    	return true;
    else
    	return false;
  }

  /**
   * Reads a single byte from the input stream.
   */

  private int readByte() {
    int k = 0;
		try {
			// At end of stream this returns -1 without setting status; callers detect it through
			// negative values or the unknown-block case.
			k = stream.read();
		} catch (IOException ioexception) {
			status = 1;
		} 
		return k;
  }

  /**
   * Reads next variable length block from input.
   *
   * @return number of bytes stored in "buffer"
   */

  private int readBlock() {
    int k = 0;
		// A blockSize of -1 at end of stream is treated like an empty block. A short read sets
		// status 1.
		blockSize = readByte();

		if (blockSize > 0) {
			try {
				for (int rc = 0, n = blockSize; n > 0; n -= rc) {
					rc = stream.read(block, k, n);
					if (rc == -1)
						break;
					k += rc;
				}
			} catch (IOException ioexception) {
			}
			if (k < blockSize)
				status = 1;
		}
		return k;
  }

  /**
   * Reads color table as 256 RGB integer values
   *
   * @param ncolors int number of colors to read
   * @return int array containing 256 colors (packed ARGB with full alpha)
   */

  private int[] readColorTable(int ncolors) {
		// ncolors ranges over 2..256, e.g. 16 colors need 48 bytes. Running out of bytes sets
		// status 1 and returns null.
		int nbytes = 3 * ncolors;
		int tab[] = null;
		byte rgb[] = new byte[nbytes];
		int n = 0;
		try {
			for (n = 0; n < nbytes; n++)
				rgb[n] = stream.readByte();
		} catch (IOException ioexception) {
		}
		if (n < nbytes) {
			status = 1;
		} else {
			// Slots beyond ncolors stay 0, so out-of-range indices render like transparent pixels.
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			for (int j = 0; i < ncolors;) {
				int r = ((int) rgb[j++]) & 0xff;
				int g = ((int) rgb[j++]) & 0xff;
				int b = ((int) rgb[j++]) & 0xff;
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
  }

  /**
   * Main file parser. Reads GIF content blocks.
   */

  private void readContents() {
    // read GIF file content blocks
    boolean done = false;
    while (!(done || hasError())) {
      // -1 at end of stream falls into default, sets an error and ends the loop.
      int code = readByte();
      switch (code) {
        case 0: // zero byte, skipped
          break;

        case 33: // extension
          code = readByte();
          switch (code) {
            case 249: // graphics control extension
              readByte(); // block size
							GifDecoder decoder2 = this;
							int n = decoder2.readByte(); // packed fields
              // Disposal is held in bits 2-4 of the packed byte.
              decoder2.disposalMethod = (n & 0x1c) >> 2; // disposal method
              if (decoder2.disposalMethod == 0)
              	decoder2.disposalMethod = 1; // elect to keep old image if discretionary
              decoder2.hasTransparency = ((n & 1) != 0);
              // The delay is stored in hundredths of a second, so a stored value of 5 gives 50 ms.
              // It stays in effect for every later frame until replaced.
              decoder2.delay = decoder2.readShort() * 10; // delay in milliseconds
              decoder2.transparentIndex = decoder2.readByte(); // transparent color index
              decoder2.readByte(); // block terminator
              break;
            case 255: // application extension
              readBlock();
							String app = "";
							// Reads 11 characters from the first sub-block; the rest of the
							// sub-blocks are consumed by the calls below.
							for (int i = 0; i < 11; i++) {
								app += (char) block[i]; 
							}
							
              if (app.equals("NETSCAPE2.0")) 
              	readLoopBlocks(); // don't care about the repeat count
              else 
              	skipSubBlocks(); // don't care
              break;

            default: // uninteresting extension
              skipSubBlocks();
          }
          break;

        case 44: // image separator
					GifDecoder decoder3 = this;
					decoder3.frameX = decoder3.readShort(); // image position
					decoder3.frameY = decoder3.readShort();
					decoder3.frameWidth = decoder3.readShort();
					decoder3.frameHeight = decoder3.readShort();
					int flags = decoder3.readByte();
					// readShort is negative only when the stream ended inside the value.
					if ((decoder3.frameX < 0) || (decoder3.frameY < 0) || (decoder3.frameWidth < 0) || (decoder3.frameHeight < 0))
						decoder3.status = 1;
					decoder3.hasLocalTable = ((flags & 0x80) != 0);
					decoder3.interlaced = ((flags & 0x40) != 0);
					// The local table size is 2 << (flags & 7), i.e. 2..256 entries.
					decoder3.localTableSize = 2 << (flags & 7);
					if (decoder3.hasLocalTable) {
						decoder3.localColorTable = decoder3.readColorTable(decoder3.localTableSize);
						decoder3.activeColorTable = decoder3.localColorTable;
					} else {
						decoder3.activeColorTable = decoder3.globalColorTable;
						// Uses the transparent index from the last graphics control extension,
						// possibly one from an earlier frame.
						if (decoder3.bgIndex == decoder3.transparentIndex)
							decoder3.bgColor = 0;
					}

					int save = 0;
					boolean transparent = decoder3.hasTransparency && (decoder3.activeColorTable != null)
						&& (decoder3.transparentIndex >= 0) && (decoder3.transparentIndex < decoder3.activeColorTable.length);
					if (transparent) {
						save = decoder3.activeColorTable[decoder3.transparentIndex];
						// This change to the shared table is undone after the frame is stored, so
						// later frames see the real color.
						decoder3.activeColorTable[decoder3.transparentIndex] = 0; // set transparent color
					}
					if (decoder3.activeColorTable == null)
						decoder3.status = 1; // no color table defined
					if (!decoder3.hasError()) {
						GifDecoder decoder2 = decoder3;
						
						int npix = decoder2.frameWidth * decoder2.frameHeight;
						// Buffers are reused across frames and grown only when too small. The 4096
						// entries match the largest 12-bit LZW code.
						if ((decoder2.indexPixels == null) || (decoder2.indexPixels.length < npix))
							decoder2.indexPixels = new byte[npix]; // allocate new pixel array
						if (decoder2.prefix == null)
							decoder2.prefix = new short[4096];
						if (decoder2.suffix == null)
							decoder2.suffix = new byte[4096];
						if (decoder2.pixelStack == null)
							decoder2.pixelStack = new byte[4097];

						int data_size = decoder2.readByte();
						// Above 11 the codes would exceed 12 bits. The error sets npix to 0 so no
						// pixels are decoded.
						if ((data_size < 0) || (data_size > 11)) {
							decoder2.status = 1;
							data_size = 0;
							npix = 0;
						}
						// For data_size 8: clear code 256, end code 257, first free code 258,
						// 9-bit codes, mask 511.
						int csize = (1 << data_size);
						int ending = csize + 1;
						int available = csize + 2;
						int old_code = -1;
						int size = data_size + 1;
						int mask = (1 << size) - 1;
						for (int i = 0; i < csize; i++) {
							decoder2.prefix[i] = 0;
							decoder2.suffix[i] = (byte) i;
						}
						int block_size = 0;
						int bi = 0;
						int bits = 0;
						int datum = 0;
						int stackTop = 0;
						int first = 0;
						int k = 0;
						for (int i = 0; i < npix;) {
							if (stackTop == 0) {
								if (bits < size) {
									// A zero-length or failed block ends decoding early; the
									// remaining pixels are set to index 0 below.
									if (block_size == 0) {
										block_size = decoder2.readBlock();
										if (block_size <= 0)
											break;
										bi = 0;
									}
									datum += (((int) decoder2.block[bi]) & 0xff) << bits;
									bits += 8;
									bi++;
									block_size--;
									continue;
								}
								code = datum & mask;
								datum >>= size;
								bits -= size;
								// A code beyond the next free entry cannot be valid, so decoding
								// stops.
								if ((code > available) || (code == ending))
									break;
								if (code == csize) {
									size = data_size + 1;
									mask = (1 << size) - 1;
									available = csize + 2;
									old_code = -1;
									continue;
								}
								// The first code after a clear is output directly and seeds the
								// string chain.
								if (old_code == -1) {
									decoder2.pixelStack[stackTop++] = decoder2.suffix[code];
									old_code = code;
									first = code;
									continue;
								}
								int in_code = code;
								// A code equal to the next free entry stands for the previous
								// string plus its own first character.
								if (code == available) {
									decoder2.pixelStack[stackTop++] = (byte) first;
									code = old_code;
								}
								for (; code > csize; ) {
									decoder2.pixelStack[stackTop++] = decoder2.suffix[code];
									code = decoder2.prefix[code];
								}

								first = ((int) decoder2.suffix[code]) & 0xff;
								// A full 4096-entry table stops decoding.
								if (available >= 4096)
									break;
								decoder2.pixelStack[stackTop++] = (byte) first;
								decoder2.prefix[available] = (short) old_code;
								decoder2.suffix[available] = (byte) first;
								available++;
								// When the next free code reaches 2^size, the width grows one bit.
								// At 512 with 9 bits, size becomes 10 and mask becomes
								// 511+512=1023.
								if (((available & mask) == 0) && (available < 4096)) {
									size++;
									mask += available;
								}
								old_code = in_code;
							}
							// Pops one pixel per outer iteration; the stack unwinds each string in
							// order.
							stackTop--;
							decoder2.indexPixels[k++] = decoder2.pixelStack[stackTop];
							i++;
						}
						for (int i = k; i < npix; i++)
							decoder2.indexPixels[i] = 0;
						// Consumes any unread data sub-blocks through the zero terminator.
						decoder3.skipSubBlocks();
						if (!decoder3.hasError()) {
							decoder3.frameCount++;
							// A new image of the logical screen size is created for each frame
							// before composing.
							currentImage = Bitmap.createImage(decoder3.width, decoder3.height);
							decoder3.composeFrame();
							decoder3.frames.addElement(new TaggedValue(currentImage, decoder3.delay));
							if (transparent)
								decoder3.activeColorTable[decoder3.transparentIndex] = save;
							decoder3.prevDisposal = decoder3.disposalMethod;
							decoder3.lastX = decoder3.frameX;
							decoder3.lastY = decoder3.frameY;
							decoder3.lastWidth = decoder3.frameWidth;
							decoder3.lastHeight = decoder3.frameHeight;
							// The stored frame becomes the base for the next frame's disposal.
							previousImage = currentImage;
							decoder3.prevBgColor = decoder3.bgColor;
							// Frames without their own table fall back to the global one.
							decoder3.localColorTable = null;
						}
					}
          break;

        case 59: 
        	// terminator
          done = true;
          break;

        default:
					status = 1;
       }
    }
  }

  /**
   * Reads the header and the Logical Screen Descriptor
   */

  private void readHeader() {
		String id = "";
		// Only the "GIF" prefix is checked; the version characters are ignored.
		for (int i = 0; i < 6; i++) {
			id = id + (char) readByte(); 
		}		

		if (!id.startsWith("GIF")) {
			status = 1;
			return;
		}
		GifDecoder decoder4 = this;
		
		// get logical screen size
		decoder4.width = decoder4.readShort();
		decoder4.height = decoder4.readShort();
		// Rejected only when both sides are below 25, so a 10x100 image passes.
		if ((decoder4.width < 25) && (decoder4.height < 25))
			decoder4.status = 1;
		else {
			// get packed fields
			int packed = decoder4.readByte();
			decoder4.hasGlobalTable = ((packed & 0x80) != 0); // true if global color table is defined
			decoder4.globalTableSize = 2 << (packed & 7); // color table size
			decoder4.bgIndex = decoder4.readByte(); // background color index
			decoder4.readByte(); // pixel aspect ratio
		}
		if (hasGlobalTable && !hasError()) {
			// read global color table
			globalColorTable = readColorTable(globalTableSize);
			if ((globalColorTable != null) && (bgIndex >= 0) && (bgIndex < globalColorTable.length))
				bgColor = globalColorTable[bgIndex];
		}
  }

  /**
   * Reads the sub-blocks of the Netscape application extension
   */

  private void readLoopBlocks()
  {
    do {
      readBlock();
    } while ((blockSize > 0) && !hasError());
  }

  /**
   * Reads next 16-bit value, LSB first
   */

  private int readShort() {
    // read 16-bit value, LSB first
    return readByte() | (readByte() << 8);
  }

  /**
   * Skips variable length blocks up to and including the next zero length block
   */

  private void skipSubBlocks() {
    do {
      readBlock();
    } while ((blockSize > 0) && !hasError());
  }

  private byte indexPixels[]; // decoded color indices of the frame
  private byte suffix[]; // LZW decoder working table
  private byte pixelStack[];
}
