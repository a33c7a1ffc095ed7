package yuku.alkitab.audiobible.bean;

/**
 * One row of the audio language list: the shown name and the volume file of that language.
 */
public class LanguageBean {
    public String languageName;
    public String languageFileName;
}
