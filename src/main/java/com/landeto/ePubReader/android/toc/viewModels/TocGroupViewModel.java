/*
 * Holds one table-of-contents section: its title, download data source and child nodes.
 */
package com.landeto.ePubReader.android.toc.viewModels;

import com.landeto.ePubReader.android.models.DataSourceContainer;

import java.util.List;

public final class TocGroupViewModel {

  public String title;
  public DataSourceContainer dataSource;
  public List children;

}
