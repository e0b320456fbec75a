/*
 * Static helpers for three jobs: copying files and packing a directory tree into a
 * ZipOutputStream; building and showing Material-themed AlertDialogs whose labels come from string
 * resources through AppHelper.getString; and small utilities for media URLs, network error
 * classification, text file I/O and releasing an activity's view tree. The zip helpers form a
 * chain: addToZip recurses over directories and, for each file, opens an entry, streams the bytes
 * through writeFileToZip and then closes the entry. Every dialog is built through
 * createAlertBuilder and made non-cancelable, so only its buttons close it. releaseActivity drives
 * releaseView and releaseViewGroup depth first.
 */
package app.dialog;

import app.admin.DialogClickListener2;
import app.diagnostics.DiagnosticsLogger;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import mapping.JobTypeMapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpRetryException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class AppUtils {
   /**
    * Recursively adds every regular file under directoryToZip to out. Each entry name is built by
    * appending the directory's own name, a slash and the file name to
    * JobTypeMapper.builder(panacheName). A subdirectory is recursed into with the
    * directory-plus-slash prefix as its new panacheName, so each nesting level adds one name and
    * slash. Empty directories produce no entries, and a root that does not exist writes nothing.
    */
   public static void addToZip(File directoryToZip, String panacheName, ZipOutputStream out) throws IOException {
      if (!directoryToZip.exists()) {
         return;
      } else {
         // The argument is expected to be a directory, since the array from listFiles is iterated
         // without a null check.
         File[] all = directoryToZip.listFiles();

         for (File file : all) {
            if (file.isDirectory()) {
               addToZip(file, JobTypeMapper.builder(panacheName).append(directoryToZip.getName()).append("/").toString(), out);
            } else {
               out.putNextEntry(new ZipEntry(JobTypeMapper.builder(panacheName).append(directoryToZip.getName()).append("/").append(file.getName()).toString()));
               writeFileToZip(file, out);
               // Each entry must be closed before the next putNextEntry, because writeFileToZip
               // only writes bytes into whichever entry is current.
               out.closeEntry();
            }
         }
      }
   }

   /**
    * Copies in 1 KB chunks until read returns -1, and FileOutputStream truncates an existing
    * destination first. Both streams are closed only when the loop finishes normally.
    */
   public static void copyFile(File sourceFile, File destination) throws IOException {
      FileInputStream fr = new FileInputStream(sourceFile);
      FileOutputStream fw = new FileOutputStream(destination);
      byte[] buffer = new byte[1024];

      int bytesRead;
      while ((bytesRead = fr.read(buffer)) > 0) {
         fw.write(buffer, 0, bytesRead);
      }

      fr.close();
      fw.close();
   }

   /**
    * Writes the file's bytes into the zip entry that is currently open. The caller must call
    * putNextEntry before and closeEntry after, and out itself is left open.
    */
   public static void writeFileToZip(File file, ZipOutputStream out) throws IOException {
      FileInputStream fr = new FileInputStream(file);
      byte[] buffer = new byte[1024];

      int bytesRead;
      while ((bytesRead = fr.read(buffer)) > 0) {
         out.write(buffer, 0, bytesRead);
      }

      fr.close();
   }

   /**
    * This is the single place that sets the theme for every dialog in this class.
    */
   public static AlertDialog.Builder createAlertBuilder(Context context) {
      return new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog);
   }

   /**
    * The dialog is not cancelable, so back presses and outside taps do not dismiss it. Its only
    * button uses DialogClickListener2(14), which only closes it. The shown dialog is returned to the caller.
    */
   public static AlertDialog showDialog(Context context, String title, String message) {
      AlertDialog dialog = createAlertBuilder(context).create();
      dialog.setTitle(title);
      dialog.setMessage(message);
      dialog.setCancelable(false);
      dialog.setButton(AppHelper.getString(context, 2131820818), new DialogClickListener2(14));
      dialog.show();
      return dialog;
   }

   /**
    * Resolves both string resources, then delegates to showDialog, so the result has the same
    * single close button.
    */
   public static void showAlert(Context context, int titleStrId, int messageStrId) {
      String title = AppHelper.getString(context, titleStrId);
      String message = AppHelper.getString(context, messageStrId);
      showDialog(context, title, message);
   }

   /**
    * setButton puts okFunc on the positive button and setButton2 puts cancelFunc on the negative
    * one. Every label is a resource id resolved through AppHelper.getString.
    */
   public static void showTwoButtonDialog(Context context, int titleStrId, int messageStrId, int OkBtnStrId, DialogInterface.OnClickListener okFunc, int cancelBtnStrId, DialogInterface.OnClickListener cancelFunc) {
      AlertDialog dialog = createAlertBuilder(context).create();
      dialog.setTitle(AppHelper.getString(context, titleStrId));
      dialog.setMessage(AppHelper.getString(context, messageStrId));
      dialog.setCancelable(false);
      dialog.setButton(AppHelper.getString(context, OkBtnStrId), okFunc);
      dialog.setButton2(AppHelper.getString(context, cancelBtnStrId), cancelFunc);
      dialog.show();
   }

   /**
    * Has the same shape and button label as showDialog, but the button runs the caller's okFunc
    * instead of DialogClickListener2.
    */
   public static void showOkDialog(Context context, int titleStrId, int messageStrId, DialogInterface.OnClickListener okFunc) {
      AlertDialog dialog = createAlertBuilder(context).create();
      dialog.setTitle(AppHelper.getString(context, titleStrId));
      dialog.setMessage(AppHelper.getString(context, messageStrId));
      dialog.setCancelable(false);
      dialog.setButton(AppHelper.getString(context, 2131820818), okFunc);
      dialog.show();
   }

   /**
    * Variant of showOkDialog that takes a literal message string instead of a resource id.
    */
   public static void showOkDialogWithMessage(Context context, int titleStrId, String message, DialogInterface.OnClickListener okFunc) {
      AlertDialog dialog = createAlertBuilder(context).create();
      dialog.setTitle(AppHelper.getString(context, titleStrId));
      dialog.setMessage(message);
      dialog.setCancelable(false);
      dialog.setButton(AppHelper.getString(context, 2131820818), okFunc);
      dialog.show();
   }

   /**
    * The two button labels are fixed resources, the same pair used by showConfirmMessage and
    * showSingleChoiceDialog. Only the title and message vary.
    */
   public static void showConfirmDialog(Context context, int titleStrId, int messageStrId, DialogInterface.OnClickListener yesFunc, DialogInterface.OnClickListener noFunc) {
      AlertDialog dialog = createAlertBuilder(context).create();
      dialog.setTitle(AppHelper.getString(context, titleStrId));
      dialog.setMessage(AppHelper.getString(context, messageStrId));
      dialog.setCancelable(false);
      dialog.setButton(AppHelper.getString(context, 2131820818), yesFunc);
      dialog.setButton2(AppHelper.getString(context, 2131820798), noFunc);
      dialog.show();
   }

   /**
    * Like showConfirmDialog, but with a fixed title resource and a literal message.
    */
   public static void showConfirmMessage(Context context, String message, DialogInterface.OnClickListener yesFunc, DialogInterface.OnClickListener noFunc) {
      AlertDialog dialog = createAlertBuilder(context).create();
      dialog.setTitle(AppHelper.getString(context, 2131820748));
      dialog.setMessage(message);
      dialog.setCancelable(false);
      dialog.setButton(AppHelper.getString(context, 2131820818), yesFunc);
      dialog.setButton2(AppHelper.getString(context, 2131820798), noFunc);
      dialog.show();
   }

   /**
    * The item listener is null, so tapping an item only moves the radio check. saveFunc is
    * expected to read the choice with getCheckedItemPosition2. Passing -1 as selectedIndex shows
    * no item checked.
    */
   public static void showSingleChoiceDialog(Context context, String title, CharSequence[] list, int selectedIndex, DialogInterface.OnClickListener saveFunc, DialogInterface.OnClickListener cancelFunc) {
      AlertDialog.Builder builder = createAlertBuilder(context);
      builder.setSingleChoiceItems(list, selectedIndex, null);
      AlertDialog dialog = builder.create();
      dialog.setTitle(title);
      dialog.setCancelable(false);
      dialog.setButton(AppHelper.getString(context, 2131820818), saveFunc);
      dialog.setButton2(AppHelper.getString(context, 2131820798), cancelFunc);
      dialog.show();
   }

   /**
    * Inflates a layout holding a message and two buttons, and adds a negative dialog button wired
    * to onCancel. The two layout buttons are plain views, not dialog buttons, so they get
    * DismissForwardListener wrappers. Each wrapper receives the dialog along with the caller's
    * listener and 0 or 1, so the dialog has to be created before the listeners are attached.
    */
   public static void showCustomDialog(Context context, String message, DialogInterface.OnClickListener onTakePhotoClick, DialogInterface.OnClickListener onChoosePhotoFromGalleryClick, DialogInterface.OnClickListener onCancel) {
      AlertDialog.Builder builder = createAlertBuilder(context);
      builder.setTitle(AppHelper.getString(context, 2131820801));
      builder.setCancelable(false);
      View view = View.inflate(context, 2131492919, null);
      TextView textView = (TextView)view.findViewById(2131296307);
      textView.setText(message);
      Button takePhoto = (Button)view.findViewById(2131296276);
      takePhoto.setText(AppHelper.getString(context, 2131820629));
      Button galleryPhoto = (Button)view.findViewById(2131296277);
      galleryPhoto.setText(AppHelper.getString(context, 2131820628));
      builder.setView(view);
      builder.setNegativeButton(2131820798, onCancel);
      AlertDialog dialog = builder.create();
      takePhoto.setOnClickListener(new DismissForwardListener(dialog, onTakePhotoClick, 0));
      galleryPhoto.setOnClickListener(new DismissForwardListener(dialog, onChoosePhotoFromGalleryClick, 1));
      dialog.show();
   }

   public static String getUrlSuffix(String urlResource) {
      String lower = urlResource.toLowerCase(Locale.ENGLISH);
      if (!lower.startsWith("http")) {
         return "";
      } else {
         int index = lower.indexOf("mp4");
         if (index == -1) {
            index = lower.indexOf("mp3");
            if (index == -1) {
               return "";
            }
         }

         index += 3;
         return index >= urlResource.length() ? "" : urlResource.substring(index);
      }
   }

   public static String getUrlPrefix(String urlResource) {
      String lower = urlResource.toLowerCase(Locale.ENGLISH);
      if (!lower.startsWith("http")) {
         return "";
      } else {
         int index = lower.indexOf("mp4");
         if (index == -1) {
            index = lower.indexOf("mp3");
            if (index == -1) {
               return "";
            }
         }

         index += 3;
         return urlResource.substring(0, index);
      }
   }

   /**
    * The dialog must be an AlertDialog with a list, such as one built by showSingleChoiceDialog,
    * or the cast fails. Returns ListView.INVALID_POSITION (-1) when nothing is checked.
    */
   public static int getCheckedItemPosition2(DialogInterface dialog) {
      AlertDialog alertDialog = (AlertDialog)dialog;
      ListView listView = alertDialog.getListView();
      return listView.getCheckedItemPosition();
   }

   /**
    * Treats the wrapped cause as a network failure only when its class is exactly one of the
    * listed types. Because the test uses getClass() equality, subclasses such as ConnectException
    * under SocketException do not match. A null cause returns false, and any other cause has its
    * class name logged before returning false.
    */
   public static boolean isNetworkException(SurveyException ex) {
      Exception clause = ex.cause;
      if (clause == null) {
         return false;
      } else if (clause.getClass() == UnknownHostException.class
            || clause.getClass() == SocketException.class
            || clause.getClass() == HttpRetryException.class
            || clause.getClass() == UnknownServiceException.class
            || clause.getClass() == SSLException.class
            || clause.getClass() == ConnectTimeoutException.class
            || clause.getClass() == SocketTimeoutException.class) {
         return true;
      } else {
         String name = clause.getClass().toString();
         DiagnosticsLogger.logTechnical(AppUtils.class, "ExInfo: " + name);
         return false;
      }
   }

   /**
    * Returns the whole file as one string with line terminators removed, since readLine strips
    * them and the lines are joined directly: "a\nb\n" yields "ab". Returns null when the file
    * cannot be opened or a read fails partway, and an empty file yields "".
    */
   public static String readFileText(File textFile) {
      BufferedReader br = null;

      try {
         br = new BufferedReader(new FileReader(textFile));
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         return null;
      }

      String line = "";
      String text = "";
      String ret = null;

      try {
         while ((line = br.readLine()) != null) {
            text = text + line;
         }

         ret = text;
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         br.close();
      } catch (IOException e) {
      }

      return ret;
   }

   /**
    * Starts from the content root, clears listeners and drawable callbacks on it and on every
    * descendant, removes all children, then requests garbage collection. Every Throwable is
    * swallowed, so this never throws to the caller.
    */
   public static void releaseActivity(Activity activity) {
      try {
         View root = activity.findViewById(android.R.id.content);
         if (root != null) {
            releaseView(root);
            if (root instanceof ViewGroup) {
               releaseViewGroup((ViewGroup)root);
            }
         }

         System.gc();
      } catch (Throwable e) {
         ;
      }
   }

   /**
    * Children are released depth first. removeAllViews runs only after the loop so that getChildAt
    * indices stay valid while iterating.
    */
   public static void releaseViewGroup(ViewGroup parent) {
      int childCount = parent.getChildCount();

      for (int i = 0; i < childCount; i++) {
         View child = parent.getChildAt(i);
         releaseView(child);
         if (child instanceof ViewGroup) {
            releaseViewGroup((ViewGroup)child);
         }
      }

      try {
         parent.removeAllViews();
      } catch (Throwable e) {
         ;
      }
   }

   /**
    * Detaches listeners one at a time, each in its own try, so one failure does not skip the rest.
    */
   public static void releaseView(View view) {
      try {
         view.setOnClickListener(null);
      } catch (Throwable e) {
         ;
      }

      try {
         view.setOnCreateContextMenuListener(null);
      } catch (Throwable e) {
         ;
      }

      try {
         view.setOnFocusChangeListener(null);
      } catch (Throwable e) {
         ;
      }

      try {
         view.setOnKeyListener(null);
      } catch (Throwable e) {
         ;
      }

      try {
         view.setOnLongClickListener(null);
      } catch (Throwable e) {
         ;
      }

      try {
         view.setOnClickListener(null);
      } catch (Throwable e) {
         ;
      }

      // Clearing the callback stops the background drawable from holding a reference back to the
      // view.
      Drawable background = view.getBackground();
      if (background != null) {
         background.setCallback(null);
      }

      // Image views also drop their image and background drawables, after the image drawable's
      // callback has been cleared.
      if (view instanceof ImageView) {
         ImageView imageView = (ImageView)view;
         Drawable drawable = imageView.getDrawable();
         if (drawable != null) {
            drawable.setCallback(null);
         }

         imageView.setImageDrawable(null);
         imageView.setBackgroundDrawable(null);
      }
   }

   /**
    * Overwrites the file with text, since FileWriter truncates existing content. Open or write
    * failures print a stack trace and return without throwing, and errors from flush and close are
    * ignored.
    */
   public static void writeFileText(File textFile, String text) {
      BufferedWriter bw = null;

      try {
         bw = new BufferedWriter(new FileWriter(textFile));
      } catch (IOException e) {
         e.printStackTrace();
         return;
      }

      try {
         bw.write(text);
      } catch (IOException e) {
         e.printStackTrace();

         try {
            bw.close();
         } catch (IOException ex) {
         }

         return;
      }

      try {
         bw.flush();
      } catch (IOException e) {
      }

      try {
         bw.close();
      } catch (IOException e) {
      }
   }
}
