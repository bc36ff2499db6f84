/*
 * Push message for an activity: handleJson reads activityType, title, content and url from the
 * JSON body into fields that the getters expose, then logs them.
 */
package cn.evledex.automail.lottery.model;

import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.push.message.JsonMessage;

import org.json.JSONObject;

public class ActivityMessage extends JsonMessage {

    private int activityType;

    public int getActivityType() {
        return activityType;
    }

    private String title;
    private String content;
    private String url;

    public ActivityMessage(String sender, String time, String message) {
        super(sender, time, message);
    }

    @Override
    public void handleJson(JSONObject obj) {
        if (obj != null) {
            // The opt methods supply defaults for missing keys, 0 for activityType and an empty
            // string for the text fields, so after a non-null object is parsed the getters never
            // return null.
            activityType = obj.optInt("activityType");
            title = obj.optString("title");
            content = obj.optString("content");
            url = obj.optString("url");
            AppLogger.logInfo("IReceiverGetMessage", "activityType = " + activityType + "  title = " + title + " \ncontent " + content + "\n url " + url);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }


}
