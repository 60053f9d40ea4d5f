/*
 * Bottom-sheet dialog fragment whose only behaviour is putting the folder-selection layout into
 * its dialog during setupDialog.
 */
package com.netease.gamecenter.mediaselect.image;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;

import com.netease.gamecenter.R;

public class BucketListFragment extends BottomSheetDialogFragment {

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        dialog.setContentView(R.layout.pop_select_image_bucket);
    }
}
