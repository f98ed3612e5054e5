package com.landeto.ePubReader.android.models;

/**
 * A glossary entry of a book: the term, its definition (markup), the definition's language, the
 * page address it came from, and whether the book's glossary has one language only (legacy).
 */
public class GlossaryItem {
    private final String term;
    private final String definition;
    private final String language;
    private String filePath;
    private boolean isLegacy;

    public GlossaryItem(String term, String definition, String language) {
        this.term = term;
        this.definition = definition;
        this.language = language;
    }

    public String getTerm() {
        return term;
    }

    public String getDefinition() {
        return definition;
    }

    public String getLanguage() {
        return language;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isLegacy() {
        return isLegacy;
    }

    public void setIsLegacy(boolean isLegacy) {
        this.isLegacy = isLegacy;
    }
}
