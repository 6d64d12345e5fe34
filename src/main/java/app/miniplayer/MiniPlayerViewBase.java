package app.miniplayer;

import app.container.MenuHost;
import app.media.controls.MediaButtonDefinition;
import app.player3.ArtworkView;
import app.ui.base.BaseFragment;
import app.ui.base.BasePresenter;

/**
 * The mini player's view contracts in one place: the PlayerController its presenter drives, the
 * ArtworkView (playing info, media buttons, gestures) its helper presenters drive, and the
 * MenuHost of its child content fragment.
 *
 * <p>PlayerController takes a nullable button definition and MediaButtonView a non-null one; the
 * two have the same JVM signature, which a Kotlin class cannot implement twice. This Java method
 * implements both and hands the definition to {@link #applyButtonDefinition}.
 */
public abstract class MiniPlayerViewBase<T extends BasePresenter<?>> extends BaseFragment<T>
    implements PlayerController, ArtworkView, MenuHost {

  @Override
  public final void setButtonDefinition(int slot, MediaButtonDefinition definition) {
    applyButtonDefinition(slot, definition);
  }

  /** Shows the definition on the button of the given play state (null leaves it unchanged). */
  protected abstract void applyButtonDefinition(int slot, MediaButtonDefinition definition);
}
