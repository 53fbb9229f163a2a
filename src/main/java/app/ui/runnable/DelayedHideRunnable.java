package app.ui.runnable;

/**
 * Runnable that hides the owner's hint at once.
 */
final class DelayedHideRunnable implements Runnable
{
	private final HideController owner;

	DelayedHideRunnable(final HideController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.hide(0);
	}
}
