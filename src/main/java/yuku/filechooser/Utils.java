package yuku.filechooser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import yuku.alkitab.base.bean.PrayerImageBean;

public class Utils {

    /**
     * Reads the prayer pictures from the server's answer
     * {"status":"success","data":[{"id":"1","title":"...","image":"http://..."}, ...]}.
     * An answer that is not JSON, or has no "data" array, gives an empty list.
     */
    public static ArrayList<PrayerImageBean> getPrayerImagedata(String json) {
        ArrayList<PrayerImageBean> list = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(json).optJSONArray("data");
            if (data == null) {
                return list;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                PrayerImageBean bean = new PrayerImageBean();
                bean.id = o.optString("id");
                bean.title = o.optString("title");
                bean.image = o.optString("image");
                list.add(bean);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return list;
    }
}
