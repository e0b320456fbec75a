/*
 * Reports display dimensions from the default display, or fixed values when overridden is set.
 */
package app.dialog;

import android.content.Context;
import android.view.WindowManager;

import java.util.HashMap;

public abstract class ScreenUtils {
   public static boolean overridden = false;
   public static int overrideWidth;
   public static int overrideHeight;
   public static ScreenSize size = ScreenSize.Unknown;
   /**
    * Unknown and Small both map to "small", so an unclassified screen is treated as small.
    */
   public static final HashMap sizeNames = new HashMap();

   static {
      sizeNames.put(ScreenSize.Unknown, "small");
      sizeNames.put(ScreenSize.Small, "small");
      sizeNames.put(ScreenSize.Large, "large");
   }

   // width minus the intrinsic height of the scroll drawable
   public static int getUsableWidth(Context context) {
      int width;
      if (overridden) {
         width = overrideWidth;
      } else {
         WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
         width = wm.getDefaultDisplay().getWidth();
      }

      int scroll = 0;

      // If the drawable lookup throws, nothing is subtracted. For example, a width of 1080 and an
      // intrinsic height of 30 give 1050.
      try {
         scroll = context.getResources().getDrawable(2131231123).getIntrinsicHeight();
      } catch (Exception e) {
         ;
      }

      return width - scroll;
   }

   /**
    * Raw display width, unlike getUsableWidth, which subtracts the drawable's height.
    */
   public static int getScreenWidth(Context context) {
      if (overridden) {
         return overrideWidth;
      } else {
         WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
         return wm.getDefaultDisplay().getWidth();
      }
   }

   /**
    * Height in pixels of the default display in its current orientation, unless overridden.
    */
   public static int getScreenHeight(Context context) {
      if (overridden) {
         return overrideHeight;
      } else {
         WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
         return wm.getDefaultDisplay().getHeight();
      }
   }
}
