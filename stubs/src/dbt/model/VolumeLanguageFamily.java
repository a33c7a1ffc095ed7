// Replacement for the DBT SDK (dbt.*): only the members the app calls; plain HTTP to http://dbt.io and org.json.
package dbt.model;

public class VolumeLanguageFamily {
    private String languageFamilyCode;
    private String languageFamilyName;
    private String languageFamilyEnglish;
    private String languageFamilyIso;

    public String getLanguageFamilyCode() {
        return languageFamilyCode;
    }

    public void setLanguageFamilyCode(String languageFamilyCode) {
        this.languageFamilyCode = languageFamilyCode;
    }

    public String getLanguageFamilyName() {
        return languageFamilyName;
    }

    public void setLanguageFamilyName(String languageFamilyName) {
        this.languageFamilyName = languageFamilyName;
    }

    public String getLanguageFamilyEnglish() {
        return languageFamilyEnglish;
    }

    public void setLanguageFamilyEnglish(String languageFamilyEnglish) {
        this.languageFamilyEnglish = languageFamilyEnglish;
    }

    public String getLanguageFamilyIso() {
        return languageFamilyIso;
    }

    public void setLanguageIsoFamilyIso(String languageFamilyIso) {
        this.languageFamilyIso = languageFamilyIso;
    }
}
