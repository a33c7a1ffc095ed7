// Replacement for the DBT SDK (dbt.*): only the members the app calls; plain HTTP to http://dbt.io and org.json.
package dbt.model;

public class AudioLocation {
    private final String baseUrl;

    public AudioLocation(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Host and root path without the scheme, e.g. "media.dbt.io/audio". */
    public String getBaseUrl() {
        return baseUrl;
    }
}
