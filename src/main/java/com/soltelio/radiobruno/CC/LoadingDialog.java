/*
 * A loading dialog that cannot be cancelled by the user. The constructor builds it from
 * p_dialog_material with no title bar, a transparent window background and a progress wheel
 * resized to one and a half times padding_mmlarge.
 */
package com.soltelio.radiobruno.CC;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class LoadingDialog extends Dialog {

    private ProgressWheel progressWheel;

    public LoadingDialog(Context context) {
        super(context);
        setupViews();
    }

    public void setupViews() {
        // A window feature must be requested before setContentView; once content is set, the
        // request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.p_dialog_material);
        // Back presses and touches outside do not close it, so it stays up until dismiss() is
        // called, for example through AppUtils.dismissDialog.
        setCancelable(false);
        TextView textView = (TextView) this.findViewById(R.id.material_pdialog_txt);
        progressWheel = (ProgressWheel) findViewById(R.id.material_pdialog_pbar);

        // Only the layout content shows, without the default dialog background.
        ColorDrawable window_color = new ColorDrawable(Color.TRANSPARENT);
        this.getWindow().setBackgroundDrawable(window_color);

        LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams) progressWheel.getLayoutParams();
        // The pixel size is scaled then truncated: a 41 px dimension gives 61.5, stored as 61. The
        // parameters are changed in place and take effect when the wheel is laid out.
        layout_params.width = (int) (getContext().getResources().getDimensionPixelOffset(R.dimen.padding_mmlarge) * 1.5);
        layout_params.height = (int) (getContext().getResources().getDimensionPixelOffset(R.dimen.padding_mmlarge) * 1.5);
    }
}
