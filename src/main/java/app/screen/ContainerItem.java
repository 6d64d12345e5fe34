/*
 * Fixed configuration for the container screen: a ContainerBehaviorState tagged "Container", an
 * enabled flag starting true, and two resource ids served through IntProvider, with priority 0 and
 * no first value.
 */
package app.screen;

import app.callback3.IntProvider;
import app.container.ContainerBehaviorState;
import app.container.ViewStateOwner;
import prirelor.gmmp.R;

public final class ContainerItem
implements ViewStateOwner, IntProvider {

	public final ContainerBehaviorState config;

	public boolean enabled;

	public final int subtitleResId;

	public final int titleResId;

	public ContainerItem() {
		super();
		ContainerBehaviorState state = new ContainerBehaviorState();
		state.fragmentTag = "Container";
		config = state;
		enabled = true;
		// Title and subtitle are the screen enter and exit transition resources, returned by
		// getDefaultValue and getSecondValue.
		titleResId = R.transition.screen_enter;
		subtitleResId = R.transition.screen_exit;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public Integer getSecondValue() {
		return subtitleResId;
	}

	@Override
	public ContainerBehaviorState getViewState() {
		return config;
	}

	@Override
	public Integer getDefaultValue() {
		return titleResId;
	}

	@Override
	public Integer getFirstValue() {
		return null;
	}
}
