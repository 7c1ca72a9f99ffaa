/*
 * Rebuilds the verification screen's arguments from the Bundle that the scan-to-verification
 * action produces, and exposes them through typed getters. fromBundle is the only way to create an
 * instance. It insists that both device_info and check_local_cardid are present, so every getter
 * has a stored value. equals and hashCode compare the same two values.
 */
package com.obdeto.esports.fragments;

import android.os.Bundle;

import java.util.HashMap;

@SuppressWarnings("ALL")
public class VerificationFragmentArgs {
  private final HashMap arguments = new HashMap();

  private VerificationFragmentArgs() {
  }

  public static VerificationFragmentArgs fromBundle(Bundle bundle) {
    VerificationFragmentArgs __result = new VerificationFragmentArgs();
    // Set before any read so that values needing app classes can be unmarshalled with this app's
    // loader.
    bundle.setClassLoader(VerificationFragmentArgs.class.getClassLoader());
    // Only presence is checked: a key holding a null string is accepted, and getDeviceInfo then
    // returns null.
    if (bundle.containsKey("device_info")) {
      String deviceInfo;
      deviceInfo = bundle.getString("device_info");
      __result.arguments.put("device_info", deviceInfo);
    } else {
      throw new IllegalArgumentException("Required argument \"device_info\" is missing and does not have an android:defaultValue");
    }
    // A missing key fails with IllegalArgumentException instead of falling back to getBoolean's
    // false default.
    if (bundle.containsKey("check_local_cardid")) {
      boolean checkLocalCardid;
      checkLocalCardid = bundle.getBoolean("check_local_cardid");
      __result.arguments.put("check_local_cardid", checkLocalCardid);
    } else {
      throw new IllegalArgumentException("Required argument \"check_local_cardid\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public final String getDeviceInfo() {
    return (String) arguments.get("device_info");
  }

  @SuppressWarnings("unchecked")
  public final boolean getCheckLocalCardid() {
    return (boolean) arguments.get("check_local_cardid");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object != null && getClass() == object.getClass()) {
      VerificationFragmentArgs that = (VerificationFragmentArgs) object;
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
  public int hashCode() {
    int result = 1;
    // Same 31-based mix as the navigation action's hash but without an action id, so the two
    // values alone decide it.
    result = 31 * result + (getDeviceInfo() != null ? getDeviceInfo().hashCode() : 0);
    result = 31 * result + (getCheckLocalCardid() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VerificationFragmentArgs{"
        + "deviceInfo=" + getDeviceInfo()
        + ", checkLocalCardid=" + getCheckLocalCardid()
        + "}";
  }
}
