/*
 * Chooses TLS socket adapters for Android API 29 and newer, and sends each socket's TLS setup and
 * protocol lookup to the first adapter that accepts that socket. The constructor builds up to four
 * candidates in a fixed priority order. It drops the absent one and keeps only those whose
 * isSupported() holds, storing them in providers. configureTlsExtensions and getSelectedProtocol
 * both search providers in that order and quietly do nothing when no adapter matches. Certificate
 * chain cleaning prefers the platform's X509TrustManagerExtensions and falls back to the
 * superclass. Cleartext checks go to the per-host NetworkSecurityPolicy.
 */
package tls.android;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import okhttp3.Protocol;

import app.util.JsonUtils;

import certificates.CertificateChainCleaner;

import runtime.Intrinsics;

import socketadapter.AndroidCertificateChainCleaner;
import socketadapter.AndroidSocketAdapters;
import socketadapter.BouncyCastleSocketAdapters;
import socketadapter.ConscryptSocketAdapters;
import socketadapter.Jdk9SocketAdapter;
import socketadapter.SocketAdapter;
import socketadapter.SocketAdapterFactory;

public final class AndroidPlatform extends Platform {

   public static final AndroidPlatform Companion = null;

   /**
    * Evaluated once when the class loads, and true only when running on Android at SDK 29 or
    * newer.
    */
   public static final boolean SUPPORTED = (Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29);

   /**
    * Holds the supported adapters in priority order; it is set once, at the end of the
    * constructor.
    */
   public final List<SocketAdapter> providers;

   public AndroidPlatform() {
      SocketAdapter[] socketAdapterArr = new SocketAdapter[4];
      // Slot 0 stays null unless the VM name is exactly "Dalvik" and SDK is at least 29;
      // listOfNotNull below removes that null.
      socketAdapterArr[0] = (Intrinsics.areEqual("Dalvik", System.getProperty("java.vm.name")) && Build.VERSION.SDK_INT >= 29) ? new Jdk9SocketAdapter() : null;
      AndroidSocketAdapters.Companion companion = AndroidSocketAdapters.Companion;
      // Array position sets search priority: the Jdk9 adapter first, then the Android, Conscrypt
      // and BouncyCastle factory adapters.
      socketAdapterArr[1] = new SocketAdapterFactory(AndroidSocketAdapters.factory);
      SocketAdapterFactory.Factory factory = ConscryptSocketAdapters.factory;
      socketAdapterArr[2] = new SocketAdapterFactory(factory);
      SocketAdapterFactory.Factory factory2 = BouncyCastleSocketAdapters.factory;
      socketAdapterArr[3] = new SocketAdapterFactory(factory2);
      List adapters = JsonUtils.listOfNotNull(socketAdapterArr);
      ArrayList arrayList = new ArrayList();
      Iterator iterator = adapters.iterator();
      Object next;
      // Keep only the adapters that are supported on this device
      while (true) {
         if (iterator.hasNext()) {
            next = iterator.next();
            if (((SocketAdapter) next).isSupported()) {
               arrayList.add(next);
            }
         } else {
            // The loop's only exit is here, once every candidate has been tested, so providers is
            // never left unassigned.
            this.providers = arrayList;
            return;
         }
      }
   }

   @Override // tls.android.Platform
   public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager x509TrustManager) {
      X509TrustManagerExtensions x509TrustManagerExtensions;
      try {
         // The platform constructor throws IllegalArgumentException for a trust manager it cannot
         // wrap; the catch turns that into the fallback path.
         x509TrustManagerExtensions = new X509TrustManagerExtensions(x509TrustManager);
      } catch (IllegalArgumentException unused) {
         x509TrustManagerExtensions = null;
      }
      CertificateChainCleaner cleaner = x509TrustManagerExtensions != null ? new AndroidCertificateChainCleaner(x509TrustManager, x509TrustManagerExtensions) : null;
      // Without platform extensions the generic cleaner from Platform is used instead.
      return cleaner == null ? super.buildCertificateChainCleaner(x509TrustManager) : cleaner;
   }

   @Override // tls.android.Platform
   public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) throws IOException, NoSuchMethodException {
      Intrinsics.h(protocols, "protocols");
      Iterator<SocketAdapter> it = this.providers.iterator();
      Object next;
      // This is a linear first-match search: next ends as the first adapter whose matchesSocket
      // accepts the socket, or null once the list is exhausted.
      do {
         if (!it.hasNext()) {
            next = null;
            break;
         }
         next = it.next();
      } while (!((SocketAdapter) next).matchesSocket(sslSocket));
      SocketAdapter socketAdapter = (SocketAdapter) next;
      // With no matching adapter the socket gets no TLS extensions and no error is raised.
      if (socketAdapter != null) {
         socketAdapter.configureTlsExtensions(sslSocket, hostname, protocols);
      }
   }

   @Override // tls.android.Platform
   public String getSelectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
      Iterator<SocketAdapter> it = this.providers.iterator();
      Object next;
      do {
         if (!it.hasNext()) {
            next = null;
            break;
         }
         next = it.next();
      } while (!((SocketAdapter) next).matchesSocket(sslSocket));
      SocketAdapter socketAdapter = (SocketAdapter) next;
      // Callers get null both when no adapter matches and when the adapter reports no negotiated
      // protocol.
      return socketAdapter != null ? socketAdapter.getSelectedProtocol(sslSocket) : null;
   }

   @SuppressLint("NewApi")
   @Override // tls.android.Platform
   public boolean isCleartextTrafficPermitted(String hostname) {
      Intrinsics.h(hostname, "hostname");
      // The answer comes per hostname from the app's network security policy; the NewApi lint
      // warning is suppressed on this method.
      return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
   }
}
