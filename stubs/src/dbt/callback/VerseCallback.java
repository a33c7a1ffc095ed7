// Replacement for the DBT SDK (dbt.*): only the members the app calls; plain HTTP to http://dbt.io and org.json.
package dbt.callback;

import java.util.List;

import dbt.model.Verse;

public interface VerseCallback {
    void success(List<Verse> list);

    void failure(Exception e);
}
