/*
 * Holds one Base64 face image string, null until assigned.
 */
package com.obdeto.esports.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * 活体检测得到的人脸图片（Base64），在 Activity 范围内共享
 */
public class FaceImageViewModel extends ViewModel {
    public String imageString;
}
