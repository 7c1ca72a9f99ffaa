package cn.cloudwalk.jni;

/**
 * A plain stand-in for the cloudwalk face SDK's face record, which no registry serves. The app
 * only passes it through detectFaceInfo, so it has no members.
 */
public class FaceInfo {
}
