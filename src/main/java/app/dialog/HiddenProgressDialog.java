/*
 * ProgressDialog variant whose onCreate hides the dialog's built-in progress number text by
 * reflection.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class HiddenProgressDialog extends ProgressDialog {
   // hides the progress number text view of the platform dialog via reflection
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      try {
         Method changeVisibility = TextView.class.getMethod("setVisibility", int.class);
         // Fields are read from the direct superclass, so this depends on ProgressDialog itself
         // declaring the field; the name match ignores case.
         Field[] fields = this.getClass().getSuperclass().getDeclaredFields();
         Field[] list = fields;
         int count = fields.length;

         for (int i = 0; i < count; i++) {
            Field field = list[i];
            if (field.getName().equalsIgnoreCase("mProgressNumber")) {
               field.setAccessible(true);
               TextView tv = (TextView)field.get(this);
               // 8 is View.GONE. The text view exists only after super.onCreate, so the lookup
               // must follow that call. Any reflection failure is swallowed and the number stays
               // visible.
               changeVisibility.invoke(tv, 8);
            }
         }
      } catch (Exception e) {
         ;
      }
   }

   public HiddenProgressDialog(Context context, int theme) {
      super(context, theme);
   }
}
