// Replacement for the DBT SDK (dbt.*): only the members the app calls; plain HTTP to http://dbt.io and org.json.
package dbt.callback;

import java.util.List;

import dbt.model.AudioPath;

public interface AudioPathCallback {
    void success(List<AudioPath> list);

    void failure(Exception e);
}
