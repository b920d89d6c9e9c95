/*
 * Returns a new LcdGraphics as the PolygonRenderer on each create call.
 */
package unnamed;

public final class ComponentFactory {
   private static ComponentFactory instance = new ComponentFactory();

   ComponentFactory() {
   }

   public static PolygonRenderer create() {
      return new LcdGraphics();
   }
}
