/*
 * Joins a book's packages into one NativeGlue container and holds what the host sets about the
 * book. The constructor numbers the packages in array order and hands their refs to NativeGlue in
 * that same order. So a package index from NativeGlue is also a position in dataSources.
 * beginServingDataSources registers every available package with the local web server for
 * webServerPortNumber, so the port must be set before it is called. Packages that finish a
 * download later are registered by their transaction listeners. The remaining fields are plain
 * host-set values with getters and setters.
 */
package com.landeto.ePubReader.android.models;

import com.landeto.ePubReader.android.dataprovider.AuthenticatedVideoUrlsHandler;
import com.landeto.ePubReader.android.internal.DataSourceTransactionCallback;
import com.landeto.ePubReader.android.nativeGlue.NativeGlue;
import com.landeto.ePubReader.android.server.ReaderWebServer;
import com.landeto.ePubReader.android.server.decryption.Decryption;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A book: its packages (data source containers, in spine order), the NativeGlue container made
 * of them, what the host knows about it (title, author, cover, identifier, user), its decryption
 * and the port of the local web server that serves it.
 */
public class Book {

    /**
     * Unmodifiable, and position i holds the container whose packageIndex is i.
     */
    private final List<DataSourceContainer> dataSources;
    /**
     * Created once in the constructor; NativeGlue calls take it together with CFI refs.
     */
    private final long containerRef;
    /**
     * Null only when the book has no packages or a caller sets it to null.
     */
    private DataSourceContainer currentDataSrc;
    private File searchDir;
    private String bookTitle;
    private String bookAuthor;
    private String coverUrl;
    private File bookCoverFile;
    private String bookIdentifier;
    private Decryption decryption;
    private UserContext userContext;
    private NewrelicData newrelicData;
    /**
     * Zero until setWebServerPortNumber is called.
     */
    private int webServerPortNumber;

    public Book(List<? extends EPubDataSource> sources) {
        // Each source gets a new DataSourceContainer, which marks content already on disk as
        // complete and creates its package ref.
        this(wrap(sources));
    }

    public Book(DataSourceContainer[] containers) {
        List<DataSourceContainer> list = new ArrayList<>();
        List<Long> packageRefs = new ArrayList<>();
        for (int i = 0; i < containers.length; i++) {
            // Setting the index here keeps getDataSrc(container.getPackageIndex()) returning that
            // same container.
            containers[i].setPackageIndex(i);
            list.add(containers[i]);
            packageRefs.add(containers[i].getRef());
        }
        this.dataSources = Collections.unmodifiableList(list);
        // An empty array gives an empty ref list and a null current package.
        this.containerRef = NativeGlue.createContainer(packageRefs);
        this.currentDataSrc = list.isEmpty() ? null : list.get(0);
    }

    private static DataSourceContainer[] wrap(List<? extends EPubDataSource> sources) {
        DataSourceContainer[] containers = new DataSourceContainer[sources.size()];
        for (int i = 0; i < containers.length; i++) {
            containers[i] = new DataSourceContainer(sources.get(i));
        }
        return containers;
    }

    public long getContainerRef() {
        return containerRef;
    }

    public List<DataSourceContainer> getDataSources() {
        return dataSources;
    }

    public DataSourceContainer getDataSrc(int index) {
        // Not bounds-checked: an index outside 0..size-1 throws IndexOutOfBoundsException.
        return dataSources.get(index);
    }

    public boolean isDataSourceAtIndexAvailable(int index) {
        // Bounds-checked: with three packages, index -1 or 3 gives false instead of throwing.
        return index >= 0 && index < dataSources.size() && dataSources.get(index).isDataAvailable();
    }

    public boolean isAnyChapterAvailable() {
        for (DataSourceContainer container : dataSources) {
            if (container.isDataAvailable()) {
                return true;
            }
        }
        return false;
    }

    /** The package being read; the first one until the reader moves. */
    public DataSourceContainer getCurrentDataSource() {
        // Unlike getCurrentDataSrc, falls back to the first package when none is set.
        return currentDataSrc != null ? currentDataSrc : (dataSources.isEmpty() ? null : dataSources.get(0));
    }

    public DataSourceContainer getCurrentDataSrc() {
        return currentDataSrc;
    }

    public void setCurrentDataSrc(DataSourceContainer currentDataSrc) {
        this.currentDataSrc = currentDataSrc;
    }

    /**
     * Has the local web server on webServerPortNumber serve this book: each package on disk is
     * served under the hash of its folder path, and packages that finish downloading later are
     * added as they finish. The server is started if it is not running.
     */
    public void beginServingDataSources() {
        // The server is looked up by port, so books given the same port share one server.
        final ReaderWebServer server = ReaderWebServer.getInstance(webServerPortNumber);
        server.setBook(this);
        AuthenticatedVideoUrlsHandler videoUrlsHandler = AuthenticatedVideoUrlsHandler.getAuthenticatedVideoUrlsProvider();
        // The handler is installed only when a provider exists.
        if (videoUrlsHandler != null) {
            server.setAuthenticatedVideoUrlsHandler(videoUrlsHandler);
        }
        for (DataSourceContainer container : dataSources) {
            serve(server, container);
            // DataSourceContainer runs this listener on the main thread, so a package that
            // downloads after this call is registered there.
            container.addTransactionStateUIListener(new DataSourceTransactionCallback() {
                @Override
                public void onTransactionInProgress(DataSourceContainer dataSourceContainer) {
                }

                @Override
                public void onTransactionFinished(DataSourceContainer dataSourceContainer) {
                    serve(server, dataSourceContainer);
                }

                @Override
                public void onTransactionCancelled(DataSourceContainer dataSourceContainer) {
                }
            });
        }
        // Started only after the packages already on disk are registered.
        try {
            server.startServer();
        } catch (IOException e) {
            // The failure is only logged, and the caller is not told that the server did not
            // start.
            LogInstrumentation.e("Book", "Could not start the reader web server on port " + webServerPortNumber, e);
        }
    }

    private static void serve(ReaderWebServer server, DataSourceContainer container) {
        String path = container.getExpandedFileAbsPath();
        // Packages that are not on disk, or whose data is not available yet, are skipped here and
        // added by the listener later.
        if (path != null && container.isDataAvailable()) {
            // The absolute path's String.hashCode is the key the package is served under.
            server.addHostDirectory(path.hashCode(), path);
        }
    }

    /** Whether the spine item at the location is laid out as fixed pages or reflowed. */
    public RenditionType getPageRenditionTypeForLocation(CFI cfi) {
        // A null CFI, or any layout value other than exactly "pre-paginated", counts as
        // reflowable.
        String layout = cfi == null ? null : NativeGlue.getSpineItemLayout(containerRef, cfi.getCfiRef());
        return "pre-paginated".equals(layout) ? RenditionType.PRE_PAGINATED : RenditionType.REFLOWABLE;
    }

    /** The service name of the user reading, or null. */
    public String getCurrentServiceName() {
        // Null when no user context has been set.
        return userContext == null ? null : userContext.getServiceName();
    }

    public File getSearchDir() {
        return searchDir;
    }

    public void setSearchDir(File searchDir) {
        this.searchDir = searchDir;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public File getBookCoverFile() {
        return bookCoverFile;
    }

    public void setBookCoverFile(File bookCoverFile) {
        this.bookCoverFile = bookCoverFile;
    }

    public String getBookIdentifier() {
        return bookIdentifier;
    }

    public void setBookIdentifier(String bookIdentifier) {
        this.bookIdentifier = bookIdentifier;
    }

    public Decryption getDecryption() {
        return decryption;
    }

    public void setDecryption(Decryption decryption) {
        this.decryption = decryption;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public NewrelicData getNewrelicData() {
        return newrelicData;
    }

    public void setNewrelicData(NewrelicData newrelicData) {
        this.newrelicData = newrelicData;
    }

    public int getWebServerPortNumber() {
        return webServerPortNumber;
    }

    public void setWebServerPortNumber(int webServerPortNumber) {
        this.webServerPortNumber = webServerPortNumber;
    }
}
