package app.ui.runnable;

/**
 * Runnable that calls HideController.access$2000 with the stored owner and 0.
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
		HideController.access$2000(owner, 0);
	}
}
