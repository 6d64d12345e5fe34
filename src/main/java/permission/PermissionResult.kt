package permission

/**
 * Being sealed, a when over a result can cover every case without an else branch.
 */
sealed class PermissionResult {
  data class RequestRequired(val permission: String) : PermissionResult()

  /**
   * The permission was denied.
   */
  sealed class Denied : PermissionResult() {
    /**
     * Denied; a reason for the permission should be shown to the user.
     */
    data class ShouldShowRationale(val permission: String) : Denied()

    /**
     * Denied permanently.
     */
    data class Permanently(val permission: String) : Denied()
  }

  data class Granted(val permission: String) : PermissionResult()
}
