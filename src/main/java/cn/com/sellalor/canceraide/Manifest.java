/*
 * Exposes the app's custom permission name as a compile-time String constant.
 */
package cn.com.sellalor.canceraide;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.com.sellalor.canceraide.permission.JPUSH_MESSAGE";
  }
}
