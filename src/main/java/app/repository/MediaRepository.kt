package app.repository

import android.content.Context
import prirelor.gmmp.data.database.GMDatabase

/**
 * The library database of a player, looked up once.
 */
class MediaRepository(context: Context) {
    val database: GMDatabase = GMDatabase.getInstance(context)
}
