/*
 * Describes one navigation action from the scan screen to the verification screen and packs its
 * two arguments for the destination. A caller in this package builds
 * ActionScanFragmentToVerificationFragment with a device string and a flag. The navigation layer
 * then asks it for getActionId and getArguments. The resulting Bundle uses the same keys,
 * device_info and check_local_cardid, that VerificationFragmentArgs.fromBundle requires. equals,
 * hashCode and toString let two directions with the same action and values compare as equal.
 */
package com.obdeto.esports.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.obdeto.esports.R;

import java.util.HashMap;

/**
 * Directions for navigation actions associated with {@link ScanFragment}.
 */
@SuppressWarnings("ALL")
public final class ScanFragmentDirections {

  public static final class ActionScanFragmentToVerificationFragment implements NavDirections {
    /**
     * Holds the argument values keyed by their Bundle key names; the constructor always fills both
     * keys, so every getter below has a value to read.
     */
    private final HashMap arguments = new HashMap();

    // Package-level entry point; the byte argument is ignored.
    ActionScanFragmentToVerificationFragment(String deviceInfo, boolean checkLocalCardid,
        byte accessMarker) {
      this(deviceInfo, checkLocalCardid);
    }

    private ActionScanFragmentToVerificationFragment(String deviceInfo,
        boolean checkLocalCardid) {
      this.arguments.put("device_info", deviceInfo);
      this.arguments.put("check_local_cardid", checkLocalCardid);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Bundle getArguments() {
      // Copies each stored argument into a fresh Bundle under the key the destination reads; a
      // null deviceInfo is still written, as a null string.
      Bundle __result = new Bundle();
      if (arguments.containsKey("device_info")) {
        String deviceInfo = (String) arguments.get("device_info");
        __result.putString("device_info", deviceInfo);
      }
      if (arguments.containsKey("check_local_cardid")) {
        boolean checkLocalCardid = (boolean) arguments.get("check_local_cardid");
        __result.putBoolean("check_local_cardid", checkLocalCardid);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    private String getDeviceInfo() {
      return (String) arguments.get("device_info");
    }

    @SuppressWarnings("unchecked")
    private boolean getCheckLocalCardid() {
      return (boolean) arguments.get("check_local_cardid");
    }

    @Override
    public final boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        ActionScanFragmentToVerificationFragment that = (ActionScanFragmentToVerificationFragment) object;
        // Presence is compared before values so that a missing key and a key holding null are told
        // apart.
        if (arguments.containsKey("device_info") != that.arguments.containsKey("device_info")) {
          return false;
        }
        if (getDeviceInfo() != null ? !getDeviceInfo().equals(that.getDeviceInfo()) : that.getDeviceInfo() != null) {
          return false;
        }
        if (arguments.containsKey("check_local_cardid") != that.arguments.containsKey("check_local_cardid")) {
          return false;
        }
        if (getCheckLocalCardid() != that.getCheckLocalCardid()) {
          return false;
        }
        return true;
      }
      return false;
    }

    @Override
    public final int hashCode() {
      int result = 1;
      result = 31 * result + (getDeviceInfo() != null ? getDeviceInfo().hashCode() : 0);
      result = 31 * result + (getCheckLocalCardid() ? 1 : 0);
      // Mixes in the action id last; with a null device and a false flag the steps give 31, then
      // 961, then 29791 plus the action id.
      result = 31 * result + R.id.action_scanFragment_to_verificationFragment;
      return result;
    }

    @Override
    public final String toString() {
      // Includes the action id so log output shows which navigation action the values belong to.
      return "ActionScanFragmentToVerificationFragment(actionId=" + R.id.action_scanFragment_to_verificationFragment + "){"
          + "deviceInfo=" + getDeviceInfo()
          + ", checkLocalCardid=" + getCheckLocalCardid()
          + "}";
    }

    @Override
    public final int getActionId() {
      return R.id.action_scanFragment_to_verificationFragment;
    }
  }
}
