package com.flipboard.bottomsheet;

/**
 * Stand-in for the bottom sheet library's listener (com.flipboard.bottomsheet.OnSheetDismissedListener),
 * which no registry serves: told after a BottomSheetLayout has taken its sheet away.
 */
public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
