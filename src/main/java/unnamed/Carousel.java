/*
 * Draws a horizontal, wrapping strip of icons as a bar just above the bottom button row and
 * animates moves between them. The constructor sizes the bar, adds seven items and fills the
 * visible slots. Each onUpdate either advances a running scroll or reads keys to start one or to
 * activate the selected item. layout paints from the same selectedIndex, visibleIndices and
 * scrollOffset that onUpdate changes, and getSelectedId reports the chosen item's id.
 */
package unnamed;

import java.util.Vector;

public final class Carousel extends Widget {
   private int itemWidth;
   private int itemHeight;
   private int selectedIndex;
   /**
    * One item index per drawn slot, visibleCount + 2 slots, so a partly shown item can sit past
    * each edge while sliding.
    */
   private int[] visibleIndices = null;
   public static int panelHeight = 45;
   /**
    * Static, so it is shared by every Carousel and each constructor overwrites it.
    */
   private static int visibleCount = 3;
   private Vector items;
   private Object centerLabel;
   private boolean scrolling = false;
   private int direction = -1;
   private int acceleration = 0;
   private int speed = 0;
   private int scrollOffset = 0;
   private int stepsLeft = 1;
   private static int instanceCount = 0;

   public Carousel(MainCanvas canvas) {
      int iconHeight = (new Bitmap(IconCache.getIconById(102))).getHeight();
      // Five cells when more than five icon-plus-gap widths fit, else three: width 240 and icon
      // height 30 give 240 / 40 = 6, so 5; width 176 gives 4, so 3.
      if(MainCanvas.screenWidth / (iconHeight + 10) > 5) {
         visibleCount = 5;
      } else {
         visibleCount = 3;
      }

      panelHeight = iconHeight + 3;
      // Must run after visibleCount and panelHeight are set, because it derives itemWidth and the
      // bar rectangle from them.
      this.onClick();
      this.visibleIndices = new int[visibleCount + 2];
      this.selectedIndex = 0;
      // The order of these calls is the carousel order; the third argument is the id that
      // getSelectedId returns, not the position.
      this.addItem(IconCache.getIconById(103), IconCache.getIconById(104), 1);
      this.addItem(IconCache.getIconById(101), IconCache.getIconById(102), 0);
      this.addItem(IconCache.getIconById(111), IconCache.getIconById(112), 5);
      this.addItem(IconCache.getIconById(107), IconCache.getIconById(108), 3);
      this.addItem(IconCache.getIconById(105), IconCache.getIconById(106), 7);
      this.addItem(IconCache.getIconById(113), IconCache.getIconById(114), 6);
      this.addItem(IconCache.getIconById(109), IconCache.getIconById(110), 2);
      this.centerLabel = IconCache.getIconById(100);
      // This value is passed with the selected item's id to setOffset when the item is activated.
      this.offsetX = 5002;
      // Needs the items added first, since wrapping uses items.size().
      this.updateVisibleIndices();
   }

   public static int getPanelHeight() {
      // Once a current screen exists, the height comes from TreeWidget.defaultSize instead of
      // panelHeight.
      return MainCanvas.currentScreen != null?TreeWidget.defaultSize:panelHeight;
   }

   public final void onClick() {
      this.itemWidth = MainCanvas.screenWidth / visibleCount;
      this.itemHeight = panelHeight;
      // The bar sits above the button row with a one-pixel gap; width 240 with five cells gives
      // itemWidth 48.
      this.bounds = new Rect(0, MainCanvas.screenHeight - TreeWidget.buttonHeight - panelHeight - 1, MainCanvas.screenWidth, panelHeight);
      this.clip = new Rect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
   }

   private void addItem(Object icon, Object selectedIcon, int id) {
      if(this.items == null) {
         this.items = new Vector();
      }

      this.items.addElement(new KeyValue(this, selectedIcon, icon, id));
   }

   public final void onUpdate() {
      if(!MainCanvas.isShowSpinner()) {
         // While a scroll runs, keys are ignored; the offset moves by speed and speed changes by
         // acceleration each frame.
         if(this.scrolling) {
            this.scrollOffset += this.speed;
            this.speed += this.acceleration;
            // Keeps a slowing scroll from stalling: itemWidth 48, direction -1 starts speed 12,
            // acceleration -1; offsets go 12, 23, 33, then speed 9 is raised to 15 and the next
            // frame reaches 48.
            if(this.direction == -1 && this.speed < 10) {
               this.speed = 15;
               this.acceleration = 0;
            }

            // Mirror of the clamp above for direction 1, where speed is negative.
            if(this.direction == 1 && this.speed > -10) {
               this.speed = -15;
               this.acceleration = 0;
            }

            TreeWidget.hasWarned = true;
            // A full cell of travel moves the selection one item: positive offset picks the
            // previous item, negative the next.
            if(this.itemWidth <= Math.abs(this.scrollOffset)) {
               if(this.scrollOffset > 0) {
                  --this.selectedIndex;
               } else {
                  ++this.selectedIndex;
               }

               if(this.selectedIndex == -1) {
                  this.selectedIndex = this.items.size() - 1;
               } else if(this.selectedIndex == this.items.size()) {
                  this.selectedIndex = 0;
               }

               this.updateVisibleIndices();
               // Pulls the offset back by one cell so it stays relative to the new selection: 48
               // becomes 0.
               if(this.scrollOffset < 0) {
                  this.scrollOffset += this.itemWidth;
               }

               if(this.scrollOffset > 0) {
                  this.scrollOffset -= this.itemWidth;
               }

               // stepsLeft starts at 1, so a scroll ends after this one-item move and the offset
               // is reset to zero.
               if(this.stepsLeft == 1) {
                  this.scrolling = false;
                  this.scrollOffset = 0;
                  return;
               }

               --this.stepsLeft;
            }
            return;
         } else if(!InputState.isKeyPressed(4) && !InputState.isKeyHeldFor(4, 5) && !InputState.isKeyPressed(256) && !InputState.isKeyHeldFor(256, 5)) {
            if(InputState.isKeyPressed(8) || InputState.isKeyHeldFor(8, 5) || InputState.isKeyPressed(1024) || InputState.isKeyHeldFor(1024, 5)) {
               TreeWidget.hasWarned = true;
               this.startScroll(1);
               return;
            }

            // Activates the selected item: registers this carousel as the action item and passes
            // its id to setOffset.
            if(InputState.isKeyPressed(16)) {
               KeyValue selected = (KeyValue)this.items.elementAt(this.selectedIndex);
               EventDispatcher.setActionItem(this);
               this.setOffset(this.offsetX, selected.hash);
               TreeWidget.hasWarned = true;
               return;
            }

            // These keys, and those in the two checks below, only set TreeWidget.hasWarned.
            if(InputState.isKeyPressed(32) || InputState.isKeyPressed(128) || InputState.isKeyPressed(32768)) {
               TreeWidget.hasWarned = true;
               return;
            }

            if(!InputState.isKeyPressed(1) && !InputState.isKeyHeldFor(1, 5) && !InputState.isKeyPressed(64) && !InputState.isKeyHeldFor(64, 5)) {
               if(InputState.isKeyPressed(2) || InputState.isKeyHeldFor(2, 5) || InputState.isKeyPressed(4096) || InputState.isKeyHeldFor(4096, 5)) {
                  TreeWidget.hasWarned = true;
                  return;
               }
               return;
            }

            TreeWidget.hasWarned = true;
            return;
         }

         TreeWidget.hasWarned = true;
         this.startScroll(-1);
      }
   }

   public final boolean isInteractive() {
      return true;
   }

   public final boolean isFocusable() {
      return true;
   }

   public final void layout(GraphicsHandle graphics, int offsetY, int offsetX) {
      // The background is two shaded bands split at a third of the height, 11 and 22 pixels for
      // height 33, with lines on the top and bottom edges.
      Rect band = new Rect(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height / 3);
      WidgetPainter.drawShadedBevel(graphics, ColorTable.colors[10][1], ColorTable.colors[10][2], band, false, false, this.focused, 0, true, this.clip);
      band.top = this.bounds.top + this.bounds.height / 3;
      band.height = this.bounds.height - this.bounds.height / 3;
      WidgetPainter.drawShadedBevel(graphics, ColorTable.colors[10][3], ColorTable.colors[10][4], band, false, false, this.focused, 0, true, this.clip);
      WidgetPainter.drawRectOutline(graphics, this.bounds.left, this.bounds.top, this.bounds.left + this.bounds.width, this.bounds.top, ColorTable.colors[10][0], true, this.clip);
      WidgetPainter.drawRectOutline(graphics, this.bounds.left, this.bounds.top + this.bounds.height, this.bounds.left + this.bounds.width, this.bounds.top + this.bounds.height, ColorTable.colors[10][0], true, this.clip);
      Rect cell = new Rect(this.bounds.left, this.bounds.top, this.itemWidth, this.itemHeight);
      if(this.visibleIndices != null && this.items != null) {
         for(int i = 0; i < this.visibleIndices.length; ++i) {
            if(this.visibleIndices[i] >= 0) {
               KeyValue item = (KeyValue)this.items.elementAt(this.visibleIndices[i]);
               if(this.scrolling) {
                  // Slot i is drawn i - 1 cells from the left, so slot 0 lies just off the left
                  // edge and the last slot off the right until scrollOffset slides them in.
                  cell.left = this.bounds.left + this.itemWidth * (i - 1) + this.scrollOffset;
               } else {
                  cell.left = this.bounds.left + this.itemWidth * (i - 1) + this.scrollOffset;
                  // Only at rest does the selected item get the center label and its raised icon.
                  if(this.selectedIndex == this.visibleIndices[i]) {
                     WidgetPainter.drawImageAligned(graphics, this.centerLabel, cell, 20, true, false, 0, cell);
                     // The selected icon is drawn raised above the bar, then the cell is restored.
                     cell.top -= 50;
                     cell.height += 40;
                     WidgetPainter.drawImageAligned(graphics, item.value, cell, 20, true, false, 0, cell);
                     cell.top += 50;
                     cell.height -= 40;
                     // Skips the normal icon so the selected slot is drawn once.
                     continue;
                  }
               }

               // Unselected items use the key image; the selected one above uses the value image.
               WidgetPainter.drawImageAligned(graphics, item.key, cell, 20, true, false, 0, cell);
            }
         }

      }
   }

   public final int getSelectedId() {
      if(this.items != null) {
         // Throws rather than returning -1 if the item list exists but is empty.
         KeyValue item = (KeyValue)this.items.elementAt(this.selectedIndex);
         if(item != null) {
            return item.hash;
         }
      }

      return -1;
   }

   // Fills the visible slots with item indices around the selection, wrapping at both ends.
   private void updateVisibleIndices() {
      for(int i = 0; i < this.visibleIndices.length; ++i) {
         // visibleCount 5, seven items, selection 0: the base is -3, slots become 4, 5, 6, 0, 1,
         // 2, 3 and the selection lands in slot 3, drawn in the middle cell.
         this.visibleIndices[i] = this.selectedIndex - (visibleCount + 2) / 2 + i;
         if(this.visibleIndices[i] >= this.items.size()) {
            this.visibleIndices[i] -= this.items.size();
         } else if(this.visibleIndices[i] < 0) {
            this.visibleIndices[i] += this.items.size();
         }
      }

   }

   // Starts the scroll animation; dir is -1 or 1.
   private void startScroll(int dir) {
      this.scrolling = true;
      // Speed takes the sign opposite to dir and acceleration the same sign, so the slide starts
      // fast and slows; dir -1 moves icons right and selects the previous item.
      this.speed = -dir * this.itemWidth / 4;
      this.direction = dir;
      this.acceleration = dir * this.itemWidth / 40;
   }
}
