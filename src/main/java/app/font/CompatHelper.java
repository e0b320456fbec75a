package app.font;

import app.survey.db.SurveyDatabaseHelper;

import app.text2.PopupWindowApi23;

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

import widget.DateType;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.survey.model.MediaAttachment;

import drawables.CompatDrawableWrapper;
import drawables.DrawableApi19;
import drawables.DrawableApi21;
import drawables.DrawableApi23;
import drawables.TintableDrawable;
import drawables.WrappingDrawable;

import location.CachedLocationSource;
import location.LocationController;
import location.LocationFix;
import location.LocationObserver;

import permissions.PermissionCheck;

import app.diagnostics.DiagnosticsLogger;

/**
 * Static compatibility helpers for drawables, popups, location workers and resource files.
 * Version-specific calls go through the Api classes or reflection.
 */
public abstract class CompatHelper {

    public static Drawable wrapDrawable(Drawable drawable) {
        // From API 23, and for drawables that are already tintable, the same instance is returned
        // unwrapped.
        if (Build.VERSION.SDK_INT >= 23 || (drawable instanceof TintableDrawable)) {
            return drawable;
        }

        CompatDrawableWrapper wrapperDrawable = new CompatDrawableWrapper();
        wrapperDrawable.state = wrapperDrawable.createState();
        wrapperDrawable.setWrappedDrawable(drawable);
        CompatDrawableWrapper.checkInitialized();
        return wrapperDrawable;
    }

    /**
     * Each lock is taken and released on its own, never nested. refresh runs with neither lock
     * held.
     */
    public static void addLocationListener(Context context, LocationObserver observer) {
        LocationController controller = LocationController.getInstance(context);

        /* Add the location listener */
        controller.listLock.lock();
        controller.listeners.add(observer);
        controller.listLock.unlock();

        controller.stateLock.lock();
        controller.dirty = true;
        controller.stateLock.unlock();

        /* Update the location controller if necessary */
        controller.refresh();
    }

    public static boolean setDrawableLayoutDirection(Drawable drawable, int i) {
        if (Build.VERSION.SDK_INT >= 23) {
            return DrawableApi23.setLayoutDirection(drawable, i);
        } 
        // The lookup runs once; the flag is set even when the method is missing, so a failed
        // search is not repeated.
        if (!setLayoutDirectionMethodLookedUp) {
            try {
                setLayoutDirectionMethod = Drawable.class.getDeclaredMethod("setLayoutDirection", Integer.TYPE);
                setLayoutDirectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {       
                Log.i("DrawableCompat", "Failed to retrieve setLayoutDirection(int) method", e);
            }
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
            // After a failed invoke the method is dropped, and the flag stays set, so later calls
            // return false without retrying.
            setLayoutDirectionMethod = null;
            return false;
        }    	
    }

    public static Method reflectedMethod;
    public static boolean reflectedMethodLookedUp;
    /**
     * Each method/flag pair caches a reflective lookup. A null method with its flag set means the
     * method is unavailable.
     */
    public static Method getLayoutDirectionMethod;
    public static boolean getLayoutDirectionMethodLookedUp;
    public static Method setLayoutDirectionMethod;
    public static boolean setLayoutDirectionMethodLookedUp;

    public static int getDrawableLayoutDirection(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 23) {
            return DrawableApi23.getLayoutDirection(drawable);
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
        // 0 is returned when reflection is unavailable or fails.
        return 0;
    }

    /* True when fine location permission has not been granted */
    public static boolean lacksFineLocationPermission(Activity activity) {
        return PermissionCheck.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API 23 only the drawable itself is cleared. Below that, the filter is also cleared on
     * inset, wrapped and container children. Null children and a null container state are skipped.
     */
    public static void clearColorFilterRecursive(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 23) {
            drawable.clearColorFilter();
            return;
        }

        drawable.clearColorFilter();
        if (drawable instanceof InsetDrawable) {
            clearColorFilterRecursive(DrawableApi19.getDrawable((InsetDrawable)drawable));
            return;
        }
        if (drawable instanceof WrappingDrawable) {
            // Every WrappingDrawable reaching here must be a CompatDrawableWrapper, or the cast
            // throws.
            clearColorFilterRecursive(((CompatDrawableWrapper)((WrappingDrawable)drawable)).wrappedDrawable);
            return;
        }
        if (drawable instanceof DrawableContainer) {
            DrawableContainerState dcs = (DrawableContainerState)((DrawableContainer)drawable).getConstantState();
            if( dcs != null) {
                int index = 0;
                int vs = dcs.getChildCount();

                while(index < vs) {
                    Drawable dd = DrawableApi19.getChild(dcs, index);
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
     * The primary provider wins. An available secondary with an empty cache gives an empty fix
     * rather than null. null means neither provider is available.
     */
    public static LocationFix getLastLocation(Context context) {
        LocationController controller = LocationController.getInstance(context);
        if(controller.primaryProvider.isAvailable()) {
            return controller.primaryProvider.getFix();
        }
        if(controller.secondaryProvider.isAvailable()) {
            CachedLocationSource secondary = controller.secondaryProvider;
            if(secondary.isCacheEmpty()) {
                return LocationFix.empty();
            }
            return LocationFix.of(secondary.cachedFix);
        }
        return null;
    }

    public static void removeLocationListener(Context context, LocationObserver observer) {
        LocationController controller = LocationController.getInstance(context);

        controller.listLock.lock();
        controller.listeners.remove(observer);
        controller.listLock.unlock();

        /* Update the location controller if necessary */
        controller.refresh();
    }

    public static boolean overlapAnchorFieldLookedUp;
    public static Field overlapAnchorField;

    /**
     * Below API 23 the private PopupWindow field is written by reflection. If the field is
     * missing, nothing happens apart from a log line.
     */
    public static void setOverlapAnchor(DateType dateType, boolean overlapAnchor) {
        if (Build.VERSION.SDK_INT >= 23) {
            PopupWindowApi23.setOverlapAnchor(dateType, overlapAnchor);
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
        DrawableApi21.setTint(drawable, color);	
    }

    public static File getSurveyResourceFile(Context context, MediaAttachment resource) {
        File directory = CompatHelper.getResourceDirectory(context);
        File f = new File(directory, resource.uuid);	
        return f;
    }

    /**
     * mkdir creates only the last level, so the base directory must already exist. Its result is
     * not checked.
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
     * userCount rises on every call, even when already running or when no primary provider exists.
     * So each start must be paired with one stopLocationWorkers.
     */
    public static void startLocationWorkers(Context context) {
        LocationController controller = LocationController.getInstance(context);

        controller.stateLock.lock();
        controller.userCount++;

        if(controller.running) { 
            controller.stateLock.unlock();
            return;
        }

        if(controller.primaryProvider == null) {
            controller.stateLock.unlock();
            return;
        }

        DiagnosticsLogger.logTechnical(LocationController.class, "Starting location controller workers");

        controller.running = true;
        // dirty makes the following refresh act, and refresh runs after the lock is released.
        controller.dirty = true;
        controller.stateLock.unlock();

        /* Update the location controller if necessary */
        controller.refresh();
    }

    public static void stopLocationWorkers(Context context) {
        LocationController controller = LocationController.getInstance(context);

        controller.stateLock.lock();
        controller.userCount--;

        // Providers stop only when the last user leaves.
        if(controller.userCount > 0) {
            controller.stateLock.unlock();
            return;
        }

        // The count is clamped, so surplus stop calls cannot push it below zero.
        controller.userCount = 0;
        if(controller.running == false) {
            controller.stateLock.unlock();
            return;
        }

        DiagnosticsLogger.logTechnical(LocationController.class, "Stopping location controller workers");

        controller.running = false;
        // Providers are stopped while stateLock is still held.
        controller.stopProviders();   
        controller.stateLock.unlock();
    }

}
