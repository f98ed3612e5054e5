package assets

import android.content.Context
import com.landeto.smartfactory.air.model.Asset
import importer.ViewIntentImporter
import java.io.File

/**
 * Where the downloaded file of an assignment's asset is kept on this device.
 */
object AssetFiles {

    fun interface Resolver {
        /** The absolute path of the local file of [asset]. */
        fun resolve(asset: Asset, context: Context): String
    }

    /**
     * Assets live in the media folder, each in a folder named by its id holding the file under
     * the last segment of its path.
     */
    val resolver: Resolver = Resolver { asset, context ->
        File(
            ViewIntentImporter.mediaDirectory(context),
            ViewIntentImporter.assetRelativePath(assetId = asset.id, assetPath = asset.path)
        ).absolutePath
    }
}
