/*
 * Joins the ScreenHost and MenuHost roles in one view contract.
 */
package app.contracts;

import app.container.MenuHost;
import app.ui.base.ScreenHost;

public interface ViewContract extends ScreenHost, MenuHost {
}
