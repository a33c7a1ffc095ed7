// Replacement for the DBT SDK (dbt.*): only the members the app calls; plain HTTP to http://dbt.io and org.json.
package dbt.model;

public class AudioPath {
    private final String path;

    public AudioPath(String path) {
        this.path = path;
    }

    /** Path of the file below the location's base URL, e.g. "ENGKJVO2DA/Ps_23_ENGKJVO2DA.wav". */
    public String getPath() {
        return path;
    }
}
