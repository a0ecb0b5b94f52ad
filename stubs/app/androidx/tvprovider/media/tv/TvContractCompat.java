// Stand-in for androidx.tvprovider (not served by the registries this project reaches): the members this
// app uses, handed on to the platform's android.media.tv.TvContract.
package androidx.tvprovider.media.tv;

import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {
  private TvContractCompat() {}

  public static final class PreviewPrograms {
    public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
  }

  public static final class WatchNextPrograms {
    public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
  }

  public static final class Channels {
    public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
  }

  public interface BaseTvColumns {
    String COLUMN_PACKAGE_NAME = TvContract.BaseTvColumns.COLUMN_PACKAGE_NAME;
  }
}
