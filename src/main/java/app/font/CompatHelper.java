/*
 * Static helpers that bridge platform-version gaps and drive a shared location controller. The
 * drawable and popup helpers call the platform method directly on API 23 and above. Below that
 * they look up a hidden member by reflection once, keeping the Method or Field and a looked-up
 * flag in static fields so the lookup is not repeated. The location helpers act on the
 * LocationController singleton, changing listeners under listenerLock and started, userCount and
 * needsFix under stateLock. startLocationWorkers and stopLocationWorkers keep a user count, so
 * each start needs one matching stop.
 */
package app.font;

import app.survey.db.SurveyDatabaseHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.DrawableContainer.DrawableContainerState;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.Log;
import android.widget.PopupWindow;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.survey.model.MediaAttachment;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.TintAwareDrawable;
import androidx.core.graphics.drawable.WrappedDrawable;

import app.location.LocationController;
import app.location.LocationFix;
import app.location.LocationReceiver;
import app.location.NetworkSource;

import app.diagnostics.DiagnosticsLogger;

public abstract class CompatHelper {

    /**
     * Callers must keep and tint the returned object, because below API 23 it may be a new wrapper
     * rather than the drawable passed in.
     */
    public static Drawable wrapDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 23 || (drawable instanceof TintAwareDrawable)) {
            return drawable;
        }

        // Below API 23 the library's tintable wrapper is used.
        return DrawableCompat.wrap(drawable);
    }

    /**
     * The two locks are taken one after the other, never nested, and updateSources runs with
     * neither held.
     */
    public static void addLocationListener(Context context, LocationReceiver observer) {
        LocationController controller = LocationController.getInstance(context);

        /* Add the location listener */
        controller.listenerLock.lock();
        controller.listeners.add(observer);
        controller.listenerLock.unlock();

        controller.stateLock.lock();
        controller.needsFix = true;
        controller.stateLock.unlock();

        /* Update the location controller if necessary */
        controller.updateSources();
    }

    /**
     * On API 23 and above the platform's own boolean is returned. Below that, true means only that
     * the reflective invoke succeeded, because the hidden method's result is discarded. False
     * means the method is missing or has failed before.
     */
    public static boolean setDrawableLayoutDirection(Drawable drawable, int i) {
        if (Build.VERSION.SDK_INT >= 23) {
            return drawable.setLayoutDirection(i);
        } 
        if (!setLayoutDirectionMethodLookedUp) {
            try {
                setLayoutDirectionMethod = Drawable.class.getDeclaredMethod("setLayoutDirection", Integer.TYPE);
                setLayoutDirectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {       
                Log.i("DrawableCompat", "Failed to retrieve setLayoutDirection(int) method", e);
            }
            // The flag is set outside the try so that a failed lookup is remembered too. Later
            // calls then go straight to the null check and return false.
            setLayoutDirectionMethodLookedUp = true;
        }
        if (setLayoutDirectionMethod == null) {
            return false;    
        }
        try {
            setLayoutDirectionMethod.invoke(drawable, i);
            return true;
        }  catch (Exception e) {
            Log.i("DrawableCompat", "Failed to invoke setLayoutDirection(int) via reflection", e);
            // Nulling the Method while its flag stays true turns reflection off for the rest of
            // the process, with no new lookup.
            setLayoutDirectionMethod = null;
            return false;
        }    	
    }

    public static Method reflectedMethod;
    public static boolean reflectedMethodLookedUp;
    /**
     * Each Method stays null until its lookup succeeds, and becomes null again after an invoke
     * fails. Its LookedUp flag records only that the lookup was tried. The fields are static, so
     * every caller shares them.
     */
    public static Method getLayoutDirectionMethod;
    public static boolean getLayoutDirectionMethodLookedUp;
    public static Method setLayoutDirectionMethod;
    public static boolean setLayoutDirectionMethodLookedUp;

    /**
     * Same pattern as setDrawableLayoutDirection. When the value can't be read it returns 0, the
     * value of View.LAYOUT_DIRECTION_LTR, so a failure looks the same as a left-to-right drawable.
     */
    public static int getDrawableLayoutDirection(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 23) {
            return drawable.getLayoutDirection();
        } 
        if (!getLayoutDirectionMethodLookedUp) {
            try {
                getLayoutDirectionMethod = Drawable.class.getDeclaredMethod("getLayoutDirection");
                getLayoutDirectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {       
                Log.i("DrawableCompat", "Failed to retrieve getLayoutDirection() method", e);
            }
            getLayoutDirectionMethodLookedUp = true;
        }
        if (getLayoutDirectionMethod != null) {
            try {
                return (Integer)getLayoutDirectionMethod.invoke(drawable);
            } catch (Exception e) {
                Log.i("DrawableCompat", "Failed to invoke getLayoutDirection() via reflection", e);
                getLayoutDirectionMethod = null;
            }
        }	
        return 0;
    }

    /* True when fine location permission has not been granted */
    public static boolean lacksFineLocationPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 23 the call also descends into the child of an InsetDrawable or WrappedDrawable,
     * or into each non-null child of a DrawableContainer, taking one branch per level. An
     * InsetDrawable around a container with three states gets five clearColorFilter calls: the
     * inset, the container and its three children.
     */
    public static void clearColorFilterRecursive(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 23) {
            drawable.clearColorFilter();
            return;
        }

        drawable.clearColorFilter();
        if (drawable instanceof InsetDrawable) {
            clearColorFilterRecursive(((InsetDrawable)drawable).getDrawable());
            return;
        }
        if (drawable instanceof WrappedDrawable) {
            clearColorFilterRecursive(((WrappedDrawable)drawable).getWrappedDrawable());
            return;
        }
        if (drawable instanceof DrawableContainer) {
            // When the constant state is null, the container's own filter is still cleared but no
            // children are visited.
            DrawableContainerState dcs = (DrawableContainerState)((DrawableContainer)drawable).getConstantState();
            if( dcs != null) {
                int index = 0;
                int vs = dcs.getChildCount();

                while(index < vs) {
                    Drawable dd = dcs.getChild(index);
                    if ( dd != null ) {
                        clearColorFilterRecursive(dd);
                    }
                    index++;
                }
            }
            return;
        }
    }

    /**
     * GPS wins whenever it is enabled. There are three outcomes: the GPS fix; an empty LocationFix
     * when only the network source is enabled and it has no location yet; and null when neither
     * source is enabled.
     */
    public static LocationFix getLastLocation(Context context) {
        LocationController controller = LocationController.getInstance(context);
        if(controller.gpsSource.isEnabled()) {
            return controller.gpsSource.currentFix();
        }
        if(controller.networkSource.isEnabled()) {
            NetworkSource secondary = controller.networkSource;
            if(secondary.isLocationNull()) {
                return new LocationFix();
            }
            return LocationFix.fromLocation(secondary.lastLocation);
        }
        return null;
    }

    /**
     * Unlike addLocationListener, this leaves needsFix unchanged. updateSources still runs after
     * the lock is released.
     */
    public static void removeLocationListener(Context context, LocationReceiver observer) {
        LocationController controller = LocationController.getInstance(context);

        controller.listenerLock.lock();
        controller.listeners.remove(observer);
        controller.listenerLock.unlock();

        /* Update the location controller if necessary */
        controller.updateSources();
    }

    public static boolean overlapAnchorFieldLookedUp;
    public static Field overlapAnchorField;

    /**
     * Uses the same one-time lookup, but a failed set keeps the cached Field, so each later call
     * tries again and logs again. Nothing is returned, so below API 23 the caller can't tell
     * whether the value took effect.
     */
    public static void setOverlapAnchor(PopupWindow dateType, boolean overlapAnchor) {
        if (Build.VERSION.SDK_INT >= 23) {
            dateType.setOverlapAnchor(overlapAnchor);
            return;
        } 

        if (!overlapAnchorFieldLookedUp) {
            try {
                overlapAnchorField = PopupWindow.class.getDeclaredField("mOverlapAnchor");
                overlapAnchorField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("PopupWindowCompatApi21", "Could not fetch mOverlapAnchor field from PopupWindow", e);
            }
            overlapAnchorFieldLookedUp = true;	
        }

        if (overlapAnchorField != null) {
            try {
                overlapAnchorField.set(dateType, overlapAnchor);
            } catch (IllegalAccessException e) {
                Log.i("PopupWindowCompatApi21", "Could not set overlap anchor field in PopupWindow", e);	
            }
        }	
    }

    public static void setDrawableTint(Drawable drawable, int color) {
        drawable.setTint(color);	
    }

    /**
     * Only builds the path, named by the attachment's uuid. The file itself is not created,
     * although the sres directory may be.
     */
    public static File getSurveyResourceFile(Context context, MediaAttachment resource) {
        File directory = CompatHelper.getResourceDirectory(context);
        File f = new File(directory, resource.uuid);	
        return f;
    }

    /**
     * mkdir makes only the sres level and its result is unchecked, so the returned File may not
     * exist.
     */
    public static File getResourceDirectory(Context context) {
        File base = SurveyDatabaseHelper.getResourceDirectory(context);
        File srdir = new File(base, "sres");		
        if(!srdir.exists()) {
            srdir.mkdir();
        }
        return srdir;
    }

    /**
     * The count rises on every call, even when the workers are already running or there is no GPS
     * source. For example, two starts give userCount 2 but start the workers once.
     */
    public static void startLocationWorkers(Context context) {
        LocationController controller = LocationController.getInstance(context);

        controller.stateLock.lock();
        controller.userCount++;

        if(controller.started) { 
            controller.stateLock.unlock();
            return;
        }

        if(controller.gpsSource == null) {
            controller.stateLock.unlock();
            return;
        }

        DiagnosticsLogger.logTechnical(LocationController.class, "Starting location controller workers");

        controller.started = true;
        // needsFix makes the following update act, and it runs after the lock is released.
        controller.needsFix = true;
        controller.stateLock.unlock();

        /* Update the location controller if necessary */
        controller.updateSources();
    }

    /**
     * Only the stop that brings the count to zero or below stops the sources. After two starts,
     * the first stop leaves 1 and returns. The second leaves 0 and calls stopSources while
     * stateLock is still held.
     */
    public static void stopLocationWorkers(Context context) {
        LocationController controller = LocationController.getInstance(context);

        controller.stateLock.lock();
        controller.userCount--;

        if(controller.userCount > 0) {
            controller.stateLock.unlock();
            return;
        }

        // A negative count, such as the -1 left by a stop with no start, is reset so that the next
        // start counts as 1.
        controller.userCount = 0;
        if(controller.started == false) {
            controller.stateLock.unlock();
            return;
        }

        DiagnosticsLogger.logTechnical(LocationController.class, "Stopping location controller workers");

        controller.started = false;
        controller.stopSources();   
        controller.stateLock.unlock();
    }

}
