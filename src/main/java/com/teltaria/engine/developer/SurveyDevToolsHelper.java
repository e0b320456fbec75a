/*
 * Routes dev-tools calls to a pluggable SurveyDevToolsBase implementation whose class name is the
 * first entry of the dev_tool_classes string-array resource. Every public method checks its
 * context, resolves an implementation through getInstance and forwards the call. When the context
 * is null or no implementation can be built, the call does nothing, and getDevToolsOptionValue
 * returns the caller's default. Nothing is cached: each call runs reflection and constructs a new
 * object, so any state that must last from Initialize through listener registration to Destroy has
 * to live in storage the implementation shares between its instances.
 */
package com.teltaria.engine.developer;

import android.app.Activity;
import android.content.Context;

import app.diagnostics.DiagnosticsLogger;

import com.teltaria.engine.R;

public class SurveyDevToolsHelper
{
    // Instantiates the first dev tools class named in the resource array, if any.
    private static SurveyDevToolsBase getDevToolsInstance(Context context)
    {
        // The resource lookup sits outside the try, so a missing array resource propagates to
        // getInstance, which logs it.
        String[] dev_tool_classes = context.getResources().getStringArray(R.array.dev_tool_classes);
        // An empty array means no dev tools are bundled, and every caller treats the null result
        // as a no-op.
        if(dev_tool_classes.length == 0) {
            return null;
        }
        try {
            // Only the first name is used and extra entries are ignored; an unknown class, a class
            // without an accessible no-arg constructor, or one that is not a SurveyDevToolsBase
            // (ClassCastException) all land in the catch and yield null.
            Class<?> objectClz = Class.forName(dev_tool_classes[0]);
            return (SurveyDevToolsBase)objectClz.newInstance();
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Second layer of handling that catches what getDevToolsInstance lets through, mainly resource
     * errors, logs it with DiagnosticsLogger and returns null.
     */
    private static SurveyDevToolsBase getInstance(Context context) {
        try {
            return getDevToolsInstance(context);
        } catch(Exception e) {
            DiagnosticsLogger.logError(SurveyDevToolsHelper.class, e.toString());
        }

        return null;
    }

    public static void initTools(Context context) {
        if(context == null) {
            return;
        }
        SurveyDevToolsBase instance = getInstance(context);
        if(instance == null) {
            return;
        }
        instance.Initialize(context);
    }

    public static void destroyTools(Context context) {
        if(context == null) {
            return;
        }
        SurveyDevToolsBase instance = getInstance(context);
        if(instance == null) {
            return;
        }
        // Destroy runs on a newly constructed instance, not on the one Initialize received,
        // because getInstance builds a new object on each call.
        instance.Destroy();
    }

    public static void addDevPanelToActivity(Activity activity) {
        if(activity == null) {
            return;
        }
        SurveyDevToolsBase instance = getInstance(activity);
        if(instance == null) {
            return;
        }
        try {
            instance.addDeveloperPanelToActivity(activity);
        }catch (Exception e) {

        }
    }

    public static void removeDevPanelFromActivity(Activity activity) {
        if(activity == null) {
            return;
        }
        SurveyDevToolsBase instance = getInstance(activity);
        if(instance == null) {
            return;
        }
        try {
            instance.removeDeveloperPanelFromActivity(activity);
        }catch (Exception e) {

        }
    }

    public static void addDevToolsCallbackListener(Context context, SurveyDevToolsBase.OnDevToolsCallbackListener onDevToolsCallbackListener) {
        if(context == null) {
            return;
        }
        SurveyDevToolsBase instance = getInstance(context);
        if(instance == null) {
            return;
        }
        instance.addDevToolsCallbackListener(onDevToolsCallbackListener);
    }

    public static void removeDevToolsCallbackListener(Context context, SurveyDevToolsBase.OnDevToolsCallbackListener onDevToolsCallbackListener) {
        if(context == null) {
            return;
        }
        SurveyDevToolsBase instance = getInstance(context);
        if(instance == null) {
            return;
        }
        instance.removeDevToolsCallbackListener(onDevToolsCallbackListener);
    }

    public static void setDevObject(Context context, SurveyDevToolsBase.SurveyDevToolsObjectType object_type, Object object) {
        if(context == null) {
            return;
        }
        SurveyDevToolsBase instance = getInstance(context);
        if(instance == null) {
            return;
        }
        // The context is passed along with the type tag so the implementation can interpret the
        // untyped object.
        instance.setObject(context, object_type, object);
    }

    /**
     * Falls back to default_value on every path without an implementation; for example, with an
     * empty resource array a call with default_value true returns true and no dev tools are
     * touched.
     */
    public static boolean getDevToolsOptionValue(Context context, SurveyDevToolsBase.SurveyDevToolsConfigOption option, boolean default_value) {
        if(context == null) {
            return default_value;
        }
        SurveyDevToolsBase instance = getInstance(context);
        if(instance == null) {
            return default_value;
        }
        return instance.getConfigOption(context, option, default_value);
    }

}
