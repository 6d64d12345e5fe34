/*
 * Wraps platform calls from several areas. They register button tint and menu properties, add a
 * custom font fallback, request offloaded audio playback, set system gesture insets, enable TLS
 * session tickets and bind a service with an executor.
 */
package app.compat;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.fonts.FontFamily;
import android.media.AudioTrack;
import android.net.ssl.SSLSockets;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocket;

public final class ViewPropertyMapper29 {
   public static int mapButtonTint(PropertyMapper mapper) {
      return mapper.mapObject("buttonTint", 2130968742);
   }

   public static void addFallbackFamily(Typeface.CustomFallbackBuilder builder, FontFamily family) {
      // Fallback families are tried in the order they are added, after the builder's first family.
      builder.addCustomFallback(family);
   }

   public static void setOffloadedPlayback(AudioTrack.Builder builder, boolean offloaded) {
      // Offloaded playback hands audio to the device's audio hardware; the track's format must be
      // one the device supports for offload.
      builder.setOffloadedPlayback(offloaded);
   }

   public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setSystemGestureInsets(insets);
   }

   public static void enableSessionTickets(SSLSocket socket) {
      // Session tickets let a later handshake with the same server resume the session without a
      // full exchange.
      SSLSockets.setUseSessionTickets(socket, true);
   }

   public static boolean bindServiceCompat(Context context, Intent intent, ServiceConnection serviceConnection, int flags, Executor executor) {
      // The platform call takes flags and executor before the connection, and the executor runs
      // the connection callbacks. It returns false if the service could not be bound.
      return context.bindService(intent, flags, executor, serviceConnection);
   }

   public static int mapMenu(PropertyMapper mapper) {
      return mapper.mapObject("menu", 2130969533);
   }
}
