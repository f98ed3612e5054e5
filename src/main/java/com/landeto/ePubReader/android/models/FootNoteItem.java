package com.landeto.ePubReader.android.models;

/** A footnote of a book: its content (markup), the header shown above it and its page address. */
public class FootNoteItem {
    private final String content;
    private String footNoteHeader;
    private String filePath;

    public FootNoteItem(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getFootNoteHeader() {
        return footNoteHeader;
    }

    public void setFootNoteHeader(String footNoteHeader) {
        this.footNoteHeader = footNoteHeader;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
