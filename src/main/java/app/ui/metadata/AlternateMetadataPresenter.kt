package app.ui.metadata

import android.content.Context
import android.os.Bundle
import app.ui.tracklist.MetadataPresenter

/**
 * The library view editor's presenter on devices that use the alternate (tablet) layout. It edits
 * the same view list in the same way; MetadataEditorFragment picks it when
 * DeviceInfo.useAlternateLayout() holds.
 */
class AlternateMetadataPresenter(context: Context, bundle: Bundle) : MetadataPresenter(context, bundle)
