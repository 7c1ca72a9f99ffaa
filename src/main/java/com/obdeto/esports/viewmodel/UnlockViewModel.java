/*
 * Declares no fields or methods beyond those of ViewModel.
 */
package com.obdeto.esports.viewmodel;

import androidx.lifecycle.ViewModel;

public class UnlockViewModel extends ViewModel {
}
