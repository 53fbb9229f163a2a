/*
 * Applies pause, resume or stop to both meter views, vumeter1 and vumeter2, inside a given item
 * view. Each lookup is cast and used directly, so the view must contain both ids.
 */
package com.soltelio.radiobruno.CC;

import android.view.View;

import com.soltelio.radiobruno.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

public class VuMeterUtils {

    public static void pauseVuMeters(View itemView) {
        ((VuMeterView) itemView.findViewById(R.id.vumeter1)).pause();
        ((VuMeterView) itemView.findViewById(R.id.vumeter2)).pause();
    }

    public static void startVuMeters(View itemView) {
        ((VuMeterView) itemView.findViewById(R.id.vumeter1)).resume(true);
        ((VuMeterView) itemView.findViewById(R.id.vumeter2)).resume(true);
    }

    public static void stopVuMeters(View itemView) {
        ((VuMeterView) itemView.findViewById(R.id.vumeter1)).stop(true);
        ((VuMeterView) itemView.findViewById(R.id.vumeter2)).stop(true);
    }
}
