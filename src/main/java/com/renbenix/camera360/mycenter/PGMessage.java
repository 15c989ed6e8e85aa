/*
 * Holds one message record whose public fields are filled by callers. Messages sort newest-first
 * by timestamp, and two are equal when id, image_url and logic all match; hashCode mixes the same
 * three fields so equal messages hash alike in sets and maps. getInteractionUrl reads logic as
 * JSON and returns its "url" entry, or else the raw logic string.
 */
package com.renbenix.camera360.mycenter;

import android.text.TextUtils;

import org.json.JSONObject;

public class PGMessage implements Comparable<PGMessage>{
    public String appName;
    public String type;
    public String text;
    public String desc;
    public String showStatus;
    public String status;
    public String logic;
    public String id;
    public String image_url;
    public String content_image_urls;
    public String link_texts;
    public long timestamp;
    public long receiveTime;
    public long expireTime;
    public long version;

    public boolean hasReaded = false;

    @Override
    public int compareTo(PGMessage event) {
        // Reversed order: a larger timestamp yields -1, so sorting puts the newest first, e.g. 200
        // against 100 gives -1.
        return (timestamp > event.timestamp) ? -1 : ((timestamp == event.timestamp) ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            PGMessage that = (PGMessage) o;
            // The last term is a negated "logic differs" check, so it holds when logic is equal or
            // both are null.
            result= (id != null ? id.equals(that.id) : that.id == null) && (image_url != null ? image_url.equals(that.image_url) : that.image_url == null) && !(logic != null ? !logic.equals(that.logic) : that.logic != null);
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = logic != null ? logic.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        return result;
    }

    public String getInteractionUrl(){
        String result = logic;
        try {
            // Non-JSON logic, or JSON without "url", throws here and the empty catch keeps result
            // as logic.
            JSONObject thisJson = new JSONObject(this.logic);
            String url = thisJson.get("url").toString();
            // An empty "url" value also falls back to logic.
            result = !TextUtils.isEmpty(url)?url:logic;
        } catch (Exception e) {
        }
        return result;
    }
}
