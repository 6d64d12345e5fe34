/*
 * Tag editor view contract: enable controls, read field labels and set field values by index.
 */
package app.tageditor;

import app.ui.base.ScreenHost;

public interface TagEditView extends ScreenHost {
  void setControlsEnabled(boolean enabled, boolean animate);

  String fieldLabel(int i);

  void setFieldValue(int i, String str);
}
