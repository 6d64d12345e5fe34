package prirelor.gmmp;
public class LauncherAccess { public static android.app.Activity start() throws Exception { return Launcher.start(); }
  public static void texts(android.view.View v, java.util.List<String> out) { Launcher.texts(v, out); } }
