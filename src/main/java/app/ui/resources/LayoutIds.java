package app.ui.resources;

/**
 * Three consecutive integer resource ids, assigned once in the static block.
 */
public final class LayoutIds
{
	public static final int resourceIdFirst;
	public static final int resourceIdSecond;
	public static final int resourceIdThird;

	static
	{
		resourceIdFirst = 2131361906;
		resourceIdSecond = 2131361907;
		resourceIdThird = 2131361908;
	}
}
