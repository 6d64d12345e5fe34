package pd

import xc.MenuItemBehavior

/**
 * The key of the behaviors that act on a list's rows (filter, select, open): a presenter keeps
 * them under this key.
 */
interface FilterMetadataKey : MenuItemBehavior
