// Replacement for the DBT SDK (dbt.*): only the members the app calls; plain HTTP to http://dbt.io and org.json.
package dbt.callback;

import java.util.List;

import dbt.model.AudioLocation;

public interface AudioLocationCallback {
    void success(List<AudioLocation> list);

    void failure(Exception e);
}
