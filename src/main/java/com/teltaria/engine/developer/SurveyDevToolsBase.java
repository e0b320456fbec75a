package com.teltaria.engine.developer;

import android.app.Activity;
import android.content.Context;

/**
 * Base of an optional developer tools plug-in. None is bundled: SurveyDevToolsHelper creates the
 * first class named in R.array.dev_tool_classes through its no-argument constructor, and does
 * nothing when that array is empty or the class cannot be loaded.
 */
public abstract class SurveyDevToolsBase {

    /**
     * Registered with the tools to hear back from them.
     */
    public interface OnDevToolsCallbackListener {
    }

    /**
     * Kinds of app objects handed to the tools through setObject.
     */
    public enum SurveyDevToolsObjectType {
    }

    /**
     * Options the tools can override; getConfigOption answers with the caller's default otherwise.
     */
    public enum SurveyDevToolsConfigOption {
    }

    public abstract void Initialize(Context context);

    public abstract void Destroy();

    public abstract void addDeveloperPanelToActivity(Activity activity);

    public abstract void removeDeveloperPanelFromActivity(Activity activity);

    public abstract void addDevToolsCallbackListener(OnDevToolsCallbackListener listener);

    public abstract void removeDevToolsCallbackListener(OnDevToolsCallbackListener listener);

    public abstract void setObject(Context context, SurveyDevToolsObjectType objectType, Object object);

    public abstract boolean getConfigOption(Context context, SurveyDevToolsConfigOption option, boolean defaultValue);
}
