/*
 * Holds three fixed integer identifiers as static final constants, assigned once in the static
 * initializer.
 */
package app.ui.resources;

public final class LayoutIds
{
	public static final int choose_streaming_img_close;
	public static final int choose_streaming_main_rview;
	public static final int toolbar;

	static
	{
		choose_streaming_img_close = 2131361906;
		choose_streaming_main_rview = 2131361907;
		toolbar = 2131361908;
	}
}
