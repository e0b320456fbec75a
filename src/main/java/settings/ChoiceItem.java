package settings;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One server profile, read by SurveyEngine.getInstance from a nested entry of the array
 * communication_endpoint. Item positions in the entry: 0 id, 1 name, 2 description, 3 site,
 * 4 icon, 5 serviceUrl (ServicesV5), 6 webApiUrl, 7 webApiEnabled, 8 legacy, 9 endpoint,
 * 10 supportAddress, 11 email. Items 8 and 9 are optional, and so are 10 and 11; missing ones give
 * false and empty strings.
 */
public final class ChoiceItem {
    /** Shown in brackets after the description in the server list. */
    public String id;
    /** Short name shown next to the icon in the two-profile toggles. */
    public String name;
    public String description;
    /** Domain of the forms; also fills %SITE in texts. */
    public String site;
    public int iconResId;
    /** Base URL of the ServicesV5 service. Empty when the profile has no ServicesV5 server. */
    public String serviceUrl;
    /** Base URL of the Web API. */
    public String webApiUrl;
    public boolean webApiEnabled;
    /** Results without a stored result go to endpoint through the legacy post when true. */
    public boolean legacy;
    /** Host the legacy post goes to ("/pub/1/results" is appended). */
    public String endpoint;
    /** Fills %SUPPORTADDR in texts. */
    public String supportAddress;
    /** Fills %EMAIL in texts. */
    public String email;

    /**
     * A profile without an icon (resource id 0) gives null.
     */
    public Drawable getIcon(Context context) {
        if (this.iconResId == 0) {
            return null;
        }
        return context.getDrawable(this.iconResId);
    }
}
