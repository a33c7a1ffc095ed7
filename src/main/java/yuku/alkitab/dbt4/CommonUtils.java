/*
 * Holds static endpoint and credential strings. The two audio URLs are concatenated once at class
 * initialization, so later changes to AUDIO_TOKEN do not reach them.
 */
package yuku.alkitab.dbt4;

public class CommonUtils {
    public static String AUDIO_BASE_URL = "https://audiobibleapi.com/";
    public static String DBT_4_BASE_URL = "https://4.dbt.io/api/";
    public static String DBT_API_KEY = "YOUR_DBT_API_KEY";
    public static String AUDIO_TOKEN = "YOUR_AUDIO_TOKEN";
    public static String AUDIO_URL = AUDIO_BASE_URL+"?token="+AUDIO_TOKEN+"&";
    public static String AUDIO_URL_SYNC = AUDIO_BASE_URL+"sync?token="+AUDIO_TOKEN+"&";
}
