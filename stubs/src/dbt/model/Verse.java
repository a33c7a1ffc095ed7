// Replacement for the DBT SDK (dbt.*): only the members the app calls; plain HTTP to http://dbt.io and org.json.
package dbt.model;

public class Verse {
    private final String verseId;
    private final String verseText;

    public Verse(String verseId, String verseText) {
        this.verseId = verseId;
        this.verseText = verseText;
    }

    public String getVerseId() {
        return verseId;
    }

    public String getVerseText() {
        return verseText;
    }
}
