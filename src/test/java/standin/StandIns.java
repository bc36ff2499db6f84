package standin;

/** The stand-ins on the addresses that the settings in tests name, started once per test JVM. */
public class StandIns {
    public static final String PUSH_APP_ID = "APPID123";
    public static final String PUSH_APP_KEY = "pnskey-of-the-standin";
    private static StandInHttpServer http;
    private static PushServerStandIn push;
    private static UmcServerStandIn umc;
    private static AutomailServerStandIn automail;
    private static AdServerStandIn ad;
    private static MailServerStandIn mail;
    private static UpdateServerStandIn update;

    /**
     * Synchronized, so callers on several threads get one server rather than two bound to the same
     * port.
     */
    public static synchronized StandInHttpServer http() throws Exception {
        if (http == null) {
            // Every other server here routes through this one listener, so all their URLs use port
            // 18080.
            http = new StandInHttpServer(18080);
        }
        return http;
    }

    public static synchronized PushServerStandIn push() throws Exception {
        if (push == null) {
            // Listens on its own port 17711 and is also mounted under /pns/ on the shared
            // listener.
            push = new PushServerStandIn(17711, PUSH_APP_ID, PUSH_APP_KEY);
            push.mount(http(), "/pns/");
        }
        return push;
    }

    public static synchronized UmcServerStandIn umc() throws Exception {
        if (umc == null) {
            umc = new UmcServerStandIn(http());
        }
        return umc;
    }

    public static synchronized AutomailServerStandIn automail() throws Exception {
        if (automail == null) {
            automail = new AutomailServerStandIn(http());
        }
        // Reset on every call, not only on creation, because one instance lives for the whole test
        // JVM and keeps what earlier tests left.
        automail.reset();
        return automail;
    }

    public static synchronized AdServerStandIn ad() throws Exception {
        if (ad == null) {
            ad = new AdServerStandIn(http());
        }
        // Cleared on every call, for the same reason as in automail().
        ad.link = null;
        ad.image = null;
        ad.failure = 0;
        ad.clicks.clear();
        return ad;
    }

    /** The webmail stand-in, with the app's login address pointed at it. */
    public static synchronized MailServerStandIn mail() throws Exception {
        if (mail == null) {
            // Calls umc() first, so the umc routes exist before the mail server is built.
            mail = new MailServerStandIn(http(), umc());
        }
        // Set on every call, so the login address points here whatever an earlier test left in it.
        cn.evledex.maillauncher.utils.UrlConstant.URL_LOGIN = "http://127.0.0.1:18080/Login/Login.ashx";
        mail.reset();
        return mail;
    }

    public static synchronized UpdateServerStandIn update() throws Exception {
        if (update == null) {
            update = new UpdateServerStandIn(http());
        }
        // Cleared on every call, for the same reason as in automail().
        update.latestCode = 0;
        update.lowestCode = 0;
        update.failing = false;
        update.stalls = 0;
        return update;
    }
}
