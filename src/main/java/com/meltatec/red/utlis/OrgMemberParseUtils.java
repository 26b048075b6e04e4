/*
 * Copies five organisation and member fields from a JSON object text into the key-value settings,
 * each under its own CommonVar key.
 */
package com.meltatec.red.utlis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the organisation and member a page saved with saveCache into their own settings.
 */
public class OrgMemberParseUtils {

    public static void parse(String value) {
        try {
            JSONObject json = new JSONObject(value);
            copy(json, "orgId", CommonVar.ORG_ID);
            copy(json, "orgName", CommonVar.ORG_NAME);
            copy(json, "memberId", CommonVar.MEMBER_ID);
            copy(json, "memberName", CommonVar.MEMBER_NAME);
            copy(json, "memberNo", CommonVar.MEMBER_NO);
        } catch (JSONException | NullPointerException e) {
            LogMpmUtils.i("saveCache value is not an object: " + value);
        }
    }

    private static void copy(JSONObject json, String field, String key) {
        // An absent field leaves the stored value as it was. A present field is stored as text, so
        // memberId 42 becomes "42".
        if (json.has(field)) {
            SPStaticUtils.put(key, json.optString(field));
        }
    }
}
