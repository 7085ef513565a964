/*
 * Static helpers that each wrap one platform constructor, getter or setter call, passing arguments
 * through unchanged and returning the call's result. No state is shared, and the methods can be
 * called in any order.
 */
package androidx.tracing;

public final class ApiHelper {

  public static android.app.Notification.DecoratedMediaCustomViewStyle
      newDecoratedMediaCustomViewStyle() {
    return new android.app.Notification.DecoratedMediaCustomViewStyle();
  }

  public static android.content.res.loader.ResourcesLoader newResourcesLoader() {
    return new android.content.res.loader.ResourcesLoader();
  }

  /**
   * Dereferences v directly, so a null v throws NullPointerException.
   */
  public static android.graphics.drawable.Drawable getForeground(com.google.android.material.appbar.AppBarLayout v) {
    return v.getForeground();
  }

  public static android.media.session.MediaSessionManager.RemoteUserInfo newRemoteUserInfo(
      java.lang.String packageName, int pid, int uid) {
    // Arguments keep their order: package name, pid, then uid.
    return new android.media.session.MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
  }

  public static android.view.WindowInsets getRootWindowInsets(androidx.drawerlayout.widget.DrawerLayout v) {
    return v.getRootWindowInsets();
  }

  public static android.view.accessibility.AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(
      java.util.Map targetMap) {
    // The raw Map is handed to the constructor as given, with no type checks here.
    return new android.view.accessibility.AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
  }

  /**
   * Empty body, so calling it has no effect.
   */
  public static void nothing() {}

  public static void setContentMimeTypes(
      android.view.inputmethod.EditorInfo editorInfo, java.lang.String[] contentMimeTypes) {
    // Stores the array reference itself, so later edits to contentMimeTypes show through
    // editorInfo.
    editorInfo.contentMimeTypes = contentMimeTypes;
  }

  public static void setKeyboardNavigationCluster(
      com.google.android.material.appbar.AppBarLayout v, boolean isCluster) {
    v.setKeyboardNavigationCluster(isCluster);
  }

  public static void setOutlineAmbientShadowColor(
      com.google.android.material.bottomappbar.BottomAppBar v, int color) {
    // Ambient and spot shadow colours are set by separate helpers.
    v.setOutlineAmbientShadowColor(color);
  }

  public static void setOutlineSpotShadowColor(
      com.google.android.material.bottomappbar.BottomAppBar v, int color) {
    v.setOutlineSpotShadowColor(color);
  }
}
