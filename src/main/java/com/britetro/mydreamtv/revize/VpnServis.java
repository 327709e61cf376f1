/*
 * Runs an OpenVPN process as a VPN service and links it to an Android tunnel. A start copies the
 * static profile fields and hands them to a worker thread. The worker launches the bundled binary
 * with its configuration on stdin, waits for it to connect to a Unix management socket, and then
 * reads notifications line by line. isle and ihtiyac answer those notifications. When openvpn asks
 * for a tunnel, tunAc builds it and sends its descriptor back as ancillary data. durum, sonHata
 * and calisanRev are static volatile fields shared between the worker, the log thread and the stop
 * calls.
 */
package com.britetro.mydreamtv.revize;

import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * OpenVPN tabanlı VPN servisi.
 */
public class VpnServis extends VpnService {

    /** VPN bağlantı durumları. */
    public static final int KAPALI = 0;
    public static final int BAGLANIYOR = 1;
    public static final int BAGLI = 2;
    public static final int HATA = 3;

    static final String TAG = "MoonStarVpn";

    /**
     * Shared connection state, one of the four constants above. durdur leaves HATA in place so an
     * error stays readable after shutdown, while kapat always resets the state to KAPALI.
     */
    static volatile int durum = KAPALI;
    static volatile String sonHata = "";
    /**
     * The profile revision of the running connection. It is set only after openvpn has connected
     * to the management socket, and is reset to -1 on any stop or unexpected end.
     */
    static volatile int calisanRev = -1;

    // başlatmadan önce doldurulan profil bilgileri
    static volatile String profilMetin;
    static volatile String profilKullanici;
    static volatile String profilParola;
    static volatile int profilRev;

    /**
     * The instance that last took a start command, so the static kapat can reach it; onDestroy
     * clears it only if it still points to that instance.
     */
    private static VpnServis ornek;

    private Process surec;
    private LocalServerSocket sunucuSoket;
    private LocalSocket yonetim;
    private Thread is;
    private ParcelFileDescriptor tun;
    /**
     * durdur sets this before tearing anything down. The worker, the management loop and tunAc
     * check it to tell a requested stop from a failure.
     */
    private volatile boolean duruyor;

    // openvpn'den gelenler
    private String yerelIp = null;
    private String maske;
    private String kip;
    private String yerelIp6 = null;
    private int mtu = 1500;
    private final List<String[]> rotalar = new ArrayList<>();
    private final List<String> rotalar6 = new ArrayList<>();
    private final List<String> dnsler = new ArrayList<>();
    private final List<String> alanlar = new ArrayList<>();
    /**
     * Descriptors that arrived as ancillary data on management reads, kept in arrival order; each
     * PROTECTFD request takes the oldest one.
     */
    private final LinkedList<FileDescriptor> gelenFd = new LinkedList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with action "dur" only stops the service. Any other start, including a null
        // intent, replaces the running connection.
        if (intent != null && "dur".equals(intent.getAction())) {
            durdur();
            stopSelf();
            return START_NOT_STICKY;
        }
        // Tears down any earlier run first; that run's thread then sees that is no longer points
        // to it, so it leaves the new run's state alone.
        durdur();
        ornek = this;
        duruyor = false;
        durum = BAGLANIYOR;
        sonHata = "";
        // The profile is copied here, so changes to the static fields after this start do not
        // reach the running thread.
        final String metin = profilMetin;
        final String kul = profilKullanici;
        final String par = profilParola;
        final int rev = profilRev;
        is = new Thread(new Runnable() {
            public void run() {
                calistir(metin, kul, par, rev);
            }
        }, "moonstar-vpn");
        is.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        // hata runs before durdur so the state stays HATA instead of being reset to KAPALI.
        hata("VPN Android tarafından kapatıldı");
        durdur();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        durdur();
        if (ornek == this) ornek = null;
        super.onDestroy();
    }

    /** Çalışan servisi durdurur. */
    static void kapat() {
        VpnServis servis = ornek;
        if (servis != null) {
            servis.durdur();
            servis.stopSelf();
        }
        // Unlike durdur, this also clears an earlier HATA, and it works even when no instance
        // exists.
        durum = KAPALI;
        calisanRev = -1;
    }

    private void hata(String mesaj) {
        sonHata = mesaj == null ? "" : mesaj;
        durum = HATA;
        Log.w(TAG, "hata: " + mesaj);
    }

    /**
     * Synchronized with tunAc, so a tunnel cannot be established in the middle of a stop; once
     * duruyor is set, tunAc refuses.
     */
    private synchronized void durdur() {
        duruyor = true;
        try {
            // Asks openvpn to exit through the management channel before the socket is closed and
            // the process destroyed. Each step has its own try, so one failure does not skip the
            // rest.
            if (yonetim != null) yonetim.getOutputStream().write("signal SIGINT\n".getBytes("UTF-8"));
        } catch (Throwable ignored) {
        }
        try {
            if (yonetim != null) yonetim.close();
        } catch (Throwable ignored) {
        }
        try {
            if (sunucuSoket != null) sunucuSoket.close();
        } catch (Throwable ignored) {
        }
        try {
            if (surec != null) surec.destroy();
        } catch (Throwable ignored) {
        }
        try {
            if (tun != null) tun.close();
        } catch (Throwable ignored) {
        }
        yonetim = null;
        sunucuSoket = null;
        surec = null;
        tun = null;
        Thread t = is;
        if (t != null) t.interrupt();
        is = null;
        // An error reported earlier is kept so callers can still read it together with sonHata.
        if (durum != HATA) durum = KAPALI;
        calisanRev = -1;
    }

    private void calistir(String metin, String kul, String par, int rev) {
        // Clears pushed options and descriptors that a previous run on this instance left behind.
        secenekleriSil();
        gelenFd.clear();
        try {
            if (metin == null || metin.trim().isEmpty()) {
                hata("VPN profili boş");
                return;
            }
            File dir = getCacheDir();
            File soketDosya = new File(dir, "mgmtsocket");
            //noinspection ResultOfMethodCallIgnored
            soketDosya.delete();

            // openvpn'nin açacağı yönetim soketini dinle
            LocalSocket dinleyici = new LocalSocket();
            dinleyici.bind(new LocalSocketAddress(soketDosya.getAbsolutePath(),
                    LocalSocketAddress.Namespace.FILESYSTEM));
            // Wraps the bound socket so that accept below can wait for openvpn to connect to it.
            sunucuSoket = new LocalServerSocket(dinleyici.getFileDescriptor());

            String libDir = getApplicationInfo().nativeLibraryDir;
            File exe = new File(libDir, "libovpnexec.so");
            if (!exe.exists()) {
                hata("OpenVPN çekirdeği bulunamadı");
                return;
            }
            // "--config stdin" makes openvpn read its configuration from standard input, which is
            // written and closed just below.
            ProcessBuilder pb = new ProcessBuilder(exe.getPath(), "--config", "stdin");
            pb.environment().put("LD_LIBRARY_PATH", libDir);
            pb.environment().put("TMPDIR", dir.getAbsolutePath());
            // Merging stderr into stdout lets the single log thread drain both streams; an
            // undrained pipe could block the process.
            pb.redirectErrorStream(true);
            pb.directory(dir);
            surec = pb.start();

            // yapılandırmayı stdin'den ver
            String yon = soketDosya.getAbsolutePath();
            OutputStream yaz = surec.getOutputStream();
            // The management directives come before the profile text, so openvpn connects back to
            // the socket, asks for passwords over it and holds until released.
            String yapilandirma =
                    "management " + yon + " unix\n" +
                    "management-client\n" +
                    "management-query-passwords\n" +
                    "management-hold\n" +
                    "machine-readable-output\n" +
                    "allow-recursive-routing\n" +
                    "ifconfig-nowarn\n" +
                    "verb 3\n" +
                    "connect-retry 2 30\n" +
                    "resolv-retry 30\n" +
                    metin + "\n";
            yaz.write(yapilandirma.getBytes("UTF-8"));
            // Closing stdin marks the end of the configuration.
            yaz.close();

            // openvpn'nin günlüğünü logcat'e aktar (teşhis için)
            final InputStream cikti = surec.getInputStream();
            final LocalServerSocket bekleyenSoket = sunucuSoket;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        BufferedReader r = new BufferedReader(new InputStreamReader(cikti, "UTF-8"));
                        String s;
                        while ((s = r.readLine()) != null) {
                            Log.i(TAG, s);
                            // Anlamlı hata satırını kaydet; satırın ilk iki alanını atıp
                            // yalnız metni al.
                            if (durum != HATA && (s.contains("Options error")
                                    || s.contains("AUTH_FAILED") || s.contains("Exiting due to fatal error"))) {
                                // Drops everything up to and including the second space, so "a b
                                // Options error: x" becomes "Options error: x". An error already
                                // set is not overwritten.
                                sonHata = s.replaceFirst("^[^ ]* [^ ]* ", "");
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                    // openvpn has ended; if it never connected, this ends the wait in accept.
                    try {
                        bekleyenSoket.close();
                    } catch (Throwable ignored) {
                    }
                }
            }, "moonstar-vpn-gunluk").start();

            // openvpn bağlansın
            yonetim = sunucuSoket.accept();
            try {
                sunucuSoket.close();
            } catch (Throwable ignored) {
            }
            sunucuSoket = null;
            // Announces management protocol version 3 before any other command is sent.
            komut("version 3\n");
            calisanRev = rev;
            yonetimDongusu(kul, par);
        } catch (Throwable e) {
            // Reports an error only when the current run fails unexpectedly, and prefers the line
            // captured from the log over the exception text.
            if (!duruyor && durum != HATA && is == Thread.currentThread()) {
                hata(!sonHata.isEmpty() ? sonHata : e.getMessage() == null ? e.toString() : e.getMessage());
            }
        } finally {
            // A deliberate stop has already cleaned up and set the state, so only an unexpected
            // end is reported as an error. A run replaced by a new start leaves the new one alone.
            if (!duruyor && is == Thread.currentThread()) {
                if (durum != HATA) hata(sonHata.isEmpty() ? "VPN bağlantısı kapandı" : sonHata);
                try {
                    if (surec != null) surec.destroy();
                } catch (Throwable ignored) {
                }
                try {
                    if (tun != null) tun.close();
                } catch (Throwable ignored) {
                }
                tun = null;
                calisanRev = -1;
            }
        }
    }

    /**
     * Writes are dropped when no management connection exists, and write errors are swallowed, so
     * a caller gets no sign that a command was lost.
     */
    private void komut(String satir) {
        try {
            if (yonetim != null) {
                yonetim.getOutputStream().write(satir.getBytes("UTF-8"));
                yonetim.getOutputStream().flush();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads chunks of up to 4096 bytes and splits them into lines, keeping a partial line in
     * bekleyen until its newline arrives; reading "ab\ncd" handles "ab" and keeps "cd". The loop
     * ends at end of stream or when duruyor is set, and read errors propagate to calistir.
     */
    private void yonetimDongusu(String kul, String par) throws Exception {
        InputStream oku = yonetim.getInputStream();
        byte[] tampon = new byte[4096];
        StringBuilder bekleyen = new StringBuilder();
        while (!duruyor) {
            int okunan = oku.read(tampon);
            if (okunan < 0) break;

            // bu okumaya ekli gelen tanıtıcılar (örn. korunacak soket)
            FileDescriptor[] alinan = null;
            try {
                // Descriptors are fetched right after the read that carried them, before the next
                // read replaces them.
                alinan = yonetim.getAncillaryFileDescriptors();
            } catch (Throwable ignored) {
            }
            if (alinan != null) for (FileDescriptor fd : alinan) gelenFd.add(fd);

            bekleyen.append(new String(tampon, 0, okunan, "UTF-8"));
            int konum;
            while ((konum = bekleyen.indexOf("\n")) >= 0) {
                String satir = bekleyen.substring(0, konum).replace("\r", "");
                bekleyen.delete(0, konum + 1);
                isle(satir, kul, par);
            }
        }
    }

    private void isle(String satir, String kul, String par) {
        // Only lines of the form ">TYPE:content" are handled, so command replies are ignored. For
        // ">STATE:123,CONNECTED,x", tur is "STATE" and icerik is "123,CONNECTED,x".
        if (!satir.startsWith(">") || !satir.contains(":")) return;
        String tur = satir.substring(1, satir.indexOf(':'));
        String icerik = satir.substring(satir.indexOf(':') + 1);
        switch (tur) {
            case "NEED-OK":
                ihtiyac(icerik);
                break;

            case "PASSWORD":
                if (icerik.startsWith("Verification Failed")) {
                    hata("VPN kullanıcı adı ya da şifresi hatalı");
                    // Stops openvpn after the error is recorded, so the state stays HATA.
                    komut("signal SIGTERM\n");
                } else if (icerik.contains("'Auth'")) {
                    // Kullanıcı adı varsa gönder; yoksa hatayı bildirip openvpn'i durdur
                    if (kul != null && !kul.isEmpty()) {
                        // Both values pass through kacis so that spaces or quotes in them cannot
                        // break the command line.
                        komut("username 'Auth' " + kacis(kul) + "\n");
                        komut("password 'Auth' " + kacis(par == null ? "" : par) + "\n");
                    } else {
                        hata("VPN profili kullanıcı adı istiyor, panelde girilmemiş");
                        komut("signal SIGTERM\n");
                    }
                } else if (icerik.contains("'Private Key'")) {
                    hata("VPN anahtarı şifreli, desteklenmiyor");
                    komut("signal SIGTERM\n");
                }
                break;

            case "STATE":
                String[] parcalar = icerik.split(",");
                // The second comma-separated field is the state name. CONNECTED clears any earlier
                // error, EXITING becomes an error unless one is already set, and every other state
                // counts as still connecting unless an error is set.
                String durumAdi = parcalar.length > 1 ? parcalar[1] : "";
                if ("CONNECTED".equals(durumAdi)) {
                    durum = BAGLI;
                    sonHata = "";
                } else if ("EXITING".equals(durumAdi)) {
                    if (durum != HATA) hata(sonHata.isEmpty() ? "VPN kapandı" : sonHata);
                } else {
                    if (durum != HATA) durum = BAGLANIYOR;
                }
                break;

            case "HOLD":
                // management-hold makes openvpn wait here. Releasing it starts the connection, and
                // "state on" enables the STATE notifications handled above.
                komut("hold release\n");
                komut("state on\n");
                break;

            case "FATAL":
                hata(icerik);
                break;

            default:
                break;
        }
    }

    private void ihtiyac(String icerik) {
        int t1 = icerik.indexOf('\'');
        int t2 = icerik.indexOf('\'', t1 + 1);
        if (t1 < 0 || t2 < 0) return;
        String tur = icerik.substring(t1 + 1, t2);
        String deger = icerik.contains(":") ? icerik.substring(icerik.indexOf(':', t2) + 1) : "";
        String cevap = "ok";
        switch (tur) {
            case "IFCONFIG": {
                // Four space-separated fields fill address, mask, MTU and kip; fewer fields leave
                // the previous values. An unreadable MTU falls back to 1500.
                String[] p = deger.trim().split(" ");
                if (p.length >= 4) {
                    yerelIp = p[0];
                    maske = p[1];
                    mtu = sayi(p[2], 1500);
                    kip = p[3];
                }
                break;
            }
            case "IFCONFIG6": {
                String[] p = deger.trim().split(" ");
                if (p.length >= 1) yerelIp6 = p[0];
                // A second field here overwrites the MTU taken from IFCONFIG.
                if (p.length >= 2) mtu = sayi(p[1], mtu);
                break;
            }
            case "ROUTE": {
                String[] p = deger.trim().split(" ");
                if (p.length >= 2) rotalar.add(new String[]{p[0], p[1]});
                break;
            }
            case "ROUTE6": {
                String[] p = deger.trim().split(" ");
                if (p.length >= 1) rotalar6.add(p[0]);
                break;
            }
            case "DNSSERVER":
                dnsler.add(deger.trim());
                break;
            case "DNSDOMAIN":
                alanlar.add(deger.trim());
                break;
            case "PERSIST_TUN_ACTION":
                cevap = "OPEN_BEFORE_CLOSE";
                break;
            case "PROTECTFD": {
                // openvpn'nin gönderdiği soketi VPN dışında tut (döngü önleme)
                FileDescriptor fd = gelenFd.pollFirst();
                if (fd != null) {
                    try {
                        // dup ile kopyala, sonra protect
                        ParcelFileDescriptor d = ParcelFileDescriptor.dup(fd);
                        if (!protect(d.getFd())) Log.w(TAG, "soket korunamadı");
                        d.close();
                        // orijinali kapat
                        Os.close(fd);
                    } catch (Throwable e) {
                        Log.w(TAG, "protect: " + e);
                    }
                }
                cevap = "ok";
                break;
            }
            case "OPENTUN": {
                if (!tunAc()) {
                    // tünel açılamazsa iptal et
                    cevap = "cancel";
                    break;
                }
                // tunAc sends the ok reply itself, because the tun descriptor has to travel with
                // that write.
                return; // tunAc zaten cevap verir
            }
            default:
                break;
        }
        komut("needok '" + tur + "' " + cevap + "\n");
    }

    /** Empties the options openvpn pushed, before a run and once a tunnel has used them. */
    private void secenekleriSil() {
        rotalar.clear();
        rotalar6.clear();
        dnsler.clear();
        alanlar.clear();
    }

    /** Tüneli açar, tanıtıcıyı openvpn'ye gönderir. */
    private synchronized boolean tunAc() {
        try {
            // durdur has run; a tun opened now would stay up.
            if (duruyor) return false;
            VpnService.Builder b = new VpnService.Builder();
            b.setSession("MoonStar VPN");
            if (yerelIp == null) {
                hata("VPN sunucusu adres vermedi");
                return false;
            }
            // onEk turns the mask, or the peer address in non-subnet topologies, into a prefix
            // length.
            int onEk = onEk(yerelIp, maske, kip);
            b.addAddress(yerelIp, onEk);
            // The default route sends all IPv4 traffic of the allowed app into the tunnel; pushed
            // routes are not added one by one.
            b.addRoute("0.0.0.0", 0);
            // An IPv6 address is used only in "addr/len" form; an unreadable length becomes 64.
            if (yerelIp6 != null && yerelIp6.contains("/")) {
                String[] p6 = yerelIp6.split("/");
                b.addAddress(p6[0], sayi(p6[1], 64));
                b.addRoute("::", 0);
            }
            // Sağlayıcının DNS sunucuları; hiçbiri eklenemezse 1.1.1.1
            boolean dnsVar = false;
            for (String d : dnsler) {
                try {
                    b.addDnsServer(d);
                    dnsVar = true;
                } catch (Throwable ignored) {
                }
            }
            if (!dnsVar) b.addDnsServer("1.1.1.1");
            for (String a : alanlar) {
                try {
                    b.addSearchDomain(a);
                } catch (Throwable ignored) {
                }
            }
            // A reconnect pushes the options again, so they start from empty lists.
            secenekleriSil();
            // 1280 altındaki MTU kullanılmaz
            if (mtu >= 1280) b.setMtu(mtu);
            // Limits the tunnel to this app's own traffic; other apps keep their normal network.
            b.addAllowedApplication(getPackageName());

            // Any previous tun is closed before establish, so a reconnect replaces it.
            if (tun != null) {
                try {
                    tun.close();
                } catch (Throwable ignored) {
                }
            }
            tun = b.establish();
            if (tun == null) {
                // establish returns null when the service is not prepared or its VPN permission
                // has been revoked.
                hata("VPN izni yok");
                return false;
            }
            // The tun descriptor is attached to the needok write so that openvpn receives it with
            // the reply. Clearing it afterwards stops later commands from carrying it.
            yonetim.setFileDescriptorsForSend(new FileDescriptor[]{tun.getFileDescriptor()});
            komut("needok 'OPENTUN' ok\n");
            yonetim.setFileDescriptorsForSend(null);
            return true;
        } catch (Throwable e) {
            hata("Tünel açılamadı: " + e.getMessage());
            return false;
        }
    }

    /**
     * Bir adresin prefix uzunluğu. Maske bitişikse bit sayısını döndürür;
     * değilse topolojiye ve adrese göre 30, 31 ya da 32 döndürür.
     */
    static int onEk(String ip, String maskeStr, String kipStr) {
        long maskeSayi = ipSayi(maskeStr);
        int maskeBit = Long.bitCount(maskeSayi);
        if (maskeSayi >= 0 && maskeBit > 0) {
            long ters = (~maskeSayi) & 0xFFFFFFFFL;
            if ((ters & (ters + 1)) == 0) return maskeBit; // bitişik maske → bunu kullan
        }
        long ipSayi = ipSayi(ip);
        if ("net30".equals(kipStr) && (ipSayi & 0xFFFFFFFCL) == (maskeSayi & 0xFFFFFFFCL)) {
            return 30;
        }
        return ((ipSayi & 0xFFFFFFFEL) == (maskeSayi & 0xFFFFFFFEL)) ? 31 : 32;
    }

    static long ipSayi(String ip) {
        try {
            String[] o = ip.trim().split("\\.");
            if (o.length != 4) return -1;
            long s = 0;
            for (String x : o) s = (s << 8) | (Integer.parseInt(x) & 0xFF);
            return s;
        } catch (Throwable e) {
            return -1;
        }
    }

    private static int sayi(String s, int varsayilan) {
        try {
            // Null or non-numeric input returns the default.
            return Integer.parseInt(s.trim());
        } catch (Throwable e) {
            return varsayilan;
        }
    }

    /** openvpn yönetim kanalında tırnaklı kaçış. */
    static String kacis(String s) {
        // "abc" stays unquoted, while "my pass" becomes "\"my pass\"" and a\"b becomes
        // "\"a\\\"b\"". An empty or null string becomes a pair of quotes.
        if (s == null) return "\"\"";
        if (!s.matches(".*[\\s\"'\\\\#].*") && !s.isEmpty()) return s;
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
