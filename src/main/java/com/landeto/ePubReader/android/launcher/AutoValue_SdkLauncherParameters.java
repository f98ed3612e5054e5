/*
 * Holds, as an immutable value, the settings used to launch the reader: a context, a book, an
 * optional launch position string, two flags, and optional annotation, renderer customization and
 * sync objects. Instances come only from the nested Builder. The Builder rejects a null context or
 * book as soon as it is set. At build time it also requires both flags to have been set
 * explicitly, and otherwise throws an IllegalStateException naming every missing property. equals
 * and hashCode cover all eight values.
 */
package com.landeto.ePubReader.android.launcher;

import android.content.Context;

import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr;
import com.landeto.ePubReader.android.dataprovider.SyncInfo;
import com.landeto.ePubReader.android.models.Book;
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager;

final class AutoValue_SdkLauncherParameters extends SdkLauncherParameters {

  /**
   * Never null in a built instance: the Builder refuses null here, and equals and hashCode
   * dereference it without a check.
   */
  private final android.content.Context context;

  private final Book book;

  private final String launchCFI;

  private final boolean makeRendererUnique;

  private final boolean isDebugMode;

  private final AnnotationsDataMgr dataMgr;

  private final RendererCustomizationManager rendererCustomizationManager;

  private final SyncInfo syncInfo;

  /**
   * Private, so the Builder's build method is the only way to create an instance, and it only gets
   * here after context and book are checked non-null.
   */
  private AutoValue_SdkLauncherParameters(
      android.content.Context context,
      Book book,
      String launchCFI,
      boolean makeRendererUnique,
      boolean isDebugMode,
      AnnotationsDataMgr dataMgr,
      RendererCustomizationManager rendererCustomizationManager,
      SyncInfo syncInfo) {
    this.context = context;
    this.book = book;
    this.launchCFI = launchCFI;
    this.makeRendererUnique = makeRendererUnique;
    this.isDebugMode = isDebugMode;
    this.dataMgr = dataMgr;
    this.rendererCustomizationManager = rendererCustomizationManager;
    this.syncInfo = syncInfo;
  }

  @Override
  public android.content.Context context() {
    return context;
  }

  @Override
  public Book book() {
    return book;
  }

  @Override
  public String launchCFI() {
    return launchCFI;
  }

  @Override
  public boolean makeRendererUnique() {
    return makeRendererUnique;
  }

  @Override
  public boolean isDebugMode() {
    return isDebugMode;
  }

  @Override
  public AnnotationsDataMgr dataMgr() {
    return dataMgr;
  }

  @Override
  public RendererCustomizationManager rendererCustomizationManager() {
    return rendererCustomizationManager;
  }

  @Override
  public SyncInfo syncInfo() {
    return syncInfo;
  }

  @Override
  public String toString() {
    return "SdkLauncherParameters{"
        + "context=" + context + ", "
        + "book=" + book + ", "
        + "launchCFI=" + launchCFI + ", "
        + "makeRendererUnique=" + makeRendererUnique + ", "
        + "isDebugMode=" + isDebugMode + ", "
        + "dataMgr=" + dataMgr + ", "
        + "rendererCustomizationManager=" + rendererCustomizationManager + ", "
        + "syncInfo=" + syncInfo
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SdkLauncherParameters, not just this class, and reads the other side through its
    // accessors. Context and book are compared directly because they are never null; the other
    // references compare null-safely, so two nulls count as equal.
    if (o instanceof SdkLauncherParameters) {
      SdkLauncherParameters that = (SdkLauncherParameters) o;
      return this.context.equals(that.context())
          && this.book.equals(that.book())
          && (this.launchCFI == null ? that.launchCFI() == null : this.launchCFI.equals(that.launchCFI()))
          && this.makeRendererUnique == that.makeRendererUnique()
          && this.isDebugMode == that.isDebugMode()
          && (this.dataMgr == null ? that.dataMgr() == null : this.dataMgr.equals(that.dataMgr()))
          && (this.rendererCustomizationManager == null ? that.rendererCustomizationManager() == null : this.rendererCustomizationManager.equals(that.rendererCustomizationManager()))
          && (this.syncInfo == null ? that.syncInfo() == null : this.syncInfo.equals(that.syncInfo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, and for each field multiplies by 1000003 then XORs in that field's hash. A null
    // contributes 0, and a boolean contributes 1231 for true or 1237 for false, as
    // Boolean.hashCode does. With the same field order as equals, equal instances get equal
    // hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= context.hashCode();
    h$ *= 1000003;
    h$ ^= book.hashCode();
    h$ *= 1000003;
    h$ ^= (launchCFI == null) ? 0 : launchCFI.hashCode();
    h$ *= 1000003;
    h$ ^= makeRendererUnique ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= isDebugMode ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (dataMgr == null) ? 0 : dataMgr.hashCode();
    h$ *= 1000003;
    h$ ^= (rendererCustomizationManager == null) ? 0 : rendererCustomizationManager.hashCode();
    h$ *= 1000003;
    h$ ^= (syncInfo == null) ? 0 : syncInfo.hashCode();
    return h$;
  }

  /**
   * Collects values through chained setters that each return this, so calls like
   * setBook(b).setIsDebugMode(false).build() work in one expression.
   */
  public static final class Builder extends SdkLauncherParameters.Builder {
    private android.content.Context context;
    private Book book;
    private String launchCFI;
    private boolean makeRendererUnique;
    private boolean isDebugMode;
    private AnnotationsDataMgr dataMgr;
    private RendererCustomizationManager rendererCustomizationManager;
    private SyncInfo syncInfo;
    /**
     * Bit 1 records that makeRendererUnique was set and bit 2 that isDebugMode was set. The
     * primitive booleans default to false, so without these bits an unset flag could not be told
     * apart from one set to false.
     */
    private byte set$0;
    @Override
    public SdkLauncherParameters.Builder setContext(android.content.Context context) {
      // Failing at the setter reports a null context where it was passed, rather than later in
      // build.
      if (context == null) {
        throw new NullPointerException("Null context");
      }
      this.context = context;
      return this;
    }
    @Override
    public SdkLauncherParameters.Builder setBook(Book book) {
      if (book == null) {
        throw new NullPointerException("Null book");
      }
      this.book = book;
      return this;
    }
    @Override
    public SdkLauncherParameters.Builder setLaunchCFI(String launchCFI) {
      // Optional: null is accepted here, as in setDataMgr, setRendererCustomizationManager and
      // setSyncInfo.
      this.launchCFI = launchCFI;
      return this;
    }
    @Override
    public SdkLauncherParameters.Builder setMakeRendererUnique(boolean makeRendererUnique) {
      this.makeRendererUnique = makeRendererUnique;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public SdkLauncherParameters.Builder setIsDebugMode(boolean isDebugMode) {
      this.isDebugMode = isDebugMode;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public SdkLauncherParameters.Builder setDataMgr(AnnotationsDataMgr dataMgr) {
      this.dataMgr = dataMgr;
      return this;
    }
    @Override
    public SdkLauncherParameters.Builder setRendererCustomizationManager(RendererCustomizationManager rendererCustomizationManager) {
      this.rendererCustomizationManager = rendererCustomizationManager;
      return this;
    }
    @Override
    public SdkLauncherParameters.Builder setSyncInfo(SyncInfo syncInfo) {
      this.syncInfo = syncInfo;
      return this;
    }
    @Override
    public SdkLauncherParameters build() {
      // set$0 == 3 only when both flag bits are set. For example, if only setIsDebugMode was
      // called, set$0 is 2 and the build fails even when context and book are present.
      if (set$0 == 3
          && this.context != null
          && this.book != null) {
        return new AutoValue_SdkLauncherParameters(
            this.context,
            this.book,
            this.launchCFI,
            this.makeRendererUnique,
            this.isDebugMode,
            this.dataMgr,
            this.rendererCustomizationManager,
            this.syncInfo);
      }
      // Each missing name is appended with a leading space. For example, an unset book plus an
      // unset makeRendererUnique yields "Missing required properties: book makeRendererUnique".
      StringBuilder missing = new StringBuilder();
      if (this.context == null) {
        missing.append(" context");
      }
      if (this.book == null) {
        missing.append(" book");
      }
      if ((set$0 & 1) == 0) {
        missing.append(" makeRendererUnique");
      }
      if ((set$0 & 2) == 0) {
        missing.append(" isDebugMode");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
  }

}
